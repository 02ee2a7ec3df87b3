// Stand-in for the store's billing client library: the billing service is not on this host.
package connection;

import android.content.Context;

import corecompat.ClientOptions;

/** Builds billing clients; holds the listener types they take. */
public final class Client {

    /** Told of purchases; no purchase is made here, so it is never called. */
    public interface PurchasesListener {
    }

    /** Told the billing service's response code once the client has started. */
    public interface ConnectionListener {
        void onSetupFinished(int code);
    }

    public static final class Builder {

        public ClientOptions options;
        public PurchasesListener listener;

        /** The client needs nothing from the context here. */
        public Builder(Context context) {
        }

        public ClientImpl build() {
            return new ClientImpl();
        }
    }
}
