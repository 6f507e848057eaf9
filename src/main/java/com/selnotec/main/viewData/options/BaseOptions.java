/*
 * Holds the settings for one image picker screen and fills them through a nested fluent builder.
 * The builder starts from fixed defaults, two of which are resource strings looked up through
 * MainApp when the builder is created. build() copies every builder field into a fresh BaseOptions
 * through applyTo. The PickerOptions and ExtendedPickerOptions builders chain onto this copy step
 * before adding their own fields, so these defaults reach every options type.
 */
package com.selnotec.main.viewData.options;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.MainApp;

/**
 * 基础选项类
 */
public class BaseOptions {
    /**
     * 是否显示相机按钮
     */
    private boolean showCamera;

    /**
     * 是否允许拖动选中
     */
    private boolean allowDrag;

    /**
     * 是否显示计数器
     */
    private boolean showCounter;

    /**
     * 是否允许编辑/裁剪
     */
    private boolean allowCrop;

    /**
     * 网格列数
     */
    private int gridColumns;

    /**
     * 发送按钮文本
     */
    private String sendText;

    /**
     * 是否启用图片压缩
     */
    private boolean compressImage;

    /**
     * 是否显示原图选项
     */
    private boolean showOriginal;

    /**
     * 最大选择数量
     */
    private int maxCount;

    /**
     * 上传提示文本
     */
    private String uploadHint;

    /**
     * 尺寸限制值
     */
    private long sizeLimit;

    /**
     * 超过尺寸限制时的提示信息
     */
    private String sizeLimitMessage;

    /**
     * The accessors below only store and return fields; any defaults or derived values come from
     * the builder's applyTo.
     */
    public boolean getShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean getAllowDrag() {
        return allowDrag;
    }

    public void setAllowDrag(boolean allowDrag) {
        this.allowDrag = allowDrag;
    }

    public boolean getShowCounter() {
        return showCounter;
    }

    public void setShowCounter(boolean showCounter) {
        this.showCounter = showCounter;
    }

    public boolean getAllowCrop() {
        return allowCrop;
    }

    public void setAllowCrop(boolean allowCrop) {
        this.allowCrop = allowCrop;
    }

    public int getGridColumns() {
        return gridColumns;
    }

    public void setGridColumns(int gridColumns) {
        this.gridColumns = gridColumns;
    }

    public String getSendText() {
        return sendText;
    }

    public void setSendText(String sendText) {
        this.sendText = sendText;
    }

    public boolean getCompressImage() {
        return compressImage;
    }

    public void setCompressImage(boolean compressImage) {
        this.compressImage = compressImage;
    }

    /**
     * A maxCount of -1 is the value applyTo checks to skip the upload hint.
     */
    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * uploadHint stays null when the options were built with maxCount -1.
     */
    public String getUploadHint() {
        return uploadHint;
    }

    public void setUploadHint(String uploadHint) {
        this.uploadHint = uploadHint;
    }

    /**
     * sizeLimit is -1 when built without withSizeLimit.
     */
    public long getSizeLimit() {
        return sizeLimit;
    }

