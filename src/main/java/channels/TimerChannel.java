package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The notification channel of the timer's ongoing notification. */
public final class TimerChannel {

    public static final String ID = "timer";

    public static NotificationChannel create() {
        return new NotificationChannel(ID, "Timer", NotificationManager.IMPORTANCE_HIGH);
    }
}
