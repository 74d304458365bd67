/*
 * A plain holder with no logic. isGet defaults to false, so a new badge reads as not earned, and
 * both image ids stay 0 until they are set.
 */
package com.galdelio.sszq.common.entities;

/**
 * An achievement badge: imgId0 is shown while not earned, imgId1 once earned.
 */
public class Achievement {

    private String name;
    private int imgId0;
    private int imgId1;
    private boolean isGet;

    public Achievement() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImgId0() {
        return imgId0;
    }

    public void setImgId0(int imgId0) {
        this.imgId0 = imgId0;
    }

    public int getImgId1() {
        return imgId1;
    }

    public void setImgId1(int imgId1) {
        this.imgId1 = imgId1;
    }

    public boolean isGet() {
        return isGet;
    }

    public void setIsGet(boolean isGet) {
        this.isGet = isGet;
    }
}
