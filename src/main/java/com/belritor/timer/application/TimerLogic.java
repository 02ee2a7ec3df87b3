/*
 * Drives the countdown from values in SharedPreferences: each stage ends at the absolute time
 * stored in stage_stop_time, and tick compares it with the clock on every call. Stage 1 leads to
 * 2, 2 alternates with 3 until sets_left reaches zero, and then 4 marks completion and the service
 * timer is cancelled. While paused is 1, tick shifts both stop times forward instead of counting
 * down. After each tick it refreshes the notification and posts ServiceRunnable work to the
 * service handler, so svc must be the TimerBgService.
 */
package com.belritor.timer.application;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;

import com.belritor.timer.ui.MainActivity;

import common.AppPrefs;
import common.ServiceRunnable;

import presets.PresetStages;

/** Interval-timer countdown engine driven by SharedPreferences. */
public final class TimerLogic {

    /** Marker for the object that hosts the ticking timer. */
    public interface TickCallback {}

    // Returns how many seconds are left until the current stage's stop-time
    public static int secondsRemaining(Context context) {
        long now = System.currentTimeMillis();
        long stopTime = AppPrefs.getLong(context, "stage_stop_time");
        long remaining = stopTime - now;
        // A stop time already passed counts as zero rather than negative.
        if (remaining < 0) remaining = 0;
        // Rounds to the nearest second: 1499 ms gives 1, 1500 gives 2 and anything under 500 gives
        // 0, which tick treats as the end of the stage.
        return Math.round(remaining / 1000f);
    }

    /**
     * Used for both ready-to-work and rest-to-work; the work length is added to the previous stop
     * time, not to now, so a late tick doesn't shift later stages, e.g. stop time T with 60 s work
     * gives T + 60000.
     */
    public static void advanceStage(Context context) {
        long stageLen = PresetStages.getWorkSeconds(context,
                AppPrefs.getInt(1, context, "current_preset")) * 1000L;
        long stopTime = AppPrefs.getLong(context, "stage_stop_time");
        stopTime = stopTime + stageLen;
        AppPrefs.putInt(2, context, "stage_type");
        AppPrefs.putLong(context, "stage_stop_time", stopTime);
    }

    public static void tick(Context context, TickCallback svc) {
        // While paused, each tick (about one per second) pushes both stop times 1000 ms later, so
        // secondsRemaining stays constant.
        if (AppPrefs.getInt(0, context, "paused") == 1) {
            long stop = AppPrefs.getLong(context, "stage_stop_time");
            long total = AppPrefs.getLong(context, "total_stop_time");
            AppPrefs.putLong(context, "stage_stop_time", stop + 1000);
            AppPrefs.putLong(context, "total_stop_time", total + 1000);
            // The notification says paused while the time stands still.
            if (!TimerBgService.tickSuppressed) {
                // The cast fails for any TickCallback that isn't a TimerBgService.
                TimerBgService service = (TimerBgService) svc;
                ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                        .notify(35000, service.buildNotification());
            }
            return;
        }
        // Computed once before any stage change; every later check in this call uses this value.
        int secondsLeft = TimerLogic.secondsRemaining(context);
        int stage =
                context
                        .getSharedPreferences("powerups_timer_prefs", Context.MODE_PRIVATE)
                        .getInt("stage_type", 0);
        // A stage ends on the first tick that rounds to zero, i.e. with under 500 ms left.
        if (secondsLeft == 0) {
            if (stage == 1) {
                advanceStage(context);
            }
            if (stage == 2) {
                // Each finished work stage uses up one set; with sets_left 1 this reaches 0 and
                // the timer completes.
                int setsLeft = AppPrefs.getInt(0, context, "sets_left") - 1;
                AppPrefs.putInt(setsLeft, context, "sets_left");
                if (setsLeft == 0) {
                    AppPrefs.putInt(4, context, "stage_type");
                    TimerBgService service = (TimerBgService) svc;
                    // Cancelling from inside the running task is allowed; the current run finishes
                    // and no further TickTask runs.
                    if (service.timer != null) {
                        service.timer.cancel();
                        service.timer = null;
                    }
                    if (!TimerBgService.tickSuppressed) {
                        NotificationManager notificationManager =
                                (NotificationManager)
                                        service.getSystemService(
                                                Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(35000, service.buildNotification());
                    }
                } else {
                    SharedPreferences prefs =
                            context.getSharedPreferences(
                                    "powerups_timer_prefs", Context.MODE_PRIVATE);
                    int currentPreset = prefs.getInt("current_preset", 1);
                    long restLen = PresetStages.getRestSeconds(context, currentPreset) * 1000L;
                    long stopTime = AppPrefs.getLong(context, "stage_stop_time");
                    // As in advanceStage, the rest length extends the previous stop time.
                    stopTime = stopTime + restLen;
                    AppPrefs.putInt(3, context, "stage_type");
                    AppPrefs.putLong(context, "stage_stop_time", stopTime);
                }
            }
            if (stage == 3) {
                advanceStage(context);
            }
        }
        // Every tick that isn't paused reaches this point, including the one that completed the
        // timer.
        TimerBgService service = (TimerBgService) svc;
        NotificationManager notificationManager;
        if (!TimerBgService.tickSuppressed) {
            notificationManager =
                    (NotificationManager)
                            service.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(35000, service.buildNotification());
        }
        // UI work goes to the main thread only while the activity is in the foreground with a
        // stage active.
        if (MainActivity.resumed && MainActivity.timerActive) {
            service.handler.post(new ServiceRunnable(service, 1));
        }
        // During the last 1 to 4 seconds a screen-off device is woken; the lock releases itself
        // after 5000 ms and ON_AFTER_RELEASE keeps the screen on briefly afterwards.
        if (secondsLeft >= 1 && secondsLeft <= 4) {
            try {
                PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
                if (!pm.isInteractive()) {
                    PowerManager.WakeLock wl = pm.newWakeLock(
                            PowerManager.FULL_WAKE_LOCK
                                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                    | PowerManager.ON_AFTER_RELEASE,
                            "Timer:beep");
                    wl.acquire(5000);
                }
            } catch (Exception e) { /* ignore WakeLock errors */ }
        }
        // ServiceRunnable code 0 is posted once for each of the last three seconds.
        if (secondsLeft >= 1 && secondsLeft <= 3) {
            service.handler.post(new ServiceRunnable(service, 0));
        }
        // Code 2 is posted 1000 ms after the tick with one second left, about when the stage
        // reaches zero.
        if (secondsLeft == 1) {
            service.handler.postDelayed(
                    new ServiceRunnable(service, 2), 1000);
        }
    }
}
