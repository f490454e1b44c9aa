/*
 * Decides, for each link the web view would follow, whether it stays inside. Only http or https
 * URLs that MainActivity.isAllowedUrl accepts load in place; every other URL, including other
 * schemes, goes to the external handler. Load errors reach the error callback only for the main
 * frame, so a failing image or script leaves the page alone.
 */
package webview;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.obrivik.app.MainActivity;
import java.util.function.Consumer;

public final class NavigationClient extends WebViewClient {

    private final Consumer<String> externalHandler;
    private final Consumer<String> finishedHandler;
    private final Runnable errorCallback;

    public NavigationClient(Consumer<String> externalHandler, Consumer<String> finishedHandler, Runnable errorCallback) {
        this.externalHandler = externalHandler;
        this.finishedHandler = finishedHandler;
        this.errorCallback = errorCallback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if (("http".equals(scheme) || "https".equals(scheme)) && MainActivity.isAllowedUrl(uri.toString())) {
            // False lets the web view load the URL itself.
            return false;
        }
        externalHandler.accept(uri.toString());
        // True cancels the web view's own load after the URL is handed out, for example a tel:
        // link or a lookalike host.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        finishedHandler.accept(url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            errorCallback.run();
        }
    }
}
