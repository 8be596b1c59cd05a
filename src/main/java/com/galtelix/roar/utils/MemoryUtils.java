/*
 * Picks a BitmapFactory sample size from the device's current free memory, so large images are
 * decoded scaled down. getBitmapOptionsByBitmapDecoding reads only the image bounds, estimates the
 * size, and returns options ready for the real decode.
 */
package com.galtelix.roar.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.BitmapFactory;

public class MemoryUtils {
    private static final String TAG = MemoryUtils.class.getSimpleName();

    private ActivityManager mActivityManager;
    private ActivityManager.MemoryInfo mMemoryInfo;

    public MemoryUtils(Context context) {
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mMemoryInfo = new ActivityManager.MemoryInfo();
    }

    public int getScaleByByteArraySize(long imageSize) {
        mActivityManager.getMemoryInfo(mMemoryInfo);
        boolean isLowMemoryDevice = mActivityManager.isLowRamDevice();
        long availableMemory = mMemoryInfo.availMem;
        BitmapFactory.Options options = new BitmapFactory.Options();
        checkMemoryState(imageSize, isLowMemoryDevice, options, availableMemory);

        return options.inSampleSize;
    }

    public BitmapFactory.Options getBitmapOptionsByBitmapDecoding(byte[] bytePlan) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytePlan, 0, bytePlan.length, options);
        // Estimated at four bytes per pixel, so 1000 x 2000 gives 8,000,000 bytes.
        long size = options.outHeight * options.outWidth * 4;

        options.inJustDecodeBounds = false;

        options.inSampleSize = getScaleByByteArraySize(size);
        return options;
    }

    private void checkMemoryState(long imageSize, boolean isLowMemoryDevice, BitmapFactory.Options options, long availableMemory) {
        // The budget is a quarter of free memory. Example: 400 MB free gives 100 MB; a 250 MB
        // image loops to 2 (125 MB left), then to 4 (62.5 MB), and 4 is returned.
        long factorMemory = availableMemory >> 2;
        if (isLowMemoryDevice || factorMemory <= imageSize) {
            int i = 1;
            while (factorMemory <= imageSize) {
                options.inSampleSize = (int) Math.pow(2, i);
                imageSize /= 2;
                i++;
            }

            // A low-RAM device whose image already fits still gets 2; otherwise inSampleSize keeps
            // its default 0, which BitmapFactory treats as 1.
            if (isLowMemoryDevice && options.inSampleSize == 0) {
                options.inSampleSize = 2;
            }
        }
    }
}
