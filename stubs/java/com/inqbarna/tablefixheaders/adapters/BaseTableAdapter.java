// Stands in for TableFixHeaders' BaseTableAdapter (com.inqbarna.tablefixheaders, not served by any registry): only the members this app calls.
package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Cells of a TableFixHeaders. Rows run from -1 to getRowCount() - 1 and columns from -1 to
 * getColumnCount() - 1: row -1 is the fixed header row, column -1 the fixed first column, and
 * (-1, -1) the corner. getWidth(-1) and getHeight(-1) size the fixed ones. Views are recycled
 * by getItemViewType, which returns 0 to getViewTypeCount() - 1.
 */
public abstract class BaseTableAdapter {
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * The table lays out all its cells again.
     */
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract View getView(int row, int column, View convertView, ViewGroup parent);

    public abstract int getWidth(int column);

    public abstract int getHeight(int row);

    public abstract int getItemViewType(int row, int column);

    public abstract int getViewTypeCount();
}
