/*
 * Prefixes formatted log text with a tag: format("ReviewService", "code %d", 2) gives
 * "ReviewService : code 2", with US-locale digits.
 */
package storeservice;

import java.util.Locale;

/** Formats log lines of the store service under a tag. */
public final class Logger {

    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public static String format(String tag, String format, Object... args) {
        return tag + " : " + String.format(Locale.US, format, args);
    }
}
