/*
 * Builds and parses the attendance sub-commands carried by protocol 2153: clocking in, fetching
 * day records, appeals, rules, working hours and a few per-enterprise settings. Each static sender
 * looks up the single registered instance, stores its arguments in instance fields and calls
 * sendCommand with a command number; writeCommandBody then turns those fields into the request
 * body for that number. Replies come back through onRespond, which reads a leading sub-command
 * byte and hands the buffer to one respond method. Each respond method reads fields in a fixed
 * wire order, updates the cached objects held by the object manager's calendar background, and
 * usually posts an AttendancePM to the service. Because the fields are shared and never reset, a
 * reply handler can see values written by a later send, and respondAddOrModifyRule relies on the
 * ruleData left there by sendSetAttendanceRule.
 */
package com.selnotec.main.protocol;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.exceptiondata.SubmissionExceptionData;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.NetWorkStateMgr;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objects.attendance.AttendanceConfig;
import com.selnotec.main.objects.attendance.AttendanceInfo;
import com.selnotec.main.objects.attendance.AttendanceLocation;
import com.selnotec.main.objects.attendance.AttendanceRecordCache;
import com.selnotec.main.objects.attendance.AttendanceRuleData;
import com.selnotec.main.objmgr.background.AttendanceBackground;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.task.ThumbImageDownloadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves protocol 2153. Every static sender writes into its fields and then sends, so
 * each field keeps whatever the last sender put there. A sender must set every field its command
 * writes in writeCommandBody. respondAddOrModifyRule also reads ruleData left behind by an
 * earlier send.
 */
public class AttendanceProtocol extends RequestProtocol
{
    private static final String TAG = "attendance~";

    /**
     * Registers under protocol number 2153 through RequestProtocol; getInstance looks the handler
     * up by the same number, so the two values must stay equal.
     */
    public AttendanceProtocol (CoService service)
    {
        super(2153, service);
    }

    /**
     * The cast assumes the handler registered under 2153 is an instance of this class; every
     * static sender goes through here, so they all share one set of fields.
     */
    private static AttendanceProtocol getInstance()
    {
        return (AttendanceProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2153);
    }

    /**
     * Fills the command 1 fields; the start time from the location is narrowed to a byte, so only
     * its low 8 bits are sent (for example 300 would go out as 44). The location is sent as the
     * JSON text that getLocationJson returns.
     */
    public static void sendSubmitAttendanceData (int enterpriseId, boolean isOffDuty,
                                                 boolean isAuthentic, @NonNull AttendanceLocation location)
    {
        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        protocol.subType = (byte) location.getStartTime();
        protocol.isOffDuty = isOffDuty;
        protocol.isAuthentic = isAuthentic;
        protocol.locationJson = location.getLocationJson();

        AppLogger.logFatal(TAG, "NsAttendance(sendNsSubmitAttendanceData) : " + enterpriseId
                + " , " + location.getStartTime() + " , " + isAuthentic + " , " + isOffDuty + " , " + location.getLocationJson());
        protocol.sendCommand(1);
    }

    /**
     * Uses the same command 2 body as sendGetRecordData, but takes the user id from the session's
     * msgKey and forces date to 0 instead of a caller-supplied day.
     */
    public static void sendGetMyTodayRecordData (int enterpriseId)
    {
        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        protocol.userId = CoService.getInstance().getSessionState().msgKey;
        protocol.date = 0;

        AppLogger.logFatal(TAG, "NsAttendance(sendNsGetMyTodayRecordData) : " + enterpriseId + " , " + protocol.userId);
        protocol.sendCommand(2);
    }

    /**
     * Command 2 with an explicit user and day; the reply is handled by respondAttendanceRecord,
     * which replaces that user's cached id list for the returned date.
     */
    public static void sendGetRecordData (int enterpriseId, int userId, int date)
    {
        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        protocol.userId = userId;
        protocol.date = date;

        AppLogger.logFatal(TAG, "NsAttendance(sendNsGetRecordData) : " + enterpriseId + " , " + userId + " , " + date);
        protocol.sendCommand(2);
    }

    /**
     * Command 3 writes userId before enterpriseId; the reply fills the per-user appeal list in
     * respondAttendanceAppeals.
     */
    public static void sendGetAppealsList (int enterpriseId, int userId)
    {
        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        protocol.userId = userId;

        AppLogger.logFatal(TAG, "NsAttendance(sendNsGetAppealsList)," + enterpriseId);
        protocol.sendCommand(3);
    }

    /**
     * The list choice travels in subType as 3 for the finished list and 2 for the pending one;
     * respondAttendanceProcessAppeals reads the echoed byte back and treats 3 as the finished
     * list.
     */
    public static void sendGetProcessAppealsList (int enterpriseId, boolean isDone)
    {
        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        protocol.subType = (byte) (isDone ? 3 : 2);

        AppLogger.logFatal(TAG, "NsAttendance(sendNsGetProcessAppealsList)," + enterpriseId);
        protocol.sendCommand(4);
    }

    /**
     * Command 5 asks for one record; the reply is stored by respondAttendanceRecordDetail under
     * the returned record id.
     */
    public static void sendGetAttendanceRecordDetail (int enterpriseId, int userId, int recordId)
    {
        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        protocol.userId = userId;
        protocol.recordId = recordId;

        AppLogger.logFatal(TAG, "NsAttendance(sendNsGetAttendanceRecordDetail): " + enterpriseId + " , " + userId + " , " + recordId);
        protocol.sendCommand(5);
    }

    /**
     * The image keys are packed into one JSON array string; a null array becomes "[]". The appeal
     * type is narrowed to a byte in subType.
     */
    public static void sendSubmitAttendanceAppeals (int enterpriseId, int recordId, int appealsType,
                                                    String remark, String[] images)
    {
        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        protocol.subType = (byte) appealsType;
        protocol.recordId = recordId;
        protocol.remark = remark;
        protocol.imagesJson = toJsonArray(images).toString();

        AppLogger.logFatal(TAG, "NsAttendance(sendNsSubmitAttendanceAppeals) : " + enterpriseId + " , "
                + recordId + " , " + appealsType + " , " + remark);
        protocol.sendCommand(6);
    }

    /**
     * ruleData must be non-null, because the log line reads its rule id before anything else. The
     * object is kept by reference in the instance after sending, and respondAddOrModifyRule later
     * compares its rule id with the server's reply to decide whether to reuse it or query again.
     */
    public static void sendSetAttendanceRule (int enterpriseId, AttendanceRuleData ruleData)
    {
        AppLogger.logFatal(TAG, "NsAttendance(sendNsSetAttendanceRule) : " + ruleData.getRuleId());

        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        protocol.ruleData = ruleData;

        protocol.sendCommand(7);
    }

    /**
     * Command 10 sends only the enterprise and rule id; respondDeleteRule reports the outcome
     * through a PM and does not touch the cached rule list itself.
     */
    public static void sendDeleteAttendanceRule (int enterpriseId, int ruleId)
    {
        AppLogger.logFatal(TAG, "NsAttendance(sendNsDeleteAttendanceRule) : "
                + enterpriseId + " ruleId=" + ruleId);
        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        protocol.ruleId = ruleId;
        protocol.sendCommand(10);
    }

