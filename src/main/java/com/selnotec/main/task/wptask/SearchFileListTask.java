/*
 * Runs a keyword search under one cloud-disk parent key and reports the matches to the list
 * background. After rejecting key "-1", doExecute chooses a search route from fixed special keys,
 * a flag or kind decoded from the key, or the parent entry's own kind. A comprehensive search
 * always uses the per-parent file listing. Each route returns a HashList of entries or null,
 * stored in searchFiles. attach copies the entries into a unique list and sends a flag of 1 when
 * the route returned null and 0 otherwise, so an empty result is distinguished from a failed one.
 */
package com.selnotec.main.task.wptask;

import android.content.Context;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.download.FileTypeGroup;
import com.selnotec.main.offlinefile.download.TransferInfo;
import com.selnotec.main.offlinefile.netdisk.AlbumListRequest;
import com.selnotec.main.offlinefile.netdisk.BaseOpt;
import com.selnotec.main.offlinefile.netdisk.GetFileInfoOpt;
import com.selnotec.main.offlinefile.netdisk.GetInfoByFidOpt;
import com.selnotec.main.offlinefile.netdisk.GetShareInfoOpt;
import com.selnotec.main.offlinefile.netdisk.ReadFavoritesRequest;
import com.selnotec.main.offlinefile.netdisk.ReadUserFilesRequest;
import com.selnotec.main.offlinefile.netdisk.SelectDirRequest;
import com.selnotec.main.offlinefile.netdisk.SelectTypeGroupRequest;

import java.util.LinkedList;
import java.util.List;

public class SearchFileListTask extends NetDiskTask {
    /**
     * The value "-1" means no parent; doExecute and the helpers return without searching.
     */
    private String parentKeyId = "-1";
    /**
     * This page size is sent as freqNum in every search. searchFolderContents also lowers it by
     * one when it drops the PC directory item, for example from 50 to 49, and uses it as the
     * target count when paging past hidden items.
     */
    private int pageCount = 50;
    private String searchKey = null;
    private boolean isComprehensiveSearch = false;
    /**
     * Null means the search was not run or its request failed; attach turns that into result flag
     * 1.
     */
    private HashList<String, TaskInfo> searchFiles = null;

    public SearchFileListTask(CoService service, NetdiskListBackground listBg, OfflineFileMgr fileMgr,
                              String keyId, int count, String sKey, boolean isSearchAll) {
        // The name carries no key, so every search task has the same name, getSearchFileList_.
        super("getSearchFileList_", service, listBg, fileMgr);
        parentKeyId = keyId;
        pageCount = count;
        searchKey = sKey;
        isComprehensiveSearch = isSearchAll;
        AppLogger.logInfo("netDiskInfo", "TASK_getSearchFileList, onCreate, parentKeyID="
                + parentKeyId + ", pageCount=" + pageCount + ", searchKey=" + searchKey
                + ", isComprehensiveSearch=" + isComprehensiveSearch);
    }

    private BaseOpt.FileRef createSearchParams() {
        BaseOpt.FileRef params = new BaseOpt.FileRef();
        params.freqNum = pageCount;
        return params;
    }

