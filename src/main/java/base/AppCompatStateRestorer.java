/*
 * When the activity's context becomes available, this takes the entry saved under
 * "androidx:appcompat" out of the restored state, so no later consumer of that key gets it.
 */
package base;

import android.content.Context;
import java.util.function.Consumer;

public final class AppCompatStateRestorer implements Consumer<Context> {

    private final BaseActivity activity;

    public AppCompatStateRestorer(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Context context) {
        activity.savedState.registry.consumeRestored("androidx:appcompat");
    }
}
