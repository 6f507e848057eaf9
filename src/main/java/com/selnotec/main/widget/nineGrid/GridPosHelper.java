/*
 * Defines how grid children are placed: a caller first passes the total size and gap to configure,
 * then asks computeRects for one {left, top, right, bottom} int array per child, in child order.
 * Results depend on the last configure call.
 */
package com.selnotec.main.widget.nineGrid;

import java.util.List;

abstract class GridPosHelper {

    //-----------------------------------------------------------------------------------------------
    // 通知helper "size" 代表总的宽高，"spacing" 表示子view直接间隔.
    //-----------------------------------------------------------------------------------------------
    public abstract void configure(int size, int spacing);

    //-----------------------------------------------------------------------------------------------
    // 传入一个总的item数量，然后当前view的大小宽高均是 “size”，根据这个通过“configure”方法
    // 传入的大小，再加上当前的item，然后返回每个item的left,top,right,bottom四个参数，根据这个就能
    // 确定item的位置了。
    //-----------------------------------------------------------------------------------------------
    public abstract List<int[]> computeRects(int childrenCount);
}
