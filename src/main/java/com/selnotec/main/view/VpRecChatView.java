/*
 * Shows the recent-chat list: a RecyclerView fed by the app-wide RecentManager through
 * RecentAdapter, with swipe-to-refresh, load-more at the bottom, an optional PC-login header and
 * an empty-state text. attachActivity binds the shared manager, asks for a load if it has not
 * loaded, builds the adapter and inflates once per activity. onCreateView builds the list and
 * wires the listeners. The manager's change listener redraws the adapter and toggles the empty
 * text, while the command handlers show the first-use guide and switch the PC-login header. Item
 * clicks are routed by the parsed chat-target type, and a notification-permission prompt is shown
 * at most twice.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.MainActivity;
import com.selnotec.main.adapter.HeaderFooterAdapter.HeaderFooterItemListener;
import com.selnotec.main.adapter.RecentAdapter;
import com.selnotec.main.core.CmdRouter.CmdListener;
import com.selnotec.main.environment.AppInfoPrefs;
import com.selnotec.main.utils.DeviceNotifyStatus;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.other.QRCode.QRCodeLogin.QRCodeCancelLoginItem;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.objmgr.list.RecentManager;
import com.selnotec.main.processPM.AppGuideRequest;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.GroupInfoPacket;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.processPM.RecentPM;
import com.selnotec.main.viewData.TimeLabel;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.NpaLinearLayoutManager;
import com.selnotec.main.widget.menu.optionmenu.RecentContactMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;

@SuppressLint("ValidFragment")
public class VpRecChatView extends BaseView
{
    private MainActivity mainActivity = null;
    private RecyclerView recyclerView = null;
    private TextView noRecentText = null;
    private SwipeRefreshLayout refreshLayout = null;
    private RecentAdapter chatAdapter = null;
    /**
     * Shared with the rest of the app through MainApp; this view registers a change listener on it
     * and reads items by position.
     */
    private RecentManager chatDataList = null;
    private NpaLinearLayoutManager layoutManager=null;
    /**
     * Inflated once in onCreateView and then added to or removed from the adapter's headers.
     */
    private View pcLoginLayout;

    /**
     * Changed only through setNeedRefresh; while true, every resume calls
     * mainActivity.refresh(true, true).
     */
    private boolean needRefresh = false;

    public VpRecChatView()
    {
        // The layout must be set before inflateView runs in attachActivity.
        setLayoutRes(R.layout.vp_recchat);
    }

    public static VpRecChatView newInstance(BaseActivity activity)
    {
        VpRecChatView vpRecChatView = new VpRecChatView();
        vpRecChatView.attachActivity(activity);
        return vpRecChatView;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // A repeat attach to the same activity returns before anything is rebuilt or requested.
        if (mainActivity == activity) return;

        super.attachActivity(activity);
        mainActivity = (MainActivity) activity;
        chatDataList = activity.getMainApp().getRecentManager();
        if (!chatDataList.isLoaded())
        {
            // Sub-command 2 requests the list only when the manager reports it has not loaded yet.
            RecentPM recentPM = RecentPM.forSubCmd(2);
            mainActivity.addTask(recentPM);
        }
        // The adapter must exist before inflateView, because onCreateView adds a header to it and
        // installs it.
        chatAdapter = new RecentAdapter(mainActivity, chatDataList);
        inflateView();
    }

    @Override
    public void onResumeView()
    {
        boolean showTipNoRecentContact = false;
        if (chatDataList != null)
        {
            // A list that is empty or not loaded is requested again. For example, a loaded list
            // with 0 items queues a request and shows the empty text until the change listener
            // fires.
            if (!chatDataList.isLoaded() || chatDataList.getCount() == 0)
            {
                RecentPM recentPM = RecentPM.forSubCmd(2);
                mainActivity.addTask(recentPM);
            }
            chatDataList.refresh();
            // The empty-state decision uses the count after refresh(), not before.
            if (chatDataList.getCount() < 1) showTipNoRecentContact = true;
        }
        if (chatAdapter != null)
        {
            chatAdapter.notifyDataSetChanged();
        }

        if (chatDataList != null)
            AppLogger.logTrace("mirror_zh", "VpRecChatView:onShow:114:size=" + chatDataList.getCount());
        AppLogger.logCallerStack();
        setNoRecentVisible(showTipNoRecentContact);
        if (needRefresh)
        {
            // Calls refresh on the activity on each resume while needRefresh stays true.
            mainActivity.refresh(true, true);
        }
        mainActivity.getMainApp().getAppGuideManager().showFirstGuide(mainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.rec_refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        noRecentText = (TextView) rootView.findViewById(R.id.tv_no_recent);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rec_pull_list);

        layoutManager = new NpaLinearLayoutManager(mainActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Lets up to 20 views of view type 1 be pooled for reuse.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1,20);

        // Inflated with no parent, because the adapter places it as a header row.
        pcLoginLayout = inflater.inflate(R.layout.layout_pc_login, null);
        chatAdapter.addHeaderView(pcLoginLayout);

        recyclerView.setAdapter(chatAdapter);
        // Clears the header just added, so the PC-login row stays hidden until command 6 reports
        // the PC online.
        setPcLoginHeader(false);
        // With no item animator, notify calls redraw rows without change animations.
        recyclerView.setItemAnimator(null);
        bindListeners();
        checkNotificationPrompt();

        // Runs onPauseView as the last step of view creation.
        onPauseView();
        return rootView;
    }

    private void bindListeners()
    {
        chatAdapter.setItemListener(new HeaderFooterItemListener()
        {
            @Override
            public void onItemClick(View v, int position)
            {
                // With a header count of 0, the adapter position is used directly as the manager
                // index.
                int headerCount = 0;
                TimeLabel timeLabel = chatDataList.getItem(position - headerCount);
                if (timeLabel != null)
                {
                    StatisticsHelper.reportCount(10251, 0);
                    // parseHashKey returns the world type in slot 0 and the data type in slot 1;
                    // only world type 0 branches on the data type.
                    int[] chatTargetData = ChatTarget.parseHashKey(timeLabel.getEntryName());
                    int worldType = chatTargetData[0];
                    int dataType = chatTargetData[1];
                    if (worldType == 0)
                    {
                        if (dataType == 6)
                        {
                            // The office assistant (6) opens like any chat; opening it clears its
                            // unread count.
                            ActivitySwitcher.switchToChatItem(mainActivity, timeLabel.getEntry());
                        }
                        else if (dataType == 8)
                        {
                            ActivitySwitcher.switchToVerifyNorgroup(mainActivity, 0);
                        }
                        else if (dataType == 9)
                        {
                            ActivitySwitcher.switchToVerifyMemberOther(mainActivity);
                        }
                        else if (dataType == 7)
                        {
                            // Data type 7 first queues chat sub-command 53 carrying the entry
                            // name, then opens the verify-member screen.
                            ChatRequest chatReq = ChatRequest.newBySubCmd(53);
                            chatReq.setPlainText(timeLabel.getEntryName());
                            mainActivity.addTask(chatReq);
                            ActivitySwitcher.switchToVerifyMember(mainActivity);
                        }
                        else if (dataType == 24)
                        {
                            ActivitySwitcher.switchToGroupInvite(mainActivity);
                        }
                        else if (dataType == 23)
                        {
                            ActivitySwitcher.switchToConfRecord(mainActivity);
                        }
                        else
                        {
                            ActivitySwitcher.switchToChatItem(mainActivity, timeLabel.getEntry());
                        }
                    }
                    else ActivitySwitcher.switchToChatItem(mainActivity, timeLabel.getEntry());
                }
                else
                {
                    // An out-of-range position yields a null item, so the click is only logged
                    // with the size and index.
                    AppLogger.logError("VpRecChatView, listView_onItemClick, error, size=" + chatDataList.getCount() + ", index=" + (position - headerCount));
                }
            }

            @Override
            public void onItemLongClick(View v, int position)
            {
                // A long press needs a non-negative position and a non-empty list. The pin option
                // is offered as the inverse of the current state, so a pinned item gets false.
                if (position >= 0)
                {
                    if (chatDataList != null && chatDataList.getCount() != 0)
                    {
                        int headerCount = 0;
                        int offset = position + headerCount;
                        TimeLabel timeLabel = chatDataList.getItem(offset);
                        if (timeLabel == null) return;
                        RecentContactMenu.create(mainActivity, timeLabel, !timeLabel.isPinned());
                    }
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                // Uses the last attached child. For example, with list bottom 1200, padding 0,
                // child bottom 1200 and position 19 of 20 items, an idle stop loads more.
                View lastChild = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastChild == null) return;
                int lastChildBottom = lastChild.getBottom();
                int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                int lastPosition = recyclerView.getLayoutManager().getPosition(lastChild);

                // 停在列表底部时加载更多
                if (lastChildBottom == recyclerBottom
                        && lastPosition == recyclerView.getLayoutManager().getItemCount() - 1)
                {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    {
                        // Sub-command 6 fetches the next page only while the manager reports more,
                        // and marks it loading so the state is visible to the manager.
                        if (chatDataList.hasMore())
                        {
                            RecentPM refreshMsg = RecentPM.forSubCmd(6);
                            mainActivity.addTask(refreshMsg);
                            chatDataList.setLoading(true);
                        }
                        // Pending adapter updates are applied at the bottom whether or not a page
                        // was requested.
                        chatAdapter.refreshIfPending();
                    }
                }
                // The soft keyboard is closed on every scroll-state change, not only at the
                // bottom.
                mainActivity.closeSoftInput(recyclerView);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {

                // Network state 0 queues a packet built from the last login user's name, password
                // and digit id, with 2 for a dynamic password or 0 otherwise. That path shortens
                // the spinner timeout to 1000 ms.
                int reqSize = mainActivity.getMainApp().getNetworkMonitor().getState();
                int delayRun = 6000;
                if (reqSize == 0)
                {
                    HistoryLoginUser lastLoginUser = mainActivity.getMainApp().getHistoryUserData();
                    // With no stored login user, the spinner is stopped at once and no request is
                    // sent.
                    if (lastLoginUser == null)
                    {
                        AppLogger.logError("Refresh error, HistoryLoginUserData is NULL");
                        refreshLayout.setRefreshing(false);
                        return;
                    }
                    GroupInfoPacket groupInfoPM = GroupInfoPacket.create();
                    groupInfoPM.setAvatar(mainActivity.getActivityName());
                    groupInfoPM.setAnnouncement(lastLoginUser.getDisplayName());
                    groupInfoPM.setRead(true);
                    groupInfoPM.setDescription(lastLoginUser.getPassword());
                    groupInfoPM.setTag(lastLoginUser.getDigitId());
                    groupInfoPM.setLimit(!lastLoginUser.isDynaPass() ? 0 : 2);
                    mainActivity.addTask(groupInfoPM);
                    delayRun = 1000;
                }
                else
                {
                    // Any other network state just re-requests the recent list and keeps the 6000
                    // ms timeout.
                    RecentPM recentPM = RecentPM.forSubCmd(2);
                    mainActivity.addTask(recentPM);
                }

                // Stops the spinner after the delay if the data listener has not already stopped
                // it.
                rootView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                    }
                }, delayRun);

            }
        });

        // Registered under a fixed key on the shared manager. onDataChanged stops the spinner,
        // redraws every row and shows the empty text when changed is false.
        chatDataList.setListener("notify_recently_list", new DataChangeListener()
        {
            @Override
            public void onDataChanged(boolean changed)
            {
                if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                chatAdapter.notifyDataSetChanged();
                setNoRecentVisible(!changed);

            }

            @Override
            public void onItemChanged(int pos, int key, String value)
            {
                // Redraws only the adapter row at the index passed as key.
                chatAdapter.notifyItemChanged(key);
            }
        });

        pcLoginLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the PC-login header opens QR-code login with a cancel-login item.
                ActivitySwitcher.switchToQRCodeLogin(mainActivity, new QRCodeCancelLoginItem());
            }
        });
    }

    private void setPcLoginHeader(boolean isShow)
    {
        // A show request while any header exists returns without a redraw, so repeated online
        // reports add the header once.
        if (isShow && chatAdapter.hasHeaders())
        {
            return;
        }

        if (isShow)
        {
            chatAdapter.addHeaderView(pcLoginLayout);
        }
        else
        {
            // Hiding removes every header from the adapter, not only the PC-login one.
            chatAdapter.clearHeaders();
        }
        chatAdapter.notifyDataSetChanged();
    }

    private void setNoRecentVisible(final boolean visible)
    {
        // Guarded because onResumeView may call this before onCreateView has found the view.
        if (noRecentText != null)
            noRecentText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("Recycle")
    public void scrollToTop(boolean smooth)
    {
        // A smooth request does nothing; only the immediate jump is handled.
        if (recyclerView == null || smooth) return;
        // The synthetic ACTION_CANCEL ends any touch gesture in progress before the jump.
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
        int pos = chatDataList.nextUnreadPosition();
        // A positive unread position is scrolled to the top edge with offset 0; 0 or a negative
        // result goes to the first row.
        if (pos > 0) layoutManager.scrollToPositionWithOffset(pos, 0);
        else if (pos == 0) recyclerView.scrollToPosition(0);
        else recyclerView.scrollToPosition(0);
    }

    @Override
    protected void registerCallbacks()
    {
        // The first-use guide is shown only for sub-command 0, while the activity is current and
        // on page 0.
        registerHandler(36, new CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                AppGuideRequest pm = AppGuideRequest.fromBundle(msg.getData());
                int subType = pm.getSubCMD();
                if (subType != 0 ||
                        !mainActivity.isCurrentActivity() || mainActivity.getCurrentPage() != 0) return;
                mainActivity.getMainApp().getAppGuideManager().showFirstGuide(mainActivity);
            }
        });

        registerHandler(6, new CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                LoginRequest loginRequest = LoginRequest.fromBundle(msg.getData());
                int subType = loginRequest.getSubCMD();
                // Sub-command 34 shows or hides the PC-login header from the reported PC-online
                // flag.
                if (subType == 34)
                {
                    setPcLoginHeader(loginRequest.isPcOnline());
                }
            }
        });
    }

    public void setNeedRefresh(boolean needRefresh)
    {
        this.needRefresh = needRefresh;
    }

    /**
     * Prompts only while notifications are disabled. The first prompt stores the time and index 1,
     * and one more prompt follows once at least 604,800,000 ms (7 × 86400 × 1000) have passed
     * since then, which sets index 2 and stops further prompts.
     */
    private void checkNotificationPrompt()
    {
        boolean notificationEnabled = DeviceNotifyStatus.getInstance(mainActivity).areNotificationsEnabled(mainActivity);
        if (!notificationEnabled)
        {
            AppInfoPrefs appInfoPrefs = AppInfoPrefs.getInstance(mainActivity);
            long prevNotificationDate = appInfoPrefs.getNotificationDate();
            if (prevNotificationDate == 0L)
            {
                showNotificationDialog();
                appInfoPrefs.setNotificationDate(System.currentTimeMillis());
                appInfoPrefs.setNotificationIndex(1);
            }
            else
            {
                int notificationIndex = appInfoPrefs.getNotificationIndex();
                // The stored date is written only at the first prompt, so the wait is measured
                // from that first prompt.
                if (notificationIndex < 2 && (System.currentTimeMillis() - prevNotificationDate) > (7 * 86400 * 1000L)) // 距首次提示超过7天时再提示一次，最多提示两次
                {
                    showNotificationDialog();
                    appInfoPrefs.setNotificationIndex(notificationIndex + 1);
                }
            }
        }
    }

    private void showNotificationDialog()
    {
        // Cancel type 1 is set on the builder; both buttons return true, and only the confirm
        // button opens the system notification settings.
        CommonDialog.Builder builder = new CommonDialog.Builder(mainActivity);
        builder.setCancelType(1);
        builder.setTitle(mainActivity.getStringRes(R.string.turn_on_notification));
        builder.setMessageText(mainActivity.getStringRes(R.string.turn_on_notification_describe));
        builder.setConfirmButtonRes(R.string.turn_on, new CommonDialog.ButtonClickListener()
        {
            @Override
            public boolean onClick(CommonDialog commonDialog)
            {
                DeviceNotifyStatus.getInstance(mainActivity).openNotificationSettings(mainActivity);
                return true;
            }
        });
        builder.setCancelButtonRes(R.string.letter, new CommonDialog.ButtonClickListener()
        {
            @Override
            public boolean onClick(CommonDialog commonDialog)
            {
                return true;
            }
        });
        builder.show();
    }
}
