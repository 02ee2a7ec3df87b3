/*
 * Runs one of two numbered jobs on the activity. Action 0 stops the timer service if ticks are
 * still suppressed, and action 1 asks for the notification permission where it is needed. Any
 * other action value does nothing.
 */
package common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belritor.timer.application.TimerBgService;
import com.belritor.timer.ui.MainActivity;

/** Work that MainActivity's code posts to the main thread. */
public final class ActivityRunnable implements Runnable {

    public final MainActivity activity;
    public final int action;

    public ActivityRunnable(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        switch (this.action) {
            case 0:
                // Posted by TimerBgService.suppressTicks: the session is over, so the service goes,
                // unless START has since created a fresh one, whose onCreate cleared the flag.
                if (TimerBgService.tickSuppressed) {
                    this.activity.stopService(new Intent(this.activity, TimerBgService.class));
                }
                break;
            case 1:
                // The session lives in a notification, which needs this permission from API 33.
                if (Build.VERSION.SDK_INT >= 33
                        && this.activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                                != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 is what the activity's permission-result callback receives.
                    // The request is made only while the permission is missing, so posting this
                    // action again after a grant does nothing.
                    this.activity.requestPermissions(
                            new String[] {Manifest.permission.POST_NOTIFICATIONS}, 1);
                }
                break;
        }
    }
}
