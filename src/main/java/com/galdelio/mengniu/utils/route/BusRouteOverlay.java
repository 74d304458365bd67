package com.galdelio.mengniu.utils.route;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteRailwayItem;
import com.amap.api.services.route.WalkStep;
import com.galdelio.mengniu.R;

import java.util.Arrays;

/**
 * A public transport route. Each step may walk, then ride a bus line or a train; walking is drawn
 * in the walking color, the rides in the bus color.
 */
public class BusRouteOverlay extends RouteOverlay {

    private BusPath busPath;

    public BusRouteOverlay(Context context, AMap aMap, BusPath busPath, LatLonPoint start, LatLonPoint end) {
        super(context, aMap, start, end);
        this.busPath = busPath;
    }

    @Override
    protected void addPath() {
        for (BusStep step : busPath.getSteps()) {
            if (step.getWalk() != null && step.getWalk().getSteps() != null) {
                for (WalkStep walkStep : step.getWalk().getSteps()) {
                    addPolyline(walkStep.getPolyline(), R.color.route_walk_line);
                }
            }
            // A step lists alternative lines; the first is the one planned.
            if (step.getBusLines() != null && !step.getBusLines().isEmpty()) {
                RouteBusLineItem busLine = step.getBusLines().get(0);
                addPolyline(busLine.getPolyline(), R.color.route_bus_line);
            }
            // A train has no shape; it is drawn straight from its departure to its arrival stop.
            RouteRailwayItem railway = step.getRailway();
            if (railway != null && railway.getDeparturestop() != null && railway.getArrivalstop() != null) {
                addPolyline(Arrays.asList(railway.getDeparturestop().getLocation(),
                        railway.getArrivalstop().getLocation()), R.color.route_bus_line);
            }
        }
    }
}
