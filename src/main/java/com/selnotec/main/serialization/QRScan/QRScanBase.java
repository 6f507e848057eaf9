/*
 * Routes a scanned QR code string to a screen: text that a URL pattern matches in full opens in a
 * web browser screen, and anything else opens as plain content. The static
 * defaultDealResultActivity holds all of the routing. The instance method
 * switchToQRCodeResultActivity calls it with isNewTask false, and subclasses override that method
 * to send the result elsewhere. A boolean show flag, true by default, is kept with a getter and
 * setter.
 */
package com.selnotec.main.serialization.QRScan;

import android.support.annotation.Nullable;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ServerUrls;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRScanBase implements Serializable{
    private boolean isShowMyScan = true;

    public boolean isShowMyScan() {
        return isShowMyScan;
    }

    public void setShowMyScan(boolean showMyScan) {
        isShowMyScan = showMyScan;
    }

    // 二维码扫描结果处理方案(默认的)
    public static void defaultDealResultActivity(BaseActivity activity, @Nullable String qrCodeString, boolean isNewTask){
        // Null becomes the empty string, so later steps never see null. The empty string has none
        // of the URL prefixes, so it goes to the text screen.
        if (qrCodeString == null){
            qrCodeString = "";
        }
        String qrCode = qrCodeString.trim();

        String regex = "((((http[s]?|ftp|duoyiim\\.pro|itms-services)://)" +
                "|www\\.|ftp\\.)[\\u4e00-\\u9fa5a-zA-Z0-9.\\-]+(:\\d+)?)(((([/.?&])" +
                "[\\u4e00-\\u9fa5a-z0-9A-Z`~!@#%&_=,<>;:'\\-\\|\\*\\^\\$\\(\\)\\[\\]" +
                "\\{\\}\\+\\.\\?\\\\（）【】，《》；：·、！〈〉…—]*)*(([/.?&])[a-z0-9A-Z`~!@#%" +
                "&_=,<>;:'\\-\\|\\*\\^\\$\\(\\)\\[\\]\\{\\}\\+\\.\\?\\\\]*)+)|(([/.?&])" +
                "[a-z0-9A-Z`~!@#%&_=,<>;:'\\-\\|\\*\\^\\$\\(\\)\\[\\]\\{\\}\\+\\.\\?\\\\]*)+)" +
                "[^\\u4e00-\\u9fa5 `~@#%&\\-｜^$!！（）(),，.。《》<>?？;；:：‘'【】\\[\\]{}]";
        //最后一个字符在[^\u4e00-\u9fa5 `~@#%&-｜^$!！()（），,。.《》<>?？;；:：‘'【】[\]{}] 的意思是不匹配他们
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(qrCode);
        boolean isUrl = false;
        if (m.find()){
            if (m.group().equals(qrCode)){
                isUrl = true;
            }
        }

        AppLogger.logVerbose("QRScanBase defaultDealResultActivity  qrCodeString=" + qrCode + " is url=" + isUrl);

        if (isUrl){ // 二维码扫描结果是 url
            // Addresses known to ServerUrls open with mode 2. While the app is logging out, the
            // method returns and nothing opens.
            if (ServerUrls.findServerBase(qrCode) != null) { // 二维码扫描结果url 是服务器地址
                if (activity.getMainApp().isLoggingOut()) return;

                ActivitySwitcher.switchToWebBrowser(activity, qrCode, "", 2, true, isNewTask);
            } else { // 二维码扫描结果是普通的url
                ActivitySwitcher.switchToWebBrowser(activity, (qrCode.startsWith("http") || qrCode.startsWith("HTTP"))?
                        qrCode : "http://" + qrCode, "", 0, true, isNewTask);
            }
        }else { // 二维码扫描结果是文本
            ActivitySwitcher.switchToWebContent(activity, qrCode, isNewTask);
        }

    }

    // 二维码扫描结果处理方案
    public void switchToQRCodeResultActivity(BaseActivity activity, @Nullable String qrCode){
        defaultDealResultActivity(activity, qrCode, false);
    }
}
