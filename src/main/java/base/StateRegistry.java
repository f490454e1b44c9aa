/*
 * Keeps named state providers and the bundle restored after a restart. save asks every provider
 * and nests each answer under its key. consumeRestored hands out a key's entry once and removes
 * it, so a second call for that key returns null.
 */
package base;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class StateRegistry {

    private final Map<String, Supplier<Bundle>> providers = new HashMap<>();
    public Bundle restored;

    public void registerProvider(String key, Supplier<Bundle> provider) {
        providers.put(key, provider);
    }

    public Bundle save() {
        Bundle state = new Bundle();
        providers.forEach((key, provider) -> state.putBundle(key, provider.get()));
        return state;
    }

    public Bundle consumeRestored(String key) {
        Bundle state = restored == null ? null : restored.getBundle(key);
        if (state != null) {
            restored.remove(key);
        }
        return state;
    }
}
