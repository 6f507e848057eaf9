/*
 * Gives setting actions the activity to queue tasks on and a sync callback that
 * ConfigFGMgr.syncData calls.
 */
package com.selnotec.main.misc.setting;

import com.selnotec.main.activity.BaseActivity;

public interface SettingHost {
    public BaseActivity getHostActivity();
    public void sync();
}
