package com.selnotec.main.chatMsg;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.TimeoutHandlerMgr;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.other.AttachFileInfo;
import com.selnotec.main.objects.other.ChatSessionEntry;
import com.selnotec.main.objmgr.background.WebFileListBg;
import com.selnotec.main.offlinefile.OfflineMsgData;
import com.selnotec.main.protocol.OfflineFileListProtocol;
import com.selnotec.main.protocol.SendChatProtocol;
import com.selnotec.main.chatMsg.packer.WebFilePacker;
import com.selnotec.main.task.UploadPhotoTask;

import java.util.List;

/**
 * 有叉标志消息(发送中动画)管理类
 */
public class FakeSendingMsgManager {
    private CoService service = null;
    private TimeoutHandlerMgr timeoutMgr = null;
    private HashList<Integer, TimeoutHandlerMgr.TimeoutCallback> timeoutHandlers = null;

    // 获取 key
    private static String buildKey(int type, String data) {
        return type + " & " + data;
    }

    // 构造
    public FakeSendingMsgManager(CoService srv) {
        service = srv;

        // 新建超时管理
        timeoutMgr = new TimeoutHandlerMgr(service, 15000, 180000, new TimeoutHandlerMgr.TimeoutCallback() {
            private static final String TAG = "i";
            @Override
            public boolean shouldSkip(Object inObj) {
                FakeMsgEntry data = (FakeMsgEntry) inObj;
                AppLogger.logInfo(TAG, "fakeMsgShortTimeout, type=" + data.type + ", data=" + data.data);

                TimeoutHandlerMgr.TimeoutCallback callback = timeoutHandlers.get(data.type);
                if(callback != null)
                    callback.shouldSkip(data.data);
                return true;
            }

            @Override
            public boolean shouldExpire(Object inObj) {
                FakeMsgEntry data = (FakeMsgEntry) inObj;
                AppLogger.logInfo(TAG, "fakeMsgLongTimeout, type=" + data.type + ", data=" + data.data);

                TimeoutHandlerMgr.TimeoutCallback callback = timeoutHandlers.get(data.type);
                if(callback != null)
                    callback.shouldExpire(data.data);
                return false;
            }

            @Override
            public boolean shouldRemove(Object inObj) {
                FakeMsgEntry data = (FakeMsgEntry) inObj;
                AppLogger.logInfo(TAG, "fakeMsgLongTimeoutCheck, type=" + data.type + ", data=" + data.data);

                TimeoutHandlerMgr.TimeoutCallback callback = timeoutHandlers.get(data.type);
                if(callback != null)
                    return callback.shouldRemove(data.data);
                return true;
            }
        });

        timeoutHandlers = new HashList<>();
        registerTimeoutHandlers();
    }

    private void registerTimeoutHandlers() {
        TimeoutHandlerMgr.TimeoutCallback callback = new TimeoutHandlerMgr.TimeoutCallback() {
            @Override
            public boolean shouldSkip(Object objectData) {
                ChatSessionEntry data = (ChatSessionEntry) objectData;
                ChatMessage2 curMsg = service.getObjectManager().getWebFileListBg().getMsgById(data.getPinnedOrder());

                if (curMsg != null) {//文件有可能被删除了
                    OfflineFileListProtocol.requestFileDetail(service, curMsg, data.getTitle());
                }
                return true;
            }

            @Override
            public boolean shouldExpire(Object objectData) {
                ChatSessionEntry data = (ChatSessionEntry) objectData;
                // 长时间未完成，去掉这个等待显示
                service.getObjectManager().getWebFileListBg().processOptResult(data.getId(), 13);
                return false;
            }

            @Override
            public boolean shouldRemove(Object objectData) {
                return true;
            }
        };

        timeoutHandlers.putLast(1, callback);

        callback = new TimeoutHandlerMgr.TimeoutCallback() {
            private static final String TAG = "i";
            @Override
            public boolean shouldSkip(Object objectData) {
                AttachFileInfo data = (AttachFileInfo) objectData;
                //重新上传照片
                if (!service.getHttpUploadTaskMgr().hasTask(UploadPhotoTask.taskKey(data))) {
                    ChatMessage msg = data.resolveFile();
                    if (msg == null) {
                        return false;
                    }
                    AppLogger.logDebug(TAG, "FakeSendingMsgManager(onShortTimeout): " +
                            data.getFp() + ", " + data.getPath());
                    service.getHttpUploadTaskMgr().submit(new UploadPhotoTask(service, msg, data));
                }
                return true;
            }

            @Override
            public boolean shouldExpire(Object objectData) {
                AttachFileInfo data = (AttachFileInfo) objectData;
                //记录发送失败
                service.getChatMsgManager().dismissChatNotice(data.getHashKey());
                AppLogger.logDebug(TAG, "FakeSendingMsgManager(onLongTimeout): " +
                        data.getFp() + ", " + data.getPath());
                ChatMessage msg = data.resolveFile();
                service.getChatMsgManager().updateMsgServerTime(msg, 3, 3);
                return false;
            }

            @Override
            public boolean shouldRemove(Object objectData) {
                AttachFileInfo data = (AttachFileInfo) objectData;

                String key = data.getHashKey() + data.getPath();
                boolean removable = !service.getHttpUploadTaskMgr().hasTask(key);
                AppLogger.logDebug(TAG, "FakeSendingMsgManager(needCheckLongTimeout): " +
                        data.getFp() + ", " + key + ", " + removable);
                return removable;
            }
        };

        timeoutHandlers.putLast(2, callback);

        timeoutMgr.setListener(new TimeoutHandlerMgr.EntriesListener() {
            private static final String TAG = "i";
            @Override
            public void onEntriesChanged(List<Object> entries) {
                AppLogger.logInfo("sendingMsgMgr", "fakeTimeoutCancel, size=" + entries.size());
                for (Object entry : entries) {
                    FakeMsgEntry data = (FakeMsgEntry) entry;
                    switch (data.type) {
                        case 1: {
                            ChatSessionEntry wentry = (ChatSessionEntry) data.data;
                            // 清空显示
                            service.getObjectManager().getWebFileListBg().processOptResult(wentry.getId(), 13);
                            break;
                        }

                        case 2: {
                            AttachFileInfo idata = (AttachFileInfo) data.data;
                            service.getChatMsgManager().dismissChatNotice(idata.getHashKey());
                            AppLogger.logDebug(TAG, "FakeSendingMsgManager(onCancel): " +
                                    idata.getFp() + ", " + idata.getPath());
                            service.getChatMsgManager().updateMsgServerTime(idata.resolveFile(), 3, 3);
                        }
                        break;
                    }
                }
            }
        });
    }

