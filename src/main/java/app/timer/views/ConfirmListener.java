/*
 * Ends the running session on Yes in the stop dialog and swaps the running screen for the setup
 * screen.
 */
package app.timer.views;

import android.content.DialogInterface;
import android.view.View;

import com.belritor.timer.application.TimerBgService;

import common.AppPrefs;

/** Yes in the stop dialog: ends the session and brings back the setup screen. */
public final class ConfirmListener implements DialogInterface.OnClickListener {

    public final TimerLayout layout;

    public ConfirmListener(TimerLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TimerBgService.suppressTicks(this.layout.activity);
        // Writing 0 returns the app to the setup state; MenuClickListener, for one, only opens its
        // preset list while stage_type is 0.
        AppPrefs.putInt(0, this.layout.activity, "stage_type");
        this.layout.activity.setupView.setVisibility(View.VISIBLE);
        this.layout.setVisibility(View.GONE);
    }
}
