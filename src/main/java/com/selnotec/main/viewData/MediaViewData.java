/*
 * Entry of type 4 that adds counters, level, ordering fields (priority, sort order, group),
 * visibility and expansion flags, an image URL and a path to the base entry. It draws its head
 * through ImageEngine with the web app default shown first, supplies a built-in icon for two
 * indexes, and stores extra string arrays and long values per int key in HashLists created on
 * first use.
 */
package com.selnotec.main.viewData;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.imageEngine.ImageEngine;

public class MediaViewData extends BaseViewData {
    private String caption  = "";


    private int count = 0;

    private int level = 0;
    private boolean active = false;

    /**
     * Priority, sort order and group all start at -1. ViewDataRegistry sorts by ascending
     * priority, so entries never given a priority come before any with priority 0 or more.
     */
    private int priority = -1;
    private int sortOrder = -1;
    private int groupId = -1;

    private boolean expanded = false;
    private boolean visible = false;


    private int status = -1;
    private String imageUrl = "";
    private String path = null;

    private int sequence = -1;
    private HashList<Integer, String[]> stringArrays;
    private HashList<Integer, Long> longValues;



    /**
     * This constructor always sets type 4; the key constructor takes the type from the key
     * instead.
     */
    public MediaViewData(int index) {
        super(4, index);
    }

    public MediaViewData(String key) {
        super(key);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getCount() {
        return count;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return  active;
    }
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The name is the last path segment with h_ in front, e.g. /data/img/a.png gives h_a.png. A
     * null, empty or slash-free path gives an empty string, and a path ending in a slash gives
     * just h_.
     */
    public String getThumbnailName() {
        if (TextUtils.isEmpty(path))
            return "";
        int pos = path.lastIndexOf('/');
        if (pos != -1)
            return  "h_" + path.substring(pos + 1);
        return  "";
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * This override replaces the base lookup entirely, so the status-icon and type checks in
     * BaseViewData never apply to these entries.
     */
    @Override
    public void loadImage(BaseActivity activity, ImageView view) {
        ImageEngine imageEngine = activity.getMainApp().getImageEngine();
        // The app's head is loaded from its address (the memo); the default web app head stands until then.
        imageEngine.setWebAppDefault(view);
        imageEngine.displayHead(activity, view, this, null);
    }

    /**
     * Only indexes 21 and 22 get the app_icon drawable. Any other index, or a null activity,
     * returns null, so callers need their own fallback.
     */
    public Drawable getDrawable(BaseActivity activity) {
        if (activity == null)
            return null;
        ImageEngine imageEngine = activity.getMainApp().getImageEngine();
        Drawable drawable = null;
        if(getIndex()==21||getIndex()==22){
            drawable = imageEngine.getIcon("app_icon");
        }
        return  drawable;
    }
    
    /**
     * Returns null both when nothing was ever stored and when the key is absent.
     */
    public String[] getStringArray(int key) {
        return  stringArrays != null? stringArrays.get(key) : null;
    }

    public void putStringArray(int key, String[] values) {
        if (stringArrays == null)
            stringArrays = new HashList<>();
        stringArrays.putLast(key, values);
    }

    /**
     * A missing store and a missing key both read as 0, so a stored 0 cannot be told apart from an
     * absent value.
     */
    public long getLongValue(int key) {
        if (longValues != null) {
            Long value = longValues.get(key);
            return  value != null? value: 0;
        }
        return 0;
    }

    public void putLongValue(int key, long value) {
        if (longValues == null)
            longValues = new HashList<>();
        longValues.putLast(key, value);
    }


    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
