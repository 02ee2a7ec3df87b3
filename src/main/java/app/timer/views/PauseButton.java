/*
 * Builds a tappable button out of a RelativeLayout holding one centred TextView, with its looks
 * supplied by a subclass. The constructor sizes the text and shows the normal look. onTouchEvent
 * switches between the pressed and normal look through showPressed, and calls onClick only when
 * the finger is released inside the button.
 */
package app.timer.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A button built in code: a caption over a background, each with a normal and a pressed look. A
 * tap calls onClick().
 */
public abstract class PauseButton extends RelativeLayout {

    public final TextView textView;

    /**
     * The constructor calls getTextTypeface and, through showPressed, the background and colour
     * getters before construction finishes. Subclass overrides must therefore not rely on the
     * subclass's own field initializers, which have not run yet.
     */
    public PauseButton(Context context, int width, int height, float textSize) {
        super(context);
        this.textView = new TextView(context);
        this.textView.setTypeface(getTextTypeface());
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.textView.setGravity(Gravity.CENTER);
        addView(this.textView, new LayoutParams(width, height));
        showPressed(false);
    }

    public abstract void onClick();

    public abstract Drawable getBackgroundNormal();

    public abstract Drawable getBackgroundPressed();

    public abstract int getTextColorNormal();

    public abstract int getTextColorPressed();

    public abstract Typeface getTextTypeface();

    public final void setButtonText(String text) {
        this.textView.setText(text);
    }

    private void showPressed(boolean pressed) {
        setBackground(pressed ? getBackgroundPressed() : getBackgroundNormal());
        this.textView.setTextColor(pressed ? getTextColorPressed() : getTextColorNormal());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Returning true on ACTION_DOWN claims the gesture; without it, the later UP and
            // CANCEL events would not reach this view.
            case MotionEvent.ACTION_DOWN:
                showPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
                showPressed(false);
                // Event coordinates are relative to this view, so this test means the finger was
                // lifted over the button. Dragging off and then releasing only restores the normal
                // look.
                if (event.getX() >= 0 && event.getX() < getWidth()
                        && event.getY() >= 0 && event.getY() < getHeight()) {
                    onClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                showPressed(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
