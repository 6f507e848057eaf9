/*
 * Command that targets a caller-supplied page instead of function.aspx, taking the operation, key
 * and key version from a WebDataHolder.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.offlinefile.OfflineFileMgr;

/**
 * web 数据命令
 */
class WebDataCmd extends ServiceHttpCmd {

    WebDataCmd(CoService coService, OfflineFileMgr offlineCtx) {
        super(coService, offlineCtx);
    }

    /**
     * Replaces any previous URL and leaves a trailing '&', so trimTrailingAmp is still needed;
     * null holder fields are left out by appendParam.
     */
    void setWebDataParams(String pageUrl, WebDataHolder holder) {
        setUrl(pageUrl);
        ensureQueryStart();
        appendParam("o", holder.m_opt);
        appendParam("key", holder.m_key);
        appendParam("keyver", holder.m_keyVer);
        appendParam("terminal", "android");
    }
}
