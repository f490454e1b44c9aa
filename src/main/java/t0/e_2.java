package t0;

import java.util.ArrayDeque;

/** A task: its result, a complete flag under lock a, and the queue b of listeners waiting for it. */
public final class e_2 {

    public final Object a = new Object();
    public final Queue b = new Queue();
    public boolean c;
    public Object result;

    public void complete(Object value) {
        synchronized (a) {
            result = value;
            c = true;
        }
        b.e(this);
    }

    /** Each listener gets the finished task once. */
    public static final class Queue {
        private final ArrayDeque<TaskListener> listeners = new ArrayDeque<>();

        public synchronized void d(TaskListener listener) {
            listeners.add(listener);
        }

        public void e(e_2 task) {
            TaskListener listener;
            while ((listener = next()) != null) {
                listener.onComplete(task);
            }
        }

        private synchronized TaskListener next() {
            return listeners.poll();
        }
    }
}
