/*
 * Holds a grid position as column and row, plus a Point and the View placed there.
 */
package com.privenor.view.freesizedraggablelayout;

import android.graphics.Point;
import android.view.View;

public class DraggableCell {

    private Point point;
    private int column;
    private int row;
    private View view;

    /**
     * Starts at column 0, row 0 with no point and no view.
     */
    public DraggableCell() {
        this(null, 0, 0, null);
    }

    /**
     * Shares the source's Point and View objects, so changing that Point through either cell shows
     * in both.
     */
    public DraggableCell(DraggableCell draggableCell) {
        setPoint(draggableCell.getPoint());
        setColumn(draggableCell.getColumn());
        setRow(draggableCell.getRow());
        setView(draggableCell.getView());
    }

    public DraggableCell(Point point, int column, int row, View view) {
        setPoint(point);
        setColumn(column);
        setRow(row);
        setView(view);
    }

    /**
     * Ignores point and view: cells at column 2, row 1 match even with different views; a null
     * argument throws.
     */
    public boolean isSameCell(DraggableCell draggableCell) {
        return column == draggableCell.getColumn()
                && row == draggableCell.getRow();
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public Point getPoint() {
        return point;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getColumn() {
        return column;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getRow() {
        return row;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

}
