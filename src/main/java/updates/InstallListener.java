package updates;

import U0.f;
import java.util.function.IntConsumer;

public final class InstallListener implements IntConsumer {

    private final f manager;

    public InstallListener(f manager) {
        this.manager = manager;
    }

    @Override
    public void accept(int state) {
        if (state == f.DOWNLOADED) {
            manager.completeUpdate();
        }
    }
}
