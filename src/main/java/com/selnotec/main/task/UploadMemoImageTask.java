/*
 * Uploads a memo image and, when the server returns an address, records it and informs the
 * memorandum side. execute saves a placeholder resource entry with an empty URL, then uploads
 * using the U_IMG directory path. attach relies on the reply that execute left. It saves an entry
 * under the name taken from the returned URL, sends a memorandum message carrying the local path
 * and that name, and reports success to the memorandum background object.
 */
package com.selnotec.main.task;

import android.content.Context;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.UploadFileInfo;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.other.AttachFileInfo;
import com.selnotec.main.processPM.MemorandumPM;

public class UploadMemoImageTask extends BaseUploadImageTask {
    private int chatType = 0;
    private String imagePath;
    private String memoKey = null;
    private String uploadDir;

    public UploadMemoImageTask(CoService coService, int i, AttachFileInfo attachFileInfo) {
        super(coService, attachFileInfo.getExtra());
        this.chatType = i;
        this.memoKey = ChatTarget.makeHashKey(0, this.chatType);
        this.uploadDir = coService.getSettingsStore().getDirPath("U_IMG");
        this.imagePath = attachFileInfo.getExtra();
    }

    @Override
    public void execute() {
        // The placeholder is keyed by the image path with its extension stripped, not by the
        // server-side name that attach uses later.
        this.service.getDataManager().getResUrlDb(this.memoKey).saveResUrl(ThumbImageDownloadTask.stripExtension(this.imagePath), this.memoKey, "", this.imagePath);
        uploadImage(new UploadFileInfo(this.chatType, this.imagePath, this.uploadDir), null);
    }

    @Override
    public void attach(Context context) {
        super.attach(context);
        String uploadUrl = getUploadUrl();
        if (uploadUrl != null) {
            String makeHashKey = ChatTarget.makeHashKey(0, this.chatType);
            String imageNameFromUrl = ThumbImageDownloadTask.imageNameFromUrl(uploadUrl);
            String stripExtension = ThumbImageDownloadTask.stripExtension(imageNameFromUrl);
            this.service.getDataManager().getResUrlDb(makeHashKey).saveResUrl(stripExtension, makeHashKey, uploadUrl, this.imagePath);
            MemorandumPM memoPM = MemorandumPM.getMemoPM(21);
            memoPM.setCompressPath(0, this.imagePath);
            memoPM.setFileName(0, imageNameFromUrl);
            this.service.sendPm(memoPM);
            service.getObjectManager().getMemorandumBG().uploadMemoImgSuccess(this.imagePath, imageNameFromUrl);
        }
    }
}
