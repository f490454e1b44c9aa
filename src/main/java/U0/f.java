package U0;

import android.content.Context;
import java.util.function.IntConsumer;
import store.UpdateService;
import t0.c_2;
import t0.e_2;

/** The update manager: talks to the app store's update service. */
public final class f {

    /** Update states, as the store reports them. */
    public static final int UPDATE_AVAILABLE = 1;
    public static final int DOWNLOADING = 2;
    public static final int DOWNLOADED = 3;
    public static final int INSTALLED = 4;

    public final UpdateRegistry b;
    private final Context context;

    public f(Context context) {
        this.context = context.getApplicationContext();
        b = new UpdateRegistry(this.context);
    }

    public e_2 b() {
        e_2 task = new e_2();
        c_2.a.execute(() -> task.complete(UpdateService.state(context)));
        return task;
    }

    public synchronized void registerListener(IntConsumer listener) {
        synchronized (b) {
            b.log.trace("registerListener");
            b.listeners.add(listener);
            b.flush();
        }
    }

    public void startUpdate() {
        UpdateService.startUpdate(context);
    }

    public void completeUpdate() {
        UpdateService.completeUpdate(context);
    }
}
