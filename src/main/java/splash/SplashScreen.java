/*
 * Registers itself on the decor view's tree observer and vetoes each draw while the condition
 * returns true. The first time the condition is false, or when none is set, it removes itself and
 * lets that draw go ahead, so it holds no later draw. The condition is read only at draw time, so
 * it may be set before or after install.
 */
package splash;

import android.app.Activity;
import android.view.ViewTreeObserver;
import java.util.function.BooleanSupplier;

/** The launch-screen holder: once installed, the window's first draw is held back while the condition holds. */
public class SplashScreen implements ViewTreeObserver.OnPreDrawListener {

    protected final Activity activity;
    private BooleanSupplier condition;

    public SplashScreen(Activity activity) {
        this.activity = activity;
    }

    public void install() {
        activity.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(this);
    }

    public void setKeepOnScreenCondition(BooleanSupplier condition) {
        this.condition = condition;
    }

    @Override
    public boolean onPreDraw() {
        if (condition != null && condition.getAsBoolean()) {
            // Returning false cancels this draw, and the listener stays attached for the next one.
            return false;
        }
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