    public void setSizeLimit(long sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    public String getSizeLimitMessage() {
        return sizeLimitMessage;
    }

    public void setSizeLimitMessage(String sizeLimitMessage) {
        this.sizeLimitMessage = sizeLimitMessage;
    }

    public boolean getShowOriginal() {
        return showOriginal;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    /**
     * Starts from maxCount 9 and gridColumns 2, with camera, drag, crop and original shown,
     * compression and counter off, sizeLimit -1 and an empty upload hint. The send text and
     * size-limit message are read from MainApp's resource strings in the field initializers, so
     * each new builder calls MainApp.getInstance().
     */
    public static class BaseOptionsBuilder {
        /**
         * 是否允许编辑/裁剪
         */
        private boolean allowCrop = true;

        /**
         * 是否显示原图选项
         */
        private boolean showOriginal = true;

        /**
         * 最大选择数量
         */
        private int maxCount = 9;

        /**
         * 网格列数
         */
        private int gridColumns = 2;

        /**
         * 发送按钮文本
         */
        private String sendText = MainApp.getInstance().getResourceString(R.string.send);

        /**
         * 是否显示相机按钮
         */
        private boolean showCamera = true;

        /**
         * 是否启用图片压缩
         */
        private boolean compressImage = false;

        /**
         * 是否允许拖动选中
         */
        private boolean allowDrag = true;

        /**
         * 是否显示计数器
         */
        private boolean showCounter = false;

        /**
         * 尺寸限制值
         */
        private long sizeLimit = -1L;

        /**
         * 超过尺寸限制时的提示信息
         */
        private String sizeLimitMessage = MainApp.getInstance().getResourceString(R.string.file_size_over_limit);

        /**
         * 上传提示文本
         */
        private String uploadHint = "";

        public BaseOptionsBuilder withAllowCrop(boolean allowCrop) {
            this.allowCrop = allowCrop;
            return this;
        }

        public BaseOptionsBuilder withShowCounter(boolean showCounter) {
            this.showCounter = showCounter;
            return this;
        }

        public BaseOptionsBuilder withShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        public BaseOptionsBuilder withAllowDrag(boolean allowDrag) {
            this.allowDrag = allowDrag;
            return this;
        }

        public BaseOptionsBuilder withGridColumns(int gridColumns) {
            this.gridColumns = gridColumns;
            return this;
        }

        public BaseOptionsBuilder withSendText(String sendText) {
            this.sendText = sendText;
            return this;
        }

        public BaseOptionsBuilder withMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public BaseOptionsBuilder withUploadHint(String uploadHint) {
            this.uploadHint = uploadHint;
            return this;
        }

        public BaseOptionsBuilder withSizeLimit(long sizeLimit) {
            this.sizeLimit = sizeLimit;
            return this;
        }

        public BaseOptionsBuilder withShowOriginal(boolean showOriginal) {
            this.showOriginal = showOriginal;
            return this;
        }

        /**
         * Copies the builder fields into the given options, and subclass builders call it before
         * adding their own. compressImage and sizeLimitMessage have no with* setter, so they
         * always receive their defaults here.
         */
        protected void applyTo(BaseOptions mOptions) {
            mOptions.setSizeLimitMessage(this.sizeLimitMessage);
            mOptions.setMaxCount(this.maxCount);
            mOptions.setGridColumns(this.gridColumns);
            mOptions.setSendText(this.sendText);
            mOptions.setCompressImage(this.compressImage);
            mOptions.setShowCounter(this.showCounter);
            mOptions.setSizeLimit(this.sizeLimit);
            mOptions.setShowCamera(this.showCamera);
            mOptions.setAllowDrag(this.allowDrag);
            mOptions.setShowOriginal(this.showOriginal);
            mOptions.setAllowCrop(this.allowCrop);
            // A maxCount of -1 skips the upload hint entirely, leaving it null on the options; any
            // other count sets it.
            if (this.maxCount != -1) {
                // An empty or null custom hint is replaced by the max_upload_n_pic resource string
                // formatted with maxCount; for example, the default 9 is passed to String.format.
                // A non-empty hint is used as given.
                if (TextUtils.isEmpty(this.uploadHint)) {
                    mOptions.setUploadHint(String.format(MainApp.getInstance().getResourceString(R.string.max_upload_n_pic), this.maxCount));
                } else {
                    mOptions.setUploadHint(this.uploadHint);
                }
            }
        }

        /**
         * Builds a plain BaseOptions. PickerOptionsBuilder and ExtendedPickerOptionsBuilder
         * override this, so chains typed as the base builder still produce their subclass.
         */
        public BaseOptions build() {
            BaseOptions mOptions = new BaseOptions();
            this.applyTo(mOptions);
            return mOptions;
        }
    }
}
