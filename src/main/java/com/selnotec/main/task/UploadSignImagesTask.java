/*
 * Uploads the compressed copy of a sign image and reports the outcome under the original path.
 * execute checks compressPath, uploads with a progress callback, and records a result kind. attach
 * is skipped once the task is stopped. Otherwise it turns that kind and the returned address into
 * a result for SignBg and, on success, stores the original-path-to-address mapping. Progress is
 * pushed as named ItemListRequest messages keyed by filePath.
 */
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
     * Result kind. It stays KIND_ONE unless execute finds no usable compressed file (KIND_TWO) or
     * attach finds no address in the reply (KIND_THREE).
     */
    private int optResult = ItemListRequest.KIND_ONE;
    private final String filePath;
    private final String compressPath;
    private final int sourceType;

    public UploadSignImagesTask(CoService coService, String filePath, String compressPath, int sourceType) {
        super(coService, filePath);
        this.filePath = filePath;
        this.compressPath = compressPath;
        this.sourceType = sourceType;
        AppLogger.logFatal("sign~", "CCUploadSignImagesTask, path=" + this.filePath + ", compressPath:" + this.compressPath);
    }

    @Override
    public void execute() {
        // The base execute is empty, so this call has no effect.
        super.execute();
        if (TextUtils.isEmpty(this.compressPath)) {
            this.optResult = ItemListRequest.KIND_TWO;
            return;
        }
        File file = new File(this.compressPath);
        if (!file.exists() || !file.isFile()) {
            this.optResult = ItemListRequest.KIND_TWO;
        } else {
            // The descriptor takes the session msgKey twice, sourceType, and the compressed path
            // twice. filePath is used only for reporting.
            uploadImage(new UploadFileInfo(this.service.getSessionState().msgKey, this.service.getSessionState().msgKey, this.sourceType, true, this.compressPath, this.compressPath), new TransferCheck() {
                @Override
                public boolean shouldContinue(long current, long total) {
                    // Returning false stops the transfer once isStopped() is true, and no progress
                    // is reported then.
                    if (UploadSignImagesTask.this.isStopped()) {
                        return false;
                    }
                    UploadSignImagesTask.this.updateProgress(current, total);
                    return true;
                }
            });
            AppLogger.logFatal("sign~", "CCUploadSignImagesTask, onHandle, compressPath=" + this.compressPath + ", ret=" + this.uploadResult);
        }
    }

    @Override
    public void attach(Context context) {
        // When isStopped() is true, no result is reported at all.
        if (!isStopped()) {
            String uploadUrl = null;
            if (this.optResult == ItemListRequest.KIND_ONE) {
                uploadUrl = getUploadUrl();
                if (TextUtils.isEmpty(uploadUrl)) {
                    this.optResult = ItemListRequest.KIND_THREE;
                }
            }
            AppLogger.logFatal("sign~", "CCUploadSignImagesTask, onNotify, optRet=" + this.optResult + ", path=" + this.filePath + ", url=" + uploadUrl);
            SignBg signBg = this.service.getObjectManager().getNetdiskBG();
            // A result is sent for every outcome. The URL is null unless the upload succeeded.
            signBg.sendFileResult(this.filePath, this.optResult, uploadUrl);
            if (this.optResult == ItemListRequest.KIND_ONE) {
                // Only a successful upload records the mapping from the original path to the
                // uploaded address.
                signBg.putCompressedPath(this.filePath, uploadUrl);
            }
            super.attach(context);
        }
    }

    private void updateProgress(long current, long total) {
        ItemListRequest createNamed = ItemListRequest.createNamed(this.filePath);
        // The percent is clamped to 10 through 99. For example, 50 of 200 gives 25, 5 of 200 gives
        // 2 and then 10, a total of 0 gives 10, and a finished transfer gives 99 rather than 100.
        int percent = total == 0 ? 0 : (int) ((current * 100) / total);
        if (percent < 10) {
            percent = 10;
        }
        if (percent == 100) {
            percent = 99;
        }
        // The percentage travels in the request's port field.
        createNamed.setPort(percent);
        this.service.sendPm(createNamed);
    }
}
