/*
 * Builds AMap markers for points of interest. createMengNiuPoiMarker inflates a layout whose
 * label, background and flag reflect the POI's channel, visit state and win flag, and turns it
 * into a bitmap icon. It attaches the POI to the marker so a click handler can read it back. The
 * inflated view carries its anchor in its tag, which createMengNiuPoiMarker reads before placing
 * the icon. createPoiMarker draws a plain POI with the unclicked descriptor, and
 * createBitmapDescriptorOfPoi can also build the clicked, blue-backed one; the class also holds
 * one static shared location and converts LatLonPoint values to LatLng.
 */
package com.galdelio.mengniu.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.entities.MNPoi;
import com.galdelio.sszq.common.entities.Poi;

import java.util.ArrayList;
import java.util.List;

public class AMapUtil {

    /**
     * Fractional position of the icon's anchor within its width (x) and height (y), passed from
     * createPoiMarkerView to the caller through the view tag.
     */
    static class Anchor{
        float x;
        float y;
    }

    public static Marker createMengNiuPoiMarker(Context context, MNPoi poi, AMap aMap) {
        // A POI with no tasks gets no marker, and the caller receives null; tasks itself must not
        // be null.
        if (poi == null || poi.tasks.size() == 0) {
            return null;
        }

        View view = createPoiMarkerView(context, poi, 1f);
        // The cast relies on createPoiMarkerView always storing an Anchor as the tag.
        Anchor anchor = (Anchor) view.getTag();

        Marker marker;
        // The location list holds longitude at index 0 and latitude at index 1, so the indices are
        // swapped to build the LatLng.
        LatLng latLng = new LatLng(poi.location.get(1), poi.location.get(0));
        // zIndex 3 places these markers above the zIndex 2 markers from createPoiMarker.
        marker = aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .zIndex(3)
                .anchor(anchor.x, anchor.y)
                .icon(BitmapDescriptorFactory.fromView(view)));

