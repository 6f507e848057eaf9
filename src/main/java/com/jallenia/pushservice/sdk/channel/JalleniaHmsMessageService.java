/*
 * Receives refreshed tokens from the Huawei HMS push service and reports each one as a binding
 * through refreshedToken, with the same "_1" tag as the older Huawei receiver.
 */
package com.jallenia.pushservice.sdk.channel;

import com.huawei.hms.push.HmsMessageService;
import com.jallenia.pushservice.sdk.JalleniaPushProxy;
import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.data.BoundApplicationInfo;

public class JalleniaHmsMessageService extends HmsMessageService {

    private static final String TAG = "HmsMessageService";

    /**
     * 在onNewToken方法中获取更新后的token并上报
     * @param token 新的token
     */
    @Override
    public void onNewToken(String token) {
        // The superclass call runs before the token is reported.
        super.onNewToken(token);
        refreshedToken(token);
    }

    /**
     * 打印token,并以带后缀的token上报绑定信息
     * @param token token
     */
    public void refreshedToken(String token) {
        LogTool.d(TAG,"token: " + token);
        BoundApplicationInfo hwRegisterInfo = new BoundApplicationInfo();
        // "_1" is the Huawei suffix, shared with JalleniaHWMessageReceiver. Token "t" becomes "t_1".
        hwRegisterInfo.deviceId = token + "_1";
        // The service itself is the Context handed to the proxy.
        JalleniaPushProxy.onBindApplicationSuccess(hwRegisterInfo, this);
    }
}
