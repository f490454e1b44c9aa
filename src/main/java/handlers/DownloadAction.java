/*
 * Hands each download the web view starts to the system DownloadManager. The request repeats the
 * cookies for that URL and the page's user agent, so the server sees the same session. The file is
 * saved to the public Downloads folder under the guessed name, with a notification while it runs
 * and on completion.
 */
package handlers;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import com.obrivik.app.MainActivity;

public final class DownloadAction implements DownloadListener {

    private final MainActivity activity;

    public DownloadAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // The name comes from Content-Disposition when one is given, so attachment;
        // filename="factura.pdf" gives factura.pdf; otherwise it comes from the URL and MIME type.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
            .setMimeType(mimeType)
            .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
            .addRequestHeader("User-Agent", userAgent)
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
