/*
 * Serves as the writing side of a PendingResult: completion is public here, while readers add
 * their listeners to result.
 */
package tasks;

/** Completes its result, with a value or an exception. */
public final class ResultSource<T> {

    public final PendingResult<T> result = new PendingResult<>();

    public void setResult(T value) {
        this.result.setResult(value);
    }

    public void setException(Exception e) {
        this.result.setException(e);
    }
}
