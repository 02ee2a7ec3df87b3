package com.google.android.gms.internal.ads;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import channels.TimerChannel;

/** Looks up the timer's notification channel. */
public final class m40 {

    /** The channel when it exists, else null. */
    public static NotificationChannel b(NotificationManager manager) {
        return manager.getNotificationChannel(TimerChannel.ID);
    }
}
