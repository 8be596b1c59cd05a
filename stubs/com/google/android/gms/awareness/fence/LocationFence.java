// Stand-in for Google Play services' Awareness location fences: circles around a point, measured
// with Location.distanceBetween. The dwell time of in() is not waited for: the fence is TRUE as
// soon as the location is inside the circle.
package com.google.android.gms.awareness.fence;

import android.location.Location;

public final class LocationFence {

    private LocationFence() {
    }

    /** TRUE while the location is within radiusMeters of the point. */
    public static AwarenessFence in(double latitude, double longitude, double radiusMeters,
                                    long dwellTimeMillis) {
        return new Circle(latitude, longitude, radiusMeters, true);
    }

    /** TRUE while the location is outside radiusMeters of the point. */
    public static AwarenessFence exiting(double latitude, double longitude, double radiusMeters) {
        return new Circle(latitude, longitude, radiusMeters, false);
    }

    private static final class Circle extends AwarenessFence {
        private final double mLatitude;
        private final double mLongitude;
        private final double mRadius;
        private final boolean mTrueInside;

        Circle(double latitude, double longitude, double radius, boolean trueInside) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            mTrueInside = trueInside;
        }

        @Override
        int evaluate(Location location) {
            if (location == null) {
                return FenceState.UNKNOWN;
            }
            float[] distance = new float[1];
            Location.distanceBetween(mLatitude, mLongitude,
                    location.getLatitude(), location.getLongitude(), distance);
            boolean inside = distance[0] <= mRadius;
            return inside == mTrueInside ? FenceState.TRUE : FenceState.FALSE;
        }
    }
}
