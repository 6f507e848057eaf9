/*
 * Describes one option group tied to a MonthViewData context: a fixed type, a title, a subtitle, a
 * count, and parallel arrays of names and ids. close() collapses the group, and
 * setSelectable(true) also reopens it, while setSelectable(false) leaves the collapsed state
 * alone. count is stored on its own and is not derived from the arrays.
 */
package com.selnotec.main.viewData;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 选择组数据
 */
public class OptionGroupData {
    private int type = 0; // 类型
    private String title = "";
    private int count = 0;//总数
    private String subtitle = "";
    /**
     * names and ids are set independently, so nothing here keeps their lengths equal to each other
     * or to count.
     */
    private String[] names = null;//名字数组
    private String[] ids = null;//id数组
    private MonthViewData context = null;
    private boolean selectable = false; // 是否可用
    private boolean closed = false; // 是否折叠

    public OptionGroupData(int type, @NonNull MonthViewData context) {
        this.type = type;
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String[] getNames() {
        return names;
    }

    public void setNames(@Nullable String[] names) {
        this.names = names;
    }

    public String[] getIds() {
        return ids;
    }

    public void setIds(@Nullable String[] ids) {
        this.ids = ids;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(@Nullable String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    /**
     * A closed group that is made selectable opens again; making it unselectable later does not
     * close it.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (this.selectable) { // 设置为可用时展开组
            this.closed = false;
        }
    }

    /**
     * 获取Group Type
     */
    public int getType() {
        return type;
    }

    public MonthViewData getContext() {
        return context;
    }
}
