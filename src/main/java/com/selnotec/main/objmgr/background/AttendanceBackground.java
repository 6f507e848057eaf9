/*
 * Keeps three in-memory caches keyed by int ids: enterprise attendance groups, single attendance
 * records and appeal entries. It answers every message routed to handler 44. onMessage decodes an
 * AttendancePM from the message bundle and switches on its sub-command. Many cases only forward a
 * request to AttendanceProtocol. Several list and detail cases first push what is cached through
 * m_service.sendPm and then still ask the server for the same data. The refresh and filter methods
 * walk id lists held by an AttendanceInfo, resolve each id in the record or appeal cache, skip and
 * log ids that are missing, and pack the rest densely into one outgoing message with its count.
 */
package com.selnotec.main.objmgr.background;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.objects.attendance.AttendanceConfig;
import com.selnotec.main.objects.attendance.AttendanceInfo;
import com.selnotec.main.objects.attendance.AttendanceLocation;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.protocol.AttendanceProtocol;
import com.selnotec.main.protocol.WebTimeProtocol;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 考勤模块后台处理类
 * */
public class AttendanceBackground extends BackgroundBase implements NotifyRouter.NotifyListener{
    /**
     * Looked up by task id; id -1 is reserved by sendCurrentRecord for the location being
     * submitted.
     */
    private Hashtable<Integer, AttendanceLocation> recordsById = new Hashtable<>();       // 存放考勤记录数据
    /**
     * Keyed by enterprise id; each AttendanceInfo supplies the id lists that the refresh and
     * filter methods resolve against the other two tables.
     */
    private Hashtable<Integer, AttendanceInfo> groupsById = new Hashtable<>();            // 存放企业考勤数据
    /**
     * Appeals keyed by event index; ids taken from an AttendanceInfo that are not found here are
     * logged and skipped, not created.
     */
    private Hashtable<Integer, AttendanceConfig> appealsById = new Hashtable<>();       // 存放考勤请求数据
    /**
     * The service becomes m_service, through which the handler is registered and every outgoing
     * AttendancePM is sent.
     */
    public AttendanceBackground(CoService core) {
        super(core);
    }

    /**
     * 获取考勤分组数据, 数据不存在则创建
     *
     * @param enterpriseId 企业id
     *
     * @return 考勤数据, 不为null
     * */
    @NonNull
    public AttendanceInfo getOrCreateGroup(int enterpriseId){
        AttendanceInfo attendance = groupsById.get(enterpriseId);
        if(attendance == null){
            // The new group is stored before it is returned, so later getGroup and refresh calls
            // see this same instance.
            attendance = new AttendanceInfo(enterpriseId);
            groupsById.put(enterpriseId, attendance);
        }
        return attendance;
    }

    /**
     * 获取考勤分组数据, 数据不存在返回null
     *
     * @param enterpriseId 企业id
     *
     * @return 考勤数据, 可能为null
     * */
    @Nullable
    public AttendanceInfo getGroup(int enterpriseId){
        return groupsById.get(enterpriseId);
    }

    /**
     * 获取考勤数据, 数据不存在则创建
     *
     * @param taskId 考勤id
     *
     * @return 考勤数据, 不为null
     * */
    @NonNull
    public AttendanceLocation getOrCreateRecord(int taskId){
        AttendanceLocation attendance = recordsById.get(taskId);
        if(attendance == null){
            // A new record starts with only its task id; callers fill it in afterwards, as
            // sendCurrentRecord does for id -1.
            attendance = new AttendanceLocation(taskId);
            recordsById.put(taskId, attendance);
        }
        return attendance;
    }

    /**
     * 获取考勤数据, 数据不存在返回null
     *
     * @param taskId 考勤id
     *
     * @return 考勤数据, 可能为null
     * */
    @Nullable
    public AttendanceLocation getRecord(int taskId){
        return recordsById.get(taskId);
    }

    /**
     * 获取考勤请求数据, 数据不存在则创建
     *
     * @param eventIndex 请求id
     *
     * @return 考勤请求数据, 不为null
     * */
    @NonNull
    public AttendanceConfig getOrCreateAppeal(int eventIndex){
        // The lookup goes through getAppeal so both methods read the same table; a created appeal
        // is stored under eventIndex before returning.
        AttendanceConfig appeal = getAppeal(eventIndex);
        if(appeal == null){
            appeal = new AttendanceConfig(eventIndex);
            appealsById.put(eventIndex, appeal);
        }
        return appeal;
    }

