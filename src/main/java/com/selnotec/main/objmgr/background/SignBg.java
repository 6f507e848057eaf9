/*
 * Serves sign-in requests from handler 29. It either uses cached group or per-user sign lists or
 * asks the server through the sign protocols, compresses and uploads chosen images, and forwards
 * settings changes. updateGroupSignInfo and updateUserSignInfo refill the cached lists and push
 * them on only when they match the date and target last requested, kept in currentSignDate and
 * currentHashKey. Sign settings, share items and compressed image paths are cached per id or path,
 * and clean() empties them all.
 */
package com.selnotec.main.objmgr.background;

import android.os.Message;
import android.support.annotation.NonNull;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.FileUtils2;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.EnterpriseSignData;
import com.selnotec.main.objects.ObjectOptions;
import com.selnotec.main.objects.ShareItem;
import com.selnotec.main.processPM.ItemListRequest;
import com.selnotec.main.protocol.GetUserSignInfoProtocol;
import com.selnotec.main.protocol.GroupSignInfoProtocol;
import com.selnotec.main.protocol.NsSubmitSignProtocol;
import com.selnotec.main.protocol.SignSettingProtocol2;
import com.selnotec.main.protocol.WebTimeProtocol;
import com.selnotec.main.task.ThumbImageDownloadTask;
import com.selnotec.main.task.UploadSignImagesTask;

import java.util.Hashtable;

/**
 * Background side for 签到 (sign-in) operations.
 * 签到请求、上传、缓存等后台编排。
 */
public class SignBg extends BackgroundBase {

    /**
     * Date of the last list request from case 0 or 1; it is -1 before any request and after
     * clean().
     */
    private int currentSignDate = -1;
    /**
     * Target key of the last request. Case 0 stores a type-3 key and case 1 a type-0 key, and only
     * a type-0 key can match the keys updateUserSignInfo builds.
     */
    private String currentHashKey = "";
    private Hashtable<Integer, ShareItem> signItemById = null;
    private HashList<Integer, EnterpriseSignData> signSettingById = null;
    /**
     * Maps an original image path to its compressed path. A hit lets case 6 report the stored path
     * without compressing or uploading again.
     */
    private HashList<String, String> compressedPathMap = null;

    public SignBg(CoService service) {
        super(service);
        this.signSettingById = new HashList<>();
        this.signItemById = new Hashtable<>();
        this.compressedPathMap = new HashList<>();
    }

    /** Returns cached sign item, creating if absent. 返回缓存项,不存在则创建. */
    @NonNull
    public ShareItem getSignItem(int id) {
        // Creates and caches an empty item on first use. notifyFgRefreshSignItem finds only ids
        // that were requested here.
        ShareItem item = signItemById.get(id);
        if (item == null) {
            item = new ShareItem(id);
            signItemById.put(id, item);
        }
        return item;
    }

