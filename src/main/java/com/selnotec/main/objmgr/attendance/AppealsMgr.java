/*
 * Keeps three attendance-appeal lists for one enterprise and user: the user's own applications,
 * records waiting on the user, and records awaiting approval. The request methods send
 * AttendancePM tasks through the activity and store the filter each list was last asked for. The
 * handlers set up by registerListeners accept a reply only when its enterprise, user and filter
 * values match those stored ones, so replies to superseded filters are dropped. All three lists
 * share one record cache keyed by record id, and each record points at a MonthViewData from a
 * person cache that contact-info replies update in place. Changes are announced with the tags
 * "0/", "1/" and "2/" for the own, approval and waiting lists, and nothing is applied until
 * registerListeners has run.
 */
package com.selnotec.main.objmgr.attendance;

import android.os.Message;
import android.support.annotation.NonNull;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.AttendanceRecordData;
import com.selnotec.main.viewData.MonthViewData;

import java.util.Hashtable;

/** 管理考勤申诉（我的申请、待本人处理、待审批）*/
public class AppealsMgr extends ListenerHolder {

    private int enterpriseId;
    private int userId;

    /**
     * Person items keyed by ChatTarget.makeHashKey; contact-info replies look items up here by
     * their getText(i) strings, so only items whose keys match those strings are ever refreshed.
     */
    private Hashtable<String, MonthViewData> itemCache;

    /**
     * One AttendanceRecordData per record id, shared by all three lists, so an update made through
     * one list is seen in every list holding that id; entries are only added here, never removed.
     */
    private Hashtable<Integer, AttendanceRecordData> recordCache;

    // 我的申请的所有考勤记录
    private HashList<Integer, AttendanceRecordData> allRecords;
    // 待本人处理的考勤记录
    private HashList<Integer, AttendanceRecordData> plainRecords;
    // 待审批记录
    private HashList<Integer, AttendanceRecordData> flaggedRecords;

    // 最近一次所处的申诉界面
    private int filterState;
    // 我的申请的筛选条件
    private int filterStatus;
    /**
     * filterStatus and filterType start at -1, meaning no filter has been chosen; the own-list
     * reply handler compares them with cmd38 and cmd37 of each reply.
     */
    private int filterType;
    // 待本人处理的筛选条件
    private int processStatus;
    // 待审批的筛选条件
    private int appealStatus;

    /**
     * Every filter value starts at -1 so that requestAppealsList and requestProcessList send their
     * unfiltered requests until a filter has been chosen.
     */
    public AppealsMgr(int enterpriseId, int userId) {
        this.enterpriseId = enterpriseId;
        this.userId = userId;
        filterState = -1;
        filterStatus = -1;
        filterType = -1;
        processStatus = -1;
        appealStatus = -1;
        itemCache = new Hashtable<>();
        recordCache = new Hashtable<>();
        allRecords = new HashList<>();
        plainRecords = new HashList<>();
        flaggedRecords = new HashList<>();
    }

    //region 基本信息
    public int getEnterpriseId() {
        return enterpriseId;
    }

    public int getUserId() {
        return userId;
    }
    //endregion

    public int getFilterState() {
        return filterState;
    }

    public void setFilterState(int filterState) {
        this.filterState = filterState;
    }

    /**
     * Stores a new own-list filter and requests the filtered list; an identical status and type
     * pair is ignored, so repeated UI callbacks send nothing. The values are stored before the
     * reply arrives, which is what lets the reply handler match it.
     */
    public void notifyFilterChanged(BaseActivity activity, int status, int type) {
        if (filterStatus == status && filterType == type) {
            return;
        }

        AppLogger.logFatal("attendance~","AttendanceAppealsFG(notifyBGFilterMyAppealsList) : " + status + " , " + type);
        filterStatus = status;
        filterType = type;

        activity.addTask(AttendancePM.forRtv(enterpriseId, status, type));
    }

    /**
     * wantApprove picks which stored value is compared and replaced: appealStatus for the approval
     * list, processStatus for the waiting list. Example: with appealStatus 2, a call with true and
     * 2 returns at once, while false and 2 sets processStatus (if it is not already 2) and sends a
     * request.
     */
    public void notifyProcessFilterChanged(BaseActivity activity, boolean wantApprove, int filterOption) {
        AppLogger.logFatal("attendance~", "AttendanceAppealsFG(notifyBGFilterProcessList) : " + appealStatus + " , "
                + processStatus + " , " + filterOption + " , " + wantApprove);

        if (wantApprove) {
            if (appealStatus == filterOption) {
                return;
            }
            appealStatus = filterOption;
        } else {
            if (processStatus == filterOption) {
                return;
            }
            processStatus = filterOption;
        }

        activity.addTask(AttendancePM.forAddFriend(enterpriseId, wantApprove, filterOption));
    }