    /**
     * 获取考勤请求数据数据, 数据不存在返回null
     *
     * @param eventIndex 请求id
     *
     * @return 考勤请求数据, 可能为null
     * */
    @Nullable
    public AttendanceConfig getAppeal(int eventIndex){
        return appealsById.get(eventIndex);
    }
    @Override
    public void clean() {   // 清除全部数据
        // Only the three caches are emptied; m_service and the listener registered under 44 are
        // left in place.
        recordsById.clear();
        appealsById.clear();
        groupsById.clear();
    }

    @Override
    public void registerActivityMsgHandlers() {
        // This object is its own NotifyListener, so every message routed to 44 arrives in
        // onMessage below.
        m_service.registerHandler(44, this);
    }

    @Override
    public void onMessage(Message msg) {
        // The whole request travels in the bundle; getSubCMD picks the action and getCmd15 is
        // passed wherever an enterprise id is expected.
        AttendancePM attendancePM = AttendancePM.fromBundle(msg.getData());
        int action = attendancePM.getSubCMD();
        // There is no default branch, so a sub-command not listed here is ignored without a log.
        switch(action){
            case 1:         // 更新系统时间
                WebTimeProtocol.requestTime(m_service.getProtocolHandler());
                break;
            case 2:     // 保存用户当前位置信息处理任务
                sendCurrentRecord(attendancePM);
                break;
            case 5:        // 获取指定日期用户的处理任务
                // Cached records for the enterprise, account (getCmd3) and day (getCmd2) are sent
                // first with todayInit false, then the server is asked for the same day.
                refreshAttendanceRecord(attendancePM.getCmd15(),
                        attendancePM.getCmd3(), attendancePM.getCmd2(), false);
                AttendanceProtocol.sendGetRecordData(attendancePM.getCmd15(),
                        attendancePM.getCmd3(), attendancePM.getCmd2());
                break;
            case 6:
                // Same pattern as case 5: the cached appeal list for the account goes out first,
                // then the server request.
                refreshAppealsList(attendancePM.getCmd15(), attendancePM.getCmd3());
                AttendanceProtocol.sendGetAppealsList(attendancePM.getCmd15(), attendancePM.getCmd3());
                break;
            case 7:
                // getFlag26 chooses the in-process or the handled list, both for the cached reply
                // and for the server request.
                refreshProcessAppealsList(attendancePM.getCmd15(), attendancePM.getFlag26());
                AttendanceProtocol.sendGetProcessAppealsList(attendancePM.getCmd15(),
                        attendancePM.getFlag26());
                break;
            case 8:
                // The record id is read from slot 0; case 9 does the same but sends the session's
                // msgKey as the account instead of getCmd3.
                int recordId = attendancePM.getIndexedValue5(0);
                refreshAttendanceRecordDetail(recordId);
                AttendanceProtocol.sendGetAttendanceRecordDetail(attendancePM.getCmd15(),
                        attendancePM.getCmd3(), recordId);
                break;
            case 9:
                refreshAttendanceRecordDetail(attendancePM.getIndexedValue5(0));
                AttendanceProtocol.sendGetAttendanceRecordDetail(attendancePM.getCmd15(),
                        m_service.getSessionState().msgKey, attendancePM.getIndexedValue5(0));
                break;
            case 10:
                // The appeal is only forwarded; nothing is cached or changed locally here.
                AttendanceProtocol.sendSubmitAttendanceAppeals(attendancePM.getCmd15(),
                        attendancePM.getIndexedValue5(0), attendancePM.getIndexedValue24(0), attendancePM.getCmd28Text(),
                        attendancePM.getCmd29Texts());
                break;
            case 11:
                // The cached appeal for the id is sent first, then the server is asked for its
                // detail.
                int appealId = attendancePM.getIndexedValue22(0);
                AttendanceConfig appeal = getAppeal(appealId);
                AttendancePM.sendAppealsDetail(appeal);
                AttendanceProtocol.sendGetDetailAppeals(attendancePM.getCmd15(), appealId);
                break;
            case 12:
                AttendanceProtocol.sendCancelAppeals(attendancePM.getCmd15(), attendancePM.getIndexedValue22(0));
                break;
            case 13:
                AttendanceProtocol.sendDealAppeals(attendancePM.getCmd15(), attendancePM.getIndexedValue22(0), attendancePM.getFlag35());
                break;
            case 14:
                // Filtering is answered only from the cache; neither filter method sends a server
                // request, not even in its -1 fallback.
                filterMyAppeals(attendancePM.getCmd15(), attendancePM.getCmd38(), attendancePM.getCmd37());
                break;
            case 15:
                filterProcessAppeals(attendancePM.getCmd15(), attendancePM.getFlag26(), attendancePM.getCmd37());
                break;
            case 16:
                // getFlag19 is the permission flag; notifyAdmitOfAttendanceGroup uses it to choose
                // between a server request and a cached reply.
                notifyAdmitOfAttendanceGroup(attendancePM.getCmd15(), attendancePM.getFlag19());
                break;
            case 17:      // 添加、修改考勤
                AttendanceProtocol.sendSetAttendanceRule(attendancePM.getCmd15(),
                        attendancePM.getRuleData());
                break;
            case 18:  // 删除指定考勤
                AttendanceProtocol.sendDeleteAttendanceRule(attendancePM.getCmd15(),
                        attendancePM.getCmd42());
                break;
            case 19:     // 获取指定考勤规则
                // Served from the group, which is created empty if missing, so this call never
                // works on a null group.
                getOrCreateGroup(attendancePM.getCmd15()).sendRules(attendancePM.getCmd42(), true);
                break;
            case 20: // 查询打卡是否需选择本地图片
                AttendanceProtocol.sendQueryIsBaleSelectLocalImage(attendancePM.getCmd15(),
                        attendancePM.getIndexedValue5(0));
                break;
            case 21:   // 获取指定考勤提醒及审核人
                AttendanceProtocol.sendGetAttendanceSetting(attendancePM.getCmd15());
                break;
            case 22:    // 设置考勤起止时间
                AttendanceProtocol.sendSetStartEndMinutes(attendancePM.getCmd15(),
                        attendancePM.getCmd46(), attendancePM.getCmd47());
                break;
            case 23:
                // getCmd48 and getCmd49 give the lengths of the two indexed lists; with getCmd48
                // == 2 the group list becomes getIndexedValue50(0) and getIndexedValue50(1), and a
                // count of 0 or less leaves it empty.
                List<Integer> groupList = new ArrayList<>();
                for(int i = 0; i < attendancePM.getCmd48(); i++){
                    groupList.add(attendancePM.getIndexedValue50(i));
                }
                List<Integer> userList = new ArrayList<>();
                for(int i = 0; i < attendancePM.getCmd49(); i++){
                    userList.add(attendancePM.getIndexedValue51(i));
                }
                AttendanceProtocol.sendQueryIsInRule(attendancePM.getCmd15(),
                        attendancePM.getCmd42(), groupList, userList);
                break;
            case 24:
                AttendanceProtocol.sendGetAttendanceStartTimeOneDay(attendancePM.getCmd15());
                break;
            case 25:
                AttendanceProtocol.sendGetMyTodayRecordData(attendancePM.getCmd15());
                break;
            case 26:
                AttendanceProtocol.sendGetSimpleRuleData(attendancePM.getCmd15());
                break;
            case 27:
                // getCmd20Value and getCmd31 bound the requested range; the group is created if
                // missing so sendRecords has an object to work on.
                int enterpriseId = attendancePM.getCmd15();
                AttendanceInfo attendanceInfo = getOrCreateGroup(enterpriseId);
                int from = attendancePM.getCmd20Value();
                int to = attendancePM.getCmd31();
                boolean hasSend;
                if(attendancePM.getFlag59()){
                    attendanceInfo.clearRecords();  // 请求位于起点的数据，请求服务器最新数据
                    hasSend = false;        // 不发送已有数据
                }else{
                    hasSend = attendanceInfo.sendRecords(from, to); // 发送已有数据
                }
                // Any false result, whether forced after clearing or returned by sendRecords,
                // triggers a server request for the same enterprise and range.
                if(!hasSend) {      // 数据未完全包含，请求后台数据
                    AttendanceProtocol.sendGetAttendanceRecordStatusHint(enterpriseId, from, to);
                }
                break;

        }
    }

