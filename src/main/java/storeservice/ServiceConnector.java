/*
 * Pairs one StoreConnection with a main-looper Handler, so runnables posted through handler() run
 * on the main thread.
 */
package storeservice;

import android.os.Handler;
import android.os.Looper;

/** Holds the connection to the store's review service and the handler its requests run on. */
public final class ServiceConnector {

    public final StoreConnection connection = new StoreConnection();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Handler handler() {
        return this.handler;
    }
}
