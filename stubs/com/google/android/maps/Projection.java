// Stand-in for the Google Maps v1 add-on (com.google.android.maps): converts between points and
// the MapView's pixels on a Web Mercator world of 256 pixels at zoom 0, doubling with each level.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
    private final double mSize;
    private final double[] mCenter;
    private final int mWidth;
    private final int mHeight;

    Projection(GeoPoint center, int zoom, int width, int height) {
        mSize = 256.0 * (1L << zoom);
        mCenter = toWorld(center);
        mWidth = width;
        mHeight = height;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        double[] world = toWorld(in);
        out.set((int) Math.round(world[0] - mCenter[0] + mWidth / 2.0),
                (int) Math.round(world[1] - mCenter[1] + mHeight / 2.0));
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        double worldX = mCenter[0] + x - mWidth / 2.0;
        double worldY = mCenter[1] + y - mHeight / 2.0;
        double longitude = worldX / mSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / mSize))));
        return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }

    private double[] toWorld(GeoPoint point) {
        double sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1E6));
        return new double[] { (point.getLongitudeE6() / 1E6 + 180) / 360 * mSize,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mSize };
    }
}
