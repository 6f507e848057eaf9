package com.selnotec.main.viewData.mediadata;

/**
 * A picture: besides the media item, when it was added (seconds) and its thumbnail file.
 */
public class ImageItem extends MediaItem {
    private long addTime;
    private String thumbnailPath;

    @Override
    public int getType() {
        return 0;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
