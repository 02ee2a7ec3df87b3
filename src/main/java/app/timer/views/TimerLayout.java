/*
 * Builds the running-timer screen in code. A progress circle sits at the top, and stacked upward
 * from the bottom are a pause and reset button pair, a total-time-left row, a sets-left row and a
 * stage label. The constructor derives every size from the screen metrics and fits the font sizes
 * to the longest label strings. It chains the rows together by generated view ids, so each anchor
 * view must get its id before a later rule refers to it. refresh() reads sets left, stop time, the
 * pause flag and the stage type from preferences and rewrites the texts, colours and circle; the
 * pause button toggles the stored flag and calls it, and the reset button opens a confirmation
 * dialog.
 */
package app.timer.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.timer.R;
import com.belritor.timer.ui.MainActivity;
import common.AppPrefs;
import display.FontFace;
import display.Metrics;

public final class TimerLayout extends RelativeLayout {

    /**
     * Source of strings and preferences; it is also handed to the circle view so that view's
     * getters can read timer state.
     */
    public final MainActivity activity;

    /**
     * These views are kept as fields so refresh() can update them after construction; the other
     * labels and the reset button are not touched again once added.
     */
    public final TimerCircleView circleView;
    public final TextView stageLabelView;
    public final PauseButton pauseButton;
    public final TextView totalTimeView;
    public final TextView setsLeftView;

