/*
 * Loads one page of children for a folder-like key and publishes it. The constructor builds the
 * paging cursor from breakpoint, where "-1" means the first page. doExecute picks a source from
 * keyId: a plain directory, the shared list, recent documents, tagged lists, a type category or an
 * album. It fills fileMap, and childMap for the shared list, and counts any produced map as
 * success. attach then updates the folder cache, collects the entries and their keys, and sends
 * the page with a fail flag; it falls back to cached children when a first page fails.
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
import com.selnotec.main.offlinefile.netdisk.AlbumPicListOpt;
import com.selnotec.main.offlinefile.netdisk.BaseOpt;
import com.selnotec.main.offlinefile.netdisk.GetFileInfoOpt;
import com.selnotec.main.offlinefile.netdisk.GetInfoByFidOpt;
import com.selnotec.main.offlinefile.netdisk.GetPdlListOpt;
import com.selnotec.main.offlinefile.netdisk.GetShareInfoOpt;
import com.selnotec.main.offlinefile.netdisk.ReadFavoritesRequest;
import com.selnotec.main.offlinefile.netdisk.SelectDirRequest;
import com.selnotec.main.offlinefile.netdisk.SelectTypeGroupRequest;

import java.util.LinkedList;
import java.util.List;

public class GetDirFileListTask extends NetDiskTask {

    private BaseOpt.FileRef pageParam;

    private String	keyId;
    private String	breakpoint;
    /**
     * Requested page size; getDirFileMap lowers it by one when it drops the hidden root entry, and
     * the lowered value is what attach sends.
     */
    private int   pageCount;
    /**
     * Used to select which shared entry to expand, by matching its getProgressBytes value, and
     * passed through to sendFilePage.
     */
    private long eid;
    /**
     * fileMap is the page result; childMap is set only for the shared list, and attach merges it
     * into the folder index.
     */
    private HashList<String,TaskInfo> fileMap			= null;
    private HashList<String,TaskInfo> childMap = null;

    public GetDirFileListTask(CoService service, NetdiskListBackground backgroundMgr, OfflineFileMgr fileMgr, String keyId, String breakpoint, int pageCount, long eid) {
        super("getDirFileList_" + keyId, service, backgroundMgr,fileMgr);

        this.keyId 		= keyId;
        this.breakpoint = breakpoint;
        this.pageCount	= pageCount;
        // Must come after breakpoint and pageCount are assigned, because buildPageParam reads
        // both.
        this.pageParam  = buildPageParam();
        this.eid = eid;
        AppLogger.logInfo("netDiskInfo", "TASK_getDirFileList, onCreate, keyID=" + this.keyId + ", breakpoint=" + this.breakpoint + ", pageCount=" + this.pageCount + ", eid=" + eid);
    }

    @Override
    public void doExecute() {
        AppLogger.logInfo("netDiskInfo", "TASK_getDirFileList, run start.");

        long timeStart = System.currentTimeMillis();

        // An invalid key returns with fileMap null, so attach reports an empty page.
        if("-1".equals(this.keyId)) {
            AppLogger.logError("errorPoint", "WPGetDirFileListTask, cannot get file list, keyID is invalid.");
            return;
        }

        TaskInfo folderEntry = this.backgroundMgr.getOrCreateEntry(this.keyId);

        this.success = false;
        //快速找到答案
        if (!"-1".equals(this.breakpoint)&&("-2&-203&0".equals(this.keyId)||"-2&-102&0".equals(this.keyId))) {
            this.fileMap = new HashList<String,TaskInfo>() ;
            this.success = true;
        //快速找到答案
        } else if("-1&-100&0".equals(this.keyId)) {
            this.success = true;
        //根目录
        } else if("-2&-200&0".equals(this.keyId)||TaskInfo.decodeFlag(keyId) == 1) {
            this.fileMap = getDirFileMap(this.keyId,false);
        //共享文件
        } else if ("-3&-205&0".equals(this.keyId)) {
            this.childMap = this.getSharedFileMap();
            if(childMap != null){
                for(int i=0; i<this.childMap.size(); i++){
                    TaskInfo entry = this.childMap.getAt(i);
                    if (entry.getProgressBytes() == eid) {
                        keyId = entry.getTaskId();
                        backgroundMgr.sendSetFlagForFile(keyId,true);
                        this.fileMap = getDirFileMap(keyId, false);
                        break;
                    }
                }
            }
        //最近文档
        } else if ("-2&-203&0".equals(this.keyId)) {
            this.fileMap = this.getRecentFileMap();
        //我加星的，我分享的
        } else if("-2&-204&0".equals(this.keyId)) {
            this.fileMap = getTagFileMap();
        //我加星的，我分享的
        } else if("-2&-201&0".equals(this.keyId)||"-2&-202&0".equals(this.keyId)) {
            // isExpandTag true makes getDirFileMap return null unless the offline store is ready.
            this.fileMap  = getDirFileMap(keyId, true);
        } else if(TaskInfo.codeToKind(this.keyId) != 0) {
            //分类列表
            this.fileMap = getFilesByType(TaskInfo.codeToKind(this.keyId));
        } else if (!TaskInfo.isSpecialCode(this.keyId) && !TaskInfo.isErrorSize(TaskInfo.decodeSize(keyId))) {
            // A kind-2 entry is listed as an album instead of a directory.
            if (folderEntry.getKind() == 2) {
                this.fileMap = getLinkFileMap();
            } else {
                // Captured before the refresh so that a change of parent can be detected below.
                String oldKey = folderEntry.getCurrentCode();
                BaseOpt.FileInfo fileRef = new BaseOpt.FileInfo(folderEntry);
                FileItem entry = GetFileInfoOpt.execute(this.service, this.fileMgr, fileRef);
                if (convertWpFileSimple(entry, folderEntry.getCurrentCode()) != null) {
                    folderEntry.save();
                }

                // && binds tighter than ||, so the old parent is notified either when it was a
                // real parent and the parent changed, or whenever the slice count is non-zero.
                if (!"-1".equals(oldKey)&&!oldKey.equals(folderEntry.getCurrentCode())||folderEntry.getSliceCount() != 0) {
                    this.backgroundMgr.sendAddFiles(oldKey, new String[]{keyId});
                }
                //文件夹
                if(folderEntry.getSliceCount()==0) {
                    // Only entries whose slice count is 0 are listed as folders; otherwise fileMap
                    // stays null and the task fails.
                    this.fileMap = this.getDirFileMap(keyId,false);
                }
            }
        } else {
            AppLogger.logError("errorPoint", "WPGetDirFIleListTask, should not get file list, keyID=" + keyId);
        }

        //获取文件列表成功
        if(this.success) {

        //获取文件列表成功或获取最新共享引用成功
        } else if(this.fileMap != null) {
            // Any produced map counts as success, an empty one included; a null map leaves success
            // false.
            this.success = true;
        }

        AppLogger.logInfo("netDiskInfo", "TASK_getDirFileList, run end. keyID=" + this.keyId + ", timeCost=" + (System.currentTimeMillis() - timeStart) + "ms.");
    }
    //最近文档
    private HashList<String,TaskInfo> getRecentFileMap() {

        // A null list yields a null map (failure); an empty list yields an empty map (success)
        // without a second request.
        List<TransferInfo> transferInfoList	= GetShareInfoOpt.execute(this.service, this.fileMgr, null);
        if(transferInfoList == null) {
            return null;
        }

        HashList<String,TaskInfo> resultArray	= null;
        if(transferInfoList.size()==0) {
            resultArray = new HashList<String,TaskInfo>();
        } else {
            List<Long> fidList = new LinkedList<Long>();
            for(TransferInfo transferInfo : transferInfoList) {
                // The getUploadedSize values are passed as the id list for the batch info request.
                fidList.add(transferInfo.getUploadedSize());
            }
            // Converted entries are keyed under the recent-documents parent "-2&-203&0".
            resultArray = this.convertWpFileListSimple(GetInfoByFidOpt.execute(this.service, this.fileMgr, fidList), "-2&-203&0");//最近文档的pkey
        }

        // Each converted entry is found by the key encoded from -2, that value and 0; when found,
        // it gets the getUploadId value as its referer URL.
        for(int i = 0; resultArray != null&&i < transferInfoList.size(); i++) {
            TransferInfo transferInfo = transferInfoList.get(i);
            TaskInfo fileEntry	= resultArray.get(TaskInfo.encode(-2, transferInfo.getUploadedSize(), 0));
            if(fileEntry != null) {
                fileEntry.setRefererUrl(transferInfo.getUploadId());
            }
        }

        return resultArray;
    }

    //共享文件
    private HashList<String,TaskInfo> getSharedFileMap() {
        List<FileItem> entryInfoList	= GetPdlListOpt.execute(this.service, this.fileMgr);
        // Entries are converted with the flag true and placed under "-3&-205&0".
        return this.convertWpFileListOpt(entryInfoList, true, "-3&-205&0");
    }

    //我加星的，我分享的
    private HashList<String,TaskInfo> getTagFileMap() {
        BaseOpt.FileRef fileRef	= buildPageParam();
        List<FileItem>       entryInfoList	= ReadFavoritesRequest.readFavorites(this.service, this.fileMgr, fileRef, null);
        return this.convertWpFileListSimple(entryInfoList, "-2&-204&0");
    }
    //文件分类列表
    private HashList<String,TaskInfo> getFilesByType(int source) {
        BaseOpt.FileRef fileRef	= buildPageParam();
        List<FileTypeGroup> groupList = SelectTypeGroupRequest.selectTypeGroups(this.service, this.fileMgr, source, fileRef, null);
        if(groupList != null) {
            for(FileTypeGroup group : groupList) {
                // Every group's level is set to -1 before conversion; a null list is passed to
                // convertWpGroupList unchanged.
                group.setLevel(-1);
            }
        }
        return this.convertWpGroupList(groupList);
    }
    //相册
    private HashList<String,TaskInfo> getLinkFileMap() {
        TaskInfo linkEntry = this.backgroundMgr.getOrCreateEntry(this.keyId);
        if(linkEntry.getKind() != 2) {
            return null;
        } else {
            // getPriority identifies the album, and the constructor's pageParam supplies the
            // cursor.
            List<FileTypeGroup>	groupList	= AlbumPicListOpt.fetchAlbumPics(this.service, this.fileMgr, linkEntry.getPriority(), this.pageParam);
            return this.convertWpGroupList(groupList);
        }
    }
    //获取文件夹列表
    private HashList<String,TaskInfo> getDirFileMap(String keyId, boolean isExpandTag) {
        if("-1".equals(keyId)) {
            return null;
        }

        if(isExpandTag&&!this.isOfflineReady()) {
            return null;
        }

        TaskInfo folderEntry = this.backgroundMgr.getOrCreateEntry(keyId);
        BaseOpt.FileRef fileRef	= buildPageParam();

        AppLogger.logTrace("测试", "WPGetDirFileListTask, getDirInfo, " + keyId + ", " + folderEntry.isAutoStart());

        List<FileItem> entryInfoList = SelectDirRequest.selectDir(this.service, this.fileMgr, folderEntry.getPriority(), fileRef, null, folderEntry.isAutoStart(), folderEntry.getOrder());

        // Only when the task's own key is the root: the first entry owned by the PC or offline
        // directory id is dropped, and pageCount shrinks by one so the refill aims at one fewer
        // item.
        if("-2&-200&0".equals(this.keyId)&&entryInfoList!=null){
            for(int i=0;i<entryInfoList.size();i++) {
                if (entryInfoList.get(i).getOwnerId() == this.fileMgr.getConfig().getPcDirId() || entryInfoList.get(i).getOwnerId() == this.fileMgr.getConfig().getOfflineDirId()) {
                    entryInfoList.remove(i);
                    this.pageCount--;
                    break;
                }
            }
        }
        if(entryInfoList != null && !entryInfoList.isEmpty()) {
            // The cursor comes from the last entry the server returned, taken before hidden
            // entries are removed, so the next request continues after it even if it was removed.
            FileItem lastFile	= entryInfoList.get(entryInfoList.size() - 1);
            // Hidden entries are refilled from following pages. Example: pageCount 20, first page
            // 20 with 3 hidden leaves 17 and freeFreq 3. The next page adds at most 3 visible
            // items, giving 20 and freeFreq 0. If it gives only 1, the list holds 18, freeFreq
            // becomes 2 and the loop asks again. The loop stops on a null or empty page.
            int freeFreq        = this.removeInvisible(entryInfoList);
            while(freeFreq > 0) {
                // Fields go in the same order buildPageParam reads them from a breakpoint entry:
                // time, folder flag, count, type.
                BaseOpt.FileRef nextRef = new BaseOpt.FileRef(lastFile.getCreateTime(), lastFile.getFolderFlag(), this.pageCount, lastFile.getFileType());
                List<FileItem> moreList = SelectDirRequest.selectDir(this.service, this.fileMgr, folderEntry.getPriority(), nextRef, null, folderEntry.isAutoStart(), folderEntry.getOrder());
                if(moreList == null || moreList.size()==0) {
                    break;
                }
                lastFile = moreList.get(moreList.size() - 1);
                this.removeInvisible(moreList);
                if(!moreList.isEmpty()) {
                    for(int i = 0; i < moreList.size(); i++) {
                        // Takes at most freeFreq items from each page, the gap left by the
                        // previous pass.
                        if(i >= freeFreq) {
                            break;
                        }
                        entryInfoList.add(moreList.get(i));
                    }
                }
                freeFreq = this.pageCount - entryInfoList.size();
            }
        }

        HashList<String,TaskInfo>          fileArray     = this.convertWpFileListOpt(entryInfoList, folderEntry.isAutoStart(), folderEntry.getTaskId());
        // Default entries are added only on the first page of the root listing.
        if("-2&-200&0".equals(keyId) && "-1".equals(breakpoint) && fileArray != null) {
            this.backgroundMgr.addDefaultEntries(fileArray);
        }
        return fileArray;
    }

    /**
     * Walks backward so that removals do not shift items not yet visited. It removes items with
     * permission 0 unless their type is 1, and items owned by the PC directory id. It returns how
     * many items were removed.
     */
    private int removeInvisible(List<FileItem> fileInfoList) {
        int freeFreq	= 0;
        //先删除保密文件
        for(int i = fileInfoList.size() - 1; i >= 0; i--) {
            FileItem fileInfo	= fileInfoList.get(i);
            if(((fileInfo.getPermissions() == 0 &&fileInfo.getFileType() != 1)
                    || fileInfo.getOwnerId() == this.fileMgr.getConfig().getPcDirId())) {
                fileInfoList.remove(i);
                freeFreq++;
            }
        }
        return freeFreq;
    }

    /**
     * With no breakpoint, only freqNum is set; otherwise the cursor is rebuilt from the stored
     * breakpoint entry's progress bytes, retry count and kind, together with pageCount.
     */
    private BaseOpt.FileRef buildPageParam() {
        if("-1".equals(this.breakpoint)) {
            BaseOpt.FileRef fileRef = new BaseOpt.FileRef();
            fileRef.freqNum 	= this.pageCount;
            return fileRef;
        } else {
            TaskInfo folderEntry = this.backgroundMgr.getOrCreateEntry(this.breakpoint);
            return new BaseOpt.FileRef(folderEntry.getProgressBytes(), folderEntry.getRetryCount(), this.pageCount, folderEntry.getKind());
        }
    }

    @Override
    public void attach(Context context) {
        AppLogger.logInfo("netDiskInfo", "TASK_getDirFileList, onNotify, keyID=" + this.keyId + ", result=" + this.success + ", size=" + (this.fileMap == null ? -1 : this.fileMap.size()));
        String[] InfoKeys;
        if (this.childMap != null) {
            this.backgroundMgr.getFolderIndex().syncCompanyChildren(this.childMap);// 添加刚刚获取到的childs
            this.backgroundMgr.loadEntries(this.childMap);
        }
        // The shared-list key is never cached; if a shared entry was matched, keyId already holds
        // that entry's id, so the cache entry is written under it.
        if (this.success && !"-3&-205&0".equals(keyId)) {
            this.backgroundMgr.getFolderIndex().updateCache(this.keyId,this.breakpoint,this.pageCount,this.fileMap);
        }

        UniqueList<TaskInfo> modAddList = new UniqueList<>();
        // Sized to fileMap, so an empty array is sent to refreshLocalState when there is no map.
        InfoKeys	= new String[this.fileMap == null ? 0 : this.fileMap.size()];

        if(fileMap != null && fileMap.size() != 0) {
            for (int i = 0; i < fileMap.size(); i++) {
                modAddList.add(fileMap.getAt(i));
                InfoKeys[i] = fileMap.getAt(i).getTaskId();
            }
        }

        // 0 表示成功，1 表示失败
        int failFlag = (this.success ? 0 : 1);
        // When a first page fails, the cached children of keyId are sent instead, and a non-empty
        // cache flips the flag to 0 so the receiver treats it as a successful page.
        if(!this.success && "-1".equals(this.breakpoint)) {
            modAddList = this.backgroundMgr.getOrCreateEntry(keyId).getChildTasks();
            if (modAddList.size() != 0) {
                failFlag = 0;
            }
        }

        this.backgroundMgr.refreshLocalState(InfoKeys);

        AppLogger.logInfo("netDiskInfo","TASK_getDirFileList, onNotify, keyID=" + this.keyId + ", result=" + this.success + ", size=" + (this.fileMap != null ? this.fileMap.size() : -1) + " eid="+eid);
        this.backgroundMgr.sendFilePage(this.keyId, this.breakpoint, this.pageCount, failFlag, modAddList, eid);

    }

}
