/*
 * Builds the setup screen by hand in a RelativeLayout: a name line at the top, five
 * label-and-value rows stacked beneath it, and a START button near the bottom, all sized from
 * Metrics' screen figures. load fills the values from the current preset in prefs. start writes
 * the new session's state to prefs, starts TimerBgService and hands over to the running screen.
 * The constructor only builds views, so nothing shows until load is called.
 */
package views;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.timer.views.PauseButton;

import com.belritor.timer.R;
import com.belritor.timer.application.TimerBgService;
import com.belritor.timer.ui.MainActivity;

import common.AppPrefs;

import display.FontFace;
import display.Metrics;

import presets.PresetStages;

/**
 * Setup screen built in code like TimerLayout: the current preset's name, its times, sets and
 * total, and the START button that begins a session.
 */
public final class SetupLayout extends RelativeLayout {

    /**
     * The order of this array fixes the valueViews indices that load writes: 0 prepare, 1 work, 2
     * rest, 3 sets, 4 total.
     */
    private static final int[] LABELS = {
        R.string.lbl_prepare_time,
        R.string.lbl_work_time,
        R.string.lbl_rest_time,
        R.string.lbl_sets,
        R.string.lbl_total
    };

    public final MainActivity activity;
    public final TextView nameView;
    /** One value a row, in the order of LABELS. */
    public final TextView[] valueViews = new TextView[LABELS.length];

    public SetupLayout(MainActivity activity) {
        super(activity);
        this.activity = activity;

        // The same sizes as TimerLayout's rows and buttons.
        int rowHeight = (int) Math.min(Metrics.screenHeight * 0.07, Metrics.screenWidth * 0.1216);
        // On a 1080 by 1920 screen, rowHeight is min(134.4, 131.3) = 131 and sidePadding is
        // min(86.4, 86.4) = 86. That makes buttonHeight 144 and buttonWidth (1080 − 258) / 2 =
        // 411, the width of one of two buttons placed between three paddings.
        int sidePadding = (int) Math.min(Metrics.screenWidth * 0.08, Metrics.screenHeight * 0.045);
        int buttonHeight = (int) (rowHeight * 1.1);
        int buttonWidth = (Metrics.screenWidth - 3 * sidePadding) / 2;

        // The longest label is picked by character count, not measured width. The size fitted to
        // it is then used for every label and value, so all rows match.
        String longest = "";
        for (int label : LABELS) {
            String text = activity.getString(label);
            if (text.length() > longest.length()) longest = text;
        }
        // The label is uppercased before measuring because text() turns on all caps, so the
        // measured text is the text that is shown.
        float labelFontSize = Metrics.fitTextSize(longest.toUpperCase(), Metrics.screenWidth * 0.58f, rowHeight * 0.65f, FontFace.ROBOTO_BOLD.typeface(activity));

        // The name uses 1.25 times the row text size. With MATCH_PARENT width and centre gravity
        // it is centred across the screen, and its top margin is twice the padding.
        this.nameView = text(1.25f * labelFontSize, Gravity.CENTER);
        LayoutParams nameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nameParams.addRule(ALIGN_PARENT_TOP);
        nameParams.setMargins(sidePadding, sidePadding * 2, sidePadding, sidePadding);
        addView(this.nameView, nameParams);

        // Each row sits below the one before it, its label on the left and its value on the right.
        int above = this.nameView.getId();
        for (int i = 0; i < LABELS.length; i++) {
            TextView label = text(labelFontSize, Gravity.CENTER_VERTICAL | Gravity.LEFT);
            label.setText(LABELS[i]);
            LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight);
            labelParams.addRule(BELOW, above);
            labelParams.setMargins(sidePadding, sidePadding / 3, 0, 0);
            addView(label, labelParams);

            this.valueViews[i] = text(labelFontSize, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            LayoutParams valueParams = new LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight);
            valueParams.addRule(BELOW, above);
            valueParams.addRule(ALIGN_PARENT_RIGHT);
            valueParams.setMargins(0, sidePadding / 3, sidePadding, 0);
            addView(this.valueViews[i], valueParams);
            // The next row anchors below this label, while the first row anchors to nameView.
            // Label and value use the same anchor, so they share one row.
            above = label.getId();
        }

