/*
 * Hosts the interval timer as a foreground service: onCreate posts the ongoing notification, marks
 * the service running and schedules a TickTask every 1000 ms on a java.util.Timer, whose thread
 * calls TimerLogic.tick against this instance. Each tick rebuilds the notification from shared
 * preferences through buildNotification and may post work to the main-thread handler. The static
 * running and tickSuppressed flags are shared with TimerLogic and MainActivity, and suppressTicks
 * halts tick work without stopping the service. onDestroy cancels the timer and frees the media
 * player, so ticking resumes only after a new onCreate.
 */
package com.belritor.timer.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import base.BuilderHelper;

import channels.TimerChannel;

import com.belritor.timer.R;
import com.belritor.timer.ui.MainActivity;

import common.ActivityRunnable;
import common.AppPrefs;

import corecompat.ForegroundStarter;

import display.Metrics;

import java.util.Timer;

import presets.PresetStages;

/** Foreground service that keeps the timer ticking in the background. */
public class TimerBgService extends Service implements TimerLogic.TickCallback {

    /**
     * Set true at the end of onCreate and false in onDestroy; suppressTicks does nothing while it
     * is false.
     */
    public static boolean running = false;
    // Plain volatile boolean — NOT synchronized — so it's always readable from any thread
    public static volatile boolean tickSuppressed = false;

    /**
     * Null until onCreate schedules it, and null again once TimerLogic cancels it after the last
     * set or onDestroy cancels it.
     */
    public Timer timer;
    /**
     * Holds the player of the most recent sound so playback continues after playSound returns.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Main-looper handler created in onCreate; TimerLogic posts its UI runnables through it from
     * the timer thread.
     */
    public Handler handler;
    /**
     * Built once in onCreate and then reused, so every buildNotification call overwrites its title
     * and text.
     */
    public Notification.Builder notificationBuilder;

    // Sets the flag immediately and runs the activity callback 1500 ms later.
    public static void suppressTicks(MainActivity activity) {
        // With no running service there are no ticks to stop, so neither the flag nor the delayed
        // callback is set.
        if (!running) return;
        tickSuppressed = true;
        new Handler(Looper.getMainLooper()).postDelayed(
            new ActivityRunnable(activity, 0), 1500);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Android 12 and later require an explicit mutability flag; FLAG_UPDATE_CURRENT reuses a
        // matching existing pending intent.
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, pendingFlags);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Before API 26 there are no notification channels, so the builder is made directly and
        // the priority sets its importance.
        if (Build.VERSION.SDK_INT < 26) {
            notificationBuilder =
                    new Notification.Builder(this)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(false)
                            .setOngoing(true)
                            .setOnlyAlertOnce(true)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.mipmap.ic_stat_timer)
                            .setPriority(Notification.PRIORITY_HIGH);
        } else {
            // createNotificationChannel runs only when the channel doesn't exist yet.
            if (TimerChannel.find(notificationManager) == null) {
                notificationManager.createNotificationChannel(TimerChannel.create());
            }
            notificationBuilder = TimerChannel.newBuilder(this);
            BuilderHelper.apply(
                    notificationBuilder
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(false)
                            .setOngoing(true)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.mipmap.ic_stat_timer));
        }
        // API 29 and later go through ForegroundStarter; older levels call startForeground
        // directly.
        if (Build.VERSION.SDK_INT >= 29) {
            ForegroundStarter.start(this, buildNotification());
        } else {
            // TimerLogic notifies with the same id 35000, so each tick replaces this foreground
            // notification instead of adding another.
            startForeground(35000, buildNotification());
        }
        // running is set only once the service is in the foreground, and any suppression left from
        // an earlier session is cleared.
        running = true;
        tickSuppressed = false;
        handler = new Handler(Looper.getMainLooper());
        // Keeps a second TickTask from being scheduled on a timer that already exists.
        if (timer != null) return;
        timer = new Timer();
        // Delay 0 runs the first tick at once; fixed rate times each run from the start, so a late
        // run is followed by quicker ones.
        timer.scheduleAtFixedRate(new TickTask(this), 0, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification.
        stopForeground(true);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The last sound's player is kept until the next sound; with none to come it is freed here.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        running = false;
    }

    /**
     * Called from onCreate and from every tick, so the text mirrors the preference values at that
     * moment.
     */
    public Notification buildNotification() {
        String title = getString(R.string.app_name);
        String details = "";
        int stageType =
                getSharedPreferences("powerups_timer_prefs", MODE_PRIVATE).getInt("stage_type", 0);
        // Stage 4 shows only the completion label; stages 1 to 3 add their label and the rounded
        // remaining seconds.
        if (stageType == 4) {
            details += getString(R.string.lbl_timer_complete);
        } else {
            if (stageType == 1) {
                details += getString(R.string.lbl_getready);
            }
            if (stageType == 2) {
                details += getString(R.string.lbl_work_time);
            }
            if (stageType == 3) {
                details += getString(R.string.lbl_rest_time);
            }
            details += ": " + Metrics.formatSeconds(TimerLogic.secondsRemaining(this));
        }
        // The paused suffix is appended in every stage, completion included.
        if (AppPrefs.getInt(0, this, "paused") == 1) {
            details += " " + getString(R.string.lbl_paused);
        }
        int setCount =
                PresetStages.getSetCount(
                        this,
                        getSharedPreferences("powerups_timer_prefs", MODE_PRIVATE)
                                .getInt("current_preset", 1));
        // Counts sets from the remaining ones; for example 5 sets with sets_left 3 gives 5 - 3 + 1
        // = 3, shown as (3/5).
        int currentSet =
                setCount
                        - getSharedPreferences("powerups_timer_prefs", MODE_PRIVATE)
                                .getInt("sets_left", 0)
                        + 1;
        // The set counter appears only during stage 2.
        if (stageType == 2) {
            details += " (" + currentSet + "/" + setCount + ")";
        }
        Notification.Builder builder =
                notificationBuilder
                        .setContentTitle(title)
                        .setContentText(details);
        // On API 26 and later the helper is applied again on every rebuild, as in onCreate.
        if (Build.VERSION.SDK_INT >= 26) {
            BuilderHelper.apply(builder);
        }
        Notification notification = builder.build();
        // Only-alert-once keeps the per-second updates silent after the first; no-clear keeps the
        // notification from being swiped away.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }

    /**
     * Any failure in opening, preparing or starting is swallowed, so the caller continues without
     * sound.
     */
    public void playSound(String assetName) {
        try {
            // Stopping and releasing the previous player first means at most one sound plays and
            // its native resources are freed.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            // openFd needs the asset stored uncompressed. The descriptor covers the whole package
            // file, so the start offset and length select the asset inside it. The player keeps its
            // own copy of the descriptor, so this one is closed once the source is set.
            try (AssetFileDescriptor afd = getAssets().openFd(assetName)) {
                long start = afd.getStartOffset();
                long length = afd.getLength();
                mediaPlayer.setDataSource(
                        afd.getFileDescriptor(),
                        start,
                        length);
            }
            // prepare runs synchronously on the calling thread before start.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) { /* ignore playback errors */ }
    }

}
