/*
 * Remembers, for one account type at a time, the selected enterprise id for two slots:
 * "type_main_view_app" and "type_company_contact". Each slot is saved in SelectedEnterprisePrefs
 * under a key prefixed with the account type. Every public method first checks that the caller's
 * account type matches the loaded one; on a mismatch it logs and returns, or returns -1.
 * updateSelected replaces slots that are invalid; setSelectedId and exitEnterprise write single
 * slots through to the prefs.
 */
package com.selnotec.main.objmgr.list;

import android.content.Context;
import android.support.annotation.NonNull;

import com.selnotec.main.environment.SelectedEnterprisePrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;

import java.util.LinkedList;

public class SelectedEnterpriseManager {
    private HashList<String, Integer> selectedIds;
    /**
     * Starts at 0, so a first load for type 0 keeps it; selectedIds is still null, so the slots
     * load anyway.
     */
    private int currentType;

    public SelectedEnterpriseManager(Context context, int accType) {
        loadSelections(context, accType);
    }

    private void loadSelections(@NonNull Context context, int accType) {
        // Slots are reloaded only when the account type changes or nothing is loaded yet.
        if (currentType != accType) {
            currentType = accType;
            selectedIds = null;
        }
        if (selectedIds != null)
            return;
        selectedIds = new HashList<>();
        SelectedEnterprisePrefs prefs = SelectedEnterprisePrefs.getInstance(context);
        // The main-view slot is inserted first, so getDefaultId returns it.
        selectedIds.putLast(
                "type_main_view_app",
                prefs.getSelectedEnterprise(keyOf(currentType, "type_main_view_app")));
        selectedIds.putLast(
                "type_company_contact",
                prefs.getSelectedEnterprise(keyOf(currentType, "type_company_contact")));
    }

    public void updateSelected(@NonNull Context context, int accType, @NonNull LinkedList<Integer> enterprises) {
        if (currentType != accType) {
            AppLogger.logError(
                    "multipleEnterprise",
                    "SelectedEnterpriseMgr(updateSelectedEnterprise) : "
                            + accType + " , " + currentType);
            return;
        }

        int size = selectedIds.size();
        // The first listed id is the fallback; the list must not be empty, as get(0) throws on an
        // empty LinkedList.
        int validIndex = enterprises.get(0);
        boolean needUpdate = false;
        HashList<String, Integer> updated = new HashList<>();
        for (int i = 0; i < size; ++i) {
            int id = selectedIds.getAt(i);
            String key = selectedIds.keyAt(i);
            // Example: slots main=7 and contact=-1 with enterprises [3, 7]: main stays 7, contact
            // becomes 3, and needUpdate turns true.
            if (id == -1
                    || !enterprises.contains(id)) {
                id = validIndex;
                needUpdate = true;
            }
            updated.putLast(key, id);
        }
        // The in-memory slots are always replaced; prefs are written only if some slot changed,
        // and then every slot is written.
        selectedIds = updated;
        if (!needUpdate)
            return;

        SelectedEnterprisePrefs prefs =
                SelectedEnterprisePrefs.getInstance(context);
        for (int i = 0; i < size; ++i) {
            prefs.setSelectedEnterprise(keyOf(currentType, selectedIds.keyAt(i)), selectedIds.getAt(i));
        }
    }

    public void exitEnterprise(@NonNull Context context, int accType, int entId,
                               int defId, boolean enterprise_hk) {
        if (currentType != accType) {
            AppLogger.logError(
                    "multipleEnterprise",
                    "SelectedEnterpriseMgr(exitEnterprise) : "
                            + accType + " , " + currentType);
            return;
        }

        int size = selectedIds.size();
        LinkedList<String> toReset = new LinkedList<>();
        for (int i = 0; i < size; ++i) {
            int id = selectedIds.getAt(i);
            String key = selectedIds.keyAt(i);
            // A slot holding entId is reset when enterprise_hk is true, or when it is the main
            // view slot. Keys are collected first, then each is reset to defId through
            // setSelectedId.
            if (id == entId
                    && (enterprise_hk
                    || "type_main_view_app".equals(key))) {
                toReset.add(key);
            }
        }
        for (String key : toReset) {
            setSelectedId(context, accType, key, defId);
        }
    }

    public void setSelectedId(Context context, int accType, String key, int entId) {
        if (currentType != accType) {
            AppLogger.logError(
                    "multipleEnterprise",
                    "SelectedEnterpriseMgr(setSelectedEnterpriseId) : "
                            + accType + " , " + currentType);
            return;
        }

        Integer selected = selectedIds.get(key);
        // An unchanged value writes nothing; a new or changed one updates memory and prefs.
        if (selected != null
                && selected == entId)
            return;

        selectedIds.put(key, entId);

        SelectedEnterprisePrefs.getInstance(context)
                .setSelectedEnterprise(keyOf(currentType, key), entId);
    }

    public int getSelectedId(int accType, String key) {
        if (currentType != accType) {
            AppLogger.logError(
                    "multipleEnterprise",
                    "SelectedEnterpriseMgr(setSelectedEnterpriseId) : "
                            + accType + " , " + currentType);
            return -1;
        }

        // Returns -1 when the slot key was never loaded.
        Integer selected = selectedIds.get(key);
        if (selected == null) {
            AppLogger.logFatal(
                    "multipleEnterprise",
                    "SelectedEnterpriseMgr(getSelectedEnterpriseId) : "
                            + accType + " , " + key);
            return -1;
        }
        return selected;
    }

    public int getDefaultId(int accType) {
        if (currentType != accType) {
            AppLogger.logError(
                    "multipleEnterprise",
                    "SelectedEnterpriseMgr(getDefaultEnterpriseId) : "
                            + accType + " , " + currentType);
            return -1;
        }

        // The first inserted slot is the main view slot, so it is the default; -1 when nothing is
        // loaded.
        Integer value = selectedIds.getFirstValue();
        return value == null ? -1: value;
    }

    /**
     * Example: type 2 and "type_company_contact" give "2type_company_contact".
     */
    private static String keyOf(int accType, String key) {
        return (String.valueOf(accType) + key);
    }
}
