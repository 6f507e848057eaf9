/*
 * Listens for the close-system-dialogs broadcast and calls the callback for each one. The reason
 * extra is logged and compared, but no branch acts, so every reason, and a missing one, leads to
 * the same callback.
 */
package com.selnotec.main.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.VideoCallbacks;

public class HomeReceiver extends BroadcastReceiver{
    private VideoCallbacks.Callback callback;

    @Override
    public void onReceive (Context context, Intent intent){
        String action = intent.getAction();
        // Any other action is ignored.
        if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")){
            String reason = intent.getStringExtra("reason");
            AppLogger.logDebug("HomeReceiver, action = " + action + ", reason = " + reason);
            if (reason != null) {
                if (reason.equals("homekey")) {
                    // short home key presses happen
                } else if (reason.equals("recentapps")) {
                    // long home key pressed
                } else if (reason.equals("lock")) {
                    // lock
                } else if (reason.equals("assist")) {
                    // assist
                }
            }
            // The callback runs only when one has been set.
            if (callback != null) {
                callback.onEvent();
            }
        }
    }
}
