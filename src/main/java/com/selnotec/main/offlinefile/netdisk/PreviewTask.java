/*
 * Builds a preview URL for one file. buildUrl creates a task whose constructor adds the file's
 * query parameters, and fetchUrl returns the accumulated url only when logged in, otherwise null.
 * setBaseUrlPath picks the host from the address selector.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.ApiUrlHelper;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.offlinefile.OfflineFileMgr;

public class PreviewTask extends BaseOpt {
    public static String buildUrl(CoService coService, OfflineFileMgr offlineFileService, BaseOpt.FileInfo info) {
        PreviewTask cmd = new PreviewTask(coService, offlineFileService, info);
        return cmd.fetchUrl();
    }

    @Override
    protected void setBaseUrlPath(String url, int accountType) {
        String baseUrl = offlineCtx.getAddressSelector().currentUrl();
        // When the current address is of scheme kind 1, a host-name address is used instead if one
        // exists.
        if (FileUtils.isUrlOfScheme(baseUrl, 1)) {
            String backupUrl = offlineCtx.getAddressSelector().findHostNameUrl();
            if (backupUrl != null) {
                baseUrl = backupUrl;
            }
        }
        String host = ApiUrlHelper.extractApiHost(baseUrl);
        if (host != null && baseUrl != null) {
            // Keeps baseUrl only up to the end of the first occurrence of host, dropping any path,
            // before adding the preview endpoint.
            setUrlSegments(baseUrl.substring(0, baseUrl.indexOf(host) + host.length()), "preview/imgpcview.aspx");
        }
    }

    private PreviewTask(CoService coService, OfflineFileMgr offlineFileService, BaseOpt.FileInfo info) {
        super(coService, offlineFileService, "");
        prepareRequest();
        addFileInfo(info);
        // uid is added only for positive fileFlag values.
        if (info.fileFlag > 0) {
            appendParam("uid", "" + info.fileFlag);
        }
        appendParam("hDirId", "" + info.pDirId);
        appendParam("version", "1");
        trimTrailingAmp();
    }

    private String fetchUrl() {
        if (!isLoggedIn()) {
            return null;
        }
        return url;
    }
}
