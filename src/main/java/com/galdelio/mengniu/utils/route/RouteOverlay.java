package com.galdelio.mengniu.utils.route;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.utils.AMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a planned route on the map: its path as polylines between a start and an end marker.
 * Each overlay removes only what it has added itself.
 */
public abstract class RouteOverlay {

    protected Context context;
    protected AMap aMap;
    protected LatLonPoint startPoint;
    protected LatLonPoint endPoint;
    protected List<Marker> markers = new ArrayList<>();
    protected List<Polyline> polylines = new ArrayList<>();

    public RouteOverlay(Context context, AMap aMap, LatLonPoint startPoint, LatLonPoint endPoint) {
        this.context = context;
        this.aMap = aMap;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    /**
     * Draws the path and the start and end markers.
     */
    public void addToMap() {
        addPath();
        addMarker(startPoint, context.getString(R.string.route_start), R.drawable.start);
        addMarker(endPoint, context.getString(R.string.route_end), R.drawable.route_end);
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        markers.clear();
        polylines.clear();
    }

    /**
     * Adds the route's polylines (and any markers along it).
     */
    protected abstract void addPath();

    protected void addPolyline(List<LatLonPoint> points, int colorRes) {
        if (points == null || points.isEmpty()) {
            return;
        }
        polylines.add(aMap.addPolyline(new PolylineOptions()
                .addAll(AMapUtil.convertArrList(points))
                .color(ContextCompat.getColor(context, colorRes))
                .width(context.getResources().getDimension(R.dimen.route_line_width))));
    }

    protected void addMarker(LatLonPoint point, String title, int iconRes) {
        // A result may come without its start or end point.
        if (point == null) {
            return;
        }
        markers.add(aMap.addMarker(new MarkerOptions()
                .position(AMapUtil.convertToLatLng(point))
                .icon(BitmapDescriptorFactory.fromResource(iconRes))
                .title(title)));
    }
}
