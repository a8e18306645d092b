/*
 * Clustering renderer that draws each location marker from an off-screen PinView. For every item
 * it builds a fresh PinView from the item's title, floor value and category, measures, lays out
 * and draws it into a bitmap, and uses that bitmap as the marker icon and the view's anchor as the
 * marker anchor. A stored selected item makes markers rendered later show the selected pin shape,
 * while updateMarkerSelection redraws an existing marker with an explicit selected flag.
 */
package com.allenex.eventicious.ui.map.googlemap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

final class PinRenderer extends DefaultClusterRenderer<MapContract.LocationSource.MapLocation>
{
    private final Context context;

    /**
     * Read only when a marker is first rendered; updateMarkerSelection takes the selected flag as
     * a parameter instead.
     */
    private MapContract.LocationSource.MapLocation selectedItem;

    PinRenderer(Context context, GoogleMap map, ClusterManager<MapContract.LocationSource.MapLocation> clusterManager, int minClusterSize)
    {
        super(context, map, clusterManager);
        // Passes the cluster size threshold to the base renderer, which decides from it when a
        // group is drawn as a cluster rather than as single pins.
        setMinClusterSize(minClusterSize);

        this.context = context;
    }

    @Override
    protected void onBeforeClusterItemRendered(MapContract.LocationSource.MapLocation item, MarkerOptions markerOptions)
    {
        final PinView pinView = createPinView(item);

        // Without a stored selection the fresh view keeps View's default unselected state; with
        // one, a pin is drawn selected when its id equals the stored item's id.
        if (selectedItem != null)
        {
            pinView.setSelected(selectedItem.getId() == item.getId());
        }

        // The bitmap is rendered before the anchor is read, because getAnchor divides by the
        // height that only layout sets.
        final Bitmap bitmap = renderToBitmap(pinView);
        final PointF anchor = pinView.getAnchor();

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        markerOptions.anchor(anchor.x, anchor.y);
    }

    void updateMarkerSelection(Marker marker, MapContract.LocationSource.MapLocation item, boolean selected)
    {
        // A new view is built rather than reused, so the marker's icon and anchor come only from
        // the item and the given flag.
        final PinView pinView = createPinView(item);
        pinView.setSelected(selected);

        final Bitmap bitmap = renderToBitmap(pinView);
        final PointF anchor = pinView.getAnchor();

        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        marker.setAnchor(anchor.x, anchor.y);
    }

    void setSelectedItem(MapContract.LocationSource.MapLocation item)
    {
        selectedItem = item;
    }

    void clearSelection()
    {
        selectedItem = null;
    }

    private PinView createPinView(MapContract.LocationSource.MapLocation item)
    {
        final PinView pinView = new PinView(context);
        pinView.setTitle(item.getTitle());
        // The floor value is passed as the base colour of the pin gradient; setColor runs before
        // setSelected, so the gradient spans the unselected circle height.
        pinView.setColor(item.getFloor());
        // getCategory is used as a drawable resource id.
        pinView.setIcon(ContextCompat.getDrawable(context, item.getCategory()));
        return pinView;
    }

    private Bitmap renderToBitmap(PinView view)
    {
        // An UNSPECIFIED spec of size 0 places no limit, and PinView's onMeasure sets its own size
        // from its content anyway.
        final int viewMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(viewMeasureSpec, viewMeasureSpec);

        final int measuredWidth = view.getMeasuredWidth();
        final int measuredHeight = view.getMeasuredHeight();
        view.layout(0, 0, measuredWidth, measuredHeight);

        // Width is at least the pin body plus ring, so the bitmap is never zero-wide; the
        // transparent erase keeps everything outside the pin's shapes clear on the map.
        final Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);

        final Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }
}
