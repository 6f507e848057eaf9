/*
 * Display state for a conference entry, built with a fixed type and then filled in through setters
 * with icon, text and color resources, a count, a state and an extra value. Each field starts at a
 * default: the resource ids at -1, the count, state and extra at 0. STATE_COLORS offers three
 * color resources that callers can pick from by position.
 */
package com.selnotec.main.viewData;

import com.yun.qiao.iminc.R;
import com.selnotec.main.objects.RankedItem;

public class ConfStateInfo {
    /**
     * Three entries, so valid positions are 0 to 2; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public final static int[] STATE_COLORS =
        {R.color.text_gray, R.color.conf_type_speaking, R.color.conf_type_no_connect};

    private int type = -1;
    /**
     * Resource ids stay -1 until their setters run, so readers should treat -1 as unset rather
     * than pass it on as a resource.
     */
    private int colorRes = -1;
    private int flags = 0;
    private int iconRes = -1;
    private int textRes = -1;
    private int count = 0;
    private int state = 0;
    private int extra = 0;
    private int rank = -1;
    private int sort = 0;
    private RankedItem[] members = null;

    public ConfStateInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getIconRes() {
        return this.iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getTextRes() {
        return this.textRes;
    }

    public void setTextRes(int textRes) {
        this.textRes = textRes;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public int getExtra() {
        return this.extra;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
