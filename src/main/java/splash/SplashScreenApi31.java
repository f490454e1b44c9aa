package splash;

import android.app.Activity;

/** The API 31+ launch-screen holder: the system splash screen also stays until the first draw, so nothing differs. */
public final class SplashScreenApi31 extends SplashScreen {

    public SplashScreenApi31(Activity activity) {
        super(activity);
    }
}
