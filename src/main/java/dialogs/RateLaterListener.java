/*
 * Handles Later in the rating dialog by finishing the activity without writing app_rated, so the
 * stored flag stays unset.
 */
package dialogs;

import android.content.DialogInterface;

import com.belritor.timer.ui.MainActivity;

/** Later in the rating dialog: leaves as Back meant to, so the dialog comes again next time. */
public final class RateLaterListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public RateLaterListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
