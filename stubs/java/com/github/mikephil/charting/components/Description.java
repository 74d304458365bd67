// Stand-in for the unserved MPAndroidChart library (3.0.x API): only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * The chart's description text; the app only switches it off.
 */
public class Description extends ComponentBase {
}
