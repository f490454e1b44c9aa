package splash;

import android.app.Activity;
import android.view.ViewTreeObserver;
import java.util.function.BooleanSupplier;

/** The launch-screen holder: once enabled, the window's first draw is held back while the condition holds. */
public class EdgeToEdgeDefault implements ViewTreeObserver.OnPreDrawListener {

    protected final Activity activity;
    private BooleanSupplier condition;

    public EdgeToEdgeDefault(Activity activity) {
        this.activity = activity;
    }

    public void enable() {
        activity.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(this);
    }

    public void setInsetsListener(BooleanSupplier condition) {
        this.condition = condition;
    }

    @Override
    public boolean onPreDraw() {
        if (condition != null && condition.getAsBoolean()) {
            return false;
        }
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
