/*
 * Passes a runtime permission request for an activity to a new PermissionHelper on each call,
 * handing over the permissions, callback and app name unchanged.
 */
package com.selnotec.main.utils;

import com.selnotec.main.activity.BaseActivity;

import zallarix.com.permissionmodule.PermissionCallback;
import zallarix.com.permissionmodule.PermissionHelper;

public class PermissionRequester {
    public static void requestPermissions(BaseActivity activity, String[] permissions, PermissionCallback callback, String appname)
    {
        PermissionHelper pHelper = new PermissionHelper(activity);
        pHelper.requestPermissions(activity, permissions, callback, appname);
    }
}
