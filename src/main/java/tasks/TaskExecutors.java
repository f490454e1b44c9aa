/*
 * Shared executor that runs posted work later on the main thread.
 */
package tasks;

import executor.TaskExecutor;

public final class TaskExecutors {

    public static final TaskExecutor MAIN_THREAD = new TaskExecutor();
}
