/*
 * Shows one advertisement image and reports taps to ADDialogFragment through its static Handler.
 * onAttach takes the ADInfo and the image server prefix from the arguments. onCreateView loads the
 * image with Fresco and records whether it loaded. Two click listeners turn taps into messages:
 * what 1 with the ADInfo when a loaded image is tapped, and what 2, to close, otherwise. When the
 * handler is null, nothing is sent.
 */
package com.galdelio.sszq.common.fragments;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.ADInfo;
import com.galdelio.sszq.common.widgets.ADDialogFragment;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 广告界面
 * 
 */
public class ADFragment extends Fragment {

    /**
     * Argument key for the prefix that is put in front of the ad photo path to form the image URI.
     */
    public static final String IMG_SERVER_ADDRESS = "img_server_address";

    SimpleDraweeView sdView;

    View view;
    private ADInfo adInfo;
    private String imgServerAddress;
    //广告是否加载成功
    private boolean isLoadSuccess;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // With no arguments, adInfo stays null, no image is requested, and any tap on the image
        // sends the close message.
        if (getArguments() == null) return;
        adInfo = getArguments().getParcelable("adInfo");
        imgServerAddress = getArguments().getString(IMG_SERVER_ADDRESS);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept in a field and inflated only once. Later onCreateView calls reuse
        // it, but the lookup and both listeners are set again each time.
        if (null == view) {
            view = inflater.inflate(R.layout.fm_ad_info, container, false);
        }
        sdView = (SimpleDraweeView) view.findViewById(R.id.sdView);
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getAd_photo())) {
            // The URI is plain concatenation with no separator added, so the prefix and the photo
            // path must join correctly on their own.
            Uri uri = Uri.parse(imgServerAddress + adInfo.getAd_photo());

            ControllerListener controllerListener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    isLoadSuccess = true;
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    isLoadSuccess = false;
                }
            };

            // Passing the old controller lets Fresco reuse it when the view is set up again.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setControllerListener(controllerListener)
                    .setOldController(sdView.getController()).build();

            sdView.setController(controller);
        }

        sdView.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                // The handler is looked up on every click; a null handler means the message is
                // simply not sent.
                Handler handler = ADDialogFragment.getHandler();
                //加载广告失败 关闭广告
                if (!isLoadSuccess) {
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }

                    return;
                }
                //点击了广告
                if (adInfo != null && !TextUtils.isEmpty(adInfo.getAd_photo()) && handler != null) {
                    // The ADInfo travels as obj, so the receiver knows which ad was tapped.
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = adInfo;
                    handler.sendMessage(message);
                }
            }
        });
        // A tap on the root outside the image closes the ad; taps on the image are handled by its
        // own listener above.
        view.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                Handler handler = ADDialogFragment.getHandler();
                //关闭广告
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
            }
        });
        return view;
    }
}