    /**
     * 保存用户当前定位信息
     *
     * @param pm 定位信息数据
     * */
    private void sendCurrentRecord(AttendancePM pm){
        // Every submission shares the record under id -1, so each call overwrites the previous
        // start time and address before the record is sent.
        AttendanceLocation currentAttendance = getOrCreateRecord(-1);    // 新定位的用户为唯一
        currentAttendance.setStartTime(pm.getIndexedValue17(0));// 设置定位打卡时间
        currentAttendance.setAddressData(pm.getIndexedAddress39(0));  // 设置定位信息
        // 发送设置用户当前位置信息到服务端
        AttendanceProtocol.sendSubmitAttendanceData(pm.getCmd15(), pm.getFlag19(),
                pm.getFlag60(), currentAttendance);
    }

    /**
     * 刷新初始化考勤打卡记录信息，向FG发送信息
     *
     * @param enterpriseId 企业Id
     * @param accountId 排班对象用户Id
     * @param time 指定排班的日期
     * @param todayInit 是否是初始化今日排班信息
     * */
    public void refreshAttendanceRecord(int enterpriseId, int accountId, int time,
                                        boolean todayInit){
        // groupsById is read directly rather than through getOrCreateGroup, so an unknown
        // enterprise only logs and sends nothing, and no empty group is created.
        AttendanceInfo attendanceInfo = groupsById.get(enterpriseId);
        if(attendanceInfo == null){
            AppLogger.logInfo("attendance~",
                    "AttendanceBG(refreshAttendanceRecord) : enterpriseId error: " + enterpriseId);
            return;
        }
        // A null list means no ids for this account and day; then no message reaches the UI at
        // all, not even an empty one.
        ArrayList<Integer> recordIdList = attendanceInfo.findDayTaskIds(accountId, time);
        if(recordIdList == null){
            AppLogger.logInfo("attendance~",
                    "AttendanceBG(refreshAttendanceRecord) : no data: "
                            + accountId + " , " + time);
            return;
        }
        AttendancePM sendPM = AttendancePM.forInitLocalData(enterpriseId, accountId, time);
        sendPM.setFlag53(todayInit);    // 返回的是否是初始化数据
        int recordCount = recordIdList.size();
        int count = 0;
        // count advances only for records that are found, so the slots stay contiguous: with ids
        // 11, 12 and 13 and record 12 missing, 11 and 13 land in slots 0 and 1 and cmd4 becomes 2.
        for(int i = 0; i < recordCount; i++) {     // 向前端发送数据信息
            int taskId = recordIdList.get(i);
            AttendanceLocation attendance = recordsById.get(taskId);
            if(attendance == null) {
                AppLogger.logError("attendance~",
                        "AttendanceBG(refreshAttendanceRecord) no record data: " + enterpriseId
                                + " , " + taskId);
                continue;
            }
            sendPM.setAttendanceRecord(count++, attendance);
        }
        // Set after the loop because it must equal the number of filled slots, which can be
        // smaller than recordCount.
        sendPM.setCmd4(count); // 设置请求的任务数量
        m_service.sendPm(sendPM);
    }

