/*
 * Base for each push option. handle either runs the option or hands control back to the chain, and
 * handlerInside reaches handlePush in every branch. The static flag is shared by all options. It
 * is set only by the first option that has permissions and an Activity context.
 */
package com.jallenia.pushservice.sdk.object;

import android.app.Activity;
import android.content.Context;

import com.jallenia.pushservice.sdk.misc.LogTool;

abstract class IPushOpt {

    private static final String TAG = "PushChain";
    private static boolean sHasCheckPermission = false;

    void handle(HandlerChain chain, PushParam param) {
        // isSupported runs on every visit, so its checks repeat each time a chain reaches this
        // option.
        if (this.isSupported()) {
            handlerInside(param);
        } else {
            chain.handle(param);
        }
    }

    private void handlerInside(PushParam param) {
        LogTool.i(TAG, "{" + getName() + "} handle push inside.");

        String[] requiredPermissions = getPermissions();
        Context context = param.getContext();
        if (null == requiredPermissions || requiredPermissions.length == 0) {
            handlePush(context, param);
        } else {
            if (sHasCheckPermission) {
                handlePush(context, param);
                return;
            }

            if (!(context instanceof Activity)) {
                handlePush(context, param);
                return;
            }

            sHasCheckPermission = true;
            handlePush(context, param);
        }
    }

    public abstract String getName();

    abstract String[] getPermissions();

    abstract boolean isSupported();

    abstract void handlePush(Context context, PushParam param);
}
