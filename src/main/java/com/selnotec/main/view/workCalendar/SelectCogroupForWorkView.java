/*
 * Lists the cogroups a user can choose from for the work calendar and opens member selection for
 * the one tapped. A SelectCogroupManager holds the list that the adapter displays and notifies
 * this view through a listener when the whole list or single items change. On resume the view
 * shows a wait dialog and asks the manager for the list. The dialog closes when a matching command
 * 4 reply arrives, or after ten seconds. Scroll listeners let the adapter load row content when
 * scrolling stops or reaches the bottom of the list.
 */
package com.selnotec.main.view.workCalendar;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.workCalendar.SelectCogroupForWorkActivity;
import com.selnotec.main.adapter.workTask.SelectMemberAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.workCalendar.SelectCogroupManager;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.dialog.WaitDialogManager;

/**
 * 选择公司请求后 进入下一页面
 */
public class SelectCogroupForWorkView extends BaseView
{
    private SelectCogroupForWorkActivity activity = null;

    private ListView listView = null;
    private SelectCogroupManager dataManager = null;
    private SelectMemberAdapter adapter = null;
    private WaitDialogManager loadingDialog = null;

    public static SelectCogroupForWorkView create(BaseActivity baseActivity)
    {
        SelectCogroupForWorkView view = new SelectCogroupForWorkView();
        view.attachActivity(baseActivity);
        return view;
    }

    public SelectCogroupForWorkView()
    {
        setLayoutRes(R.layout.act_select_member_item_for_work_view);
    }

    @Override
    public void attachActivity(BaseActivity baseActivity)
    {
        // Manager, adapter and change listener are wired before super.attachActivity. The adapter
        // is given the list returned by getCogroupList.
        activity = (SelectCogroupForWorkActivity)baseActivity;

        dataManager = new SelectCogroupManager();
        adapter = new SelectMemberAdapter(activity, dataManager.getCogroupList());
        // A whole-data change redraws the list; a single item change asks the adapter to refresh
        // the entry identified by the text.
        dataManager.setListener("notify_select_cogroup", new ConfirmDialogs.DataChangeListener()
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

        dataManager.register((BaseActivity)activity);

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

    @Override
    public boolean handleKey(int key)
    {
        // Claims a key only when it equals the cogroup id held by the manager.
        return dataManager.getCogroupId() == key;
    }

    public void getHeadLoader(int holderId)
    {
        // Despite its name, this stores the cogroup id in the manager; it must be set before
        // resume, since handleKey and the reply filter compare against it.
        dataManager.setCogroupId(holderId);
    }

    /**
     * True while the last visible row is the last item of the list; onScrollStateChanged reads it
     * to allow loading during a fling at the bottom.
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

                // Bottom test example: first visible 10 plus 8 visible rows equals 18 total items;
                // an empty list never counts as the bottom.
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
                // Loading stays skipped while the finger drags, or while a fling is away from the
                // bottom. It resumes when the list is idle or a fling has reached the end, and the
                // rows are then redrawn so they can fill in.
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
                // The list is keyed by strings. The key at the tapped row is parsed into a cogroup
                // id, which is passed on together with the manager's own cogroup id.
                Object obj = dataManager.getCogroupList().keyAt(position);
                int cogroupId = ChatTarget.parseId((String)obj);
                ActivitySwitcher.switchToSelectMemberForWork(activity, cogroupId, dataManager.getCogroupId());
            }
        });
    }

    @Override
    public void onResumeView()
    {
        super.onResumeView();
        if (isReusable())
        {
            // Each resume shows the wait dialog and asks the manager for the list again.
            toggleLoadingDialog(true);
            dataManager.requestCogroups(activity);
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
        // after 10000 ms, and the guard always returns true. Hiding is a no-op when the dialog was
        // never created or is not showing.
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
        // 是否拉取部门
        registerHandler(4, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                // Subcommand 18 closes the dialog only when the first enterprise id in the reply
                // equals this view's cogroup id, so replies for other cogroups leave it open.
                EnterpriseGroupProcess response = EnterpriseGroupProcess.fromBundle(msg.getData());

                switch (response.getSubCMD())
                {
                    case 18:

                        if (dataManager.getCogroupId() != response.getEnterpriseIdAt(0))
                        {
                            return;
                        }

                        toggleLoadingDialog(false);
                }
            }
        });
    }
}
