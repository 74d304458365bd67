/*
 * Plain data holder for one map bubble, grouping a list of UserActivity entries with the map zoom
 * level and two flags about whether the grouped entries share or differ in point. Nothing here
 * computes these values; callers set them through the setters.
 */
package com.galdelio.sszq.common.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * UA列表地图模式中的气泡类
 */
public class UAMarker {
    private float mapLevel;//地图层级
    /**
     * Starts as an empty list, so the getter returns null only after a setter call with null; the
     * setter keeps the caller's own list, so the caller's later changes show here.
     */
    private List<UserActivity> userActivityList = new ArrayList<>();
    private boolean isHaveDifferentPoi;//是否有不同的poi点
    private boolean isHaveSamePoi;

    public UAMarker() {
    }

    public float getMapLevel() {
        return mapLevel;
    }

    public void setMapLevel(float mapLevel) {
        this.mapLevel = mapLevel;
    }

    public List<UserActivity> getUserActivityList() {
        return userActivityList;
    }

    public void setUserActivityList(List<UserActivity> userActivityList) {
        this.userActivityList = userActivityList;
    }

    public boolean isHaveDifferentPoi() {
        return isHaveDifferentPoi;
    }

    public void setHaveDifferentPoi(boolean haveDifferentPoi) {
        isHaveDifferentPoi = haveDifferentPoi;
    }

    public boolean isHaveSamePoi() {
        return isHaveSamePoi;
    }

    public void setHaveSamePoi(boolean haveSamePoi) {
        isHaveSamePoi = haveSamePoi;
    }

    @Override
    public String toString() {
        return "UAMarker{" +
                "mapLevel=" + mapLevel +
                ", userActivityList=" + userActivityList +
                ", isHaveDifferentPoi=" + isHaveDifferentPoi +
                ", isHaveSamePoi=" + isHaveSamePoi +
                '}';
    }
}
