/*
 * Keeps the list of accounts that have logged in on this device, both in memory and in two
 * persisted stores. The persisted list is one newline-separated string under "user_mail" plus the
 * current root path, written both to SharedPreferences and to the tray preferences. loadHistory
 * must run first: it reads that string and keeps only entries that match a user directory under
 * the "USER" path, recording each match by its digit ID. addHistory and removeHistory edit the
 * shared static cache and rewrite the whole list. importHistory rebuilds the list from the user
 * directories and then reloads it.
 */
package com.selnotec.main.environment;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.FileManager;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objmgr.HistoryLoginUser;

import java.io.File;

public class LoginHistoryPrefs extends PrefsStore {
    /**
     * Shared by all static methods. It is null until loadHistory first runs, and while it is null
     * addHistory, removeHistory and containsDigitId do nothing or return false.
     */
    private static UniqueList<String> historyCache;
    /**
     * Root path from the FileManager, appended to the storage key so each root keeps its own
     * history list.
     */
    private static String currentUser;
    /**
     * Second store that receives every write, and is read as a fallback when the SharedPreferences
     * copy is empty.
     */
    private net.grandcentrix.tray.AppPreferences trayStore = null;

    private LoginHistoryPrefs(Context context) {
        super(context, "user_login_history_data");
        trayStore = new net.grandcentrix.tray.AppPreferences(context);
    }

    private static LoginHistoryPrefs create(Context context) {
        return new LoginHistoryPrefs(context);
    }

    public static void loadHistory(Context context, FileManager fileManager) {
        // A non-empty cache counts as already loaded. An empty cache lets a later call try again,
        // for example after an earlier call returned early on a missing root path.
        if (historyCache != null && historyCache.size() != 0) {
            return;
        }

        // The cache is created before the guards below. Every early return therefore leaves an
        // empty but non-null list, so addHistory and removeHistory still work after a failed load.
        historyCache = new UniqueList<>();
        if(context == null || fileManager == null){
            return;
        }

        String rootPath = fileManager.getRootPath();
        if (TextUtils.isEmpty(rootPath) || !new File(rootPath).exists()) {
            return;
        }
        // Must be set before readMailList runs, because that method builds its key from this
        // value.
        currentUser = rootPath;

        LoginHistoryPrefs store = create(context);
        UniqueList<String> spHistory = store.readMailList();
        if (spHistory.size() == 0) {
            AppLogger.logInfo("historyLoginData", "importFromSp, size=0");
            return;
        }

        AppLogger.logVerbose("historyLoginData, UserLoginHistoryDataSP, importSpData, _curSpSize:" + spHistory.size());
        for (int i = 0; i < spHistory.size(); i++) {
            AppLogger.logVerbose("historyLoginData, _curSpStr:" + spHistory.get(i));
        }


        boolean needSave = false;
        //遍历这个目录下的文件，找到login history file并添加。
        String mainPath = fileManager.getDirPath("USER");
        String[] directories = new File(mainPath).list();
        if (directories != null) {
            int length = directories.length;
            AppLogger.logVerbose("historyLoginData, list,_lenth:" + length);
            for (int i = 0; i < length; i++) {
                // The directory name is appended with no separator, so the path only resolves if
                // mainPath already ends with one.
                String path = mainPath + directories[i] + File.separator + fileManager.getValue("U_MISC");
                AppLogger.logVerbose("historyLoginData, importSpData, _path：" + path);
                HistoryLoginUser data = HistoryLoginUser.load(path);
                if (data != null) {
                    final String realUserMail = data.getName();
                    final String digitId = data.getDigitId();
                    AppLogger.logVerbose("historyLoginData, _digitID:" + digitId);
                    // A directory's user is kept if the stored list holds either its digit ID or
                    // its name, and it is always cached by digit ID. Example: stored list ["a@x"]
                    // and a user named "a@x" with digit ID "123" gives the cache ["123"].
                    if (spHistory.contains(digitId) || spHistory.contains(realUserMail)) {
                        historyCache.add(digitId);
                    } else {
                        AppLogger.logVerbose("historyLoginData, curSpHis is not contain");
                    }
                }
            }
        }

        // Only the counts are compared. A list that keeps its count while names are replaced by
        // digit IDs is not rewritten here.
        if (historyCache.size() != spHistory.size()) {
            needSave = true;
        }

        AppLogger.logInfo("historyLoginData", "importFromSp, data=" + StringUtils.stringListToString(historyCache) + ", size=" + historyCache.size() + ", needSave=" + needSave);

        if (needSave) {
            store.writeMailList(historyCache);
        }
    }

