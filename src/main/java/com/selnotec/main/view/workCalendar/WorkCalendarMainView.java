/*
 * Shows one user's work calendar: a CalendarLayout above a swipeable task list, which a
 * WorkTaskListManager fills through a WorkTaskAdapter. Calendar taps, the date picker, the
 * back-to-today button and resuming the view all go through loadDate. loadDate updates the date
 * text, moves the list manager to that day and asks it to load tasks, showing a progress bar when
 * no day tasks are held. A command 34 response that matches the shown group, date and user hides
 * that bar again. attachActivity must run before onCreateView, because it builds the manager and
 * adapter that onCreateView wires up. Menu items and list clicks put data into the app's cache
 * manager before switching activity.
 */
package com.selnotec.main.view.workCalendar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.library.calendar.listener.CalendarClickListener;
import com.library.calendar.listener.CalendarModeListener;
import com.library.calendar.view.CalendarLayout;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.workCalendar.WorkCalendarMainActivity;
import com.selnotec.main.adapter.workTask.WorkTaskAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.list.AppViewData;
import com.selnotec.main.objmgr.workCalendar.WorkTaskListManager;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.processPM.TopicRequest;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.RemindRepeatData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.DateTimePicker.DateTimePicker;
import com.selnotec.main.widget.SwipeDismissListView;
import com.selnotec.main.widget.TaskListHeader;
import com.selnotec.main.widget.ToolbarMenu;
import com.selnotec.main.widget.menu.expandmenu.ListMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.ArrayList;

public class WorkCalendarMainView extends BaseView implements CalendarClickListener, CalendarModeListener {

    /**
     * Set by the cast in attachActivity and stays null until then; every listener below reads it.
     */
    private WorkCalendarMainActivity mainActivity = null;

    private TextView dateText = null;
    private TextView backToToday = null;

    private CalendarLayout calendarLayout = null;
    private SwipeDismissListView listView = null;

    private TaskListHeader taskListHeader = null;
    private android.widget.ImageView emptyHint = null;
    private android.widget.ProgressBar progressBar = null;
    private WorkTaskAdapter adapter = null;
    private WorkTaskListManager listManager = null;

    /**
     * Entries for the header's filter dialog, keyed by the same view mode numbers that onChanged
     * maps to titles: 0 all, 1 completed, 2 unfinished.
     */
    private final HashList<Integer, String> titleMap;

    /**
     * 设置布局并创建筛选标题表
     */
    public WorkCalendarMainView() {
        this.setLayoutRes(R.layout.act_work_calendar_main_new);
        titleMap = new HashList<>();
    }

    /**
     * 创建WorkCalendarMainView对象
     *
     * @param mainActivity 主界面对象
     */
    public static WorkCalendarMainView createView(BaseActivity mainActivity) {
        // createView attaches the activity straight away, so the manager and adapter exist before
        // onCreateView wires them into the list.
        WorkCalendarMainView workCalendarMainView = new WorkCalendarMainView();
        workCalendarMainView.attachActivity(mainActivity);
        return workCalendarMainView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Throws ClassCastException if any other BaseActivity subclass is passed in.
        mainActivity = (WorkCalendarMainActivity) activity;
        // Entries are added in the order all, unfinished, completed, while their keys stay the
        // view mode numbers.
        titleMap.putLast(0, mainActivity.getStringRes(R.string.task_all));
        titleMap.putLast(2, mainActivity.getStringRes(R.string.task_unfinished));
        titleMap.putLast(1, mainActivity.getStringRes(R.string.task_completed));
        this.listManager = new WorkTaskListManager();
        // The adapter is built after the list manager because it takes the manager as its data
        // source.
        this.adapter = new WorkTaskAdapter(mainActivity, listManager);
        listManager.register(mainActivity);
        super.attachActivity(activity);
    }

