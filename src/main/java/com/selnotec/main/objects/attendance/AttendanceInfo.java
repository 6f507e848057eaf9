/*
 * Holds one user's attendance state: lookup lists of day task ids and rule days built on demand, a
 * rule table keyed by rule id, pending and done id lists, two flags and a config draft, plus an
 * AttendanceRecordCache of record dates. The send methods read this state, fill an AttendancePM
 * and pass it to CoService. setConfig must run before sendConfig can succeed. sendRecords only
 * succeeds once the record cache has been merged over a range that covers the request.
 */
package com.selnotec.main.objects.attendance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.protocol.AttendanceProtocol;

import java.util.ArrayList;
import java.util.Hashtable;

public class AttendanceInfo
{
    /**
     * Addresses the messages built in sendConfig and sendRecords and the rule query in sendRules.
     */
    private int userId = -1;

    /**
     * -1 means never set; the setters only store 0 or 1, so callers can tell an unset flag from
     * false.
     */
    private byte remindFlag = -1; //not initialized
    private byte reportFlag = -1; //not initialized

    /**
     * hour and minute stay -1 until setConfig, and sendConfig refuses to send while either is
     * negative.
     */
    private int hour = -1; //not initialized
    private int minute = -1; //not initialized
    private String title;

    private String note;
    private boolean enabled;

    private AttendanceRecordCache recordCache;

    /**
     * Two-level index from rule id, then day, to a list of task ids; inner maps and lists are
     * created on demand by getDayTaskIds.
     */
    private Hashtable<Integer, Hashtable<Integer, ArrayList<Integer>>> dayTasks;
    private Hashtable<Integer, ArrayList<Integer>> ruleDays;
    private HashList<Integer, AttendanceRuleData> rules;

    /**
     * Both lists stay null until getIdList asks for them, so findIdList returns null before that.
     */
    private ArrayList<Integer> pendingIds;
    private ArrayList<Integer> doneIds;

    public AttendanceInfo(int id) {
        userId = id;

        dayTasks = new Hashtable<Integer, Hashtable<Integer, ArrayList<Integer>>>();
        ruleDays = new Hashtable<Integer, ArrayList<Integer>>();
        rules = new HashList<Integer, AttendanceRuleData>();

        recordCache = new AttendanceRecordCache();
    }

    /**
     * Returns the live stored list, first creating and storing an empty one if needed, so a
     * caller's additions stay in this object; findDayTaskIds looks up without creating entries.
     */
    @NonNull
    public ArrayList<Integer> getDayTaskIds(int ruleId, int day) {
        Hashtable<Integer, ArrayList<Integer>> ruleGroup = dayTasks.get(ruleId);
        if (ruleGroup == null) {
            ruleGroup = new Hashtable<Integer, ArrayList<Integer>>();
            dayTasks.put(ruleId, ruleGroup);
        }
        ArrayList<Integer> tasks = ruleGroup.get(day);
        if (tasks == null) {
            tasks = new ArrayList<Integer>();
            ruleGroup.put(day, tasks);
        }
        return tasks;
    }

    @Nullable
    public ArrayList<Integer> findDayTaskIds(int ruleId, int day) {
        Hashtable<Integer, ArrayList<Integer>> ruleGroup = dayTasks.get(ruleId);
        // Nothing is created here; a missing rule or day gives null.
        if (ruleGroup == null) return null;

        return ruleGroup.get(day);
    }

    @NonNull
    public ArrayList<Integer> getRuleDayIds(int taskId) {
        // Same create-on-demand pattern as getDayTaskIds, one level deep.
        ArrayList<Integer> days = ruleDays.get(taskId);
        if (days == null) {
            days = new ArrayList<Integer>();
            ruleDays.put(taskId, days);
        }
        return days;
    }

    @Nullable
    public ArrayList<Integer> findRuleDayIds(int taskId) {
        return ruleDays.get(taskId);
    }

    public void saveRule(@NonNull AttendanceRuleData attenData) {
        rules.put(attenData.getRuleId(), attenData);
    }

    @Nullable
    public AttendanceRuleData findRule(int ruleId) {
        return rules.get(ruleId);
    }

    public void clearRules() {
        rules.clear();
    }

    @NonNull
    public ArrayList<Integer> getIdList(boolean done) {
        if (done) {
            if (doneIds == null) {
                doneIds = new ArrayList<Integer>();
            }
            else {
                return doneIds;
            }
        }
        else {
            if (pendingIds == null) {
                pendingIds = new ArrayList<Integer>();
            }
            else {
                return pendingIds;
            }
        }
        return done ? doneIds : pendingIds;
    }

    @Nullable
    public ArrayList<Integer> findIdList(boolean done) { return done ? doneIds : pendingIds; }

    public void markDone(int ruleId) {
        if (pendingIds != null) {
            // The Integer cast makes remove drop the value ruleId rather than the element at that
            // index.
            pendingIds.remove((Integer)ruleId);
        }
        // If doneIds was never created, the id leaves the pending list without being recorded
        // anywhere; adds are not checked for duplicates.
        if (doneIds != null) {
            doneIds.add(ruleId);
        }
    }

    public byte getRemindFlag() {
        return remindFlag;
    }

    public void setRemindFlag(boolean yes) {
        remindFlag = (byte)(yes ? 1 : 0);
    }

    public byte getReportFlag() {
        return reportFlag;
    }

    public void setReportFlag(boolean yes) {
        reportFlag = (byte)(yes ? 1 : 0);
    }

    public void setConfig(int hour, int minute, String title, String content, boolean enabled) {
        this.hour = hour;
        this.minute = minute;
        this.title = title;
        this.note = content;
        this.enabled = enabled;
    }

    /**
     * Returns false without sending when hour or minute is negative or the title is empty; the
     * note may be empty or null.
     */
    public boolean sendConfig() {
        if (hour < 0 || minute < 0 || TextUtils.isEmpty(title)) return false;

        AttendancePM pm = AttendancePM.forFriend(userId);

        pm.setCmd20Value(hour);
        pm.setCmd31(minute);
        pm.setIndexedText14(0, title);
        pm.setIndexedText65(0, note);
        pm.setIndexedFlag66(0, enabled);

        CoService.getInstance().sendPm(pm);
        return true;
    }

    public AttendanceRecordCache getRecordCache() {
        return recordCache;
    }

    /**
     * Passes on the cache's answer: false, with nothing sent, when the cached range does not cover
     * start..end.
     */
    public boolean sendRecords(int start, int end) {
        return recordCache.sendRecordHint(userId, start, end);
    }

    public void clearRecords() {
        recordCache.clear();
    }

    /**
     * A ruleId of 0 sends every stored rule in list order with flag 61 set; any other id sends
     * only that rule, or nothing when it is unknown. The query goes out whenever canQuery is true,
     * even if no message was sent.
     */
    public void sendRules(int ruleId, boolean canQuery) {
        AttendancePM pm = AttendancePM.forSubCmd(19);
        int size = rules.size();
        if (ruleId == 0) {
            pm.setFlag61();
            pm.setCmd43(size);
            for (int i = 0; i < size; i++) {
                pm.setIndexedRuleData(i, rules.getAt(i));
            }
            CoService.getInstance().sendPm(pm);
        }
        else {
            AttendanceRuleData ruleData = rules.get(ruleId);
            if (ruleData != null) {
                pm.setCmd43(1);
                pm.setIndexedRuleData(0, ruleData);
                CoService.getInstance().sendPm(pm);
            }
        }
        if (canQuery) {
            AttendanceProtocol.sendQueryAttendanceRule(userId, ruleId);
        }
    }
}
