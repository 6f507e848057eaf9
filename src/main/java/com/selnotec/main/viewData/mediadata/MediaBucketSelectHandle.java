/*
 * Extends the selection handle to work against one MediaBucket, whose items become the source for
 * clicks and lookups. It can be built fresh, or from a saved selection state; in that case it
 * takes over the given lists and marks matching bucket items as selected. removeUnselectedItems
 * moves aside selecting items that are not in the bucket, and copySelectingToSelected appends them
 * back when the selection is committed. selectedOnly switches getCurrentDataList between the
 * working list and the bucket's items.
 */
package com.selnotec.main.viewData.mediadata;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MediaBucketSelectHandle extends ImageSelectHandle {
    private boolean selectedOnly = false;
    private MediaBucket bucket;
    /**
     * Holds selecting items set aside by removeUnselectedItems; nothing here clears it, so each
     * commit appends them again.
     */
    private ArrayList<MediaItem> removedItems = new ArrayList<>();

    public MediaBucketSelectHandle(MediaBucket mediaBucket) {
        this.bucket = mediaBucket;
    }

    public MediaBucketSelectHandle(long totalSize, boolean onlySelected, HashList<String, MediaItem> pop_media_selectingList, HashList<String, MediaItem> pop_media_selectedList,
                                   MediaBucket mediaBucket) {
        bucket = mediaBucket;
        this.selectedOnly = onlySelected;
        removedItems = new ArrayList<>();
        restoreSelection(totalSize, pop_media_selectingList, pop_media_selectedList);
    }

    /**
     * Adopts the passed lists as this handle's own. For each item whose path is in the bucket, it
     * flags both the passed item and the bucket's own object so the grid shows it checked. Each
     * selecting item's size is added on top of the passed totalSize, so a saved total of 5 with
     * selecting items of 2 and 3 ends at 10.
     */
    private void restoreSelection(long totalSize, HashList<String, MediaItem> pop_media_selectingList, HashList<String, MediaItem> pop_media_selectedList) {
        selectedList = pop_media_selectedList;
        selectingList = pop_media_selectingList;
        this.totalSize = totalSize;
        HashList<String, MediaItem> exist = bucket.getItems();
        for (MediaItem item : pop_media_selectingList.values()) {
            if (exist.containsKey(item.getMediaPath())) {
                item.setSelected(true);
                exist.get(item.getMediaPath()).setSelected(true);
            }
            updateTotalSize(item, true);
        }
        for (MediaItem item : pop_media_selectedList.values()) {
            if (exist.containsKey(item.getMediaPath())) {
                item.setSelected(true);
                exist.get(item.getMediaPath()).setSelected(true);
            }
        }
    }

    public LinkedList<ImageItem> getImageList() {
        return bucket.getImageList();
    }

    /**
     * Moves working items whose path is not in the bucket into removedItems. They drop out of this
     * view's selection but are kept for copySelectingToSelected.
     */
    public void removeUnselectedItems() {
        for (MediaItem mediaItem : selectingList.values()) {
            if (!bucket.getItems().containsKey(mediaItem.getMediaPath())) {
                selectingList.remove(mediaItem.getMediaPath());
                removedItems.add(mediaItem);
            }
        }
    }

    public String getBucketPath() {
        return bucket.getBucketPath();
    }

    @Override
    public List<MediaItem> getCurrentDataList() {
        if (selectedOnly) return bucket.getItems().values();
        else return super.getCurrentDataList();
    }

    @Override
    public MediaItem getCurrentItem(String path) {
        AppLogger.logInfo("dev_user", "MediaBucketSelectHandle:getCurrentItem:44:path=" + path + ",exist=" + bucket.getItems().get(path));
        return bucket.getItems().get(path);
    }


    /**
     * Removing a path also drops it from the bucket, so removeMissingSelectingItems and
     * removeItemIfMissing clear vanished files from both places.
     */
    @Override
    protected void removeItem(String path) {
        super.removeItem(path);
        bucket.removeItem(path);
    }

    /**
     * Looks the path up in the bucket rather than the working list, so unlike the base class a
     * click can add an item that is not yet selecting.
     */
    @Override
    public void onClickCheckedDataChanged(String path, boolean add, boolean single) {
        MediaItem mediaItem = bucket.getItems().get(path);
        if (mediaItem == null) {
            AppLogger.logError("dev_user", "MediaBucketSelectHandle:onClickCheckedDataChanged:52:item == null");
            return;
        }
        handleCheckedChange(mediaItem, add, single);
    }

    /**
     * After the base class records the path, the bucket is emptied as well.
     */
    @Override
    public void selectOnly(String path) {
        super.selectOnly(path);
        bucket.clearItems();
    }

    /**
     * The set-aside items go after the copied working items, so the committed list holds them at
     * its end.
     */
    @Override
    public void copySelectingToSelected() {
        super.copySelectingToSelected();
        for (MediaItem mediaItem : removedItems) {
            selectedList.putLast(mediaItem.getMediaPath(), mediaItem);
        }
    }

    @Override
    public void clean() {
        super.clean();
        bucket.clearItems();
        selectedOnly = false;
    }

    public void setSelectedOnly(boolean selectedOnly) {
        this.selectedOnly = selectedOnly;
    }
}
