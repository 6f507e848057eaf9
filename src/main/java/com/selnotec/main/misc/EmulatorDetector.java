/*
 * Serves two jobs from static state. getDeviceUniqueId hashes the IMEI, a digit string derived
 * from Build field lengths, ANDROID_ID, the Wi-Fi MAC and the Bluetooth address into one id, and
 * keeps it for the rest of the process. isAndroidEmulator runs the numbered checks named in a
 * "|"-separated list, left to right, stops at the first positive one and caches the verdict. Every
 * check that matches sends a report through reportEmulatorDetected before returning true;
 * needAlert only adds debug log lines.
 */
package com.selnotec.main.misc;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.exceptiondata.SubmissionExceptionData;
import com.selnotec.main.net.NetWorkStateMgr;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.protocol.SendChatProtocol;
import com.selnotec.main.widget.ccenum.BooleanExtended;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class EmulatorDetector {

    /**
     * Empty means the id is not computed yet. Once set, getDeviceUniqueId returns it unchanged
     * until the process ends, even if the source values change.
     */
    private static String cachedDeviceId = "";

    /**
     * Stays UNDEFINE until a call with a non-empty check list finishes its loop. It then holds
     * TRUE or FALSE for good, even when a later call passes a different list.
     */
    private static BooleanExtended emulatorCheckResult = BooleanExtended.UNDEFINE;

    /**
     * Used by check code 1: if any one of these paths exists, that counts as a hit.
     */
    private static final String[] qemuPipePaths = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe"
    };
    /**
     * Substrings that check code 2 searches for in the text of /proc/tty/drivers.
     */
    private static final String[] hardwareKeywords = {
            "goldfish"
    };
    private static final String[] qemuFilePaths = {
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props"
    };
    /**
     * Check code 5 compares the telephony device id to each entry, ignoring case.
     */
    private static final String[] knownEmulatorDeviceIds = {
            "000000000000000",
            "e21833235b6eef10",
            "012345678912345"
    };

    /**
     * Check code 6 compares the subscriber id to each entry, ignoring case.
     */
    private static String[] knownEmulatorImsis = {
            "310260000000000"
    };

    /**
     * The five parts are joined by string concatenation, so any part that came back null appears
     * as the text "null". On a device without Bluetooth, for example, the hashed input ends in
     * "null". Changing the order or the set of parts changes every id.
     */
    public static String getDeviceUniqueId(Context context){
        if (!"".equals(cachedDeviceId)){
            return cachedDeviceId;
        }

        final String deviceId = EmulatorDetector.getDeviceId(context);
        final String buildInfo = EmulatorDetector.getBuildInfo();
        final String androidId = EmulatorDetector.getAndroidId(context);
        final String macAddress2 = EmulatorDetector.getMacAddress2(context);
        final String btAddress = EmulatorDetector.getBluetoothAddress();
        cachedDeviceId = HashUtil.md5(deviceId + buildInfo + androidId + macAddress2 + btAddress);
        return cachedDeviceId;
    }

    /**
     * 获取IMEI设备标识符
     */
    @SuppressLint("HardwareIds")
    private static String getDeviceId(Context context) {
        // Any exception is swallowed and gives null, such as a SecurityException when the
        // phone-state permission is missing.
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null ? tm.getDeviceId() : null;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 获取所有build信息
     */
    private static String getBuildInfo() {
        // Builds "pd" followed by 13 digits, each the length modulo 10 of one Build field in the
        // order shown. For example, a BRAND of "google" (6 characters) gives 6, and a 12-character
        // MODEL gives 2.
        return "pd"+(Build.BOARD.length() % 10)+ (Build.BRAND.length() % 10 ) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10 ) + ( Build.HOST.length() % 10 ) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10 ) + (Build.PRODUCT.length() % 10 ) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10 ) ;
    }

    /**
     * 获取ANDROID_ID
     */
    private static String getAndroidId(Context context) {
        try {
            // Returns null if the settings lookup throws.
            return Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 获取Mac地址
     */
    private static String getMacAddress2(Context context) {
        try {
            // A missing WifiManager or WifiInfo throws a NullPointerException here, and the catch
            // turns it into null like any other failure.
            WifiManager wifiManager = (WifiManager) context
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo.getMacAddress();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 获取蓝牙地址
     */
    private static String getBluetoothAddress() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            // getDefaultAdapter returns null on hardware without Bluetooth.
            if (bluetoothAdapter == null){
                return null;
            }
            return bluetoothAdapter.getAddress();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * emulatorCheckList holds numeric codes joined by "|", e.g. "5|1|4". The codes run left to
     * right, and the first positive one ends the loop. The empty-list test comes before the cache
     * lookup, so an empty or null list returns false even after an earlier call cached TRUE.
     */
    public static boolean isAndroidEmulator(boolean needAlert, String emulatorCheckList){
        CoService coService = CoService.getInstance();
        if (TextUtils.isEmpty(emulatorCheckList)){
            AppLogger.logInfo("debugTest", "DeviceUniqueInfo(isAndroidEmulator)no need check");
            return false;//无需检查的情况直接返回
        }
        if (emulatorCheckResult != BooleanExtended.UNDEFINE){
            return emulatorCheckResult == BooleanExtended.TRUE;//首次判断后，存储结果，后面继续使用存储结果
        }
        boolean result = false;
        // The pipe is escaped because split takes a regular expression, and a bare "|" would match
        // the empty string and split between every character.
        String[] checkCodeArr = emulatorCheckList.split("\\|");
        for (String checkCode : checkCodeArr) {
            // -1 marks a token that failed to parse, e.g. "a" or an empty token, and such tokens
            // are skipped. A literal "-1" token is skipped the same way.
            int checkId = -1;
            try {
                checkId = Integer.valueOf(checkCode);
            } catch (Exception ignored) {

            }
            if (checkId == -1) {
                continue;
            }
            // Fetched on every pass, but only codes 5, 6 and 7 use it.
            TelephonyManager telephonyManager = (TelephonyManager) coService.getSystemService(Context.TELEPHONY_SERVICE);
            switch (checkId) {
                case 1: {
                    result = EmulatorDetector.checkPipes(needAlert);
                }
                break;
                case 2: {
                    result = EmulatorDetector.checkQemuDrivers(needAlert);
                }
                break;
                case 4: {
                    result = EmulatorDetector.checkEmulatorBuild(needAlert);
                }
                break;
                case 5: {
                    result = EmulatorDetector.checkDeviceIds(telephonyManager, needAlert);
                }
                break;
                case 6: {
                    result = EmulatorDetector.checkImsiIds(telephonyManager, needAlert);
                }
                break;
                case 7: {
                    result = EmulatorDetector.checkOperatorName(telephonyManager, needAlert);
                }
                break;
                // Codes without a case, such as 3, skip both the log line and the early exit.
                default:
                    continue;
            }
            AppLogger.logInfo("debugTest", "DeviceUniqueInfo(isAndroidEmulator):"+checkCode+" , "+checkId+" , "+result);
            if (result) {
                break;
            }
        }
        // result holds the outcome of the last check that ran. A list in which no token matches a
        // known code therefore caches FALSE.
        emulatorCheckResult = result ? BooleanExtended.TRUE : BooleanExtended.FALSE;
        return result;
    }

    /**
     * Sends one report per positive check. checkId matches the case number in isAndroidEmulator,
     * and the user name and digit id are the login user's.
     */
    private static void reportEmulatorDetected(int checkId, String checkInfo){
        // Fills the report with the network description, a fixed position label and a message. The
        // message comes from the checked_android_emulator_info resource formatted with checkId and
        // checkInfo.
        SubmissionExceptionData exceptionData = new SubmissionExceptionData();
        exceptionData.setNetName(NetWorkStateMgr.getNetworkExtraInfo(CoService.getInstance()));
        exceptionData.setExceptionPosition("check android emulator");
        exceptionData.setExtraData(String.format(CoService.getInstance().getString(R.string.checked_android_emulator_info), checkId, checkInfo));
        // The login user is loaded through the object manager using the current session's msgKey,
        // and its name and digit id identify the reporting user.
        GroupDetail groupDetail = CoService.getInstance().getObjectManager().loadLoginUser(CoService.getInstance().getSessionState().msgKey);
        exceptionData.setUserName(groupDetail.getName());
        exceptionData.setDigitId(groupDetail.getDigitId());
        SendChatProtocol.sendExceptionData(exceptionData);
    }

    /**
     * Stops at the first existing path, so each call sends at most one report.
     */
    private static boolean checkPipes(final boolean isAlert) {
        for (String pipe : qemuPipePaths) {
            File qemu_socket = new File(pipe);
            if (qemu_socket.exists()) {
                if (isAlert){
                    AppLogger.logInfo("debugTest", "DeviceUniqueInfo(checkPipes) : "+pipe);
                }
                reportEmulatorDetected(1, "pipes="+pipe);
                return true;
            }
        }
        return false;
    }

    private static boolean checkQemuDrivers(final boolean isAlert) {
        File drivers_file = new File("/proc/tty/drivers");
        if (drivers_file.exists() && drivers_file.canRead()) {
            // Only the first read of up to 1024 bytes is examined; text beyond it is never
            // searched.
            byte[] data = new byte[1024];
            int count=-1;
            try {
                InputStream inputStream = new FileInputStream(drivers_file);
                count = inputStream.read(data);
                inputStream.close();
            }catch (Exception ignored){

            }
            // If the read threw, count stays -1, and the empty string matches no keyword, so the
            // check returns false.
            String driver_data = "";
            if (count > 0){
                driver_data = new String(data, 0, count);
            }
            for (String keyword : hardwareKeywords) {
                if (driver_data.contains(keyword)) {
                    // The report carries the whole text read, not just the matched keyword.
                    reportEmulatorDetected(2, driver_data);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests Build fields in a fixed order: FINGERPRINT, MODEL, MANUFACTURER, HARDWARE, PRODUCT,
     * BOARD, SERIAL, BRAND, DEVICE. It reports code 4 with the first field that matches, and the
     * numbers 1 to 9 in the log lines tell which rule fired.
     */
    private static boolean checkEmulatorBuild(final boolean isAlert) {
        if (Build.FINGERPRINT.startsWith("generic")) {
            if (isAlert){
                AppLogger.logFatal("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) 1:true, "+Build.FINGERPRINT);
            }
            reportEmulatorDetected(4, "Build.FINGERPRINT="+Build.FINGERPRINT);
            return true;
        }
        String model = Build.MODEL.toLowerCase();
        // The case rules are mixed here. The first three terms are tested on the lowercased model,
        // the next two on the raw value, and "sdk" must match exactly. So "MuMu Player" matches,
        // but "Pixel emulator" does not, because "Emulator" is compared case-sensitively.
        if (model.contains("google_sdk") || model.contains("mumu") || model.contains("droid4x") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86") || "sdk".equals(Build.MODEL)){
            if (isAlert){
                AppLogger.logFatal("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) 2:true, "+Build.MODEL);
            }
            reportEmulatorDetected(4, "Build.MODEL="+Build.MODEL);
            return true;
        }
        if (Build.MANUFACTURER.contains("Genymotion")) {
            if (isAlert){
                AppLogger.logFatal("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) 3:true, "+Build.MANUFACTURER);
            }
            reportEmulatorDetected(4, "Build.MANUFACTURER="+Build.MANUFACTURER);
            return true;
        }
        // HARDWARE must equal goldfish or vbox86 exactly, while "nox" is searched
        // case-insensitively anywhere in it.
        if (Build.HARDWARE.equals("goldfish") ||
                Build.HARDWARE.equals("vbox86") || Build.HARDWARE.toLowerCase().contains("nox")) {
            if (isAlert){
                AppLogger.logFatal("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) 4:true, "+Build.HARDWARE);
            }
            reportEmulatorDetected(4, "Build.HARDWARE="+Build.HARDWARE);
            return true;
        }
        if (Build.PRODUCT.equals("sdk") || Build.PRODUCT.equals("google_sdk")
                || Build.PRODUCT.equals("sdk_x86") || Build.PRODUCT.equals("vbox86p") || Build.PRODUCT.toLowerCase().contains("nox")) {
            if (isAlert){
                AppLogger.logFatal("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) 5:true, "+Build.PRODUCT);
            }
            reportEmulatorDetected(4, "Build.PRODUCT="+Build.PRODUCT);
            return true;
        }

        if (Build.BOARD.toLowerCase().contains("nox")) {
            if (isAlert){
                AppLogger.logFatal("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) 6:true, "+Build.BOARD);
            }
            reportEmulatorDetected(4, "Build.BOARD="+Build.BOARD);
            return true;
        }

        if (Build.SERIAL.toLowerCase().contains("nox")) {
            if (isAlert){
                AppLogger.logFatal("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) 7:true, "+Build.SERIAL);
            }
            reportEmulatorDetected(4, "Build.SERIAL="+Build.SERIAL);
            return true;
        }

        if (Build.BRAND.startsWith("generic")) {
            if (isAlert){
                AppLogger.logFatal("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) 8:true, "+Build.BRAND);
            }
            reportEmulatorDetected(4, "Build.BRAND="+Build.BRAND);
            return true;
        }
        if (Build.DEVICE.startsWith("generic")) {
            if (isAlert){
                AppLogger.logFatal("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) 9:true, "+Build.DEVICE);
            }
            reportEmulatorDetected(4, "Build.DEVICE="+Build.DEVICE);
            return true;
        }

        if (isAlert){
            AppLogger.logFatal("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) :false ");
        }
        return false;
    }

    /**
     * Returns a boxed Boolean that isAndroidEmulator unboxes into result. A device id left null by
     * a swallowed exception matches nothing, because equalsIgnoreCase(null) is false.
     */
    private static Boolean checkDeviceIds(TelephonyManager tm, final boolean isAlert) {
        String deviceId = null;
        try{
            deviceId = tm.getDeviceId();
        }catch (Exception ignored){

        }
        if (isAlert){
            AppLogger.logInfo("debugTest", "DeviceUniqueInfo(CheckDeviceIDS) : "+deviceId);
        }
        for (String known_deviceId : knownEmulatorDeviceIds) {
            if (known_deviceId.equalsIgnoreCase(deviceId)) {
                reportEmulatorDetected(5, "DeviceId="+deviceId);
                return true;
            }
        }
        return false;
    }

    private static Boolean checkImsiIds(TelephonyManager tm, final boolean isAlert) {
        // An exception from getSubscriberId, such as a missing permission, leaves imsi null, which
        // matches no entry.
        String imsi = null;
        try{
            imsi = tm.getSubscriberId();
        }catch (Exception ignored){

        }
        if (isAlert){
            AppLogger.logInfo("debugTest", "DeviceUniqueInfo(CheckIMsiIDS) : "+imsi);
        }
        for (String known_imsi : knownEmulatorImsis) {
            if (known_imsi.equalsIgnoreCase(imsi)) {
                reportEmulatorDetected(6, "iMsiIds="+imsi);
                return true;
            }
        }
        return false;
    }

    /**
     * Only an operator name equal to "android" in any letter case counts, and a null or empty name
     * never does. The emptiness test runs before toLowerCase, so null is not dereferenced.
     */
    private static boolean checkOperatorName(TelephonyManager tm, final boolean isAlert) {
        String operator = tm.getNetworkOperatorName();
        if (isAlert){
            AppLogger.logInfo("debugTest", "DeviceUniqueInfo(checkOperatorNameAndroid) : "+operator);
        }
        boolean detected = false;
        if (!TextUtils.isEmpty(operator) && "android".equals(operator.toLowerCase())){
            detected = true;
        }
        if (detected){
            reportEmulatorDetected(7, "szOperatorName="+operator);
        }
        return detected;
    }
}
