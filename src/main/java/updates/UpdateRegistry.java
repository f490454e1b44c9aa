/*
 * Broadcast receiver for UpdateService's install-state broadcasts, which passes each state to its
 * listener set. flush keeps the registration in step with the set: it registers when the set has
 * listeners and unregisters when the set is empty, and the registered flag stops a second
 * registration.
 */
package updates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.IntConsumer;
import store.UpdateService;

public final class UpdateRegistry extends BroadcastReceiver {

    public final Trace log = new Trace();
    public final Set<IntConsumer> listeners = new LinkedHashSet<>();
    private final Context context;
    private boolean registered;

    public static final class Trace {
        public void trace(String message) {
            Log.v("UpdateRegistry", message);
        }
    }

    UpdateRegistry(Context context) {
        this.context = context;
    }

    public synchronized void flush() {
        if (!listeners.isEmpty() && !registered) {
            // Not exported, so only broadcasts from this app reach it.
            context.registerReceiver(this, new IntentFilter(UpdateService.ACTION_INSTALL_STATE), Context.RECEIVER_NOT_EXPORTED);
            registered = true;
        } else if (listeners.isEmpty() && registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        // A broadcast without the state extra reads as 0.
        int state = intent.getIntExtra(UpdateService.EXTRA_STATE, 0);
        // A copy is iterated, so a listener may change the set during its call without breaking
        // the loop.
        new ArrayList<>(listeners).forEach(listener -> listener.accept(state));
    }
}