    @Override
    public void doExecute() {
        AppLogger.logInfo("netDiskInfo", "TASK_getSearchFileList, run start, searchKey=" + searchKey
                + ", parentKeyID=" + parentKeyId + ", isComprehensiveSearch=" + isComprehensiveSearch);
        long startTime = System.currentTimeMillis();
        if ("-1".equals(parentKeyId)) {
            AppLogger.logError("errorPoint", "WPGetSearchFileListTask, cannot get file list, keyID is invalid.");
            return;
        }

        // The parent entry is fetched or created up front because the last two routes read its
        // kind, state and slice count.
        TaskInfo parentEntry = backgroundMgr.getOrCreateEntry(parentKeyId);
        // These fixed keys, a decoded flag of 1 and any comprehensive search all use the
        // per-parent listing. A key that matches several tests takes the first branch it matches,
        // so the order of the branches matters.
        if ("-1&-100&0".equals(parentKeyId) || "-2&-200&0".equals(parentKeyId)
                || TaskInfo.decodeFlag(parentKeyId) == 1
                    || "-2&-102&0".equals(parentKeyId) || isComprehensiveSearch) {
            searchFiles = searchByParentKey(parentKeyId, false, searchKey);
        } else if ("-2&-201&0".equals(parentKeyId) || "-2&-202&0".equals(parentKeyId)) {
            searchFiles = searchInFolder(parentKeyId, true, searchKey);
        } else if ("-2&-203&0".equals(parentKeyId)) {
            searchFiles = searchFavorites(searchKey);
        } else if ("-2&-204&0".equals(parentKeyId)) {
            searchFiles = searchRecentFiles(searchKey);
        } else if (TaskInfo.codeToKind(parentKeyId) != 0) { //分类存储的根目录
            int nKind = TaskInfo.codeToKind(parentKeyId);
            if (nKind == 1) {
                searchFiles = searchSharedFiles(searchKey);
            } else {
                searchFiles = searchByType(nKind, searchKey);
            }
        } else if (parentEntry.getKind() == 2) {
            searchFiles = searchByParentKey(parentKeyId, false, searchKey);
        } else {
            // For an ordinary folder, the parent's info is refreshed first and saved when
            // conversion returns non-null. The parent is announced to its current code when that
            // code is not "-1" and its state changed, or when its slice count is non-zero. Only a
            // slice count of 0 leads to a folder search; otherwise searchFiles stays null.
            int oldPropTime = parentEntry.getState();
            BaseOpt.FileInfo requestInfo = new BaseOpt.FileInfo(parentEntry);
            FileItem fileItem = GetFileInfoOpt.execute(service, fileMgr, requestInfo);
            if (convertWpFileSimple(fileItem, parentEntry.getCurrentCode()) != null) {
                parentEntry.save();
            }

            if (!"-1".equals(parentEntry.getCurrentCode()) && parentEntry.getState() != oldPropTime
                    || parentEntry.getSliceCount() != 0) {
                backgroundMgr.sendAddFiles(parentEntry.getCurrentCode(), new String[]{parentKeyId});
            }

            if (parentEntry.getSliceCount() == 0) { //找出文件夹内容
                searchFiles = searchFolderContents(parentKeyId, false, searchKey);
            }
        }

        AppLogger.logInfo("netDiskInfo", "TASK_getSearchFileList, run end. parentKeyID="
                + parentKeyId + ", searchKey=" + searchKey + ", timeCost="
                + (System.currentTimeMillis() - startTime) + "ms.,searchFiles=" + searchFiles);
    }

    /**
     * 通过顶层存储目录，找出子文件、文件夹
     * @param keyId 顶层存储编号
     * @param bFromSvr 是否从服务器获取数据
     * @return 找出的结果
     */
    private HashList<String, TaskInfo> searchByParentKey(String keyId, boolean bFromSvr, String searchKey) {
        // The test reads the task's parentKeyId rather than keyId. doExecute passes bFromSvr as
        // false, so the offline check is skipped there.
        if ("-1".equals(parentKeyId) || bFromSvr && !isOfflineReady()
                || searchKey == null) {
            return null;
        }

        TaskInfo parentEntry = backgroundMgr.getOrCreateEntry(keyId);
        int order = parentEntry.getOrder();
        BaseOpt.FileRef params = createSearchParams();
        // The parent's auto-start flag and order go to the request, the flag also goes to the
        // conversion, and the results are filed under keyId.
        return convertWpFileListOpt(ReadUserFilesRequest.readUserFiles(service, fileMgr,
                params, parentEntry.isAutoStart(), order, searchKey), parentEntry.isAutoStart(), keyId);
    }

