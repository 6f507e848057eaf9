/*
 * Moves reminder records through the inherited bundle, one slot per index, with the record count
 * under "m_size". Each field key is a fixed prefix plus the record index, and a record's target
 * list adds a second index after a semicolon. forSubCmd always passes 16 to the base constructor
 * and then sets the sub-command, while fromBundle wraps a received bundle. fillFromItem copies one
 * ReminderData into a slot; the count, result and current notify time are set by separate calls.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.viewData.ReminderData;
import com.selnotec.main.misc.UniqueList;

public class RemindPM extends TypedProcessMessage {

    public static final String KEY_SIZE         = "m_size";

    public static final String KEY_ID           = "m_id";

    public static final String KEY_TMPID           = "m_tmpid";

    public static final String KEY_DONE         = "m_done";

    public static final String KEY_RESULT       = "m_result";

    public static final String KEY_LOOP_TYPE    = "m_loopType";

    public static final String KEY_TIME         = "m_time";

    public static final String KEY_CURRENT_NOTIFY_TIME         = "m_current_notify_time";

    public static final String KEY_TEXT         = "m_detailText";

    public static final String KEY_TARGET_NUM   = "m_targetNum";

    public static final String KEY_TARGET_KEY   = "m_targetHashkey";

    public static final String KEY_IS_PUSH      = "m_isPush";

    public static final String KEY_NOTIFY_DAYS  = "m_notifyDays";

    public static RemindPM forSubCmd(int subCmd) {
        RemindPM rst = new RemindPM(16);
        rst.setSubCMD(subCmd);
        return rst;
    }

    public static RemindPM fromBundle(Bundle bundle) {
        return new RemindPM(bundle);
    }

    private RemindPM(int subCmd) {
        super(subCmd);
    }

    private RemindPM(Bundle bundle) {
        super(bundle);
    }

    /**
     * Writes the fields of one reminder at the given index: the reminder id is stored as both id
     * and tmp id, done takes the value of isValid(), push is always true, and the hot keys become
     * the target list, whose length goes under m_targetNum first. A reminder with three hot keys
     * fills sub-indexes 0 to 2. The size is left unchanged, so the caller sets it with setSize.
     */
    public void fillFromItem(int index, ReminderData data) {
        setId(index, data.getRemindId());
        setTmpId(index, data.getRemindId());
        setDetailText(index, data.getText());
        setLoopType(index, data.getLoopType());
        setTime(index, data.getTime());
        setNotifyDays(index, data.getDays());
        setDone(index, data.isValid());
        UniqueList<String> hotKeys = data.getHotKeys();
        setTargetNum(index, hotKeys.size());
        setPush(index, true);
        for (int i = 0; i < hotKeys.size(); i++) {
            setTargetHashkey(index, i, hotKeys.get(i));
        }

    }

    public void setSize(int size) {
        m_bundle.putInt(KEY_SIZE, size);
    }

    public int getSize() {
        return m_bundle.getInt(KEY_SIZE);
    }

    public void setId(int index, int id) {
        m_bundle.putInt(KEY_ID + index, id);
    }

    public int getId(int index) {
        return m_bundle.getInt(KEY_ID + index);
    }

    public void setTmpId(int index, int tmpId) {
        m_bundle.putInt(KEY_TMPID + index, tmpId);
    }

    public int getTmpId(int index) {
        return m_bundle.getInt(KEY_TMPID + index);
    }

    public void setDone(int index, boolean flag) {
        m_bundle.putBoolean(KEY_DONE + index, flag);
    }

    public boolean isDone(int index) {
        return m_bundle.getBoolean(KEY_DONE + index);
    }

    public void setResult(int index, int result) {
        m_bundle.putInt(KEY_RESULT + index, result);
    }

    public int getResult(int index) {
        return m_bundle.getInt(KEY_RESULT + index);
    }

    public void setLoopType(int index, int loopType) {
        m_bundle.putInt(KEY_LOOP_TYPE + index, loopType);
    }

    public int getLoopType(int index) {
        return m_bundle.getInt(KEY_LOOP_TYPE + index);
    }

    public void setTime(int index, int time) {
        m_bundle.putInt(KEY_TIME + index, time);
    }

    public int getTime(int index) {
        return m_bundle.getInt(KEY_TIME + index);
    }

    public void setCurrentNotifyTime(int index, int time) {
        m_bundle.putInt(KEY_CURRENT_NOTIFY_TIME + index, time);
    }

    public void setDetailText(int index, String text) {
        m_bundle.putString(KEY_TEXT + index, text);
    }

    public String getDetailText(int index) {
        return m_bundle.getString(KEY_TEXT + index);
    }

    public void setTargetNum(int index, int num) {
        m_bundle.putInt(KEY_TARGET_NUM + index, num);
    }

    public int getTargetNum(int index) {
        // Number of target hash keys stored for the record, which is how many sub-indexes
        // getTargetHashkey can read; 0 when unset.
        return m_bundle.getInt(KEY_TARGET_NUM + index);
    }

    public void setTargetHashkey(int index, int subIndex, String hashKey) {
        // The semicolon keeps the two indexes apart: index 1, sub-index 12 gives
        // "m_targetHashkey1;12" while index 11, sub-index 2 gives "m_targetHashkey11;2", where
        // plain concatenation would give the same key for both.
        m_bundle.putString(KEY_TARGET_KEY + index + ";" + subIndex, hashKey);
    }

    public String getTargetHashkey(int index, int subIndex) {
        return m_bundle.getString(KEY_TARGET_KEY + index + ";" + subIndex);
    }

    public void setPush(int index, boolean flag) {
        m_bundle.putBoolean(KEY_IS_PUSH + index, flag);
    }

    public boolean isPush(int index) {
        return m_bundle.getBoolean(KEY_IS_PUSH + index);
    }

    public void setNotifyDays(int index, String days) {
        m_bundle.putString(KEY_NOTIFY_DAYS + index, days);
    }

    public String getNotifyDays(int index) {
        return m_bundle.getString(KEY_NOTIFY_DAYS + index);
    }

}
