/*
 * Holds one account's sign-in entries in three tables: by date string and user id, and by user id
 * split into normal and extra lists. The two getters create missing tables and lists on demand, so
 * callers fill the returned lists in place. refreshSignInfo and submitSigns read those lists back
 * into ItemListRequest messages for CoService, and sendSignData sends the three stored settings.
 * The account id set in the constructor goes into the mode field of every request.
 */
package com.selnotec.main.objects;

import android.support.annotation.NonNull;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.processPM.ItemListRequest;

import java.util.Hashtable;

/**
 * sign-in data
 */
public class EnterpriseSignData {

    private int accountId = -1;
    /**
     * Outer key is the short date string, inner key the user id, and the value is that user's sign
     * values for the date.
     */
    private Hashtable<String, Hashtable<Integer, UniqueList<Integer>>> signsByDate = null;

    private Hashtable<Integer, UniqueList<Integer>> normalSigns = null;
    private Hashtable<Integer, UniqueList<Integer>> extraSigns = null;

    private boolean enterprise = false;
    private boolean autoRefresh = false;
    private int lastSignTime = -1;

    public EnterpriseSignData(int eid) {
        accountId = eid;

        signsByDate = new Hashtable<>();
        normalSigns = new Hashtable<>();
        extraSigns = new Hashtable<>();
    }

    public void sendSignData() {

        ItemListRequest request = ItemListRequest.create(10);

        // The settings are sent in other request slots: enterprise as editable, autoRefresh as
        // visible and lastSignTime as timeout.
        request.setMode(accountId);
        request.setEditable(enterprise);
        request.setVisible(autoRefresh);
        request.setTimeout(lastSignTime);

        CoService.getInstance().sendPm(request);
    }

    @NonNull
    public UniqueList<Integer> getDateSigns(String shortDate, int userId) {

        Hashtable<Integer, UniqueList<Integer>> sign = signsByDate.get(shortDate);

        if (sign == null) {
            sign = new Hashtable<>();
            signsByDate.put(shortDate, sign);
        }

        UniqueList<Integer> personSigns = sign.get(userId);

        if (personSigns == null) {
            personSigns = new UniqueList<>();
            sign.put(userId, personSigns);
        }

        return personSigns;
    }

    @NonNull
    public UniqueList<Integer> getUserSigns(int userId, boolean extra) {

        UniqueList<Integer> personSigns;

        if (extra) {
            personSigns = extraSigns.get(userId);
            if (personSigns == null) {
                personSigns = new UniqueList<>();
                extraSigns.put(userId, personSigns);
            }
        } else {
            personSigns = normalSigns.get(userId);
            if (personSigns == null) {
                personSigns = new UniqueList<>();
                normalSigns.put(userId, personSigns);
            }
        }

        return personSigns;
    }

    /**
     * Unlike getDateSigns, this creates nothing: it returns false without sending when the date or
     * the user's list is absent, and it logs which of the two was missing.
     */
    public boolean refreshSignInfo(String shortDate, int userId) {

        Hashtable<Integer, UniqueList<Integer>> sign = signsByDate.get(shortDate);

        if (sign == null) {
            AppLogger.logInfo("sign~", "EnterpriseSignData(notifyFGRefreshUserSignInfo) :no date data list ");
            return false;
        }

        UniqueList<Integer> personSigns = sign.get(userId);

        if (personSigns == null) {
            AppLogger.logInfo("sign~", "EnterpriseSignData(notifyFGRefreshUserSignInfo) : no sign data list");
            return false;
        }

        ItemListRequest request = ItemListRequest.create(1);

        request.setMode(accountId);
        request.setCount(userId);
        request.setId(ChatTarget.parseId(shortDate));

        int nextSignCount = personSigns.size();

        AppLogger.logInfo("sign~", "EnterpriseSignData(notifyFGRefreshUserSignInfo) : direct refresh: " + nextSignCount);

        // Slot 0 holds the list size followed by the values, so a list of [3, 7] becomes value 2
        // with entries 3 and 7.
        request.setValueAt(0, nextSignCount);

        for (int i = 0; i < nextSignCount; i++) {
            request.setEntry(0, i, personSigns.get(i));
        }

        CoService.getInstance().sendPm(request);

        return true;
    }

    public boolean submitSigns(int userId) {

        UniqueList<Integer> normalSign = normalSigns.get(userId);
        UniqueList<Integer> extraSign = extraSigns.get(userId);

        // Both lists must already exist, for example from getUserSigns(userId, false) and
        // getUserSigns(userId, true); if either is missing, nothing is sent.
        if (normalSign == null || extraSign == null)
            return false;

        ItemListRequest request = ItemListRequest.create(0);

        request.setCount(userId);
        request.setMode(accountId);

        int normalSignCount = normalSign.size();

        // Normal signs go into slot 0 and extra signs into slot 1, each written as its count
        // followed by the values in list order.
        request.setValueAt(0, normalSignCount);

        for (int i = 0; i < normalSignCount; i++) {
            request.setEntry(0, i, normalSign.get(i));
        }

        int extraSignCount = extraSign.size();

        request.setValueAt(1, extraSignCount);

        for (int i = 0; i < extraSignCount; i++) {
            request.setEntry(1, i, extraSign.get(i));
        }

        CoService.getInstance().sendPm(request);

        return true;
    }

    public void setEnterprise(boolean v) {
        enterprise = v;
    }

    public void setAutoRefresh(boolean v) {
        autoRefresh = v;
    }

    public void setLastSignTime(int v) {
        lastSignTime = v;
    }
}
