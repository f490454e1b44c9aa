/*
 * Holds an update manager, its install listener once registered, and a resumed flag.
 */
package updates;

import android.content.Context;

public final class UpdateHelper {

    public final UpdateManager manager;
    public InstallListener installListener;
    public boolean resumed;

    public UpdateHelper(Context context) {
        manager = new UpdateManager(context);
    }
}
