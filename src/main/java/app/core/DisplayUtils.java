/*
 * Converts pixel sizes using the display density.
 */
package app.core;

import android.content.Context;

public class DisplayUtils {

    /** Pixels to density-independent pixels, rounded. */
    public static int pxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds: 45 px at density 2.0 is 22.5, plus 0.5 gives 23.
        return (int) (px / density + 0.5f);
    }
}
