/*
 * Uses the single channel id "timer" for creating the channel, looking it up and building
 * notifications, so the channel that is made and the notifications posted on it always match.
 */
package channels;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/** The notification channel of the timer's ongoing notification. */
public final class TimerChannel {

    public static final String ID = "timer";

    public static NotificationChannel create() {
        // High importance lets the notification make sound and pop up. The channel still has to be
        // registered with NotificationManager.createNotificationChannel before it takes effect.
        return new NotificationChannel(ID, "Timer", NotificationManager.IMPORTANCE_HIGH);
    }

    /** The channel when it exists, else null. */
    public static NotificationChannel find(NotificationManager manager) {
        return manager.getNotificationChannel(ID);
    }

    /** Makes the notification builder on the timer's channel. */
    public static Notification.Builder newBuilder(Context context) {
        return new Notification.Builder(context, ID);
    }
}
