/*
 * Holds stop markers for a Google Maps view and draws a short label above each marker and, when
 * one is known, a departure time below it. Callers add items with addToOverlay and then call
 * populateOverlay, so the base class reads them back through size and createItem; clear empties
 * the list and repopulates. Drawing happens on the routes screen, or on the stop lookup screen
 * above zoom 17. Tapping a marker or calling setFocusedStop chooses which stop is drawn with the
 * selected marker.
 */
package com.dorvevia.map;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.dorvevia.R;
import com.dorvevia.database.DatabaseHelper;
import com.dorvevia.routes.GrtRoutesFragmentActivity;
import com.dorvevia.stops.GrtStopLookupFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Overlay class to display stop markers on map
 * 
 * @see com.google.android.maps.Overlay
 * @see android.app.Activity
 * @see android.app.FragmentActivity
 * 
 */
public class GrtItemizedOverlay extends ItemizedOverlay<OverlayItem>
{
    /**
     * Index of the last tapped item, set in onTap.
     */
    int mIndex = 0;
    /**
     * Simple class name of the screen hosting the map; draw compares it against the routes and
     * stop lookup activity names, so it must be set before drawing.
     */
    String mActivity;
    Context mContext;
    Cursor stopsCursor;
    private static final int FONT_SIZE = 20;
    private static final int TITLE_MARGIN = 3;
    DatabaseHelper grtDatabase;
    /**
     * Maps each stop id to its item; a repeated id replaces the entry here, while the list keeps
     * both items.
     */
    public HashMap<String, OverlayItem> mOverlayItemsMap;

    /**
     * Height of the unscaled marker, used to place the label just above the marker top and to line
     * the selected marker up over the default one.
     */
    private int markerHeight;
    /**
     * Backing list for the base class: size and createItem read it, so populate must run after it
     * changes.
     */
    private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
    /**
     * Stop id drawn with the selected marker; draw compares it against each item title.
     */
    String focusedStop;

    public GrtItemizedOverlay(Drawable defaultMarker, Context context, String activity)
    {
        // boundCenterBottom anchors each marker's bottom centre on its point, which is why labels
        // are raised by markerHeight.
        super(boundCenterBottom(defaultMarker));
        mContext = context;
        grtDatabase = DatabaseHelper.getInstance(mContext);

        markerHeight = defaultMarker.getIntrinsicHeight();

        mOverlayItemsMap = new HashMap<String, OverlayItem>();
        mActivity = activity;
    }

    public void populateOverlay()
    {
        populate();
        // Resets the base class's last focused index to none, since the items behind old indices
        // may have changed.
        setLastFocusedIndex(-1);
    }

    @Override
    protected OverlayItem createItem(int index)
    {
        return mOverlays.get(index);
    }

    @Override
    public int size()
    {
        return mOverlays.size();
    }

    public void addToOverlay(GeoPoint geopoint, String stopId)
    {
        // The stop id becomes the item title, which draw uses for the label text and as the key
        // for focus and departure times.
        OverlayItem overlayItem = new OverlayItem(geopoint, stopId, null);
        mOverlays.add(overlayItem);
        mOverlayItemsMap.put(stopId, overlayItem);
    }

    /**
     * populate() runs again so the overlay's item count matches the now empty list, and the
     * remembered focus index is reset as in populateOverlay().
     */
    public void clear()
    {
        mOverlays.clear();
        populate();
        setLastFocusedIndex(-1);
    }

    @Override
    protected boolean onTap(final int index)
    {
        mIndex = index;
        boolean handled = false;
        try
        {
            // An index outside the list makes get throw; the catch then leaves handled false, so
            // the tap is reported as not handled.
            OverlayItem item = mOverlays.get(mIndex);
            setFocus(item);
            focusedStop = item.getTitle();
            handled = true;
        }
        catch (Exception e)
        {
        }
        return handled;
    }

