/*
 * Handles bracketed picture-emoticon tokens for the copy machinery in BaseCopyMgr, using the
 * pattern passed to the superclass. The hooks supply the lookup key, a fresh display token and a
 * holder that stores the image file name. The key and the stored name are both the first argument.
 * Each item adds one to the CopyStats image count.
 */
package com.selnotec.main.chatMsg;

import com.selnotec.main.chatMsg.MsgCopyMgr.BaseCopyMgr;
import com.selnotec.main.core.MainApp;

public class EmoticonCopyMgr extends BaseCopyMgr {
    @Override
    protected void accumulate(Object obj, CopyStats stats) {
        countSent((EmoticonDataHolder) obj, stats);
    }

    @Override
    protected Object createHolder(Object[] args) {
        return newEmoticonHolder(args);
    }

    public EmoticonCopyMgr(MainApp app) {
        // The pattern needs at least one character other than ']' after the prefix, and it ends at
        // the first ']'.
        super(app, "\\[图片表情[^\\]]+?\\]", 6);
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
        // Loops until consumeSuffix yields a token that isDisplayKnown rejects, so the returned
        // display never matches a known one.
        while (true) {
            String display = String.format("[图片表情%s]", consumeSuffix(true));
            if (!isDisplayKnown(display)) {
                return display;
            }
        }
    }

    protected EmoticonDataHolder newEmoticonHolder(Object... args) {
        EmoticonDataHolder holder = new EmoticonDataHolder();
        holder.setImageFileName((String) args[0]);
        return holder;
    }

    protected void countSent(EmoticonDataHolder adapter, CopyStats stats) {
        stats.imageCount++;
    }

    public static class EmoticonDataHolder extends DataHolder {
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
            // An array of any other length leaves the stored name unchanged; a holder that is
            // never restored keeps the empty string.
            if (data.length == 1) {
                m_imageFn = data[0];
            }
        }
    }
}
