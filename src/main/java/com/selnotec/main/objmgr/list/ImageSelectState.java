/*
 * Holds the state of an image picking step: a bound image handler, a source and target path, the
 * chosen image, a QR scanner, a caption and a shared limit on how many images may be picked.
 * release clears the handler, the paths, the image and the limit.
 */
package com.selnotec.main.objmgr.list;

import android.support.annotation.Nullable;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.serialization.QRScan.QRScanBase;
import com.selnotec.main.viewData.actions.ImageHandleOpt;
import com.selnotec.main.viewData.mediadata.ImageItem;

public class ImageSelectState <T extends ImageHandleOpt> extends ListenerHolder {
    private T imageHandler = null;
    private String sourcePath = null;
    private String targetPath = null;
    private ImageItem image = null;
    /**
     * Static, so the limit is shared by every instance, and release on any instance puts it back
     * to 9.
     */
    public static int maxCount = 9;
    private QRScanBase qrScan;
    private String caption = null;

    /**
     * A null argument changes nothing and only reports whether a handler is already bound; an
     * ImageHandleOpt is stored with an unchecked cast to T; anything else returns false and keeps
     * the current handler.
     */
    public boolean bindImageHandler(Object object) {
        if(null == object)
            return imageHandler != null;
        if (object instanceof ImageHandleOpt) {
            AppLogger.logInfo("dev_log","PhotoSelectListFG:setImageHandleUIOpt:132:");
            this.imageHandler = (T) object;
            return true;
        }
        AppLogger.logInfo("dev_log", "PhotoSelectListFG:setImageHandleUIOpt:136:");
        return false;
    }
    @Nullable
    public T getImageHandler() {
        return imageHandler;
    }

    @Override
    public void release() {
        // The handler is released before its reference is dropped; qrScan and caption are not
        // reset here.
        super.release();
        if(imageHandler != null)
            imageHandler.release();
        imageHandler = null;
        sourcePath = null;
        targetPath = null;
        image = null;

        maxCount = 9;
    }

    public QRScanBase getQrScan() {
        return qrScan;
    }

    public void setQrScan(QRScanBase qrScan) {
        this.qrScan = qrScan;
    }

    public void setPaths(String sourcePath, String targetPath) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    public String[] getPaths() {
        // Builds a new two-element array, source first, each possibly null.
        return new String[] { this.sourcePath, this.targetPath };
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setImage(ImageItem image) {
        this.image = image;
    }

    public ImageItem getImage() {
        return image;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * Stores the given caption, which getCaption then returns.
     */
    public void onMemberDelete(String caption){
        this.caption = caption;
    }
}
