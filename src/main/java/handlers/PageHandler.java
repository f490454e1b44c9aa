/*
 * Acts on a URL by role. Role 0 opens it in another app through an ACTION_VIEW intent. Any other
 * role treats it as a finished page, stopping the refresh spinner and clearing the active flag
 * that holds the launch screen.
 */
package handlers;

import android.content.Intent;
import android.net.Uri;
import com.obrivik.app.MainActivity;
import java.util.function.Consumer;

public final class PageHandler implements Consumer<String> {

    private final MainActivity activity;
    private final int role;

    public PageHandler(MainActivity activity, int role) {
        this.activity = activity;
        this.role = role;
    }

    @Override
    public void accept(String url) {
        if (role == 0) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            activity.swipeRefresh.setRefreshing(false);
            activity.active = false;
        }
    }
}
