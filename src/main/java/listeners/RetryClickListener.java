/*
 * Click listener that asks the activity to reload the page; its integer argument plays no part.
 */
package listeners;

import android.view.View;
import com.obrivik.app.MainActivity;

public final class RetryClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public RetryClickListener(int kind, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.reloadPage();
    }
}
