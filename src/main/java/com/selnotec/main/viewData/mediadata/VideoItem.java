package com.selnotec.main.viewData.mediadata;

/**
 * A video: besides the media item, its media store id (for the thumbnail) and display name.
 */
public class VideoItem extends MediaItem {
    private String id;
    private String videoName;

    @Override
    public int getType() {
        return 1;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
}
