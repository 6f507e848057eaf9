/*
 * Declares filter layout, menu, container and size fields on the search toolbar activity; no code
 * here reads or changes them after their initial values.
 */
package com.selnotec.main.activity.base;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnotec.main.widget.menu.expandmenu.ExpandMenuLayout;

public abstract class BaseActivityWithRightFilter extends BaseActivityWithSearchToolbar {


    private LinearLayout filterLayout = null;
    private ExpandMenuLayout filterMenu = null;
    private RelativeLayout filterContainer = null;
    private int filterWidth = 0;
    private int filterHeight = 0;

}
