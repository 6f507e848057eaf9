package com.selnotec.main.task;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.TransferCheck;
import com.selnotec.main.net.UploadFileInfo;
import com.selnotec.main.objmgr.background.SignBg;
import com.selnotec.main.processPM.ItemListRequest;

import java.io.File;

public class UploadSignImagesTask extends BaseUploadImageTask {
    /**
     * Starts as KIND_ONE. It becomes KIND_TWO when there is no compressed file, and KIND_THREE
     * when the upload gives no URL.
     */
    private int optResult = ItemListRequest.KIND_ONE;
    private final String filePath;
    private final String compressPath;
    private final int sourceType;

    public UploadSignImagesTask(CoService coService, String str, String str2, int i) {
        super(coService, str);
        this.filePath = str;
        this.compressPath = str2;
        this.sourceType = i;
        AppLogger.logFatal("sign~", "CCUploadSignImagesTask, path=" + this.filePath + ", compressPath:" + this.compressPath);
    }

    @Override
    public void execute() {
        super.execute();
        if (TextUtils.isEmpty(this.compressPath)) {
            this.optResult = ItemListRequest.KIND_TWO;
            return;
        }
        String str = this.compressPath;
        File file = new File(str);
        // A missing path or a directory fails without any upload attempt.
        if (!file.exists() || !file.isFile()) {
            this.optResult = ItemListRequest.KIND_TWO;
        } else {
            uploadImage(new UploadFileInfo(this.service.getSessionState().msgKey, this.service.getSessionState().msgKey, this.sourceType, true, this.compressPath, str), new TransferCheck() {
                @Override
                public boolean shouldContinue(long j, long j2) {
                    // Returning false stops the transfer once isStarted() is true, and no progress
                    // is reported then.
                    if (UploadSignImagesTask.this.isStarted()) {
                        return false;
                    }
                    UploadSignImagesTask.this.updateProgress(j, j2);
                    return true;
                }
            });
            AppLogger.logFatal("sign~", "CCUploadSignImagesTask, onHandle, compressPath=" + this.compressPath + ", ret=" + this.uploadResult);
        }
    }

    @Override
    public void attach(Context context) {
        // When isStarted() is true, no result is reported at all.
        if (!isStarted()) {
            String uploadUrl = null;
            if (this.optResult == ItemListRequest.KIND_ONE) {
                uploadUrl = getUploadUrl();
                if (TextUtils.isEmpty(uploadUrl)) {
                    this.optResult = ItemListRequest.KIND_THREE;
                }
            }
            AppLogger.logFatal("sign~", "CCUploadSignImagesTask, onNotify, optRet=" + this.optResult + ", path=" + this.filePath + ", url=" + uploadUrl);
            SignBg signBg = this.service.getObjectManager().getNetdiskBG();
            signBg.sendFileResult(this.filePath, this.optResult, uploadUrl);
            if (this.optResult == ItemListRequest.KIND_ONE) {
                // The compressed mapping is kept only for a successful upload that returned a URL.
                signBg.putCompressedPath(this.filePath, uploadUrl);
            }
            super.attach(context);
        }
    }

    private void updateProgress(long j, long j2) {
        ItemListRequest createNamed = ItemListRequest.createNamed(this.filePath);
        // The percent is computed in long and then held to 10..99, so 5 of 100 shows 10 and 100 of
        // 100 shows 99.
        int i = j2 == 0 ? 0 : (int) ((j * 100) / j2);
        if (i < 10) {
            i = 10;
        }
        if (i == 100) {
            i = 99;
        }
        createNamed.setPort(i);
        this.service.sendPm(createNamed);
    }
}
