/*
 * Holds work reminder preferences read from a JSON object that has integer 0/1 switches and
 * two-element time arrays. It can also write the same key layout from values the caller supplies.
 * parseJson updates this instance, while toJson is static and reads no instance state.
 */
package com.selnotec.main.objects.task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkRemindSettings
{
    private boolean planRemind = false;
    /**
     * Two-element times, initially {0, 0}; the getters return these arrays themselves, so a
     * caller's changes alter the stored settings.
     */
    private int [] planRemindTime = null;

    private boolean remindMe = false;

    private boolean statisticsRemind = false;
    private int [] statisticsRemindTime = null;

    public WorkRemindSettings() {
        planRemindTime = new int[2];
        statisticsRemindTime = new int[2];
    }

    public boolean isPlanRemind() {
        return planRemind;
    }

    public int[] getPlanRemindTime() {
        return planRemindTime;
    }

    public boolean isRemindMe() {
        return remindMe;
    }

    public boolean isStatisticsRemind() {
        return statisticsRemind;
    }

    public int[] getStatisticsRemindTime() {
        return statisticsRemindTime;
    }

    /**
     * Missing switch keys read as false. A time array is copied only when it has at least two
     * elements; otherwise the previous values stay. A non-numeric element falls back to 9 for the
     * first slot and 0 for the second.
     */
    public void parseJson(JSONObject json) {
        remindMe = json.optInt("remind_me", 0) == 1;
        planRemind = json.optInt("plan_remind", 0) == 1;

        JSONArray array = json.optJSONArray("plan_remind_time");
        if (array != null && array.length() > 1) {
            planRemindTime[0] = array.optInt(0, 9);
            planRemindTime[1] = array.optInt(1, 0);
        }

        statisticsRemind = json.optInt("statistics_remind", 0) == 1;

        array = json.optJSONArray("statistics_remind_time");
        if (array != null && array.length() > 1) {
            statisticsRemindTime[0] = array.optInt(0, 9);
            statisticsRemindTime[1] = array.optInt(1, 0);
        }
    }

    /**
     * Both arrays must hold at least two elements, and only the first two are written; switches
     * become 1 or 0. Example: true, false, {8, 30}, false, {18, 0} gives remind_me 1, plan_remind
     * 0, plan_remind_time [8,30], statistics_remind 0, statistics_remind_time [18,0].
     */
    public static String toJson(boolean need_remind_me, boolean need_plan_remind, int[] plan_remind_time, boolean need_statistics_remind, int[] statistics_remind_time) {
        JSONObject json = new JSONObject();
        try {
            JSONArray plan_remind_t = new JSONArray();
            JSONArray statistics_remind_t = new JSONArray();

            for (int i = 0; i < 2; i++) {
                plan_remind_t.put(plan_remind_time[i]);
                statistics_remind_t.put(statistics_remind_time[i]);
            }

            json.put("remind_me", need_remind_me ? 1 : 0);
            json.put("plan_remind", need_plan_remind ? 1 : 0);
            json.put("plan_remind_time", plan_remind_t);
            json.put("statistics_remind", need_statistics_remind ? 1 : 0);
            json.put("statistics_remind_time", statistics_remind_t);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
