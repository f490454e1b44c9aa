/*
 * Context listeners run in onCreate after the saved registry bundle is in place and before the
 * superclass call, so they can take restored entries. Each result launcher gets its list index as
 * its request code. Activity results and permission answers both come back through deliverResult,
 * which finds the contract and callback at that index and hands over the parsed result. Back
 * presses walk the dispatcher's callbacks from newest to oldest.
 */
package base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import androidx.core.app.ActivityOptionsCompat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The activity base: saved state, context listeners, result launchers and the back dispatcher. */
public class BaseActivity extends Activity {

    /**
     * Public so helpers such as the state restorer can reach the registry; onCreate fills its
     * restored bundle and onSaveInstanceState writes it out.
     */
    public final SavedState savedState = new SavedState();
    private final List<Consumer<Context>> contextListeners = new ArrayList<>();
    /**
     * Kept in step with resultContracts: index n holds the callback and contract of the launcher
     * given request code n, and entries are only appended, so indices never shift.
     */
    private final List<ActivityResultCallback> resultCallbacks = new ArrayList<>();
    private final List<ActivityResultContract> resultContracts = new ArrayList<>();
    private final BackDispatcher backDispatcher = new BackDispatcher();

    public static final class SavedState {
        public final StateRegistry registry = new StateRegistry();
    }

    public static final class BackDispatcher {
        private final List<OnBackPressedCallback> callbacks = new ArrayList<>();

        /**
         * Only the callback is stored, in order of addition; onBackPressed checks them from the
         * end.
         */
        public void addCallback(Object owner, OnBackPressedCallback callback) {
            callbacks.add(callback);
        }
    }

    /**
     * Only listeners added before onCreate runs are called; each gets the activity once, in order
     * of addition.
     */
    public final void addOnContextAvailableListener(Consumer<Context> listener) {
        contextListeners.add(listener);
    }

    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultCallback<? super O> callback,
            ActivityResultContract<I, O> contract) {
        // The code is the list size before adding, so the first launcher gets 0, the second 1, and
        // so on.
        int requestCode = resultCallbacks.size();
        resultCallbacks.add(callback);
        resultContracts.add(contract);
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input, ActivityOptionsCompat options) {
                Intent intent = contract.createIntent(BaseActivity.this, input);
                // A permission contract's intent is never started; its permission array goes to
                // requestPermissions under the same code.
                if (RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    requestPermissions(intent.getStringArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS), requestCode);
                } else {
                    startActivityForResult(intent, requestCode);
                }
            }

            // Launchers live as long as the activity; nothing unregisters one.
            @Override
            public void unregister() {
            }

            @Override
            public ActivityResultContract<I, ?> getContract() {
                return contract;
            }
        };
    }

    public final BackDispatcher getOnBackPressedDispatcher() {
        return backDispatcher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Null on a fresh start, and consumeRestored then returns null for every key.
        savedState.registry.restored = savedInstanceState == null ? null : savedInstanceState.getBundle("state");
        contextListeners.forEach(listener -> listener.accept(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every provider's bundle goes under the one key that onCreate reads back.
        outState.putBundle("state", savedState.registry.save());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        deliverResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant array is wrapped as an OK result under the extra the permission contract
        // reads, so both paths end in parseResult.
        deliverResult(requestCode, RESULT_OK, new Intent()
            .putExtra(RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults));
    }

    // Codes that no launcher gave out, such as the geolocation request's, are left alone.
    private void deliverResult(int requestCode, int resultCode, Intent data) {
        // Negative codes, or codes at or past the list size, match no launcher.
        if (requestCode >= 0 && requestCode < resultCallbacks.size()) {
            resultCallbacks.get(requestCode).onActivityResult(resultContracts.get(requestCode).parseResult(resultCode, data));
        }
    }

    /** Back goes to the last enabled callback, else to the Activity. */
    @Override
    public void onBackPressed() {
        // For example, with callbacks A then B added and B disabled, A handles the press and the
        // Activity never sees it.
        for (int n = backDispatcher.callbacks.size() - 1; n >= 0; n--) {
            if (backDispatcher.callbacks.get(n).isEnabled()) {
                backDispatcher.callbacks.get(n).handleOnBackPressed();
                return;
            }
        }
        super.onBackPressed();
    }
}
