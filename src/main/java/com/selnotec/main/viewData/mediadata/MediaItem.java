package com.selnotec.main.viewData.mediadata;

/**
 * One picture or video of the phone's media store, as the album and the pickers list it: its
 * file, size, dates and whether the user has ticked it. getType is 0 for a picture, 1 for a video.
 */
public abstract class MediaItem {
    private String mediaPath;
    private long size;
    private long modifiedDate;
    private boolean selected;

    public abstract int getType();

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** Seconds, as the media store gives them. */
    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
