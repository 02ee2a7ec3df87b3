/*
 * Stores app_rated as 1 and then finishes the activity. Because the flag is written first, it is
 * kept even though the activity ends right after.
 */
package dialogs;

import android.content.DialogInterface;

import com.belritor.timer.ui.MainActivity;

import common.AppPrefs;

/** Never in the rating dialog: marks the app rated, so Back leaves at once from now on; leaves. */
public final class RateNeverListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public RateNeverListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppPrefs.putInt(1, this.activity, "app_rated");
        this.activity.finish();
    }
}
