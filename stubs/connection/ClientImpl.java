// Stand-in for the store's billing client: the billing service is not on this host.
package connection;

/** A billing client that answers unpaid: billing unavailable, and no purchase. */
public final class ClientImpl {

    /** The billing service's response code for billing unavailable. */
    public static final int BILLING_UNAVAILABLE = 3;

    public void start(Client.ConnectionListener listener) {
        listener.onSetupFinished(BILLING_UNAVAILABLE);
    }

    /** No connection was made, so there is nothing to close. */
    public void end() {
    }
}
