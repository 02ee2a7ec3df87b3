/*
 * Provides one shared CallbackExecutor, so listeners reach the main thread without each creating a
 * new handler.
 */
package tasks;

/** The executors that results' listeners run through. */
public final class ExecutorHolder {

    public static final CallbackExecutor main = new CallbackExecutor();
}
