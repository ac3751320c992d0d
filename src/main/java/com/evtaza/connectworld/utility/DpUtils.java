/*
 * Converts density-independent units to pixels with the display density, and reads the screen size
 * in pixels.
 */
package com.evtaza.connectworld.utility;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DpUtils {
    private DpUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
