/*
 * Draws a driving route on the map, step by step. For each step, addPath draws either its traffic
 * segments in status colors or one plain line, and can add a marker at the step's first point.
 * Both flags default to on and are read only inside addPath, so they must be set before addToMap.
 * zoomToSpan fits the camera to the start, the end, the waypoints and the lines already drawn, so
 * it shows the full path only after addToMap.
 */
package com.galdelio.mengniu.utils.route;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.utils.AMapUtil;

import java.util.List;

/**
 * A driving route through the given waypoints. With colorful lines on, each stretch is colored by
 * its traffic status; with node icons on, each step start gets a marker showing its instruction.
 */
public class DrivingRouteOverLay extends RouteOverlay {

    private DrivePath drivePath;
    private List<LatLonPoint> throughPointList;
    /**
     * When true, each step that has a shape gets a marker titled with its instruction.
     */
    private boolean nodeIconVisible = true;
    /**
     * When false, traffic data is ignored and every step uses the plain route color.
     */
    private boolean isColorfulline = true;

    public DrivingRouteOverLay(Context context, AMap aMap, DrivePath drivePath, LatLonPoint start,
                               LatLonPoint end, List<LatLonPoint> throughPointList) {
        super(context, aMap, start, end);
        this.drivePath = drivePath;
        this.throughPointList = throughPointList;
    }

    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
    }

    public void setIsColorfulline(boolean isColorfulline) {
        this.isColorfulline = isColorfulline;
    }

    @Override
    protected void addPath() {
        for (DriveStep step : drivePath.getSteps()) {
            List<TMC> tmcs = step.getTMCs();
            // Steps without traffic data are drawn in the plain route color.
            if (isColorfulline && tmcs != null && !tmcs.isEmpty()) {
                for (TMC tmc : tmcs) {
                    // Each traffic segment becomes its own polyline; addPolyline turns the color
                    // resource id into a color and skips empty shapes.
                    addPolyline(tmc.getPolyline(), getTrafficColor(tmc.getStatus()));
                }
            } else {
                addPolyline(step.getPolyline(), R.color.route_drive_line);
            }
            // The marker sits on the step's first shape point, so steps with a null or empty shape
            // get none.
            if (nodeIconVisible && step.getPolyline() != null && !step.getPolyline().isEmpty()) {
                addMarker(step.getPolyline().get(0), step.getInstruction(), R.drawable.route_node);
            }
        }
    }

    /**
     * Moves the camera so the start, the end, the waypoints and the whole path are in view.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        // The camera moves only if at least one point was included in the bounds.
        boolean hasPoint = false;
        for (LatLonPoint point : new LatLonPoint[]{startPoint, endPoint}) {
            if (point != null) {
                b.include(AMapUtil.convertToLatLng(point));
                hasPoint = true;
            }
        }
        if (throughPointList != null) {
            for (LatLonPoint point : throughPointList) {
                b.include(AMapUtil.convertToLatLng(point));
                hasPoint = true;
            }
        }
        // Before addToMap this list is empty, so only the start, end and waypoints count.
        for (Polyline polyline : polylines) {
            for (LatLng latLng : polyline.getPoints()) {
                b.include(latLng);
                hasPoint = true;
            }
        }
        if (hasPoint) {
            // 50 is the padding, in pixels, kept around the bounds.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
        }
    }

    private int getTrafficColor(String status) {
        // The status text must match exactly; any other value, null included, falls back to the
        // plain route color, because equals is called on the literal.
        if ("畅通".equals(status)) {
            return R.color.route_traffic_smooth;
        } else if ("缓行".equals(status)) {
            return R.color.route_traffic_slow;
        } else if ("拥堵".equals(status)) {
            return R.color.route_traffic_jam;
        } else if ("严重拥堵".equals(status)) {
            return R.color.route_traffic_severe;
        }
        return R.color.route_drive_line;
    }
}
