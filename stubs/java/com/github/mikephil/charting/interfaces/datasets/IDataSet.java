// Stand-in for the unserved MPAndroidChart library (3.0.x API): only the members this app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    String getLabel();

    /** The colour of the value (or stack segment, or slice) at this index; the colours repeat. */
    int getColor(int index);

    /** 0 when the app set none. */
    int getValueTextColor();
}
