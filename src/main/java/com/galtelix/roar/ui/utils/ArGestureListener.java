/*
 * Turns touch gestures into transforms on the model delegate held by the RoarContainer. Double tap
 * resets scale and rotation and hit-tests the tap, single tap hit-tests through checkOnClick,
 * one-finger scroll rotates by the scroll distances, two-finger scroll rotates by the twist
 * between the fingers, and pinch scales. It must be fed by both a GestureDetector and a
 * ScaleGestureDetector, and setRoarContainer must be called first, since the tap, scroll and scale
 * handlers dereference it.
 */
package com.galtelix.roar.ui.utils;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.galtelix.roar.model.ModelDelegat;
import com.galtelix.roar.model.data.IClickableRoarObject;
import com.galtelix.roar.renderers.RoarContainer;

public class ArGestureListener extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

    private static final String TAG = "ArGestureListener";
    private RoarContainer mRoarContainer;
    /**
     * Current pinch factor; onScroll ignores scrolls while it differs from 1, so rotation and
     * scaling do not mix.
     */
    private float mFactor = 1.0f;
    /**
     * Start points for the two-finger twist, recorded in onDown.
     */
    private float sX;
    private float sY;
    private float fX;
    private float fY;
    /**
     * Float.MAX_VALUE marks that no twist baseline has been recorded yet for this gesture.
     */
    private float mPreviousAngle;
    /**
     * Added to every tap y coordinate before hit-testing.
     */
    private int mExtraHeight;
    private IClickableRoarObject.ActionCallback mActionCallback;

    public void setRoarContainer(RoarContainer roarContainer) {
        this.mRoarContainer = roarContainer;
    }

    public void setActionCallback(IClickableRoarObject.ActionCallback actionCallback) {
        mActionCallback = actionCallback;
    }

    public void setExtraHeight(int extraHeight) {
        mExtraHeight = extraHeight;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Resetting here makes the first two-finger scroll of each gesture only record a baseline.
        mPreviousAngle = Float.MAX_VALUE;

        fX = e.getX();
        fY = e.getY();
        // Both fingers' start points take the first pointer's position, since only one finger is
        // down when onDown fires.
        sX = fX;
        sY = fY;

        return super.onDown(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        Log.d(TAG, "onDoubleTap");
        ModelDelegat roarDelegate = mRoarContainer.getRoarDelegate();

        if (roarDelegate != null) {
            roarDelegate.scale(1f);
            roarDelegate.rotate(0f, 0f, 0f);
            mFactor = 1f;
            roarDelegate.checkOnDoubleTap((int) event.getX(), (int) (event.getY() + mExtraHeight),
                    mRoarContainer.getVuforiaScreenWidth(), mRoarContainer.getVuforiaScreenHeight(), mActionCallback);
            return true;
        }

        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        Log.d(TAG, "onSingleTapConfirmed");

        boolean result = false;
        ModelDelegat roarDelegate = mRoarContainer.getRoarDelegate();

        if (roarDelegate != null) {
            roarDelegate.checkOnClick((int) event.getX(), (int) (event.getY() + mExtraHeight),
                    mRoarContainer.getVuforiaScreenWidth(), mRoarContainer.getVuforiaScreenHeight(), mActionCallback);
            result = true;
        }

        return result;
    }

    private float angleBtwLines(float fx, float fy, float sx, float sy) {

        // Angle of each vector from the x axis by atan2, then their difference in degrees; e.g.
        // vectors (1,0) and (0,1) give 0 − 90 = −90. The result is not wrapped, so it lies between
        // −360 and 360.
        float angle1 = (float) Math.atan2(fy, fx);
        float angle2 = (float) Math.atan2(sy, sx);

        return (float) Math.toDegrees(angle1 - angle2);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // No rotation while a pinch is in progress; onScaleEnd and a double tap set mFactor back
        // to 1.
        if (mFactor != 1f) {
            return false;
        }

        ModelDelegat roarDelegate = mRoarContainer.getRoarDelegate();

        if (roarDelegate != null) {
            float angle = 0f;
            if (e2.getPointerCount() > 1) {
                // findPointerIndex takes pointer ids; -1 means that id is no longer down, and the
                // event is skipped.
                int pi1 = e2.findPointerIndex(0);
                int pi2 = e2.findPointerIndex(1);
                if (pi1 == -1 || pi2 == -1) {
                    return false;
                }
                // Get the coordinates of the current finger positions
                float fNowX = e2.getX(pi1);
                float fNowY = e2.getY(pi1);
                float sNowX = e2.getX(pi2);
                float sNowY = e2.getY(pi2);
                // Each finger's displacement is measured from the shared start point, and the
                // angle between the two displacement vectors is the twist.
                float fAngle = angleBtwLines(fNowX - fX, fNowY - fY, sNowX - sX, sNowY - sY);
                // The first two-finger event only stores the baseline.
                if (mPreviousAngle == Float.MAX_VALUE) {
                    mPreviousAngle = fAngle;
                    return false;
                }
                // mPreviousAngle is never updated after the baseline, so this is the total twist
                // since then; e.g. baseline 10° and now 4° gives 6°.
                float newAngle = mPreviousAngle - fAngle;
                angle = newAngle;
                Log.d(TAG, "angle: " + newAngle);
                // Totals under 2.5 degrees are dropped, so small twists build up until they pass
                // the threshold.
                if (Math.abs(newAngle) < 2.5) {
                    return false;
                }
                // A two-finger twist rotates only by the angle, so the pan distances are zeroed.
                distanceX = 0f;
                distanceY = 0f;
            }

            // One-finger scrolls pass angle 0, so only the distances rotate the model.
            roarDelegate.rotate(distanceX, distanceY, angle);

            return true;
        }

        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // A pinch resets the twist baseline so a following two-finger scroll starts fresh.
        mPreviousAngle = Float.MAX_VALUE;

        Log.d(TAG, "scaleFactor: " + scaleFactor);

        // Because onScale returns false, the detector never advances its previous span, so this
        // factor is the ratio since the pinch began; e.g. fingers going from 200 px to 300 px
        // apart give 1.5.
        mFactor = scaleFactor;

        ModelDelegat roarDelegate = mRoarContainer.getRoarDelegate();
        if (roarDelegate != null) {
            roarDelegate.scale(mFactor);
        }

        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        ModelDelegat roarDelegate = mRoarContainer.getRoarDelegate();

        // The pinch starts only when a model is loaded; returning false makes the detector ignore
        // the rest of that gesture.
        return roarDelegate != null;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Back to 1 so one-finger rotation is allowed again.
        mFactor = 1f;
    }
}
