/*
 * Created enabled. On back it steps the web view back one page when its history allows, and
 * otherwise finishes the activity.
 */
package handlers;

import android.webkit.WebView;
import androidx.activity.OnBackPressedCallback;
import com.obrivik.app.MainActivity;

public final class BackCallback extends OnBackPressedCallback {

    private final MainActivity activity;

    public BackCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        WebView webView = activity.webView;
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }
}