    // 发送缓存中添加一个发送项
    public void addFakeMsg(int type, String data, Object obj) {
        String key = buildKey(type, data);
        FakeMsgEntry entry = new FakeMsgEntry(type, obj);
        timeoutMgr.put(key, entry);
    }

    // 发送缓存中去掉一个发送项
    public void removeFakeMsg(int type, String data) {
        String key = buildKey(type, data);
        timeoutMgr.remove(key);
    }

    // 发送缓存中是否有此发送项
    private boolean hasFakeMsg(int type, String data) {
        String key = buildKey(type, data);
        return timeoutMgr.get(key) != null;
    }

    // 释放操作
    public void release() {
        timeoutMgr.stopAndJoin();
        timeoutMgr.clear();
    }

    // 从数据库初始化
    public void loadFromDatabase() {
        List<ChatSessionEntry> list = service.getDataManager().getSessionStore().loadSessionEntries(service);
        WebFileListBg wfObjManager = service.getObjectManager().getWebFileListBg();

        AppLogger.logInfo("sendingMsgMgr", "fakeInitDataFromDB, wf_transpond, size=" + (list == null ? 0 : list.size()));
        if (list != null) {
            for (ChatSessionEntry item : list) {
                int keyID = item.getId();
                String key = buildKey(1, keyID + "");
                if (timeoutMgr.containsKey(key)) {//已经加上超时，以内存为准
                    continue;
                }

                ChatMessage2 curMsg = wfObjManager.getMsgById(keyID);
                if (curMsg == null) {
                    AppLogger.logInfo("sendingMsgMgr", "fakeInitDataFromDB, wf_transpond, lackOfFileOrMsg, _keyID=" + keyID);
                    service.getDataManager().getSessionStore().removeEntry(keyID);
                    continue;
                }

                // 从当前的curMsg取得此消息本身
                ChatMessage curMMsg = curMsg.loadMessage();
                if (curMMsg == null) {//文件有可能被删除了
                    AppLogger.logInfo("sendingMsgMgr", "fakeInitDataFromDB, wf_transpond, lackOfFileOrMsg, _keyID=" + keyID);
                    service.getDataManager().getSessionStore().removeEntry(keyID);
                    continue;
                }

                // 仍在发送中的消息需要显示动画
                if (curMMsg.getSubType() == 1) {
                    addFakeMsg(1, keyID + "", item);
                }
            }
        }

        List<AttachFileInfo> galleryList = service.getDataManager().getUploadInfoStore().loadUploadInfos(service);
        AppLogger.logInfo("sendingMsgMgr", "fakeInitDataFromDB, upload_img, size=" + (galleryList == null ? 0 : galleryList.size()));
        if (galleryList != null) {
            for (AttachFileInfo data : galleryList) {
                if (hasFakeMsg(2, data.getFp())) {
                    continue;
                }

                ChatMessage msg = data.resolveFile();
                if (msg == null)
                    continue;

                if (msg.getSubType() == 3 || msg.getSubType() == 2)
                    continue;

                service.getChatMsgManager().dismissChatNotice(data.getHashKey());
                service.getChatMsgManager().updateMsgServerTime(msg, 3, 3);
            }
        }
        // 短视频消息的发送状态处理
        for (VideoMessage vdObj : service.getObjectManager().getVideoMsgManager().getAllVideoMsgs()) {
            if (CommonUtils.containsValue(vdObj.getUploadState(), new int[]{7, 9})) {
                ChatMessage vdMsg = vdObj.getChatMsg();
                if (vdMsg != null && !CommonUtils.containsValue(vdMsg.getSubType(), 3, 2, -1)) {
                    // 显示消息错误状态
                    AppLogger.logFatal("shortVideo", "FakeSendingMsgManager(initFakeSendingMsgFromDB) : msg.getSendState=" + vdMsg.getSubType()
                            + ",fp=" + vdMsg.getFingerprint() + ",nsID =" + vdObj.getNsId() + ",state=" + vdObj.getUploadState());
                    service.getChatMsgManager().updateMsgServerTime(vdMsg, 3, 5);
                }
            }
        }
    }