    public void setFocusedStop(final String stopId)
    {
        focusedStop = stopId;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        /*
         * Markers and their labels are drawn on the routes screen, and on the
         * stop lookup screen only when the zoom level is above 17.
         */

        if (!shadow && mActivity.contentEquals(GrtRoutesFragmentActivity.class.getSimpleName())
                || !shadow
                && mActivity.contentEquals(GrtStopLookupFragmentActivity.class.getSimpleName())
                && mapView.getZoomLevel() > 17)
        {
            // Markers are drawn only in the non-shadow pass, so no marker shadows are drawn.
            super.draw(canvas, mapView, shadow);
        }

        if (!shadow && mActivity.contentEquals(GrtRoutesFragmentActivity.class.getSimpleName())
                || !shadow
                && mActivity.contentEquals(GrtStopLookupFragmentActivity.class.getSimpleName())
                && mapView.getZoomLevel() > 17)
        {

            // The visible range in microdegrees is the centre plus or minus half of each span. For
            // example, a centre longitude of -80500000 with a span of 20000 gives -80510000 to
            // -80490000, and points exactly on an edge fail the strict comparisons.
            int latitudeSpan = mapView.getLatitudeSpan();
            int longitudeSpan = mapView.getLongitudeSpan();
            GeoPoint mapCenter = mapView.getMapCenter();
            int currentLeft = mapCenter.getLongitudeE6() - longitudeSpan / 2;
            int currentRight = mapCenter.getLongitudeE6() + longitudeSpan / 2;
            int currentTop = mapCenter.getLatitudeE6() - latitudeSpan / 2;
            int currentBottom = mapCenter.getLatitudeE6() + latitudeSpan / 2;

            for (OverlayItem item : mOverlays)
            {

                GeoPoint point = item.getPoint();
                if (point.getLatitudeE6() > currentTop && point.getLatitudeE6() < currentBottom
                        && point.getLongitudeE6() > currentLeft
                        && point.getLongitudeE6() < currentRight)
                {

                    Point markerBottomCenter = new Point();
                    mapView.getProjection().toPixels(point, markerBottomCenter);
                    TextPaint stopText = new TextPaint();
                    Paint stopRect = new Paint();

                    Rect rect = new Rect();
                    stopText.setTextSize(FONT_SIZE);
                    // The label is the first four characters of the stop id, and its text bounds
                    // size the background box.
                    stopText.getTextBounds(item.getTitle().substring(0, 4), 0, item.getTitle()
                            .substring(0, 4).length(), rect);

                    // A negative inset grows the box by TITLE_MARGIN on every side, and the box is
                    // then centred on the marker x with its bottom at the marker top. For bounds
                    // of 40 by 15, a marker point at (100, 200) and markerHeight 30, the box
                    // becomes 46 by 21, spanning x 77 to 123 and y 149 to 170.
                    rect.inset(-TITLE_MARGIN, -TITLE_MARGIN);
                    rect.offsetTo(markerBottomCenter.x - rect.width() / 2, markerBottomCenter.y
                            - markerHeight - rect.height());

                    stopText.setTextAlign(Align.CENTER);
                    stopText.setTextSize(FONT_SIZE);
                    stopText.setColor(Color.WHITE);
                    stopRect.setARGB(255, 0, 0, 0);

                    canvas.drawRoundRect(new RectF(rect), 2, 2, stopRect);
                    // With centre alignment the text sits at the box's centre x, with its baseline
                    // TITLE_MARGIN above the box bottom: x 100 and y 167 in the example above.
                    canvas.drawText(item.getTitle().substring(0, 4), rect.left + rect.width() / 2,
                            rect.bottom - TITLE_MARGIN, stopText);

                    if (item.getTitle().equals(focusedStop))
                    {
                        // We're drawing a marker for focused stop separately

                        setFocus(item);
                        // The selected bitmap is drawn over the default marker, centred on the
                        // point's x with its top markerHeight above the point; it is decoded from
                        // resources on each draw.
                        Bitmap marker = BitmapFactory.decodeResource(mapView.getContext()
                                .getResources(), R.drawable.marker_selected_small);
                        canvas.drawBitmap(marker, markerBottomCenter.x - marker.getWidth() / 2,
                                markerBottomCenter.y - markerHeight, null);
                    }

                    // Departure times come from the database helper's shared map keyed by stop id,
                    // which the map activity clears each time it rebuilds the visible stops.
                    if (grtDatabase.tripDepartureTimesMap.containsKey(item.getTitle()))
                    {
                        String time = grtDatabase.tripDepartureTimesMap.get(item.getTitle());
                        TextPaint timeText = new TextPaint();
                        Paint timeRect = new Paint();

                        Rect rect2 = new Rect();
                        timeText.setTextSize(FONT_SIZE);
                        timeText.getTextBounds(time, 0, time.length(), rect2);

                        rect2.inset(-TITLE_MARGIN, -TITLE_MARGIN);
                        // The time box is centred on the marker x, with its top one box height
                        // below the point, which leaves a gap of that height under the marker.
                        rect2.offsetTo(markerBottomCenter.x - rect2.width() / 2,
                                markerBottomCenter.y + rect2.height());

                        timeText.setTextAlign(Align.CENTER);
                        timeText.setTextSize(FONT_SIZE);
                        timeText.setColor(Color.WHITE);
                        timeRect.setARGB(255, 0, 0, 0);

                        canvas.drawRoundRect(new RectF(rect2), 2, 2, timeRect);
                        canvas.drawText(time, rect2.left + rect2.width() / 2, rect2.bottom
                                - TITLE_MARGIN, timeText);
                    }
                }
            }
        }
    }
}
