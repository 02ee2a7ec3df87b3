/*
 * Makes the notification sound or vibrate only on its first post, not on every later update of the
 * same notification.
 */
package base;

import android.app.Notification;

/** What the API 26 notification builder needs that the pre-26 path sets itself. */
public final class BuilderHelper {

    public static void apply(Notification.Builder builder) {
        builder.setOnlyAlertOnce(true);
    }
}
