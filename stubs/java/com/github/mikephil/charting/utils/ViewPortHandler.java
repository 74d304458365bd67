// Stand-in for the unserved MPAndroidChart library (3.0.x API): only the members this app calls.
package com.github.mikephil.charting.utils;

/**
 * Handed to value formatters; the app's formatters don't read it, so it carries no state.
 */
public class ViewPortHandler {
}
