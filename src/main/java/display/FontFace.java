/*
 * Maps each face to a system font family and style and creates the Typeface when asked. The
 * context argument is not used, since no font asset is loaded.
 */
package display;

import android.content.Context;
import android.graphics.Typeface;

/** The app's type faces: Roboto is Android's own sans-serif, so no font file is needed. */
public enum FontFace {
    ROBOTO_BOLD("sans-serif", Typeface.BOLD),
    ROBOTO_REGULAR("sans-serif", Typeface.NORMAL),
    ROBOTO_LIGHT("sans-serif-light", Typeface.NORMAL);

    private final String family;
    private final int style;

    FontFace(String family, int style) {
        this.family = family;
        this.style = style;
    }

    public Typeface typeface(Context context) {
        return Typeface.create(this.family, this.style);
    }
}
