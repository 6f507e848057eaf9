/*
 * Builds and manages the app's folder tree on the device. It also provides static helpers to
 * check, create, delete and copy files. The constructor picks external storage when it is mounted,
 * or else the data directory. Under that root it creates "appdata/" and one folder per key/value
 * pair in ServerUrls.dirMappings, storing each absolute path in pathMap. initUserPath must run
 * later, with a non-empty email, to add the per-user folders listed in keyValueMap to the same
 * pathMap and to hand the email to the LogManager. Until then, getDirPath returns null for those
 * per-user keys.
 */
package com.selnotec.main.core;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.LogManager;
import com.selnotec.main.misc.ServerUrls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class FileManager {
    private String rootPath;
    private String appDir;
    private String headPath;
    /**
     * Key to absolute directory path, shared by getDirPath and both fill steps; a later put for
     * the same key replaces the earlier path.
     */
    private HashMap<String, String> pathMap;
    /**
     * Ordered key to sub-folder name, relative to a user's folder; initUserPath reads it by index,
     * so insertion order decides creation order.
     */
    private HashList<String, String> keyValueMap;
    private LogManager userDataManager;

    /**
     * Returns true only for an existing regular file with non-zero length; a zero-length file is
     * deleted and reported false, and the delete result is not checked.
     */
    public static boolean checkAndDeleteEmptyFile(String path) {
        File file = new File(path);
        boolean flag = true;

        if (!file.exists() || !file.isFile()) {
            flag = false;
        }
        if (flag && file.length() == 0) {
            file.delete();
            flag = false;
        }
        return flag;
    }

    /**
     * Same test as checkAndDeleteEmptyFile, but an empty file is left in place.
     */
    public static boolean isFileNotEmpty(String path) {
        File file = new File(path);
        boolean flag = true;
        if (!file.exists() || !file.isFile()) {
            flag = false;
        }
        if (flag && file.length() == 0) {
            flag = false;
        }
        return flag;
    }

    /**
     * The LogManager is then built with a null Context.
     */
    public FileManager() {
        this(null);
    }

    public FileManager(Context context) {
        boolean exists = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        this.pathMap = new HashMap<String, String>();
        // Both maps must exist before initKeyValueMap and the folder loop below write into them.
        this.keyValueMap = new HashList<String, String>();

        initKeyValueMap();

        File rootFolder = exists ? Environment.getExternalStorageDirectory()
                : Environment.getDataDirectory();
        this.rootPath = rootFolder.getPath();
        // appDir ends with a separator so mapping values can be appended directly; with root
        // "/sdcard" it is "/sdcard/appdata/".
        this.appDir = rootFolder.getPath() + File.separator + "appdata"
                + File.separator;

        createFolder(this.appDir);

        String key = null;
        String value = null;
        // dirMappings is a flat list of pairs: an even index holds the key and the next odd index
        // holds its folder. For example {"A","x","B","y"} maps A to appDir+"x" and B to
        // appDir+"y". A trailing key with no value is never stored.
        for (int i = 0; i < ServerUrls.dirMappings.length; i++) {
            value = ServerUrls.dirMappings[i];

            if (i % 2 == 0) {
                key = value;
            } else {
                String dirPath = this.appDir + value;
                createFolder(dirPath);

                this.pathMap.put(key, dirPath);
            }
        }

        this.userDataManager = new LogManager(context, this);
        // No user is known yet; initUserPath later sets the real id.
        this.userDataManager.setDigitId((String) null);
    }

    public void flushUserData() {
        this.userDataManager.flushLog();
    }

    public String getDirPath(String key) {
        return this.pathMap.get(key);
    }

    public String getValue(String key) {
        return this.keyValueMap.get(key);
    }

    public String getRootPath() {
        return this.rootPath;
    }

    /**
     * Created lazily on first call and cached; unlike appDir the path has no trailing separator.
     */
    public String getHeadPath() {
        if (TextUtils.isEmpty(this.headPath)) {
            this.headPath = (this.appDir + "image/head");
            createFolder(this.headPath);
        }

        return this.headPath;
    }

    /**
     * Returns 0 on success, 2 for an empty email and 1 when the user folder cannot be created;
     * email must be non-null, because length() is called on it.
     */
    public int initUserPath(String email) {
        int result = 0;

        if (email.length() == 0) {
            AppLogger
                    .logError("FileMgr initUserPath _email == null!");
            result = 2;
        } else {
            // The user folder is the "USER" path from the constructor's mappings with the email
            // and a separator appended.
            String userPath = getDirPath("USER") + email
                    + File.separator;

            if (!createFolder(userPath)) {
                AppLogger
                        .logError("FileMgr initUserPath creatFolder == fail !");
                result = 1;
            } else {
                // Every keyValueMap entry becomes a folder under the user path and replaces any
                // pathMap entry with the same key. A second call with another email therefore
                // repoints those keys to the new user.
                int keyValueMapSizeMinue1 = this.keyValueMap.size();

                String key = null;
                String value = null;
                for (int i = 0; i < keyValueMapSizeMinue1; i++) {
                    key = this.keyValueMap.keyAt(i);
                    value = userPath + this.keyValueMap.getAt(i);

                    createFolder(value);

                    this.pathMap.put(key, value);
                }
                // A ".nomedia" file tells Android's media scanner to skip the folder.
                // createNewFile returns false without error when it already exists, but an
                // IOException on one file skips every later one.
                try {
                    String uHeadPath = getDirPath("U_HEAD");
                    File uHeadFile = new File(uHeadPath, ".nomedia");
                    uHeadFile.createNewFile();

                    String uImgPath = getDirPath("U_IMG");
                    File uImgFile = new File(uImgPath, ".nomedia");
                    uImgFile.createNewFile();

                    String uAudPath = getDirPath("U_AUD");
                    File uAudFile = new File(uAudPath, ".nomedia");
                    uAudFile.createNewFile();

                    String uRecordCallPath = getDirPath("U_RECORD_CALL");
                    File uRecordCallFile = new File(uRecordCallPath, ".nomedia");
                    uRecordCallFile.createNewFile();

                    String uCustomEmoticonPath = getDirPath("U_CUSTOM_EMOTICON");
                    File uCustomEmoticonFile = new File(uCustomEmoticonPath, ".nomedia");
                    uCustomEmoticonFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The email is passed on only after the folders exist, and only on the success
                // path.
                this.userDataManager.setDigitId(email);
            }
        }
        return result;
    }

    public void setupUserData(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        this.userDataManager.setUserId(context, key);
    }

    private void initKeyValueMap() {
        String key;
        String value;

        key = null;
        value = null;
        for (int i = 0; i < ServerUrls.uploadDirMappings.length; i++) {
            value = ServerUrls.uploadDirMappings[i];

            if (i % 2 == 0) {
                key = value;
            } else {
                this.keyValueMap.putLast(key, value);
            }
        }
    }

    /**
     * Returns true when the path already exists. If exists() is false yet the parent's listing
     * holds an entry with the same name, it returns false without calling mkdirs. Otherwise it
     * returns the result of mkdirs. java.io.File drops a trailing separator, so getName works for
     * paths like appDir.
     */
    public static boolean createFolder(String path) {
        File file = new File(path);
        String name = file.getName();

        File parentFile = file.getParentFile();

        if (file.exists()) {
            return true;
        }
        if (parentFile != null) {
            String[] list = parentFile.list();

            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    if (list[i].equals(name)) {
                        return false;
                    }
                }
            }
        }
        return file.mkdirs();
    }

    /**
     * Null or already-present paths are ignored, and the mkdirs result is discarded.
     */
    public static void ensureDirExists(String dirName) {
        if (dirName == null) {
            return;
        }
        File dir = new File(dirName);
        if (dir.exists()) {
            return;
        }
        dir.mkdirs();
    }

    public static void deleteFile(String filePath) {
        // Only logs when the path names history.bin; the deletion itself is the same for every
        // path.
        if (filePath.contains("history.bin")) {
            AppLogger.logVerbose("FileMgr, delete history.bin file, " +
                    "and print the stack log");
        }
        File file = new File(filePath);
        deleteRecursively(file);
    }

    /**
     * Children are removed first, because File.delete fails on a non-empty directory. If listFiles
     * returns null, the directory and its contents stay.
     */
    private static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (File child : files) {
                deleteRecursively(child);
            }

            // The emptied directory is renamed to a sibling prefixed with "_" and then deleted
            // under that name. If renameTo fails, the original directory stays.
            File tmpFile = new File(file.getParent() +
                    File.separator + "_" + file.getName());
            file.renameTo(tmpFile);
            tmpFile.delete();
        }
    }

    /**
     * Deletes only direct children; a non-empty sub-directory survives because File.delete fails
     * on it.
     */
    public static void clearDirectory(String dirName) {
        if (dirName == null) {
            return;
        }
        File dir = new File(dirName);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            child.delete();
        }
    }

    /**
     * Returns silently when the source is missing, not a regular file or unreadable, or when
     * destFile exists and overwrite is false. destFile must have a parent, or getParentFile()
     * yields null.
     */
    public static void copyFile(File srcFile, File destFile, boolean overwrite) {
        if (!srcFile.exists()) {
            return;
        }
        if (!srcFile.isFile()) {
            return;
        }
        if (!srcFile.canRead()) {
            return;
        }
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        if (destFile.exists() && !overwrite) {
            return;
        }
        if (destFile.exists() && overwrite) {
            destFile.delete();
        }
        int bytesRead;

        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(srcFile);
            outStream = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];

            // Copies in 1024-byte chunks until read returns -1 at end of file. Any exception is
            // only printed, so a partly written destination can remain.
            while ((bytesRead = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, bytesRead);
            }
            inStream.close();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The streams may already be closed in the try block; closing a file stream again has
            // no effect.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public LogManager getUserDataManager() {
        return this.userDataManager;
    }

    public long getAvailableSpace() {
        StatFs stat = new StatFs(rootPath);
        // Both operands are widened to long before multiplying. For example, 3,000,000 blocks of
        // 4096 bytes is 12,288,000,000, well past the int range.
        return (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
    }

}
