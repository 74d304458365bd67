/*
 * Runs an endless "breathing" fade on a view: alpha goes 0 to 1 and back to 0 in each cycle, then
 * the cycle starts again. One overload uses a fixed 2000 ms cycle and the other uses the duration
 * the caller passes.
 */
package com.galdelio.sszq.common.utils;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

/**
 * 动画辅助类
 */

public class AnimationUtil {

    /**
     * 呼吸灯动画
     */
    public static void breathingLampAnimation(View v) {
        PropertyValuesHolder valuesHolder =
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 0f);

        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(v,valuesHolder)
                .setDuration(2000);
        // A repeat count of -1 is ObjectAnimator.INFINITE. The animator is not returned, so
        // callers get no handle to stop it.
        anim.setRepeatCount(-1);
        anim.setRepeatMode(ObjectAnimator.RESTART);
        anim.start();
    }

    /**
     * 呼吸灯动画
     */
    public static void breathingLampAnimation(View v , long duration) {
        PropertyValuesHolder valuesHolder =
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 0f);

        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(v,valuesHolder)
                .setDuration(duration);
        anim.setRepeatCount(-1);
        anim.setRepeatMode(ObjectAnimator.RESTART);
        anim.start();
    }


}