    /**
     * 我的考勤请求列表
     *
     * @param enterpriseId 企业Id
     * @param accountId 用户Id
     * */
    public void refreshAppealsList(int enterpriseId, int accountId){
        AttendanceInfo attendanceInfo = groupsById.get(enterpriseId);
        if(attendanceInfo == null){
            AppLogger.logInfo("attendance~",
                    "AttendanceBG(refreshAppealsList) : enterpriseId error: " + enterpriseId);
            return;
        }
        // The ids come from the group but are resolved against appealsById, not recordsById.
        ArrayList<Integer> eventIds = attendanceInfo.findRuleDayIds(accountId);
        if(eventIds == null){
            AppLogger.logInfo("attendance~",
                    "AttendanceBG(refreshAppealsList) :no appeals data "
                            + enterpriseId + " , " + accountId);
            return;
        }
        AttendancePM sendPM = AttendancePM.forSimple(enterpriseId, accountId);
        int count = 0;
        // Same dense packing as refreshAttendanceRecord; cmd21 carries the number of appeals
        // actually placed.
        for (Integer eventId: eventIds){
            AttendanceConfig appeal = getAppeal(eventId);
            if(appeal == null) {
                AppLogger.logError("attendance~",
                        "AttendanceBG(refreshAttendanceRecord) no record data: " + enterpriseId
                                + " , " + eventId);
                continue;
            }
            sendPM.setAppealData(count++, appeal);
        }
        sendPM.setCmd21(count);
        m_service.sendPm(sendPM);
    }

