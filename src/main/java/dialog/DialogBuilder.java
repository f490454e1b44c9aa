/*
 * Builds a platform AlertDialog from whatever callers put in params, copying the message, view,
 * both buttons with their listeners and the cancel listener; each create call makes a new dialog
 * from the params as they stand.
 */
package dialog;

import alert.DialogParams;
import android.app.AlertDialog;
import android.content.Context;

public final class DialogBuilder {

    public final DialogParams params = new DialogParams();
    private final Context context;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialog create() {
        return new AlertDialog.Builder(context)
            .setMessage(params.message)
            .setView(params.view)
            .setPositiveButton(params.positiveButtonText, params.positiveButtonListener)
            .setNegativeButton(params.negativeButtonText, params.negativeButtonListener)
            .setOnCancelListener(params.onCancelListener)
            .create();
    }
}
