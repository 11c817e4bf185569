package com.dorvevia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * MapView that tells its listener when the map's centre or zoom level has changed since it was
 * made or last drawn. The change is found when the view is drawn, once for each change.
 */
public class GrtMapView extends MapView
{
    private OnChangeListener mOnChangeListener;
    private GeoPoint mOldCenter;
    private int mOldZoom;

    public GrtMapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mOldCenter = getMapCenter();
        mOldZoom = getZoomLevel();
    }

    public void setOnChangeListener(OnChangeListener listener)
    {
        mOnChangeListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        GeoPoint newCenter = getMapCenter();
        int newZoom = getZoomLevel();
        GeoPoint oldCenter = mOldCenter;
        int oldZoom = mOldZoom;
        // The old values are set first, so a listener that redraws the map is not told again.
        mOldCenter = newCenter;
        mOldZoom = newZoom;
        if (mOnChangeListener != null && (!newCenter.equals(oldCenter) || newZoom != oldZoom))
        {
            mOnChangeListener.onChange(this, newCenter, oldCenter, newZoom, oldZoom);
        }
    }

    public interface OnChangeListener
    {
        void onChange(MapView view, GeoPoint newCenter, GeoPoint oldCenter, int newZoom,
                int oldZoom);
    }
}
