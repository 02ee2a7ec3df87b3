/*
 * Turns the system bar insets into padding on the view it is set on, replacing any earlier
 * padding, so the content stays clear of the status and navigation bars.
 */
package corecompat;

import android.view.View;
import android.view.WindowInsets;

/** The root's insets listener: the system bars' insets become its padding. */
public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        view.setPadding(
                insets.getSystemWindowInsetLeft(),
                insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(),
                insets.getSystemWindowInsetBottom());
        // Returning the insets unchanged lets them pass on to the view's children.
        return insets;
    }
}