    public TimerLayout(MainActivity activity) {
        super(activity);
        this.activity = activity;

        // -- Dimensions ----------------------------------------------------------------------

        int buttonHeight = (int) Math.min(Metrics.screenHeight * 0.07, Metrics.screenWidth * 0.1216);
        // Button height and side padding each take the smaller of a width-based and a height-based
        // fraction, so neither a tall nor a wide screen inflates them. On 1080 by 1920 the button
        // height is min(134.4, 131.3) = 131 and the side padding is min(86.4, 86.4) = 86.
        int sidePadding = (int) Math.min(Metrics.screenWidth * 0.08, Metrics.screenHeight * 0.045);
        // rowPadding, 10% more than buttonHeight, is both the height of the two buttons and their
        // gap from the bottom edge; 131 gives 144.
        int rowPadding = (int) (buttonHeight * 1.1);
        // Two buttons and three side paddings fill the screen width. For example, 1080 with padding
        // 48 gives (1080 - 144) / 2 = 468 per button.
        int buttonWidth = (Metrics.screenWidth - 3 * sidePadding) / 2;

        // Label size
        String prepareLabel = activity.getString(R.string.lbl_prepare_time);
        String workLabel = activity.getString(R.string.lbl_work_time);
        String restLabel = activity.getString(R.string.lbl_rest_time);
        String setsLabel = activity.getString(R.string.lbl_sets);
        String totalLabel = activity.getString(R.string.lbl_total);

        // Picks the longest of the five label strings by character count, with the earlier one
        // winning a tie, so one font size fits all of them; the row views show capitals through
        // setAllCaps, so the text is measured upper-cased.
        String labelText = prepareLabel;
        if (workLabel.length() > labelText.length()) labelText = workLabel;
        if (restLabel.length() > labelText.length()) labelText = restLabel;
        if (setsLabel.length() > labelText.length()) labelText = setsLabel;
        if (totalLabel.length() > labelText.length()) labelText = totalLabel;

        // The label size must fit within 58% of the screen width and 65% of a label row's height.
        float labelFontSize = Metrics.fitTextSize(labelText.toUpperCase(), Metrics.screenWidth * 0.58f, buttonHeight * 0.65f, FontFace.ROBOTO_BOLD.typeface(activity));
        // The stage label is a quarter larger than the row labels.
        int stageFontSize = (int) (1.25f * labelFontSize);

        // Button size
        String startText = activity.getString(R.string.btn_start);
        String pauseText = activity.getString(R.string.btn_pause);
        String resumeText = activity.getString(R.string.btn_resume);
        String resetText = activity.getString(R.string.btn_reset);

        // The same longest-string pick is applied to the button captions, so that one shared size
        // fits whichever caption a button shows.
        String buttonText = startText;
        if (pauseText.length() > buttonText.length()) buttonText = pauseText;
        if (resumeText.length() > buttonText.length()) buttonText = resumeText;
        if (resetText.length() > buttonText.length()) buttonText = resetText;

        // Captions fit 90% of a button's width and 52% of its height, which is rowPadding.
        float buttonFontSize = Metrics.fitTextSize(buttonText.toUpperCase(), buttonWidth * 0.9f, rowPadding * 0.52f, FontFace.ROBOTO_REGULAR.typeface(activity));
        // The height reserved outside the circle is at least 9% of the screen height and at least
        // 60 density-independent pixels; with height 1920 and density 3 that is max(172.8, 180) =
        // 180, which leaves 1920 - 180 - 288 - 393 = 1059 for the circle, so its side is min(1080,
        // 1059) = 1059.
        int sidePaddingMin = (int) Math.max(Metrics.screenHeight * 0.09, 60 * Metrics.density);
        // Height left for the circle after the minimum side padding, two row paddings and three
        // button heights are taken off the screen height.
        int heightLeft = Metrics.screenHeight - sidePaddingMin - 2 * rowPadding - 3 * buttonHeight;
        // The circle view is square. Its side is the smaller of the screen width and the height
        // left over.
        int circleSize = Math.min(Metrics.screenWidth, heightLeft);

        // -- Pause button --------------------------------------------------------------------

        final GradientDrawable backgroundNormal = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Metrics.colorPrimary, Metrics.colorPrimary});
        // Each gradient has the same colour at both ends, so it draws a solid fill; the corners
        // are rounded by 15% of the button height.
        backgroundNormal.setCornerRadius((int) (rowPadding * 0.15));

        // The pressed state swaps the fill and text colours of the normal state, and these two
        // drawable instances are shared by both buttons.
        final GradientDrawable backgroundPressed = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Metrics.colorOnPrimary, Metrics.colorOnPrimary});
        backgroundPressed.setCornerRadius((int) (rowPadding * 0.15));

        this.pauseButton = new PauseButton(activity, buttonWidth, rowPadding, buttonFontSize) {
            @Override
            public final void onClick() {
                // Flips the stored pause flag, then refresh() rewrites the caption to match the
                // new state.
                boolean paused = AppPrefs.getInt(0, activity, "paused") == 1;
                AppPrefs.putInt(paused ? 0 : 1, activity, "paused");
                refresh();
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

        // Ids are generated at run time because the total rows above are positioned relative to
        // this button by its id.
        this.pauseButton.setId(generateViewId());
        // The caption starts as pause; refresh() later switches it according to the stored pause
        // flag.
        this.pauseButton.setButtonText(activity.getString(R.string.btn_pause).toUpperCase());

        LayoutParams pauseButtonParams = new LayoutParams(buttonWidth, rowPadding);
        pauseButtonParams.addRule(ALIGN_LEFT);
        pauseButtonParams.addRule(ALIGN_PARENT_BOTTOM);
        // A left margin of sidePadding and a bottom margin of rowPadding place this button, and
        // the reset button mirrors it on the right.
        pauseButtonParams.setMargins(sidePadding, 0, 0, rowPadding);

        this.addView(this.pauseButton, pauseButtonParams);

        // -- Reset button --------------------------------------------------------------------

        PauseButton resetButtonView = new PauseButton(activity, buttonWidth, rowPadding, buttonFontSize) {
            @Override
            public final void onClick() {
                // A tap never resets directly; it opens the yes/no dialog.
                showStopDialog();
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

        resetButtonView.setId(generateViewId());
        resetButtonView.setButtonText(activity.getString(R.string.btn_reset).toUpperCase());

        LayoutParams resetButtonParams = new LayoutParams(buttonWidth, rowPadding);
        resetButtonParams.addRule(ALIGN_PARENT_RIGHT);
        resetButtonParams.addRule(ALIGN_PARENT_BOTTOM);
        resetButtonParams.setMargins(0, 0, sidePadding, rowPadding);

        this.addView(resetButtonView, resetButtonParams);

        // -- Total Left label ----------------------------------------------------------------

        TextView totalLeftLabelView = new TextView(activity);
        // This label's id anchors the sets row, which sits directly above it.
        totalLeftLabelView.setId(generateViewId());
        totalLeftLabelView.setTypeface(FontFace.ROBOTO_LIGHT.typeface(activity));
        totalLeftLabelView.setTextColor(Metrics.colorText);
        totalLeftLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontSize);
        totalLeftLabelView.setText(R.string.lbl_total_left);
        totalLeftLabelView.setAllCaps(true);
        totalLeftLabelView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // Each row is buttonHeight tall, the same height the label font size was fitted against.
        LayoutParams totalLeftLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
        totalLeftLabelParams.addRule(ALIGN_LEFT);
        totalLeftLabelParams.addRule(ABOVE, this.pauseButton.getId());
        totalLeftLabelParams.leftMargin = sidePadding;
        // A gap of twice the side padding separates the total row from the buttons below.
        totalLeftLabelParams.bottomMargin = sidePadding * 2;

        this.addView(totalLeftLabelView, totalLeftLabelParams);

        // -- Total time view -----------------------------------------------------------------

        TextView totalLeftTimeView = new TextView(activity);
        totalLeftTimeView.setId(generateViewId());
        totalLeftTimeView.setTypeface(FontFace.ROBOTO_LIGHT.typeface(activity));
        totalLeftTimeView.setTextColor(Metrics.colorText);
        totalLeftTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontSize);
        totalLeftTimeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        totalLeftTimeView.setAllCaps(true);

        // Left empty here; refresh() fills in the remaining total time.
        this.totalTimeView = totalLeftTimeView;

        LayoutParams totalLeftTimeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
        totalLeftTimeParams.addRule(ALIGN_PARENT_RIGHT);
        totalLeftTimeParams.addRule(ABOVE, this.pauseButton.getId());
        totalLeftTimeParams.rightMargin = sidePadding;
        totalLeftTimeParams.bottomMargin = sidePadding * 2;

        this.addView(this.totalTimeView, totalLeftTimeParams);

        // -- Sets left label -----------------------------------------------------------------

        TextView setsLeftLabelView = new TextView(activity);
        // This id anchors the stage label, which sits above the sets row.
        setsLeftLabelView.setId(generateViewId());
        setsLeftLabelView.setTypeface(FontFace.ROBOTO_LIGHT.typeface(activity));
        setsLeftLabelView.setTextColor(Metrics.colorText);
        setsLeftLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontSize);
        setsLeftLabelView.setText(R.string.lbl_sets);
        setsLeftLabelView.setAllCaps(true);
        setsLeftLabelView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        LayoutParams setsLeftLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
        setsLeftLabelParams.addRule(ALIGN_LEFT);
        setsLeftLabelParams.addRule(ABOVE, totalLeftLabelView.getId());
        // A third of the side padding keeps the sets row close to the total row beneath it.
        setsLeftLabelParams.setMargins(sidePadding, 0, 0, sidePadding / 3);

        this.addView(setsLeftLabelView, setsLeftLabelParams);

        // -- Sets left view ------------------------------------------------------------------

        TextView setsLeftTimeView = new TextView(activity);
        setsLeftTimeView.setId(generateViewId());
        setsLeftTimeView.setTypeface(FontFace.ROBOTO_LIGHT.typeface(activity));
        setsLeftTimeView.setTextColor(Metrics.colorText);
        setsLeftTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontSize);
        setsLeftTimeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        setsLeftTimeView.setAllCaps(true);

        // Its text comes from refresh(), which writes the stored sets-left count.
        this.setsLeftView = setsLeftTimeView;

        LayoutParams setsLeftTimeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
        setsLeftTimeParams.addRule(ALIGN_PARENT_RIGHT);
        setsLeftTimeParams.addRule(ABOVE, totalLeftLabelView.getId());
        setsLeftTimeParams.setMargins(0, 0, sidePadding, sidePadding / 3);

        this.addView(this.setsLeftView, setsLeftTimeParams);

        // -- Stage label -------------------------------------------------------------------

        TextView stageLabelView = new TextView(activity);
        stageLabelView.setId(generateViewId());
        stageLabelView.setTypeface(FontFace.ROBOTO_LIGHT.typeface(activity));
        stageLabelView.setTextColor(Metrics.colorText);
        // Only the size is fixed here; refresh() sets the text and colour for each stage.
        stageLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, stageFontSize);
        stageLabelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        this.stageLabelView = stageLabelView;

        // Full width combined with centred gravity keeps the stage text centred whatever its
        // length.
        LayoutParams stageLabelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        stageLabelParams.addRule(CENTER_HORIZONTAL);
        stageLabelParams.addRule(ABOVE, setsLeftLabelView.getId());
        stageLabelParams.bottomMargin = sidePadding / 3;

        this.addView(this.stageLabelView, stageLabelParams);

        // -- Circle view ---------------------------------------------------------------------

        // Percent view
        TimerCircleView circle = new TimerCircleView(activity);
        // This must be set before the first draw, because every TimerCircleView getter reads
        // preferences through this field.
        circle.activity = activity;
        float circleSizeF = circleSize;
        float center = 0.5f * circleSizeF;
        // The time text is sized so the widest expected reading, 59:59, fits in half the circle's
        // width and 40% of its height.
        float timeTextSize = Metrics.fitTextSize("59:59", center, 0.4f * circleSizeF, FontFace.ROBOTO_REGULAR.typeface(activity));

        // Time text paint
        circle.textPaint = new Paint();
        circle.textPaint.setTypeface(FontFace.ROBOTO_REGULAR.typeface(activity));
        circle.textPaint.setTextSize(timeTextSize);
        circle.textPaint.setAntiAlias(true);
        circle.textPaint.setAlpha(255);
        // The width is measured once on 00:00 and used to centre every later reading horizontally;
        // the height from descent minus ascent sets the vertical offset.
        circle.textWidth = circle.textPaint.measureText("00:00");
        circle.textHeight = circle.textPaint.descent() - circle.textPaint.ascent();

        // Track and progress paints
        float strokeWidth = 0.03f * circleSizeF;
        // Track and progress share a stroke width of 3% of the side and round caps; the track is
        // drawn at half opacity (127 of 255) under the fully opaque progress arc.
        circle.trackPaint = new Paint();
        circle.trackPaint.setStrokeWidth(strokeWidth);
        circle.trackPaint.setStyle(Paint.Style.STROKE);
        circle.trackPaint.setStrokeJoin(Paint.Join.ROUND);
        circle.trackPaint.setStrokeCap(Paint.Cap.ROUND);
        circle.trackPaint.setAlpha(127);
        circle.progressPaint = new Paint();
        circle.progressPaint.setStrokeWidth(strokeWidth);
        circle.progressPaint.setStyle(Paint.Style.STROKE);
        circle.progressPaint.setStrokeJoin(Paint.Join.ROUND);
        circle.progressPaint.setStrokeCap(Paint.Cap.ROUND);
        circle.progressPaint.setAlpha(255);

        // Circle bounds and text position
        float inset = 0.15f * circleSizeF;
        // The ring's bounding box runs from 15% to 85% of the side, leaving room for the stroke;
        // for a 1059 side that is 158.85 to 900.15, with a stroke of about 31.8.
        float outer = circleSizeF * 0.85f;
        RectF circleRect = new RectF();
        circle.circleRect = circleRect;
        circleRect.left = inset;
        circleRect.top = inset;
        circleRect.right = outer;
        circleRect.bottom = outer;
        // The text starts half its measured width left of centre, and the baseline sits a quarter
        // of the text height below centre so the digits look vertically centred.
        circle.textX = center - circle.textWidth / 2.0f;
        circle.textY = circle.textHeight / 4.0f + center;
        circle.invalidate();

        this.circleView = circle;
        this.circleView.setId(generateViewId());

        // The square circle view is pinned to the top and centred horizontally, while the rows are
        // anchored from the bottom.
        LayoutParams percentViewParams = new LayoutParams(circleSize, circleSize);
        percentViewParams.addRule(CENTER_HORIZONTAL);
        percentViewParams.addRule(ALIGN_PARENT_TOP);

        this.addView(this.circleView, percentViewParams);
    }

    public final void showStopDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert);
        builder.setMessage(R.string.dlg_interrupt_message);
        builder.setNegativeButton(R.string.btn_no, new CancelListener());
        // The confirm listener is given this layout; the cancel listener takes no arguments.
        builder.setPositiveButton(R.string.btn_yes, new ConfirmListener(this));
        // The dialog is not cancelable, so the back key cannot dismiss it and the user must answer
        // yes or no.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Brings every changing view in line with the stored timer state; call it after that state
     * changes, as the pause button does.
     */
    public final void refresh() {

        // Invalidating makes the circle redraw, which re-reads its colour, percentage and text
        // through its getters.
        this.circleView.invalidate();

        Context context = this.activity;

        // Sets left
        int setsLeft = AppPrefs.getInt(0, context, "sets_left");
        this.setsLeftView.setText(String.valueOf(setsLeft));

        // Total
        long total = AppPrefs.getLong(context, "total_stop_time") - System.currentTimeMillis();
        // The stored stop time minus now gives the milliseconds left, and a stop time already past
        // is clamped to 0.
        if (total < 0) total = 0;
        // Rounds to the nearest second: 61,499 ms gives 61 and 61,500 gives 62.
        total = Math.round(total / 1000f);
        this.totalTimeView.setText(Metrics.formatTotal(total));

        // Pause button
        boolean paused = AppPrefs.getInt(0, context, "paused") == 1;
        // When paused the caption offers resume, otherwise it offers pause.
        int pauseButtonTextId = paused ? R.string.btn_resume : R.string.btn_pause;
        String buttonText = context.getString(pauseButtonTextId).toUpperCase();
        this.pauseButton.setButtonText(buttonText);
        this.pauseButton.invalidate();

        // Stage label
        int stageType = AppPrefs.getInt(0, context, "stage_type");
        // Stage types 1 to 3 use the same colours as the ring in TimerCircleView, so the label and
        // the ring match.
        if (stageType == 1) {
            this.stageLabelView.setText(R.string.lbl_prepare_time);
            this.stageLabelView.setTextColor(Metrics.colorPrepare);
        } else if (stageType == 2) {
            this.stageLabelView.setText(R.string.lbl_work_time);
            this.stageLabelView.setTextColor(Metrics.colorWork);
        } else if (stageType == 3) {
            this.stageLabelView.setText(R.string.lbl_rest_time);
            this.stageLabelView.setTextColor(Metrics.colorRest);
        } else {
            // Any other stage type shows the completed label in the plain text colour.
            this.stageLabelView.setText(R.string.lbl_timer_complete);
            this.stageLabelView.setTextColor(Metrics.colorText);
        }
    }
}
