/*
 * Opens a dialog listing the preset names in saved order. On a pick, it stores that preset as
 * current and reloads the setup screen. An empty preset list gives a dialog with no items.
 */
package views;

import android.app.AlertDialog;
import android.view.View;

import com.belritor.timer.ui.MainActivity;

import common.AppPrefs;

import java.util.List;

import presets.PresetStages;

/** The title bar's menu button: lists the presets by name; the one chosen becomes current. */
public final class MenuClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public MenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // While a session runs, the menu changes nothing.
        if (AppPrefs.getInt(0, this.activity, "stage_type") != 0) return;
        final List<Integer> presets = PresetStages.getAll(this.activity);
        String[] names = new String[presets.size()];
        for (int i = 0; i < names.length; i++) {
            // names[i] belongs to presets.get(i), so the tapped position maps straight back to the
            // preset index.
            names[i] = PresetStages.getName(this.activity, presets.get(i));
        }
        new AlertDialog.Builder(this.activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setItems(names, (dialog, which) -> {
                    // current_preset must be written before load runs, because load reads it to
                    // fill the setup screen.
                    AppPrefs.putInt(presets.get(which), this.activity, "current_preset");
                    this.activity.setupView.load();
                })
                .show();
    }
}
