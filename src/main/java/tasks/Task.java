package tasks;

import java.util.ArrayDeque;

/** A task: its result, a complete flag under a lock, and the queue of listeners waiting for it. */
public final class Task {

    public final Object lock = new Object();
    public final Queue listeners = new Queue();
    public boolean isComplete;
    public Object result;

    public void complete(Object value) {
        synchronized (lock) {
            result = value;
            isComplete = true;
        }
        listeners.deliver(this);
    }

    /** Each listener gets the finished task once. */
    public static final class Queue {
        private final ArrayDeque<TaskListener> listeners = new ArrayDeque<>();

        public synchronized void add(TaskListener listener) {
            listeners.add(listener);
        }

        public void deliver(Task task) {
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
