/*
 * Connects the store connection's answer to a PendingResult. The connection calls onReviewInfo or
 * onError, and either one completes the kept source, which runs the listeners added to its result.
 */
package review;

import android.app.PendingIntent;

import listeners.NoPurchasesListener;

import tasks.ResultSource;

/**
 * A request for the review flow, answered by the store's connection: completes the result with
 * the review info, or with a ReviewException.
 */
public final class ReviewRequest {

    public final ResultSource<PendingIntent> source;

    /**
     * Only the source that the answer completes is kept; the client, the other source and the
     * listener are not needed to answer.
     */
    public ReviewRequest(
            ReviewClient client,
            ResultSource<PendingIntent> pending,
            ResultSource<PendingIntent> source,
            NoPurchasesListener listener) {
        this.source = source;
    }

    /** The store has a review flow: info is what launches it. */
    public void onReviewInfo(PendingIntent info) {
        // Only the first of onReviewInfo and onError takes effect, because PendingResult ignores
        // later completions.
        this.source.setResult(info);
    }

    public void onError(int code) {
        this.source.setException(new ReviewException(code));
    }
}
