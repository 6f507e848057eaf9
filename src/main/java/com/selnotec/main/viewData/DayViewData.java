/*
 * Holds one selectable day entry in a group. The group id and day number are fixed at
 * construction, alongside a title, a subtitle and a selected flag. It also owns a DayDetail keyed
 * by the same day number and exposes that detail's title and count through pass-through methods.
 */
package com.selnotec.main.viewData;

import android.support.annotation.NonNull;

public class DayViewData {

    private int groupId;
    private int dayNumber;
    private String title;
    private String subtitle;
    private boolean selected;
    private DayDetail detail;

    public DayViewData(int groupId, int dayNumber) {
        this.groupId = groupId;
        this.dayNumber = dayNumber;
        // The detail is created here and has no setter, so getDetail and the pass-through methods
        // always have an object to work on.
        this.detail = new DayDetail(dayNumber);
    }

    public int getGroupId() {
        return groupId;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @NonNull
    public DayDetail getDetail() {
        return detail;
    }

    public String getDetailTitle() {
        return detail.getTitle();
    }

    public int getDetailCount() {
        return detail.getCount();
    }

    public void setDetailCount(int count) {
        detail.setCount(count);
    }
}
