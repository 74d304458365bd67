/*
 * Plans and draws routes on an AMap 2D map from the last saved location to every activity stop
 * passed in the intent, by driving, bus, walking or riding. Driving sends one query: the farthest
 * stop is the destination and the other stops are waypoints. The other modes send one query per
 * leg, going from stop to stop in order of straight-line distance from the start. Their listener
 * callbacks share manyRouteLineTimes to count replies and draw a dashed red line for any failed
 * leg. Once every leg has replied, they add the numbered markers and fit the camera. The expected
 * call order is initVariables, then initViews, then loadData.
 */
package com.galdelio.mengniu.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.utils.AMapUtil;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.mengniu.utils.route.BusRouteOverlay;
import com.galdelio.mengniu.utils.route.DrivingRouteOverLay;
import com.galdelio.mengniu.utils.route.RideRouteOverlay;
import com.galdelio.mengniu.utils.route.WalkRouteOverlay;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearchActivity extends SSZQBaseActivity {

    TextView tvBack;
    MapView routeMap;

    ImageView ivRouteDrive;
    ImageView ivRouteBus;
    ImageView ivRouteWalk;
    ImageView ivRouteRide;

    RelativeLayout rlDrive;
    RelativeLayout rlBus;
    RelativeLayout rlWalk;
    RelativeLayout rlRide;

    /**
     * Origin of every search, built from the last saved location in initVariables. mEndPoint is
     * set only by driving searches.
     */
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;
    /**
     * Taken from routeMap once in initMapConfig. Every overlay, marker and error line is drawn
     * onto it.
     */
    private AMap aMap;
    private RouteSearch mRouteSearch;

    /**
     * The marker whose info window was opened last, so that a tap elsewhere can close it. This
     * keeps at most one info window open.
     */
    private Marker clickMarker;
    /**
     * The stops to route to. Route planning writes each entry's distanceIndex and prevIndex, which
     * addMarkers and drawErrorLine then read. routeOfDrive also sorts this list in place.
     */
    private List<UserActivity> userActivityList;

    /**
     * Holds one of the ROUTE_TYPE_* constants below. It selects both the highlighted mode icon and
     * the kind of query that is sent.
     */
    private int routeType;
    /**
     * Intent extra key for the starting mode. A missing extra falls back to driving.
     */
    public static final String ROUTE_TYPE = "routeType";
    public static final int ROUTE_TYPE_DRIVE = 1;
    public static final int ROUTE_TYPE_BUS = 2;
    public static final int ROUTE_TYPE_RIDE = 3;
    public static final int ROUTE_TYPE_WALK = 4;

    // 计数
    private int manyRouteLineTimes;
    /**
     * Filled only by routeOfDrive, when there are two or more stops. The same list goes to the
     * drive query and to the driving overlay.
     */
    private List<LatLonPoint> throughPointList;// 途经点

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);

        // The stops arrive as a parcelable list under the "activities" extra.
        userActivityList = getIntent().getParcelableArrayListExtra("activities");
        // A missing or empty list closes the screen, but this branch does not return, so the
        // location check below still runs.
        if(userActivityList==null||userActivityList.size()<1){
            finish();
        }
        routeType = getIntent().getIntExtra(ROUTE_TYPE, ROUTE_TYPE_DRIVE);

        LatLng lastLatLng = SharedPreferencesUtil.getLastLatLng();
        // Without a saved location there is no origin for any leg, so the screen closes before
        // mStartPoint is set.
        if(lastLatLng == null) {
            finish();
            return;
        }
        mStartPoint = new LatLonPoint(lastLatLng.latitude, lastLatLng.longitude);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_route_search);

        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });
        routeMap = (MapView) findViewById(R.id.routeMap);
        // The map view must get onCreate before initMapConfig calls getMap, and it must get the
        // resume, pause and destroy calls below.
        routeMap.onCreate(savedInstanceState);

        rlDrive = (RelativeLayout) findViewById(R.id.rlDrive);
        rlDrive.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // Only a change of mode starts a new search. Tapping the mode that is already
                // selected does nothing, and the same holds for the three handlers below.
                if(routeType != ROUTE_TYPE_DRIVE) {
                    routeType = ROUTE_TYPE_DRIVE;
                    changeRouteType();
                }
            }
        });
        rlBus = (RelativeLayout) findViewById(R.id.rlBus);
        rlBus.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                if(routeType != ROUTE_TYPE_BUS) {
                    routeType = ROUTE_TYPE_BUS;
                    changeRouteType();
                }
            }
        });
        rlWalk = (RelativeLayout) findViewById(R.id.rlWalk);
        rlWalk.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                if(routeType != ROUTE_TYPE_WALK) {
                    routeType = ROUTE_TYPE_WALK;
                    changeRouteType();
                }
            }
        });
        rlRide = (RelativeLayout) findViewById(R.id.rlRide);
        rlRide.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                if(routeType != ROUTE_TYPE_RIDE) {
                    routeType = ROUTE_TYPE_RIDE;
                    changeRouteType();
                }
            }
        });

        ivRouteDrive = (ImageView) findViewById(R.id.ivRouteDrive);
        ivRouteBus = (ImageView) findViewById(R.id.ivRouteBus);
        ivRouteWalk = (ImageView) findViewById(R.id.ivRouteWalk);
        ivRouteRide = (ImageView) findViewById(R.id.ivRouteRide);

        // Runs after routeMap.onCreate above, so getMap inside it has a created map view.
        initMapConfig();
    }

    @Override
    public void loadData() {
        // The first search uses the mode from the intent, which defaults to driving. A screen that
        // initVariables closed has no stop to route to.
        if (isFinishing()) {
            return;
        }
        changeRouteType();
    }

    @Override
    protected void onResume() {
        super.onResume();
        routeMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        routeMap.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        routeMap.onDestroy();
    }

    private void initMapConfig() {
        // The map and its two listeners are set up only once. The route search object is rebuilt
        // on each call.
        if(aMap == null) {
            aMap = routeMap.getMap();
            // Tapping empty map closes whichever info window a marker opened.
            aMap.setOnMapClickListener(latLng -> {
                if (clickMarker != null && clickMarker.isInfoWindowShown()) {
                    clickMarker.hideInfoWindow();
                }
            });
            // Closes the previous marker's info window before opening this one, then remembers the
            // tapped marker for the next tap.
            aMap.setOnMarkerClickListener(marker -> {
                if (clickMarker != null && clickMarker.isInfoWindowShown()) {
                    clickMarker.hideInfoWindow();
                }
                marker.showInfoWindow();
                clickMarker = marker;
                return false;
            });
        }

        // One listener handles all four modes. Driving gets a single reply, while bus, walk and
        // ride get one reply per stop.
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult result, int errorCode) {
                // Counted for every bus reply, whether it succeeded or failed, so a round still
                // completes when some legs fail.
                manyRouteLineTimes++;
                if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
                    // A null result or path list falls back to the error line. A successful reply
                    // with an empty path list draws nothing for that leg.
                    if (result != null && result.getPaths() != null) {
                        if (result.getPaths().size() > 0) {
                            final BusPath busPath = result.getPaths().get(0);
                            BusRouteOverlay busRouteOverlay = new BusRouteOverlay(mContext, aMap, busPath, result.getStartPos(), result.getTargetPos());
                            // Only the first reply of a round calls removeFromMap before drawing.
                            // Later legs are added straight onto the map.
                            if(manyRouteLineTimes == 1) {
                                busRouteOverlay.removeFromMap();
                            }
                            busRouteOverlay.addToMap();
                        }
                    } else {
                        drawErrorLine();
                    }
                } else {
                    drawErrorLine();
                }
                // A round is over when the reply count reaches the number of stops. For example,
                // with 3 stops the third reply adds the markers and fits the camera.
                if(manyRouteLineTimes == userActivityList.size()) {
                    safePd.dismiss();
                    // Reset so that a later round counts from zero again. searchRouteResult also
                    // resets it.
                    manyRouteLineTimes = 0;
                    addMarkers();
                    LatLngBounds.Builder b = LatLngBounds.builder();
                    b.include(new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude()));
                    for(UserActivity ua : userActivityList) {
                        // Poi locations are stored as [longitude, latitude], so index 1 becomes
                        // the LatLng latitude and index 0 the longitude.
                        b.include(new LatLng(ua.getPoi().getLocation().get(1), ua.getPoi().getLocation().get(0)));
                    }
                    LatLngBounds bounds = b.build();
                    // Fits the origin and every stop into view, with 50 pixels of padding around
                    // the bounds.
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                }
            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
                // Driving sends only one query, so its single reply always closes the progress
                // dialog, even on failure.
                safePd.dismiss();
                if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                        final DrivePath drivePath = result.getPaths().get(0);
                        // The overlay gets the same waypoint list that was sent in the query,
                        // along with the start and target positions from the result.
                        DrivingRouteOverLay drivingRouteOverlay = new DrivingRouteOverLay(mContext, aMap, drivePath, result.getStartPos(), result.getTargetPos(), throughPointList);
                        drivingRouteOverlay.setNodeIconVisibility(true);
                        drivingRouteOverlay.setIsColorfulline(true);
                        drivingRouteOverlay.removeFromMap();
                        drivingRouteOverlay.addToMap();
                        // Driving fits the camera through the overlay instead of through a bounds
                        // builder like the other modes.
                        drivingRouteOverlay.zoomToSpan();
                        addMarkers();
                    } else {
                        drawErrorLine();
                    }
                } else {
                    drawErrorLine();
                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
                // Counted and drawn like the bus reply, except that an empty path list here also
                // falls back to the error line.
                manyRouteLineTimes++;
                if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                        final WalkPath walkPath = result.getPaths().get(0);
                        WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(mContext, aMap, walkPath, result.getStartPos(), result.getTargetPos());
                        if(manyRouteLineTimes == 1) {
                            walkRouteOverlay.removeFromMap();
                        }
                        walkRouteOverlay.addToMap();
                    } else {
                        drawErrorLine();
                    }
                } else {
                    drawErrorLine();
                }
                // The completion step matches the bus case: close the dialog, reset the counter,
                // add markers and fit all points.
                if(manyRouteLineTimes == userActivityList.size()) {
                    safePd.dismiss();
                    manyRouteLineTimes = 0;
                    addMarkers();
                    LatLngBounds.Builder b = LatLngBounds.builder();
                    b.include(new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude()));
                    for(UserActivity ua : userActivityList) {
                        b.include(new LatLng(ua.getPoi().getLocation().get(1), ua.getPoi().getLocation().get(0)));
                    }
                    LatLngBounds bounds = b.build();
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                }
            }

            @Override
            public void onRideRouteSearched(RideRouteResult result, int errorCode) {
                // Same handling as the walking reply, with a riding overlay.
                manyRouteLineTimes++;
                if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                        final RidePath ridePath = result.getPaths().get(0);
                        RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(mContext, aMap, ridePath, result.getStartPos(), result.getTargetPos());
                        if(manyRouteLineTimes == 1) {
                            rideRouteOverlay.removeFromMap();
                        }
                        rideRouteOverlay.addToMap();
                    } else {
                        drawErrorLine();
                    }
                } else {
                    drawErrorLine();
                }
                if(manyRouteLineTimes == userActivityList.size()) {
                    safePd.dismiss();
                    manyRouteLineTimes = 0;
                    addMarkers();
                    LatLngBounds.Builder b = LatLngBounds.builder();
                    b.include(new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude()));
                    for(UserActivity ua : userActivityList) {
                        b.include(new LatLng(ua.getPoi().getLocation().get(1), ua.getPoi().getLocation().get(0)));
                    }
                    LatLngBounds bounds = b.build();
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                }
            }
        });
    }

    /**
     * Adds the start marker and then one numbered marker per stop. It runs only after a round's
     * routes are drawn, because aMap.clear at the start of each search wipes every marker.
     */
    private void addMarkers() {
        aMap.addMarker(new MarkerOptions()
                .position(AMapUtil.convertToLatLng(mStartPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start))
                .title("起点"));
        int l = userActivityList.size();
        for(int i=0; i<l; i++) {
            UserActivity ua = userActivityList.get(i);
            // Each stop gets a freshly inflated marker view, so every bitmap carries its own
            // number.
            View view = LayoutInflater.from(RouteSearchActivity.this).inflate(R.layout.view_mengniu_poi_marker, null);
            view.findViewById(R.id.tvMarker).setBackgroundResource(R.drawable.ic_have_diff_poi);
            TextView tvMarker = (TextView)view.findViewById(R.id.tvMarker);
            // The number shown is the stop's 1-based distanceIndex, which the last route planning
            // set.
            tvMarker.setText(String.valueOf(ua.distanceIndex));

            // The view is turned into a bitmap icon, so text set after this point would not appear
            // on the marker.
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
            aMap.addMarker(new MarkerOptions().position(new LatLng(ua.getPoi().getLocation().get(1), ua.getPoi().getLocation().get(0)))
                    .icon(bitmapDescriptor).title(ua.getPoi().getName() + "\n" + ua.getPoi().getAddress()));
        }
    }

    /**
     * Resets all four mode icons to their 02 drawables, marks the current mode with its 01
     * drawable, and then searches. A routeType that matches no case leaves every icon unselected.
     */
    private void changeRouteType() {
        ivRouteDrive.setBackgroundResource(R.drawable.car02);
        ivRouteBus.setBackgroundResource(R.drawable.bus02);
        ivRouteWalk.setBackgroundResource(R.drawable.walk02);
        ivRouteRide.setBackgroundResource(R.drawable.bike02);
        switch (routeType) {
            case ROUTE_TYPE_DRIVE:
                ivRouteDrive.setBackgroundResource(R.drawable.car01);
                break;
            case ROUTE_TYPE_BUS:
                ivRouteBus.setBackgroundResource(R.drawable.bus01);
                break;
            case ROUTE_TYPE_WALK:
                ivRouteWalk.setBackgroundResource(R.drawable.walk01);
                break;
            case ROUTE_TYPE_RIDE:
                ivRouteRide.setBackgroundResource(R.drawable.bike01);
                break;
        }
        searchRouteResult();
    }

    private void searchRouteResult() {
        // Clears overlays, markers and error lines from the previous mode before new results
        // arrive.
        aMap.clear();
        manyRouteLineTimes = 0;
        // Shown here and dismissed by the listener, after the single drive reply or after the last
        // leg of the other modes.
        safePd.show();
        switch (routeType) {
            case ROUTE_TYPE_DRIVE:
                routeOfDrive();
                break;
            case ROUTE_TYPE_WALK:
            // Bus, walk and ride share the leg-by-leg planner. routeOfUnDrive picks the query type
            // by routeType.
            case ROUTE_TYPE_BUS:
            case ROUTE_TYPE_RIDE:
                routeOfUnDrive();
                break;
        }
    }

    private void routeOfDrive() {
        // Entries whose poi_location does not have exactly two values sort to the front. The rest
        // are ordered by straight-line distance from the origin. For example, stops 800 m and 300
        // m away end up as 300 m, then 800 m.
        Collections.sort(userActivityList, (o1, o2) -> {
            if (o1.getPoi_location().size() != 2) {
                return o2.getPoi_location().size() != 2 ? 0 : -1;
            }
            if (o2.getPoi_location().size() != 2) {
                return 1;
            }
            LatLng latLng1 = new LatLng((Double) o1.getPoi_location().get(1), (Double) o1.getPoi_location().get(0));
            LatLng latLng2 = new LatLng((Double) o2.getPoi_location().get(1), (Double) o2.getPoi_location().get(0));
            double distance1 = AMapUtils.calculateLineDistance(AMapUtil.convertToLatLng(mStartPoint), latLng1);
            double distance2 = AMapUtils.calculateLineDistance(AMapUtil.convertToLatLng(mStartPoint), latLng2);
            return Double.compare(distance1, distance2);
        });
        // Numbers the sorted stops from 1, so the marker labels follow distance order.
        int l = userActivityList.size();
        for(int i=0; i<l; i++) {
            userActivityList.get(i).distanceIndex = i+1;
        }

        // After sorting, the last entry is the farthest stop and becomes the route's destination.
        List<Double> location = userActivityList.get(userActivityList.size() - 1).getPoi().getLocation();
        mEndPoint = new LatLonPoint(location.get(1), location.get(0));
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
        // With two or more stops, every stop except the farthest becomes a waypoint, in sorted
        // order.
        if(userActivityList.size() > 1) {
            List<UserActivity> onWayUAList = new ArrayList<>();
            onWayUAList.addAll(userActivityList);
            // The int argument selects List.remove(int), so the last entry is dropped by position.
            onWayUAList.remove(userActivityList.size()-1);
            throughPointList = new ArrayList<>();
            for(UserActivity ua : onWayUAList) {
                LatLonPoint latLonPoint = new LatLonPoint(ua.getPoi().getLocation().get(1), ua.getPoi().getLocation().get(0));
                throughPointList.add(latLonPoint);
            }
        }

        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, throughPointList, null, "");// 参数依次为起终点、驾车策略、途经点、避让区域、避让道路
        // The search runs asynchronously, and its result arrives in onDriveRouteSearched.
        mRouteSearch.calculateDriveRouteAsyn(query);

    }

    // 按距离起点由近到远依次规划每一段路线
    private void routeOfUnDrive() {
        // A copy is used so that chosen stops can be removed while userActivityList keeps every
        // entry.
        List<UserActivity> list = new ArrayList<>();
        list.addAll(userActivityList);
        LatLonPoint startPoint = mStartPoint;
        int prevIndex = -1;
        while(list.size() > 0) {
            UserActivity currentUA = null;
            // -1 marks that no candidate has been seen yet, so the first stop checked always
            // becomes the current choice.
            double nearestDistance = -1;
            for(UserActivity ua : list) {
                LatLng latLng = new LatLng(ua.getPoi().getLocation().get(1), ua.getPoi().getLocation().get(0));
                // Distance is measured from mStartPoint, not from the moving startPoint, so legs
                // go in order of distance from the origin.
                double distance = AMapUtils.calculateLineDistance(AMapUtil.convertToLatLng(mStartPoint), latLng);
                if(distance < nearestDistance || nearestDistance == -1) {
                    currentUA = ua;
                    nearestDistance = distance;
                }
            }
            // The copy is non-empty here, so a stop is always found. This guard only protects the
            // loop.
            if(currentUA == null) {
                break;
            }
            // Counts how many stops have already been picked. With 3 stops, the picks get 3-3+1=1,
            // then 3-2+1=2, then 3-1+1=3.
            currentUA.distanceIndex = userActivityList.size() - list.size() +1;
            // The first leg stores -1, which drawErrorLine reads as "starts at the origin".
            currentUA.prevIndex = prevIndex;
            LatLonPoint endPoint = new LatLonPoint(currentUA.getPoi().getLocation().get(1), currentUA.getPoi().getLocation().get(0));
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            // Each leg starts where the previous leg ended, so the queries form one chain from the
            // origin through every stop.
            startPoint = endPoint;
            // Stored as a position in userActivityList, which drawErrorLine later resolves with
            // get.
            prevIndex = userActivityList.indexOf(currentUA);
            // All queries are sent within this one loop. Their replies come back later through the
            // listener, one per stop.
            switch (routeType) {
                case ROUTE_TYPE_BUS:
                    String city = AMapUtil.getHaveTagLocation().getCity();
                    RouteSearch.BusRouteQuery busQuery = new RouteSearch.BusRouteQuery(fromAndTo, 0, city, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
                    mRouteSearch.calculateBusRouteAsyn(busQuery);
                    break;
                case ROUTE_TYPE_WALK:
                    RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
                    mRouteSearch.calculateWalkRouteAsyn(query);
                    break;
                case ROUTE_TYPE_RIDE:
                    RouteSearch.RideRouteQuery rideQuery = new RouteSearch.RideRouteQuery(fromAndTo, 0);
                    mRouteSearch.calculateRideRouteAsyn(rideQuery);
                    break;
            }
            list.remove(currentUA);
        }
    }

    // 路线规划失败时，用红色虚线连接该段的起点和终点
    private void drawErrorLine() {
        // Picks the failed leg by the current reply count: the stop whose distanceIndex equals
        // manyRouteLineTimes is taken as the leg's end.
        LatLng start = null;
        LatLng end = null;
        for(UserActivity ua : userActivityList) {
            if(ua.distanceIndex == manyRouteLineTimes) {
                end = new LatLng(ua.getPoi().getLocation().get(1), ua.getPoi().getLocation().get(0));
                // For example, a failure on the second reply matches the stop numbered 2, and the
                // line starts at the stop that its prevIndex points to.
                if(ua.prevIndex < 0) {
                    start = AMapUtil.convertToLatLng(mStartPoint);
                } else {
                    UserActivity prevUA = userActivityList.get(ua.prevIndex);
                    start = new LatLng(prevUA.getPoi().getLocation().get(1), prevUA.getPoi().getLocation().get(0));
                }
                break;
            }
        }
        // When no stop matches the count, nothing is drawn.
        if(start != null) {
            List<LatLng> list = new ArrayList<>();
            list.add(start);
            list.add(end);
            PolylineOptions options = new PolylineOptions();
            options.addAll(list);
            options.width(10f);
            options.color(Color.parseColor("#FF0000"));
            options.setDottedLine(true);
            aMap.addPolyline(options);
        }
    }

}
