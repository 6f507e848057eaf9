/*
 * Holds the server addresses and relative directory names, plus helpers that pick a base URL from
 * the debug environment setting. The base-URL getters switch on DebugSettings.serverEnv, read on
 * every call, and the endpoint getters append a fixed path to the chosen base. The login server
 * pool is built once and cached in a static field. findServerBase matches a URL against the fixed
 * base list in array order.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.environment.AppInfoPrefs;
import com.selnotec.main.misc.config.DebugSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ServerUrls {
    /**
     * Each even index holds a key and the next odd index its path, 24 pairs in all. A reader must
     * step by two, and the array length must stay even.
     */
    public static final String[] dirMappings = {
            "USER", "user/",
            "LOG", "log/",
            "LOG_CRASH", "log/crash/",
            "MD5", "log/crash/md5/",
            "LOG_NOR", "log/normal/",
            "LOG_REPORT", "log/report/",
            "LOG_ANR", "log/anr",
            "MISC", "misc/",
            "PLG", "plugin/",
            "CONFIG", "config/",
            "UPDATE", "update/",
            "UPDATE_CC", "update/cc/",
            "UPDATE_GAMES", "update/games/",
            "CACHE", "cache/",
            "RTV_ENGINE_LOG", "log/engine/",
            "RTV_ENGINE_FTP_LOG", "log/engine/ftp/",
            "RTV_ENGINE_NORMAL_LOG", "log/engine/ftp/audiolib/log/",
            "RTV_ENGINE_CRASH_LOG", "log/engine/ftp/audiolib/crash/",
            "LOG_SHORT_VIDEO", "log/engine/ftp/videolib/log/",
            "STAT", "stat/",
            "STAT_CLIENT_DATA", "stat/client/",
            "STAT_EVENT_DATA", "stat/event/",
            "LOG_FEEDBACK", "log/feedback/",
            "LOG_DGW", "/dgw/log"
    };

    /**
     * Same paired layout as dirMappings, with 10 pairs. U_DOWNLOAD is the same key JumpInfo passes
     * to the path config.
     */
    public static final String[] uploadDirMappings = {
            "U_AUD", "audio/",
            "U_IMG", "image/",
            "U_HEAD", "head/",
            "U_MISC", "misc/",
            "U_DATA", "data/",
            "U_IMAGE", "CC_images/",
            "U_DOWNLOAD", "CC_download/",
            "U_VIDEO", "video/",
            "U_RECORD_CALL", "record_call",
            "U_CUSTOM_EMOTICON", "emoticon/"
    };

    /**
     * Order matters: findServerBase returns the first entry that is a prefix of the URL.
     */
    public static final String[] serverBaseUrls = {
            "http://s.company.example/",
            "http://192.168.191.174:8090/",
            "http://192.168.191.155:8090/",
            "http://203.0.113.1:90/",
            "http://10.17.64.71:8090/",
            "http://10.17.65.104:88/",
            "http://10.17.65.104:89",
    };
    public static String dmBaseUrl = "http://dm.company.example/";
    public static String secondaryBaseUrl = "http://203.0.113.2:8085/";
    public static String tertiaryBaseUrl = "http://192.168.191.155:8082/";

    public static final String getCheckLoginUrl() {
        return getLoginBaseUrl() + "check_login";
    }

    public static final String getImageVerifyUrl() {
        return getLoginBaseUrl() + "get_image_verify";
    }

    private static List<String> loginServerPool = null;
    /**
     * Built on the first call and then cached. Later calls ignore context and return the same
     * list, so name-server addresses saved after the first call are not picked up. The pool starts
     * with the default secure login server, then the stored name-server addresses, then five fixed
     * fallbacks.
     */
    public static List<String> getLoginServers(Context context) {
        if (loginServerPool != null) {
            return loginServerPool;
        }

        loginServerPool = new ArrayList<>();

        loginServerPool.add("https://ls.messenger.example:443/");

        // 从nameServer中获取
        List<String> nsList = AppInfoPrefs.getInstance(context).getNsLoginAddress();
        AppLogger.logInfo("debugTest", "CCMacro,getLsPool,ns login list size: " + (nsList == null ? 0 : nsList.size()));
        // A null list from preferences is logged as size 0 and skipped.
        if (nsList != null) {
            loginServerPool.addAll(nsList);
        }

        loginServerPool.add("http://203.0.113.3:5002/");
        loginServerPool.add("http://203.0.113.4:5002/");
        loginServerPool.add("http://203.0.113.5:5002/");
        loginServerPool.add("http://203.0.113.6:5002/");
        loginServerPool.add("http://203.0.113.7:5002/");

        return loginServerPool;
    }

    public static final String defaultFacePath(String defacename) {
        // Builds a relative path. For example, defacename smile.png gives default_face/smile.png
        // where the separator is a slash.
        return "default_face" + File.separator + defacename;
    }

    public static final String pngFacePath(String defacename) {
        return "png_face" + File.separator + defacename;
    }

    public static final String pngNewEmojiPath(String defacename) {
        return "png_new_emoji" + File.separator + defacename;
    }

    // 返回url所属的服务器前缀（url本身不能就是该前缀）
    public static String findServerBase(String url) {
        if (url == null) {
            return null;
        }

        for (int i = 0; i < serverBaseUrls.length; ++i) {
            String current = serverBaseUrls[i];
            // For example, the first base followed by user/a.png returns that base, while the bare
            // base string does not match itself.
            if (url.startsWith(current) && !url.equals(current)) {
                return current;
            }
        }

        return null;
    }

    /**
     * Environment 5 returns DebugSettings.customServerUrl as it is. Unlike getWebBaseUrl, there is
     * no empty-string fallback here. Every unlisted value gets the same secure default as
     * environment 1.
     */
    private static String getLoginBaseUrl() {
        String baseUrl = null;
        switch (DebugSettings.serverEnv) {
            case 1:
                baseUrl = "https://ls.messenger.example:443/";
                break;
            case 2:
                baseUrl = "http://203.0.113.8:5002/";
                break;
            case 3:
                baseUrl = "http://10.161.40.51:5002/";
                break;
            case 4:
                baseUrl = "http://192.168.191.112:5002/";
                break;
            case 5:
                baseUrl = DebugSettings.customServerUrl;
                break;
            default:
                baseUrl = "https://ls.messenger.example:443/";
                break;
        }

        return baseUrl;
    }

    public static String getWebBaseUrl() {
        String baseUrl = null;
        switch (DebugSettings.serverEnv) {
            case 1:
                baseUrl = "https://messenger-web.example/";
                break;
            case 2:
                baseUrl = "http://203.0.113.9:8095/";
                break;
            case 3:
                baseUrl = "http://10.161.40.60:8095/";
                break;
            case 4:
                baseUrl = "http://10.17.65.135:8200/";
                break;
            case 5:
                baseUrl = DebugSettings.customServerUrl;
                break;
            default:
                baseUrl = "http://203.0.113.9:8095/";
                break;
        }

        // Only an empty custom URL (environment 5) falls back here. The default shares its address
        // with environment 2, not environment 1.
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "https://messenger-web.example/";
        }

        return baseUrl;
    }

    public static String getApiBaseUrl() {
        String baseUrl = null;
        // Only environments 1 to 3 are listed. Environments 4 and 5 and any other value take the
        // default, which equals environment 2, so the custom URL is not used here.
        switch (DebugSettings.serverEnv) {
            case 1:
                baseUrl = "https://api.company.example:5100/";
                break;
            case 2:
                baseUrl = "http://10.82.195.60:5090/";
                break;
            case 3:
                baseUrl = "http://10.161.40.60:8096/";
                break;
            default:
                baseUrl = "http://10.82.195.60:5090/";
                break;
        }

        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "https://api.company.example:5100/";
        }

        return baseUrl;
    }

    public static String getResetPwdUrl(BaseActivity activity) {
        // The fixed path is appended to the web base, so it follows the same environment switch.
        return getWebBaseUrl() + "securitycenter/mobile/ResetPwd";
    }

    public static String getRegisterUrl(BaseActivity activity) {
        // The web base is followed by the register string resource text and then the fixed suffix
        // &showlogin=1.
        return getWebBaseUrl() + activity.getStringRes(R.string.cc_register_address) + "&showlogin=1";
    }
}
