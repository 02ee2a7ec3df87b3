package listeners;

import connection.Client;

/**
 * The listener handed to the billing clients and to the review request. Nothing calls it here:
 * nothing is bought, and the review answers through its result.
 */
public final class NoPurchasesListener implements Client.PurchasesListener {
}