    /**
     * 刷新指定企业所有处理中或已处理的请求数据，向FG发送
     *
     * @param enterpriseId 企业Id
     * @param isProcess 是否为处理中
     * */
    public void refreshProcessAppealsList(int enterpriseId, boolean isProcess) {
        AttendanceInfo attendanceInfo = groupsById.get(enterpriseId);
        if (attendanceInfo == null) {
            AppLogger.logInfo("attendance~",
                    "AttendanceBG(refreshProcessAppealsList) : enterpriseId error: " + enterpriseId);
            return;
        }
        // isProcess selects which id list the group returns, in process or already handled; a null
        // list ends the call with nothing sent.
        ArrayList<Integer> eventIds = attendanceInfo.findIdList(isProcess);
        if (eventIds == null) {
            AppLogger.logInfo("attendance~",
                    "AttendanceBG(refreshProcessAppealsList) : no data error: " + enterpriseId);
            return;
        }
        // 根据处理序号向FG发送信息
        AttendancePM sendPM = AttendancePM.forChatMsg(enterpriseId, isProcess);
        int appealCount = eventIds.size();
        int count = 0;
        for (int i = 0; i < appealCount; i++) {       // 向前端发送处理中或已经处理的请求
            int eventId = eventIds.get(i);
            AttendanceConfig appeal = getAppeal(eventId);
            if (appeal == null) {
                AppLogger.logError("attendance~",
                        "AttendanceBG(refreshAttendanceRecord) no record data: " + enterpriseId
                                + " , " + eventId);
                continue;
            }
            sendPM.setAppealData(count++, appeal);
        }
        sendPM.setCmd21(count); // 设置请求的考勤数量
        m_service.sendPm(sendPM);
    }

    /**
     * 刷新考勤记录详细数据
     *
     * @param taskId 考勤id
     * */
    public void refreshAttendanceRecordDetail(int taskId){
        // The message is built before the lookup but is sent only when the record exists; a miss
        // logs an error and the UI receives nothing.
        AttendancePM sendPM = AttendancePM.forMyInfo(taskId);
        AttendanceLocation attendance = recordsById.get(taskId);
        if(attendance == null) {
            AppLogger.logError("attendance~",
                    "AttendanceBG(refreshAttendanceRecordDetail) no record data: "
                            + taskId);
            return;
        }
        // Exactly one record goes out, in slot 0, so the count is fixed at 1.
        sendPM.setCmd4(1);
        sendPM.setAttendanceRecord(0, attendance);
        m_service.sendPm(sendPM);
    }

    /**
     * 根据请求类型和处理状态过滤我的请求列表
     * @param enterpriseId 企业id
     * @param applyType 请求类型
     * @param aduitper 过滤状态
     * */
    private void filterMyAppeals(int enterpriseId, int applyType, int aduitper){
        // -1 in both filters means no filter, which is answered by the unfiltered list for the
        // session's own account.
        if(applyType == -1 && aduitper == -1){      // 无过滤条件，请求根数据
            refreshAppealsList(enterpriseId, m_service.getSessionState().msgKey);
            return;
        }
        AttendanceInfo attendanceInfo = groupsById.get(enterpriseId);
        if(attendanceInfo == null){
            AppLogger.logError("attendance~",
                    "AttendanceBG(filterMyAppeals) : enterpriseId error: " + enterpriseId);
            return;
        }
        // The account is always the session's msgKey, so only the current user's own appeals are
        // filtered.
        ArrayList<Integer> appealIds = attendanceInfo.findRuleDayIds(m_service.getSessionState().msgKey);
        if(appealIds == null){
            AppLogger.logError("attendance~", "AttendanceBG(filterMyAppeals) :" +
                    "no my appeals data " + enterpriseId);
            return;
        }
        AttendancePM sendPM = AttendancePM.forSimple(enterpriseId, m_service.getSessionState().msgKey);
        // The filter values travel with the list in cmd38 and cmd37.
        sendPM.setCmd38(applyType);
        sendPM.setCmd37(aduitper);
        int count = 0;
        for (Integer appealId: appealIds){
            AttendanceConfig appeal = getAppeal(appealId);
            if(appeal == null) {
                AppLogger.logError("attendance~",
                        "AttendanceBG(filterMyAppeals) no record data: " + enterpriseId
                                + " , " + appealId);
                continue;
            }
            // applyType is compared with getFromTime and aduitper goes through matchesFilter
            // against getToTime; -1 on either side skips that check, so applyType 2 with aduitper
            // -1 keeps every appeal whose getFromTime is 2.
            if((applyType == -1 || appeal.getFromTime() == applyType) &&
                    (aduitper == -1 || matchesFilter(aduitper, appeal.getToTime()))){
                sendPM.setAppealData(count++, appeal);
            }
        }
        sendPM.setCmd21(count);
        m_service.sendPm(sendPM);
    }

