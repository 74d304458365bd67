// Stands in for CameraView (com.google.android.cameraview, a fork not served by any registry): only the members this app calls.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A camera preview without a camera device behind it: the preview is a plain black view, start
 * opens the "camera" at once (onCameraOpened), stop closes it (onCameraClosed), and takePicture
 * hands the callbacks a small plain grey JPEG in the picture size's proportions. Settings are
 * only kept.
 */
public class CameraView extends View {
    /** Width of the JPEG that takePicture makes. */
    private static final int PICTURE_WIDTH = 320;
    private static final float MAX_ZOOM = 10f;

    /** Whether the old Camera API drives the preview; this stand-in has neither API behind it. */
    public boolean isUseCamera1;

    private final List<Callback> mCallbacks = new ArrayList<>();
    private boolean mOpened;
    private int mFacing;
    private int mFlash;
    private boolean mAutoFocus;
    private int mZoom;
    private AspectRatio mAspectRatio = AspectRatio.of(4, 3);
    private int mPictureWidth = 4;
    private int mPictureHeight = 3;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void start() {
        mOpened = true;
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onCameraOpened(this);
        }
    }

    public void stop() {
        if (!mOpened) return;
        mOpened = false;
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onCameraClosed(this);
        }
    }

    public boolean isCameraOpened() {
        return mOpened;
    }

    /**
     * The picture arrives later on the main thread, as from a device; nothing is taken while the
     * camera is closed.
     */
    public void takePicture() {
        if (!mOpened) return;
        post(() -> {
            byte[] data = makePicture();
            for (Callback callback : new ArrayList<>(mCallbacks)) {
                callback.onPictureTaken(this, data);
            }
        });
    }

    private byte[] makePicture() {
        int height = Math.max(1, PICTURE_WIDTH * mPictureHeight / mPictureWidth);
        Bitmap bitmap = Bitmap.createBitmap(PICTURE_WIDTH, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    public void setAspectRatio(AspectRatio ratio) {
        mAspectRatio = ratio;
    }

    public void setPictureSize(int width, int height) {
        mPictureWidth = width;
        mPictureHeight = height;
    }

    public void setAutoFocus(boolean autoFocus) {
        mAutoFocus = autoFocus;
    }

    public boolean getAutoFocus() {
        return mAutoFocus;
    }

    /**
     * @param facing 0 back, 1 front
     */
    public void setFacing(int facing) {
        mFacing = facing;
    }

    public int getFacing() {
        return mFacing;
    }

    /**
     * @param flash 0 off, 1 on
     */
    public void setFlash(int flash) {
        mFlash = flash;
    }

    public void setZoom(int zoom) {
        mZoom = zoom;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    /**
     * Told about the camera opening, closing, failing to open, and pictures taken.
     */
    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }

        public void onCameraOpenFailed(Exception e) {
        }
    }
}
