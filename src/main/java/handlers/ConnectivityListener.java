/*
 * Moves network reports onto the UI thread. A loss shows the no-connection panel. A gain reloads
 * only when the online flag is false, and sets the flag first so a repeated gain does not reload
 * again.
 */
package handlers;

import com.obrivik.app.MainActivity;
import java.util.function.Consumer;

public final class ConnectivityListener implements Consumer<Boolean> {

    private final MainActivity activity;

    public ConnectivityListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Boolean available) {
        activity.runOnUiThread(() -> {
            if (!available) {
                activity.showError("Sin conexion a internet", "Verifica tu conexion e intenta nuevamente");
            } else if (!activity.online) {
                activity.online = true;
                activity.reloadPage();
            }
        });
    }
}