    /**
     * 通过文件夹，找出子文件、文件夹
     * @param keyId 文件夹ID
     * @param bFromSvr 是否从服务器获取数据
     * @return 找出的结果
     */
    private HashList<String, TaskInfo> searchFolderContents(String keyId, boolean bFromSvr, String searchKey) {
        if ("-1".equals(keyId) //keyId有效
                || searchKey == null || bFromSvr && !isOfflineReady()) {
            return null;
        }

        TaskInfo parentEntry = backgroundMgr.getOrCreateEntry(keyId);
        BaseOpt.FileRef params = createSearchParams();
        List<FileItem> searchedList = SelectDirRequest.selectDir(service, fileMgr,
                parentEntry.getPriority(), params, searchKey, false, parentEntry.getOrder());

        // For key "-2&-200&0", the first item owned by the PC directory id is removed and
        // pageCount drops by one, so later paging aims for one item fewer.
        if ("-2&-200&0".equals(keyId)) {
            if(null != searchedList) {
                for (int i=0;i<searchedList.size();i++) {
                    //去除自己拥有的那一项
                    if (searchedList.get(i).getOwnerId() == fileMgr.getConfig().getPcDirId()) {
                        searchedList.remove(i);
                        pageCount--;
                        break;
                    }
                }
            }
        }

        if(null != searchedList && !searchedList.isEmpty()) {
            // lastItem is read before hidden items are removed, so the first follow-up page starts
            // after the last returned item.
            FileItem lastItem = searchedList.get(searchedList.size() - 1);
            int removedCount = removeHiddenItems(searchedList);
            //有隐藏数据，再去拉取后面的数据
            while (removedCount > 0) {
                params = new BaseOpt.FileRef(lastItem.getCreateTime(),
                        lastItem.getFolderFlag(), pageCount, lastItem.getFileType());
                List<FileItem> tempList = SelectDirRequest.selectDir(service, fileMgr, parentEntry.getPriority(),
                        params, searchKey, false, -2);
                if (tempList == null || tempList.isEmpty()) {
                    break;
                }
                // This item is taken before hidden items are removed, as with the first page, so
                // the next request continues after the raw page.
                lastItem = tempList.get(tempList.size() - 1);
                removeHiddenItems(tempList);
                if(tempList.size() > 0) {
                    for(int i = 0; i < tempList.size(); i++) {
                        if(i >= removedCount) {
                            break;
                        }
                        searchedList.add(tempList.get(i));
                    }
                }
                removedCount = pageCount - searchedList.size();
            }
        }

        return convertWpFileListOpt(searchedList, parentEntry.isAutoStart(), parentEntry.getTaskId());
    }

    /**
     * Walks the list from the end so that removals do not shift indexes still to be visited. An
     * item is dropped when its permissions are 0 and its file type is not 1, or when it is owned
     * by the PC directory id. Returns the number of items dropped.
     */
    private int removeHiddenItems(List<FileItem> itemList) {
        int nCount = 0;
        //去除隐藏数据
        for (int i = itemList.size()-1; i >= 0; i--) {
            if(itemList.get(i).getPermissions() == 0
                    && itemList.get(i).getFileType() != 1
                    || itemList.get(i).getOwnerId() == fileMgr.getConfig().getPcDirId()) {
                itemList.remove(i);
                nCount++;
            }
        }

        return nCount;
    }

    /**
     * 搜索“与我共享”存储目录的文件
     */
    private HashList<String, TaskInfo> searchSharedFiles(String searchKey) {
        if (searchKey == null) return null;
        // The search key only gates this call; the album list request itself does not receive it.
        List<FileItem> searchedList = AlbumListRequest.fetchAlbumList(service, fileMgr);

        return convertWpFileListSimple(searchedList, "-2&-102&0");
    }