    /**
     * Command 9 also serves as the fallback in respondAddOrModifyRule, which calls it with rule id
     * 0 when it cannot reuse the last sent rule.
     */
    public static void sendQueryAttendanceRule (int enterpriseId, int ruleId)
    {
        AppLogger.logFatal(TAG, "NsAttendance(sendNsQueryAttendanceRule) : enterpriseId="
                + enterpriseId + "ruleId=" + ruleId);
        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        protocol.ruleId = ruleId;
        protocol.sendCommand(9);
    }

    /**
     * Both lists must be non-null, since their sizes are logged here, and they are kept by
     * reference until writeCommandBody writes each one as a short count followed by its ints.
     */
    public static void sendQueryIsInRule (int enterpriseId, int ruleId, List<Integer> idList,
                                          List<Integer> departmentList)
    {
        AppLogger.logFatal(TAG, "NsAttendance(sendNsQueryIsInRule) : " + "enterpriseId="
                + enterpriseId + " ruleId=" + ruleId + " size=" + idList.size()
                + " departmentList=" + departmentList.size());
        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        protocol.ruleId = ruleId;
        protocol.mIdList = idList;
        protocol.mDepartmentList = departmentList;
        protocol.sendCommand(13);
    }

    /**
     * Both stored fields hold the argument times 60, and respondGetStartEndTime divides by 60 on
     * the way back, so sending 9 and 18 writes 540 and 1080 and a later read of those values
     * reports 9 and 18 again.
     */
    public static void sendSetStartEndMinutes (int enterpriseId, int startMinutes, int endMinutes)
    {
        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        protocol.mStartMinutes = startMinutes * 60;
        protocol.mEndMinutes = endMinutes * 60;
        protocol.sendCommand(14);
    }

    /**
     * Command 15 carries only the enterprise id; its reply is decoded by respondGetStartEndTime.
     */
    public static void sendGetAttendanceSetting (int enterpriseId)
    {
        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        protocol.sendCommand(15);
    }

    /**
     * The appeal id travels in the recordId field, and command 8 writes it after the enterprise
     * id.
     */
    public static void sendGetDetailAppeals (int enterpriseId, int appealsId)
    {
        AttendanceProtocol protocol = getInstance();
        protocol.recordId = appealsId;
        protocol.enterpriseId = enterpriseId;
        AppLogger.logFatal(TAG, "NsAttendance(sendNsGetDetailAppeals) : " + appealsId);
        protocol.sendCommand(8);
    }

    /**
     * The decision is stored in subType as 3 for agree and 4 otherwise; respondDealAppeals reads
     * the echoed byte and treats 3 as agreed.
     */
    public static void sendDealAppeals (int enterpriseId, int appealsId, boolean isAgree)
    {
        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        protocol.recordId = appealsId;
        protocol.subType = (byte) (isAgree ? 3 : 4);
        AppLogger.logFatal(TAG, "NsAttendance(sendNsDealAppeals) : " + appealsId + " , " + isAgree);
        protocol.sendCommand(11);
    }

    /**
     * The appeal id again rides in recordId; respondCancelAppeals marks the cached appeal through
     * setFromTime(2) on success.
     */
    public static void sendCancelAppeals (int enterpriseId, int appealsId)
    {
        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        protocol.recordId = appealsId;
        AppLogger.logFatal(TAG, "NsAttendance(sendNsCancelAppeals) : " + appealsId);
        protocol.sendCommand(12);
    }

    public static void sendGetIsAdmitOfAttendanceGroup (int enterpriseId)
    {
        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        AppLogger.logFatal(TAG, "NsAttendance(sendNsGetIsAdmitOfAttendanceGroup) : " + enterpriseId);
        protocol.sendCommand(16);
    }

    /**
     * The autologin value is carried in the recordId field and written as the second int of
     * command 17; the reply echoes it back, and respondQuerySelectLocalImageLimit passes it on to
     * the PM.
     */
    public static void sendQueryIsBaleSelectLocalImage (int enterpriseId, int autologin)
    {
        AttendanceProtocol protocol = getInstance();
        protocol.recordId = autologin;
        protocol.enterpriseId = enterpriseId;
        AppLogger.logFatal(TAG, "NsAttendance(sendNsQueryIsBaleSelectLocalImage) : " + enterpriseId);
        protocol.sendCommand(17);
    }

    public static void sendGetAttendanceStartTimeOneDay (int enterpriseId)
    {
        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        AppLogger.logFatal(TAG, "NsAttendance(sendNsGetAttendanceStartTimeOneDay) : " + enterpriseId);
        protocol.sendCommand(18);
    }

    /**
     * start and end go out unchanged and are logged through TimeUtil.formatSeconds, so they are
     * expected in the unit that helper takes; the reply echoes them as the range merged into the
     * record cache.
     */
    public static void sendGetAttendanceRecordStatusHint (int enterpriseId, int start, int end)
    {
        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        protocol.startTime = start;
        protocol.endTime = end;
        AppLogger.logFatal(TAG, "NsAttendance(sendNsGetAttendanceRecordStatusHint) : " + enterpriseId
                + " , " + start + " , " + end + " , " + TimeUtil.formatSeconds(start, "yyyy-MM-dd HH:mm:ss") + " , "
                + TimeUtil.formatSeconds(end, "yyyy-MM-dd HH:mm:ss"));
        protocol.sendCommand(19);
    }

    /**
     * Command 20 has only the enterprise id; respondGetSimpleRuleData stores the returned hours,
     * place and web flag on the group.
     */
    public static void sendGetSimpleRuleData (int enterpriseId)
    {
        AttendanceProtocol protocol = getInstance();
        protocol.enterpriseId = enterpriseId;
        AppLogger.logFatal(TAG, "NsAttendance(sendNsGetSimpleRuleData) : " + enterpriseId);
        protocol.sendCommand(20);
    }

    private int enterpriseId;
    /**
     * Holds a record id for command 5 and appeal submissions, and also carries appeal ids for
     * commands 8, 11 and 12 and the autologin value for command 17.
     */
    private int recordId;
    private int ruleId;
    private int userId;
    private int date;
    private int startTime;
    private int endTime;
    /**
     * Reused by several commands with different meanings: the punch start-time byte for 1, the
     * list choice for 4, the appeal type for 6 and the decision for 11.
     */
    private byte subType;
    private boolean isOffDuty;
    private boolean isAuthentic;
    private String locationJson;

    /**
     * Stores the caller's value already multiplied by 60 by sendSetStartEndMinutes.
     */
    private int mStartMinutes;
    private int mEndMinutes;
    /**
     * Outlives the send that set it and is never cleared here, so a rule reply can match it
     * against a rule sent long before.
     */
    private AttendanceRuleData ruleData;
    private List<Integer> mIdList;
    private List<Integer> mDepartmentList;

    private String remark;
    /**
     * JSON array text produced by toJsonArray, written as the last string of command 6.
     */
    private String imagesJson; // 照片列表

