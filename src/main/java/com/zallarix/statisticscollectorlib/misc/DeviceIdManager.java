/*
 * Resolves a device identifier once per process and caches it in a static field. On a cache miss,
 * resolveDeviceId reads a stored value from shared-preferences slot 1, then from a file under the
 * client's storage path, and accepts it only if it is 32 characters long. Otherwise it builds a
 * new id and writes it to both stores. The new id is the MD5 hex of the Android id, IMEI and
 * serial, or a random id when all three are empty.
 */
package com.zallarix.statisticscollectorlib.misc;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.statisticscollectorlib.storage.SpHelper;
import com.zallarix.statisticscollectorlib.util.FileUtil;
import com.zallarix.statisticscollectorlib.util.Logger2;

import java.io.File;

public class DeviceIdManager {

    /**
     * Process-wide cache. An empty result, such as the one a failure produces, is not kept, so the
     * next call tries resolution again.
     */
    private static String cachedDeviceId;

    public static String getDeviceId(Context ctx, ClientConfig clientConfig) {
        if (TextUtils.isEmpty(cachedDeviceId)) {
            // With no config the path is empty, so only shared preferences are read and written.
            // Otherwise a fixed file name is appended to the storage path with no separator added.
            cachedDeviceId = resolveDeviceId(ctx, clientConfig != null ? clientConfig.getStoragePath() + ".im_dui&1" : "");
        }
        return cachedDeviceId;
    }

    private static String resolveDeviceId(Context context, String filePath) {
        try {
            String existingId = loadStoredDeviceId(context, filePath);
            Logger2.debug("DevicesUniqueId getDeviceId = " + existingId + ",length = " + existingId.length());
            // A stored value is kept only at length 32, which is what md5Hex yields for a 16-byte
            // digest; any other stored value is replaced by a newly derived id.
            if (!TextUtils.isEmpty(existingId) && existingId.length() == 32) {
                return existingId;
            }

            String androidId = DeviceInfo.getAndroidId(context);
            String imei = DeviceInfo.getImei(context);
            String serialNo = DeviceInfo.getSerial();
            String currentId;
            if (TextUtils.isEmpty(androidId) && TextUtils.isEmpty(imei) && TextUtils.isEmpty(serialNo)) {
                currentId = DeviceInfo.generateRandomId();
            } else {
                // A null part concatenates as the text "null", so the hash stays deterministic
                // even when only some of the three values are available.
                currentId = Md5Util.md5Hex(androidId + imei + serialNo);
                Logger2.log("DevicesUniqueId getDeviceId createNew deviceId = " + androidId + "&" + imei + "&" + serialNo + ",uniqueId = " + currentId);
            }
            saveDeviceId(context, currentId, filePath);
            return currentId;
        } catch (Exception e) {
            Logger2.error("DevicesUniqueId getDeviceId exception " + e.getMessage());
            return "";
        }
    }

    @NonNull
    private static String loadStoredDeviceId(Context context, String filePath) {
        if (context == null) {
            return "";
        }
        // Preferences take priority over the file. A value found only in the file is copied into
        // preferences, so later reads skip the file.
        String spValue = SpHelper.getInstance(context).getValue(1);
        Logger2.debug("DeviceUniqueId readDeviceId from Sp = " + spValue);
        if (!TextUtils.isEmpty(spValue)) {
            return spValue;
        }
        if (!TextUtils.isEmpty(filePath) && FileUtil.exists(filePath)) {
            String fileValue = FileUtil.readFileToString(filePath);
            Logger2.debug("DeviceUniqueId  readDeviceId from file = " + fileValue);
            if (!TextUtils.isEmpty(fileValue)) {
                SpHelper.getInstance(context).putValue(fileValue, 1);
                return fileValue;
            }
        }
        return "";
    }

    private static void saveDeviceId(Context ctx, String deviceId, String filePath) {
        // Null or empty ids are never persisted, so a null from md5Hex leaves both stores
        // unchanged.
        if (ctx == null || TextUtils.isEmpty(deviceId)) {
            return;
        }
        SpHelper.getInstance(ctx).putValue(deviceId, 1);
        saveDeviceIdToFile(deviceId, filePath);
    }

    private static void saveDeviceIdToFile(String deviceId, String filePath) {
        Logger2.debug("DevicesUniqueId saveDeviceIdByFile exist = " + FileUtil.exists(filePath));
        // An empty path means no client config was given, and preferences alone hold the id.
        if (!TextUtils.isEmpty(filePath)) {
            File file = FileUtil.createFileReturnFile(filePath);
            if (file != null) {
                boolean ret = FileUtil.writeStringToFile(file, deviceId);
                Logger2.debug("DevicesUniqueId saveDeviceIdByFile result = " + ret);
            }
        }
    }
}
