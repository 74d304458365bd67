/*
 * Draws a walking route on the map by adding one polyline per step of the given walk path, all in
 * the walk line color, while the start and end points go to the base overlay.
 */
package com.galdelio.mengniu.utils.route;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.galdelio.mengniu.R;

/**
 * A walking route: one line per step.
 */
public class WalkRouteOverlay extends RouteOverlay {

    private WalkPath walkPath;

    public WalkRouteOverlay(Context context, AMap aMap, WalkPath walkPath, LatLonPoint start, LatLonPoint end) {
        super(context, aMap, start, end);
        this.walkPath = walkPath;
    }

    @Override
    protected void addPath() {
        // walkPath must be non-null by the time addPath runs.
        for (WalkStep step : walkPath.getSteps()) {
            addPolyline(step.getPolyline(), R.color.route_walk_line);
        }
    }
}
