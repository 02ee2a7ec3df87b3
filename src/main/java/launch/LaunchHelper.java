/*
 * Starts the review flow's PendingIntent from the activity, with no fill-in intent and no flag
 * changes.
 */
package launch;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.util.Log;

import com.belritor.timer.ui.MainActivity;

/** Launches the store's review flow over the activity. */
public final class LaunchHelper {

    public final MainActivity activity;

    public LaunchHelper(MainActivity activity) {
        this.activity = activity;
    }

    /** Starts the review flow that the review info leads to; if it can't start, the app goes on. */
    public void launch(PendingIntent info) {
        try {
            this.activity.startIntentSender(info.getIntentSender(), null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.w("ReviewFlow", "Review flow not started", e);
        }
    }
}
