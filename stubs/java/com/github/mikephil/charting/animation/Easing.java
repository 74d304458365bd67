// Stand-in for the unserved MPAndroidChart library (3.0.x API): only the members this app calls.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
