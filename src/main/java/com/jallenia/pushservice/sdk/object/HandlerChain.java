/*
 * Runs push options in order until one takes the push. process resets the shared cursor, and each
 * unsupported option calls handle back to move on to the next one. The constructor copies the
 * list, so later changes to the caller's list do not reach the chain.
 */
package com.jallenia.pushservice.sdk.object;

import com.jallenia.pushservice.sdk.misc.LogTool;

import java.util.ArrayList;
import java.util.List;

public class HandlerChain {

    private static final String TAG = "PushChain";
    private List<IPushOpt> mHandlers = null;
    private int mIndex = 0;

    HandlerChain(List<IPushOpt> handlers) {
        mHandlers = new ArrayList<>();
        if (null != handlers) {
            mHandlers.addAll(handlers);
        }

        StringBuilder sb = new StringBuilder();
        for (IPushOpt handler : mHandlers) {
            // The separator goes before every name, so the log reads "[, hms, custom]".
            sb.append(", ");
            sb.append(handler.getName());
        }

        LogTool.i(TAG, "create handler chain, [" + sb.toString() + "]");

    }

    void process(PushParam param) {
        mIndex = 0;
        handle(param);
    }

    void handle(PushParam param) {
        if (mIndex >= mHandlers.size()) {
            LogTool.w(TAG, "no handler to handle push.");
            return;
        }

        IPushOpt handler = mHandlers.get(mIndex);
        mIndex++;

        handler.handle(this, param);
    }

}
