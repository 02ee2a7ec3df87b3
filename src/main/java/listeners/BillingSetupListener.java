/*
 * Closes the billing client as soon as its setup finishes, whatever result code arrives, so the
 * connection is not held open.
 */
package listeners;

import com.belritor.timer.ui.MainActivity;

import connection.Client;
import connection.ClientImpl;

/** Connection listener of a billing client: ends the client once it answers. */
public final class BillingSetupListener implements Client.ConnectionListener {

    public final ClientImpl client;

    /** The activity is not needed to end the client. */
    public BillingSetupListener(MainActivity activity, ClientImpl client) {
        this.client = client;
    }

    @Override
    public void onSetupFinished(int code) {
        this.client.end();
    }
}
