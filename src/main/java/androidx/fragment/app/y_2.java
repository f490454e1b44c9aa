package androidx.fragment.app;

import android.webkit.WebView;
import androidx.activity.OnBackPressedCallback;
import com.obrivik.app.MainActivity;

public final class y_2 extends OnBackPressedCallback {

    private final MainActivity activity;

    public y_2(MainActivity activity) {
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