    // 通知显示网络中转成功，发送webfile消息
    public void confirmWpTranspond(boolean result, int _keyID, String toID, int pID, String processResult) {
        ChatSessionEntry _entry = null;
        for (int i = 0; i < timeoutMgr.size(); i++) {
            FakeMsgEntry entry = (FakeMsgEntry) timeoutMgr.getValueAt(i);
            if (entry == null)
                continue;

            if (entry.type == 1) {
                ChatSessionEntry losEntry = (ChatSessionEntry) entry.data;
                if (losEntry.getUnread() == _keyID && losEntry.getTitle().equals(toID)) {
                    _entry = losEntry;
                    break;
                }
            }
        }

        if (_entry == null)
            return;

        String key = buildKey(1, _entry.getId() + "");
        timeoutMgr.remove(key);

        WebFileListBg wfObjManager = service.getObjectManager().getWebFileListBg();
        int keyid = _entry.getId();

        if (result) {
            int curTP = _entry.getId();
            _entry.unregister();

            // 原来的文件
            ChatMessage2 _mTP = wfObjManager.getMsgById(curTP);
            // 从目标ID中找到新文件
            ChatMessage2 _newFile = wfObjManager.findOrCreateMsg(pID, service.getSessionState().msgKey, ChatTarget.parseId(toID));
            if (_newFile == null || _mTP == null) {
                AppLogger.logError("FakeSendingMsgManager : can't get _newFile keyid ! keyid = " + _entry.getId());
                return;
            }

            // 更新消息状态
            OfflineMsgData offData = new OfflineMsgData();
            if (offData.parse(processResult)) {
                // 主动请求转发消息ID
                int bakID = CallConfig.nextRequestId();

                // 将目的消息设置为已下载状态
                offData.applyTo(_newFile);
                // 发送者是当前登录用户
                _newFile.setSenderType(service.getSessionState().msgKey);
                // 目的ID
                _newFile.setSessionId(toID);
                // 设置为已下载
                _newFile.setProgress(1);
                int snTime = TimeUtil.getElapsedSeconds();
                AppLogger.logFatal("debugTest",
                        "FakeSendingMsgManager,confirmSendDataForWPTranspond, " + _newFile.getRemoteUrl() + " , " + _newFile.getTimestamp());

                // 构造JSON格式
                String fullTitle = _newFile.getText();

                String remoteFile = wfObjManager.buildRemoteFileJson(service, _newFile.getFlags(), _newFile.getExtId(), _newFile.getText(), _newFile.getPath(),
                        _newFile.getTimestamp() + "", _newFile.getSessionType(), snTime, null, _mTP.getDurationSec() == 0);
                String header = WebFilePacker.buildJsonArray(_newFile.getPath(), fullTitle,
                        pID + "", _newFile.getFlags() + "", _newFile.getTimestamp() + "", service.getSessionState().msgKey + "", _newFile.getDirection() + "", _mTP.getDurationSec() == 0, remoteFile);
                // 生成新消息
                ChatMsgManager2 chatObjMngr = service.getChatMsgManager();
                ChatMessage sendMsg = chatObjMngr.getFetcher().createSentMsg(toID, bakID, header);
                sendMsg.parseData();
                // 删除临时加上的数据库记录
                _newFile.deleteRecord();
                // 直接添加到界面中
                service.getDataManager().getChatSession(toID).addMessage(sendMsg);
                // 更换旧的ID为新的ID
                wfObjManager.replaceWebFile(curTP, _newFile.getChatId());

                // 发送提交信息（service、target、chatMsg）
                SendChatProtocol.sendChatMsg(service, toID, sendMsg);
                service.getSendingMsgManager().addPendingMsg(toID, sendMsg);

                service.getObjectManager().getChatMsgManagerFor(toID).notifyIfShown(sendMsg, true);
                return;
            }
        }

        // 结束转发等待
        wfObjManager.processOptResult(keyid, 13);
    }

    // 通知显示上传图片成功
    public void confirmImageUploading(boolean result, String _filePath, String url) {
        if (!result || TextUtils.isEmpty(url) || TextUtils.isEmpty(_filePath))
            return;

        String key = buildKey(2, _filePath);
        timeoutMgr.remove(key);
        AppLogger.logInfo("sendingMsgMgr", "fakeConfirm_imageUploading, result=" + result + ", filePath=" + _filePath + ", url=" + url);
    }

    // 记录一条假记录: 发送超时记录
    private static class FakeMsgEntry {
        int type = 0;
        Object data = null;

        FakeMsgEntry(int _type, Object _data) {
            type = _type;
            data = _data;
        }
    }
}
