/*
 * Asks for the update to be completed once a reported install state is DOWNLOADED; other states do
 * nothing.
 */
package updates;

import java.util.function.IntConsumer;

public final class InstallListener implements IntConsumer {

    private final UpdateManager manager;

    public InstallListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void accept(int state) {
        if (state == UpdateManager.DOWNLOADED) {
            manager.completeUpdate();
        }
    }
}
