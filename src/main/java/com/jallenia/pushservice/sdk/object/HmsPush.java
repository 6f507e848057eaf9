/*
 * HMS option. It is supported when the package com.huawei.hwid is installed. It then fetches a
 * token on a new thread, using the app id from the AGConnect config, and reports the token to
 * JalleniaPushProxy with a "_1" suffix.
 */
package com.jallenia.pushservice.sdk.object;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.jallenia.pushservice.sdk.JalleniaPushProxy;
import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.data.BoundApplicationInfo;

import java.util.List;

public class HmsPush extends IPushOpt {

    private static final String TAG = "HmsPush";

    private Context mContext;

    public HmsPush(Context context) {
        this.mContext = context;
    }

    @Override
    boolean isSupported() {
        PackageManager manager = mContext.getPackageManager();
        // Flag 0 asks for no extra package details, since only package names are compared. A null
        // or empty list counts as unsupported.
        List<PackageInfo> infoList = manager.getInstalledPackages(0);
        if (infoList == null || infoList.isEmpty()) {
            return false;
        }

        boolean hwidInstalled = false;
        for (PackageInfo info : infoList) {
            if ("com.huawei.hwid".equals(info.packageName)) {
                hwidInstalled = true;
                break;
            }
        }

        return hwidInstalled;
    }

    @Override
    void handlePush(final Context context, PushParam param) {
        // getToken returns the token directly, so it runs on its own thread. sendToken is then
        // called on that thread, not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    // A null or empty token is dropped, and an ApiException is only printed, so in
                    // either case nothing reaches JalleniaPushProxy.
                    if (!TextUtils.isEmpty(token)) {
                        sendToken(context, token);
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void sendToken(Context context, String token) {
        LogTool.d(TAG, "token: " + token);
        BoundApplicationInfo boundApplicationInfo = new BoundApplicationInfo();

        // E.g. token "abc" becomes device id "abc_1". FcmPush uses "_5" for its channel.
        boundApplicationInfo.deviceId = token + "_1";
        JalleniaPushProxy.onBindApplicationSuccess(boundApplicationInfo, context);
    }

    @Override
    public String getName() {
        return "hms";
    }

    @Override
    String[] getPermissions() {
        return null;
    }


}
