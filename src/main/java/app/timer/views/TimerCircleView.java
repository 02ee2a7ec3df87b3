/*
 * Supplies the progress circle's colours, percentage and centre text from timer state kept in
 * shared preferences. Each getter reads the stage type, preset and remaining seconds afresh, so
 * every redraw shows what the timer logic last stored. The inherited activity field must be set
 * before the view draws.
 */
package app.timer.views;

import android.content.Context;

import com.belritor.timer.application.TimerLogic;
import com.belritor.timer.ui.MainActivity;
import common.AppPrefs;
import presets.PresetStages;
import display.Metrics;

public final class TimerCircleView extends CircleProgressView {

    public TimerCircleView(Context context) {
        super(context);
    }

    @Override
    public final int getCircleColor() {
        // Stage types 1 to 3 pick the prepare, work and rest colours, and any other value counts
        // as finished.
        int stageType = AppPrefs.getInt(0, this.activity, "stage_type");
        if (stageType == 1) return Metrics.colorPrepare;
        if (stageType == 2) return Metrics.colorWork;
        if (stageType == 3) return Metrics.colorRest;
        return Metrics.colorDone;
    }

    /**
     * Current percent to display
     */
    @Override
    public final float getPercentValue() {
        MainActivity activity = this.activity;
        int secondsLeft = TimerLogic.secondsRemaining(activity);
        int preset = AppPrefs.getInt(1, activity, "current_preset");
        int seconds;

        int stageType = AppPrefs.getInt(0, activity, "stage_type");
        if (stageType == 1) {
            seconds = PresetStages.getReadySeconds(activity, preset);
        } else if (stageType == 2) {
            seconds = PresetStages.getWorkSeconds(activity, preset);
        } else if (stageType == 3) {
            seconds = PresetStages.getRestSeconds(activity, preset);
        } else {
            seconds = 0;
        }

        // A zero stage length, which includes unknown stage types, returns 0 instead of dividing
        // by zero; otherwise 15 seconds left of a 60-second stage gives 25.
        if(seconds == 0) return 0f;
        return secondsLeft * 1.0f / seconds * 100f;
    }

    @Override
    public final String getDisplayValue() {
        int secondsLeft = TimerLogic.secondsRemaining(this.activity);
        if (secondsLeft < 0) secondsLeft = 0;
        return Metrics.formatSeconds(secondsLeft);
    }

    @Override
    public final int getTextColor() {
        return Metrics.colorText;
    }

    @Override
    public final int getBgCircleColor() {
        return Metrics.colorTrack;
    }
}
