/*
 * Holds the display data of one list row: a primary and secondary title, an optional source view
 * data object, a separate title, a tag, and selection, visibility and enabled flags. Rows start
 * unselected, hidden and enabled.
 */
package com.selnotec.main.viewData;

import android.support.annotation.Nullable;

public class ListItemData {
    private String primary = ""; // 一级标题
    private String secondary = ""; // 二级标题
    private BaseViewData source = null;
    /**
     * Unlike the other strings this starts as null, so getTitle returns null until setTitle is
     * called.
     */
    private String title;
    private String tag = "";
    private boolean selected = false;
    private boolean visible = false;
    private boolean enabled = true;

    public ListItemData() {
    }

    public ListItemData(BaseViewData viewData) {
        this.source = viewData;
    }

    /**
     * Null arguments are stored as given and replace the empty-string defaults, so getPrimary and
     * getSecondary can return null.
     */
    public ListItemData(@Nullable String primary, @Nullable String secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(@Nullable String str) {
        this.primary = str;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(@Nullable String str) {
        this.secondary = str;
    }

    public BaseViewData getSource() {
        return source;
    }

    public void setSource(BaseViewData source) {
        this.source = source;
    }

    public void setTag(String mTag) {
        this.tag = mTag;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
