/*
 * Exposes the native "sec" module as a lazily created singleton. initSafeModule maps
 * DebugSettings.serverEnv to a server type and game ID, adds the app's version name and a device
 * ID, and passes them to native init. getModuleVersion and updateUser forward straight to native
 * methods. Per their comments, native code calls the show*Msg methods to log messages, and the
 * warning path also records a root status in LoginTimePrefs.
 */
package com.norraVik.jni;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.selnotec.main.core.MainApp;
import com.selnotec.main.environment.LoginTimePrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.EmulatorDetector;
import com.selnotec.main.misc.config.DebugSettings;

public class SecJNI {

    private static final int SERVER_TYPE_OFFICIAL = 0;
    private static final int SERVER_TYPE_INNER = 1;
    private static final int SERVER_TYPE_OUTTER = 2;

    private static final String GAMEID_OFFICIAL = "8";
    private static final String GAMEID_INNER = "16";
    private static final String GAMEID_OUTTER = "21";

    private static SecJNI sSecJNI = null;

    static {
        System.loadLibrary("sec");
    }

    private SecJNI() {

    }

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static SecJNI getInstance(){
        if(sSecJNI == null){
            sSecJNI = new SecJNI();
        }
        return sSecJNI;
    }

    public int initSafeModule(Context ctx, String version) {
        String gameId = GAMEID_INNER;
        int serverType = SERVER_TYPE_INNER;
        // serverEnv 1 selects the official type and game ID and 2 the outer pair. 3, or any other
        // value, keeps the inner pair set as defaults above.
        switch (DebugSettings.serverEnv) {
            case 1:
                serverType = SERVER_TYPE_OFFICIAL;
                gameId = GAMEID_OFFICIAL;
                break;
            case 2:
                serverType = SERVER_TYPE_OUTTER;
                gameId = GAMEID_OUTTER;
                break;
            case 3:
                serverType = SERVER_TYPE_INNER;
                gameId = GAMEID_INNER;
                break;
        }

        // The app's version name goes in as the token argument, and the caller's version string
        // goes in as version.
        return initSafeModule(ctx, gameId, getVersionName(ctx), version, EmulatorDetector.getDeviceUniqueId(ctx), serverType);

    }

    public int initSafeModule(Context ctx, String gameId, String token, String version, String machineID, int serverType) {
        return init(ctx, gameId, token, version, machineID, serverType);
    }

    public native int init(Context ctx, String gameId, String token, String version, String machineID, int serverType);

    public int getModuleVersion(){
        return getModuleVersionN();
    }

    public native int getModuleVersionN();

    public int updateUser(String userId){
        return updateUserN(userId);
    }

    public native int updateUserN(String userId);

    /**
     * Falls back to "1.0.0" when the package lookup throws NameNotFoundException.
     */
    private String getVersionName(Context appcontext) {
        String versionName = "1.0.0";
        PackageInfo packageInfo = null;
        PackageManager packageManager = appcontext.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(appcontext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * c码调用的打印
     * @param str
     */
    public void showLogMsg(String str) {
        AppLogger.logDebug("jni msg showLogMsg:"+str);
    }

    /**
     * 检测上报的调试信息
     * @param type
     * @param str
     */
    public void showInfoMsg(String type,String str) {
        AppLogger.logInfo("jni msg showInfoMsg:"+str+",type="+type);
    }

    /**
     * 检测上报的调试信息
     * @param type
     * @param str
     */
    public void showWarnMsg(String type,String str) {
        AppLogger.logWarn("jni msg showWarnMsg:"+str+",type="+type);
        // Stores "1" when type equals "RootMode" and "0" for any other type, so each warning
        // overwrites the previous root status.
        LoginTimePrefs.getInstance(MainApp.getInstance()).setRootStatus(TextUtils.equals("RootMode", type)?"1":"0");
    }
}
