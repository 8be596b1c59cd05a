package com.galtelix.roar.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.opengl.Matrix;
import android.text.TextPaint;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galtelix.roar.R;
import com.galtelix.roar.ui.loaders.GeoNotificationsLoader;
import com.galtelix.roar.ui.utils.LocationHelper;
import com.galtelix.roar.utils.WindowUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ARLocationOverlayView renders objects to be superimposed onto the camera preview.
 */

public class ARLocationOverlayView extends View {
    // The tag for the debug messages.
    private static final String TAG = "ARLocationOverlayView";
    // The rotated projection matrix.
    private float[] rotatedProjectionMatrix = new float[16];
    // The current location.
    private Location currentLocation;
    private Paint mLinePaint;
    private Paint mShadowPaint;
    private TextPaint mTextPaint;
    private float mLineWidth;
    private float mIconSize;
    private float mHorizontY;
    private float mTitilePadding;
    private Drawable mShadow;
    private StringBuilder mTitleBuilder;
    private DecimalFormat mKmFormatter;
    private NumberFormat mMeFormatter;

    private Path mClipPath;
    private RectF mCutRect;
    private ImageLoadingListener mImageLoaderListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The crop side is the shorter source side, so a 400x300 image gives a 300x300 icon.
            int iDest = Math.min(loadedImage.getWidth(), loadedImage.getHeight());
            Bitmap destIcon = Bitmap.createBitmap(iDest, iDest, Bitmap.Config.ARGB_8888);
            Bitmap scaledIcon = null;
            Canvas canvas = new Canvas(destIcon);
            float left = iDest / 2f;
            float right = iDest / 2f;
            // The source's centred iDest square goes into a target rect iDest wide and 1.1·iDest
            // tall, centred on destIcon's centre; anything outside destIcon is cut off.
            float top = 1.1f * (iDest / 2f);
            float bottom = 1.1f * (iDest / 2f);
            RectF rect = new RectF(iDest / 2f - left,
                    iDest / 2f - top,
                    iDest / 2f + right,
                    iDest / 2f + bottom);

            canvas.drawBitmap(loadedImage, new Rect((loadedImage.getWidth() - iDest) / 2, (loadedImage.getHeight() - iDest) / 2,
                    (loadedImage.getWidth() + iDest) / 2, (loadedImage.getHeight() + iDest) / 2), rect, null);

            // The source bitmap is recycled here and must not be used after this line.
            loadedImage.recycle();

            // Icons smaller than mIconSize are enlarged to an mIconSize square; larger ones are
            // cached at their cropped size.
            if (iDest < mIconSize) {
                scaledIcon = Bitmap.createScaledBitmap(destIcon, (int) mIconSize, (int) mIconSize, true);
                destIcon.recycle();
            } else {
                scaledIcon = destIcon;
            }

            // The cache is keyed by icon URI. onDraw skips any point whose icon is not in this
            // map, so a point whose load fails or is cancelled is never drawn.
            mBitmapArray.put(imageUri, scaledIcon);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Sets up the paints, sizes and formatters used for drawing.
     *
     * @param context      The context.
     * @param attributeSet The attribute set.
     * @param defStyleAttr The default style attribute.
     */
    public ARLocationOverlayView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        mClipPath = new Path();
        mCutRect = new RectF();
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is in raw pixels, not dp, so the text looks smaller on denser screens.
        mTextPaint.setTextSize(42);
        mTextPaint.setAlpha(200);

        mLinePaint = new Paint();
        mLineWidth = WindowUtils.getPixelsInDPs(context, 1);
        mLinePaint.setStrokeWidth(mLineWidth);
        mLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mLinePaint.setColor(Color.WHITE);

        // Also used as the requested decode size in setArPoints and as the minimum cached icon
        // size.
        mIconSize = WindowUtils.getPixelsInDPs(context, 320);

        mHorizontY = WindowUtils.getPixelsInDPs(context, 50);
        mTitilePadding = WindowUtils.getPixelsInDPs(context, 15);

        mShadow = context.getResources().getDrawable(R.drawable.shadow);

        mTitleBuilder = new StringBuilder();

