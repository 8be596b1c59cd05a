/*
 * Converts between dp and pixels from the display density, where 160 dpi is one pixel per dp; e.g.
 * at 480 dpi, 10 dp becomes 30 px and 30 px becomes 10 dp.
 */
package com.galtelix.roar.ui.utils;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

public class DimensUtils {

    public static float dpToPx(@NonNull Context context, float dp) {
        Resources resources = context.getResources();
        return dp * (resources.getDisplayMetrics().densityDpi / 160f);
    }

    public static float pxToDp(@NonNull Context context, float px) {
        Resources resources = context.getResources();
        return px / (resources.getDisplayMetrics().densityDpi / 160f);
    }

}
