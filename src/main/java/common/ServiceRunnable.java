/*
 * Carries one numbered job from the Timer thread to the main thread. Action 0 plays the beep, 2
 * plays the end sound, and 1 updates the screen; other values do nothing.
 */
package common;

import com.belritor.timer.application.TimerBgService;
import com.belritor.timer.ui.MainActivity;

/** Work that TimerLogic.tick posts from the Timer thread to the service's main-thread handler. */
public final class ServiceRunnable implements Runnable {

    public final TimerBgService service;
    public final int action;

    public ServiceRunnable(TimerBgService service, int action) {
        this.service = service;
        this.action = action;
    }

    @Override
    public void run() {
        switch (this.action) {
            case 0:
                this.service.playSound("beep.wav");
                break;
            case 2:
                this.service.playSound("end.wav");
                break;
            case 1:
                // Brings the screen up to date, or shows the completion once the last stage ended.
                MainActivity activity = MainActivity.instance;
                // With no activity instance the screen update is skipped; the sound actions do not
                // depend on the activity.
                if (activity == null) return;
                // A stage_type of 4 marks that the session is over, so the completion is shown;
                // otherwise the running screen redraws from the stored state.
                if (AppPrefs.getInt(0, activity, "stage_type") == 4) {
                    activity.showCompletion();
                } else {
                    activity.runningView.refresh();
                }
                break;
        }
    }
}
