/*
 * Turns cloud-disk entries into web files sent into a chat. doExecute decodes a size from each key
 * id, runs the upload operation for hkey, and keeps the uploaded files and the ids assigned to
 * them. success is true only when both lists came back with exactly one entry per key id, so
 * attach can index them in step. attach tells the list background the outcome for hkey. On success
 * it builds one chat message per file, delivers it as received and registers it as a tracked
 * web-file message.
 */
package com.selnotec.main.task.wptask;

import android.content.Context;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.chatMsg.packer.BaseMsgPacker;
import com.selnotec.main.chatMsg.packer.WebFilePacker;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ContactGroup;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.objmgr.background.WebFileListBg;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.netdisk.ImUploadFileToUserOpt;
import com.selnotec.main.task.WebFileMsgData;

import java.util.Arrays;
import java.util.List;

/**
 * 网盘文件转网络文件
 */
public class NetdiskToWebFileTask extends NetDiskTask {
    /**
     * Key ids supplied by the caller; when null, doExecute logs an error and returns with success
     * unchanged.
     */
    private String[] keyIds = null;
    private String hkey = null;
    /**
     * Filled only after the upload response is handled; attach reads fileList and nsIds only when
     * success is true, so they are non-null there.
     */
    private List<FileItem> fileList = null;
    private List<Integer> nsIds = null;

    public NetdiskToWebFileTask(CoService service, NetdiskListBackground listBg,
                                OfflineFileMgr fileMgr, String [] ids, String hkey) {
        super(("netdiskToWebFile_" + hkey), service, listBg, fileMgr);
        keyIds = ids;
        this.hkey = hkey;
        AppLogger.logInfo("netDiskInfo", "TASK_netdiskToWebFile, onCreate, hk=" + hkey
                + ", ids=" + ((keyIds==null)? "null" : Arrays.toString(keyIds)));
    }

    @Override
    public void doExecute() {
        if (keyIds==null) {
            AppLogger.logError("netDiskInfo","TASK_netdiskToWebFile, error, m_keyIds=null");
            return;
        }

        // One decoded size per key id, in the same order; for example, three ids give a
        // three-element array for the upload operation.
        long [] sizeList = new long[keyIds.length];
        for (int i=0;i<sizeList.length;i++) {
            sizeList[i] = TaskInfo.decodeSize(keyIds[i]);
        }

        ImUploadFileToUserOpt opt = new ImUploadFileToUserOpt(service, fileMgr, sizeList, hkey);
        //上传
        if (opt.handleResponse()) {
            //获取上传的文件、分配的sid
            fileList = opt.getUploadedFiles();
            nsIds = opt.getRecvIds();
            // The length checks make index i valid in both lists during attach's loop; for
            // example, 2 key ids with 2 files but only 1 assigned id leaves success false.
            success = (nsIds!=null && fileList!=null && nsIds.size()==keyIds.length && nsIds.size()==fileList.size());
        }
    }

    @Override
    public void attach(Context context) {
        AppLogger.logInfo("netDiskInfo", "TASK_netdiskToWebFile, onNotify, result=" + success + ", nsIDs=" + StringUtils.listToString(nsIds));
        backgroundMgr.sendSetNameFlag(hkey, success);
        if (success) {
            WebFileListBg bg = service.getObjectManager().getCloudBG();
            // The session's msgKey selects the login user whose name and remark are used, and the
            // same index is packed into each message and used for the record lookup.
            int selectedIndex = service.getSessionState().msgKey;
            String nickName = service.getObjectManager().loadLoginUser(selectedIndex).getName();
            String remark = service.getObjectManager().loadLoginUser(selectedIndex).getRemark();
            // Each file gets its own timestamp: the first uses the current elapsed seconds and
            // each later one is one greater, so three files get t, t+1 and t+2 and keep their
            // order.
            int timestamp = TimeUtil.getElapsedSeconds();
            //发送文件、登记网络文件
            for (int i=0;i<nsIds.size();i++) {
                FileItem fileItem = fileList.get(i);
                int ackId = nsIds.get(i);
                // One temporary id serves as the message id in the JSON, in the packed content and
                // in the message record lookup.
                int msgId = bg.nextTempId();
                // Any non-zero file type is treated as a directory.
                boolean isDir = (fileItem.getFileType() != 0);
                String name = fileItem.getName();
                if (name==null) name = "";
                AppLogger.logVerbose("debugTest", "WPNetdiskToWebFileTask, onTaskFinishNotify, "
                        + fileItem.getFileType() + ", " + isDir + ", " + name);
                // A directory name gets a trailing backslash unless it already ends in a slash or
                // a backslash; for example, docs gains one backslash, while docs/ stays as it is.
                if (isDir && !name.endsWith("/") && !name.endsWith("\\")) name += "\\";
                String json = bg.buildLocalFileJson(service, name, fileItem.getFileSize(), msgId, timestamp, "", isDir);
                String content = BaseMsgPacker.wrapMsg(7,
                        WebFilePacker.buildJsonArray(name, fileItem.getPath(), ""+msgId,
                                ""+fileItem.getFolderFlag(), ""+fileItem.getFileSize(), ""+selectedIndex,
                                remark, isDir, json));
                ChatMessage msg = bg.createChatMsg(hkey, content, timestamp);
                timestamp++;
                // Parsing happens before the content is overwritten with the normalized nickname,
                // and the peer id used for the record lookup is read after parsing.
                msg.parseData();
                msg.setContent(ContactGroup.normalizeText(nickName));
                ChatMessage2 msgInfo = bg.findOrCreateMsg(msgId, selectedIndex, msg.getPeerId());
                // The record is stamped with the ack id from the upload, the file owner id and
                // progress 1, and deleteRecord runs before the message is delivered and
                // registered.
                msgInfo.setContentType(12);
                msgInfo.setAckId(ackId);
                msgInfo.setExtId(fileItem.getOwnerId());
                msgInfo.setProgress(1);
                msgInfo.deleteRecord();
                service.getChatMsgManager().receiveMsgNow(msg);
                WebFileMsgData mgr = WebFileMsgData.createUploadMsg(msg, fileItem, msgInfo);
                mgr.register();
                bg.registerWebFileMsg(mgr);
            }
        }
    }
}
