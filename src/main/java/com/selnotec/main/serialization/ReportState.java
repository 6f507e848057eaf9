/*
 * Holds one report option's title, summary, tag, selection, level and enabled, visible and pinned
 * flags, and can travel in a Parcel. writeToParcel and the private constructor use the same field
 * order. Each boolean goes into the parcel as one byte, 1 for true and 0 for false.
 */
package com.selnotec.main.serialization;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportState implements Parcelable {

    /**
     * Used by the platform to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ReportState> CREATOR = new Creator<ReportState>() {
        @Override
        public ReportState createFromParcel(Parcel source) {
            return new ReportState(source);
        }

        @Override
        public ReportState[] newArray(int size) {
            return new ReportState[size];
        }
    };
    private String title;
    private String summary;
    private String tag;
    private boolean selected = false;
    /**
     * -1 until setLevel is called, and it keeps that value across parceling.
     */
    private int level = -1;
    private boolean enabled = false;
    private boolean visible = false;
    private boolean pinned = false;

    /**
     * Must read fields in exactly the order writeToParcel writes them; a new field has to be added
     * to both methods at the same position.
     */
    private ReportState(Parcel source) {
        title = source.readString();
        summary = source.readString();
        tag = source.readString();
        selected = source.readByte() != 0;
        level = source.readInt();
        enabled = source.readByte() != 0;
        visible = source.readByte() != 0;
        pinned = source.readByte() != 0;
    }

    public ReportState(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isEnabled() {
        return visible;
    }

    public void setEnabled(boolean enabled) {
        this.visible = enabled;
    }

    public boolean isVisible() {
        return enabled;
    }

    public void setVisible(boolean val) {
        this.enabled = val;
    }

    public boolean isPinned() {
        return pinned;
    }

    /**
     * Returns whether the value changed: from false, setPinned(true) returns true; called again
     * with true, it returns false and leaves the field unchanged.
     */
    public boolean setPinned(boolean val) {
        if (pinned == val) return false;
        pinned = val;
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(tag);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(level);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (pinned ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
