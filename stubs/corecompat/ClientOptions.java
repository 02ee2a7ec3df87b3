// Stand-in for the billing client library's options: the billing service is not on this host.
package corecompat;

/** Options of a billing client; the stand-in client reads none. */
public final class ClientOptions {
}
