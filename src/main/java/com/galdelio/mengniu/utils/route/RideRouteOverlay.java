/*
 * Draws a cycling route as one polyline per step in the ride color. addPolyline skips any step
 * whose shape is null or empty, so such a step leaves a gap rather than failing. The start and end
 * markers come from addToMap in the base class.
 */
package com.galdelio.mengniu.utils.route;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideStep;
import com.galdelio.mengniu.R;

/**
 * A cycling route: one line per step.
 */
public class RideRouteOverlay extends RouteOverlay {

    private RidePath ridePath;

    public RideRouteOverlay(Context context, AMap aMap, RidePath ridePath, LatLonPoint start, LatLonPoint end) {
        super(context, aMap, start, end);
        this.ridePath = ridePath;
    }

    @Override
    protected void addPath() {
        for (RideStep step : ridePath.getSteps()) {
            addPolyline(step.getPolyline(), R.color.route_ride_line);
        }
    }
}
