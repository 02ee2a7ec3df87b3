/*
 * Handles No in the stop dialog by only dismissing it, so the running session and its service
 * carry on untouched.
 */
package app.timer.views;

import android.content.DialogInterface;

/** No in the stop dialog: the dialog closes and the session goes on. */
public final class CancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
