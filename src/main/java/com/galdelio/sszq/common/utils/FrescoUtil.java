/*
 * Loads an image from a Uri into a SimpleDraweeView with Fresco. The image is decoded at the
 * view's layout size, rendered progressively, never rotated, and plays animations automatically.
 */
package com.galdelio.sszq.common.utils;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoUtil {

    /**
     * 显示大图
     * @param sdView
     * @param uri
     */
    public static void showBigPictureUseFrescoView(SimpleDraweeView sdView , Uri uri) {

        RotationOptions rotationOptions = RotationOptions.forceRotation(RotationOptions.NO_ROTATION);
        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(uri)
                        .setProgressiveRenderingEnabled(true)
                        .setRotationOptions(rotationOptions)//旋转
                        .setLocalThumbnailPreviewsEnabled(true)
                        .setResizeOptions(new ResizeOptions(sdView.getLayoutParams().width, sdView.getLayoutParams().height))//裁切大小
                        .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                .setOldController(sdView.getController())//清空旧的控制器
                .setAutoPlayAnimations(true) // 设置自动播放动画
                .build();
        sdView.setController(controller);
    }
}
