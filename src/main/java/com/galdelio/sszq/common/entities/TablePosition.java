/*
 * A plain pair of ints with no checks; both stay 0 until set.
 */
package com.galdelio.sszq.common.entities;

/**
 * Row and column of a table cell.
 */
public class TablePosition {

    private int row;
    private int column;

    public TablePosition() {
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }
}
