/*
 * When a task completes, its result is handed to the action through the given executor, which
 * decides the thread it runs on.
 */
package tasks;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class TaskListener {

    private final Executor executor;
    private final Consumer<Object> action;

    public TaskListener(Executor executor, Consumer<Object> action) {
        this.executor = executor;
        this.action = action;
    }

    public void onComplete(Task task) {
        executor.execute(() -> action.accept(task.result));
    }
}
