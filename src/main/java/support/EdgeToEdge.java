/*
 * Sets whether the window's content fits inside the system bars. From Android 11 the window call
 * does this. On earlier versions, not fitting sets a stable, full-screen layout under the
 * navigation bar, and fitting clears all system UI visibility flags.
 */
package support;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class EdgeToEdge {

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(decorFitsSystemWindows);
        } else {
            window.getDecorView().setSystemUiVisibility(decorFitsSystemWindows ? 0 : View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
