package updates;

import android.content.Context;
import U0.f;

public final class UpdateHelper {

    public final f manager;
    public InstallListener installListener;
    public boolean resumed;

    public UpdateHelper(Context context) {
        manager = new f(context);
    }
}
