/*
 * Passes update requests to UpdateService with the application context, and hands install-state
 * listeners to the registry, whose receiver feeds them. getAppUpdateInfo returns a Task at once
 * and completes it later on the main thread.
 */
package updates;

import android.content.Context;
import java.util.function.IntConsumer;
import store.UpdateService;
import tasks.Task;
import tasks.TaskExecutors;

/** The update manager: talks to the app store's update service. */
public final class UpdateManager {

    /** Update states, as the store reports them. */
    public static final int UPDATE_AVAILABLE = 1;
    public static final int DOWNLOADING = 2;
    public static final int DOWNLOADED = 3;
    public static final int INSTALLED = 4;

    public final UpdateRegistry registry;
    private final Context context;

    public UpdateManager(Context context) {
        // The application context is kept rather than the caller's, so the manager holds no
        // activity.
        this.context = context.getApplicationContext();
        registry = new UpdateRegistry(this.context);
    }

    public Task getAppUpdateInfo() {
        Task task = new Task();
        // Posted rather than run inline, so listeners added to the returned task right after this
        // call are queued before it completes and still get the state.
        TaskExecutors.MAIN_THREAD.execute(() -> task.complete(UpdateService.state(context)));
        return task;
    }

    public synchronized void registerListener(IntConsumer listener) {
        synchronized (registry) {
            registry.log.trace("registerListener");
            registry.listeners.add(listener);
            // Adding the first listener registers the receiver.
            registry.flush();
        }
    }

    public void startUpdate() {
        UpdateService.startUpdate(context);
    }

    public void completeUpdate() {
        UpdateService.completeUpdate(context);
    }
}
