package com.ixtavan.tianxiao.util;

/**
 * Distances on the earth's surface.
 */
public final class Distance {

    private static final double EARTH_RADIUS_METERS = 6378137;

    private Distance() {
    }

    /** The great-circle (haversine) distance in metres between two points given as longitude, latitude (degrees). */
    public static double GetDistance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS_METERS;
    }
}
