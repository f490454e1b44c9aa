/*
 * Wraps the system ConnectivityManager. networkCallback forwards each network gained or lost to
 * statusListener as true or false, and isOnline checks the active network once. statusListener has
 * to be set before any report arrives, because each report calls it directly. The callback is only
 * built here, and registering it with the manager is up to the caller.
 */
package support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import java.util.function.Consumer;

public final class ConnectivityHelper {

    public final ConnectivityManager connectivityManager;
    public final ConnectivityManager.NetworkCallback networkCallback;
    public Consumer<Boolean> statusListener;

    public ConnectivityHelper(Context context) {
        connectivityManager = context.getSystemService(ConnectivityManager.class);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                statusListener.accept(true);
            }

            @Override
            public void onLost(Network network) {
                statusListener.accept(false);
            }
        };
    }

    public boolean isOnline() {
        // The active network counts only when it has both the internet and the validated
        // capabilities; null capabilities give false.
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        return capabilities != null
            && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
}
