/*
 * Builds an alert, in the device's default dialog theme, telling the user that the timer has
 * finished.
 */
package dialogs;

import android.app.AlertDialog;

import com.belritor.timer.R;
import com.belritor.timer.ui.MainActivity;

/** Says that the timer is complete, with a button that closes it. */
public final class CompletionDialog extends AlertDialog {

    public CompletionDialog(MainActivity activity) {
        super(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert);
        setMessage(activity.getString(R.string.lbl_timer_complete));
        // The positive button only dismisses the dialog; no session state is reset here.
        setButton(
                BUTTON_POSITIVE,
                activity.getString(android.R.string.ok),
                (dialog, which) -> dismiss());
    }
}
