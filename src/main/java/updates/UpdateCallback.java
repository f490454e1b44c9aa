/*
 * Acts on an update state number delivered as a task result. Kind 0 reacts to an available update
 * by registering a new install listener, kept on the helper, and then starting the update. Kind 1
 * completes an update that is already downloaded. Every other pairing does nothing.
 */
package updates;

import java.util.function.Consumer;

public final class UpdateCallback implements Consumer<Object> {

    private final UpdateHelper helper;
    private final int kind;

    public UpdateCallback(UpdateHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void accept(Object info) {
        int state = (Integer) info;
        if (kind == 0 && state == UpdateManager.UPDATE_AVAILABLE) {
            helper.installListener = new InstallListener(helper.manager);
            helper.manager.registerListener(helper.installListener);
            helper.manager.startUpdate();
        } else if (kind == 1 && state == UpdateManager.DOWNLOADED) {
            helper.manager.completeUpdate();
        }
    }
}
