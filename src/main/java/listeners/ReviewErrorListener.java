/*
 * Logs a failed review request under the ReviewFlow tag, with the exception's message, and does
 * nothing more.
 */
package listeners;

import android.util.Log;

import launch.LaunchHelper;

import tasks.PendingResult;

/** On failure, logs the error code; the app goes on without the review flow. */
public final class ReviewErrorListener implements PendingResult.FailureListener {

    /** Nothing is launched on failure, so the helper is not kept. */
    public ReviewErrorListener(LaunchHelper launchHelper) {
    }

    @Override
    public void onFailure(Exception e) {
        Log.w("ReviewFlow", "Review request failed: " + e.getMessage());
    }
}
