/*
 * When run, clears the activity's active flag, so the launch-screen condition turns false.
 */
package handlers;

import com.obrivik.app.MainActivity;

public final class DelayedAction implements Runnable {

    private final MainActivity activity;

    public DelayedAction(MainActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.active = false;
    }
}