        String startText = activity.getString(R.string.btn_start).toUpperCase();
        float buttonFontSize = Metrics.fitTextSize(startText, buttonWidth * 0.9f, buttonHeight * 0.52f, FontFace.ROBOTO_REGULAR.typeface(activity));
        // A gradient with two identical colour stops gives a flat fill with rounded corners. The
        // pressed look swaps fill and text colours, inverting the button.
        final GradientDrawable backgroundNormal = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Metrics.colorPrimary, Metrics.colorPrimary});
        backgroundNormal.setCornerRadius((int) (buttonHeight * 0.15));
        final GradientDrawable backgroundPressed = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Metrics.colorOnPrimary, Metrics.colorOnPrimary});
        backgroundPressed.setCornerRadius((int) (buttonHeight * 0.15));

        // PauseButton's constructor calls these getters. They return only locals captured above
        // and Metrics fields, none of which is set by this subclass's own initializers.
        PauseButton startButton = new PauseButton(activity, buttonWidth, buttonHeight, buttonFontSize) {
            @Override
            public final void onClick() {
                start();
            }

            @Override
            public final Drawable getBackgroundNormal() {
                return backgroundNormal;
            }

            @Override
            public final Drawable getBackgroundPressed() {
                return backgroundPressed;
            }

            @Override
            public final int getTextColorNormal() {
                return Metrics.colorOnPrimary;
            }

            @Override
            public final int getTextColorPressed() {
                return Metrics.colorPrimary;
            }

            @Override
            public final Typeface getTextTypeface() {
                return FontFace.ROBOTO_REGULAR.typeface(activity);
            }
        };
        startButton.setButtonText(startText);
        LayoutParams startParams = new LayoutParams(buttonWidth, buttonHeight);
        startParams.addRule(CENTER_HORIZONTAL);
        startParams.addRule(ALIGN_PARENT_BOTTOM);
        // A bottom margin of one button height keeps the button that far above the bottom edge.
        startParams.bottomMargin = buttonHeight;
        addView(startButton, startParams);
    }

    private TextView text(float size, int gravity) {
        TextView view = new TextView(this.activity);
        // Every text view gets a generated id because the BELOW rules refer to views by id;
        // without one, a row could not anchor to nameView or to the label above it.
        view.setId(generateViewId());
        view.setTypeface(FontFace.ROBOTO_LIGHT.typeface(this.activity));
        view.setTextColor(Metrics.colorText);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        view.setAllCaps(true);
        view.setGravity(gravity);
        return view;
    }

    /** The session's length: sets x work and one rest less than sets, after the ready stage. */
    private long totalSeconds(int preset) {
        int sets = PresetStages.getSetCount(this.activity, preset);
        // With ready 10, work 30, rest 15 and 4 sets, the total is 10 + 4·30 + 3·15 = 175 seconds,
        // shown as "02:55". The long casts keep the products from overflowing int.
        return PresetStages.getReadySeconds(this.activity, preset)
                + (long) sets * PresetStages.getWorkSeconds(this.activity, preset)
                + (long) (sets - 1) * PresetStages.getRestSeconds(this.activity, preset);
    }

    /** Fills the screen from the stored current preset. */
    public void load() {
        MainActivity context = this.activity;
        // With nothing stored, preset index 1 is the current preset.
        int preset = AppPrefs.getInt(1, context, "current_preset");
        this.nameView.setText(PresetStages.getName(context, preset));
        this.valueViews[0].setText(Metrics.formatSeconds(PresetStages.getReadySeconds(context, preset)));
        this.valueViews[1].setText(Metrics.formatSeconds(PresetStages.getWorkSeconds(context, preset)));
        this.valueViews[2].setText(Metrics.formatSeconds(PresetStages.getRestSeconds(context, preset)));
        this.valueViews[3].setText(String.valueOf(PresetStages.getSetCount(context, preset)));
        this.valueViews[4].setText(Metrics.formatTotal(totalSeconds(preset)));
    }

    /** Begins a session for the current preset and shows the running screen. */
    public void start() {
        int preset = AppPrefs.getInt(1, this.activity, "current_preset");
        long now = System.currentTimeMillis();
        // The session state is written in full before the service is started or the screen
        // refreshed. stage_type 1 is the value a session starts in, and sets_left begins at the
        // preset's full set count.
        AppPrefs.putInt(0, this.activity, "paused");
        AppPrefs.putInt(1, this.activity, "stage_type");
        AppPrefs.putInt(PresetStages.getSetCount(this.activity, preset), this.activity, "sets_left");
        long ready = PresetStages.getReadySeconds(this.activity, preset) * 1000L;
        // Both times are wall-clock deadlines in milliseconds. For a 10 s ready stage and a 175 s
        // total, the stage ends at now + 10 000 and the session at now + 175 000.
        AppPrefs.putLong(this.activity, "stage_stop_time", now + ready);
        AppPrefs.putLong(this.activity, "total_stop_time", now + totalSeconds(preset) * 1000L);
        Intent intent = new Intent(this.activity, TimerBgService.class);
        // A session stopped moments ago leaves its service running with ticks suppressed until the
        // delayed stop: that one goes now, and the start below creates a fresh one.
        if (TimerBgService.running && TimerBgService.tickSuppressed) {
            this.activity.stopService(intent);
        }
        // From API 26 the service is started with startForegroundService, which obliges it to call
        // startForeground within a few seconds; earlier releases use a plain start.
        if (Build.VERSION.SDK_INT >= 26) {
            this.activity.startForegroundService(intent);
        } else {
            this.activity.startService(intent);
        }
        // onResume alone sets this otherwise; ticks reach the screen only while it is set.
        MainActivity.timerActive = true;
        // Hides setup and shows the running screen, then refreshes it at once rather than waiting
        // for the first tick.
        setVisibility(View.GONE);
        this.activity.runningView.setVisibility(View.VISIBLE);
        this.activity.runningView.refresh();
    }
}
