// Stand-in for the Google Maps v1 add-on (com.google.android.maps): a layer of marked items. It
// draws each item's marker at its point, hit-tests taps against the markers' bounds and tells a
// listener when the focused item changes.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable mDefaultMarker;
    private final ArrayList<Item> mItems = new ArrayList<Item>();
    private Item mFocus;
    private int mLastFocusedIndex = -1;
    private OnFocusChangeListener mOnFocusChangeListener;

    public ItemizedOverlay(Drawable defaultMarker) {
        mDefaultMarker = defaultMarker;
    }

    protected static Drawable boundCenterBottom(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        marker.setBounds(-width / 2, -marker.getIntrinsicHeight(), width - width / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int index);

    public abstract int size();

    protected final void populate() {
        mItems.clear();
        for (int i = 0; i < size(); i++) {
            mItems.add(createItem(i));
        }
    }

    protected void setLastFocusedIndex(int index) {
        mLastFocusedIndex = index;
    }

    public void setFocus(Item item) {
        if (item == mFocus) {
            return;
        }
        mFocus = item;
        mLastFocusedIndex = mItems.indexOf(item);
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChanged(this, item);
        }
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mOnFocusChangeListener = listener;
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(point, null);
        Point at = new Point();
        for (int i = mItems.size() - 1; i >= 0; i--) {
            projection.toPixels(mItems.get(i).getPoint(), at);
            if (mDefaultMarker.getBounds().contains(tap.x - at.x, tap.y - at.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow pass draws nothing in this stub, while Maps v1 draws each marker's shadow;
        // and only the default marker is drawn and hit-tested, where Maps v1 uses an item's own
        // marker when it has one.
        if (shadow) {
            return;
        }
        Projection projection = mapView.getProjection();
        Point at = new Point();
        for (Item item : mItems) {
            projection.toPixels(item.getPoint(), at);
            canvas.save();
            canvas.translate(at.x, at.y);
            mDefaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    public interface OnFocusChangeListener {
        void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
    }
}
