/*
 * Keeps, under key "1/", two lists of session keys changed offline: keys to pin to the top and
 * keys to unpin. put moves a key from one list to the other and saves; delete clears one key or
 * both lists and saves. merge applies both lists to the UniqueList from
 * getRecentlyBG().getPendingUpdates(): unpinned keys are removed, then pinned keys absent from it
 * are added to the front while it holds at most 9 entries. If anything changed, the whole list is
 * sent through TopTalkerProtocol.
 */
package com.selnotec.main.offline;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.protocol.TopTalkerProtocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineToppingDataMgr extends OfflineDataMgr {

    private ArrayList<String> toppings;
    private ArrayList<String> deletings;

    public OfflineToppingDataMgr(CoService service) {
        super(service, "1/");
    }

    @Override
    protected void load(String data) {
        toppings = new ArrayList<>();
        deletings = new ArrayList<>();
        if (TextUtils.isEmpty(data)) return;
        try {
            JSONObject object = new JSONObject(data);
            // getJSONArray throws JSONException for a missing key: without toppingList both lists
            // stay empty, without deletingList the toppings already read are kept.
            JSONArray array = object.getJSONArray("toppingList");
            int len = array == null ? 0 : array.length();
            for (int i = 0; i < len; ++i) {
                toppings.add(array.getString(i));
            }
            array = object.getJSONArray("deletingList");
            len = array == null ? 0 : array.length();
            for (int i = 0; i < len; ++i) {
                deletings.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String pack() {
        JSONObject obj = new JSONObject();
        try {
            JSONArray arr = new JSONArray();
            int len = toppings.size();
            for (int i = 0; i < len; ++i) {
                arr.put(i, toppings.get(i));
            }
            obj.put("toppingList", arr);
            arr = new JSONArray();
            len = deletings.size();
            for (int i = 0; i < len; ++i) {
                arr.put(i, deletings.get(i));
            }
            obj.put("deletingList", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public void put(Object... objs) {
        AppLogger.logFatal("debugTest", "OfflineToppingDataMgr(putOfflineData) : ");
        if (objs.length != 2) {
            AppLogger.logError("debugTest", "OfflineToppingDataMgr(putOfflineData) : offline data is error");
            return;
        }
        String hashKey = (String) objs[0];
        // Expects a String key and a Boolean pin flag; a null or non-Boolean flag throws.
        boolean isTop = (boolean) objs[1];
        if (isTop) { //要置顶
            deletings.remove(hashKey);
            // ArrayList.add does not check for duplicates, so pinning the same key twice stores it
            // twice, and one unpin removes only the first copy.
            toppings.add(hashKey);
        } else { //不置顶了
            toppings.remove(hashKey);
            deletings.add(hashKey);
        }
        save();
    }

    @Override
    public void delete(Object... objs) {
        // No arguments clears both lists, one argument removes that key from both, and any other
        // count logs and returns without saving.
        int len = objs.length;
        if (len == 0) {
            toppings.clear();
            deletings.clear();
        } else if (len == 1) {
            String hashKey = (String) objs[0];
            toppings.remove(hashKey);
            deletings.remove(hashKey);
        } else {
            AppLogger.logError("debugTest", "OfflineToppingDataMgr(deleteOfflineData) : offline data is error");
            return;
        }
        save();
    }

    @Override
    public void merge(CoService service) {
        UniqueList<String> newestRecentTalkerHasList = service.getObjectManager().getRecentlyBG().getPendingUpdates();
        AppLogger.logFatal("debugTest", "OfflineToppingDataMgr(mergeOffLineDataToNewestData) : ");
        boolean isDataUpdated = false;
        // Removals run first, so they free room before the size limit below is checked.
        for (String deleting : deletings) {
            if (newestRecentTalkerHasList.contains(deleting)) {
                newestRecentTalkerHasList.remove(deleting);
                isDataUpdated = true;
            }
        }
        for (String topping : toppings) {
            // Adding stops once the list holds 10 or more: with 9 entries one more topping is
            // added to make 10, then the loop ends. Each topping goes to the front, so the last
            // one added ends up first.
            if (newestRecentTalkerHasList.size() > 9) {
                break;
            } else {
                if (!newestRecentTalkerHasList.contains(topping)) {
                    newestRecentTalkerHasList.addFirst(topping);
                    isDataUpdated = true;
                }
            }
        }
        if (isDataUpdated) { //本地数据更新，服务器数据也要跟着更新
            // Sends the whole merged list, not only the keys that changed.
            TopTalkerProtocol.sendTopTalkerList(service, newestRecentTalkerHasList);
        }
    }
}
