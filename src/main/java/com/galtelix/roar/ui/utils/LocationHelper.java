package com.galtelix.roar.ui.utils;

import android.location.Location;

/**
 * WGS84 geodetic positions to earth-centred (ECEF) and local east-north-up (ENU) coordinates.
 */
public class LocationHelper {

    private static final double WGS84_A = 6378137.0;
    private static final double WGS84_B = 6356752.314245;
    private static final double WGS84_E2 = 1 - (WGS84_B * WGS84_B) / (WGS84_A * WGS84_A);

    /**
     * x, y, z in metres from the earth's centre.
     */
    public static float[] WSG84toECEF(Location location) {
        double lat = Math.toRadians(location.getLatitude());
        double lng = Math.toRadians(location.getLongitude());
        double alt = location.getAltitude();
        double sinLat = Math.sin(lat);
        double cosLat = Math.cos(lat);
        double n = WGS84_A / Math.sqrt(1 - WGS84_E2 * sinLat * sinLat);

        return new float[]{
                (float) ((n + alt) * cosLat * Math.cos(lng)),
                (float) ((n + alt) * cosLat * Math.sin(lng)),
                (float) ((n * (1 - WGS84_E2) + alt) * sinLat)
        };
    }

    /**
     * The point seen from the current location: east, north, up in metres and 1, ready for a 4x4
     * matrix.
     */
    public static float[] ECEFtoENU(Location current, float[] currentEcef, float[] pointEcef) {
        double lat = Math.toRadians(current.getLatitude());
        double lng = Math.toRadians(current.getLongitude());
        double sinLat = Math.sin(lat);
        double cosLat = Math.cos(lat);
        double sinLng = Math.sin(lng);
        double cosLng = Math.cos(lng);
        double dx = pointEcef[0] - currentEcef[0];
        double dy = pointEcef[1] - currentEcef[1];
        double dz = pointEcef[2] - currentEcef[2];

        return new float[]{
                (float) (-sinLng * dx + cosLng * dy),
                (float) (-sinLat * cosLng * dx - sinLat * sinLng * dy + cosLat * dz),
                (float) (cosLat * cosLng * dx + cosLat * sinLng * dy + sinLat * dz),
                1
        };
    }
}
