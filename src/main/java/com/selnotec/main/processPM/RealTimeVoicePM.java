/*
 * Packs real-time voice request and reply fields into the inherited bundle, using short keys made
 * of a number and a slash. A single value uses its key as is, a list appends an index to the key,
 * and a two-dimensional table puts one index before the key and one after, so writer and reader
 * must agree on both prefix and scheme. Messages come from forSubCmd, which always passes 14 to
 * the base constructor, from fromBundle for a received bundle, or from createVoiceOption, which
 * fills sub-command 28 with a kind byte. Unset values read back as 0, false or null, except where
 * a getter supplies its own default.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.viewData.RTVRecordItemData;

import java.util.ArrayList;

public class RealTimeVoicePM extends TypedProcessMessage {
    /**
     * The KEY*_ITEM constants are the bundle keys of the fields; 13, 18 to 21 and 23 have no
     * constant, and renaming one changes the key that every reader looks up.
     */
    public static final String KEY1_ITEM = "1/";

    public static final String KEY2_ITEM = "2/";

    public static final String KEY3_ITEM = "3/";

    public static final String KEY4_ITEM = "4/";

    public static final String KEY5_ITEM = "5/";

    public static final String KEY6_ITEM = "6/";

    public static final String KEY7_ITEM = "7/";

    public static final String KEY8_ITEM = "8/";

    public static final String KEY9_ITEM = "9/";

    public static final String KEY10_ITEM = "10/";

    public static final String KEY11_ITEM = "11/";

    public static final String KEY12_ITEM = "12/";

    public static final String KEY14_ITEM = "14/";

    public static final String KEY15_ITEM = "15/";

    public static final String KEY16_ITEM = "16/";

    public static final String KEY17_ITEM = "17/";

    public static final String KEY22_ITEM = "22/";

    public static final String KEY24_ITEM = "24/";

    public static final String KEY25_ITEM = "25/";

    public static final String KEY26_ITEM = "26/";

    public static final String KEY27_ITEM = "27/";

    public static final String KEY28_ITEM = "28/";

    public static final String KEY29_ITEM = "29/";

    public static final String KEY30_ITEM = "30/";

    public static final String KEY31_ITEM = "31/";

    public static final String KEY32_ITEM = "32/";

    public static final String KEY33_ITEM = "33/";

    public static final String KEY34_ITEM = "34/";

    public static final String KEY35_ITEM = "35/";

    public static final String KEY36_ITEM = "36/";

    public static final String KEY37_ITEM = "37/";

    public static final String KEY38_ITEM = "38/";

    public static final String KEY39_ITEM = "39/";

    public static final String KEY40_ITEM = "40/";

    public static final String KEY41_ITEM = "41/";

    public static final String KEY42_ITEM = "42/";

    public static final String KEY43_ITEM = "43/";

    public static final String KEY44_ITEM = "44/";

    public static final String KEY45_ITEM = "45/";

    public static final String KEY46_ITEM = "46/";

    public static RealTimeVoicePM forSubCmd(int subCmd) {
        // The base constructor always gets 14; the caller's sub-command is stored afterwards by
        // setSubCMD, so both are in place before the message is returned.
        RealTimeVoicePM rst = new RealTimeVoicePM(14);
        rst.setSubCMD(subCmd);
        return rst;
    }

    public static RealTimeVoicePM fromBundle(Bundle bundle) {
        return new RealTimeVoicePM(bundle);
    }

    private RealTimeVoicePM(int subCmd) {
        super(subCmd);
    }

    private RealTimeVoicePM(Bundle bundle) {
        super(bundle);
    }

    /**
     * Logs the option, then uses the private setKind, so the kind byte can only be set through
     * this factory; read it back with getKind.
     */
    public static RealTimeVoicePM createVoiceOption(byte voiceOption) {
        AppLogger.logInfo("debugTest", "RealTimeVoicePM(genRealTimeVoiceOption) : " + voiceOption);
        RealTimeVoicePM rst = forSubCmd(28);
        rst.setKind(voiceOption);
        return rst;
    }

    /**
     * Stores start, end and the key ChatTarget.makeHashKey builds from them, so getRangeText
     * matches the two ints without recomputing it.
     */
    public void setRange(int start, int end) {
        String hashKey = ChatTarget.makeHashKey(start, end);
        m_bundle.putInt(KEY1_ITEM, start);
        m_bundle.putInt(KEY2_ITEM, end);
        m_bundle.putString(KEY3_ITEM, hashKey);
    }

    /**
     * The reverse of setRange: ChatTarget.parseHashKey splits the key, its first two elements
     * become start and end, and the key itself is stored unchanged; all three entries are replaced
     * together so they stay consistent.
     */
    public void setRangeText(String hashKey) {
        int[] range = ChatTarget.parseHashKey(hashKey);
        m_bundle.putInt(KEY1_ITEM, range[0]);
        m_bundle.putInt(KEY2_ITEM, range[1]);
        m_bundle.putString(KEY3_ITEM, hashKey);
    }

    /**
     * getNameList returns null when no list was stored under "9/".
     */
    public void setNameList(ArrayList<String> nameList) {
        m_bundle.putStringArrayList(KEY9_ITEM, nameList);
    }

    public ArrayList<String> getNameList() {
        return m_bundle.getStringArrayList(KEY9_ITEM);
    }

    /**
     * Item bytes are keyed as "11/" plus the index, for example index 3 is "11/3"; an index never
     * written reads as 0.
     */
    public void setItemByte(int index, byte itemByte) {
        m_bundle.putByte(KEY11_ITEM + index, itemByte);
    }

    public byte getItemByte(int index) {
        return m_bundle.getByte(KEY11_ITEM + index);
    }

    public void setCount(int count) {
        m_bundle.putInt(KEY12_ITEM, count);
    }

    public int getCount() {
        return m_bundle.getInt(KEY12_ITEM);
    }

    /**
     * Item texts live under "10/" plus the index, apart from the item bytes; a missing index
     * returns null.
     */
    public void setItemText(int index, String itemText) {
        m_bundle.putString(KEY10_ITEM + index, itemText);
    }

    public String getItemText(int index) {
        return m_bundle.getString(KEY10_ITEM + index);
    }

    public String getRangeText() {
        return m_bundle.getString(KEY3_ITEM);
    }
    public void setFirstFlag(boolean firstFlag) {
        m_bundle.putBoolean(KEY4_ITEM, firstFlag);
    }

    public boolean isFirstFlag() {
        return m_bundle.getBoolean(KEY4_ITEM);
    }

    public void setSecondFlag(boolean secondFlag) {
        m_bundle.putBoolean(KEY5_ITEM, secondFlag);
    }

    public boolean isSecondFlag() {
        return m_bundle.getBoolean(KEY5_ITEM);
    }

    public void setIndex(int index) {
        m_bundle.putInt(KEY6_ITEM, index);
    }

    public int getIndex() {
        return m_bundle.getInt(KEY6_ITEM);
    }

    public void setTimeoutMs(int timeoutMs) {
        m_bundle.putInt(KEY14_ITEM, timeoutMs);
    }

    public int getTimeoutMs() {
        // Falls back to 1500 when no timeout was set, so a sender that never calls setTimeoutMs
        // still yields a positive value.
        return m_bundle.getInt(KEY14_ITEM, 1500);
    }

    public void setLabel(String label) {
        m_bundle.putString(KEY7_ITEM, label);
    }

    public String getLabel() {
        return m_bundle.getString(KEY7_ITEM);
    }

    /**
     * No setter in this class writes "36/", so this reads 0 unless the bundle already holds an int
     * under that key.
     */
    public int getStateCode() {
        return m_bundle.getInt(KEY36_ITEM);
    }

    public void setPriority(int priority) {
        m_bundle.putInt(KEY8_ITEM, priority);
    }

    public int getPriority() {
        // Returns -1 rather than 0 when the priority is absent, so a reader can tell unset from
        // priority 0.
        return m_bundle.getInt(KEY8_ITEM, -1);
    }

    public void setMode(byte mode) {
        m_bundle.putByte(KEY15_ITEM, mode);
    }

    public byte getMode() {
        return m_bundle.getByte(KEY15_ITEM);
    }

    public void setLevel(int level) {
        m_bundle.putInt(KEY27_ITEM, level);
    }

    public int getLevel() {
        return m_bundle.getInt(KEY27_ITEM);
    }

    /**
     * Slot values are keyed "28/" plus the slot, e.g. slot 2 is "28/2", which does not collide
     * with the bare "28/" key used by setSlot and getSlot.
     */
    public void setSlotValue(int slot, int value) {
        m_bundle.putInt(KEY28_ITEM + slot, value);
    }

    public int getSlotValue(int slot) {
        return m_bundle.getInt(KEY28_ITEM + slot);
    }

    public void setSlot(int value) {
        m_bundle.putInt(KEY28_ITEM, value);
    }

    public int getSlot() {
        return m_bundle.getInt(KEY28_ITEM);
    }

    public void setSlotAlt(int slot, int value) {
        m_bundle.putInt(KEY29_ITEM + slot, value);
    }

    public int getSlotAlt(int slot) {
        return m_bundle.getInt(KEY29_ITEM + slot);
    }

    public void setSlotExtra(int slot, int value) {
        m_bundle.putInt(KEY30_ITEM + slot, value);
    }

    public void setSlotThird(int slot, int value) {
        m_bundle.putInt(KEY31_ITEM + slot, value);
    }

    public int getSlotThird(int slot) {
        return m_bundle.getInt(KEY31_ITEM + slot);
    }

    public void setSlotFour(int slot, int value) {
        m_bundle.putInt(KEY32_ITEM + slot, value);
    }

    public int getSlotFour(int slot) {
        return m_bundle.getInt(KEY32_ITEM + slot);
    }

    public void setSlotFive(int slot, int value) {
        m_bundle.putInt(KEY33_ITEM + slot, value);
    }

    public int getSlotFive(int slot) {
        return m_bundle.getInt(KEY33_ITEM + slot);
    }

    public void setSlotSix(int slot, int value) {
        m_bundle.putInt(KEY37_ITEM + slot, value);
    }

    public int getSlotSix(int slot) {
        return m_bundle.getInt(KEY37_ITEM + slot);
    }

    public void setSlotSeven(int slot, int value) {
        m_bundle.putInt(KEY38_ITEM + slot, value);
    }

    public int getSlotSeven(int slot) {
        return m_bundle.getInt(KEY38_ITEM + slot);
    }

    /**
     * The row index goes before the prefix and the column after it, so i = 2, j = 5 gives the key
     * "239/5".
     */
    public void setPairValue(int i, int j, int value) {
        m_bundle.putInt(i + KEY39_ITEM + j, value);
    }

    public int getPairValue(int i, int j) {
        return m_bundle.getInt(i + KEY39_ITEM + j);
    }

    public void setPairAlt(int i, int j, int value) {
        m_bundle.putInt(i + KEY40_ITEM + j, value);
    }

    public int getPairAlt(int i, int j) {
        return m_bundle.getInt(i + KEY40_ITEM + j);
    }

    public void setSlotEight(int slot, int value) {
        m_bundle.putInt(KEY41_ITEM + slot, value);
    }

    public int getSlotEight(int slot) {
        return m_bundle.getInt(KEY41_ITEM + slot);
    }

    public void setSeq(int seq) {
        m_bundle.putInt(KEY24_ITEM, seq);
    }

    public int getSeq() {
        return m_bundle.getInt(KEY24_ITEM);
    }

    public void setTypeByte(byte typeByte) {
        m_bundle.putByte(KEY25_ITEM, typeByte);
    }

    public byte getTypeByte() {
        return m_bundle.getByte(KEY25_ITEM);
    }

    public void setSubType(byte subType) {
        m_bundle.putByte(KEY26_ITEM, subType);
    }

    public byte getSubType() {
        return m_bundle.getByte(KEY26_ITEM);
    }

    public int getSlotNine(int slot) {
        return m_bundle.getInt(KEY34_ITEM + slot);
    }

    public void setSlotNine(int slot, int value) {
        m_bundle.putInt(KEY34_ITEM + slot, value);
    }

    public int getSlotTen(int slot) {
        return m_bundle.getInt(KEY35_ITEM + slot);
    }

    public void setSlotTen(int slot, int value) {
        m_bundle.putInt(KEY35_ITEM + slot, value);
    }

    /**
     * Uses the same "35/" prefix as the slot-ten methods but with the row index in front:
     * getPairTen(1, 2) reads "135/2" while getSlotTen(2) reads "35/2", so the two tables keep
     * separate entries.
     */
    public int getPairTen(int i, int j) {
        return m_bundle.getInt(i + KEY35_ITEM + j);
    }

    public void setPairTen(int i, int j, int value) {
        m_bundle.putInt(i + KEY35_ITEM + j, value);
    }

    private void setKind(byte kind) {
        m_bundle.putByte(KEY17_ITEM, kind);
    }

    public byte getKind() {
        return m_bundle.getByte(KEY17_ITEM);
    }

    public void setTag(String tag) {
        m_bundle.putString(KEY22_ITEM, tag);
    }

    public String getTag() {
        return m_bundle.getString(KEY22_ITEM);
    }

    public void setCode(byte code) {
        m_bundle.putByte(KEY16_ITEM, code);
    }

    public byte getCode() {
        return m_bundle.getByte(KEY16_ITEM);
    }

    public void setAckFlag(boolean ackFlag) {
        m_bundle.putBoolean(KEY42_ITEM, ackFlag);
    }

    public boolean isAckFlag() {
        return m_bundle.getBoolean(KEY42_ITEM);
    }

    public void setNote(String note) {
        m_bundle.putString(KEY43_ITEM, note);
    }

    public String getNote() {
        return m_bundle.getString(KEY43_ITEM);
    }

    public String getSummary() {
        return m_bundle.getString(KEY44_ITEM);
    }

    public void setSummary(String summary) {
        m_bundle.putString(KEY44_ITEM, summary);
    }

    public RTVRecordItemData getRecordItem(int index) {
        // Casts the stored Serializable back to RTVRecordItemData; an absent index yields null,
        // and an entry of another type throws ClassCastException.
        return (RTVRecordItemData) m_bundle.getSerializable(KEY45_ITEM + index);
    }

    public void setRecordItem(int index, RTVRecordItemData itemData) {
        m_bundle.putSerializable(KEY45_ITEM + index, itemData);
    }

    public void setCounter(int counter) {
        m_bundle.putInt(KEY46_ITEM, counter);
    }

    public int getCounter() {
        return m_bundle.getInt(KEY46_ITEM);
    }

}
