package com.selnotec.main.viewData;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.imageEngine.ImageEngine;

public class HeadViewData extends CustomTextViewData {
    private String headUrl = "";
    /**
     * Default placeholder passed to getStatusIcon until setPlaceholderId changes it.
     */
    private int placeholderId = 1;
    private String bigHeadFileUrl = null;
    /** Set once the detailed info (the per-enterprise names) has arrived. */
    private boolean loaded = false;
    /** The head belongs to a service account (the special account details show its message text). */
    private boolean serviceAccount = false;

    public HeadViewData(int type, int index) {
        super(type, index);
    }

    public HeadViewData(String key) {
        super(key);
    }

    /**
     * get head url
     */
    public String getHeadUrl() {
        return headUrl;
    }

    /**
     * set head url
     */
    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setServiceAccount(boolean serviceAccount) {
        this.serviceAccount = serviceAccount;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * set default head placeholder
     */
    public void setPlaceholderId(int placeholder) {
        this.placeholderId = placeholder;
    }

    /**
     * get default head placeholder
     */
    public int getPlaceholderId() {
        return placeholderId;
    }

    /**
     * bigHeadFileUrl is derived from memo, so it is cleared here and recomputed on the next
     * getBigHeadFileUrl call.
     */
    @Override
    public void setMemo(String memo) {
        super.setMemo(memo);
        bigHeadFileUrl = null;
    }

    /**
     * Puts "big_" in front of the last path segment of memo and caches the result. Example:
     * "a/b/c.jpg" becomes "a/b/big_c.jpg". Returns "" without caching when memo is empty or
     * lastSlash < 1, for example "c.jpg" or "/c.jpg".
     */
    public String getBigHeadFileUrl() {
        if (!TextUtils.isEmpty(bigHeadFileUrl)) {
            return bigHeadFileUrl;
        }
        String memo = getMemo();
        if (TextUtils.isEmpty(memo)) {
            return "";
        }
        int lastSlash = memo.lastIndexOf('/');
        if (lastSlash < 1) {
            return "";
        }
        String prefix = memo.substring(0, lastSlash);
        String suffix = memo.substring(lastSlash + 1);
        bigHeadFileUrl = prefix + "/big_" + suffix;
        AppLogger.logFatal("debugTest",
                "CCViewData(getBigHeadFileUrl) : " + memo
                        + " , " + prefix
                        + " , " + suffix
                        + " , " + bigHeadFileUrl);
        return bigHeadFileUrl;
    }

    @Override
    public void loadImage(BaseActivity activity, ImageView imgHead) {
        loadHeadImage(activity, imgHead, null);
    }

    /**
     * Uses the engine's status icon when it returns one. Otherwise it falls back by type: 0 and 99
     * load the head, 4 shows the web-app default, and any other type gets a group icon.
     * rawListener is passed only on the status-icon and head paths.
     */
    public void loadHeadImage(BaseActivity activity,
                              ImageView imgHead,
                              ImageEngine.DrawableListener rawListener) {
        ImageEngine imageEngine = activity.getMainApp().getImageEngine();

        boolean isEnabled = activity.getMainApp().isIndexEnabled(index);
        Drawable defaultHead = imageEngine.getStatusIcon(type, index, isCustomized(), placeholderId, isEnabled);

        if (defaultHead != null) {
            imageEngine.applyDrawableWithListener(imgHead, ImageView.ScaleType.FIT_CENTER, defaultHead, rawListener);
        } else {
            if (type == 0) {
                imageEngine.displayHead(activity, imgHead, this, rawListener);
            } else if (type == 99) {
                imageEngine.displayHead(activity, imgHead, this, rawListener);
            } else if (type == 4) {
                imageEngine.setWebAppDefault(imgHead);
            } else {
                imageEngine.setGroupIcon(type, imgHead);
            }
        }
    }
}
