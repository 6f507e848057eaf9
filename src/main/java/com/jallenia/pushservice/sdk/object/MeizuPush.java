/*
 * Meizu option. It is supported only with a non-empty app id and key on a device that
 * MzSystemUtils reports as Meizu brand. It then registers with the Meizu PushManager using those
 * credentials.
 */
package com.jallenia.pushservice.sdk.object;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.jallenia.pushservice.sdk.misc.LogTool;

    class MeizuPush extends IPushOpt {

    private static final String TAG = "MeizuPush";

    private String mAppId = null;
    private String mAppKey = null;
    private Context mContext;

    MeizuPush(String appId, String appKey, Context context) {
        mAppId = appId;
        mAppKey = appKey;
        mContext = context;
    }

    @Override
    public String getName() {
        return "Meizu";
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    @Override
    boolean isSupported() {
        // Credentials are checked first, so a missing id or key skips the brand check entirely.
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) {
            LogTool.w(TAG, "invalid appId or key.");
            return false;
        }

        if (!isMeiZu()) {
            LogTool.i(TAG, "rom not supported.");
            return false;
        }

        return true;
    }

    private boolean isMeiZu() {
        try {
            // An exception from the brand check counts as unsupported, so the chain moves on
            // instead of failing.
            return MzSystemUtils.isBrandMeizu(mContext);
        } catch (Exception e) {
            LogTool.w(TAG, "error while checking supported, " + e.getMessage());
            return false;
        }
    }

    @Override
    void handlePush(Context context, PushParam param) {
        PushManager.register(context, mAppId, mAppKey);
    }

}
