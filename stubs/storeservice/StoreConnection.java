// Stand-in for the connection to the store's review service: the store is not on this host.
package storeservice;

import review.ReviewRequest;

/** The connector's connection to the store: it finds no store here, so it fails every request. */
public final class StoreConnection {

    /** The store's error code when no store is found. */
    public static final int STORE_NOT_FOUND = -1;

    /** A store would answer with request.onReviewInfo(info). */
    public void requestReviewFlow(ReviewRequest request) {
        request.onError(STORE_NOT_FOUND);
    }
}
