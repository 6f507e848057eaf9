/*
 * Holds one user's attendance records per day, plus the normal and error date markers for the
 * range around the current date. setQuery sets enterprise, user and date; switchDate moves the
 * date and refreshes the range, requestDayData asks for the current day, and
 * requestStatusIfUnknown fetches the status code until it is known. The handler set up by
 * registerListeners applies replies: day lists go into dateRecords, single-record updates into the
 * shared record cache, and range markers into normalDates and errorDates, which are passed to the
 * DateChangeListener. Day changes are announced with "1/" only for the current date.
 */
package com.selnotec.main.objmgr.attendance;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.viewData.AttendanceRecordViewData;

import java.util.ArrayList;
import java.util.Hashtable;

/** 管理个人考勤记录日历 */
public class RecordCalendarMgr extends ListenerHolder {

    /**
     * Zero until setQuery runs, and replies are matched against these values, so setQuery has to
     * come before any request.
     */
    private int enterpriseId;
    private int userId;

    /**
     * One view object per record id, shared by every day list, so a single-record update changes
     * it wherever it appears.
     */
    private Hashtable<Integer, AttendanceRecordViewData> recordCache;
    // 考勤状态，小于 0 表示尚未获取
    private int statusCode;
    /**
     * Day value, as carried in a day reply's cmd2, mapped to that day's records in reply order.
     */
    private HashList<Integer, HashList<Integer, AttendanceRecordViewData>> dateRecords;
    /**
     * These list objects are reused: each marker reply clears and refills them, and the listener
     * receives these same instances, so a listener that keeps them sees them change later.
     */
    private ArrayList<Integer> normalDates;
    private ArrayList<Integer> errorDates;


    /**
     * Points at dateRecords' entry for currentDate, or null while that day has no entry yet.
     */
    private HashList<Integer, AttendanceRecordViewData> currentDayRecords;

    //region 监听器
    private DateChangeListener listener;
    public interface DateChangeListener {
        void onDatesChanged(ArrayList<Integer> normalDates, ArrayList<Integer> errorDates);
    }

    public void setListener(DateChangeListener listener) {
        this.listener = listener;
    }
    //endregion


    private int currentDate;
    /**
     * Bounds of the last range requested; both start at 0, and marker replies with other bounds
     * are dropped.
     */
    private int rangeStart;
    private int rangeEnd;

    public RecordCalendarMgr() {
        statusCode = -1; // 刚进来时状态未知

        recordCache = new Hashtable<>();

        dateRecords = new HashList<>();
        normalDates = new ArrayList<>();
        errorDates = new ArrayList<>();
    }

    /**
     * Only stores the query: nothing is requested and currentDayRecords is not updated, so
     * switchDate or requestDayData has to follow.
     */
    public void setQuery(int enterpriseId, int userId, int timestamp) {
        this.enterpriseId = enterpriseId;
        this.userId = userId;
        currentDate = timestamp;
    }

