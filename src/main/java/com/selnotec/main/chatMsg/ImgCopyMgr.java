/*
 * Handles bracketed picture tokens for the copy machinery in BaseCopyMgr. The first argument
 * serves as both the lookup key and the file name kept in an ImageDataHolder. Each new display
 * token takes a suffix from consumeSuffix, and each item adds one to imageCount in CopyStats.
 */
package com.selnotec.main.chatMsg;

import com.selnotec.main.chatMsg.MsgCopyMgr.BaseCopyMgr;
import com.selnotec.main.core.MainApp;

public class ImgCopyMgr extends BaseCopyMgr {
    @Override
    protected void accumulate(Object obj, CopyStats stats) {
        countSent((ImageDataHolder) obj, stats);
    }

    @Override
    protected Object createHolder(Object[] args) {
        return newImageHolder(args);
    }

    public ImgCopyMgr(MainApp app) {
        // Matches "[图片" followed by one or more characters other than ']', up to the first ']'.
        super(app, "\\[图片[^\\]]+?\\]", 1);
    }

    public String wrapArg(String defVal, String key) {
        return obtainDisplay(defVal, key);
    }

    @Override
    protected String buildKey(Object... args) {
        return (String) args[0];
    }

    @Override
    protected String buildDisplay(Object... args) {
        // Keeps drawing suffixes until the formatted token is not yet known, so two items never
        // share a display string.
        while (true) {
            String display = String.format("[图片%s]", consumeSuffix(true));
            if (!isDisplayKnown(display)) {
                return display;
            }
        }
    }

    protected ImageDataHolder newImageHolder(Object... args) {
        ImageDataHolder holder = new ImageDataHolder();
        holder.setImageFileName((String) args[0]);
        return holder;
    }

    protected void countSent(ImageDataHolder adapter, CopyStats stats) {
        // Uses the same imageCount field that the emoticon manager increments.
        stats.imageCount++;
    }

    public static class ImageDataHolder extends DataHolder {
        private String m_imageFn = "";

        void setImageFileName(String imgFn) {
            m_imageFn = imgFn;
        }

        public String getImageFileName() {
            return m_imageFn;
        }

        @Override
        protected String[] getRawData() {
            return new String[]{m_imageFn};
        }

        @Override
        protected void setRawData(String[] data) {
            // Restoring from an array with more or fewer than one element keeps the current file
            // name.
            if (data.length == 1) {
                m_imageFn = data[0];
            }
        }
    }
}
