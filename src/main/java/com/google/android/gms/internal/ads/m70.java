package com.google.android.gms.internal.ads;

import android.app.Notification;
import android.content.Context;

import channels.TimerChannel;

/** Makes the notification builder on the timer's channel. */
public final class m70 {

    public static Notification.Builder c(Context context) {
        return new Notification.Builder(context, TimerChannel.ID);
    }
}
