/*
 * Offers actions for an image shown in preview: forwarding, adding to a memo, saving to the
 * device, browsing a session's chat images, toggling multi-select, and a QR result row added
 * later. The constructor copies its arguments into fields, calls buildItems, then builds the list
 * dialog that sends the chosen key to onItemSelected. showWithQrCode inserts the QR row at the top
 * of the dialog while it is showing, when the scanned file matches filePath.
 */
package com.selnotec.main.widget.menu.optionmenu;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CCTransmit;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.serialization.selectMember.transponder.TransponderMsgItem;
import com.selnotec.main.view.ChatImageView;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoPreviewMenu extends BaseOptionMenu {

    /**
     * Field initializers run after super returns and before this body, so these assignments
     * replace the defaults declared at the bottom before buildItems reads them.
     */
    private PhotoPreviewMenu(BaseActivity activity, int scene,
                             String hashKey, String fingerPrint, String imageUrl, String filePath, int disType) {
        super(activity);
        this.scene = scene;
        this.hashKey = hashKey;
        this.fingerPrint = fingerPrint;
        this.imageUrl = imageUrl;
        this.filePath = filePath;
        this.disType = disType;
        AppLogger.logFatal("debugTest","XYZ PhotoPreviewMenu(PhotoPreviewMenu) : disType="+disType);
        buildItems();
        dialog = new CommonDialog.Builder(activity)
                .setCancelType(2)
                .setListItems(items)
                .setIndexListener(new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        onItemSelected(index);
                    }
                }).create();
    }

    public static PhotoPreviewMenu create(BaseActivity activity, int scene,
                                          String hashKey, String fingerPrint, String imageUrl, String filePath, int disType) {
        PhotoPreviewMenu menu = new PhotoPreviewMenu(activity, scene,
                hashKey, fingerPrint, imageUrl, filePath, disType);
        AppLogger.logVerbose("PhotoPreviewMenu, showPhysicalMenu, hk= " + hashKey + ", fp=" + fingerPrint);
        return menu;
    }

    /**
     * Cases match the keys put into items by buildItems or showWithQrCode.
     */
    @Override
    protected void onItemSelected(int index) {
        switch (index) {
            case 0: {//转发
                ArrayList<String> images = new ArrayList<>();
                // imageUrl must be non-empty and not of scheme 3 for forwarding; otherwise the
                // user is told to retry after the image upload succeeds.
                if (!TextUtils.isEmpty(imageUrl) && !FileUtils.isUrlOfScheme(imageUrl, 3)) {
                    TransponderMsgItem intent;
                    // Without a fingerprint the URL is forwarded as a bare image; with one, it
                    // goes as a one-message forward that carries the image URL.
                    if (TextUtils.isEmpty(fingerPrint)) {
                        images.add(imageUrl);
                        CCTransmit imageData = TransponderMsgItem.getImageTransmit(hashKey, images);
                        intent = TransponderMsgItem.getTransponderMsgItem(activity, imageData);
                        ActivitySwitcher.switchToSelectMember(activity, intent);
                        break;
                    }

                    ArrayList<String> selectedMsgs = new ArrayList<>();
                    selectedMsgs.add(fingerPrint);
                    images.add(imageUrl);
                    CCTransmit msgData = TransponderMsgItem.getMsgTransmit(
                            hashKey, selectedMsgs, images, 0);
                    intent = TransponderMsgItem.getTransponderMsgItem(activity, msgData);
                    ActivitySwitcher.switchToSelectMember(activity, intent);
                    AppLogger.logVerbose("PhotoPreviewMenu, 转发测试 , url= " + imageUrl);
                } else {
                    activity.showMessage(activity.getStringRes(R.string.operate_fail_please_try_after_uploading_image_successfully));
                }
                break;
            }
            case 1: {//编辑图片
                File file = new File(filePath);
                if (file.exists()) {
                    ActivitySwitcher.switchToEditPhoto(activity, filePath, 1);
                } else {
                    activity.showMessage(activity.getStringRes(R.string.photo_path_not_exist));
                    AppLogger.logInfo("QRS ImagePreviewMenu Edit Image Error,image path = " + filePath);
                }
                break;
            }
            case 2: {//添加备忘录
                // Same URL test as forwarding; with no network connection nothing is queued.
                if (!TextUtils.isEmpty(imageUrl) && !FileUtils.isUrlOfScheme(imageUrl, 3)) {
                    if (activity.getMainApp().checkNetworkConnected(false)) {
                        MemorandumPM memo = MemorandumPM.getMemoPM(8);
                        memo.setAddPhotoUrl(imageUrl);
                        activity.addTask(memo);
                    }
                } else {
                    activity.showMessage(activity.getStringRes(R.string.operate_fail_please_try_after_uploading_image_successfully));
                }
                break;
            }
            case 3:{//保存到手机
                if(null==filePath) return;
                // The destination is the U_IMAGE directory, then "p", the source file name and an
                // extension chosen by isGifFile; for example, filePath /x/abc gives the directory
                // path followed by pabc.jpg, or pabc.gif for a GIF.
                String imagePath = activity.getMainApp().getPathConfig().getDirPath("U_IMAGE");
                File file = new File(filePath);
                if (file.exists()) {
                    String name = filePath.substring(filePath.lastIndexOf("/")+1);
                    String path;
                    if(FileUtil.isGifFile(file)){
                    	path = imagePath+"p"+name+".gif";
                    }else{
                    	path = imagePath+"p"+name+".jpg";
                    }
                    boolean success = FileUtil.copyFile(filePath,path);
                    if(success){
                        StatisticsHelper.reportCount(10207,0);
                        File desc = new File(path);
                        // After a successful copy the new file is passed to scanMediaFile before
                        // the success toast.
                        FileUtils.scanMediaFile(activity,desc);
                        activity.showMessage(activity.getResources().getString(R.string.copy_success));
                    }else{
                        // On failure, available() on the source stream is taken as the file size
                        // and compared with the free space to choose between the out-of-space and
                        // unknown-error messages; an IOException gives the unknown-error message.
                        try (FileInputStream fis = new FileInputStream(file)) {
                            int available = fis.available();
                            if(available>activity.getMainApp().getPathConfig().getAvailableSpace()){
                                activity.showMessage(activity.getResources().getString(R.string.save_fail_lack));
                            }else{
                                activity.showMessage(activity.getResources().getString(R.string.save_fail_unknown));
                            }
                        } catch (IOException e) {
                            activity.showMessage(activity.getResources().getString(R.string.save_fail_unknown));
                        }
                    }
                } else {
                    activity.showMessage(activity.getResources().getString(R.string.file_is_inexist));
                    AppLogger.logError("QRS " +activity.getStringRes(R.string.file_is_inexist));
                }
                break;
            }
            case 4:{//查看聊天图片
                ActivitySwitcher.switchToChatImageWithStat(activity, hashKey);
                break;
            }
            case 5:{//多选
                ((ChatImageView)activity.getBaseView()).toggleSelectMode();
                break;
            }
            case 6://二维码识别结果
                // qrCallback and the key 6 row are both set only by showWithQrCode.
                if (qrCallback != null) {
                    qrCallback.onQrCodeResult(qrCodeText);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the qrCodeText stored by showWithQrCode when the key 6 row is chosen.
     */
    public interface QrCodeCallback {
        void onQrCodeResult(String qrCodeText);
    }

    @Override
    protected void buildItems() {
        // Forward shows when a fingerprint exists or disType is 1 or 2; memo needs a URL and
        // disType 1; save to phone is always offered.
        if (!TextUtils.isEmpty(fingerPrint) || disType == 1 || disType == 2) {
            items.putLast(0, activity.getStringRes(R.string.transmit));
        }
        if (!TextUtils.isEmpty(imageUrl) && disType == 1) {
            items.putLast(2, activity.getStringRes(R.string.memo));
        }
        items.putLast(3,activity.getStringRes(R.string.save_to_phone));

        // Browsing chat images needs a session key, which is passed on to the image screen.
        if(!TextUtils.isEmpty(hashKey)){
            items.putLast(4,activity.getStringRes(R.string.preview_chat_images));
        }
        if(scene==2){
            items.putLast(5,activity.getStringRes(R.string.multiple_choose));
        }
    }

    /**
     * These defaults apply only until the constructor assigns its arguments; qrCallback and
     * qrCodeText keep theirs until showWithQrCode runs.
     */
    private int disType = -1;
    private int scene = 0;
    private QrCodeCallback qrCallback;
    private String imageUrl = "";
    private String filePath = "";
    private String hashKey = "";
    private String fingerPrint = "";
    private String qrCodeText = "";

    /**
     * Does nothing unless the dialog is showing, filePath equals this menu's file (a null argument
     * fails this test), and key 6 is absent, so repeated calls add the row at most once; the row
     * goes first and refreshList redraws the open dialog.
     */
    public void showWithQrCode(String filePath, String qrText, QrCodeCallback callback) {
        if (!dialog.isShowing()) {
            return;
        }

        if (!this.filePath.equals(filePath)) {
            return;
        }

        if (items.containsKey(6)) {
            return;
        }

        qrCodeText = qrText;
        qrCallback = callback;
        items.putFirst(6, activity.getStringRes(R.string.check_image_qr_code));
        dialog.refreshList();
    }
}
