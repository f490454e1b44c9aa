/*
 * onActivityResult branches on the role number: 0 resumes the pending file chooser after the
 * camera permission answer, 2 turns the chooser's answer into URIs for the page, and any other
 * value is handled as a scan answer. The other interface methods ignore the role and act on the
 * activity's web view, active flag, error panel and reload.
 */
package handlers;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.webview.FileChooserChromeClient;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.obrivik.app.MainActivity;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;

/**
 * One role each: 0 camera permission answered, 1 main-frame load error, 2 file chooser answered,
 * 3 scan answered, 4 launch-screen condition, 5 refresh child scroll-up, 6 refresh.
 */
public final class ActivityCallback implements ActivityResultCallback<Object>, Runnable, BooleanSupplier,
        SwipeRefreshLayout.OnChildScrollUpCallback, SwipeRefreshLayout.OnRefreshListener {

    private final MainActivity activity;
    private final int role;

    public ActivityCallback(MainActivity activity, int role) {
        this.activity = activity;
        this.role = role;
    }

    @Override
    public void onActivityResult(Object result) {
        FileChooserChromeClient chrome = activity.chromeClient;
        if (role == 0) {
            // The pending chooser resumes, with the camera only when it was granted.
            WebChromeClient.FileChooserParams params = chrome.getPendingFileChooserParams();
            chrome.setPendingFileChooserParams(null);
            // The cast holds only for a launcher whose contract yields a Boolean; a null result
            // would fail on unboxing.
            if ((Boolean) result) {
                chrome.launchFileChooserWithCamera(params);
            } else {
                chrome.launchFileChooserOnly(params);
            }
        } else if (role == 2) {
            ValueCallback<Uri[]> callback = chrome.getFilePathCallback();
            // No page callback is waiting, so the answer is dropped.
            if (callback == null) {
                return;
            }
            ActivityResult answer = (ActivityResult) result;
            Intent data = answer.getData();
            Uri[] uris = null;
            // Any other code, such as a cancel, leaves uris null, which tells the page that
            // nothing was chosen.
            if (answer.getResultCode() == Activity.RESULT_OK) {
                ClipData clip = data == null ? null : data.getClipData();
                // A multiple pick arrives as clip data, and each item's URI is taken in order, so
                // two picked files give a two-element array.
                if (clip != null) {
                    uris = new Uri[clip.getItemCount()];
                    for (int n = 0; n < uris.length; n++) {
                        uris[n] = clip.getItemAt(n).getUri();
                    }
                } else if (data != null && data.getData() != null) {
                    uris = new Uri[] {data.getData()};
                } else if (chrome.getCameraPhotoUri() != null) {
                    // The camera answers with no data: its photo is at the URI it was given.
                    uris = new Uri[] {chrome.getCameraPhotoUri()};
                }
            }
            callback.onReceiveValue(uris);
            // Cleared after answering, so a later result finds no callback and returns at the
            // check above.
            chrome.setFilePathCallback(null);
        } else {
            // getContents is null for a cancelled scan, and then no script runs.
            String text = ((ScanIntentResult) result).getContents();
            if (text != null) {
                // JSONObject.quote turns the text into a JSON string literal, which is also valid
                // in JavaScript, escaping quotes and backslashes: the text a"b becomes the call
                // onQrScanned("a\"b").
                activity.webView.evaluateJavascript("onQrScanned(" + JSONObject.quote(text) + ")", null);
            }
        }
    }

    @Override
    public void run() {
        activity.showError("Sin conexion a internet", "Verifica tu conexion e intenta nuevamente");
    }

    @Override
    public boolean getAsBoolean() {
        // The launch screen stays while this is true; page finish and the delayed action clear the
        // flag.
        return activity.active;
    }

    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        // Any scroll below the top counts as able to scroll up, so a pull starts no refresh until
        // the page is back at the top.
        return activity.webView.getScrollY() > 0;
    }

    @Override
    public void onRefresh() {
        activity.reloadPage();
    }
}