    @Nullable
    public HashList<Integer, AttendanceRecordViewData> getCurrentDayRecords() {
        return currentDayRecords;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Unless forced, a call with the current date does nothing. Otherwise currentDayRecords is
     * pointed at the cached day, possibly null, before the range check, which either requests new
     * markers or resends the cached ones.
     */
    public void switchDate(BaseActivity activity, int date, boolean keepTime, boolean force) {
        if (!force && currentDate == date)
            return;
        currentDate = date;
        currentDayRecords = dateRecords.get(currentDate);
        requestRecordStatusRange(activity, keepTime, force);
    }

    public int getCurrentDate() {
        return currentDate;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** 请求当日考勤记录 */
    public void requestDayData(BaseActivity activity) {
        AppLogger.logFatal("attendance~", "AttendanceRecordFG(NotifyBGData) : " + enterpriseId + " , " + userId + " , " + currentDate);
        activity.addTask(AttendancePM.forInitLocalData(enterpriseId, userId, currentDate));
    }

    /**
     * statusCode stays negative until a sub-command 24 reply for this enterprise arrives, so each
     * call before that sends another request.
     */
    public void requestStatusIfUnknown(BaseActivity activity) {
        if (statusCode < 0) {
            activity.addTask(AttendancePM.forRegisterInc(enterpriseId));
        }
    }

    /** 刷新考勤状态日期提示 */
    public void requestRecordStatusRange (BaseActivity activity
            , boolean keepTime, boolean force)
    {

        // range[0] and range[1] are the start and end returned by TimeUtil.getWeekRange for
        // currentDate, with keepTime passed through.
        int[] range = TimeUtil.getWeekRange(currentDate, keepTime);
        // Example: with a stored range of 100 to 700, a new range of 200 to 600 lies inside it, so
        // the cached markers are resent and nothing is requested. On the first call both bounds
        // are 0, so any range ending after 0 is requested.
        if (!force && rangeStart <= range[0] && range[1] <= rangeEnd) {
            // 已在请求过的范围内，直接使用现有结果
            if (listener != null) {
                listener.onDatesChanged(normalDates, errorDates);
            }
            return;
        }

        // The bounds are stored before sending so that handleRecordStatusHint can match the reply
        // against them.
        rangeStart = range[0];
        rangeEnd = range[1];


        AppLogger.logFatal("workCalendar~","AttendanceRecordFG(refreshRecordStatusDateHint):"
                + TimeUtil.formatSeconds(currentDate, "yyyy-MM-dd HH:mm:ss") + " , "
                + TimeUtil.formatSeconds(rangeStart, "yyyy-MM-dd HH:mm:ss") + " , "
                + TimeUtil.formatSeconds(rangeEnd, "yyyy-MM-dd HH:mm:ss")
        );

        AttendancePM request = AttendancePM.forVoip(enterpriseId,
                rangeStart, rangeEnd);
        request.setFlag59(force);
        activity.addTask(request);
    }

    @NonNull
    private AttendanceRecordViewData getOrCreateRecord(int recId) {
        AttendanceRecordViewData record = recordCache.get(recId);
        if (record == null) {
            record = new AttendanceRecordViewData(recId);
            recordCache.put(recId, record);
        }

        return record;
    }

    @Nullable
    public AttendanceRecordViewData getRecord(int recId) {
        return recordCache.get(recId);
    }

    @NonNull
    private HashList<Integer, AttendanceRecordViewData> getOrCreateDayMap(int date) {
        // 查找这一天的记录
        HashList<Integer, AttendanceRecordViewData> map = dateRecords.get(date);
        // A day created for the current date also becomes currentDayRecords, so a view that got
        // null from switchDate sees the list once the day reply arrives.
        if (map == null) {
            map = new HashList<>();
            dateRecords.putLast(date, map);
            if (date == currentDate)
                currentDayRecords = map;
        }

        return map;
    }

    //region 监听
    public void registerListeners(BaseActivity activity) {

        // 处理后台回来的数据
        activity.registerHandler(44, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                AttendancePM response = AttendancePM.fromBundle(msg.getData());
                switch (response.getSubCMD()) {

                    case 27:
                        // 抽取考勤状态提示
                        handleRecordStatusHint(response);
                        break;

                    case 24:
                        if (enterpriseId == response.getCmd15()) {
                            // Once the stored code is no longer negative, requestStatusIfUnknown
                            // stops sending.
                            statusCode = response.getCmd20Value();
                        }
                        break;

                    case 5:
                        if (enterpriseId == response.getCmd15()) {
                            if (userId == response.getCmd3()) {

                                // Replies for another enterprise or user are ignored. The day list
                                // is cleared and refilled in reply order, while records come from
                                // the shared cache, so the same recId always maps to one object.
                                int date = response.getCmd2();
                                HashList<Integer, AttendanceRecordViewData> map = getOrCreateDayMap(date);

                                if (map.size() > 0)
                                    map.clear();

                                int size = response.getCmd4();
                                for (int i = 0; i < size; i++) {
                                    int recId = response.getIndexedValue5(i);
                                    AttendanceRecordViewData record = getOrCreateRecord(recId);
                                    record.setRecordTime(response.getIndexedValue16(i));
                                    record.setPlanTime(response.getIndexedValue52(i));
                                    record.setPunchType(response.getIndexedValue17(i));
                                    record.setAttendanceStatus(response.getIndexedValue18(i));
                                    record.setAppealStatus(response.getIndexedValue25(i));
                                    record.setLocationName(response.getIndexedText14(i));
                                    record.setRemark(response.getIndexedText13(i));
                                    record.setPhotoUrl(response.getIndexedText62(i));
                                    record.setExtra(response.getIndexedText63(i));
                                    record.setDuration(response.getIndexedValue64(i));

                                    map.putLast(recId, record);
                                }

                                // Other days are stored but not announced; only the current day
                                // triggers a change notice.
                                if (currentDate == date) {
                                    notifyDataChanged("1/");
                                } else {
                                    AppLogger.logInfo("attendance~", "AttendanceRecordFG,notCurrentDate");
                                }
                            }
                        }
                        break;

                    case 8:
                        // Only row 0 is read, and only a record already cached is updated. Fewer
                        // fields are set than in a day reply, so photo, extra and duration keep
                        // their earlier values.
                        int recId = response.getIndexedValue5(0);
                        AttendanceRecordViewData record = getRecord(recId);
                        if (record != null) {
                            record.setRecordTime(response.getIndexedValue16(0));
                            record.setPlanTime(response.getIndexedValue52(0));
                            record.setPunchType(response.getIndexedValue17(0));
                            record.setAttendanceStatus(response.getIndexedValue18(0));
                            record.setAppealStatus(response.getIndexedValue25(0));
                            record.setLocationName(response.getIndexedText14(0));
                            record.setRemark(response.getIndexedText13(0));

                            // The change is announced only when the record is in the current day's
                            // list.
                            if (currentDayRecords != null && currentDayRecords.containsKey(recId))
                                notifyDataChanged("1/");
                        }
                        break;

                }
            }
        });
    }

