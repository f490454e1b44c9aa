package handlers;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import com.obrivik.app.MainActivity;

/** A mostly horizontal swipe goes back (rightwards) or forward (leftwards); the WebView still gets every touch. */
public final class TouchAction implements View.OnTouchListener {

    private final MainActivity activity;
    private final int minSwipeDistance;
    private float downX;
    private float downY;

    public TouchAction(MainActivity activity, int minSwipeDistance) {
        this.activity = activity;
        this.minSwipeDistance = minSwipeDistance;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            // Mostly horizontal: the sideways move is more than twice the vertical one.
            if (Math.abs(dx) >= minSwipeDistance && Math.abs(dx) > 2 * Math.abs(dy)) {
                WebView webView = activity.webView;
                if (dx > 0 && webView.canGoBack()) {
                    webView.goBack();
                } else if (dx < 0 && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        }
        return false;
    }
}