    /**
     * 获取分类存储的根目录
     * @param nKind 文件大类
     * @param searchKey 搜索的关键字
     * @return 找出的结果
     */
    private HashList<String, TaskInfo> searchByType(int nKind, String searchKey) {
        if (searchKey==null) return null;
        BaseOpt.FileRef params = createSearchParams();
        List<FileTypeGroup> groupList = SelectTypeGroupRequest.selectTypeGroups(service, fileMgr, nKind, params, searchKey);
        if(null != groupList) {
            for (FileTypeGroup group : groupList) {
                // Every returned group is set to level -1 before conversion.
                group.setLevel(-1);
            }
        }

        return convertWpGroupList(groupList);
    }

    private HashList<String, TaskInfo> searchRecentFiles(String searchKey) {
        if (searchKey==null) return null;
        BaseOpt.FileRef params = createSearchParams();
        List<FileItem> searchedList = ReadFavoritesRequest.readFavorites(service, fileMgr, params, searchKey);

        return convertWpFileListSimple(searchedList, "-2&-204&0");
    }

    /*
        每个收藏目录相关的网盘对象信息
     */
    private HashList<String, TaskInfo> searchFavorites(String searchKey) {
        if (searchKey==null) return null;

        List<TransferInfo> infoList = GetShareInfoOpt.execute(service, fileMgr, searchKey);
        if (null == infoList) return null;

        // A null share list yields null, which attach reports as flag 1; an empty list yields an
        // empty HashList, reported as flag 0.
        if (0 == infoList.size()) return new HashList<>();

        List<Long> fidList = new LinkedList<>();
        // Each transfer's uploaded size is used as the file id for the lookup. It is later encoded
        // with kind -2 and third part 0 to find the converted entry, which then receives the
        // transfer's upload id as its referer URL.
        for (TransferInfo transferInfo : infoList) {
            fidList.add(transferInfo.getUploadedSize());
        }

        List<FileItem> infoItemList = GetInfoByFidOpt.execute(service, fileMgr, fidList);
        HashList<String, TaskInfo> dataList = convertWpFileListSimple(infoItemList, "-2&-203&0");

        for(TransferInfo info: infoList) {
            int kind = -2;
            long size = info.getUploadedSize();
            TaskInfo dataItem = dataList.get(TaskInfo.encode(kind, size, 0));
            dataItem.setRefererUrl(info.getUploadId());
        }

        return dataList;
    }

    private HashList<String, TaskInfo> searchInFolder(String keyId, boolean bFromSvr, String searchKey) {
        if ("-1".equals(parentKeyId)
                || bFromSvr && !isOfflineReady()
                    || searchKey == null) {
            return null;
        }

        TaskInfo parentEntry = backgroundMgr.getOrCreateEntry(keyId);
        BaseOpt.FileRef params = createSearchParams();
        List<FileItem> searchedList = SelectDirRequest.selectDir(service, fileMgr,
                parentEntry.getPriority(), params, searchKey, false, parentEntry.getOrder());

        // Results are filed under the task's parentKeyId rather than keyId; the two are the same
        // when this is called from doExecute.
        return convertWpFileListSimple(searchedList, parentKeyId);
    }

    @Override
    public void attach(Context context) {
        //返回搜索文件结果
        UniqueList<TaskInfo> result = new UniqueList<>();
        // Entries are copied in HashList order into a UniqueList before being sent.
        if (searchFiles!=null && searchFiles.size()!=0) {
            for (int i=0;i<searchFiles.size();i++) {
                result.add(searchFiles.getAt(i));
            }
        }
        int resultFlag = (searchFiles==null)? 1 : 0;
        AppLogger.logInfo("netDiskInfo", "TASK_getSearchFileList, onTaskFinishNotify, parentKeyID="
                + parentKeyId + ", searchKey=" + searchKey + ", result=" + success + ", searchfilesnum=" + result.size());
        backgroundMgr.sendSearchResult(parentKeyId, resultFlag, result);
    }
}
