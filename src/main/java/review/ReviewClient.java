/*
 * Holds the shared logger and a ServiceConnector for requesting the in-app review; the context is
 * accepted but not stored.
 */
package review;

import android.content.Context;

import storeservice.Logger;
import storeservice.ServiceConnector;

/** Asks the store for the in-app review flow, through its connector. */
public final class ReviewClient {

    public static final Logger logger = new Logger("ReviewService");

    public final ServiceConnector connector = new ServiceConnector();

    /** The connector needs nothing from the context. */
    public ReviewClient(Context context) {
    }
}
