/*
 * Keeps the user's saved emoticons, newest first and capped at 100, in step with command-49
 * messages. Sub-commands 0 to 4 add entries, load the full set, apply incremental changes, delete,
 * and refresh add times. Each handler edits emoticonMap by file name, calls trimToLimit to re-sort
 * and cap it, and then notifies listeners with a key naming the kind of change. A placeholder
 * entry named ADD_FAKE_FILE_NMAME, built by createFakeAddEntry, gets one extra slot in trimToLimit
 * and hasRoom. The map is created lazily, so it exists again after release once any handler or
 * getEmoticonMap runs.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.processPM.FileUploadProcess;
import com.selnotec.main.viewData.RecordInfo;

public class EmoticonManager extends ListenerHolder {

    /**
     * Keyed by file name. trimToLimit re-sorts the map after every change, so the insertion
     * position does not decide the final order.
     */
    private HashList<String, RecordInfo> emoticonMap = new HashList<String, RecordInfo>();

    public void registerHandlers(final BaseActivity activity) {

        activity.registerHandler(49, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                FileUploadProcess pm = FileUploadProcess.fromBundle(msg.getData());
                int subCMD = pm.getSubCMD();
                switch (subCMD) {
                    case 0:
                        handleAdd(pm);
                        break;
                    case 1:
                        handleInit(pm);
                        break;
                    case 2:
                        handleAdditional(pm);
                        break;
                    case 3:
                        handleDelete(pm);
                        break;
                    case 4:
                        handleMoveToFirst(pm);
                        break;
                }
            }
        });

    }

    /**
     * Updates only the add time of each named entry; the new order comes from the sort in
     * trimToLimit, so a larger time moves an emoticon toward the front. The named entries must
     * already be in the map.
     */
    private void handleMoveToFirst(FileUploadProcess pm) {

        int count = pm.getUploadCount();
        if (emoticonMap == null) {
            emoticonMap = new HashList<String, RecordInfo>();
        }

        for (int i = 0; i < count; i++) {
            long time = pm.getAddTime(i);
            String szFileName = pm.getFileName(i);

            emoticonMap.get(szFileName).setAddTime(time);

            AppLogger.logDebug("EmoticonFG handleMoveToFirstEmoticon time=" + time + " ,name= "
                    + szFileName);
        }
        trimToLimit();
        notifyDataChanged("notify_key_update");

    }

    /**
     * Applies a mixed batch: entries with a zero time are removed by name, and the rest are stored
     * as new records with their image url kept in the remark.
     */
    private void handleAdditional(FileUploadProcess pm) {

        int count = pm.getUploadCount();
        if (emoticonMap == null) {
            emoticonMap = new HashList<String, RecordInfo>();
        }

        int deleteCount = 0;
        for (int i = 0; i < count; i++) {
            String szFileName = pm.getFileName(i);
            String szUrl = pm.getImageUrl(i);
            long time = pm.getAddTime(i);

            // a zero time marks a deleted entry
            if (time == 0) {
                deleteCount++;
                emoticonMap.remove(szFileName);
            } else {
                RecordInfo info = new RecordInfo();
                info.setName(szFileName);
                info.setRemark(szUrl);
                info.setAddTime(time);
                emoticonMap.putFirst(szFileName, info);
            }
        }

        AppLogger.logDebug("EmoticonFG handleAdditionalEmoticon count=" + count
                + " ,deleteCount= " + deleteCount);
        trimToLimit();
        notifyDataChanged("notify_key_refresh");
    }

    /**
     * Names that are not in the map are skipped.
     */
    private void handleDelete(FileUploadProcess pm) {

        int count = pm.getUploadCount();
        if (emoticonMap == null) {
            emoticonMap = new HashList<String, RecordInfo>();
        }

        String szFileName;
        for (int i = 0; i < count; i++) {
            szFileName = pm.getFileName(i);
            if (emoticonMap.containsKey(szFileName)) {
                emoticonMap.remove(szFileName);
            }
        }

        AppLogger.logDebug("EmoticonFG handleDeleteEmoticon count=" + count);

        trimToLimit();
        notifyDataChanged("notify_key_delete");

    }

    private void handleAdd(FileUploadProcess pm) {
        int count = pm.getUploadCount();
        if (emoticonMap == null) {
            emoticonMap = new HashList<String, RecordInfo>();
        }

        for (int i = 0; i < count; i++) {
            String szFileName = pm.getFileName(i);
            String szUrl = pm.getImageUrl(i);
            long time = pm.getAddTime(i);

            RecordInfo info = new RecordInfo();
            info.setName(szFileName);
            info.setRemark(szUrl);
            info.setAddTime(time);
            emoticonMap.putFirst(szFileName, info);
        }

        AppLogger.logDebug("EmoticonFG handleEmoticonAdd count=" + count);

        trimToLimit();
        notifyDataChanged("notify_key_update");
        // An add sends two notifications, an update and then a refresh.
        notifyDataChanged("notify_key_refresh");

    }

    /**
     * Replaces the whole set. Entries are appended in reply order, but trimToLimit then sorts them
     * by time anyway.
     */
    private void handleInit(FileUploadProcess pm) {
        if (emoticonMap != null) {
            emoticonMap.clear();
        } else {
            emoticonMap = new HashList<String, RecordInfo>();
        }

        int count = pm.getUploadCount();

        for (int i = 0; i < count; i++) {

            long time = pm.getAddTime(i);
            String szName = pm.getFileName(i);
            String szUrl = pm.getImageUrl(i);

            RecordInfo info = new RecordInfo();
            info.setAddTime(time);
            info.setName(szName);
            info.setRemark(szUrl);
            emoticonMap.putLast(szName, info);
        }
        AppLogger.logDebug("EmoticonFG handleEmoticonInit count=" + count);
        trimToLimit();
        notifyDataChanged("notify_key_refresh");
    }

    public HashList<String, RecordInfo> getEmoticonMap() {
        if (emoticonMap == null) {
            emoticonMap = new HashList<String, RecordInfo>();
        }
        return emoticonMap;
    }

    /**
     * Its add time of Integer.MAX_VALUE sorts it ahead of every entry with a smaller time, so it
     * stays first after trimToLimit. The entry is only returned; callers decide whether to put it
     * into the map.
     */
    public RecordInfo createFakeAddEntry() {
        RecordInfo info = new RecordInfo();
        info.setName("ADD_FAKE_FILE_NMAME");
        info.setAddTime(Integer.MAX_VALUE);
        info.setRemark("");
        return info;
    }

    /**
     * The comparator returns 1 when the first time is smaller, so larger add times come first and
     * equal times compare as equal.
     */
    public void trimToLimit() {
        if (emoticonMap == null) {
            emoticonMap = new HashList<String, RecordInfo>();
        }
        // newest first
        emoticonMap.sortByValue(new ObjectComparator<RecordInfo>() {
            @Override
            public int compare(RecordInfo o1, RecordInfo o2) {
                long v1 = o1.getAddTime();
                long v2 = o2.getAddTime();
                if (v1 < v2) {
                    return 1;
                }
                if (v1 == v2) {
                    return 0;
                }

                return -1;
            }
        });

        // the fake "add" entry does not count towards the limit of 100
        int nLimit = emoticonMap.containsKey("ADD_FAKE_FILE_NMAME") ?
                101 : 100;
        // After the sort the oldest entries sit at the end, so removing from the end drops them;
        // e.g. 103 entries that include the placeholder, with a limit of 101, lose the two oldest.
        while (emoticonMap.size() > nLimit) {
            emoticonMap.removeLast();
        }
    }

    @Override
    public void release() {
        super.release();
        if (emoticonMap != null) {
            emoticonMap.clear();
            emoticonMap = null;
        }
    }

    /**
     * True while a real emoticon can still be added. Without the placeholder, 99 entries give true
     * and 100 give false; with it, 100 give true and 101 give false. Before any map exists the
     * answer is false.
     */
    public boolean hasRoom() {
        if (emoticonMap == null) {
            return false;
        }
        if (emoticonMap.containsKey("ADD_FAKE_FILE_NMAME")) {
            return  (emoticonMap.size() < 101);
        } else {
            return  (emoticonMap.size() < 100);
        }
    }

    /**
     * True only when the map exists and has no entry under this key.
     */
    public boolean onMemberDelete(String szMemberHash) {
        return emoticonMap != null && !emoticonMap.containsKey(szMemberHash);
    }

}
