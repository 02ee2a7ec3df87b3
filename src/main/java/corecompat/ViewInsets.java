/*
 * Sets a window-insets listener on a view, for example InsetsPaddingListener on the root.
 */
package corecompat;

import android.view.View;

/** Window-insets calls on a view. */
public final class ViewInsets {

    public static final class Api {

        public static void setListener(View view, View.OnApplyWindowInsetsListener listener) {
            view.setOnApplyWindowInsetsListener(listener);
        }
    }
}
