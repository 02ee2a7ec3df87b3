package dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belritor.timer.ui.MainActivity;

import common.AppPrefs;

/** Rate in the rating dialog: marks the app rated and opens its page in the store. */
public final class RatePositiveListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public RatePositiveListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppPrefs.putInt(1, this.activity, "app_rated");
        // The URI is built from getPackageName, so it always points to this installed app's own
        // listing. The activity is not finished and stays behind the store.
        this.activity.startActivity(
                new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + this.activity.getPackageName())));
    }
}
