/*
 * Tracks which media files a picker has chosen, keyed by file path, in two ordered lists:
 * selectingList holds the working choice that checkbox clicks change, and selectedList holds a
 * committed copy. Clicks go through onClickCheckedDataChanged to handleCheckedChange. That method
 * adds or removes the item, keeps each item's selected flag in step with its list membership, and
 * moves the running totalSize by the item's size. copySelectingToSelected and commitSelected copy
 * one list into the other, so a caller can save the working choice or restore it later.
 * checkIsAbleToAdd lets the caller refuse an addition, with a toast, before the lists change.
 */
package com.selnotec.main.viewData.mediadata;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.FileUtils2;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.messaging.ToastHelper;
import com.selnotec.main.viewData.options.BaseOptions;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ImageSelectHandle {
    /**
     * Running sum of getSize() for items added and removed through handleCheckedChange and
     * selectSingleItem. Other methods that change the lists leave it alone, so it matches the
     * lists only while changes go through those two paths.
     */
    long totalSize = 0;
    /**
     * Committed selection; it is protected so a subclass can swap in a list it was given.
     */
    protected HashList<String, MediaItem> selectedList;
    /**
     * Working selection keyed by media path in insertion order; the add and remove helpers keep
     * each item's selected flag in step with its membership here.
     */
    HashList<String, MediaItem> selectingList;

    public ImageSelectHandle() {
        selectedList = new HashList<>();
        selectingList = new HashList<>();
        AppLogger.logInfo("dev_user", "ImageSelectHandle:ImageSelectHandle:42: ImageSelectHandle new  selectedList=" + selectedList);
        AppLogger.logCallerStack();
    }

    public MediaItem getCurrentItem(String path) {
        AppLogger.logInfo("dev_user", "ImageSelectHandle:getCurrentItem:48:");
        return selectingList.get(path);
    }

    public List<MediaItem> getCurrentDataList() {
        AppLogger.logInfo("dev_user", "ImageSelectHandle:getCurrentDataList:58: size=" + selectingList.size() + ",selectingList=" + selectingList);
        AppLogger.logCallerStack();
        return selectingList.values();
    }

    public MediaItem getSelectingItemAt(int i) {
        return selectingList.getAt(i);
    }

    public MediaItem getSelectedItemAt(int i) {
        return selectedList.getAt(i);
    }

    public HashList<String, MediaItem> getSelectingList() {
        return selectingList;
    }

    public HashList<String, MediaItem> getSelectedList() {
        return selectedList;
    }

    public List<String> getSelectingPaths() {
        MediaItem mediaItem;
        List<String> paths = new LinkedList<>();
        for (Iterator<MediaItem> it = selectingList.values().iterator(); it.hasNext(); ) {
            mediaItem = it.next();
            paths.add(mediaItem.getMediaPath());
        }
        return paths;
    }

    /**
     * Returns the matching items in selection order, cast to ImageItem; items of any other type
     * are skipped.
     */
    public List<ImageItem> getSelectingImages() {
        MediaItem mediaItem;
        List<ImageItem> paths = new LinkedList<>();
        for (Iterator<MediaItem> it = selectingList.values().iterator(); it.hasNext(); ) {
            mediaItem = it.next();
            // type 0 is an image item
            if (mediaItem.getType() == 0) {
                paths.add((ImageItem) mediaItem);
            }
        }
        return paths;
    }

    public boolean isSelecting(String path) {
        return selectingList.containsKey(path);
    }

    public boolean isSelected(String path) {
        return selectedList.containsKey(path);
    }

    public int getSelectedCount() {
        return selectedList.size();
    }

    /**
     * Single-select add: every current item is unflagged and its size subtracted before the list
     * is emptied, so once the caller adds the new item's size, totalSize equals that one item's
     * size. Example: items of 3 and 4 give a total of 7, and picking an item of 5 gives 7-3-4+5 =
     * 5.
     */
    private void selectSingleItem(MediaItem mediaItem) {
        for (MediaItem m : selectingList.values()) {
            m.setSelected(false);
            updateTotalSize(m, false);
        }
        selectingList.clear();
        AppLogger.logTrace("dev_user", "ImageSelectHandle:addOneSelectingItemByCheckBox:121:");
        addSelectingItem(mediaItem);
    }

    /**
     * Rebuilds the working list from the committed one, in committed order, and flags each item as
     * selected again. It is the reverse direction of copySelectingToSelected, and totalSize is not
     * recalculated.
     */
    public void commitSelected() {
        MediaItem mediaItem;
        selectingList.clear();
        AppLogger.logTrace("dev_user", "ImageSelectHandle:addSelectedToSelectingList:130:");
        for (int i = 0, len = selectedList.size(); i < len; i++) {
            mediaItem = selectedList.getAt(i);
            mediaItem.setSelected(true);
            selectingList.putLast(mediaItem.getMediaPath(), mediaItem);
        }
    }

    /**
     * Empties the committed list, then fills it with the working list's keys and items in the same
     * order.
     */
    public void copySelectingToSelected() {
        selectedList.clear();
        for (int i = 0, len = selectingList.size(); i < len; i++) {
            selectedList.putLast(selectingList.keyAt(i), selectingList.getAt(i));
        }
    }

    /**
     * Returns true only when the path is non-empty and the file exists. A missing file is also
     * dropped from the selection through removeItem. An empty or null path returns false without
     * touching anything.
     */
    public boolean removeItemIfMissing(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (FileUtil.fileExists(path)) {
            return true;
        }
        removeItem(path);
        return false;
    }

    public void addSelectingItem(MediaItem mediaItem) {
        AppLogger.logInfo("dev_user", "ImageSelectHandle:addSelectingItemByImageCheckBox:164:item=" + mediaItem);
        if (mediaItem == null) {
            return;
        }
        mediaItem.setSelected(true);
        selectingList.putLast(mediaItem.getMediaPath(), mediaItem);
        AppLogger.logInfo("dev_user", "ImageSelectHandle:addSelectingItemByImageCheckBox:170:path=" + mediaItem.getMediaPath());
    }

    private void removeSelectingItem(MediaItem mediaItem) {
        mediaItem.setSelected(false);
        selectingList.remove(mediaItem.getMediaPath());
        AppLogger.logTrace("dev_user", "ImageSelectHandle:removeSelectingItemByImageCheckBox:183:");
    }

    public int getSelectingCount() {
        return selectingList.size();
    }

    /**
     * Drops every working item whose file no longer exists. Returns false if any item was dropped,
     * and true if all files exist or the list is empty.
     */
    public boolean removeMissingSelectingItems() {
        MediaItem item;
        boolean r = true;
        for (int i = 0; i < selectingList.size(); i++) {
            item = selectingList.getAt(i);
            if (!FileUtil.fileExists(item.getMediaPath())) {
                removeItem(item.getMediaPath());
                r = false;
                // The index steps back after a removal so that the entry which moves up into this
                // slot is checked on the next pass instead of being skipped.
                i--;
            }
        }
        return r;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * A null item leaves the total unchanged.
     */
    void updateTotalSize(MediaItem mediaItem, boolean isIncrement) {
        if (mediaItem == null) {
            return;
        }
        totalSize = isIncrement ? totalSize + mediaItem.getSize() : totalSize - mediaItem.getSize();
    }

    /**
     * In this class only the working list is changed; an empty or null path is ignored.
     */
    protected void removeItem(String path) {
        AppLogger.logTrace("dev_user", "ImageSelectHandle:removeItem:226:path=" + path);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        selectingList.remove(path);
    }

    /**
     * Unflags every working item before emptying the list, so items shown elsewhere stop appearing
     * checked; totalSize stays as it was.
     */
    public void clearAllSelecting() {
        AppLogger.logTrace("dev_user", "ImageSelectHandle:clearAllSelectingMapAndList:234:");
        AppLogger.logCallerStack();
        for (MediaItem mediaItem : selectingList.values()) {
            mediaItem.setSelected(false);
        }
        selectingList.clear();
    }

    /**
     * The checks run in a fixed order, and the first failure shows its toast and returns false.
     * The file must exist. Its size in MB must not exceed getSizeLimit() unless that limit is -1.
     * The working count must be below getMaxCount() unless image compression is on or the max is
     * -1. Last, the path type must suit the mode from getGridColumns().
     */
    public boolean checkIsAbleToAdd(String path, BaseOptions opt) {
        if (!FileUtil.fileExists(path)) {
            ToastHelper.showMessageRes(MainApp.getInstance(), R.string.file_is_inexist);
            AppLogger.logError("dev_user", "MediaBucketSelectHandler:checkIsAbleToAdd:172:path=" + path);
            return false;
        }
        // Example: with a size limit of 10, a 12.5 MB file is refused with the size message, while
        // a limit of -1 passes it on to the count check.
        double size = FileUtil.getFileSizeMb(path);
        // -1 means no limit
        if (opt.getSizeLimit() != -1L &&
                size > opt.getSizeLimit()) {
            AppLogger.logError("dev_user", "ImageSelectHandle:checkIsAbleToAdd:233: size="
                    + opt.getSizeLimit() + ",string =" + opt.getSizeLimitMessage());
            ToastHelper.showMessage(MainApp.getInstance(), opt.getSizeLimitMessage());
            return false;
        } else if (!opt.getCompressImage() && opt.getMaxCount() != -1 &&
                getSelectingCount() >= opt.getMaxCount()) {
            // Example: with a max of 9 and 9 items already selecting, a tenth is refused; the >=
            // test keeps the list at the max for callers that respect this result.
            ToastHelper.showMessage(MainApp.getInstance(), opt.getUploadHint());
            AppLogger.logError("dev_user", "ImageSelectHandle:checkIsAbleToAdd:260:");
            return false;
        }
        // 0: images only, 1: playable videos only, other values: no type check
        switch (opt.getGridColumns()) {
            case 0:
                if (!FileUtils2.isImage(path, false)) {
                    AppLogger.logError("dev_user", "ImageSelectHandle:checkIsAbleToAdd:242:");
                    ToastHelper.showMessageRes(MainApp.getInstance(), R.string.only_select_image);
                    return false;
                }
                break;
            case 1:
                if (!FileUtils2.isMovie(path)) {
                    AppLogger.logError("dev_user", "ImageSelectHandle:checkIsAbleToAdd:250:");
                    ToastHelper.showMessageRes(MainApp.getInstance(), R.string.only_select_playable_video_format);
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Acts only on a path already in the working list, so here a click can uncheck or reselect an
     * existing item but cannot bring in a new one; unknown paths are logged and ignored.
     */
    public void onClickCheckedDataChanged(String path, boolean add, boolean isSingleSelect) {
        MediaItem mediaItem = selectingList.get(path);
        if (mediaItem == null) {
            AppLogger.logError("dev_user", "ImageSelectHandle:onClickCheckedDataChanged:256:");
            return;
        }
        handleCheckedChange(mediaItem, add, isSingleSelect);
    }

    /**
     * The membership change comes first, then totalSize moves by this item's size in the direction
     * of add. In single-select mode an add replaces the whole working list.
     */
    void handleCheckedChange(MediaItem mediaItem, boolean add, boolean isSingleSelect) {
        if (isSingleSelect) {
            if (add) selectSingleItem(mediaItem);
            else
                removeSelectingItem(mediaItem);
        } else if (add) addSelectingItem(mediaItem);
        else
            removeSelectingItem(mediaItem);
        updateTotalSize(mediaItem, add);
    }

    /**
     * Clears the current data list and the working selection, then appends a fresh flagged
     * ImageItem for the path to the committed list, which is not cleared first.
     */
    public void selectOnly(String path) {
        getCurrentDataList().clear();
        clearAllSelecting();
        ImageItem item = new ImageItem();
        item.setMediaPath(path);
        item.setSelected(true);
        // The size is the MB figure truncated to a whole number, so a 2.7 MB file stores 2.
        item.setSize((long) FileUtil.getFileSizeMb(path));
        selectedList.putLast(path, item);
    }

    /**
     * Makes the path the only working item: the current data list is cleared and given the new
     * item, the old working items are unflagged and dropped, then the new item is added and
     * flagged. Its size is never set here and totalSize does not change.
     */
    public void selectAndAddItem(String path) {
        ImageItem item = new ImageItem();
        item.setMediaPath(path);
        getCurrentDataList().clear();
        getCurrentDataList().add(item);
        clearAllSelecting();
        addSelectingItem(item);
    }

    /**
     * Empties both lists without unflagging the items or resetting totalSize.
     */
    public void clean() {
        AppLogger.logTrace("dev_user", "ImageSelectHandle:clean:347:");
        selectedList.clear();
        selectingList.clear();
    }

}
