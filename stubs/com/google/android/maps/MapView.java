// Stand-in for the Google Maps v1 add-on (com.google.android.maps): a map with no tiles. It keeps
// a centre and a zoom level, draws its overlays in list order over a plain ground, offers a tap to
// the overlays from the top down, pans on a drag and can show zoom in and out controls.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private static final int MAX_ZOOM = 21;
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private final int mTouchSlop;
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mZoom = 1;
    private float mTouchX;
    private float mTouchY;
    private boolean mDragged;

    /**
     * No check here that the view sits in a MapActivity or has an API key; the Maps v1 MapView
     * rejects a view created without them.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public MapController getController() {
        return mController;
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    public int getZoomLevel() {
        return mZoom;
    }

    public Projection getProjection() {
        return new Projection(mCenter, mZoom, getWidth(), getHeight());
    }

    public int getLatitudeSpan() {
        Projection projection = getProjection();
        return projection.fromPixels(0, 0).getLatitudeE6()
                - projection.fromPixels(0, getHeight()).getLatitudeE6();
    }

    public int getLongitudeSpan() {
        Projection projection = getProjection();
        return projection.fromPixels(getWidth(), 0).getLongitudeE6()
                - projection.fromPixels(0, 0).getLongitudeE6();
    }

    /**
     * Maps v1 shows built-in zoom buttons as a ZoomButtonsController popup that appears on touch;
     * this stub instead adds a ZoomControls child that stays visible.
     */
    public void setBuiltInZoomControls(boolean on) {
        if (!on) {
            return;
        }
        ZoomControls zoomControls = new ZoomControls(getContext());
        zoomControls.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mController.setZoom(mZoom + 1);
            }
        });
        zoomControls.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mController.setZoom(mZoom - 1);
            }
        });
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    int setZoom(int zoomLevel) {
        mZoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
        invalidate();
        return mZoom;
    }

    void setCenter(GeoPoint center) {
        mCenter = center;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(226, 232, 214));
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = event.getX();
                mTouchY = event.getY();
                mDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragged || Math.hypot(event.getX() - mTouchX, event.getY() - mTouchY) > mTouchSlop) {
                    mDragged = true;
                    setCenter(getProjection().fromPixels(Math.round(getWidth() / 2f - event.getX() + mTouchX),
                            Math.round(getHeight() / 2f - event.getY() + mTouchY)));
                    mTouchX = event.getX();
                    mTouchY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragged) {
                    GeoPoint point = getProjection().fromPixels(Math.round(event.getX()), Math.round(event.getY()));
                    for (int i = mOverlays.size() - 1; i >= 0 && !mOverlays.get(i).onTap(point, this); i--) {
                    }
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
