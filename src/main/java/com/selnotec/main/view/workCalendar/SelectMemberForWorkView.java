/*
 * Lists the members of one cogroup for the work calendar. On a tap, it records the chosen member
 * and returns to the work calendar screen. The activity passes the cogroup id through
 * getHeadLoader and the selected id through setSelectedId before the view resumes. A
 * SelectMemberManager fills the list shown by the adapter and reports changes through a listener.
 * onResumeView requests the members and shows a wait dialog, which closes when a command 11 reply
 * with subcommand 8 arrives, or after ten seconds. Scroll listeners let the adapter load rows when
 * scrolling stops or reaches the bottom.
 */
package com.selnotec.main.view.workCalendar;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.workCalendar.SelectMemberForWorkActivity;
import com.selnotec.main.adapter.workTask.SelectMemberAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.workCalendar.SelectMemberManager;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.dialog.WaitDialogManager;

/**
 * 选择公司请求后 进入下一页面
 */
public class SelectMemberForWorkView extends BaseView
{
    private SelectMemberForWorkActivity activity = null;

    private ListView listView = null;
    private SelectMemberManager dataManager = null;
    private SelectMemberAdapter adapter = null;
    private WaitDialogManager loadingDialog = null;

    // 公司部门集合id
    private int coGroupId = 0;

    // 选中的id
    private int selectedId = -1;

    public static SelectMemberForWorkView create(BaseActivity baseActivity)
    {
        SelectMemberForWorkView view = new SelectMemberForWorkView();
        view.attachActivity(baseActivity);
        return view;
    }

    public SelectMemberForWorkView()
    {
        setLayoutRes(R.layout.act_select_member_item_for_work_view);
    }

    /**
     * Despite its name, this stores the cogroup id; a value of 0 or below makes onResumeView log
     * and skip the request.
     */
    public void getHeadLoader(int coGroupId)
    {
        this.coGroupId = coGroupId;
    }

    /**
     * The id that is handed to the work calendar screen on a tap and compared by handleKey.
     */
    public void setSelectedId(int selectedId)
    {
        this.selectedId = selectedId;
    }

    @Override
    public boolean handleKey(int key)
    {
        // Claims a key only when it equals selectedId, which stays -1 unless setSelectedId was
        // called.
        return selectedId == key;
    }

    @Override
    public void attachActivity(BaseActivity baseActivity)
    {
        // Manager, adapter and change listener are wired before super.attachActivity. The adapter
        // shows the list returned by getMemberList, and each callback only refreshes the adapter.
        activity = (SelectMemberForWorkActivity)baseActivity;

        dataManager = new SelectMemberManager();
        adapter = new SelectMemberAdapter(activity, dataManager.getMemberList());
        // A whole-data change redraws the list; a single item change asks the adapter to refresh
        // the entry identified by the text.
        dataManager.setListener("notify_select_member", new ConfirmDialogs.DataChangeListener()
        {
            @Override
            public void onDataChanged(boolean isSuccess)
            {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int type, int code, String text)
            {
                adapter.requestRefresh(text);
            }
        });

        dataManager.register(activity);

        super.attachActivity(baseActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        listView = (ListView)rootView.findViewById(R.id.lv_preread_conpany_staff_work);
        listView.setAdapter(adapter);

        adapter.setListView(listView);

        initListeners();

        return rootView;
    }

    /**
     * True while the last visible row is the last item; onScrollStateChanged reads it to allow
     * loading during a fling at the bottom.
     */
    private boolean loadingMore = false;

    private void initListeners()
    {
        // 滚动到列表底部
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                boolean needLoad = false;

                // Example: first visible 0 with 5 visible rows and 5 total items counts as the
                // bottom, so a list that fits on screen allows loading at once.
                if (totalItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount)
                {
                    // 滚动到底部
                    needLoad = true;
                }


                if (needLoad)
                {
                    //需要加载
                    adapter.setSkipLoad(false);
                    loadingMore = true;
                } else
                {
                    loadingMore = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Loading stays skipped while dragging, or while a fling is away from the bottom.
                // An idle list, or a fling at the end, lets the adapter load and redraw.
                boolean skipLoad = true;

                if (adapter == null)
                    return;

                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) && loadingMore)
                {
                    skipLoad = false;
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    skipLoad = false;
                }
                adapter.setSkipLoad(skipLoad);
                if (!skipLoad)
                    adapter.notifyDataSetChanged();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                BaseViewData data = dataManager.getMemberList().getAt(position);
                // A row whose label is still empty has not been filled in yet, so the tap only
                // shows the loading message.
                if (TextUtils.isEmpty(data.getLabel()))
                {
                    // 数据没加载出来
                    activity.showMessageRes(R.string.data_is_initing);
                    return;
                }
                // The chosen index and label are handed to the cache manager through setRequest.
                // The calendar screen then opens with selectedId, and this screen closes itself.
                activity.getMainApp().getCacheManager().setRequest(data.getIndex(), data.getLabel());
                ActivitySwitcher.switchToWorkCalendarMain(activity, selectedId);
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void onResumeView()
    {
        super.onResumeView();
        if (isReusable())
        {
            // Without a valid cogroup id there is nothing to request, so the view logs the id and
            // leaves the list and dialog untouched.
            if (coGroupId <= 0)
            {
                AppLogger.logFatal("workCalendar~", "SelectMemberForWorkView, onShow, have no coGroup Uid:" + coGroupId);
                return;
            }

            // 请求工作日程成员
            dataManager.requestMember(activity, coGroupId);
            toggleLoadingDialog(true);

            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 请求进入
     * true 展示请求
     * false 关闭加载
     */
    private void toggleLoadingDialog(boolean isShow)
    {
        // Showing creates the dialog once and does nothing if it is already up; it closes itself
        // after 10000 ms. Hiding is a no-op when the dialog was never created or is not showing.
        if (isShow)
        {
            if (loadingDialog == null)
            {
                loadingDialog = new WaitDialogManager(activity);
            }
            if (loadingDialog.isShowing())
            {
                return;
            }
            loadingDialog.showTiming(activity.getStringRes(R.string.data_is_initing), 10000, new WaitDialogManager.TimeoutGuard()
                    {
                        public boolean canStop()
                        {
                            return true;
                        }
                    }
            );
        } else
        {
            if (loadingDialog == null) { return; }
            if (!loadingDialog.isShowing()) { return; }
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void registerCallbacks()
    {
        // 是否拉取部门成员
        registerHandler(11, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                // Subcommand 8 marks the end of a member pull; the dialog closes without checking
                // which cogroup the reply is for.
                ProcessPacket response = ProcessPacket.fromBundle(msg.getData());
                switch (response.getSubCMD())
                {
                    case 8: // 部门成员拉取结束
                        toggleLoadingDialog(false);
                }
            }
        });
    }
}
