/*
 * Carries the store's error code in its message text.
 */
package review;

/** A review request that failed, with the store's error code. */
public final class ReviewException extends Exception {

    public ReviewException(int code) {
        super("Review error code " + code);
    }
}
