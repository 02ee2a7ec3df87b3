/*
 * Receives the review info once the request succeeds and hands it to LaunchHelper, which starts
 * the flow. Together with ReviewErrorListener it covers both outcomes of the review result.
 */
package listeners;

import android.app.PendingIntent;

import com.belritor.timer.ui.MainActivity;

import launch.LaunchHelper;

import tasks.PendingResult;

/** On success, launches the store's review flow from the review info. */
public final class ReviewInfoListener implements PendingResult.SuccessListener<PendingIntent> {

    public final LaunchHelper launchHelper;

    /** The helper already holds the activity, so only the helper is kept. */
    public ReviewInfoListener(MainActivity activity, LaunchHelper launchHelper) {
        this.launchHelper = launchHelper;
    }

    @Override
    public void onSuccess(PendingIntent info) {
        this.launchHelper.launch(info);
    }
}
