/*
 * Runs a work-task screen with three pages (list, edit and members), each hosted in its own root
 * layout and switched by `mode`. `attachActivity` must run before `onCreateView`. It reads the
 * handled user and date from the app cache, builds the member list and the three child views, and
 * queues the first topic request. Replies arrive on handlers 34, 13 and 37. They refresh the task
 * from server rows, rebuild members from a group, and drive attachment uploads behind a progress
 * dialog. `submitState` blocks duplicate create, delete and group submissions; a timed waiting
 * dialog resets it.
 */
package com.selnotec.main.view.workCalendar;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.workCalendar.WorkTaskActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.objmgr.WebBrowserManager;
import com.selnotec.main.objmgr.list.AppViewData;
import com.selnotec.main.objmgr.workCalendar.WorkTaskMemberList;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.TopicRequest;
import com.selnotec.main.processPM.WebFileMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.AttachmentInfo;
import com.selnotec.main.viewData.MonthViewData;
import com.selnotec.main.viewData.RemindRepeatData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.newDialog.CommonDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkTaskView extends BaseView {
    public WorkTaskView() {
        setLayoutRes(R.layout.act_work_task);
    }

    /**
     * The task is stored before `attachActivity` because attaching reads it right away (its
     * interval, selected index and the child view constructors), so a null task there would fail.
     */
    public static WorkTaskView create(BaseActivity activity, @NonNull RemindRepeatData workTask) {
        WorkTaskView view = new WorkTaskView();
        view.workTask = workTask;
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // The cast throws if the host activity is any other type, so this view can only be
        // attached to a `WorkTaskActivity`.
        activity148 = (WorkTaskActivity) activity;
        AppViewData appViewData = activity148.getMainApp().getCacheManager();
        int currentUid = activity148.getMainApp().getUserViewData().getIndex();
        // The cache's target id and sort order are reused as the handled user and the work date;
        // the log formats the date with `formatSeconds`, so it is held in seconds.
        workHandleUid = appViewData.getTargetId();
        workDate = appViewData.getSortOrder();
        AppLogger.logFatal("workCalendar~", "WorkTaskView(setActivity) : uidOfWorkHandle: " + workHandleUid
        + " , theDateOfTheWork: " + workDate + " , " + TimeUtil.formatSeconds(workDate, "yyyy-MM-dd HH:mm"));
        // The count is consumed once: it is copied here and the cache value is reset to 0, so a
        // later attach reading the same cache starts with nothing pending.
        pendingInitCount = appViewData.getSelectedIndex();
        appViewData.setSelectedIndex(0);

        // The member list must exist before `initMembers`, which looks up the member entry for the
        // task's interval.
        memberManager = new WorkTaskMemberList(currentUid, workTask);
        memberManager.registerHandlers(activity148);
        initMembers();
        taskListView = new TaskListView(this, workTask);
        taskEditView = new TaskEditView(this, workTask);
        taskMemberView = new TaskMemberView(this, workTask);
        activity148.addTask(TopicRequest.ofTopicId(workTask.getSelectedIndex()));
        taskListView.setActivity(activity148);
        taskEditView.setActivity(activity148);
        taskMemberView.setActivity(activity148);
        super.attachActivity(activity);
        uploadManager = activity.getMainApp().getWebBrowserManager();
    }

    private WorkTaskActivity activity148 = null;

    private RelativeLayout layoutRoot1 = null;
    private RelativeLayout layoutRoot2 = null;
    private RelativeLayout layoutRoot3 = null;

    private WaitDialog loadingPopup = null;

    private TaskListView taskListView = null;
    private TaskEditView taskEditView = null;
    private TaskMemberView taskMemberView = null;

    private WorkTaskMemberList memberManager = null;

    /**
     * Page selector: 0 shows the list, 1 and 2 show the edit page (1 sets title mode), and 3 shows
     * the member page; save and resume both branch on it.
     */
    private int mode = 0;
    /**
     * When true, save runs `submitCreate` and uploaded attachments stay local; when false, save
     * offers delete choices and uploads are sent to the server.
     */
    private boolean editing = false;
    private RemindRepeatData workTask = null;
    private int workDate = 0;
    private int workHandleUid = 0;
    /**
     * 0 is idle, 1 is creating, 2 is deleting, 3 is locked by `tryLockSubmit`; replies and the
     * waiting-dialog timeout set it back to 0.
     */
    private int submitState = 0;
    /**
     * Nonzero while a group's members are still awaited. Handler 13 sub-command 1 matches it
     * against the id parsed from the reply's hash key, then clears it.
     */
    private int pendingInitCount = 0;
    /**
     * These three are filled only by handler 34 sub-command 19, and `isUploadReady` needs all of
     * them.
     */
    private String uploadKey = null;
    private String uploadUrl = null;
    private String[] uploadUrls = null;
    /**
     * Collects attachments parsed from upload replies; `uploadPending` copies them into the task
     * and then clears it.
     */
    private HashList<Integer, AttachmentInfo> uploadItems = null;
    private CommonDialog uploadDialog = null;
    private WebBrowserManager uploadManager = null;

    /**
     * Queues at most one info request per member entry: a loaded or already-dirty entry returns
     * early, and marking it dirty before queueing makes repeat calls no-ops until its state
     * changes.
     */
    private void initMembers() {
        MonthViewData data = memberManager.getMember(workTask.getInterval());
        if (data.isLoaded() || data.isDirty()) {
            return;
        }
        data.markDirty();
        activity148.addTask(ObjectInfoMessage.createWithTextAndFlag(0, data.getDisplayText(), true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call inflates `rootView`; each child view builds its own view before it is
        // added to the matching root below.
        super.onCreateView(inflater, container, savedInstanceState);
        taskListView.initView();
        taskEditView.initView();
        taskMemberView.initView();
        layoutRoot1 = (RelativeLayout) rootView.findViewById(R.id.layout_main_root1);
        layoutRoot2 = (RelativeLayout) rootView.findViewById(R.id.layout_main_root2);
        layoutRoot3 = (RelativeLayout) rootView.findViewById(R.id.layout_main_root3);
        // each page fills its root (inflated without a parent, a page would take only its content's width)
        ViewGroup.LayoutParams fill = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutRoot1.addView(taskListView.getView(), fill);
        layoutRoot2.addView(taskEditView.getView(), new ViewGroup.LayoutParams(fill));
        layoutRoot3.addView(taskMemberView.getView(), new ViewGroup.LayoutParams(fill));
        return rootView;
    }

    @Override
    protected void registerCallbacks() {
        // Topic replies are dispatched on their sub-command; unknown sub-commands fall through the
        // switch and do nothing.
        registerHandler(34, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                TopicRequest request = TopicRequest.fromBundle(msg.getData());
                switch (request.getSubCMD()) {
                    // Reply to a create request: loading is hidden and the lock released whatever
                    // the result; flag 0 means success and closes the screen.
                    case 0:
                        showLoading(false);
                        submitState = 0;
                        if (request.getFlag26() == 0) {
                            StatisticsHelper.reportCount(10101, 0);
                            activity148.finish();
                            activity148.showMessageRes(R.string.create_work_task_success);
                        } else {
                            activity148.showMessageRes(R.string.create_work_task_fail);
                        }
                        break;

                    // Only the row whose limit equals this task's remind id is applied. Its fields
                    // overwrite the task's own, and the list page is refreshed even when no row
                    // matched.
                    case 2:
                        int rowNum = request.getPageSize();
                        for (int i = 0; i < rowNum; ++i) {
                            if (request.getLimit(i) != workTask.getRemindId()) {
                                continue;
                            }
                            workTask.clearCompleted();
                            workTask.clearItems();
                            workTask.setInterval(request.getStatus(i));
                            workTask.setName(request.getTitle(i));
                            workTask.setLabel(request.getLabel(i));
                            workTask.setMaxOccurrences(request.getOwnerId(i));
                            workTask.setStartLimit(request.getBase(i));
                            workTask.setEndLimit(request.getBound(i));
                            workTask.setPendingIndex(request.getKind(i));
                            workTask.setOrderIndex(request.getIndex(i));
                            // `days` stays null when the row carries no day count, so
                            // `setRepeatWithDays` gets null rather than an empty list.
                            UniqueList<Integer> days = null;
                            int dayNum = request.getCountA(i);
                            if (dayNum > 0) {
                                days = new UniqueList<>();
                                for (int j = 0; j < dayNum; ++j) {
                                    days.add(request.getSubItem(i, j));
                                }
                            }
                            workTask.setRepeatWithDays(request.getFlags(i), days);
                            int typeNum = request.getExtra(i);
                            // The existing map is cleared in place and a new one is created only
                            // when values arrive. Types with no values are skipped: with two types
                            // holding 3 and 0 values, only the first is stored, with 3 days.
                            HashList<Integer, UniqueList<Integer>> dayValues = workTask.getDayValues();
                            if (dayValues != null) {
                                dayValues.clear();
                            }
                            if (typeNum > 0) {
                                if (dayValues == null) {
                                    dayValues = new HashList<>();
                                    workTask.setDayValues(dayValues);
                                }
                                for (int j = 0; j < typeNum; ++j) {
                                    int repeatType = request.getSlot40(i, j);
                                    int dayValueNum = request.getSlot41(i, j);
                                    if (dayValueNum < 1) {
                                        continue;
                                    }
                                    days = new UniqueList<>();
                                    dayValues.putLast(repeatType, days);
                                    for (int k = 0; k < dayValueNum; ++k) {
                                        days.add(request.getNested(i, j, k));
                                    }
                                }
                            }
                            // Each user id listed in count B is removed from the task's completed
                            // set.
                            int removeNum = request.getCountB(i);
                            for (int j = 0; j < removeNum; ++j) {
                                int userId = request.getMapped(i, j);
                                workTask.unmarkCompleted(userId);
                            }
                            // Attachments are rebuilt from the row, one `AttachmentInfo` per item
                            // keyed by its code; the task's old items were cleared above.
                            int itemNum = request.getSlot58(i);
                            for (int j = 0; j < itemNum; ++j) {
                                int code = request.getSlot51(i, j);
                                AttachmentInfo item = new AttachmentInfo(code);
                                item.setOffset(request.getSlot52(i, j));
                                item.setFileName(request.getText53(i, j));
                                AppLogger.logFatal("workCalendar~", "WorkTaskView(onBackGroundMsg, SUB_UPDATE_WORK_TASK_ITEM) : " + item.getFileName());
                                item.setRawUrl(request.getText54(i, j));
                                item.setResId(request.getSlot55(i, j));
                                item.setLength(request.getSlot56(i, j));
                                item.setMode(request.getSlot57(i, j));
                                item.setThumbnail(request.getText59(i, j));
                                workTask.addItem(code, item);
                            }
                            workTask.setEnabled(true);
                        }
                        taskListView.refresh();
                        break;

                    // Upload credentials are accepted only for this task's selected index, so
                    // replies for other topics are ignored.
                    case 19:
                        if (workTask.getSelectedIndex() == request.getValue62()) {
                            uploadKey = request.getText49();
                            uploadUrl = request.getText60();
                            uploadUrls = request.getStringArray50();
                            AppLogger.logFatal("workCalendar~", "WorkTaskView(onBackGroundMsg, SUB_WANGPAN_KEY_URLS) : size: " + uploadUrls.length);
                        }
                        break;

                    case 11:
                        activity148.showMessage(request.getLabel(0));
                        break;

                    case 3:
                        showLoading(false);
                        submitState = 0;
                        if (request.getFlag26() == 0) {
                            activity148.finish();
                            activity148.showMessageRes(R.string.remind_opt_delete_success);
                        } else {
                            activity148.showMessageRes(R.string.remind_opt_delete_fail);
                        }
                        break;

                    // `return` leaves the listener for other tasks; `getFlag43` chooses the
                    // success or failure message.
                    case 14:
                        if (workTask.getRemindId() != request.getLimit(0)) {
                            return;
                        }
                        int resId = request.getFlag43() ? R.string.remind_success : R.string.remind_fail;
                        activity148.showMessageRes(resId);
                        break;

                    // For this task only, the reply's label is shown, followed by the prohibit
                    // dialog.
                    case 21:
                        if (workTask.getRemindId() != request.getLimit(0)) {
                            return;
                        }
                        activity148.showMessage(request.getLabel(0));
                        activity148.showProhibitDialog();
                        break;

                }
            }
        });

        registerHandler(13, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CreateGroupProcess createProcess = CreateGroupProcess.fromBundle(msg.getData());
                switch (createProcess.getSubCMD()) {
                    // Acts only while `tryLockSubmit` holds the lock (state 3). It releases the
                    // lock and opens the chat named by the reply's hash key and name.
                    case 7:
                        if (submitState != 3) {
                            return;
                        }
                        submitState = 0;
                        showLoading(false);
                        String hashKey = createProcess.getHashKey();
                        String groupName = createProcess.getName();
                        ActivitySwitcher.preSwitchToChat(activity148, hashKey, groupName);
                        break;

                    // Applied only to the group this view is waiting for. Completed members are
                    // rebuilt from the member names, with the current user's entry flagged true.
                    // Clearing `pendingInitCount` then lets `submitCreate` proceed.
                    case 1:
                        hashKey = createProcess.getHashKey();
                        if (pendingInitCount != ChatTarget.parseId(hashKey)) {
                            return;
                        }
                        int memberNum = createProcess.getMemberNum();
                        AppLogger.logFatal("workCalendar~", "WorkTaskView(onBackGroundMsg, SUB_ALL_MEMBERS) : disGroup member num" + memberNum);
                        // Stays -1 when there is no user data, so the self flag below is set only
                        // for a member whose id equals -1.
                        int myOwnId = -1;
                        UserViewData user = activity148.getMainApp().getUserViewData();
                        if (user != null) {
                            myOwnId = user.getIndex();
                        }
                        workTask.clearCompleted();
                        memberManager.clearPending();
                        for (int i = 0; i < memberNum; ++i) {
                            String name = createProcess.getMemberName(i);
                            int userId = ChatTarget.parseId(name);
                            workTask.setCompleted(userId, userId == myOwnId);
                            memberManager.showMember(activity148, userId);
                        }
                        pendingInitCount = 0;
                        taskListView.notifyMembersChanged();
                        break;

                }
            }
        });

        registerHandler(37, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                WebFileMessage fileMessage = WebFileMessage.fromBundle(msg.getData());
                int ret;
                switch (fileMessage.getSubCMD()) {
                    // One file result. On success the response is a JSON array, and each object
                    // becomes an `AttachmentInfo` keyed by affixId. The keys map across: fileName
                    // goes to the raw url, fileId to the file name, fileSize to the res id and
                    // createTime to the length. A parse error keeps the entries read so far.
                    case 0:
                        ret = fileMessage.getRet();
                        String xml;
                        if (ret == 0) {
                            try {
                                WebDataHolder responseData = fileMessage.getWebData();
                                JSONArray array = new JSONArray(responseData.m_packStr);
                                int count = array.length();
                                UserViewData user = activity148.getMainApp().getUserViewData();
                                for (int i = 0; i < count; ++i) {
                                    JSONObject item = array.getJSONObject(i);
                                    int id = item.optInt("affixId", 0);
                                    AttachmentInfo info = new AttachmentInfo(id);
                                    info.setRawUrl(item.optString("fileName", ""));
                                    info.setOffset(10000);
                                    info.setFileName(item.optString("fileId", ""));
                                    info.setResId(item.optInt("fileSize", 0));
                                    info.setLength(item.optInt("createTime", 0));
                                    info.setMode(user.getIndex());
                                    info.setOffset(user.getOffset());
                                    if (uploadItems == null) {
                                        uploadItems = new HashList<>();
                                    }
                                    uploadItems.putLast(info.getCode(), info);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Counting and finishing happen only while the upload dialog is showing.
                        // The batch ends at the last path: with 3 attachments, index 2 gives 2 + 1
                        // < 3, which is false, so it finishes. The failure count is shown and
                        // reset, then the collected items are applied.
                        if (uploadDialog == null || !uploadDialog.isShowing()) {
                            return;
                        }
                        if (ret != 0) {
                            uploadManager.counter = uploadManager.counter + 1;
                        }
                        if (fileMessage.getCurIndex() + 1 < uploadManager.attachments.size()) {
                            return;
                        }
                        uploadDialog.dismiss();
                        if (uploadManager.counter > 0) {
                            xml = activity148.getStringRes(R.string.some_files_fail_to_upload);
                            activity148.showMessage(String.format(xml, uploadManager.counter));
                        }
                        uploadManager.counter = 0;
                        uploadPending(false);
                        break;

                    // Progress updates the dialog text with the total count and the current index,
                    // plus the percentage.
                    case 8:
                        int index = fileMessage.getCurIndex();
                        int percent = fileMessage.getProgress();
                        if (uploadDialog != null) {
                            xml = activity148.getStringRes(R.string.web_attach_upload_count_hint);
                            uploadDialog.updateProgress(String.format(xml, uploadManager.attachments.size(), index), percent);
                        }
                        break;

                    // Sub-commands 5 and 6 only record file paths in the manager, one at a time or
                    // as a map.
                    case 5:
                        uploadManager.putAttachPath(fileMessage.getId(), fileMessage.getItem().getFilePath());
                        break;

                    case 6:
                        uploadManager.putAttachPaths(fileMessage.getPathMap());
                        break;

                    // A fresh list of paths starts a batch. An empty or null list shows nothing;
                    // otherwise any old dialog is replaced. Cancel queues sub-command 2, applies
                    // whatever was collected with `uploadPending(true)`, and zeroes the failure
                    // count.
                    case 4:
                        uploadManager.attachments = fileMessage.getPaths();
                        if (uploadManager.attachments == null || uploadManager.attachments.size() == 0) {
                            return;
                        } else {
                            if (uploadDialog != null) {
                                uploadDialog.dismiss();
                            }
                            uploadDialog = new CommonDialog.Builder(activity148)
                                    .setCancelType(0)
                                    .setCancelable()
                                    .setTipText(String.format(activity148.getStringRes(R.string.web_attach_upload_count_hint), uploadManager.attachments.size(), 1))
                                    .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                                        @Override
                                        public boolean onClick(CommonDialog dialog) {
                                            WebFileMessage cancelMsg = WebFileMessage.ofSubCmd(2);
                                            activity148.addTask(cancelMsg);
                                            uploadPending(true);
                                            uploadManager.counter = 0;
                                            return true;
                                        }
                                    }).show();
                            AppLogger.logFatal("workCalendar~", "WorkTaskView(onBackGroundMsg, SUB_UPLOAD_HINT) : paths=" + StringUtils.listToString(uploadManager.attachments));
                        }
                }
            }
        });
    }

    /**
     * Claims a key only when it equals the task's selected index.
     */
    @Override
    public boolean handleKey(int key) {
        return workTask.getSelectedIndex() == key;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_first:
                onSaveClicked();
                break;

            case android.R.id.home:
                activity148.finish();
                break;

        }
        return true;
    }

    /**
     * The save button does different things by state. On the member page it starts an upload even
     * offline, since it returns before the network check. On the edit pages it submits the edit,
     * and while editing it creates the task. Otherwise it begins a delete.
     */
    private void onSaveClicked() {
        if (mode == 3) {
            submitUpload();
            return;
        } else if (!activity148.isNetworkReady()) {
            return;
        }
        if (CommonUtils.containsValue(mode, new int[] {1, 2})) {
            taskEditView.hideInput();
            taskEditView.submit();
            return;
        }
        if (editing) {
            submitCreate();
            return;
        }
        if (workTask == null) {
            return;
        }
        // A delete already in flight (state 2) blocks another one.
        if (submitState == 2) {
            activity148.showMessageRes(R.string.is_deleting_task);
            return;
        }
        if (workTask.getRepeatType() == 0) {
            confirmDelete();
            return;
        }
        // The first check covers occurrences from the start up to the day before the work date;
        // the second covers those from the next day to the end. `checkValidity` returns 0 when a
        // range is valid. If neither range is valid, only a full delete is offered.
        boolean todayValid, nextDayValid;
        // one day in seconds
        todayValid = (RemindRepeatData.checkValidity(workTask.getStartLimit(), workDate - 86400,
                workTask.getRepeatType(), workTask.getDays()) == 0);
        nextDayValid = (RemindRepeatData.checkValidity(workDate + 86400, workTask.getEndLimit(),
                workTask.getRepeatType(), workTask.getDays()) == 0);
        if (!todayValid && !nextDayValid) {
            confirmDelete();
            return;
        }
        // Final copies let the anonymous listener read the two flags.
        final boolean todayFlag = todayValid, laterFlag = nextDayValid;
        new CommonDialog.Builder(activity).setCancelType(2)
                .setListItems(buildDeleteOptions(true, todayValid, nextDayValid))
                .setIndexListener(new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        sendWorkOperation(index, todayFlag, laterFlag);
                    }
                }).show();
    }

    /**
     * Key 0 ("only today") is added when either side has occurrences, key 1 ("today and later")
     * only when both do, and key 2 ("all") always. For example, with both flags false the list
     * holds just key 2. `isDelete` picks delete wording over edit wording.
     */
    public HashList<Integer, String> buildDeleteOptions(boolean isDelete, boolean todayValid, boolean nextDayValid) {
        HashList<Integer, String> strList = new HashList<>();
        if (todayValid || nextDayValid) {
            int resId = isDelete ? R.string.delete_only_today_task : R.string.edit_only_today_task;
            strList.putLast(0, activity148.getStringRes(resId));
        }
        if (todayValid && nextDayValid) {
            int resId = isDelete ? R.string.delete_today_and_later : R.string.edit_today_and_later;
            strList.putLast(1, activity148.getStringRes(resId));
        }
        int resId = isDelete ? R.string.delete_all_repeat_type_task : R.string.edit_all;
        strList.putLast(2, activity148.getStringRes(resId));
        return strList;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        activity148.closeSoftInput(rootView);
        switch (mode) {
            case 1:
            case 2:
                taskEditView.fillContent();
                break;

            case 3:
                taskMemberView.refresh();
                taskEditView.hideInput();
                break;

            case 0:
                taskListView.refresh();
                taskEditView.hideInput();
                break;

        }
        if (!editing) {
            return;
        }
        UniqueList<Integer> seIds = workTask.getCompleted();
        int myOwnId = memberManager.getTaskId();
        for (Integer e: seIds.toList()) {
            if (e == myOwnId) {
                continue;
            }
            memberManager.showMember(activity148, e);
        }
        if (pendingInitCount > 0) {
            CreateGroupProcess createProcess = CreateGroupProcess.ofSubCmdWithHashKey(
                    6,
                    ChatTarget.makeHashKey(2, pendingInitCount));
            activity148.addTask(createProcess);
        }
    }

    public int getWorkDate() {
        return workDate;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Leaving edit state queues a request with the topic, the handled user, the remind id and the
     * interval; handler 34's row update then applies the server copy.
     */
    public void setEditing(boolean flag) {
        editing = flag;
        if (editing) {
            return;
        }
        activity148.addTask(TopicRequest.ofFourParams(workTask.getSelectedIndex(),
                workHandleUid, workTask.getRemindId(), workTask.getInterval()));
    }

    /**
     * A simple lock for group submission: it fails while state is 3, otherwise it takes the lock
     * and shows loading; handler 13 sub-command 7 or the loading timeout releases it.
     */
    public boolean tryLockSubmit() {
        if (submitState == 3) {// 表示正在提交
            return false;
        }
        submitState = 3; // 表示正在提交
        showLoading(true);
        return true;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Soft input is always closed, and the edit input is hidden when returning from an edit page.
     * Visibility is set per page and the shown page is refreshed or refilled.
     */
    public void setMode(int newMode) {
        int oldMode = mode;
        mode = newMode;
        activity148.closeSoftInput(rootView);
        switch (mode) {
            case 0:
                if (oldMode == 2 || oldMode == 1) {
                    taskEditView.hideInput();
                }
                layoutRoot1.setVisibility(View.VISIBLE);
                layoutRoot2.setVisibility(View.GONE);
                layoutRoot3.setVisibility(View.GONE);
                taskListView.refresh();
                break;

            case 1:
            case 2:
                layoutRoot1.setVisibility(View.GONE);
                layoutRoot2.setVisibility(View.VISIBLE);
                taskEditView.setTitleMode(mode == 1);
                taskEditView.fillContent();
                break;

            case 3:
                layoutRoot1.setVisibility(View.GONE);
                layoutRoot3.setVisibility(View.VISIBLE);
                taskMemberView.refresh();
                break;

        }
    }

    /**
     * False when no user data is available.
     */
    public boolean isCurrentWorkHandle() {
        UserViewData user = activity148.getMainApp().getUserViewData();
        return (user != null) && (workHandleUid == user.getIndex());
    }

    public int getWorkHandleUid() {
        return workHandleUid;
    }

    /**
     * Ready only after handler 34 sub-command 19 has supplied a non-empty key, a non-empty url and
     * a url array.
     */
    public boolean isUploadReady() {
        return !TextUtils.isEmpty(uploadKey) && !TextUtils.isEmpty(uploadUrl) && uploadUrls != null;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getUploadKey() {
        return uploadKey;
    }

    public String[] getUploadUrls() {
        return uploadUrls;
    }

    public int getPendingInitCount() {
        return pendingInitCount;
    }

    /**
     * Hands the item count and upload credentials to the manager, then opens the local file picker
     * with request type 4. Results return through handler 37.
     */
    public void submitUpload() {
        uploadManager = activity148.getMainApp().getWebBrowserManager();
        uploadManager.setDataHolder(WebDataHolder.getUploadDataHolder(workTask.getItemCount(),
                uploadKey, uploadUrl, uploadUrls));
        ActivitySwitcher.switchToLocalFile(activity148, 4);
    }

    /**
     * With nothing collected, a normal finish reports failure, while a cancel just refreshes.
     * Collected items are always added to the task. When not editing they are also sent to the
     * server in a single row-0 request, so a new task keeps them locally until it is created.
     */
    private void uploadPending(boolean canceled) {
        int attactNum = uploadItems == null ? 0 : uploadItems.size();
        if (!canceled && attactNum == 0) {
            activity148.showMessageRes(R.string.upload_fail);
            return;
        }
        AttachmentInfo info;
        for (int i = 0; i < attactNum; ++i) {
            info = uploadItems.getAt(i);
            workTask.addItem(info.getCode(), info);
        }
        if (attactNum > 0) {
            if (!editing) {
                TopicRequest request = TopicRequest.ofSubCmd(10);
                request.setValue62(workTask.getSelectedIndex());
                request.setSlot58(0, attactNum);
                request.setLimit(0, workTask.getRemindId());
                for (int i = 0; i < attactNum; ++i) {
                    info = uploadItems.getAt(i);
                    request.setSlot51(0, i, info.getCode());
                    request.setSlot52(0, i, info.getOffset());
                    request.setText53(0, i, info.getFileName());
                    request.setText54(0, i, info.getRawUrl());
                    request.setSlot55(0, i, info.getResId());
                    request.setSlot56(0, i, info.getLength());
                    request.setText59(0, i, info.getThumbnail());
                    request.setSlot57(0, i, info.getMode());
                }
                activity148.addTask(request);
            }
            uploadItems.clear();
        }
        memberManager.requestRefresh();
        taskListView.bindAnnex();
    }

    /**
     * Confirming sends operation 2 (delete all) with both flags false; cancel just closes the
     * dialog.
     */
    private void confirmDelete() {
        new CommonDialog.Builder(activity148)
                .setCancelType(2)
                .setTitleRes(R.string.confirm_delete_the_work)
                .setConfirmButtonRes(R.string.delete, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        sendWorkOperation(2, false, false);
                        return true;
                    }
                }).setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        return true;
                    }
                }).show();
    }

    /**
     * Operation 2 omits the date and flags. Other operations carry the work date and the two range
     * flags, so the server can split the repeat. State 2 and the loading dialog last until handler
     * 34 sub-command 3 or the timeout.
     */
    public void sendWorkOperation(int opIndex, boolean todayFlag, boolean laterFlag) {
        StatisticsHelper.reportCount(10098, 0);
        TopicRequest request = TopicRequest.ofIdAndKind(workTask.getSelectedIndex(),
                workTask.getRemindId());
        request.setValue29(opIndex);
        if (opIndex != 2) {
            request.setStart(workDate);
            request.setFlag30(todayFlag);
            request.setFlag31(laterFlag);
        }
        activity148.addTask(request);
        submitState = 2;
        showLoading(true);
    }

    /**
     * Validation runs in this order: network, name, start date, range validity (a positive value
     * is a message id), at least one member, no create in flight, and no member load pending. Only
     * then is the lock set and the whole task sent.
     */
    private void submitCreate() {
        if (workTask == null) {
            return;
        }
        if (activity148.getMainApp().getNetworkMonitor().getState() == 0) {
            activity148.showMessageRes(R.string.net_error_please_check);
            return;
        }
        if (TextUtils.isEmpty(workTask.getName())) {
            activity148.showMessageRes(R.string.title_should_edit);
            return;
        }
        if (workTask.getStartLimit() <= 0) {
            activity148.showMessageRes(R.string.edit_start_date_please);
            return;
        }
        int resId = RemindRepeatData.checkValidity(workTask.getStartLimit(),
                workTask.getEndLimit(), workTask.getRepeatType(), workTask.getDays());
        if (resId > 0) {
            activity148.showMessageRes(resId);
            return;
        }
        int memberNum = workTask.getCompletedCount();
        if (memberNum < 1) {
            activity148.showMessageRes(R.string.select_task_member_please);
            return;
        }
        if (submitState == 1) {
            activity148.showMessageRes(R.string.is_creating_work_task_please_wait);
            return;
        }
        if (pendingInitCount > 0) {
            activity148.showMessageRes(R.string.task_member_is_initing);
            return;
        }
        submitState = 1; // 表示正在提交
        showLoading(true);
        TopicRequest request = TopicRequest.fromTopicData(workTask);
        activity148.addTask(request);
    }

    public WorkTaskMemberList getMemberManager() {
        return memberManager;
    }

    /**
     * A single waiting dialog is reused. Showing it again while visible is a no-op. After 15000 ms
     * the timeout resets `submitState` to 0, reports a network error if the network is down, and
     * dismisses the dialog, so a lost reply cannot leave submission blocked.
     */
    private void showLoading(boolean show) {
        if (show) {
            if (loadingPopup == null) {
                loadingPopup = new WaitDialog(activity148);
            }
            if (loadingPopup.isShowing()) {
                return;
            }
            loadingPopup.showTimed(activity148.getStringRes(R.string.company_contacts_loading),
                    15000, new WaitDialog.TimeoutCallback() {
                        @Override
                        public boolean shouldDismiss() {
                            submitState = 0;
                            if (activity148.getMainApp().getNetworkMonitor().getState() == 0) {
                                activity148.showMessageRes(R.string.net_error_please_check);
                            }
                            return true;
                        }
                    });
        } else {
            if (loadingPopup == null) {
                return;
            }
            if (!loadingPopup.isShowing()) {
                return;
            }
            loadingPopup.dismiss();
        }
    }

}
