/*
 * Is posted to the connector's handler and asks the store connection for the review flow, passing
 * the request whose callbacks then complete the result. The two sources are accepted but not
 * stored.
 */
package storeservice;

import review.ReviewRequest;

import tasks.ResultSource;

/** Runs on the connector's handler and asks its connection for the review flow. */
public final class RequestRunnable implements Runnable {

    public final ServiceConnector connector;
    public final ReviewRequest request;

    /** The request completes its own result, so the sources are not kept. */
    public RequestRunnable(
            ServiceConnector connector,
            ResultSource<?> pending,
            ResultSource<?> source,
            ReviewRequest request) {
        this.connector = connector;
        this.request = request;
    }

    @Override
    public void run() {
        this.connector.connection.requestReviewFlow(this.request);
    }
}
