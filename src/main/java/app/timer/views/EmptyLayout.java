/*
 * A RelativeLayout subclass that adds nothing beyond the single-argument context constructor.
 */
package app.timer.views;

import android.content.Context;
import android.widget.RelativeLayout;

public final class EmptyLayout extends RelativeLayout {

    public EmptyLayout(Context context) {
        super(context);
    }
}
