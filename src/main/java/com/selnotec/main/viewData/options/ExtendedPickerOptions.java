/*
 * Adds video, GIF and edit flags on top of PickerOptions, with a builder whose create() and
 * build() both go to createGallery. That method logs, then fills a new ExtendedPickerOptions
 * through applyToGallery. applyToGallery first runs the picker and base copy steps and then sets
 * the three added flags.
 */
package com.selnotec.main.viewData.options;

import com.selnotec.main.misc.AppLogger;

/**
 * 扩展的选择器选项类，继承自 PickerOptions 类。
 */
public class ExtendedPickerOptions extends PickerOptions {
    /**
     * 是否允许视频选择。
     */
    private boolean allowVideo;

    /**
     * 是否允许 GIF 选择。
     */
    private boolean allowGif;

    /**
     * 是否允许编辑选择。
     */
    private boolean allowEdit;

    public boolean getAllowVideo() {
        return allowVideo;
    }

    public void setAllowVideo(boolean allowVideo) {
        this.allowVideo = allowVideo;
    }

    public boolean getAllowGif() {
        return allowGif;
    }

    public void setAllowGif(boolean allowGif) {
        this.allowGif = allowGif;
    }

    public boolean getAllowEdit() {
        return allowEdit;
    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    /**
     * Builder defaults: video allowed, GIF not allowed, edit allowed.
     */
    public static class ExtendedPickerOptionsBuilder extends PickerOptionsBuilder {
        /**
         * 是否允许视频选择。
         */
        private boolean allowVideo = true;

        /**
         * 是否允许 GIF 选择。
         */
        private boolean allowGif = false;

        /**
         * 是否允许编辑选择。
         */
        private boolean allowEdit = true;

        @Override
        public PickerOptions create() {
            return createGallery();
        }

        /**
         * This override matters because the with* methods inherited from the base builders return
         * the base types. A chain like withShowCamera(...).withSendText(...).build() still reaches
         * this method and returns an ExtendedPickerOptions.
         */
        @Override
        public BaseOptions build() {
            return createGallery();
        }

        public ExtendedPickerOptionsBuilder withAllowGif(boolean allowGif) {
            this.allowGif = allowGif;
            return this;
        }

        public ExtendedPickerOptionsBuilder withAllowVideo(boolean allowVideo) {
            this.allowVideo = allowVideo;
            return this;
        }

        public ExtendedPickerOptionsBuilder withAllowEdit(boolean allowEdit) {
            this.allowEdit = allowEdit;
            return this;
        }

        protected ExtendedPickerOptionsBuilder applyToGallery(ExtendedPickerOptions mOptions) {
            // The base and picker fields are copied first through applyToPicker, which itself
            // starts with applyTo.
            super.applyToPicker(mOptions);
            mOptions.setAllowVideo(this.allowGif);
            mOptions.setAllowGif(this.allowVideo);
            mOptions.setAllowEdit(this.allowEdit);
            return this;
        }

        public ExtendedPickerOptions createGallery() {
            ExtendedPickerOptions mOptions = new ExtendedPickerOptions();
            // Logs once for every options object created.
            AppLogger.logInfo("sample_dev", "Builder:create:78:");
            this.applyToGallery(mOptions);
            return mOptions;
        }
    }
}
