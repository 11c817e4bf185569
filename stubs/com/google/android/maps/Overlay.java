// Stand-in for the Google Maps v1 add-on (com.google.android.maps): a layer that a MapView draws
// and offers taps to.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
