/*
 * Finds the device's storage locations in two ways. getStorageInfos parses the kernel mount table,
 * then processStorageList drops missing directories, renumbers cards, makes sure an internal entry
 * covers the app's root path and probes /storage/sdcardN paths. getStorageVolumes instead asks
 * StorageManager through reflection and splits volumes by removability. StorageInfo carries each
 * result, and processStorageList rewrites its fields in place.
 */
package com.selnotec.main.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * 存储相关的工具类
 */
public class StorageUtils {
    /**
     * Entries from /proc/mounts are collected in order, with the primary external storage path put
     * first, and the list then goes through processStorageList. A read error is only printed, so
     * whatever was parsed before it is still processed.
     */
    @SuppressLint("NewApi")
    public static List<StorageInfo> getStorageInfos(MainApp app) {
        List<StorageInfo> res = new ArrayList<>();
        String primary_sd_path = Environment.getExternalStorageDirectory().getPath();
        // The negated removability is what goes into StorageInfo's internal flag, so a
        // non-removable primary storage counts as internal.
        boolean primary_removable = !Environment.isExternalStorageRemovable();
        boolean primary_state = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED_READ_ONLY);
        boolean primary_readonly = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED_READ_ONLY);

        BufferedReader bufReader = null;
        try {
            Set<String> pathSet = new HashSet<>();
            int secondSdcardIndex = 1;
            bufReader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = bufReader.readLine()) != null) {
                // Each mount line reads device, mount point, file system and comma-separated
                // options; only lines mentioning vfat or /mnt are considered.
                if (line.contains("vfat") || line.contains("/mnt")) {
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    String unused = tokens.nextToken(); // device
                    String mountPoint = tokens.nextToken(); // mount point
                    if (pathSet.contains(mountPoint)) {
                        continue;
                    }
                    unused = tokens.nextToken(); // file system
                    List<String> flags = Arrays.asList(tokens.nextToken().split(",")); // flags
                    // An ro option marks the mount read-only; options such as rw,nosuid give
                    // false.
                    boolean readonly = flags.contains("ro");
                    // Index -1 survives only while the entry is internal, since processStorageList
                    // renumbers every non-internal entry.
                    if (mountPoint.equals(primary_sd_path)) {
                        pathSet.add(primary_sd_path);
                        res.add(0, new StorageInfo(primary_sd_path, primary_removable, readonly, -1));
                    }
                    else if (line.contains("/dev/block/vold")) {
                        if (!line.contains("/mnt/secure")
                                && !line.contains("/mnt/asec")
                                && !line.contains("/mnt/obb")
                                && !line.contains("/dev/mapper")
                                && !line.contains("tmpfs")) {    //有的手机会有这样的目录
                            pathSet.add(mountPoint);
                            res.add(new StorageInfo(mountPoint, false, readonly, secondSdcardIndex++));
                        }
                    }
                }
            }
            // When the mount table did not list the primary path but Environment reports it
            // mounted, it is still put first.
            if (!pathSet.contains(primary_sd_path) && primary_state) {
                res.add(0, new StorageInfo(primary_sd_path, primary_removable, primary_readonly, 1));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                }
            }
        }


        return processStorageList(app, res);
    }

    private static List<StorageInfo> processStorageList(MainApp app, List<StorageInfo> storage) {
        // A null or empty list comes back as is, so no internal fallback entry is added then.
        if (storage == null || storage.size() == 0) {
            return storage;
        }
        UniqueList<String> pathSet = new UniqueList<>();

        // The root path gets a trailing separator so the prefix checks below compare whole
        // directory names once entry paths also end with one.
        String localPathx = app.getPathConfig().getRootPath();
        if (!localPathx.endsWith(File.separator)) {
            localPathx = localPathx + File.separator;
        }
        // The first entry whose path is a string prefix of the root path moves to the end; root
        // /storage/emulated/0/app/ moves /storage/emulated/0 last. The fallback check after the
        // next loop relies on that position.
        for (int i = 0; i < storage.size(); i++) {
            StorageInfo s = storage.get(i);
            if (localPathx.startsWith(s.path)) {
                storage.add(storage.remove(i));
                break;
            }
        }
        StorageInfo internalStorageInfo = null;
        int index = 0;
        // Entries that are not existing directories are removed, with i stepped back so the
        // element shifted into slot i is not skipped. Kept paths get a leading and trailing
        // separator, and non-internal ones are renumbered 1, 2, ... in list order.
        for (int i = 0; i < storage.size(); i++) {
            StorageInfo item = storage.get(i);
            File dir = new File(item.path);
            if (dir.exists() && dir.isDirectory()) {
                if (!item.path.endsWith(File.separator)) {
                    item.path = item.path + File.separator;
                }
                if (!item.path.startsWith(File.separator)) {
                    item.path = File.separator + item.path;
                }
                pathSet.add(item.path);
                if (!item.internal) {
                    index++;
                    item.index = index;
                }
                else {
                    internalStorageInfo = item;
                }
            }
            else {
                storage.remove(i);
                i--;
            }
        }
        AppLogger.logInfo("StorageInfo, rawProcess, internal = " + internalStorageInfo + ", size= " + storage.size());
        // The last entry, now normalized, becomes internal if it covers the root path; index is
        // decremented because that entry had already taken the last card number. Otherwise a new
        // internal entry for the root path itself is appended with index 0.
        if (internalStorageInfo == null && storage.size() > 0) {
            // no internal entry: the entry moved last may hold the local path.
            StorageInfo last = storage.get(storage.size() - 1);
            if (localPathx.startsWith(last.path)) {
                last.internal = true;
                index--;
                AppLogger.logInfo("StorageInfo, null data 1 " + last.path);
            }
            else {
                StorageInfo info = new StorageInfo(localPathx, true, false, 0);
                storage.add(info);
                AppLogger.logInfo("StorageInfo, null data 2 " + localPathx + ", " + last.path);
            }
        }

        // other sd cards.
        String sdcx;
        boolean good = false;
        int i = 0;
        // Probing starts at sdcard1 when /storage/emulated/0/ is already listed, else at sdcard0.
        // The loop runs through sdcard9 and continues past it only while each further probe finds
        // a new readable, writable directory. Each hit continues the card numbering, and since
        // good requires write access these entries are recorded as writable.
        if (pathSet.contains("/storage/emulated/0/")) {
            i = 1;
        }
        while (i < 10 || good) {
            sdcx = "/storage/sdcard" + i + File.separator;
            File dir = new File(sdcx);
            good = dir.exists() && dir.isDirectory() && dir.canWrite() && dir.canRead();
            if (good && !pathSet.contains(sdcx)) {
                pathSet.add(sdcx);
                index++;
                StorageInfo rs = new StorageInfo(sdcx, false, !dir.canWrite(), index);
                storage.add(rs);
            }
            else {
                good = false;
            }
            i++;
        }
        return storage;
    }

    /**
     * Reads ro.build.display.id through SystemProperties.get(key, default) by reflection and looks
     * for flyme in any letter case; any reflection failure yields false.
     */
    public static boolean isFlyme() {
        try {
            @SuppressLint("PrivateApi") final Class<?> clazz = Class.forName("android.os.SystemProperties");
            final String key = "ro.build.display.id";
            String displayId = (String) clazz.getMethod("get", String.class, String.class).invoke(clazz, key, "");
            return displayId.contains("flyme") || displayId.toLowerCase().contains("flyme");
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            return false;
        }
    }

    /**
     * Lists volumes through StorageManager.getVolumeList and the StorageVolume accessors by
     * reflection. Removable volumes become non-internal and read-only, the others internal and
     * writable, each group numbered from 1. readonly true returns the removable group, false the
     * other. A reflection failure is swallowed and returns what the chosen group held so far;
     * without a StorageManager the result is null.
     */
    public static UniqueList<StorageInfo> getStorageVolumes(BaseActivity activity, boolean readonly) {
        StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            return null;
        }
        UniqueList<StorageInfo> internalDevices = new UniqueList<>();
        UniqueList<StorageInfo> sdCardDevices = new UniqueList<>();
        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(storageManager);

            final int length = Array.getLength(result);

            int internalIndex = 1;
            int sdcardIndex = 1;

            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                if (removable) {
                    StorageInfo volume = new StorageInfo(path, false, true, sdcardIndex);
                    sdCardDevices.add(volume);
                    sdcardIndex++;
                }
                else {
                    StorageInfo volume = new StorageInfo(path, true, false, internalIndex);
                    internalDevices.add(volume);
                    internalIndex++;
                }
            }
        } catch (ClassNotFoundException | InvocationTargetException |
                NoSuchMethodException | IllegalAccessException ignored) {
        }
        if (readonly) {
            return sdCardDevices;
        }
        else {
            return internalDevices;
        }
    }

    /**
     * Runs getprop with the given name as a child process and returns the first line of its
     * output, or null when there is no output or starting or reading fails.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(
                    new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            AppLogger.logError("StorageUtils getSystemProperty exception while reading InputStream " + ex.getMessage());
            return null;
        }
        finally {
            IoUtils.closeQuietly(input);
        }
        return line;
    }

    /**
     * Holds one storage location; processStorageList changes path, internal and index directly
     * through the private fields.
     */
    public static class StorageInfo {
        private String path = "";
        private boolean internal;
        private boolean readOnly;
        private int index;

        public StorageInfo(String path, boolean internal, boolean readOnly, int index) {
            this.path = path;
            this.internal = internal;
            this.readOnly = readOnly;
            this.index = index;
        }

        /**
         * Internal entries read Phone storage; others read SD card with the index shown only above
         * 1, so -1, 0 and 1 all give SD card. A read-only card with index 2 gives SD card 2 (Read
         * only).
         */
        public String getDisplayName() {
            StringBuilder res = new StringBuilder();
            if (internal) {
                res.append("Phone storage");
            }
            else {
                if (index > 1) {
                    res.append("SD card ").append(index);
                }
                else {
                    res.append("SD card");
                }
            }
            if (readOnly) {
                res.append(" (Read only)");
            }

            return res.toString();
        }

        public String getPath() {
            return path;
        }

        public boolean isInternal() {
            return internal;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

}