    /**
     * 初始化WorkCalendarMainView窗口视图
     *
     * @param layoutInflater 布局加载器
     * @return 返回创建的窗口根视图
     */
    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup group, Bundle savedInstanceState) {
        // The rootView that the lookups below read from is available only after the base call.
        super.onCreateView(layoutInflater, group, savedInstanceState);

        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        backToToday = (TextView) rootView.findViewById(R.id.tv_back_to_today);
        calendarLayout = (CalendarLayout) rootView.findViewById(R.id.clLayout);
        listView = (SwipeDismissListView) rootView.findViewById(R.id.lvCalendarList);
        emptyHint = (ImageView) rootView.findViewById(R.id.iv_hint_of_null);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        taskListHeader = new TaskListHeader(layoutInflater);
        // On older Android versions, ListView needs header and footer views added before
        // setAdapter, so these calls come first.
        listView.addHeaderView(taskListHeader.getView());
        listView.addFooterView(layoutInflater.inflate(R.layout.work_task_list_end, null));
        listView.setFocusable(false);
        listView.setAdapter(this.adapter);
        // One header row, matching the TaskListHeader added above. The swipe and click handlers
        // subtract this count to turn a list position into a day task index, so position 3 becomes
        // task 2.
        listView.setHeadSize(1);
        listView.setDialogTitle(mainActivity.getStringRes(R.string.is_mark_to_finished));
        // Starts on mode 0 (all). onResumeView picks the mode again every time the view resumes.
        listManager.setViewMode(0);

        this.setupListeners();
        return rootView;
    }

    /**
     * Stores the shown user. If the friend group manager has no position for that user (-1), it
     * queues an enterprise group request with sub-command 14 for that id.
     */
    public void setUserId(int userId) {
        listManager.setUserId(userId);
        if (mainActivity.getMainApp().getFriendGroupManager().getPosition(userId) == -1) {
            EnterpriseGroupProcess request = EnterpriseGroupProcess.ofSubCmd(14);
            request.setEnterpriseIdAt(0, userId);
            mainActivity.addTask(request);
        }
    }

    public int getUserId() {
        return listManager.getUserId();
    }

    @Override
    public boolean handleKey(int keyGroupId) {
        // This view handles a key only when the key equals the shown user id.
        return listManager.getUserId() == keyGroupId;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int optionsId = item.getItemId();
        switch (optionsId) {
            case android.R.id.home:
                mainActivity.onBackClicked();
                break;
            // Creates a new task. The record is seeded with the shown user, the current user's
            // index and the start of the shown day. It is stored with the shown date in the cache
            // manager, and the task screen is then opened with true.
            case R.id.item_first: {
                MainApp mainApp = this.mainActivity.getMainApp();
                UserViewData currentUser = mainApp.getUserViewData();
                // Without the current user's data, no task can be seeded, so only a wait message
                // is shown.
                if (currentUser == null) {
                    mainActivity.showMessageRes(R.string.wait_until_data_loaded);
                    break;
                }
                int enterId = currentUser.getIndex();
                RemindRepeatData data = new RemindRepeatData(-1);
                data.setSelectedIndex(listManager.getUserId());
                data.setInterval(enterId);
                data.unmarkCompleted(enterId);
                data.setStartLimit(TimeUtil.truncateToDay(listManager.getCurrentDate()));
                AppViewData appViewData = mainApp.getCacheManager();
                appViewData.setHeaderData(data);
                appViewData.setSortOrder(listManager.getCurrentDate());
                ActivitySwitcher.switchToWorkTask(this.mainActivity, true);
                break;
            }
            case R.id.item_second:
                // A group position above 0 gets a two-entry menu. Position 0 or -1 goes straight
                // to the settings screen.
                if (mainActivity.getMainApp().getFriendGroupManager().getPosition(listManager.getUserId()) > 0) {
                    ArrayList<String> ids = new ArrayList<>();
                    ArrayList<Integer> resIds = new ArrayList<>();
                    ids.add(mainActivity.getStringRes(R.string.read_subordinates_work));
                    ids.add(mainActivity.getStringRes(R.string.settings));
                    resIds.add(R.drawable.menu_search);
                    resIds.add(R.drawable.menu_setting);

                    new ListMenu.Builder().setTitles(ids).setIconIds(resIds).setClickListener(new ListMenu.ItemClickListener() {
                        @Override
                        public boolean onItemClick(int index) {
                            // Entry 0 saves the shown date and opens subordinate selection for the
                            // shown user. Entry 1 reports statistic 10097 and opens settings. Any
                            // other index does nothing but still counts as handled.
                            if (index == 0) {
                                mainActivity.getMainApp().getCacheManager().setSortOrder(listManager.getCurrentDate());
                                ActivitySwitcher.switchToSelectCogroupForWork(mainActivity, listManager.getUserId());
                            } else if (index == 1) {
                                StatisticsHelper.reportCount(10097, 0);
                                openCalendarSettings();
                            }
                            return true;
                        }
                    }).build(mainActivity, mainActivity.getToolbarLayout());
                } else {
                    openCalendarSettings();
                }
                break;
        }
        // Returns true for every item, including ids the switch does not list.
        return true;
    }

    /**
     * 进入设置界面
     */
    private void openCalendarSettings() {
        // Saves the shown date in the cache before switching, as the other screen switches in this
        // view do.
        mainActivity.getMainApp().getCacheManager().setSortOrder(listManager.getCurrentDate());
        ActivitySwitcher.switchToWorkCalendarSettings(mainActivity, listManager.getUserId());
    }

    //实现CalendarView的选中回调
    @Override
    public void onCalendarClick(int year, int month, int day) {
        // Loads the start of the tapped day. Because false is passed, loadDate ignores a tap on
        // the day already shown.
        loadDate(TimeUtil.toDayStart(year, month, day), false);
    }

    //实现CalendarView的放缩回调
    @Override
    public void onModeChanged(boolean isMonthMode) {
        // Forwards the calendar's month or week mode to the list manager, with false as the third
        // flag.
        listManager.refreshRange(mainActivity, isMonthMode, false);
    }

    /**
     * 设置各种监听事件
     */
    private void setupListeners() {
        //监听数据是否已经达到
        listManager.setListener("1/", new ConfirmDialogs.DataChangeListener() {
            @Override
            public void onItemChanged(final int lRefresh, final int lCount, final String strText) {
            }

            @Override
            public void onDataChanged(boolean offline) {
                // The flag from onDataChanged is passed straight to the adapter's setAllChecked.
                if (adapter != null) {
                    adapter.setAllChecked(offline);
                }
            }
        });

        //监听calendar中的数据图点
        listManager.setListener(new WorkTaskListManager.DateHintListener() {
            @Override
            public void onDateHints(ArrayList<Integer> newHintList) {
                // New hint days from the manager become the calendar's marked dates. The second
                // argument is left null.
                calendarLayout.setHintDates(newHintList, null);
            }
        });

        //监听选择时间的文本框
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker in mode 2, starting at the date currently shown.
                new DateTimePicker(mainActivity).setMode(2)
                        .setTime(listManager.getCurrentDate()).setListener(new DateTimePicker.DateSelectListener() {
                    @Override
                    public boolean onDateSelected(int seletedTime) {
                        // A network state of 0 rejects the pick with a network error message.
                        // Returning true still closes the picker.
                        if (mainActivity.getMainApp().getNetworkMonitor().getState() == 0) {
                            mainActivity.showMessageRes(R.string.net_error_please_check);
                            return true;
                        }
                        // The list is loaded first and then the calendar is moved to the same day,
                        // so both show one date.
                        loadDate(seletedTime, false);
                        calendarLayout.setNewTime(seletedTime);
                        return true;
                    }
                }).show();
            }
        });

        //监听回到今天的文本框
        backToToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same offline check as the date picker: with network state 0, nothing is loaded.
                if (mainActivity.getMainApp().getNetworkMonitor().getState() == 0) {
                    mainActivity.showMessageRes(R.string.net_error_please_check);
                    return;
                }
                // Today's date is taken as the current elapsed seconds truncated to the start of
                // the day, which is the same form that calendar taps pass to loadDate.
                int todayTime = TimeUtil.truncateToDay(TimeUtil.getElapsedSeconds());
                loadDate(todayTime, false);
                calendarLayout.setNewTime(todayTime);
            }
        });

        //CalendarView的日期点击和放缩回调监听
        calendarLayout.setOnCalendarClickListener(this);
        calendarLayout.setOnCalendarModeChangedListener(this);

        //监听Header上的Filter
        taskListHeader.setFilterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommonDialog.Builder(mainActivity).setCancelType(2).setListItems(titleMap)
                        .setIndexListener(new CommonDialog.IndexListener() {
                            @Override
                            public void onIndexSelected(int index) {
                                // The index from the dialog is used directly as the view mode, and
                                // any checked rows are cleared.
                                listManager.setViewMode(index);
                                adapter.setAllChecked(false);
                            }
                        }).show();
            }
        });

        //监听SwipeDismissListView的滑动
        listView.setOnDismissCallback(new SwipeDismissListView.DismissCallback() {
            @Override
            public void onDismiss(int position) {
                // After a swipe, it reports statistic 10100 and hands the list position to the
                // manager unchanged, without subtracting the header count.
                StatisticsHelper.reportCount(10100, 0);
                listManager.openTask(mainActivity, position);
                adapter.setAllChecked(false);
            }
        });

        //监听SwipeDismissListView的滑动有效性
        listView.setOnIsAbleSwipeCallback(new SwipeDismissListView.SwipeCheck() {
            @Override
            public boolean canSwipe(int position) {
                // Header rows never swipe.
                int headerSize = listView.getHeadSize();
                if (position < headerSize) {
                    return false;
                }
                // Rows can be swiped only once the current user is loaded and only in the user's
                // own calendar, where the user's index equals the group id.
                MainApp mainApp = mainActivity.getMainApp();
                UserViewData currentUser = mainApp.getUserViewData();
                if (currentUser == null) {
                    return false;
                }
                if (currentUser.getIndex() != listManager.getGroupId()) {
                    return false;
                }
                AppLogger.logInfo("workCalendar~", "WorkCalendarMainView" +
                        ", swpiePosition: " + position + " , headSize: " + headerSize);

                // With a head size of 1, position 1 maps to day task 0. The row can swipe only if
                // that task exists and has no day value yet for this group on the current date.
                RemindRepeatData workTask = listManager.getDayTask(position - headerSize);
                return (workTask != null && !workTask.containsDayValue(listManager.getGroupId(), listManager.getCurrentDate()));
            }
        });

        //监听ListView点击执行动作
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on header rows are ignored. Other positions are shifted by the head size,
                // the same way as in canSwipe.
                int headerSize = listView.getHeadSize();
                if (position < headerSize) {
                    return;
                }
                RemindRepeatData workTask = listManager.getDayTask(position - headerSize);
                if (workTask != null) {
                    MainApp mainApp = mainActivity.getMainApp();
                    // Without the user data loaded, it shows a wait message instead of opening the
                    // task.
                    if (mainApp.getUserViewData() == null) {
                        mainActivity.showMessageRes(R.string.wait_until_data_loaded);
                        return;
                    }
                    // The clicked task and the shown date go into the cache manager, and the task
                    // screen is then opened with false, where the new task button uses true.
                    AppViewData appViewData = mainApp.getCacheManager();
                    appViewData.setHeaderData(workTask);
                    appViewData.setSortOrder(listManager.getCurrentDate());
                    ActivitySwitcher.switchToWorkTask(mainActivity, false);
                }
            }
        });

        //监听Adapter的数据变更
        adapter.setListener(new WorkTaskAdapter.WorkTaskListener() {
            @Override
            public void onChanged(boolean isEmpty) {
                // The title counts only the current day's tasks in the active mode, for example
                // "unfinished (3)". The total count decides how an empty list is shown.
                int totalDateTaskCount = listManager.getDayTaskCount();
                int currentDateTaskCount = listManager.getCurrentDayTaskCount();

                String strTopBarTitle;
                // Unknown modes fall back to the "all" title, as mode 0 does.
                switch (listManager.getViewMode()) {
                    case 0:
                        strTopBarTitle = mainActivity.getStringRes(R.string.task_all);
                        break;
                    case 1:
                        strTopBarTitle = mainActivity
                                .getStringRes(R.string.task_completed);
                        break;
                    case 2:
                        strTopBarTitle = mainActivity
                                .getStringRes(R.string.task_unfinished);
                        break;
                    default:
                        strTopBarTitle = mainActivity.getStringRes(R.string.task_all);
                        break;
                }
                String strTitle = strTopBarTitle + " " + "(" + String.valueOf(currentDateTaskCount) + ")";
                taskListHeader.setTaskType(strTitle);
                // An empty list with no tasks at all that day shows the empty image and hides the
                // header. If the day has tasks but the filter hides them all, the header and its
                // filter stay visible so the filter can be changed back.
                if (isEmpty) {
                    if (totalDateTaskCount < 1) {
                        emptyHint.setVisibility(View.VISIBLE);
                        taskListHeader.setHeadVisible(false);
                    } else {
                        emptyHint.setVisibility(View.INVISIBLE);
                        taskListHeader.setHeadVisible(true);
                    }
                } else {
                    emptyHint.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 设置ProgressBar是否可见(显示时候隐藏list头部)
     *
     * @param isVisiable true为可见，false为不可见
     */
    private void displayProgressBar(boolean isVisiable) {
        // Showing the bar also hides the list header. Hiding the bar does not bring the header
        // back; onChanged sets header visibility only in its empty case.
        if (isVisiable) {
            AppLogger.logInfo("workCalendar~", "WorkCalendarMainView(disPlayProgressBar) : 隐藏list头部");
            progressBar.setVisibility(View.VISIBLE);
            taskListHeader.setHeadVisible(false);
        } else {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        AppViewData appViewData = mainActivity.getMainApp().getCacheManager();
        // With the switch on, the list is fixed to unfinished tasks (mode 2) and the filter is
        // hidden. Otherwise the mode goes back to all tasks and the filter is shown. Either way, a
        // filter picked before leaving is dropped.
        if (appViewData.isSwitchOn(mainActivity)) {
            listManager.setViewMode(2);
        } else {
            listManager.setViewMode(0);
        }
        taskListHeader.setFilterVisible(!appViewData.isSwitchOn(mainActivity));

        //重新设置groupId
        int enterId = appViewData.getTargetId();
        refreshTitle(enterId, appViewData.getTargetName());
        listManager.setGroupId(enterId);
        // Passing true forces a reload even when the cached date equals the date shown, and the
        // calendar is then moved to the same date.
        loadDate(appViewData.getSortOrder(), true);
        calendarLayout.setNewTime(appViewData.getSortOrder());
    }

    /**
     * 设置显示的title,是我的工作日历还是主管工作日历
     *
     * @param targetUserId    用户的groupId
     * @param targetUserTitle 用户名称
     */
    private void refreshTitle(int targetUserId, String targetUserTitle) {
        ToolbarMenu toolbarMenu = mainActivity.getMenuHelper();
        // Without the toolbar menu, the title is left as it is. Without user data, only a wait
        // message is shown.
        if (toolbarMenu == null) {
            return;
        }
        UserViewData userViewData = mainActivity.getMainApp().getUserViewData();
        if (userViewData == null) {
            mainActivity.showMessageRes(R.string.wait_until_data_loaded);
            return;
        }
        // In the user's own calendar, toolbar item 1 shows a settings icon, or a more icon when
        // the shown user has a group position above 0, matching the two paths in
        // onOptionsItemSelected. Other calendars show "<name><of_calendar>" and hide items 0 and
        // 1.
        if (targetUserId == userViewData.getIndex()) {
            mainActivity.setTitle(R.string.work_calendar);
            int resId = R.drawable.bar_btn_setting;
            if (mainActivity.getMainApp().getFriendGroupManager().getPosition(listManager.getUserId()) > 0) {
                resId = R.drawable.bar_btn_more;
            }
            toolbarMenu.setItem(1, true, resId);
        } else {
            mainActivity.setTitleText(targetUserTitle + mainActivity.getStringRes(R.string.of_calendar));
            toolbarMenu.setItemVisible(0, false);
            toolbarMenu.setItemVisible(1, false);
        }
    }

    /**
     * 加载指定日期的任务列表
     *
     * @param loadTime  日期
     * @param isRefresh 是否需要刷新
     */
    private void loadDate(int loadTime, boolean isRefresh) {
        // Does nothing when the date is unchanged and isRefresh is false, so a repeat tap on the
        // same day triggers no reload.
        if (isRefresh || listManager.getCurrentDate() != loadTime) {
            dateText.setText(TimeUtil.formatSeconds(loadTime, "yyyy年MM月dd日"));
            // The calendar's expanded state is passed so the manager can size its date range to
            // month or week.
            listManager.changeDate(mainActivity, loadTime, calendarLayout.isExpanded(), isRefresh);

            // The progress bar appears only when the manager holds no day tasks. Otherwise the
            // current list stays on screen while new tasks load.
            if (listManager.hasNoDayTasks()) {
                displayProgressBar(true);
            }
            listManager.loadTasks(mainActivity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 登记各种响应事件
     */
    @Override
    protected void registerCallbacks() {
        // Handles command 34 responses with sub-command 1 only. The response's end, start and
        // value62 fields must equal the shown group id, date and user id. Any mismatch is treated
        // as a stale response for another view and ignored. A matching response hides the progress
        // bar, and a false flag28 shows a query failure message.
        registerHandler(34, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                TopicRequest request = TopicRequest.fromBundle(msg.getData());//判断请求的相应类型
                if (request.getSubCMD() != 1) {
                    return;
                }
                int targetGroupId = request.getEnd();//获取目标groupId
                int targetDate = request.getStart();
                int targetUserId = request.getValue62();
                if (listManager.getGroupId() != targetGroupId || listManager.getCurrentDate() != targetDate ||
                        listManager.getUserId() != targetUserId) {
                    return;
                }
                displayProgressBar(false);
                if (!request.getFlag28()) {
                    mainActivity.showMessageRes(R.string.query_fail);
                }
            }
        });
    }
}
