/*
 * Builds and reads attendance process messages. Every factory creates a message with command
 * PM_ATTENDANCE, tags it with one attendance sub-command, and writes that sub-command's arguments
 * into the Bundle through typed setters. Each value lives under a fixed string key. Indexed values
 * either append the index to a prefix ("16/" with index 2 gives "16/2") or put the index and
 * PM_SPLIT in front of it. The same keys carry different meanings under different sub-commands
 * (forChatMsg and forAddFriend both fill 15, 26 and 37), so a reader must check the sub-command
 * before reading fields. sendAppealsDetail is the one method that also pulls in CoService state
 * and sends the message itself.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.AddressData;
import com.selnotec.main.objects.attendance.AttendanceConfig;
import com.selnotec.main.objects.attendance.AttendanceLocation;
import com.selnotec.main.objects.attendance.AttendanceRuleData;

public class AttendancePM extends TypedProcessMessage {
    /**
     * Same value as ProcessPMBase.PM_ATTENDANCE. The sub-command constants below reuse the numbers
     * of general commands: 5 init local data, 7 chat message, 14 RTV, 15 add friend, 20 login
     * setting, 24 register inc, 27 VOIP. The factories are named after those general commands
     * rather than after the sub-command constants.
     */
    static final int PM_ATTENDANCE = 44;
    static final int PM_ATTENDANCE_APPEALS_DETAIL = 11;
    static final int PM_ATTENDANCE_ATTACHMENT = 15;
    public static final int PM_ATTENDANCE_CC_SETTING = 25;
    public static final int PM_ATTENDANCE_CHAT_MSG = 7;
    public static final int PM_ATTENDANCE_COMPLETE_NEW4 = 24;
    public static final int PM_ATTENDANCE_COPYWRITING2 = 27;
    public static final int PM_ATTENDANCE_DISGROUP = 13;
    public static final int PM_ATTENDANCE_DOWN_NEW = 26;
    public static final int PM_ATTENDANCE_INIT_LOCAL_DATA = 5;
    public static final int PM_ATTENDANCE_LOGIN_INFO = 20;
    public static final int PM_ATTENDANCE_MY_INFOMATION = 8;
    public static final int PM_ATTENDANCE_RECORD = 14;
    static final int PM_ATTENDANCE_REMIND = 16;
    public static final int PM_ATTENDANCE_STATE = 12;
    static final int PM_ATTENDANCE_TIME = 6;
    /**
     * Setters and getters meet only through these exact strings, so each value must stay as
     * written. The /15/, /1/, /13/ and /14/ keys start with a slash and the others do not, which
     * keeps every key string distinct.
     */
    private static final String KEY_CMD_15 = "/15/";
    private static final String KEY_INDEX_1 = "/1/";
    private static final String KEY_INDEX_3 = "3/";
    private static final String KEY_INDEX_2 = "2/";
    private static final String KEY_INDEX_4 = "4/";
    private static final String KEY_INDEX_5 = "5/";
    private static final String KEY_INDEX_16 = "16/";
    private static final String KEY_INDEX_52 = "52/";
    private static final String KEY_INDEX_17 = "17/";
    private static final String KEY_INDEX_18 = "18/";
    private static final String KEY_INDEX_13 = "/13/";
    private static final String KEY_INDEX_14 = "/14/";
    private static final String KEY_INDEX_65 = "65/";
    private static final String KEY_INDEX_66 = "66/";
    private static final String KEY_INDEX_62 = "62/";
    private static final String KEY_INDEX_63 = "63/";
    private static final String KEY_INDEX_64 = "64/";
    private static final String KEY_INDEX_20 = "20/";
    private static final String KEY_INDEX_36 = "36/";
    private static final String KEY_INDEX_21 = "21/";
    private static final String KEY_INDEX_22 = "22/";
    private static final String KEY_INDEX_23 = "23/";
    private static final String KEY_INDEX_24 = "24/";
    private static final String KEY_INDEX_25 = "25/";
    private static final String KEY_INDEX_27 = "27/";
    private static final String KEY_INDEX_28 = "28/";
    private static final String KEY_INDEX_26 = "26/";
    private static final String KEY_INDEX_29 = "29/";
    private static final String KEY_INDEX_34 = "34/";
    private static final String KEY_INDEX_32 = "32/";
    private static final String KEY_INDEX_31 = "31/";
    private static final String KEY_INDEX_35 = "35/";
    private static final String KEY_INDEX_37 = "37/";
    private static final String KEY_INDEX_38 = "38/";
    private static final String KEY_INDEX_39 = "39/";
    private static final String KEY_INDEX_40 = "40/";
    private static final String KEY_INDEX_41 = "41/";
    private static final String KEY_INDEX_43 = "43/";
    private static final String KEY_INDEX_42 = "42/";
    private static final String KEY_INDEX_44 = "44/";
    private static final String KEY_INDEX_60 = "60/";
    private static final String KEY_INDEX_19 = "19/";
    private static final String KEY_INDEX_46 = "46/";
    private static final String KEY_INDEX_47 = "47/";
    private static final String KEY_INDEX_50 = "50/";
    private static final String KEY_INDEX_48 = "48/";
    private static final String KEY_INDEX_49 = "49/";
    private static final String KEY_INDEX_51 = "51/";
    private static final String KEY_INDEX_53 = "53/";
    private static final String KEY_INDEX_54 = "54/";
    private static final String KEY_INDEX_58 = "58/";
    private static final String KEY_INDEX_57 = "57/";
    private static final String KEY_INDEX_56 = "56/";
    private static final String KEY_INDEX_55 = "55/";
    private static final String KEY_INDEX_59 = "59/";
    private static final String KEY_INDEX_61 = "61/";

    /**
     * Both constructors are private, so outside code gets instances only from forSubCmd, the other
     * factories or fromBundle.
     */
    private AttendancePM(int cmd) {
        super(cmd);
    }

    /**
     * Used only by fromBundle. Unlike the int constructor it takes no command argument, so the
     * command the message reports depends on the Bundle passed in.
     */
    private AttendancePM(Bundle bundle) {
        super(bundle);
    }

    /**
     * Every other factory starts here: it creates the message with PM_ATTENDANCE and records
     * sub_cmd through setSubCMD. sub_cmd is not checked against the constants above.
     */
    public static AttendancePM forSubCmd(int sub_cmd) {
        AttendancePM pm = new AttendancePM(PM_ATTENDANCE);
        pm.setSubCMD(sub_cmd);
        return pm;
    }

    /**
     * Reads a received message back. Fields that were never written read as 0, false or null
     * through the getters below, or as the explicit default where a getter passes one.
     */
    public static AttendancePM fromBundle(Bundle bundle) {
        AttendancePM pm = new AttendancePM(bundle);
        return pm;
    }

    public static AttendancePM forCcSetting(int functionId) {
        AttendancePM pm = AttendancePM.forSubCmd(AttendancePM.PM_ATTENDANCE_CC_SETTING);
        pm.setCmd15(functionId);
        return pm;
    }

    /**
     * objectId, groupId and flag land under /15/, 3/ and 2/. Because setCmd3 and setCmd2 are
     * private, outside code fills 3/ only through this factory or forSimple, and 2/ only through
     * this factory.
     */
    public static AttendancePM forInitLocalData(int objectId, int groupId,
                                                int flag) {
        AttendancePM pm = AttendancePM
                .forSubCmd(AttendancePM.PM_ATTENDANCE_INIT_LOCAL_DATA);
        pm.setCmd15(objectId);
        pm.setCmd3(groupId);
        pm.setCmd2(flag);
        return pm;
    }

    /**
     * The object id goes to index 0 of the 5/ family, that is key "5/0".
     */
    public static AttendancePM forMyInfo(int objectId) {
        AttendancePM pm = AttendancePM
                .forSubCmd(AttendancePM.PM_ATTENDANCE_MY_INFOMATION);
        pm.setIndexedValue5(0, objectId);
        return pm;
    }

    /**
     * punchFlag is stored in flag 26. cmd37 is set to -1 so readers get -1 instead of the 0 that
     * getInt returns for a missing key.
     */
    public static AttendancePM forChatMsg(int groupId, boolean punchFlag) {
        AttendancePM pm = AttendancePM
                .forSubCmd(AttendancePM.PM_ATTENDANCE_CHAT_MSG);
        pm.setCmd15(groupId);
        pm.setFlag26(punchFlag);
        pm.setCmd37(-1);

        return pm;
    }

    /**
     * cmd and id go under /15/ and 3/. cmd37 and cmd38 are written as -1 for the same reason as in
     * forChatMsg.
     */
    public static AttendancePM forSimple(int cmd, int id) {
        AttendancePM pm = AttendancePM
                .forSubCmd(AttendancePM.PM_ATTENDANCE_TIME);
        pm.setCmd15(cmd);
        pm.setCmd3(id);
        pm.setCmd38(-1);
        pm.setCmd37(-1);
        return pm;
    }

    /**
     * 补卡信息获取
     *
     * @param ruleId 规则id
     */
    public static AttendancePM forCoGroupInfo(int ruleId) {
        // The rule id sits in slot "22/0". sendAppealsDetail writes the same value there again
        // through setAppealData.
        AttendancePM pm = AttendancePM
                .forSubCmd(AttendancePM.PM_ATTENDANCE_APPEALS_DETAIL);
        pm.setIndexedValue22(0, ruleId);
        return pm;
    }

    public static AttendancePM forRemind(int ruleId) {
        AttendancePM pm = AttendancePM
                .forSubCmd(AttendancePM.PM_ATTENDANCE_REMIND);
        pm.setCmd15(ruleId);
        return pm;
    }

    /**
     * cmd goes under /15/ and id into "22/0", the same slot forCoGroupInfo uses for a rule id.
     */
    public static AttendancePM forState(int cmd, int id) {
        AttendancePM pm = AttendancePM
                .forSubCmd(AttendancePM.PM_ATTENDANCE_STATE);
        pm.setCmd15(cmd);
        pm.setIndexedValue22(0, id);
        return pm;
    }

    /**
     * Writes the same three keys as forChatMsg (/15/, 26/, 37/) with a different meaning; only the
     * sub-command tells the two messages apart.
     */
    public static AttendancePM forAddFriend(int state, boolean bIsread,
                                            int objectId) {
        AttendancePM pm = AttendancePM
                .forSubCmd(AttendancePM.PM_ATTENDANCE_ATTACHMENT);
        pm.setCmd15(state);
        pm.setFlag26(bIsread);
        pm.setCmd37(objectId);
        return pm;
    }

    /**
     * status goes to "5/0", the slot that forMyInfo uses for an object id.
     */
    public static AttendancePM forLoginSetting(int objectId, int status) {
        AttendancePM pm = AttendancePM
                .forSubCmd(AttendancePM.PM_ATTENDANCE_LOGIN_INFO);
        pm.setCmd15(objectId);
        pm.setIndexedValue5(0, status);
        return pm;
    }

    public static AttendancePM forRegisterInc(int objectId) {
        AttendancePM pm = AttendancePM
                .forSubCmd(AttendancePM.PM_ATTENDANCE_COMPLETE_NEW4);
        pm.setCmd15(objectId);
        return pm;
    }

    public static AttendancePM forFriend(int statue) {
        AttendancePM pm = AttendancePM
                .forSubCmd(AttendancePM.PM_ATTENDANCE_DOWN_NEW);
        pm.setCmd15(statue);
        return pm;
    }

    /**
     * ruleId is stored through setCmd20Value, which writes the 20/ key that getCmd20 also reads.
     */
    public static AttendancePM forVoip(int type, int ruleId, int settingChat) {
        AttendancePM pm = AttendancePM
                .forSubCmd(AttendancePM.PM_ATTENDANCE_COPYWRITING2);
        pm.setCmd15(type);
        pm.setCmd20Value(ruleId);
        pm.setCmd31(settingChat);
        return pm;
    }

    /**
     * Both group ids are written as given, with none of the -1 defaults that forSimple uses for
     * 38/ and 37/.
     */
    public static AttendancePM forRtv(int objectId, int groupId, int groupId1) {
        AttendancePM pm = AttendancePM
                .forSubCmd(AttendancePM.PM_ATTENDANCE_RECORD);
        pm.setCmd15(objectId);
        pm.setCmd38(groupId);
        pm.setCmd37(groupId1);
        return pm;
    }

    /**
     * This is the only caller of the private setFlag35, so flag 35 is set only on disgroup
     * messages.
     */
    public static AttendancePM forDisGroup(int groupId, int state, boolean bIsRead) {
        AttendancePM pm = AttendancePM
                .forSubCmd(AttendancePM.PM_ATTENDANCE_DISGROUP);
        pm.setCmd15(groupId);
        pm.setIndexedValue22(0, state);
        pm.setFlag35(bIsRead);
        return pm;
    }

    /**
     * Writes one location into slot index of eleven indexed families (5, 16, 52, 17, 18, 25, 14,
     * 13, 62, 63, 64), so one message can carry several locations, one per index. location must
     * not be null. Slots 5 and 25 are shared with setAppealData, so if both are called for the
     * same index the later call's values stay.
     */
    public void setAttendanceRecord(int index, AttendanceLocation location) {
        setIndexedValue5(index, location.getIndex());
        setIndexedValue16(index, location.getMinDistance());
        // The log call only reads the location, so moving or removing it does not change what the
        // message carries.
        AppLogger.logFatal("attendance~",
                "AttendancePM(setAttendanceRecordData) : "
                        + location.getMinDistance() + " , "
                        + TimeUtil.formatSeconds(location.getMinDistance(),
                        "yyyy-MM-dd HH:mm:ss"));
        setIndexedValue52(index, location.getMaxDistance());
        setIndexedValue17(index, location.getStartTime());
        setIndexedValue18(index, location.getEndTime());
        setIndexedValue25(index, location.getStatus());
        setIndexedText14(index, location.getAddress());
        setIndexedText13(index, location.getPlaceName());
        setIndexedText62(index, location.getWifiName());
        setIndexedText63(index, location.getWifiMac());
        setIndexedValue64(index, location.getRange());
    }

    /**
     * Writes one AttendanceConfig into slot index of the 22, 27, 23, 24, 25 and 5 families. For
     * example, index 1 puts the rule id at "22/1" and the from-day at "5/1".
     */
    public void setAppealData(int index, AttendanceConfig appealsData) {
        setIndexedValue22(index, appealsData.getRuleId());
        setIndexedValue27(index, appealsData.getToDay());
        setIndexedValue23(index, appealsData.getMaxCount());
        setIndexedValue24(index, appealsData.getToTime());
        setIndexedValue25(index, appealsData.getFromTime());
        setIndexedValue5(index, appealsData.getFromDay());
    }

    /**
     * 更新补卡数据
     *
     * @param appealsData : 补卡详情
     */
    public static void sendAppealsDetail(AttendanceConfig appealsData) {
        // A null config ends the call after logging. No message is built or sent and no CoService
        // state is touched.
        if (appealsData == null) {
            AppLogger
                    .logInfo("attendance~",
                            "AttendancePM(sendFGAttendanceAppealsDetailData) :appeals data is null ");
            return;
        } else {
            // Everything below runs on the CoService singleton, which supplies the session key,
            // the object manager and the send path.
            CoService theService = CoService.getInstance();
            // forCoGroupInfo already stores the rule id at "22/0"; setAppealData then fills the
            // rest of slot 0 from the config.
            AttendancePM pm = forCoGroupInfo(appealsData.getRuleId());
            pm.setAppealData(0, appealsData);
            // The single-value keys 32, 20, 31, 28, 29 and 34 carry the config's name, work times,
            // remark and the two text arrays. Key 20 is the same key that setCmd20 writes.
            pm.setCmd32Text(appealsData.getName());
            pm.setCmd20Value(appealsData.getToWorkTime());
            pm.setCmd31(appealsData.getOffWorkTime());
            pm.setCmd28Text(appealsData.getRemark());
            pm.setCmd29Texts(appealsData.getDayNames());
            pm.setCmd34Texts(appealsData.getNameList());
            // Whether the session's user is among the appeal's approvers goes in flag54.
            pm.setFlag54(appealsData
                    .containsDay(theService.getSessionState().msgKey));

            // The location of the config's from-day is created empty when it was not fetched yet.
            AttendanceLocation appealsStateData = theService.getObjectManager()
                    .getCalendarBG()
                    .getOrCreateRecord(appealsData
                            .getFromDay());
            // Only min distance, max distance and start time come from the location. End time,
            // place and wifi fields that setAttendanceRecord would add are left out, and "5/0" and
            // "25/0" keep the config's from-day and from-time.
            pm.setIndexedValue16(0, appealsStateData.getMinDistance());
            pm.setIndexedValue52(0, appealsStateData.getMaxDistance());
            pm.setIndexedValue17(0, appealsStateData.getStartTime());

            // The address object is stored as a Serializable under "39/0".
            pm.setIndexedAddress39(0, appealsStateData.getAddressData());

            // All fields have to be written before this call, because the message is handed over
            // here.
            theService.sendPm(pm);

            // Reads "16/0" back after sending, so the log shows the min distance that slot 0
            // actually holds.
            AppLogger.logFatal("attendance~",
                    "AttendancePM(sendFGAttendanceAppealsDetailData) : "
                            + pm.getIndexedValue16(0));
        }
    }

    /**
     * Flag getters behave the same whether or not they pass false, because Bundle.getBoolean
     * returns false for a missing key.
     */
    public void setFlag19(boolean flag) {
        m_bundle.putBoolean(KEY_INDEX_19, flag);
    }

    public boolean getFlag19() {
        return m_bundle.getBoolean(KEY_INDEX_19, false);
    }

    public void setFlag60(boolean flag) {
        m_bundle.putBoolean(KEY_INDEX_60, flag);
    }

    public boolean getFlag60() {
        return m_bundle.getBoolean(KEY_INDEX_60, false);
    }

    /**
     * Int getters return 0 when the key was never written, so a stored 0 and a missing value look
     * the same. The factories that need a distinct unset value write -1 instead.
     */
    public void setCmd15(int cmd) {
        m_bundle.putInt(KEY_CMD_15, cmd);
    }

    public int getCmd15() {
        return m_bundle.getInt(KEY_CMD_15);
    }

    public void setCmd1(int cmd) {
        m_bundle.putInt(KEY_INDEX_1, cmd);
    }

    public int getCmd1() {
        return m_bundle.getInt(KEY_INDEX_1);
    }

    /**
     * Private, like several other setters here; outside code fills these keys only through the
     * factory methods.
     */
    private void setCmd3(int objectId) {
        m_bundle.putInt(KEY_INDEX_3, objectId);
    }

    public int getCmd3() {
        return m_bundle.getInt(KEY_INDEX_3);
    }

    private void setCmd2(int flag) {
        m_bundle.putInt(KEY_INDEX_2, flag);
    }

    public int getCmd2() {
        return m_bundle.getInt(KEY_INDEX_2);
    }

    public void setCmd4(int macCheck) {
        m_bundle.putInt(KEY_INDEX_4, macCheck);
    }

    public int getCmd4() {
        return m_bundle.getInt(KEY_INDEX_4);
    }

    /**
     * Indexed setters append the index to the prefix: index 3 writes "5/3". No family keeps a
     * count, so a reader must know how many slots were written.
     */
    public void setIndexedValue5(int index, int objectId) {
        m_bundle.putInt(KEY_INDEX_5 + index, objectId);
    }

    public int getIndexedValue5(int index) {
        return m_bundle.getInt(KEY_INDEX_5 + index);
    }

    private void setIndexedValue16(int index, int minDistance) {
        m_bundle.putInt(KEY_INDEX_16 + index, minDistance);
    }

    public int getIndexedValue16(int index) {
        return m_bundle.getInt(KEY_INDEX_16 + index);
    }

    private void setIndexedValue52(int index, int macCount) {
        m_bundle.putInt(KEY_INDEX_52 + index, macCount);
    }

    public int getIndexedValue52(int index) {
        return m_bundle.getInt(KEY_INDEX_52 + index);
    }

    public void setIndexedValue17(int index, int startTime) {
        m_bundle.putInt(KEY_INDEX_17 + index, startTime);
    }

    public int getIndexedValue17(int index) {
        return m_bundle.getInt(KEY_INDEX_17 + index);
    }

    public void setIndexedValue18(int index, int endTime) {
        m_bundle.putInt(KEY_INDEX_18 + index, endTime);
    }

    public int getIndexedValue18(int index) {
        return m_bundle.getInt(KEY_INDEX_18 + index);
    }

    /**
     * String getters return null for a missing key. The exception is getCmd36Text, which passes a
     * default.
     */
    private void setIndexedText13(int index, String value) {
        m_bundle.putString(KEY_INDEX_13 + index, value);
    }

    public String getIndexedText13(int index) {
        return m_bundle.getString(KEY_INDEX_13 + index);
    }

    public void setIndexedText14(int index, String value) {
        m_bundle.putString(KEY_INDEX_14 + index, value);
    }

    public String getIndexedText14(int index) {
        return m_bundle.getString(KEY_INDEX_14 + index);
    }


    public void setIndexedText65(int index, String value) {
        m_bundle.putString(KEY_INDEX_65 + index, value);
    }

    public String getIndexedText65(int index) {
        return m_bundle.getString(KEY_INDEX_65 + index);
    }

    /**
     * getIndexedFlag66 returns false for an index that was never written.
     */
    public void setIndexedFlag66(int index, boolean flag) {
        m_bundle.putBoolean(KEY_INDEX_66 + index, flag);
    }

    public boolean getIndexedFlag66(int index) {
        return m_bundle.getBoolean(KEY_INDEX_66 + index);
    }

    public void setIndexedText62(int index, String value) {
        m_bundle.putString(KEY_INDEX_62 + index, value);
    }

    public String getIndexedText62(int index) {
        return m_bundle.getString(KEY_INDEX_62 + index);
    }

    public void setIndexedText63(int index, String value) {
        m_bundle.putString(KEY_INDEX_63 + index, value);
    }

    public String getIndexedText63(int index) {
        return m_bundle.getString(KEY_INDEX_63 + index);
    }

    public void setIndexedValue64(int index, int value) {
        m_bundle.putInt(KEY_INDEX_64 + index, value);
    }

    public int getIndexedValue64(int index) {
        return m_bundle.getInt(KEY_INDEX_64 + index);
    }

    /**
     * setCmd20 and setCmd20Value write the same 20/ key, so the later call wins and getCmd20 and
     * getCmd20Value return the same value.
     */
    public void setCmd20(int cmd) {
        m_bundle.putInt(KEY_INDEX_20, cmd);
    }

    public int getCmd20() {
        return m_bundle.getInt(KEY_INDEX_20, 0);
    }

    public void setCmd36Text(String text) {
        m_bundle.putString(KEY_INDEX_36, text);
    }

    /**
     * Bundle.getString with a default returns that default both when the key is missing and when
     * null was stored, so this never returns null.
     */
    public String getCmd36Text() {
        return m_bundle.getString(KEY_INDEX_36, "");
    }

    public void setCmd21(int cmd) {
        m_bundle.putInt(KEY_INDEX_21, cmd);
    }

    public int getCmd21() {
        return m_bundle.getInt(KEY_INDEX_21);
    }

    private void setIndexedValue22(int index, int objectId) {
        m_bundle.putInt(KEY_INDEX_22 + index, objectId);
    }

    public int getIndexedValue22(int index) {
        return m_bundle.getInt(KEY_INDEX_22 + index);
    }

    private void setIndexedValue23(int index, int groupId) {
        m_bundle.putInt(KEY_INDEX_23 + index, groupId);
    }

    public int getIndexedValue23(int index) {
        return m_bundle.getInt(KEY_INDEX_23 + index);
    }

    public void setIndexedValue24(int index, int power) {
        m_bundle.putInt(KEY_INDEX_24 + index, power);
    }

    public int getIndexedValue24(int index) {
        return m_bundle.getInt(KEY_INDEX_24 + index);
    }

    private void setIndexedValue25(int index, int message) {
        m_bundle.putInt(KEY_INDEX_25 + index, message);
    }

    public int getIndexedValue25(int index) {
        return m_bundle.getInt(KEY_INDEX_25 + index);
    }

    private void setIndexedValue27(int index, int groupId) {
        m_bundle.putInt(KEY_INDEX_27 + index, groupId);
    }

    public int getIndexedValue27(int index) {
        return m_bundle.getInt(KEY_INDEX_27 + index);
    }

    public void setCmd28Text(String text) {
        m_bundle.putString(KEY_INDEX_28, text);
    }

    public String getCmd28Text() {
        String s = m_bundle.getString(KEY_INDEX_28);
        return s;
    }

    private void setFlag26(boolean flag) {
        m_bundle.putBoolean(KEY_INDEX_26, flag);
    }

    public boolean getFlag26() {
        return m_bundle.getBoolean(KEY_INDEX_26);
    }

    public void setCmd29Texts(String[] texts) {
        m_bundle.putStringArray(KEY_INDEX_29, texts);
    }

    /**
     * Returns null if no array was stored, for example on messages from factories other than
     * sendAppealsDetail.
     */
    public String[] getCmd29Texts() {
        return m_bundle.getStringArray(KEY_INDEX_29);
    }

    private void setCmd34Texts(String[] texts) {
        m_bundle.putStringArray(KEY_INDEX_34, texts);
    }

    public String[] getCmd34Texts() {
        return m_bundle.getStringArray(KEY_INDEX_34);
    }

    public String getCmd32Text() {
        String s = m_bundle.getString(KEY_INDEX_32);
        return s;
    }

    private void setCmd32Text(String text) {
        m_bundle.putString(KEY_INDEX_32, text);
    }

    public int getCmd20Value() {
        return m_bundle.getInt(KEY_INDEX_20);
    }

    public void setCmd20Value(int status) {
        m_bundle.putInt(KEY_INDEX_20, status);
    }

    public int getCmd31() {
        return m_bundle.getInt(KEY_INDEX_31);
    }

    public void setCmd31(int flag) {
        m_bundle.putInt(KEY_INDEX_31, flag);
    }

    private void setFlag35(boolean flag) {
        m_bundle.putBoolean(KEY_INDEX_35, flag);
    }

    public boolean getFlag35() {
        return m_bundle.getBoolean(KEY_INDEX_35);
    }

    public void setCmd37(int objectId) {
        m_bundle.putInt(KEY_INDEX_37, objectId);
    }

    public int getCmd37() {
        return m_bundle.getInt(KEY_INDEX_37);
    }

    public void setCmd38(int groupId) {
        m_bundle.putInt(KEY_INDEX_38, groupId);
    }

    public int getCmd38() {
        return m_bundle.getInt(KEY_INDEX_38);
    }

    /**
     * AddressData is kept as a Serializable. The getter casts it back and returns null for an
     * index that was never written.
     */
    public void setIndexedAddress39(int index, AddressData addressData) {
        m_bundle.putSerializable(KEY_INDEX_39 + index, addressData);
    }

    public AddressData getIndexedAddress39(int index) {
        return (AddressData) m_bundle.getSerializable(KEY_INDEX_39 + index);
    }

    public void setFlag40(boolean flag) {
        m_bundle.putBoolean(KEY_INDEX_40, flag);
    }

    public boolean getFlag40() {
        return m_bundle.getBoolean(KEY_INDEX_40);
    }

    public void setFlag41(boolean flag) {
        m_bundle.putBoolean(KEY_INDEX_41, flag);
    }

    public void setCmd43(int cmd) {
        m_bundle.putInt(KEY_INDEX_43, cmd);
    }

    public int getCmd43() {
        return m_bundle.getInt(KEY_INDEX_43);
    }

    /**
     * Indexed rule data puts the index first: index 2 gives "2", then PM_SPLIT, then "40/".
     * setRuleData without an index uses plain "40/".
     */
    public void setIndexedRuleData(int index, AttendanceRuleData data) {
        m_bundle.putSerializable(index + PM_SPLIT + KEY_INDEX_40, data);
    }

    public AttendanceRuleData getIndexedRuleData(int index) {
        return (AttendanceRuleData) m_bundle.getSerializable(index
                + PM_SPLIT + KEY_INDEX_40);
    }

    public void setRuleData(AttendanceRuleData data) {
        m_bundle.putSerializable(KEY_INDEX_40, data);
    }

    public AttendanceRuleData getRuleData() {
        return (AttendanceRuleData) m_bundle.getSerializable(KEY_INDEX_40);
    }

    public void setCmd42(int cmd) {
        m_bundle.putInt(KEY_INDEX_42, cmd);
    }

    public int getCmd42() {
        return m_bundle.getInt(KEY_INDEX_42);
    }

    public boolean getFlag44() {
        return m_bundle.getBoolean(KEY_INDEX_44);
    }

    public void setFlag44(boolean flag) {
        m_bundle.putBoolean(KEY_INDEX_44, flag);
    }

    public void setCmd46(int cmd){
        m_bundle.putInt(KEY_INDEX_46, cmd);
    }

    public int getCmd46(){
        return m_bundle.getInt(KEY_INDEX_46);
    }

    public void setCmd47(int cmd){
        m_bundle.putInt(KEY_INDEX_47, cmd);
    }

    public int getCmd47(){return m_bundle.getInt(KEY_INDEX_47);}

    /**
     * The 50, 51, 55 and 57 families use the same index-first form as rule data, so the index
     * comes before PM_SPLIT and the field key rather than after it.
     */
    public void setIndexedValue50(int index,int value){m_bundle.putInt(index + PM_SPLIT + KEY_INDEX_50,value);}

    public int getIndexedValue50(int index){return m_bundle.getInt(index + PM_SPLIT + KEY_INDEX_50);}

    public void setCmd48(int cmd){
        m_bundle.putInt(KEY_INDEX_48,cmd);
    }

    public int getCmd48(){
        return m_bundle.getInt(KEY_INDEX_48);
    }

    public void setCmd49(int cmd){m_bundle.putInt(KEY_INDEX_49,cmd);}

    public int getCmd49(){return m_bundle.getInt(KEY_INDEX_49);}

    public void setIndexedValue51(int index,int value){m_bundle.putInt(index + PM_SPLIT + KEY_INDEX_51,value);}

    public int getIndexedValue51(int index){return m_bundle.getInt(index + PM_SPLIT + KEY_INDEX_51); }

    public void setFlag53(boolean flag){m_bundle.putBoolean(KEY_INDEX_53,flag);}

    public boolean getFlag53(){return m_bundle.getBoolean(KEY_INDEX_53,false);}

    private void setFlag54(boolean flag){m_bundle.putBoolean(KEY_INDEX_54,flag);}

    public boolean getFlag54(){return m_bundle.getBoolean(KEY_INDEX_54,false);}

    public void setCmd58(int id){m_bundle.putInt(KEY_INDEX_58,id);}

    public int getCmd58(){return m_bundle.getInt(KEY_INDEX_58);}

    public void setIndexedValue57(int index,int value){m_bundle.putInt(index + PM_SPLIT + KEY_INDEX_57,value);}

    public int getIndexedValue57(int index){return m_bundle.getInt(index + PM_SPLIT + KEY_INDEX_57);}

    public void setCmd56(int cmd){m_bundle.putInt(KEY_INDEX_56,cmd);}

    public int getCmd56(){return m_bundle.getInt(KEY_INDEX_56);}

    public void setIndexedValue55(int index,int objectID){m_bundle.putInt(index + PM_SPLIT + KEY_INDEX_55,objectID);}

    public int getIndexedValue55(int index){return m_bundle.getInt(index + PM_SPLIT + KEY_INDEX_55);}

    public void setFlag59(boolean flag){m_bundle.putBoolean(KEY_INDEX_59,flag);}

    public boolean getFlag59(){return m_bundle.getBoolean(KEY_INDEX_59,false);}

    /**
     * Takes no argument and only ever writes true. The flag reads false until this is called and
     * cannot be cleared through this class.
     */
    public void setFlag61(){m_bundle.putBoolean(KEY_INDEX_61,true);}

    public boolean getFlag61(){return m_bundle.getBoolean(KEY_INDEX_61,false);}
}