    @Override
    public void registerActivityMsgHandlers() {
        // Dispatches on the sub-command. 5, 7, 8 and unlisted values do nothing; the default label
        // sitting among the cases doesn't stop 6 and 9 to 13 from matching.
        m_service.registerHandler(29, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                ItemListRequest request = ItemListRequest.fromBundle(msg.getData());
                int subCmd = request.getSubCMD();
                switch (subCmd) {
                    case 0:
                        currentSignDate = request.getCount();
                        int mode = request.getMode();
                        int enterprise = request.getId();
                        currentHashKey = ChatTarget.makeHashKey(3, enterprise);
                        AppLogger.logFatal("sign~", "SignBG(SUB_GET_DE_SIGN_LIST) : " + enterprise + " , " + currentSignDate + " , " + mode);
                        // The group request is skipped only when settings for this mode are cached
                        // and submitSigns reports true for the date. In every other case the
                        // server is asked.
                        boolean needRequest = true;
                        EnterpriseSignData enterpriseSignData = signSettingById.get(mode);
                        if (enterpriseSignData != null) {
                            if (enterpriseSignData.submitSigns(currentSignDate)) {
                                needRequest = false;
                            }
                        }
                        if (needRequest) {
                            GroupSignInfoProtocol.requestSignInfo(mode, enterprise, currentSignDate);
                        }
                        return;
                    case 1:
                        currentSignDate = request.getCount();
                        int appType = request.getId();
                        currentHashKey = ChatTarget.makeHashKey(0, appType);
                        int typeValue = request.getMode();
                        EnterpriseSignData signData = signSettingById.get(typeValue);
                        // Cached data for the mode, if any, is refreshed at once, and the server
                        // is asked regardless.
                        if (signData != null) {
                            signData.refreshSignInfo(currentHashKey, currentSignDate);
                        }
                        GetUserSignInfoProtocol.requestSignInfo(typeValue, appType, currentSignDate);
                        return;
                    case 2:
                        notifyFgRefreshSignItem(request.getId());
                        return;
                    case 3:
                        WebTimeProtocol.requestTime(m_service.getProtocolHandler());
                        return;
                    case 4:
                        NsSubmitSignProtocol.sendSign(m_service.getProtocolHandler(), request);
                        return;
                    case 5:
                    case 7:
                    case 8:
                    default:
                        return;
                    case 6:
                        String[] paths = request.getItems();
                        if (paths == null || paths.length < 1) {
                            return;
                        }
                        // The full path list goes out as request 14 before any single file is
                        // handled.
                        ItemListRequest pathsRequest = ItemListRequest.create(14);
                        pathsRequest.setItems(paths);
                        CoService.getInstance().sendPm(pathsRequest);
                        for (String path : paths) {
                            // Each path is handled separately. A cached compression reports
                            // KIND_ONE with the stored path, a non-image reports KIND_FOUR with no
                            // path, and an image is compressed and uploaded.
                            if (compressedPathMap.containsKey(path)) {
                                String compressed = compressedPathMap.get(path);
                                sendFileResult(path, ItemListRequest.KIND_ONE, compressed);
                            } else {
                                // Takes the text after the last '/', so "/sdcard/a/photo.jpg"
                                // gives "photo.jpg". A path with no '/' is used whole, because
                                // lastIndexOf returns -1.
                                String filename = path.substring(path.lastIndexOf("/") + 1);
                                String[] suffixParts = FileUtils2.splitExtension(filename);
                                AppLogger.logFatal("WebBrowser", "SignBG(onActivityMsg) : " + suffixParts[1] + " , " + filename);
                                if (!FileUtils2.isImage(suffixParts[1], false)) {
                                    sendFileResult(path, ItemListRequest.KIND_FOUR, null);
                                } else {
                                    // The compressed copy goes into the U_IMG directory under a
                                    // name derived from the base name.
                                    String compressedFileName = ThumbImageDownloadTask.compressFileName(suffixParts[0]);
                                    String compressPath = m_service.getSettingsStore().getDirPath("U_IMG") + compressedFileName;
                                    AppLogger.logFatal("sign~", "compressPath: " + compressPath);
                                    FileUtil.compressLargeImage(path, compressPath);
                                    // Locked requests also get a preview. The extension part minus
                                    // its first character and the compressed file form a base64
                                    // data URI, which is sent as request 15 tagged with the
                                    // original path. A null result sends nothing.
                                    if (request.isLocked()) {
                                        String base64 = FileUtil.toBase64DataUri(suffixParts[1].substring(1), compressPath);
                                        if (base64 != null) {
                                            ItemListRequest previewRequest = ItemListRequest.create(15);
                                            previewRequest.setHost(path);
                                            previewRequest.setPath(base64);
                                            CoService.getInstance().sendPm(previewRequest);
                                        }
                                    }
                                    // The selected flag picks upload mode 3; otherwise mode 0 is
                                    // used.
                                    UploadSignImagesTask task = new UploadSignImagesTask(m_service, path, compressPath, request.isSelected() ? 3 : 0);
                                    m_service.getHttpUploadTaskMgr().submit(task);
                                }
                            }
                        }
                        return;
                    case 9:
                        String tag = request.getHost();
                        m_service.getHttpUploadTaskMgr().cancel(tag);
                        return;
                    case 10:
                        int nsId = request.getMode();
                        // Only cached settings can send their data; an unknown id is just logged.
                        EnterpriseSignData enterpriseSignData2 = signSettingById.get(nsId);
                        if (enterpriseSignData2 != null) {
                            enterpriseSignData2.sendSignData();
                        } else {
                            AppLogger.logError("sign~", "SignBG(SUB_GET_SIGN_SETTING) : enterprise id error: " + nsId);
                        }
                        return;
                    case 11:
                        SignSettingProtocol2.setSignSetting(request.getMode(), request.isEditable(), request.isVisible(), request.getTimeout());
                        return;
                    case 12:
                        int nsId2 = request.getMode();
                        int userId = m_service.getSessionState().msgKey;
                        // Requests the logged-in user's own sign info for the current day, with
                        // elapsed seconds truncated to the day.
                        GetUserSignInfoProtocol.requestSignInfo(nsId2, userId, TimeUtil.truncateToDay(TimeUtil.getElapsedSeconds()));
                        return;
                    case 13:
                        int nsId3 = request.getMode();
                        updateFgSignSettingAble(nsId3);
                        return;
                }
            }
        });
    }

    /** Push sign permission state to FG (推送前台签到设置权限状态). */
    public void updateFgSignSettingAble(int nsId) {
        // Nothing is sent when no cached options exist for the id. Otherwise request 13 carries
        // the id and whether sign settings may be changed.
        ObjectOptions data = m_service.getCacheManager().getObject(nsId);
        if (data == null) {
            AppLogger.logDebug("sign~", "SignBG(updateFGIsAbleSetSignSettings) : " + nsId);
            return;
        }
        ItemListRequest request = ItemListRequest.create(13);
        request.setMode(nsId);
        request.setState(data.canSetSignSettings());
        CoService.getInstance().sendPm(request);
    }

    /** Returns cached sign settings, creating if absent. 返回签到设置,不存在则创建. */
    @NonNull
    public EnterpriseSignData getSignSetting(int nsId) {
        EnterpriseSignData data = signSettingById.get(nsId);
        if (data != null) {
            return data;
        } else {
            EnterpriseSignData newData = new EnterpriseSignData(nsId);
            signSettingById.putLast(nsId, newData);
            return newData;
        }
    }

    /** Update group-level sign info for a target ns with normal and extra users
     *  更新群组签到数据,包括普通和补充签到用户. */
    public void updateGroupSignInfo(int nsId, int targetId, int[] extraUsers, int[] normalUsers) {
        EnterpriseSignData enterpriseSignData = getSignSetting(nsId);
        // Both lists for the target are emptied and refilled. Normal users go into the list
        // fetched with false, extra users into the one fetched with true.
        UniqueList<Integer> signList = enterpriseSignData.getUserSigns(targetId, false);
        UniqueList<Integer> repairList = enterpriseSignData.getUserSigns(targetId, true);
        if (signList.size() > 0) {
            signList.clear();
        }
        if (repairList.size() > 0) {
            repairList.clear();
        }
        for (int user : normalUsers) signList.add(user);
        for (int user : extraUsers) repairList.add(user);
        // targetId is compared with the requested date. With day 20 requested, data for day 19 is
        // cached but not submitted.
        if (currentSignDate == targetId) {
            enterpriseSignData.submitSigns(targetId);
        } else {
            AppLogger.logFatal("sign~", "SignBG,updateGroupSignInfo,notCurrentDate");
        }
    }

    /** Update user-level sign record for a date within a group ns.
     *  更新用户在群组签到中的签到记录. */
    public void updateUserSignInfo(int nsId, int userId, int date, HashList<Integer, Integer> signList) {
        String playTime = ChatTarget.makeHashKey(0, userId);
        EnterpriseSignData enterpriseSignData = getSignSetting(nsId);
        // Only the keys of signList become the date's entries; its values are not used.
        UniqueList<Integer> targetList = enterpriseSignData.getDateSigns(playTime, date);
        if (targetList.size() > 0) {
            targetList.clear();
        }
        for (Integer signType : signList.keys()) {
            targetList.add(signType);
        }
        // Refreshes only when the user key and date equal those stored by case 1. After a case 0
        // request the stored key has type 3, so no user update matches.
        if (playTime.equals(currentHashKey) && currentSignDate == date) {
            enterpriseSignData.refreshSignInfo(playTime, date);
        } else {
            AppLogger.logFatal("sign~", "SignBG,updateUserSignInfo,notCurrentDateOrHashKey");
        }
    }

    private void notifyFgRefreshSignItem(int id) {
        if (!signItemById.containsKey(id)) {
            AppLogger.logFatal("sign~", "SignBG(notifyFGRefreshSignItemData) : no this data, " + id);
            return;
        }
        ShareItem item = signItemById.get(id);
        ItemListRequest request = ItemListRequest.create(2);
        request.setSize(1);
        // Request 2 carries exactly one item, at index 0.
        request.populateFrom(0, item);
        m_service.sendPm(request);
    }

    /** Send file upload result notification to FG (发送文件上传结果). */
    public void sendFileResult(String path, int type, String compressPath) {
        ItemListRequest request = ItemListRequest.createTagged(path);
        // A null compressed path is sent as an empty string, and the result kind travels in the
        // retry field.
        request.setUser(compressPath == null ? "" : compressPath);
        request.setRetry(type);
        m_service.sendPm(request);
    }

    /** Cache compressed path so future selections reuse it (缓存压缩路径). */
    public void putCompressedPath(String original, String compressedPath) {
        compressedPathMap.putLast(original, compressedPath);
    }

    @Override
    public void clean() {
        // Resets the requested date and key to their initial values, so no late reply matches
        // until a new request arrives.
        this.currentSignDate = -1;
        this.currentHashKey = "";
        this.signItemById.clear();
        this.compressedPathMap.clear();
        this.signSettingById.clear();
    }
}
