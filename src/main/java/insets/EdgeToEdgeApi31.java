package insets;

import android.app.Activity;
import splash.EdgeToEdgeDefault;

/** The API 31+ launch-screen holder: the system splash screen also stays until the first draw, so nothing differs. */
public final class EdgeToEdgeApi31 extends EdgeToEdgeDefault {

    public EdgeToEdgeApi31(Activity activity) {
        super(activity);
    }
}
