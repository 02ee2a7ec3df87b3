// Stand-in for the store's certificate check: the store is not on this host.
package storeservice;

import android.content.pm.Signature;

/** Checks the store's signatures; it knows no store certificate here, so it refuses them all. */
public final class SignatureVerifier {

    public static boolean verify(Signature[] signatures) {
        return false;
    }
}
