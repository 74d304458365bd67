// Stands in for CameraView's AspectRatio (com.google.android.cameraview, a fork not served by any registry): only the members this app calls.
package com.google.android.cameraview;

/**
 * A width:height ratio such as 4:3.
 */
public class AspectRatio {
    private final int mX;
    private final int mY;

    private AspectRatio(int x, int y) {
        mX = x;
        mY = y;
    }

    public static AspectRatio of(int x, int y) {
        return new AspectRatio(x, y);
    }

    @Override
    public String toString() {
        return mX + ":" + mY;
    }
}
