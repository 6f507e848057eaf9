/*
 * Places children in three equal square columns, filling each row left to right.
 */
package com.selnotec.main.widget.nineGrid;

import java.util.LinkedList;
import java.util.List;

public class SquareGridPosHelper extends GridPosHelper {

    private int size = -1; // gridViewWidth
    private int spacing = 0; // row/column spacing

    @Override
    public void configure(int size, int spacing) {

        this.size = size;
        this.spacing = spacing;
    }

    @Override
    public List<int[]> computeRects(int childrenCount) {

        List<int[]> rects = new LinkedList<>();

        // Zero children give an empty list, which makes the grid's height 0.
        if (childrenCount == 0) {
            return rects;
        }

        int columnCount = 3;

        // Integer division; size 300 with spacing 5 gives (300 - 10) / 3 = 96, and index 4 falls
        // in row 2, column 2 at {101, 101, 197, 197}.
        int width = (this.size - this.spacing * (columnCount - 1)) / columnCount;
        int height = width;

        for (int index = 0; index < childrenCount; index++) {
            // Position of current: Row & Column
            int rowNum = index / columnCount + 1;
            int columnNum = index % columnCount + 1;

            int x = (columnNum - 1) * (width + spacing);
            int y = (rowNum - 1) * (height + spacing);

            int[] rect = new int[]{x, y, x + width, y + height};
            rects.add(rect);
        }
        return rects;
    }
}