    /** 处理“考勤状态提示”返回结果 */
    private void handleRecordStatusHint(AttendancePM response) {
        // The reply's cmd20Value and cmd31 must equal the stored range bounds, so a reply for an
        // older range is discarded after the date has moved.
        if (enterpriseId != response.getCmd15()) {
            AppLogger.logInfo("attendance~", "AttendanceRecordFG(respondRecordStatusHint)1 : " + enterpriseId + " , " + response.getCmd15());
            return;
        }

        if (rangeStart != response.getCmd20Value() || rangeEnd != response.getCmd31()) {
            AppLogger.logInfo("attendance~", "AttendanceRecordFG(respondRecordStatusHint)2 : "
                    + rangeStart + " , " + response.getCmd20Value() + " , " + rangeEnd + " , " + response.getCmd31());
            return;
        }

        // 重置考勤状态提示并更新
        normalDates.clear();
        // Both marker lists are replaced, not merged, and the listener is called even when both
        // come back empty.
        int normalSize = response.getCmd58();
        AppLogger.logFatal("attendance~", "AttendanceRecordFG(respondRecordStatusHint)normal date size : " + normalSize);
        for (int i = 0; i < normalSize; i++) {
            normalDates.add(response.getIndexedValue57(i));
        }

        errorDates.clear();
        int errorSize = response.getCmd56();
        AppLogger.logFatal("attendance~", "AttendanceRecordFG(respondRecordStatusHint)error date size : " + errorSize);
        for (int i = 0; i < errorSize; i++) {
            errorDates.add(response.getIndexedValue55(i));
        }

        if (listener != null) {
            listener.onDatesChanged(normalDates, errorDates);
        }
    }
    //endregion
}
