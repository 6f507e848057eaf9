/*
 * Stand-in for the QQ open SDK's entry point (a share service, not rebuilt), under the SDK's
 * names. A share hands the message the app built to the QQ client as an ACTION_SEND intent and answers
 * the listener: complete once the client took it, an error when no client can take it.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** Creates the SDK instance for an app id. */
    public static Tencent createInstance(String appId, Context context) {
        return appId == null || context == null ? null : new Tencent(appId);
    }

    /** Shares the message in params to QQ. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("text/plain");
        intent.putExtras(params);
        intent.putExtra("appid", appId);
        intent.putExtra(Intent.EXTRA_TEXT, params.getString("title") + "\n" + params.getString("summary")
                + "\n" + params.getString("targetUrl"));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-6, "QQ is not installed", e.toString()));
            return;
        }
        listener.onComplete(params);
    }

    /** Passes the answer the QQ client returned in data to the listener; false when there is none. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null || !data.hasExtra("ret")) {
            return false;
        }
        int ret = data.getIntExtra("ret", 0);
        if (ret == 0) {
            listener.onComplete(data.getExtras());
        } else if (ret == -1) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(ret, data.getStringExtra("msg"), data.getStringExtra("detail")));
        }
        return true;
    }
}