        // The POI is stored on the marker so later handling can recover it from a tapped marker.
        marker.setObject(poi);
        return marker;
    }

    public static Marker createPoiMarker(Context context, Poi poi, AMap aMap) {

        Marker marker;
        // Same longitude-then-latitude order as for MNPoi; the casts assume the list holds Double
        // values.
        LatLng latLng = new LatLng((Double) poi.getLocation().get(1), (Double) poi.getLocation().get(0));
        // Plain markers always start with the unclicked look.
        BitmapDescriptor markerIcon = createBitmapDescriptorOfPoi(context, false);
        marker = aMap.addMarker(new MarkerOptions()
                .position(latLng).zIndex(2).anchor(0.5f, 0.5f)
                .icon(markerIcon));

        marker.setObject(poi);
        return marker;
    }

    /**
     * alpha is applied to the whole view before it is turned into a bitmap.
     */
    private static View createPoiMarkerView(Context context, MNPoi poi, float alpha) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_mengniu_poi_marker, null);
        TextView tvMarker = (TextView) view.findViewById(R.id.tvMarker);
        ImageView ivFlag = (ImageView) view.findViewById(R.id.ivFlag);

        // The anchor defaults to the centre; only a POI with win_flag 1 moves y, to a value fixed
        // per channel.
        AMapUtil.Anchor anchor = new AMapUtil.Anchor();
        anchor.x = 0.5f;
        anchor.y = 0.5f;

        // This null check must come before the switch, because switching on a null String throws
        // NullPointerException; a null channel gets the same look as the default case.
        if (poi.mengniu_first_channel == null) {
            tvMarker.setText("新");
            if (!poi.isVisit) {
                tvMarker.setBackgroundResource(R.drawable.poi_other_no_visit);
            } else {
                tvMarker.setBackgroundResource(R.drawable.poi_other);
            }
            if (poi.win_flag == 1) {
                anchor.y = 0.765f;
            }
        } else {
            switch (poi.mengniu_first_channel) {
                case "现代":
                    tvMarker.setText("现");
                    if (!poi.isVisit) {
                        tvMarker.setBackgroundResource(R.drawable.poi_modern_no_visit);
                    } else {
                        tvMarker.setBackgroundResource(R.drawable.poi_modern);
                    }
                    if (poi.win_flag == 1) {
                        anchor.y = 0.6875f;
                    }
                    break;
                // This case sets no label text, so the text comes from the layout.
                case "传统":
                    if (!poi.isVisit) {
                        tvMarker.setBackgroundResource(R.drawable.poi_tradition_no_visit);
                    } else {
                        tvMarker.setBackgroundResource(R.drawable.poi_tradition);
                    }
                    if (poi.win_flag == 1) {
                        anchor.y = 0.75f;
                    }
                    break;
                case "20店":
                    tvMarker.setText("20");
                    if (!poi.isVisit) {
                        tvMarker.setBackgroundResource(R.drawable.poi_twenty_store_no_visit);
                    } else {
                        tvMarker.setBackgroundResource(R.drawable.poi_twenty_store);
                    }
                    if (poi.win_flag == 1) {
                        anchor.y = 0.725f;
                    }
                    break;
                case "MA":
                    tvMarker.setText("MA");
                    if (!poi.isVisit) {
                        tvMarker.setBackgroundResource(R.drawable.poi_ma_no_visit);
                    } else {
                        tvMarker.setBackgroundResource(R.drawable.poi_ma);
                    }
                    if (poi.win_flag == 1) {
                        anchor.y = 0.725f;
                    }
                    break;
                case "校园":
                    tvMarker.setText("校");
                    if (!poi.isVisit) {
                        tvMarker.setBackgroundResource(R.drawable.poi_school_no_visit);
                    } else {
                        tvMarker.setBackgroundResource(R.drawable.poi_school);
                    }
                    if (poi.win_flag == 1) {
                        anchor.y = 0.714f;
                    }
                    break;
                // "库房" and any unknown channel share the generic look.
                case "库房":
                default:
                    tvMarker.setText("新");
                    if (!poi.isVisit) {
                        tvMarker.setBackgroundResource(R.drawable.poi_other_no_visit);
                    } else {
                        tvMarker.setBackgroundResource(R.drawable.poi_other);
                    }
                    if (poi.win_flag == 1) {
                        anchor.y = 0.765f;
                    }
                    break;
            }
        }

        // The flag is shown only for win_flag 1, the same case that moved the anchor.
        if (poi.win_flag == 1) {
            ivFlag.setVisibility(View.VISIBLE);
        } else {
            ivFlag.setVisibility(View.GONE);
        }

        view.setAlpha(alpha);
        // The tag is the only route by which the anchor reaches createMengNiuPoiMarker.
        view.setTag(anchor);
        return view;
    }

    /**
     * isClick true gives the blue round background; false leaves the background transparent.
     */
    private static View createPoiView(Context context, boolean isClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_poi_marker, null);
        if (isClick) {
            view.findViewById(R.id.rlParent).setBackgroundResource(R.drawable.round_blue_marker);
        } else {
            view.findViewById(R.id.rlParent).setBackgroundResource(R.color.transparent);
        }
        return view;
    }

    public static BitmapDescriptor createBitmapDescriptorOfPoi(Context context, boolean isClick) {
        View view = createPoiView(context, isClick);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
        return bitmapDescriptor;
    }

    /**
     * Process-wide location shared through the getter and setter; it is null until set, and
     * nothing here clears it.
     */
    private static AMapLocation haveTagLocation;

    public static AMapLocation getHaveTagLocation() {
        return haveTagLocation;
    }

    public static void setHaveTagLocation(AMapLocation haveTagLocation) {
        AMapUtil.haveTagLocation = haveTagLocation;
    }

    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * Keeps the input order; an empty list gives an empty result.
     */
    public static ArrayList<LatLng> convertArrList(List<LatLonPoint> shapes) {
        ArrayList<LatLng> lineShapes = new ArrayList<>();
        for (LatLonPoint point : shapes) {
            LatLng latLngTemp = AMapUtil.convertToLatLng(point);
            lineShapes.add(latLngTemp);
        }
        return lineShapes;
    }
}
