/*
 * Reads the platform's status and navigation bar heights in pixels from the system's own dimension
 * resources, converts dp to pixels through DimensUtils, and draws a drawable into a bitmap.
 */
package com.galtelix.roar.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.galtelix.roar.ui.utils.DimensUtils;

public class WindowUtils {

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        // getIdentifier gives 0 when the platform defines no dimension of that name, so a missing
        // bar yields a height of 0.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static float getPixelsInDPs(Context context, int dp) {
        return DimensUtils.dpToPx(context, dp);
    }

    /**
     * Draws the drawable into a new bitmap of its intrinsic size (1 x 1 at least), which the caller
     * owns and may recycle.
     */
    public static Bitmap getBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds fill the whole bitmap before drawing, because a drawable only paints inside
        // its bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
