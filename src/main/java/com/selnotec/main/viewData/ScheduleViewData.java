/*
 * An IndexedViewData2 of SettingItem carrying expanded, enabled and hidden flags and a count; the
 * int constructor fixes the type at 100.
 */
package com.selnotec.main.viewData;

public class ScheduleViewData extends IndexedViewData2<SettingItem> {
    private boolean expanded = false;
    private boolean enabled = false;
    private int startIndex = 0;
    private int endIndex = 0;
    private boolean hidden = false;
    private int count = 0;

    public ScheduleViewData(int index) {
        super(100, index);
    }

    public ScheduleViewData(String key) {
        super(key);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getResourceIdOf(int status) {
        // Boxes the status as an Integer key and returns the position that items.valueIndex
        // reports for it.
        return items.valueIndex(Integer.valueOf(status));
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

}
