/*
 * Holds a dialog's message, optional view, two buttons with their click listeners and a cancel
 * listener, which DialogBuilder.create copies onto a platform AlertDialog.
 */
package alert;

import android.content.DialogInterface;
import android.view.View;

public final class DialogParams {

    public CharSequence message;
    public View view;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    public DialogInterface.OnCancelListener onCancelListener;
}
