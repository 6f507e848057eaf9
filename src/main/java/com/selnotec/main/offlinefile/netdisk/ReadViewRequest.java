/*
 * Builds a file preview URL without sending a request. The constructor assembles query parameters
 * for the file, the parent directory and the user id. The overridden setBaseUrlPath passes the
 * host prefix and "preview/readview.aspx" to setUrlSegments, and fetchPreviewUrl returns the
 * resulting url.
 */
package com.selnotec.main.offlinefile.netdisk;

import android.util.Log;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.ApiUrlHelper;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.offlinefile.OfflineFileMgr;

public class ReadViewRequest extends BaseOpt {
    /**
     * Returns the built preview URL string, or null when isLoggedIn() is false.
     */
    public static String fetchPreviewUrl(CoService service, OfflineFileMgr offlineFileMgr, BaseOpt.FileInfo fileInfo) {
        return (new ReadViewRequest(service, offlineFileMgr, fileInfo)).getUrl();
    }

    @Override
    protected void setBaseUrlPath(String port, int version) {
        // Read the base URL
        String baseUrl = offlineCtx.getAddressSelector().currentUrl();
        // In this case, use the preview URL if there is one
        if (FileUtils.isUrlOfScheme(baseUrl, 1)) {
            // The preview URL
            String previewUrl = offlineCtx.getAddressSelector().findHostNameUrl();

            if (previewUrl != null) {
                baseUrl = previewUrl;
            }
        }

        Log.i("cb", "setPage: url" + baseUrl);
        final String domain = ApiUrlHelper.extractApiHost(baseUrl);

        // Keep the URL up to and including the host part
        if ((domain != null) && (baseUrl != null)) {
            setUrlSegments(baseUrl.substring(0, baseUrl.indexOf(domain) + domain.length()), "preview/readview.aspx");
        }
    }

    private ReadViewRequest(CoService service, OfflineFileMgr offlineFileMgr, BaseOpt.FileInfo fileInfo) {
        super(service, offlineFileMgr, "");
        Log.i("cb91", "WPReadViewOpt: hDirId---" + fileInfo.pDirId);

        prepareRequest();

        addFileInfo(fileInfo);

        // A positive pDirId is sent as it is; zero or a negative value falls back to the fixed
        // value 10000.
        if (fileInfo.pDirId > 0) {
            appendParam("hDirId", "" + fileInfo.pDirId);
        }
        else {
            appendParam("hDirId", "10000");
        }

        int userId = service.getSessionState().msgKey;
        // A positive fileFlag is sent as uid; otherwise uid is the digit id of the account looked
        // up by the session's msgKey.
        appendParam("uid", (fileInfo.fileFlag > 0) ? ("" + fileInfo.fileFlag) : service.getObjectManager().getAccount(userId).getDigitId());

        trimTrailingAmp();
    }

    private String getUrl() {
        if (!isLoggedIn()) {
            return null;
        }
        Log.i("cb93", "getUrl: m_urlstr" + url);
        return url;
    }
}
