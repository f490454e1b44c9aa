/*
 * Passes each result on unchanged to the wrapped consumer; the kind number plays no part.
 */
package tasks;

import java.util.function.Consumer;

public final class ActionTask implements Consumer<Object> {

    private final Consumer<Object> callback;

    public ActionTask(int kind, Consumer<Object> callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Object result) {
        callback.accept(result);
    }
}
