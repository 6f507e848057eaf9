/*
 * Keeps process-wide maps of image and video buckets, keyed by bucket id and loaded from
 * MediaQueryUtil on first use or on refresh; init must supply the ContentResolver first.
 * getLatestMedia merges those buckets into a synthetic "Recent" bucket with id "-1" that holds the
 * newest items by modified date. getImageList and getVideoList always refresh, store that Recent
 * bucket under key "-1" and return every bucket as a list.
 */
package com.selnotec.main.misc;

import android.content.ContentResolver;
import android.content.Context;
import android.support.annotation.Nullable;

import com.selnotec.main.viewData.mediadata.MediaBucket;
import com.selnotec.main.viewData.mediadata.MediaItem;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MediaListCache {

    private static MediaListCache instance;

    /**
     * Set by the first init call only; later calls with another context keep the first resolver.
     */
    private ContentResolver contentResolver;

    /**
     * Besides MediaQueryUtil's keys, key "-1" holds the Recent bucket once getImageList has run.
     * collectItems skips that key, so Recent never feeds itself.
     */
    private HashMap<String, MediaBucket> imageBuckets = new HashMap<>();

    private HashMap<String, MediaBucket> videoBuckets = new HashMap<>();

    public static MediaListCache getInstance(){
        if (instance == null){
            instance = new MediaListCache();
        }
        return instance;
    }

    public void init(Context context){
        if (contentResolver == null){
            contentResolver = context.getContentResolver();
        }
    }

    private MediaBucket createLatestEntry(int mediaType){
        MediaBucket latestBucket = new MediaBucket("-1",mediaType);
        latestBucket.setBucketPath("Recent");
        // The count of 200 caps the merged list and also sets how many positions are read from
        // each bucket.
        latestBucket.setCount(200);
        return latestBucket;
    }

    @Nullable
    public MediaBucket getLatestMedia(int type, boolean refresh){
        MediaBucket latestBucket = createLatestEntry(type);
        switch (type){
            case 0:
                loadImageBuckets(refresh);
                collectItems(imageBuckets, latestBucket);
                break;
            case 1:
                loadVideoBuckets(refresh);
                collectItems(videoBuckets, latestBucket);
                break;
            case 2: {
                loadImageBuckets(refresh);
                loadVideoBuckets(refresh);
                // Video keys get a "video:" prefix, so a video bucket with the same id as an image
                // bucket sits beside it instead of replacing it. If both use "7", they become "7"
                // and "video:7".
                HashMap<String, MediaBucket> allBuckets = new HashMap<>(imageBuckets);
                for (Map.Entry<String, MediaBucket> entry : videoBuckets.entrySet()){
                    if (!"-1".equals(entry.getKey())){
                        allBuckets.put("video:" + entry.getKey(), entry.getValue());
                    }
                }
                collectItems(allBuckets, latestBucket);
                break;
            }
            default:
                return null;
        }
        if (latestBucket.getItems().size() == 0){
            return null;
        }
        return latestBucket;
    }

    private void collectItems(HashMap<String, MediaBucket> buckets, MediaBucket latestBucket) {
        LinkedList<MediaItem> items = new LinkedList<>();
        for (Map.Entry<String, MediaBucket> entry : buckets.entrySet()){
            if ("-1".equals(entry.getKey())){
                continue;
            }
            // Each bucket is asked for positions 0 to count - 1, and insertSorted drops any null
            // item.
            for (int i = 0; i < latestBucket.getCount(); i++){
                insertSorted(entry.getValue().getItems().getAt(i), items, latestBucket.getCount());
            }
        }
        latestBucket.addItems(items);
    }

    /**
     * Keeps items sorted newest first. A new item goes before the first strictly older one, so
     * ties land after existing items with the same date; then the tail is cut to count, with no
     * cut when count is negative. With dates 9, 5, 2 and count 3, inserting 5 gives 9, 5, 5, 2,
     * and then 2 is dropped.
     */
    private void insertSorted(@Nullable MediaItem newItem, LinkedList<MediaItem> items, int count){
        if (newItem == null)
            return;
        if (items.size() != 0){
            boolean inserted = false;
            for (int i = 0; i < items.size(); i++){
                if (items.get(i).getModifiedDate() < newItem.getModifiedDate()){
                    items.add(i, newItem);
                    inserted = true;
                    break;
                }
            }
            if (!inserted){
                items.addLast(newItem);
            }
        } else {
            items.add(newItem);
        }
        if (count >= 0) {
            while (items.size() > count) {
                items.removeLast();
            }
        }
    }

    private void loadImageBuckets(boolean refresh) {
        // An empty cache always reloads, even without refresh.
        if (!refresh && imageBuckets.size() > 0){
            return;
        }
        HashMap<String, String> thumbnailMap = MediaQueryUtil.queryThumbnailPaths(contentResolver);
        // A null thumbnail map keeps the previous image buckets.
        if (thumbnailMap != null){
            imageBuckets = MediaQueryUtil.queryImageBuckets(contentResolver, thumbnailMap);
        }
    }

    private void loadVideoBuckets(boolean refresh) {
        if (!refresh && videoBuckets.size() > 0){
            return;
        }
        // Unlike images, the video map is replaced on every load.
        videoBuckets = MediaQueryUtil.queryVideoBuckets(contentResolver);
    }

    public List<MediaBucket> getImageList() {
        MediaBucket latestBucket = getLatestMedia(0, true);
        if (latestBucket != null){
            imageBuckets.put("-1",latestBucket);
        }
        // Entries come in HashMap iteration order, which is unspecified, so the Recent bucket has
        // no fixed position in the result.
        HashList<String, MediaBucket> bucketList = new HashList<>();
        for (Map.Entry<String, MediaBucket> entry : imageBuckets.entrySet()){
            bucketList.putLast(entry.getKey(), entry.getValue());
        }
        return bucketList.values();
    }

    public List<MediaBucket> getVideoList() {
        MediaBucket latestBucket = getLatestMedia(1, true);
        if (latestBucket != null){
            videoBuckets.put("-1",latestBucket);
        }
        HashList<String, MediaBucket> bucketList = new HashList<>();
        for (Map.Entry<String, MediaBucket> entry : videoBuckets.entrySet()){
            bucketList.putLast(entry.getKey(), entry.getValue());
        }
        return bucketList.values();
    }
}