    /**
     * The write order in each case is the request layout the server expects, so reordering writes
     * breaks the request. Returns true for the twenty handled command numbers and false for any
     * other, which means a sender using a number not listed here gets no body written.
     */
    @Override
    public boolean writeCommandBody (int cmd, WriteBuffer wb)
    {
        switch (cmd) {
            case 1: {
                wb.writeByte(subType);
                // The off-duty flag is encoded as 1 or 0.
                wb.writeByte(isOffDuty ? (byte) 1 : (byte) 0);
                wb.writeInt(enterpriseId);
                wb.writeUtf8String(locationJson);
                // Unlike the off-duty byte, a non-authentic clock-in is written as 2 rather than
                // 0.
                wb.writeByte(isAuthentic ? (byte) 1 : (byte) 2);
                break;
            }
            case 2: {
                wb.writeInt(userId);
                wb.writeInt(enterpriseId);
                wb.writeInt(date);
                break;
            }
            case 3: {
                wb.writeInt(userId);
                wb.writeInt(enterpriseId);
                break;
            }
            case 4: {
                wb.writeInt(enterpriseId);
                wb.writeByte(subType);
                break;
            }
            case 5: {
                wb.writeInt(userId);
                wb.writeInt(enterpriseId);
                wb.writeInt(recordId);
                break;
            }
            case 6: {
                wb.writeInt(enterpriseId);
                wb.writeInt(recordId);
                wb.writeByte(subType);
                wb.writeUtf8String(remark);
                wb.writeUtf8String(imagesJson);
                break;
            }
            // Body layout: enterprise id, rule id, rule JSON without users, then three
            // short-prefixed int lists of members, departments and managers. Members and managers
            // are stored as chat hash keys, so each key is parsed and only the id in slot 1 is
            // sent.
            case 7: {
                wb.writeInt(enterpriseId);
                wb.writeInt(ruleData.getRuleId());
                wb.writeUtf8String(ruleData.getRuleDataJsonStrWithoutUser());
                List<String> memberList = ruleData.getMemberList();
                wb.writeShort(memberList.size());
                // One two-slot buffer is reused for every parsed key in both loops;
                // parseHashKeyInto overwrites it each time, so nothing carries over between keys.
                int[] id = new int[2];
                for (String hashKey : memberList) {
                    ChatTarget.parseHashKeyInto(hashKey, id);
                    wb.writeInt(id[1]);
                }
                List<Integer> list = ruleData.getDepartmentList();
                wb.writeShort(list.size());
                for (int i : list) {
                    wb.writeInt(i);
                }
                List<String> managerList = ruleData.getManagerList();
                wb.writeShort(managerList.size());
                for (String hashKey : managerList) {
                    ChatTarget.parseHashKeyInto(hashKey, id);
                    wb.writeInt(id[1]);
                }
                AppLogger.logFatal(TAG, "NsAttendance(ATTENDANCE_RULE)send : mEnterpriseId=" + enterpriseId
                        + "ruleId" + ruleData.getRuleId()
                        + " mAttendanceRuleData=" + ruleData.getRuleDataJsonStrWithoutUser()
                        + " memberList=" + memberList.size() + " departmentList=" + list.size()
                        + " managerSize=" + managerList.size());
                break;
            }
            case 8: {
                wb.writeInt(enterpriseId);
                wb.writeInt(recordId);
                break;
            }
            case 9: {
                wb.writeInt(enterpriseId);
                wb.writeInt(ruleId);
                break;
            }
            case 10: {
                wb.writeInt(enterpriseId);
                wb.writeInt(ruleId);
                break;
            }
            case 11: {
                wb.writeInt(enterpriseId);
                wb.writeInt(recordId);
                wb.writeByte(subType);
                break;
            }
            case 12: {
                wb.writeInt(enterpriseId);
                wb.writeInt(recordId);
                break;
            }
            // Sends the rule id and then the two stored lists, each as a short count followed by
            // one int per entry, in the same order that respondQueryIsInRule reads its two result
            // lists.
            case 13: {
                wb.writeInt(enterpriseId);
                wb.writeInt(ruleId);
                wb.writeShort(mIdList.size());
                for (int id : mIdList) {
                    wb.writeInt(id);
                }
                wb.writeShort(mDepartmentList.size());
                for (int id : mDepartmentList) {
                    wb.writeInt(id);
                }
                break;
            }
            case 14: {
                wb.writeInt(enterpriseId);
                wb.writeInt(mStartMinutes);
                wb.writeInt(mEndMinutes);
                break;
            }
            case 15: {
                wb.writeInt(enterpriseId);
                break;
            }
            case 16: {
                wb.writeInt(enterpriseId);
                break;
            }
            case 17: {
                wb.writeInt(enterpriseId);
                wb.writeInt(recordId);
                break;
            }
            case 18: {
                wb.writeInt(enterpriseId);
                break;
            }
            case 19: {
                wb.writeInt(enterpriseId);
                wb.writeInt(startTime);
                wb.writeInt(endTime);
                break;
            }
            case 20: {
                wb.writeInt(enterpriseId);
                break;
            }
            // Unknown numbers write nothing and report false to the caller of writeCommandBody.
            default:
                return false;
        }
        return true;
    }

    /**
     * A null input gives an empty array, so callers can call toString on the result without a null
     * check; each string is added in its original order.
     */
    @NonNull
    public static JSONArray toJsonArray (String[] array)
    {
        JSONArray jArray = new JSONArray();
        if (array != null) {
            for (String str : array) {
                jArray.put(str);
            }
        }
        return jArray;
    }

