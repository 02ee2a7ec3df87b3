/*
 * Draws a round progress gauge made of a full track ring, a progress arc on top of it and a
 * centred text. TimerLayout fills the public paint, rectangle and text-position fields before the
 * first draw. Each onDraw asks the subclass again for colours, percent and text, so invalidating
 * the view is enough to show new values.
 */
package app.timer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.belritor.timer.ui.MainActivity;

/**
 * A track circle, the progress arc over it and a text in its middle. TimerLayout sets the paints
 * and positions; subclasses give the colours, the percent and the text.
 */
public abstract class CircleProgressView extends View {

    public MainActivity activity;
    public Paint textPaint;
    public Paint trackPaint;
    public Paint progressPaint;
    public RectF circleRect;
    public float textWidth;
    public float textHeight;
    public float textX;
    public float textY;

    public CircleProgressView(Context context) {
        super(context);
    }

    public abstract int getCircleColor();

    public abstract float getPercentValue();

    public abstract String getDisplayValue();

    public abstract int getTextColor();

    public abstract int getBgCircleColor();

    /** Sets the colour and keeps the alpha that TimerLayout gave the paint. */
    private static Paint tint(Paint paint, int color) {
        // Paint.setColor also replaces the alpha with the colour's own alpha. Saving the alpha
        // first and restoring it lets the same paints be recoloured on every draw without losing
        // the transparency TimerLayout set.
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(this.circleRect, 0f, 360f, false, tint(this.trackPaint, getBgCircleColor()));
        // The arc starts at -90 degrees, which is the top, and sweeps 3.6 degrees per percent
        // clockwise. A value of 25 gives 90 degrees, from twelve to three o'clock, and 100 gives
        // the full ring.
        canvas.drawArc(
                this.circleRect,
                -90f,
                3.6f * getPercentValue(),
                false,
                tint(this.progressPaint, getCircleColor()));
        // textX and textY give the point where drawText places the baseline, not the top-left
        // corner of the text.
        canvas.drawText(
                getDisplayValue(), this.textX, this.textY, tint(this.textPaint, getTextColor()));
    }
}
