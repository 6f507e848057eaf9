/*
 * Huawei push-agent option. It is chosen when EMUI system properties are found. It then requests a
 * token and turns on either notification messages or normal messages, depending on the flag given
 * at construction. Above Android O, detection reads a property by reflection; otherwise it reads
 * three properties through BuildProperties. Rom.isEmui decides whenever either path throws.
 */
package com.jallenia.pushservice.sdk.object;

import android.content.Context;
import android.os.Build;

import com.huawei.android.pushagent.api.PushManager;
import com.jallenia.pushservice.sdk.global.BuildProperties;
import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.misc.Rom;

import java.lang.reflect.Method;

class HuaweiPush extends IPushOpt {

    private static final String TAG = "HuaweiPush";

    private static final String KEY_EMUI_VERSION_CODE = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";

    private Context mContext = null;
    private boolean mEnableHwNotifyMsg = false;

    HuaweiPush(Context context, boolean enableHwNotifyMsg) {
        this.mContext = context;
        this.mEnableHwNotifyMsg = enableHwNotifyMsg;
    }
    @Override
    public String getName() {
        return "huawei";
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    @Override
    boolean isSupported() {
        if (!isEMUI()) {
            LogTool.i(TAG, "huawei property is not found.");
            return false;
        }

        return true;
    }

    private boolean isEMUI() {
        String versionCode = null;
        String version = null;
        String sysVersion = null;

        try {
            // Above API 26, only a value above 0 for the API-level property returns true. A value
            // of 0 or less leaves the three strings null, so the method returns false. An empty
            // property makes parseInt throw, which leads to the Rom.isEmui fallback.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                mContext.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class systemProperty = Class.forName("android.os.SystemProperties");
                Method getMethod = systemProperty.getDeclaredMethod("get", String.class);
                // get is a static method, so the receiver passed to invoke is ignored.
                if (Integer.parseInt((String) getMethod.invoke(systemProperty, KEY_EMUI_VERSION_CODE)) > 0) {
                    return true;
                }

            } else {
                BuildProperties prop = BuildProperties.newInstance();
                versionCode = prop.getProperty(KEY_EMUI_VERSION_CODE, null);
                version = prop.getProperty(KEY_EMUI_VERSION, null);
                sysVersion = prop.getProperty(KEY_EMUI_CONFIG_HW_SYS_VERSION, null);
            }

            if (versionCode != null || version != null || sysVersion != null) {
                LogTool.i(TAG, "versionCode: " + versionCode + ", version: " + version + ", sysVersion: " + sysVersion);
            }
        } catch (Exception e) {
            LogTool.w("check emui property fail, " + e.getMessage());

            if (Rom.isEmui()) {
                return true;
            } else {
                return false;
            }
        }

        // Below O, any one of the three properties being present is enough, e.g. only
        // ro.build.version.emui set still returns true.
        return (versionCode != null || version != null || sysVersion != null);
    }

    @Override
    void handlePush(Context context, PushParam param) {
        //开启华为push
        PushManager.requestToken(context);
        // Only one message type is turned on: notification messages when the flag is true, normal
        // messages otherwise.
        if (mEnableHwNotifyMsg) {
            PushManager.enableReceiveNotifyMsg(context, true);
        } else {
            PushManager.enableReceiveNormalMsg(context, true);
        }
    }

}
