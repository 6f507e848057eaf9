/*
 * Holds one folder of media items of a single type, keyed by media path in insertion order, with a
 * name, a path and a count that is set separately. addItems fills it from a scanned list.
 * getImageList and getVideoList hand the items back as the concrete item type, but only when the
 * bucket's type matches: 0 for images, 1 for videos.
 */
package com.selnotec.main.viewData.mediadata;

import android.text.TextUtils;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MediaBucket {
    private String bucketName;
    private String bucketPath;
    private int mediaType;
    /**
     * Stays -1 until setCount is called, and is independent of how many entries items holds.
     */
    private int count = -1;
    private HashList<String, MediaItem> items;
    public MediaBucket(String bucketName, int mediaType) {
        this.bucketName = bucketName;
        this.mediaType = mediaType;
        this.items = new HashList<>();
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getBucketPath() {
        return bucketPath;
    }

    public void setBucketPath(String bucketPath) {
        this.bucketPath = bucketPath;
    }

    /**
     * Appends each item keyed by its media path, keeping the order of the source list.
     */
    public void addItems(LinkedList<MediaItem> android_items) {
        MediaItem item;
        for (Iterator<MediaItem> it = android_items.iterator(); it.hasNext(); ) {
            item = it.next();
            this.items.putLast(item.getMediaPath(), item);
        }
    }

    public int getMediaType() {
        return mediaType;
    }

    public HashList<String, MediaItem> getItems() {
        return items;
    }

    /**
     * Builds a new list on each call. A bucket that is not for images logs an error and returns
     * null, so callers must check. Each item is cast to ImageItem, which relies on a type 0 bucket
     * holding only image items.
     */
    public LinkedList<ImageItem> getImageList() {
        LinkedList<ImageItem> r = new LinkedList<>();
        // type 0 is an image bucket
        if (mediaType == 0) {
            MediaItem mediaItem;
            for (Iterator<MediaItem> it = items.values().iterator(); it.hasNext(); ) {
                mediaItem = it.next();
                r.add((ImageItem) mediaItem);
            }
        } else {
            AppLogger.logError("dev_user", "MediaBucket:getImageList:78: error type=" + mediaType);
            return null;
        }
        return r;
    }

    /**
     * An empty or null path is ignored.
     */
    public void removeItem(String path) {
        if (!TextUtils.isEmpty(path)) {
            items.remove(path);
        }
    }

    /**
     * Works like getImageList but for type 1: it returns a new list, or null for any other type.
     */
    public List<VideoItem> getVideoList() {
        List<VideoItem> r = new ArrayList<>();
        // type 1 is a video bucket
        if (mediaType == 1) {
            MediaItem mediaItem;
            for (Iterator<MediaItem> it = items.values().iterator(); it.hasNext(); ) {
                mediaItem = it.next();
                r.add((VideoItem) mediaItem);
            }
        } else {
            AppLogger.logError("dev_user", "MediaBucket:getVideoList:94:error type=" + mediaType);
            return null;
        }
        return r;
    }

    public void setCount(int mBucketImagesCount) {
        this.count = mBucketImagesCount;
    }

    public int getCount() {
        return count;
    }

    public void clearItems() {
        items.clear();
    }
}