        mKmFormatter = new DecimalFormat("###,##0.00");
        mMeFormatter = NumberFormat.getInstance();
        mMeFormatter.setMaximumFractionDigits(0);
    }

    /**
     * Creates the view without attributes.
     *
     * @param context The context.
     */
    public ARLocationOverlayView(Context context) {
        this(context, null);
    }

    /**
     * Creates the view with the given attributes.
     *
     * @param context      The context.
     * @param attributeSet The attribute set.
     */
    public ARLocationOverlayView(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    private List<ARPointWrapper> arPoints = new ArrayList<>();
    private ImageLoader mImageLoader;

    private ArrayMap<String, Bitmap> mBitmapArray;

    /**
     * Pairs a loaded point with its distance from the user, in meters, so the list can be sorted.
     */
    private static class ARPointWrapper implements Comparable<ARPointWrapper> {
        private GeoNotificationsLoader.ARLocationPoint mPoint;
        private double mDistance;

        public ARPointWrapper(GeoNotificationsLoader.ARLocationPoint mPoint) {
            this.mPoint = mPoint;
        }

        public double getDistance() {
            return mDistance;
        }

        public void setDistance(double distance) {
            mDistance = distance;
        }

        public String getIcon() {
            return mPoint.getIcon();
        }

        public Location getLocation() {
            return mPoint.getLocation();
        }

        // Farther points come first, so nearer ones are drawn on top.
        @Override
        public int compareTo(@NonNull ARPointWrapper o) {
            return Double.compare(o.getDistance(), mDistance);
        }
    }

    {
        mImageLoader = ImageLoader.getInstance();
        mBitmapArray = new ArrayMap<>();
    }

    /**
     * Updates the rotated projection matrix.
     *
     * @param rotatedProjectionMatrix The rotated projection matrix.
     */
    public void updateRotatedProjectionMatrix(float[] rotatedProjectionMatrix) {
        // The array is kept by reference, so later writes by the caller show up on the next draw.
        this.rotatedProjectionMatrix = rotatedProjectionMatrix;
        this.invalidate();
    }

    /**
     * Updates the current location.
     *
     * @param currentLocation The current location.
     */
    public void updateCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
        // Each location update recomputes every distance and re-sorts before redrawing.
        calculateDistanceAndSort();
        this.invalidate();
    }

    public void setArPoints(@NonNull List<GeoNotificationsLoader.ARLocationPoint> points) {
        // Replaces the points and requests one icon per point. Bitmaps cached for earlier points
        // stay in mBitmapArray.
        arPoints.clear();
        for (GeoNotificationsLoader.ARLocationPoint point : points) {
            arPoints.add(new ARPointWrapper(point));
            mImageLoader.loadImage(point.getIcon(), new ImageSize((int) mIconSize, (int) mIconSize), mImageLoaderListener);
        }

        // Without a location, distances stay 0 until updateCurrentLocation is called.
        if (currentLocation != null) {
            calculateDistanceAndSort();
        }
    }

    private void calculateDistanceAndSort() {
        for (ARPointWrapper wrapper : arPoints) {
            // Straight-line distance in meters.
            wrapper.setDistance(currentLocation.distanceTo(wrapper.getLocation()));
        }
        Collections.sort(arPoints);
    }

    /**
     * Draws the view.
     *
     * @param canvas The canvas.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // If the current location is null, return.
        if (currentLocation == null) {
            return;
        }

        // Convert the current location to earth-centered coordinates.
        final float[] currentLocationInECEF = LocationHelper.WSG84toECEF(currentLocation);

        float[] cameraCoordinates = new float[4];

        // Draw the regular surroundings.
        for (int i = 0; i < arPoints.size(); i += 1) {

            // Put the point on the same altitude as the user.
            arPoints.get(i).getLocation().setAltitude(currentLocation.getAltitude());

            // setAltitude above changes the point's own Location object, not a copy made here.
            final Location pointLocation = arPoints.get(i).getLocation();

            // Convert the AR location to east-north-up coordinates relative to the user.
            final float[] pointLocationInECEF = LocationHelper.WSG84toECEF(pointLocation);
            final float[] pointLocationInENU = LocationHelper.ECEFtoENU(currentLocation, currentLocationInECEF, pointLocationInECEF);

            // Icons shrink with distance, up to four times: 8 m gives 2 (half size) and 16 m or
            // more gives 4. Below 4 m the factor is under 1 and enlarges the icon.
            double iconScaleFactor = Math.min(4.0d, arPoints.get(i).getDistance() / 4d);
            // Never below 1, so the line half-width never exceeds mLineWidth. At 40 m it is 10 and
            // the line is a tenth as wide.
            float lineScaleFactor = (float) Math.max(1d, arPoints.get(i).getDistance() / 4d);

            // Multiply the rotate projection matrix by the point location.
            Matrix.multiplyMV(cameraCoordinates, 0, rotatedProjectionMatrix, 0, pointLocationInENU, 0);

            // Only points in front of the camera (negative z) are drawn.
            if (cameraCoordinates[2] < 0.0f) {

                // Calculate the actual X.
                float x = (0.5f + cameraCoordinates[0] / cameraCoordinates[3]) * canvas.getWidth();
                // Only the horizontal position follows the point. Every marker sits on the view's
                // vertical centre.
                float y = getHeight() / 2f;

                if (mBitmapArray.containsKey(arPoints.get(i).getIcon())) {
                    // Get the loaded icon.
                    Bitmap icon = mBitmapArray.get(arPoints.get(i).getIcon());


                    // Circle radius: half the icon's shorter side over the scale. A 320 px icon at
                    // 8 m gives 320 / 2 / 2 = 80 px.
                    float iconSize = (float) (Math.min(icon.getWidth(), icon.getHeight()) / iconScaleFactor) / 2;

                    // Vertical stem running from the icon centre (y - mHorizontY) down to y +
                    // 1.5·mHorizontY.
                    canvas.drawRect(x - mLineWidth / lineScaleFactor, y - mHorizontY,
                            x + mLineWidth / lineScaleFactor, y + mHorizontY * 1.5f, mLinePaint);

                    // The shadow sits just below the stem's end. It is 2·iconSize wide and
                    // iconSize/2 tall.
                    mShadow.setBounds((int) (x - iconSize),
                            (int) (y + mHorizontY * 1.5f + mLineWidth),
                            (int) (x + iconSize),
                            (int) (y + mHorizontY * 1.5f + mLineWidth + iconSize / 2));
                    mShadow.draw(canvas);

                    // Draw the circle behind the icon.
                    canvas.drawCircle(x, y - mHorizontY, (mLineWidth / lineScaleFactor + iconSize), mLinePaint);

                    // One builder is reused for every point and frame, so it is emptied first.
                    if (mTitleBuilder.length() > 0) {
                        mTitleBuilder.delete(0, mTitleBuilder.length());
                    }

                    // From 1000 m on, distances show as km with two decimals (1500 → "1.50 km").
                    // Shorter ones show as whole meters in the default locale format.
                    if (arPoints.get(i).getDistance() >= 1000d) {
                        mTitleBuilder.append(mKmFormatter.format(arPoints.get(i).getDistance() / 1000d))
                                .append(" km");
                    } else {
                        mTitleBuilder.append(mMeFormatter.format(arPoints.get(i).getDistance())).append(" m");
                    }

                    // Centred on the shadow's centre, which is x truncated to whole pixels, and
                    // placed mTitilePadding above the circle's top.
                    canvas.drawText(mTitleBuilder.toString(), 0, mTitleBuilder.length(), mShadow.getBounds().centerX(),
                            y - mHorizontY - iconSize - mTitilePadding, mTextPaint);

                    // A circular clip draws the square icon as a disc. save/restore confines the
                    // clip to this one icon.
                    mClipPath.reset();
                    canvas.save();
                    mClipPath.addCircle(x, y - mHorizontY, iconSize, Path.Direction.CCW);
                    canvas.clipPath(mClipPath);
                    mCutRect.set(x - iconSize, y - mHorizontY - iconSize, x + iconSize, y - mHorizontY + iconSize);
                    canvas.drawBitmap(icon, null, mCutRect, mLinePaint);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Free bitmap.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Every cached icon is recycled once the view leaves the window, and dropped from the
        // cache; the next setArPoints loads them again.
        for (int i = 0; i < mBitmapArray.size(); i += 1) {
            mBitmapArray.valueAt(i).recycle();
        }
        mBitmapArray.clear();
        super.onDetachedFromWindow();
    }
}
