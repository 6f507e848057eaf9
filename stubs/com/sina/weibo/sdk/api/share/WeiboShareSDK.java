/*
 * Stand-in for the Weibo SDK (share service, not rebuilt). It stands for the Weibo client as well, so
 * the client counts as installed. sendRequest hands the message the app built to the client as an
 * ACTION_SEND intent; the client answers with an intent back to the sharing activity that carries
 * RESP_ERRCODE (WBConstants.ErrorCode) and RESP_ERRMSG, which handleWeiboResponse passes on.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public final class WeiboShareSDK {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String RESP_ERRCODE = "_weibo_resp_errcode";
    public static final String RESP_ERRMSG = "_weibo_resp_errstr";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            private boolean registered;

            @Override
            public boolean registerApp() {
                registered = appKey != null && !appKey.isEmpty();
                return registered;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return true;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                if (!registered || request == null || request.multiMessage == null) {
                    return false;
                }
                WeiboMultiMessage message = request.multiMessage;
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("text/plain");
                intent.putExtra("transaction", request.transaction);
                intent.putExtra("appKey", appKey);
                StringBuilder text = new StringBuilder();
                if (message.textObject != null) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, message.textObject.title);
                    text.append(message.textObject.text);
                }
                if (message.mediaObject != null) {
                    text.append('\n').append(message.mediaObject.actionUrl);
                }
                intent.putExtra(Intent.EXTRA_TEXT, text.toString());
                try {
                    activity.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || handler == null || !intent.hasExtra(RESP_ERRCODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(RESP_ERRCODE, 0);
                response.errMsg = intent.getStringExtra(RESP_ERRMSG);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
