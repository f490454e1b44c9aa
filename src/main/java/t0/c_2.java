package t0;

import executor.TaskExecutor;

public final class c_2 {

    public static final TaskExecutor a = new TaskExecutor();
}
