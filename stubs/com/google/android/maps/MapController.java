// Stand-in for the Google Maps v1 add-on (com.google.android.maps): moves and zooms its MapView
// at once, without animation.
package com.google.android.maps;

public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public int setZoom(int zoomLevel) {
        return mMapView.setZoom(zoomLevel);
    }

    public void animateTo(GeoPoint point) {
        mMapView.setCenter(point);
    }
}