    /**
     * Returns null when the text does not parse as a JSON array. Empty entries are skipped but the
     * result keeps the full length, so the skipped slots stay null at the end: ["a","","b"] gives
     * {"a","b",null}.
     */
    private static String[] parseStringArray (String str)
    {
        int len;
        JSONArray jArray;
        try {
            jArray = new JSONArray(str);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        len = jArray.length();
        String[] arr = new String[len];
        int count = 0;
        String item;
        for (int i = 0; i < len; ++i) {
            item = jArray.optString(i);
            if (!TextUtils.isEmpty(item)) {
                arr[count++] = item;
            }
        }

        return arr;
    }

    /**
     * Returns null for a null input; otherwise each key is mapped one-to-one, by index, to its
     * thumbnail URL through ThumbImageDownloadTask.toThumbUrl.
     */
    private static String[] mapNames (String[] array)
    {
        if (array == null) {
            return null;
        }
        int len = array.length;
        String[] names = new String[len];
        for (int i = 0; i < len; ++i) {
            names[i] = ThumbImageDownloadTask.toThumbUrl(array[i]);
        }
        return names;
    }

    /**
     * The first byte names the sub-command and matches the numbers the senders pass to
     * sendCommand. A byte with no matching case is logged and otherwise ignored. Each handler must
     * read exactly the fields its reply carries, in order, because the buffer has no field
     * markers.
     */
    @Override
    public void onRespond (ReadBuffer rb)
    {
        byte subCmd = rb.readByte();
        AppLogger.logInfo(TAG, "NsAttendance(onRespond) : " + (int) subCmd);

        switch (subCmd) {
            case 1: {
                respondSubmitAttendance(rb);
                break;
            }
            case 2: {
                respondAttendanceRecord(rb);
                break;
            }
            case 3: {
                respondAttendanceAppeals(rb);
                break;
            }
            case 4: {
                respondAttendanceProcessAppeals(rb);
                break;
            }
            case 5: {
                respondAttendanceRecordDetail(rb);
                break;
            }
            case 6: {
                respondSubmitAppeals(rb);
                break;
            }
            case 7: {
                respondAddOrModifyRule(rb);
                break;
            }
            case 8: {
                respondDetailAppeals(rb);
                break;
            }
            case 9: {
                respondAttendanceRuleData(rb);
                break;
            }
            case 10: {
                respondDeleteRule(rb);
                break;
            }
            case 11: {
                respondDealAppeals(rb);
                break;
            }
            case 12: {
                respondCancelAppeals(rb);
                break;
            }
            case 13: {
                respondQueryIsInRule(rb);
                break;
            }
            case 14: {
                respondSetStartEndMinutes(rb);
                break;
            }
            case 15: {
                respondGetStartEndTime(rb);
                break;
            }
            case 16: {
                respondIsAttendanceGroupAdmit(rb);
                break;
            }
            case 17: {
                respondQuerySelectLocalImageLimit(rb);
                break;
            }
            case 18: {
                respondGetStartTimeOneDay(rb);
                break;
            }
            case 19: {
                respondAttendanceRecordStatusHint(rb);
                break;
            }
            case 20: {
                respondGetSimpleRuleData(rb);
                break;
            }
        }
    }

    /**
     * The status and enterprise id are read before branching, because both the failure and success
     * layouts start with them. A failure posts a sub-command 3 PM carrying the code; 59941 also
     * asks WebTimeProtocol for the time and re-fetches today's records, 59943 only sets a text,
     * and any other code also sends a SubmissionExceptionData report.
     */
    private void respondSubmitAttendance (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        int enterpriseId = rb.readInt();
        if (errCode != 0) {
            AppLogger.logError(TAG, "NsAttendance(respondSubmitAttendance)result error: " + errCode);
            AttendancePM pm = AttendancePM.forSubCmd(3);
            pm.setCmd20(errCode);
            switch (errCode) {
                case 59941: {
                    pm.setCmd36Text(m_service.getString(R.string.punch_card_fail_please_refresh_try_again));
                    WebTimeProtocol.requestTime(m_service.getProtocolHandler());
                    // Re-sending command 2 reuses the shared instance, so this overwrites userId
                    // and date with the session user and 0.
                    sendGetMyTodayRecordData(enterpriseId); // 重新获取打卡记录
                    break;
                }
                case 59943: {
                    pm.setCmd36Text(m_service.getString(R.string.not_in_attendance_group_chan_not_attendance));
                    break;
                }
                default: {
                    pm.setCmd36Text(String.format(m_service.getString(R.string.punch_card_fail_please_try_again_letter), errCode));
                    // The report bundles the enterprise id, the network description, this class's
                    // simple name, a formatted text with the code, and the logged-in user's name
                    // and digit id, and is sent through SendChatProtocol.
                    String extraData;
                    extraData = String.format(m_service.getString(R.string.submit_attendance_error_code), errCode);
                    SubmissionExceptionData data = new SubmissionExceptionData();
                    data.setEnterpriseId(enterpriseId);
                    data.setNetName(NetWorkStateMgr.getNetworkExtraInfo(m_service));
                    data.setExceptionPosition(getClass().getSimpleName());
                    data.setExtraData(extraData);

                    GroupDetail userDetail = m_service.getObjectManager().loadLoginUser(m_service.getSessionState().msgKey);
                    data.setUserName(userDetail.getName());
                    data.setDigitId(userDetail.getDigitId());
                    SendChatProtocol.sendExceptionData(data);
                    break;
                }
            }
            m_service.sendPm(pm);
            return;
        }
        // A successful reply continues with three bytes: the start-time byte, the off-duty flag (1
        // means off duty) and a second byte named startEnd.
        byte field = rb.readByte();
        boolean isOffDuty = rb.readByte() == 1;
        byte startEnd = rb.readByte();
        // When not off duty and startEnd is neither 0 nor 10, the handler posts a sub-command 4 PM
        // with the two bytes at index 0 and returns before reading the rest; for example off duty
        // 0 with startEnd 5 takes this path, while any off-duty reply continues.
        if (!isOffDuty && !CommonUtils.containsValue(startEnd, new int[]{0, 10})) {
            AttendancePM pm = AttendancePM.forSubCmd(4);
            pm.setCmd15(enterpriseId);
            pm.setIndexedValue17(0, field);
            pm.setIndexedValue18(0, startEnd);
            m_service.sendPm(pm);
            return;
        }
        // The rest of the success layout: record id, receive time, location JSON, the day the
        // record belongs to, and an appeals flag where 1 means true.
        int recordId = rb.readInt();
        int receiveTime = rb.readInt();
        String location = rb.readUtf8String();
        int date = rb.readInt();
        boolean hasAppeals = rb.readByte() == 1;

        // The new id is appended to the user's list for that day without a duplicate check, and
        // the record object from getOrCreateRecord is filled through the setters it exposes:
        // receive time goes into setMinDistance, the first byte into setStartTime and startEnd
        // into setEndTime.
        AttendanceBackground background = m_service.getObjectManager().getCalendarBG();
        AttendanceInfo attendanceGroup = background.getOrCreateGroup(enterpriseId);
        int userId = m_service.getSessionState().msgKey;
        ArrayList<Integer> recordList = attendanceGroup.getDayTaskIds(userId, date);
        AttendanceLocation record = background.getOrCreateRecord(recordId);
        // A location that is not valid JSON is only printed; the record keeps whatever location it
        // had before.
        try {
            record.setLocationByJson(new JSONObject(location));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        record.setMinDistance(receiveTime);
        record.setStartTime(field);
        record.setEndTime(startEnd);
        recordList.add(recordId);

        // The last argument is passed as true, the same value respondAttendanceRecord passes when
        // the server reports no further data.
        background.refreshAttendanceRecord(enterpriseId, userId, date, true);

        AppLogger.logInfo(TAG, "NsAttendance(respondSubmitAttendance) : " + date
                + " , " + hasAppeals + " , " + recordId);

        if (hasAppeals) {
            // 重新获取打卡记录
            sendGetMyTodayRecordData(enterpriseId);
        }

        // Success reuses sub-command 3 with the code 0 that passed the check above, so listeners
        // tell success from failure by that value.
        AttendancePM pm = AttendancePM.forSubCmd(3);
        pm.setCmd20(errCode);
        pm.setCmd36Text(m_service.getString(R.string.punch_card_success));
        m_service.sendPm(pm);
    }

    /**
     * On failure only the status has been read and nothing is cached. Otherwise the header carries
     * the enterprise id, user id, a hasNext value, the day and the record count.
     */
    private void respondAttendanceRecord (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        if (errCode != 0) {
            AppLogger.logError(TAG, "NsAttendance(respondAttendanceRecord)result error: " + errCode);
            return;
        }

        int enterpriseId = rb.readInt();
        int userId = rb.readInt();
        int hasNext = rb.readInt();
        int date = rb.readInt();
        AttendanceBackground background = m_service.getObjectManager().getCalendarBG();
        AttendanceInfo attendanceGroup = background.getOrCreateGroup(enterpriseId);
        ArrayList<Integer> recordList = attendanceGroup.getDayTaskIds(userId, date);
        int num = rb.readShort();
        // The list is cleared after the count is read but before the loop, so after this reply the
        // day's list holds exactly the ids it contained; ids from an earlier reply for the same
        // day are dropped.
        recordList.clear();
        AppLogger.logFatal(TAG, "NsAttendance(respondAttendanceRecord) : " + enterpriseId
                + " , " + userId + " , " + hasNext + ", " + date + " , " + num);

        // Each record on the wire is: id, receive time, two bytes, location JSON, state byte,
        // Wi-Fi byte, SSID and BSSID; the day comes from the header and is stored into every
        // record through setMaxDistance.
        int recordId, receiveTime, byte1, byte2, stateType, wifiStatus;
        String location, ssid, bssid;
        for (int i = 0; i < num; ++i) {
            recordId = rb.readInt();
            receiveTime = rb.readInt();
            byte1 = rb.readByte();
            byte2 = rb.readByte();
            location = rb.readUtf8String();
            stateType = rb.readByte();
            wifiStatus = rb.readByte();
            ssid = rb.readUtf8String();
            bssid = rb.readUtf8String();
            AttendanceLocation record = background.getOrCreateRecord(recordId);
            try {
                record.setLocationByJson(new JSONObject(location));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            AppLogger.logFatal(TAG, "NsAttendance(respondAttendanceRecord) : " + recordId
                    + " , " + receiveTime + " , " + byte1 + " , " + byte2 + " , " + stateType
                    + " , " + location);
            record.setMinDistance(receiveTime);
            record.setMaxDistance(date);
            record.setStartTime(byte1);
            record.setEndTime(byte2);
            record.setStatus(stateType);
            record.setRange(wifiStatus);
            record.setWifiName(ssid);
            record.setWifiMac(bssid);
            recordList.add(recordId);
        }
        // The refresh is flagged final only when hasNext is 0; for example hasNext 1 refreshes
        // with false.
        background.refreshAttendanceRecord(enterpriseId, userId, date, hasNext == 0);
    }

    /**
     * The reply fills the user's appeal id list from getRuleDayIds. Each entry carries record id,
     * last time, pending time, type byte and handled byte, stored into the AttendanceConfig from
     * getOrCreateAppeal; the user id from the header is stored through setToDay.
     */
    private void respondAttendanceAppeals (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        if (errCode != 0) {
            AppLogger.logError(TAG, "NsAttendance(respondAttendanceAppeals) result error: " + errCode);
            return;
        }

        int userId = rb.readInt();
        int enterpriseId = rb.readInt();

        AttendanceBackground background = m_service.getObjectManager().getCalendarBG();
        AttendanceInfo attendanceGroup = background.getOrCreateGroup(enterpriseId);
        ArrayList<Integer> appealsList = attendanceGroup.getRuleDayIds(userId);
        int num = rb.readShort();
        AppLogger.logFatal(TAG, "NsAttendance(respondAttendanceAppeals) : " + num);

        LinkedList<AttendanceConfig> appealsInfoList = new LinkedList<>();
        AttendanceConfig appealsInfo;
        int recordId, lastTime, pendingTime, appealsType, isDeal;
        for (int i = 0; i < num; ++i) {
            recordId = rb.readInt();
            lastTime = rb.readInt();
            pendingTime = rb.readInt();
            appealsType = rb.readByte();
            isDeal = rb.readByte();
            appealsInfo = background.getOrCreateAppeal(recordId);
            appealsInfo.setFromDay(lastTime);
            appealsInfo.setToDay(userId);
            appealsInfo.setMaxCount(pendingTime);
            appealsInfo.setToTime(appealsType);
            appealsInfo.setFromTime(isDeal);
            appealsInfoList.add(appealsInfo);
            AppLogger.logFatal(TAG, "NsAttendance(respondAttendanceAppeals) : " + i + " , "
                    + recordId + " , " + pendingTime + " , " + appealsType + " , " + isDeal);
        }
        // Sorts newest first by the pending time held in getMaxCount: values 100, 300 and 200 come
        // out as 300, 200, 100.
        Collections.sort(appealsInfoList, new Comparator<AttendanceConfig>() {
            public int compare (AttendanceConfig lhs, AttendanceConfig rhs)
            {
                return rhs.getMaxCount() - lhs.getMaxCount();
            }
        });
        // The id list is replaced only after sorting, so it mirrors the sorted order of this reply
        // and nothing from a previous reply remains.
        appealsList.clear();
        for (AttendanceConfig appeals : appealsInfoList) {
            appealsList.add(appeals.getRuleId());
        }
        appealsInfoList.clear();
        background.refreshAppealsList(enterpriseId, userId);
    }

    /**
     * cmdType echoes the subType sent by sendGetProcessAppealsList, and 3 selects the finished
     * list from getIdList. Unlike command 3, the user id arrives per entry instead of in the
     * header.
     */
    private void respondAttendanceProcessAppeals (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        if (errCode != 0) {
            AppLogger.logError(TAG, "NsAttendance(respondAttendanceProcessAppeals) result error: " + errCode);
            return;
        }

        int enterpriseId = rb.readInt();
        byte cmdType = rb.readByte();
        boolean isDeal = cmdType == 3;

        AttendanceBackground background = m_service.getObjectManager().getCalendarBG();
        AttendanceInfo attendanceGroup = background.getOrCreateGroup(enterpriseId);
        ArrayList<Integer> appealsList = attendanceGroup.getIdList(isDeal);
        int num = rb.readShort();

        LinkedList<AttendanceConfig> appealsInfoList = new LinkedList<>();
        AttendanceConfig appealsInfo;
        int userId, recordId, lastTime, pendingTime, appealsType, isDone;
        for (int i = 0; i < num; ++i) {
            userId = rb.readInt();
            recordId = rb.readInt();
            lastTime = rb.readInt();
            pendingTime = rb.readInt();
            appealsType = rb.readByte();
            isDone = rb.readByte();
            appealsInfo = background.getOrCreateAppeal(recordId);
            appealsInfo.setFromDay(lastTime);
            appealsInfo.setToDay(userId);
            appealsInfo.setMaxCount(pendingTime);
            appealsInfo.setToTime(appealsType);
            appealsInfo.setFromTime(isDone);
            appealsInfoList.add(appealsInfo);
        }
        // Same ordering as the personal list: descending by the pending time stored in
        // getMaxCount.
        Collections.sort(appealsInfoList, new Comparator<AttendanceConfig>() {
            public int compare (AttendanceConfig lhs, AttendanceConfig rhs)
            {
                return rhs.getMaxCount() - lhs.getMaxCount();
            }
        });
        appealsList.clear();
        for (AttendanceConfig appeals : appealsInfoList) {
            appealsList.add(appeals.getRuleId());
        }
        appealsInfoList.clear();
        // Only the list matching isDeal is refreshed; respondDealAppeals refreshes both after a
        // decision.
        background.refreshProcessAppealsList(enterpriseId, isDeal);
    }

    /**
     * The detail layout differs from the record list in command 2: enterprise and user come first,
     * and the day follows the receive time instead of sitting in a header, so the reads cannot
     * share code with respondAttendanceRecord.
     */
    private void respondAttendanceRecordDetail (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        if (errCode != 0) {
            AppLogger.logError(TAG, "NsAttendance(respondAttendanceRecordDetail) result error: " + errCode);
            return;
        }
        int enterpriseId = rb.readInt();
        int userId = rb.readInt();
        int recordId = rb.readInt();
        int receiveTime = rb.readInt();
        int date = rb.readInt();
        int byte1 = rb.readByte();
        int byte2 = rb.readByte();
        String location = rb.readUtf8String();
        int stateType = rb.readByte();
        int wifiStatus = rb.readByte();
        String ssid = rb.readUtf8String();
        String bssid = rb.readUtf8String();

        AppLogger.logInfo(TAG, "NsAttendance(respondAttendanceRecordDetail) : " + enterpriseId
                + " , " + userId + " , " + recordId + " , " + receiveTime + " , " + byte1 + ","
                + byte2 + "," + stateType);

        AttendanceBackground background = m_service.getObjectManager().getCalendarBG();
        AttendanceLocation record = background.getOrCreateRecord(recordId);
        try {
            // An empty location string is skipped, so the record keeps its earlier location;
            // malformed JSON is printed and likewise leaves the old location.
            if (!TextUtils.isEmpty(location))
                record.setLocationByJson(new JSONObject(location));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        record.setMinDistance(receiveTime);
        record.setMaxDistance(date);
        record.setStartTime(byte1);
        record.setEndTime(byte2);
        record.setStatus(stateType);
        record.setRange(wifiStatus);
        record.setWifiName(ssid);
        record.setWifiMac(bssid);

        // Refreshes only this one record, keyed by the record id from the reply.
        background.refreshAttendanceRecordDetail(recordId);
    }

    /**
     * The enterprise and record ids are read only on code 0, so the reply layout depends on the
     * status. Every code ends in a sub-command 10 PM with its text; unknown codes format the
     * number into the retry text.
     */
    private void respondSubmitAppeals (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        AppLogger.logInfo(TAG, "NsAttendance(respondSubmitAppeals) : " + errCode);
        AttendancePM pm = AttendancePM.forSubCmd(10);
        pm.setCmd20(errCode);
        String text;
        switch (errCode) {
            case 0: {
                text = m_service.getString(R.string.success_to_submit);
                int enterpriseId = rb.readInt();
                int recordId = rb.readInt();
                AppLogger.logFatal(TAG, "NsAttendance(respondSubmitAppeals),success:" + enterpriseId + " , " + recordId);
                AttendanceBackground background = m_service.getObjectManager().getCalendarBG();
                // Only a record that is already cached gets status 1 and a refresh; an unknown id
                // still reports success.
                AttendanceLocation record = background.getRecord(recordId);
                if (record != null) {
                    record.setStatus(1);
                    background.refreshAttendanceRecordDetail(recordId);
                }
                break;
            }
            case 59948: {
                text = m_service.getString(R.string.appeals_fail);
                break;
            }
            case 59938: {
                text = m_service.getString(R.string.attendance_group_not_yet);
                break;
            }
            default: {
                text = String.format(m_service.getString(R.string.submitting_fail_please_try_again), errCode);
                break;
            }
        }
        pm.setCmd36Text(text);
        m_service.sendPm(pm);
    }

    /**
     * The status and enterprise id are read first on every reply. On code 0 the server adds a
     * change type and the rule id; change type 0 means the rule was created, any other value means
     * it was modified.
     */
    private void respondAddOrModifyRule (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        int enterpriseId = rb.readInt();
        AppLogger.logInfo(TAG, "NsAttendance(respondAddOrModifyRule)result = " + errCode);
        AttendancePM pm = AttendancePM.forSubCmd(17);
        pm.setCmd20(errCode);
        pm.setCmd15(enterpriseId);
        switch (errCode) {
            case 0: {
                byte changeType = rb.readByte();
                int ruleId = rb.readInt();
                AttendanceInfo info = CoService.getInstance().getObjectManager().getCalendarBG().getOrCreateGroup(enterpriseId);
                AttendanceRuleData data = null;
                pm.setCmd15(enterpriseId);
                // For a creation the stored ruleData is reused only while its id is still 0, and
                // then receives the new id; for example a rule sent with id 0 and answered with 42
                // becomes rule 42 and is saved directly.
                if (changeType == 0) {
                    pm.setCmd36Text(m_service.getString(R.string.create_attendance_rule_success));
                    if (ruleData != null && ruleData.getRuleId()==0)
                    {
                        data = ruleData;
                        data.setRuleId(ruleId);
                    }
                } else {
                    pm.setCmd36Text(m_service.getString(R.string.modify_attendance_rule_success));
                    if (ruleData != null && ruleData.getRuleId()==ruleId)
                    {
                        // 不需要重新获取规则信息
                        data = ruleData;
                    }
                }

                // When the local rule can be reused it is saved and pushed with sendRules(0,
                // true); otherwise the rules are fetched again through command 9 with rule id 0.
                if (data != null)
                {
                    info.saveRule(data);
                    info.sendRules(0, true);
                }
                else
                {
                    sendQueryAttendanceRule(enterpriseId, 0);
                }
                break;
            }
            // Codes other than 0 and 59957 post the PM with the status but no text.
            case 59957: {
                pm.setCmd36Text(m_service.getString(R.string.attendance_member_is_null));
                break;
            }
        }
        m_service.sendPm(pm);
    }

    /**
     * The status, enterprise id, appeal id and appeal date are read before the status check, so
     * the server sends them on both success and failure.
     */
    private void respondDetailAppeals (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        int enterpriseId = rb.readInt();
        int recordId = rb.readInt();
        int appealDate = rb.readInt();
        if (errCode != 0) {
            AppLogger.logError(TAG, "NsAttendance(respondDetailAppeals) result error: " + enterpriseId + " , " + errCode);
            return;
        }

        AttendanceBackground background = m_service.getObjectManager().getCalendarBG();
        // The detail arrives as one JSON string; if it fails to parse, the handler returns before
        // reading the day-id list, and nothing is cached or posted.
        String detail = rb.readUtf8String();
        AppLogger.logFatal(TAG, "NsAttendance(respondDetailAppeals) : " + detail);
        JSONObject oDeatil;
        try {
            oDeatil = new JSONObject(detail);
        }
        catch (JSONException e) {
            AppLogger.logError(TAG, "NsAttendance(respondDetailAppeals) :detail appeals json data error");
            return;
        }

        // A count of 0 leaves idList null rather than an empty array, and that null is what
        // setDayIndexes receives.
        int numAppealsDay = rb.readShort();
        int[] idList = null;
        if (numAppealsDay > 0) {
            idList = new int[numAppealsDay];
            for (int i = 0; i < numAppealsDay; i++) {
                idList[i] = rb.readInt();
            }
        }

        // sign
        int signRecordId = oDeatil.optInt("signId");
        int signReceiveTime = oDeatil.optInt("signTime");
        int signDate = oDeatil.optInt("timeStamp");
        int signType = oDeatil.optInt("signStatus");
        String signMsg = oDeatil.optString("groupName");
        // The duty time string defaults to "" when the key is absent, so parseWorkTime receives
        // either the server text or an empty string.
        String signDestinationTime = oDeatil.optString("dutyOffDutyTime", "");
        int signTime = oDeatil.optInt("signType");
        int hasNeter = oDeatil.optInt("wifiStatus");
        String netName = oDeatil.optString("wifiName");
        String netAddress = oDeatil.optString("wifiMac");

        // The appeal is keyed by the id from the binary header, while the record is keyed by
        // signId from the JSON; setFromDay links the two by storing that record id on the appeal.
        AttendanceConfig appealsInfo = background.getOrCreateAppeal(recordId);
        AttendanceLocation record = background.getOrCreateRecord(signRecordId);
        appealsInfo.setFromDay(signRecordId);
        record.setMinDistance(signReceiveTime);
        record.setMaxDistance(signDate);
        record.setEndTime(signType);
        record.setStartTime(signTime);
        record.setRange(hasNeter);
        // The whole detail object is handed to setLocationByJson, not a nested location object.
        record.setLocationByJson(oDeatil);
        appealsInfo.setToDay(appealDate);
        appealsInfo.setName(signMsg);
        appealsInfo.parseWorkTime(signDestinationTime);

        // appeals
        int appealType = oDeatil.optInt("appealType");
        String remark = oDeatil.optString("reason");
        String keysJson = oDeatil.optString("images");
        int appealTime = oDeatil.optInt("appealTime");
        int status = oDeatil.optInt("status");

        appealsInfo.setToTime(appealType);
        appealsInfo.setRemark(remark);
        // If the images value does not parse as a JSON array, keys is null and so are the
        // thumbnail names; otherwise both arrays share one index per image.
        String[] keys = parseStringArray(keysJson);
        appealsInfo.setDayNames(keys);
        appealsInfo.setNameList(mapNames(keys));
        appealsInfo.setMaxCount(appealTime);
        appealsInfo.setFromTime(status);

        appealsInfo.setDayIndexes(idList);
        // The appeal is posted only after every field, including the day ids, has been filled.
        AttendancePM.sendAppealsDetail(appealsInfo);
        AppLogger.logFatal(TAG, "NsAttendance(respondDetailAppeals) : " + TimeUtil.formatSeconds(signReceiveTime, "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Page 0 clears the enterprise's cached rules first, so a fresh listing starts empty; later
     * pages only add or update. Each rule carries id, JSON, creator id and three short-prefixed id
     * lists.
     */
    private void respondAttendanceRuleData (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        if (errCode != 0) {
            AppLogger.logError(TAG, "NsAttendance(respondAttendanceRuleData) result error: " + errCode);
            return;
        }

        int enterpriseId = rb.readInt();
        int currPage = rb.readInt();
        boolean clearList = currPage == 0;
        int num = rb.readShort();

        AppLogger.logFatal(TAG, "NsAttendance(respondAttendanceRuleData) : num=" + num);
        AttendanceBackground background = m_service.getObjectManager().getCalendarBG();
        AttendanceInfo attendanceGroup = background.getOrCreateGroup(enterpriseId);
        AttendanceRuleData rule;
        if (clearList)
        {
            // 第一页，清空数据
            attendanceGroup.clearRules();
        }

        int id;
        int count;
        String jsonStr;
        for (int i = 0; i < num; ++i) {
            id = rb.readInt();
            // An unknown id gets a new rule that is saved before its fields are read, so a rule
            // cached from an earlier page is updated in place.
            rule = attendanceGroup.findRule(id);
            if (rule == null) {
                rule = new AttendanceRuleData(id);
                attendanceGroup.saveRule(rule);
            }
            jsonStr = rb.readUtf8String();
            AppLogger.logFatal(TAG, "NsAttendance(respondAttendanceRuleData) : " + jsonStr);
            rule.setRuleDataJsonStrWithoutUser(jsonStr);
            rule.setCreatorId(rb.readInt());

            count = rb.readShort();
            for (int j = 0; j < count; ++j) {
                // Member ids become chat hash keys, using kind 99 for the session's own msgKey and
                // 0 for everyone else; they are appended to the rule's list, not set.
                id = rb.readInt();
                // member
                rule.getMemberList().add(ChatTarget.makeHashKey(id==m_service.getSessionState().msgKey? 99 : 0, id));
            }
            // department
            count = rb.readShort();
            for (int j = 0; j < count; ++j) {
                id = rb.readInt();
                rule.getDepartmentList().add(id);
            }
            // manager
            count = rb.readShort();
            for (int j = 0; j < count; ++j) {
                id = rb.readInt();
                rule.addManager(ChatTarget.makeHashKey(id==m_service.getSessionState().msgKey? 99 : 0, id));
            }
        }

        // Pushes the rules with the page number and false, unlike the save path in
        // respondAddOrModifyRule, which uses page 0 and true.
        attendanceGroup.sendRules(currPage, false);
    }

    /**
     * Only reports the result: a sub-command 18 PM carries the status, enterprise and rule id, and
     * removing the rule from the cache is left to whoever receives it.
     */
    private void respondDeleteRule (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        int enterpriseId = rb.readInt();
        int ruleId = rb.readInt();
        AppLogger.logFatal(TAG, "NsAttendance(respondDeleteRule) : result=" + errCode + " ruleId=" + ruleId);
        AttendancePM pm = AttendancePM.forSubCmd(18);
        pm.setCmd20(errCode);
        pm.setCmd15(enterpriseId);
        pm.setCmd42(ruleId);
        m_service.sendPm(pm);
    }

    /**
     * The value read as ruleId is the appeal id: it is used for getAppeal and markDone. toTime
     * echoes the decision byte from sendDealAppeals, so 3 means agreed.
     */
    private void respondDealAppeals (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        int enterpriseId = rb.readInt();
        int ruleId = rb.readInt();
        byte toTime = rb.readByte();
        int recordId = rb.readInt();

        AppLogger.logInfo(TAG, "NsAttendance(respondDealAppeals) : " + errCode);

        AttendanceBackground background = m_service.getObjectManager().getCalendarBG();
        // getGroup and getAppeal do not create objects, so each update below runs only for what is
        // already cached.
        AttendanceInfo attendanceGroup = background.getGroup(enterpriseId);
        AttendanceConfig appealsInfo = background.getAppeal(ruleId);

        AttendancePM pm = AttendancePM.forDisGroup(enterpriseId, ruleId, toTime == 3);
        pm.setCmd20(errCode);

        switch (errCode) {
            case 0: {
                pm.setCmd36Text(m_service.getString(R.string.deal_success));
                if (appealsInfo != null) {
                    appealsInfo.setFromTime(toTime);
                    AttendancePM.sendAppealsDetail(appealsInfo);
                }

                AttendanceLocation record = background.getRecord(recordId);
                if (record != null) {
                    // The record status takes the decision byte directly, the same value stored on
                    // the appeal through setFromTime.
                    record.setStatus(toTime);
                    background.refreshAttendanceRecordDetail(recordId);
                }

                if (attendanceGroup != null) {
                    // After marking the appeal done, both the pending and finished lists are
                    // refreshed, because the item moves from one to the other.
                    attendanceGroup.markDone(ruleId);
                    background.refreshProcessAppealsList(enterpriseId, true);
                    background.refreshProcessAppealsList(enterpriseId, false);
                }
                break;
            }
            // Codes other than 0, 59950 and 59958 post the PM with no text set.
            case 59950: {
                pm.setCmd36Text(m_service.getString(R.string.no_limit_appeal_this_appeals));
                break;
            }
            case 59958: {
                pm.setCmd36Text(m_service.getString(R.string.this_appeals_have_done));
                break;
            }
        }

        m_service.sendPm(pm);
    }

    private void respondCancelAppeals (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        int enterpriseId = rb.readInt();
        int ruleId = rb.readInt();
        AppLogger.logInfo(TAG, "NsAttendance(respondCancelAppeals) : " + errCode);

        AttendanceConfig appealsInfo = m_service.getObjectManager().getCalendarBG().getAppeal(ruleId);
        // On success a cached appeal gets setFromTime(2) and is re-posted; the state PM is sent
        // for every code.
        if (errCode == 0 && appealsInfo != null) {
            appealsInfo.setFromTime(2);
            AttendancePM.sendAppealsDetail(appealsInfo);
        }

        AttendancePM pm = AttendancePM.forState(enterpriseId, ruleId);
        pm.setCmd20(errCode);
        m_service.sendPm(pm);
    }

    /**
     * Both result lists are read whatever the status is, so the server always sends them. Each
     * value is stored by index before its count, with the first list in slots 50 and count 48 and
     * the second in 51 and 49.
     */
    private void respondQueryIsInRule (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        int enterpriseId = rb.readInt();
        int ruleId = rb.readInt();
        AttendancePM pm = AttendancePM.forSubCmd(23);
        int num = rb.readShort();
        for (int i = 0; i < num; i++) {
            pm.setIndexedValue50(i, rb.readInt());
        }
        pm.setCmd48(num);

        num = rb.readShort();
        for (int i = 0; i < num; i++) {
            pm.setIndexedValue51(i, rb.readInt());
        }
        pm.setCmd49(num);
        pm.setCmd20(errCode);
        pm.setCmd15(enterpriseId);
        pm.setCmd42(ruleId);
        m_service.sendPm(pm);
    }

    /**
     * Only the status and enterprise id come back; listeners re-read the hours through command 15
     * if they need them.
     */
    private void respondSetStartEndMinutes (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        int enterpriseId = rb.readInt();
        AttendancePM pm = AttendancePM.forSubCmd(22);
        pm.setCmd15(enterpriseId);
        pm.setCmd20(errCode);
        m_service.sendPm(pm);
    }

    private void respondGetStartEndTime (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        int enterpriseId = rb.readInt();
        int startMinutes = rb.readInt();
        int endMinutes = rb.readInt();
        // Integer division undoes the multiply in sendSetStartEndMinutes: 540 becomes 9, and 570
        // also becomes 9 because the remainder is dropped.
        int startHours = startMinutes / 60;
        int endHours = endMinutes / 60;
        AttendancePM pm = AttendancePM.forSubCmd(21);
        pm.setCmd20(errCode);
        pm.setCmd15(enterpriseId);
        pm.setCmd46(startHours);
        pm.setCmd47(endHours);
        m_service.sendPm(pm);
    }

    private void respondIsAttendanceGroupAdmit (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        if (errCode != 0) {
            AppLogger.logError(TAG, "NsAttendance(respondIsAttendanceGroupAdmit) result error: " + errCode);
            return;
        }
        int enterpriseId = rb.readInt();
        // Here a byte of 0 means true, the reverse of the other flags in this class, which test
        // for 1.
        boolean isRemindAdmit = rb.readByte() == 0;
        boolean isReportAdmit = rb.readByte() == 0;
        AppLogger.logInfo(TAG, "NsAttendance(respondIsAttendanceGroupAdmit) : "
                + enterpriseId + " , " + isRemindAdmit + " , " + isReportAdmit);

        AttendanceBackground background = m_service.getObjectManager().getCalendarBG();
        AttendanceInfo attendanceGroup = background.getOrCreateGroup(enterpriseId);
        attendanceGroup.setRemindFlag(isRemindAdmit);
        attendanceGroup.setReportFlag(isReportAdmit);
        background.notifyAdmitOfAttendanceGroup(enterpriseId, false);
    }

    /**
     * The echoed autologin value and the ban flag, where 1 means banned, reach a PM only on code
     * 0; other codes are logged and dropped.
     */
    private void respondQuerySelectLocalImageLimit (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        int enterpriseId = rb.readInt();
        int autologin = rb.readInt();
        boolean isBaned = rb.readByte() == 1;
        AppLogger.logInfo(TAG, "NsAttendance(respondQuerySelectLocalImageLimit) : "
                + errCode + " , " + enterpriseId + " , " + isBaned);
        if (errCode == 0) {
            AttendancePM pm = AttendancePM.forLoginSetting(enterpriseId, autologin);
            pm.setFlag44(isBaned);
            m_service.sendPm(pm);
        }
    }

    /**
     * On success the start time of day is passed as the PM's value for the enterprise.
     */
    private void respondGetStartTimeOneDay (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        if (errCode != 0) {
            AppLogger.logError(TAG, "NsAttendance(respondGetStartTimeOneDay) result error: " + errCode);
            return;
        }
        int enterpriseId = rb.readInt();
        int startTimeOfDay = rb.readInt();
        AttendancePM pm = AttendancePM.forRegisterInc(enterpriseId);
        pm.setCmd20Value(startTimeOfDay);
        m_service.sendPm(pm);
    }

    /**
     * The enterprise id and the requested range are read before the status check. The missing-day
     * list arrives before the weekend list on the wire, but mergeRecords takes weekends first.
     */
    private void respondAttendanceRecordStatusHint (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        int enterpriseId = rb.readInt();
        int start = rb.readInt();
        int end = rb.readInt();
        if (errCode != 0) {
            AppLogger.logError(TAG, "NsAttendance(respondAttendanceRecordStatusHint):" + errCode);
            return;
        }
        String miss = rb.readUtf8String();
        String weekend = rb.readUtf8String();

        AppLogger.logFatal(TAG, "NsAttendance(respondAttendanceRecordStatusHint) : " + weekend + " - " + miss);
        ArrayList<Integer> weekendList = new ArrayList<>();
        AttendanceRecordCache.parseDates(weekend, weekendList);
        ArrayList<Integer> missList = new ArrayList<>();
        AttendanceRecordCache.parseDates(miss, missList);
        // The cache is reached through getOrCreateGroup, so a hint reply creates the enterprise's
        // group if it was not cached.
        AttendanceRecordCache recordCache = m_service.getObjectManager().getCalendarBG().getOrCreateGroup(enterpriseId).getRecordCache();
        recordCache.mergeRecords(start, end, weekendList, missList);
        recordCache.sendRecordHint(enterpriseId, start, end);
    }

    /**
     * Code 0 carries start, end, place name, area code and a web flag where 1 means allowed; 59943
     * posts a bare sub-command 28 PM; other codes are only logged.
     */
    private void respondGetSimpleRuleData (ReadBuffer rb)
    {
        int errCode = rb.readShort();
        int enterpriseId = rb.readInt();
        switch (errCode) {
            case 0: {
                int startTime = rb.readInt();
                int endTime = rb.readInt();
                String placeName = rb.readUtf8String();
                String areaCode = rb.readUtf8String();
                boolean isAllowWeb = rb.readByte() == 1;
                AppLogger.logFatal(TAG, "NsAttendance,respondGetSimpleRuleData,place info:  , "
                        + placeName + " ," + areaCode);
                AppLogger.logInfo(TAG, "NsAttendance(respondGetSimpleRuleData) : " + errCode + " , "
                        + enterpriseId + " , " + startTime + " , " + endTime);
                AttendanceInfo background = m_service.getObjectManager().getCalendarBG().getOrCreateGroup(enterpriseId);
                // The group stores all five values before sendConfig posts them, so listeners see
                // one consistent config.
                background.setConfig(startTime, endTime, placeName, areaCode, isAllowWeb);
                background.sendConfig();
                break;
            }
            case 59943: {
                CoService.getInstance().sendPm(AttendancePM.forSubCmd(28));
                break;
            }
            default: {
                AppLogger.logError(TAG, "NsAttendance(respondGetSimpleRuleData): " + errCode + " , " + enterpriseId);
                break;
            }
        }
    }
}