    public static UniqueList<String> getHistory() {
        return historyCache;
    }

    public static boolean containsDigitId(String digitId) {
        if (null == historyCache) {
            AppLogger.logVerbose("spDigitIDs is null");
            return false;
        }
        return historyCache.contains(digitId);
    }

    public static void addHistory(Context context, String usermail) {
        if (usermail == null || usermail.equals("") || null == historyCache) {
            return;
        }
        if (historyCache.contains(usermail)) {
            AppLogger.logInfo("historyLoginData", "addHistoryDataToSp, existed, usermail=" + usermail);
            return;
        }
        //持久化到sp中
        AppLogger.logInfo("historyLoginData", "addHistoryDataToSp, OK, usermail=" + usermail);

        historyCache.add(usermail);

        create(context).writeMailList(historyCache);
    }

    public static void removeHistory(Context context, String usermail) {
        if (usermail == null || usermail.equals("") || null == historyCache) {
            return;
        }
        if (!historyCache.contains(usermail)) {
            return;
        }

        historyCache.remove(usermail);
        create(context).writeMailList(historyCache);
    }


    //按照格式读出来的是有顺序的
    private UniqueList<String> readMailList() {
        UniqueList<String> result = new UniqueList<>();

        // Both copies are read under the same per-root key.
        String spData = getStringOrDefault("user_mail" + currentUser, null);
        String trayData = trayStore.getString("user_mail" + currentUser, null);

        // When no per-root SharedPreferences entry exists yet, both copies are read from the plain
        // "user_mail" key instead. The tray's value is then stored under the per-root key, so this
        // branch is skipped next time if that value is non-null.
        if (spData == null) {
            //兼容老数据
            spData = getStringOrDefault("user_mail", "");
            trayData = trayStore.getString("user_mail" ,"");
            putString4("user_mail" + currentUser ,trayData);
        }

        //尝试从sp中获取数据
        if (TextUtils.isEmpty(spData)) {
            // An empty SharedPreferences value falls back to the tray value. The result is empty
            // only when both are empty.
            if (TextUtils.isEmpty(trayData)) {
                return result;
            }
            spData = trayData;
        }

        //开始解析
        String[] sps = spData.split("\n");
        if (sps == null) {
            return result;
        }
        // Each line of the stored string becomes one entry.
        for (String sp : sps) {
            result.add(sp);
        }

        return result;
    }

    //将指定格式写入
    private void writeMailList(UniqueList<String> data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            int size = data.size();
            if (size > 0) {
                sb = new StringBuilder(data.last());
                for (int i = 1; i < size; i++) {
                    sb.append("\n").append(data.get(i));
                }
            }
        }

        // Null or empty input stores "", because putString4 skips only null values. The tray copy
        // gets the same string, which keeps the two stores in step.
        putString4("user_mail" + currentUser, sb.toString());
        trayStore.put("user_mail" + currentUser, sb.toString());
    }

    //从用户目录导入历史登录数据，写入后重新加载
    public static void importHistory(Context context, FileManager fileManager) {
        // Uses the same guard as loadHistory, so an import never overwrites an already loaded,
        // non-empty list.
        if (historyCache != null && historyCache.size() != 0) {
            return;
        }
        if(context == null || fileManager == null){
            return;
        }

        LoginHistoryPrefs store = create(context);
        UniqueList<String> historyData = new UniqueList<>();

        String mainPath = fileManager.getDirPath("USER");
        String[] directories = new File(mainPath).list();

        AppLogger.logInfo("UserLoginHistoryDataSP, import, mainPath=" + mainPath);

        if (directories != null) {
            for (int i = 0; i < directories.length; i++) {
                String path = mainPath + directories[i] + File.separator + fileManager.getValue("U_MISC");
                HistoryLoginUser data = HistoryLoginUser.load(path);

                AppLogger.logInfo("UserLoginHistoryDataSP, import, path=" + path + ", data=" + (data == null ? "null" : data.getName()));

                // Every user directory whose misc file loads adds its digit ID. No filter against
                // a stored list is applied here.
                if (data != null) {
                    historyData.add(data.getDigitId());
                }
            }
        }

        String rootPath = fileManager.getRootPath();
        // If the root path is empty, currentUser keeps its previous value, and the write below
        // goes under that older key.
        if (!TextUtils.isEmpty(rootPath)) {
            currentUser = rootPath;
        }
        store.writeMailList(historyData);
        // Reloads from the list just written. loadHistory then rechecks the root path and matches
        // each directory again, so the cache ends up holding the digit IDs written above.
        loadHistory(context, fileManager);
    }



}