    /**
     * Sends the unfiltered own-list request only while no filter has been stored, and returns
     * whether it sent; once notifyFilterChanged has stored a filter, this returns false and sends
     * nothing.
     */
    public boolean requestAppealsList(BaseActivity activity) {
        if (filterStatus == -1 && filterType == -1) {
            activity.addTask(AttendancePM.forSimple(enterpriseId, userId));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false without sending once the chosen list has a filter other than -1; otherwise
     * sends the unfiltered request for that list and returns true.
     */
    public boolean requestProcessList(BaseActivity activity, boolean wantApprove) {
        AppLogger.logFatal("attendance~", "AttendanceAppealsFG(notifyBGProcessList) : " + wantApprove);

        if (wantApprove) {
            if (appealStatus != -1) {
                return false;
            }
        } else {
            if (processStatus != -1) {
                return false;
            }
        }

        activity.addTask(AttendancePM.forChatMsg(enterpriseId, wantApprove));

        return true;
    }

    @NonNull
    private MonthViewData getOrCreateItem(int userId) {
        // The key differs depending on whether the id is this manager's own user, and it has to
        // equal the text that contact-info replies carry for the lookup in the handler below to
        // find the item.
        String hashKey = ChatTarget.makeHashKey(userId == this.userId ? 99 : 0, userId);
        MonthViewData item = itemCache.get(hashKey);
        if (item == null) {
            item = new MonthViewData(hashKey);
            itemCache.put(hashKey, item);
        }

        return item;
    }

    public HashList<Integer, AttendanceRecordData> getAllRecords() {
        return allRecords;
    }

    public HashList<Integer, AttendanceRecordData> getRecords(boolean wantApprove) {
        return wantApprove ? flaggedRecords : plainRecords;
    }

    @NonNull
    private AttendanceRecordData getOrCreateRecord(int recId, int userId) {
        AttendanceRecordData record = recordCache.get(recId);
        if (record == null) {
            record = new AttendanceRecordData(recId);
            record.setRecord(getOrCreateItem(userId));
            recordCache.put(recId, record);
        }

        return record;
    }

    /**
     * Copies the row at index of a reply into record; list replies use each row index and
     * single-record updates use index 0, so every path sets the same four fields.
     */
    private void fillRecord(AttendanceRecordData record, int index, AttendancePM response) {
        record.setExtraStatus(response.getIndexedValue23(index));
        record.setCancelReason(response.getIndexedValue24(index));
        record.setStatusType(response.getIndexedValue25(index));
        record.setGroupId(response.getIndexedValue5(index));
    }

    /** 处理服务器返回的待处理或待审批流程，待本人处理时返回条数，否则返回 -1 */
    public int handleProcessAppeals(AttendancePM response) {
        // Returns -1 for any sub-command other than 7, for another enterprise, and for a stale
        // filter, so only an applied waiting-list reply yields a count.
        if (response.getSubCMD() != 7) {
            return -1;
        }

        AppLogger.logFatal("attendance~", "AttendanceRecordFG(respondProcessAppealsList)" + response.getCmd15()
                + " , " + response.getCmd21());

        if (enterpriseId != response.getCmd15()) {
            AppLogger.logInfo("attendance~", "AttendanceAppealsFG(respondProcessAppealsList)" + enterpriseId + " , " + response.getCmd15());
            return -1;
        }

        boolean wantApprove = response.getFlag26();
        // The reply's flag picks which stored filter to check; cmd37 must equal it, so a reply for
        // an older filter of the same list is discarded.
        int filterOption = wantApprove ? appealStatus : processStatus;

        if (filterOption != response.getCmd37()) {
            AppLogger.logInfo("attendance~", "AttendanceAppealsFG(respondProcessAppealsList)type : " + wantApprove + " , " + response.getCmd37());
            return -1;
        }

        AppLogger.logFatal("attendance~", "AttendanceAppealsFG(respondProcessAppealsList)" + wantApprove);

        HashList<Integer, AttendanceRecordData> records = getRecords(wantApprove);
        // The list is rebuilt in reply order, but records come from the shared cache, so ids that
        // stay listed keep the same objects.
        records.clear();
        int size = response.getCmd21();
        for (int i = 0; i < size; i++) {
            int recId = response.getIndexedValue22(i);
            // This local userId shadows the field: each row carries its own person id, unlike the
            // own-list reply, which binds every row to the manager's user.
            int userId = response.getIndexedValue27(i);
            AttendanceRecordData record = getOrCreateRecord(recId, userId);
            fillRecord(record, i, response);
            records.putLast(recId, record);
        }
        notifyDataChanged(wantApprove ? "1/" : "2/");
        // Example: a waiting-list reply with 5 rows returns 5, while the same reply for the
        // approval list returns -1.
        int actionType = wantApprove ? -1 : size;

        return actionType;
    }

    //region 监听
    public void registerListeners(BaseActivity activity) {

        // 处理后台回来的数据
        activity.registerHandler(44, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                AttendancePM response = AttendancePM.fromBundle(msg.getData());

                switch (response.getSubCMD()) {

                    // 我的申请列表
                    case 6:
                        AppLogger.logFatal("attendance~", "AttendanceRecordFG(SUB_GET_APPEALS_LIST) : "
                                + response.getCmd15() + " , " + response.getCmd3() + " , " + response.getCmd21());

                        // The own-list reply is applied only if enterprise, user, status filter
                        // and type filter all match the stored values; the first mismatch is
                        // logged and the reply dropped.
                        if (enterpriseId != response.getCmd15()) {
                            AppLogger.logInfo("attendance~", "AttendanceAppealsFG(SUB_GET_APPEALS_LIST)enterprise : " + enterpriseId + " , " + response.getCmd15());
                            break;
                        }

                        if (userId != response.getCmd3()) {
                            AppLogger.logInfo("attendance~", "AttendanceAppealsFG(SUB_GET_APPEALS_LIST)user id : " + userId + " , " + response.getCmd3());
                            break;
                        }

                        if (filterStatus != response.getCmd38()) {
                            AppLogger.logInfo("attendance~", "AttendanceAppealsFG(SUB_GET_APPEALS_LIST)filter status: " + filterStatus + " , " + response.getCmd38());
                            break;
                        }

                        if (filterType != response.getCmd37()) {
                            AppLogger.logInfo("attendance~", "AttendanceAppealsFG(SUB_GET_APPEALS_LIST)filter type : " + filterType + " , " + response.getCmd37());
                            break;
                        }

                        // 校验通过，更新列表
                        allRecords.clear();
                        int size = response.getCmd21();
                        for (int i = 0; i < size; i++) {
                            int recId = response.getIndexedValue22(i);
                            // Every row is bound to the manager's own user here, not to a per-row
                            // id.
                            AttendanceRecordData record = getOrCreateRecord(recId, userId);
                            fillRecord(record, i, response);
                            allRecords.putLast(recId, record);
                        }
                        notifyDataChanged("0/");
                        break;

                    // 单条申诉状态更新，刷新包含此条记录的列表
                    case 11:
                        // Only row 0 is read. A record missing from the cache is ignored; a cached
                        // one is refilled and each list holding it gets its own change notice, so
                        // one update can send up to three.
                        int recId = response.getIndexedValue22(0);
                        AttendanceRecordData record = recordCache.get(recId);
                        if (record != null) {
                            fillRecord(record, 0, response);
                            if (allRecords.containsKey(recId)) {
                                notifyDataChanged("0/");
                            }

                            if (flaggedRecords.containsKey(recId)) {
                                notifyDataChanged("1/");
                            }

                            if (plainRecords.containsKey(recId)) {
                                notifyDataChanged("2/");
                            }
                        }
                        break;
                }
            }
        });

        // 好友信息更新
        activity.registerHandler(2, new CmdListener() {
            @Override
            public void onMessage (Message msg){

                // Only sub-command 3 is handled; each row refreshes the cached person item whose
                // key equals getText(i), and rows with no cached item are skipped.
                ObjectInfoMessage returnPM = ObjectInfoMessage.fromBundle(msg.getData());
                int subCMD = returnPM.getSubCMD();
                if (subCMD != 3) return;

                boolean needUpdate = false;
                int size = returnPM.getLevel();
                for (int i = 0; i < size; i++) {
                    String order = returnPM.getText(i);
                    MonthViewData contact = itemCache.get(order);
                    if (contact != null) {
                        contact.setLabel(returnPM.getTitle(i));
                        contact.setCustomText(returnPM.getRemark(i));
                        contact.setSubtitle(returnPM.getUrl(i));
                        contact.setTitle(returnPM.getImageUrl(i));
                        contact.setMemo(returnPM.getIconUrl(i));

                        // Per-day titles are filled and the item marked loaded only when the
                        // reply's primary flag is set; otherwise only the basic text fields
                        // change.
                        if (returnPM.getPrimaryFlag()) {
                            int mapSize = returnPM.getCapacity(i);
                            for (int j = 0; j < mapSize; j++) {
                                contact.getOrCreateDay(returnPM.getSubValue(i, j)).setTitle(returnPM.getSubLabel(i, j));
                            }
                            contact.setLoaded(true);
                        }

                        needUpdate = true;
                    }
                }

                // Person items are shared by records in all three lists, so any hit refreshes all
                // three.
                if (needUpdate) {
                    notifyDataChanged("0/");
                    notifyDataChanged("2/");
                    notifyDataChanged("1/");
                }
            }
        });
    }
    //endregion
}
