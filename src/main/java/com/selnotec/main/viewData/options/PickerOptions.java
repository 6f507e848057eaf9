/*
 * Adds preview, original, camera, cancel-text and preview-text settings to BaseOptions, with a
 * builder that extends BaseOptionsBuilder. build() is redirected to create(), which copies the
 * base fields through applyTo and then the picker fields. As a result, a picker builder never
 * yields a bare BaseOptions.
 */
package com.selnotec.main.viewData.options;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.MainApp;

/**
 * 图片选择器选项类，继承自BaseOptions类
 */
public class PickerOptions extends BaseOptions {
    /**
     * 是否允许预览
     */
    private boolean allowPreview;

    /**
     * 是否允许原图
     */
    private boolean allowOriginal;

    /**
     * 取消按钮文本
     */
    private String cancelText;

    /**
     * 预览按钮文本
     */
    private String previewText;

    /**
     * 是否允许相机
     */
    private boolean allowCamera;

    public boolean getAllowCamera() {
        return allowCamera;
    }

    public void setAllowCamera(boolean allowCamera) {
        this.allowCamera = allowCamera;
    }

    public boolean getAllowOriginal() {
        return allowOriginal;
    }

    public void setAllowOriginal(boolean allowOriginal) {
        this.allowOriginal = allowOriginal;
    }

    public void setAllowPreview(boolean allowPreview) {
        this.allowPreview = allowPreview;
    }

    public boolean getAllowPreview() {
        return allowPreview;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public String getPreviewText() {
        return previewText;
    }

    public void setPreviewText(String previewText) {
        this.previewText = previewText;
    }

    /**
     * Defaults: camera off, original and preview allowed, and cancel and preview texts read from
     * MainApp resource strings when the builder is created. allowOriginal has no with* method, so
     * it always ends up true. allowCamera is separate from the base showCamera, so
     * withShowCamera(false) leaves allowCamera at false.
     */
    public static class PickerOptionsBuilder extends BaseOptionsBuilder {
        /**
         * 是否允许相机
         */
        private boolean allowCamera = false;

        /**
         * 是否允许原图
         */
        private boolean allowOriginal = true;

        /**
         * 取消按钮文本
         */
        private String cancelText = MainApp.getInstance().getResourceString(R.string.cancel);

        /**
         * 预览按钮文本
         */
        private String previewText = MainApp.getInstance().getResourceString(R.string.preview);

        /**
         * 是否允许预览
         */
        private boolean allowPreview = true;

        @Override
        public BaseOptions build() {
            return create();
        }

        /**
         * The with* methods here return PickerOptionsBuilder, so in a chain they must come before
         * any method inherited from BaseOptionsBuilder, whose return type hides them.
         */
        public PickerOptionsBuilder withAllowCamera(boolean allowCamera) {
            this.allowCamera = allowCamera;
            return this;
        }

        public PickerOptionsBuilder withAllowPreview(boolean enabled) {
            this.allowPreview = enabled;
            return this;
        }

        public PickerOptionsBuilder withCancelText(String text) {
            this.cancelText = text;
            return this;
        }

        public PickerOptionsBuilder withPreviewText(String text) {
            this.previewText = text;
            return this;
        }

        /**
         * applyTo runs first, so the base fields are filled before the picker ones;
         * ExtendedPickerOptionsBuilder builds on this in turn.
         */
        protected void applyToPicker(PickerOptions mOptions) {
            super.applyTo(mOptions);
            mOptions.setAllowCamera(this.allowCamera);
            mOptions.setAllowPreview(this.allowPreview);
            mOptions.setAllowOriginal(this.allowOriginal);
            mOptions.setCancelText(this.cancelText);
            mOptions.setPreviewText(this.previewText);
        }

        /**
         * ExtendedPickerOptionsBuilder overrides this to return its createGallery result instead.
         */
        public PickerOptions create() {
            PickerOptions mOptions = new PickerOptions();
            this.applyToPicker(mOptions);
            return mOptions;
        }
    }
}
