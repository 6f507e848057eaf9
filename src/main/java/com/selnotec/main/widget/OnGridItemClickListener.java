/*
 * Callback that receives the GridItem resolved from a grid click.
 */
package com.selnotec.main.widget;

/**
 * 所有GridView的item被点击时响应的接口.
 */
public interface OnGridItemClickListener {
    void onItemClick(GridItem item);
}
