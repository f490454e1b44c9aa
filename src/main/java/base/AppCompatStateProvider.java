/*
 * Supplies state for a key by returning a new, empty Bundle on each call to get.
 */
package base;

import android.app.Activity;
import android.os.Bundle;
import java.util.function.Supplier;

public final class AppCompatStateProvider implements Supplier<Bundle> {

    public AppCompatStateProvider(Activity activity) {
    }

    @Override
    public Bundle get() {
        return new Bundle();
    }
}
