/*
 * Holds a one-shot outcome that listeners can subscribe to either before or after it arrives.
 * complete stores the value or exception and flushes the waiting list; whenComplete either
 * dispatches a listener at once or queues it. Both share one lock, so no listener can slip between
 * a check and a completion.
 */
package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A result that completes once, with a value or an exception. Its listeners run through their
 * executor once it completes, also when it completed before they were added.
 */
public final class PendingResult<T> {

    /** Called with the value of a result that succeeded. */
    public interface SuccessListener<T> {
        void onSuccess(T value);
    }

    /** Called with the exception of a result that failed. */
    public interface FailureListener {
        void onFailure(Exception e);
    }

    /** Listeners added before completion, each already wrapped in its executor. */
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private T value;
    private Exception exception;

    /**
     * This is package-private; outside code completes a result through ResultSource.
     */
    void setResult(T value) {
        complete(value, null);
    }

    public void setException(Exception e) {
        complete(null, e);
    }

    /** Only the first completion counts. */
    private synchronized void complete(T value, Exception e) {
        if (this.complete) return;
        this.complete = true;
        this.value = value;
        // A null exception means success, so setException(null) behaves like setResult(null).
        this.exception = e;
        // Each callback only hands its listener to the executor, so the listeners run there in the
        // order they were added.
        for (Runnable callback : this.waiting) {
            callback.run();
        }
        this.waiting.clear();
    }

    public void addSuccessListener(Executor executor, SuccessListener<? super T> listener) {
        whenComplete(executor, () -> {
            // Success and failure listeners sit in one list and check the stored outcome only when
            // they run, so each stays silent on the other outcome.
            if (this.exception == null) listener.onSuccess(this.value);
        });
    }

    public void addFailureListener(Executor executor, FailureListener listener) {
        whenComplete(executor, () -> {
            if (this.exception != null) listener.onFailure(this.exception);
        });
    }

    private synchronized void whenComplete(Executor executor, Runnable listener) {
        Runnable callback = () -> executor.execute(listener);
        if (this.complete) {
            callback.run();
        } else {
            this.waiting.add(callback);
        }
    }
}
