/*
 * Callback that receives an Android context, an integer code and several strings describing a
 * report.
 */
package com.selnotec.main.task.callback;

import android.content.Context;

public interface ReportCallback {
    void onReport(Context context, int code, String userType, String status, String msg, String formats);
}