    /**
     * 根据请求类型过滤处理中、及已处理请求列表
     *
     * @param enterpriseId 企业id
     * @param isProcess 是否是处理中（true:处理中，false:已处理）
     * @param state 过滤类型
     * */
    private void filterProcessAppeals(int enterpriseId, boolean isProcess, int state){
        // -1 means no state filter, so the unfiltered refresh is reused unchanged.
        if(state == -1){    // 无状态
            refreshProcessAppealsList(enterpriseId, isProcess);
            return;
        }
        AttendanceInfo attendanceInfo = groupsById.get(enterpriseId);
        if(attendanceInfo == null){
            AppLogger.logInfo("attendance~",
                    "AttendanceBG(filterProcessAppeals) : enterpriseId error: "
                            + enterpriseId);
            return;
        }
        ArrayList<Integer> eventIds = attendanceInfo.findIdList(isProcess);
        if(eventIds == null){
            AppLogger.logInfo("attendance~",
                    "AttendanceBG(filterProcessAppeals) : no data error: " + enterpriseId);
            return;
        }
        // 根据状态向FG发送信息
        AttendancePM sendPM = AttendancePM.forChatMsg(enterpriseId, isProcess);
        // The requested state is carried in cmd37 next to the filtered list.
        sendPM.setCmd37(state);
        int count = 0;
        for(Integer eventId: eventIds){
            AttendanceConfig appeal = getAppeal(eventId);
            if(appeal == null) {    // 无对应事件
                AppLogger.logError("attendance~",
                        "AttendanceBG(refreshAttendanceRecord) no record data: " + enterpriseId
                                + " , " + eventId);
                continue;
            }
            // Appeals whose getToTime does not match are left out, and the slots stay contiguous
            // because count advances only on a match.
            if(matchesFilter(state, appeal.getToTime())){
                sendPM.setAppealData(count++, appeal);
            }
        }
        sendPM.setCmd21(count);
        m_service.sendPm(sendPM);
    }

    /**
     * 数据是否符合过滤条件
     *
     * @param filterState 过滤状态
     * @param dataState 数据状态
     *
     * @return true:满足过滤条件
     * */
    private boolean matchesFilter(int filterState, int dataState) {
        // Filter values 4 and 5 each cover several data states, and any other value must match
        // exactly: filter 4 is tested against 4 and 8, filter 5 against 5, 6 and 7, and filter 3
        // accepts only 3.
        switch (filterState){
            case 4:
                return CommonUtils.containsValue(dataState, 4, 8);

            case 5:
                return CommonUtils.containsValue(dataState, 5, 6, 7)
                        ;
            default:
                return filterState == dataState;
        }
    }
    /**
     * 处理企业使用考勤最新数据
     *
     * @param enterpriseId 企业Id
     * @param hasPermission 用户是否有权限使用
     * */
    public void notifyAdmitOfAttendanceGroup(int enterpriseId, boolean hasPermission) {
        // With permission the server is always asked and no cached answer is sent.
        if (hasPermission) {   // 有使用权限
            AttendanceProtocol.sendGetIsAdmitOfAttendanceGroup(enterpriseId);
            return;
        }
        // Without permission, an unknown enterprise only logs and returns; no server request is
        // made.
        AttendanceInfo attendanceInfo = groupsById.get(enterpriseId);
        if (attendanceInfo == null) {
            AppLogger.logInfo("attendance~",
                    "AttendanceBG(notifyFGIsAdmitOfAttendanceGroup) : enterpriseId error: " + enterpriseId);
            return;
        }
        // Each flag has three states: -1 means not yet known and forces a server request, 1
        // becomes true and any other value becomes false.
        byte isRemindFlag = attendanceInfo.getRemindFlag();//根据企业Id获取旗标位
        byte isAuditFlag = attendanceInfo.getReportFlag();
        if (isRemindFlag == -1
                || isAuditFlag == -1) { // 需重新请求数据
            AttendanceProtocol.sendGetIsAdmitOfAttendanceGroup(enterpriseId);
            return;
        }
        AttendancePM sendPM = AttendancePM.forRemind(enterpriseId);   // 向FG发送最新数据
        sendPM.setFlag40(isRemindFlag == 1);
        sendPM.setFlag41(isAuditFlag == 1);
        m_service.sendPm(sendPM);
    }
}
