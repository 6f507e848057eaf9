/*
 * Drives the memo list screen, taking data from the main app's shared memo controller.
 * attachActivity builds one adapter over the memo list and one over the search results, and
 * registers data listeners under the keys "1/" and "2/". onCreateView finds the widgets and then
 * calls bindListeners, and onResumeView requests labels and reloads memos. Replies come back
 * through the handler for command 22: sub-command 0 closes the wait dialog and lets getHeadLoader
 * choose between the list, the empty hint and the no-result layout. attachActivity has to run
 * before onCreateView, which uses the adapters it creates, and onReleaseView drops the views and
 * removes the controller listeners.
 */
package com.selnotec.main.view.memorandum;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.activity.memorandum.MemorandumIndexActivity;
import com.selnotec.main.adapter.HeaderFooterAdapter;
import com.selnotec.main.adapter.memo.MemoListAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.DividerItemDecoration;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.memorandum.FabScrollTouchListener;
import com.selnotec.main.misc.memorandum.ScrollAwareFABBehavior;
import com.selnotec.main.objects.Memorandum;
import com.selnotec.main.objmgr.list.MemorandumController;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.ToolbarMenu;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.popup.MemoOptionMenu;

@ViewLayoutId (R.layout.memorandum_index_layout)
public class MemorandumIndexView
        extends BaseView
{
    // Holds the same object as the inherited activity, cast once in attachActivity so the
    // memo-specific calls (search toolbar, hideResults, launchProxy) can be made. onReleaseView
    // sets it to null, and the command handler and getHeadLoader check for that first.
    private MemorandumIndexActivity indexActivity = null;

    // Shared controller from the main app that holds the memo list, the search results, the label
    // data and the saved scroll position.
    private MemorandumController memoManager = null;

    private SwipeRefreshLayout refreshLayout = null;

    private RecyclerView recyclerView = null;

    // Shown in recyclerView. The search results have a separate adapter, which is set on the
    // activity's own search list.
    private MemoListAdapter memoAdapter = null;

    /** 创建备忘录按钮*/
    private FloatingActionButton createFab = null;

    /**显示等待对话框*/
    private WaitDialogManager waitDialog = null;

    /**无搜索结果*/
    private RelativeLayout noResultLayout = null;

    // Tapping it hides the list and both empty-state layouts, then calls refresh.
    private TextView reloadText = null;

    // Create button inside noResultLayout; getHeadLoader shows it only in the empty state reached
    // while offline.
    private FloatingActionButton createNoResultFab = null;

    /**列表无数据*/
    private RelativeLayout nullHintLayout = null;

    // Create button inside nullHintLayout, shown only when the list is empty and the network state
    // is non-zero.
    private FloatingActionButton createNullFab = null;

    /**搜索结果适配器*/
    private MemoListAdapter searchAdapter = null;

    /**标签视图*/
    private MemorandumLabelView labelView = new MemorandumLabelView();

    // Attaches at once, so the controller, adapters and listeners exist before onCreateView uses
    // them.
    public static MemorandumIndexView create (BaseActivity activity)
    {
        MemorandumIndexView indexView = new MemorandumIndexView();

        indexView.attachActivity(activity);

        return indexView;
    }

    @Override
    public void attachActivity (BaseActivity activity)
    {
        super.attachActivity(activity);

        // Attaching the label view also installs its label listener on the shared controller, and
        // this view's onReleaseView clears that listener.
        labelView.attachActivity(this.activity);

        this.indexActivity = (MemorandumIndexActivity) activity;

        memoManager = this.indexActivity.getMainApp().getMemorandumController();

        // Both adapters wrap the controller's own lists, so calling notifyDataSetChanged after the
        // controller changes them is enough to redraw.
        memoAdapter = new MemoListAdapter(this.indexActivity, memoManager.getMemos(), new MemoListAdapter.MemoListConfig());

        searchAdapter = new MemoListAdapter(this.indexActivity, memoManager.getSearchResults(),
                new MemoListAdapter.MemoListConfig());

        // Item-level change callbacks do nothing here; only whole-data changes redraw the main
        // list.
        memoManager.setListener("1/", new DataChangeListener()
        {
            @Override
            public void onItemChanged (int start, int end, String data)
            {

            }

            @Override
            public void onDataChanged (boolean changed)
            {
                memoAdapter.notifyDataSetChanged();
            }
        });

        // bindListeners calls setListener again later with this same key.
        memoManager.setListener("2/", new DataChangeListener()
        {
            @Override
            public void onItemChanged (int start, int end, String data)
            {

            }

            @Override
            public void onDataChanged (boolean changed)
            {
                searchAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResumeView ()
    {
        super.onResumeView();

        // The label and memo requests run only when isReusable returns true.
        if (!isReusable())
        {
            return;
        }

        memoManager.requestLabelList(indexActivity);

        refresh();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.rec_refresh_layout);

        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android
                .R.color.holo_orange_light, android.R.color.holo_green_light);

        noResultLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_result);

        reloadText = (TextView) rootView.findViewById(R.id.tv_reload);

        createNoResultFab = (FloatingActionButton) rootView.findViewById(R.id.fab_create_memo_with_no_result);

        nullHintLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hint_of_null);

        createNullFab = (FloatingActionButton) rootView.findViewById(R.id.fab_create_memo_with_null);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_memo_pull_list);

        // Divider between memo rows, built from orientation argument 1 and a drawable. The search
        // list divider below uses a pixel height and a colour instead.
        recyclerView.addItemDecoration(new DividerItemDecoration(indexActivity, 1, R.drawable
                .cc_linearlayout_sep_vertical));

        recyclerView.setLayoutManager(new LinearLayoutManager(indexActivity));

        recyclerView.setAdapter(memoAdapter);

        // With no item animator, whole-list redraws from notifyDataSetChanged happen without
        // animation.
        recyclerView.setItemAnimator(null);

        createFab = (FloatingActionButton) rootView.findViewById(R.id.fab_create_memo);
        // The search result list belongs to the activity's search toolbar, so its divider and
        // adapter are set through indexActivity.
        indexActivity.addItemDecoration(new DividerItemDecoration(indexActivity, 0,
                indexActivity.getResources().getDimensionPixelSize(R.dimen.sep_line_height), indexActivity.getColorRes(R.color.sep_line_color)));

        indexActivity.setAdapter(searchAdapter);

        // Called last, after every field the listeners touch has been assigned.
        bindListeners();

        return rootView;
    }

    private void bindListeners ()
    {
        indexActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener()
        {
            @Override
            public void onSearchTextChanged (CharSequence s, int start, int before, int count)
            {
                // Non-empty text starts a controller search. Empty text clears the results
                // locally, redraws them and hides the result list without calling the controller.
                if (!TextUtils.isEmpty(s.toString()))
                {
                    memoManager.search(s.toString());
                }
                else
                {
                    memoManager.getSearchResults().clear();

                    searchAdapter.notifyDataSetChanged();

                    indexActivity.hideResults();
                }
            }

            @Override
            public void onSearchCleared ()
            {
                memoManager.getSearchResults().clear();

                searchAdapter.notifyDataSetChanged();
            }
        });

        searchAdapter.setItemListener(new HeaderFooterAdapter.HeaderFooterItemListener()
        {
            @Override
            public void onItemClick (View view, int pos)
            {
                // The search result is looked up by adapter position, and a null result is
                // ignored.
                Memorandum memo = memoManager.getSearchResults().getAt(pos);

                if (memo != null)
                {
                    memoManager.setCurrentMemoId(memo.getMemoId());

                    // Stores the chosen memo as current and opens the editor with argument 1; the
                    // create buttons use argument 0.
                    ActivitySwitcher.switchToMemorandumRichEditText(indexActivity, 1);
                }
            }

            @Override
            public void onItemLongClick (View view, int pos)
            {

            }
        });

        // This listener under "2/" hides the search results whenever the controller reports that
        // its data changed.
        memoManager.setListener("2/", new DataChangeListener()
        {
            @Override
            public void onItemChanged (int start, int end, String data)
            {

            }

            @Override
            public void onDataChanged (boolean changed)
            {
                indexActivity.hideResults();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh ()
            {
                int delayTime;

                // With a non-zero network state the spinner may run up to 30000 ms before the
                // delayed task stops it. Otherwise an error message shows and the spinner stops
                // after 1000 ms. requestAllMemos is called in both cases, and sub-command 0 of the
                // command-22 handler stops the spinner as soon as the load ends.
                if (indexActivity.getMainApp().getNetworkMonitor().getState() != 0)
                {
                    delayTime = 30000;
                }
                else
                {
                    indexActivity.showMessage(indexActivity.getStringRes(R.string.fail_to_connect_net_please_try_again));

                    delayTime = 1000;
                }

                memoManager.requestAllMemos(indexActivity);

                rootView.postDelayed(new Runnable()
                {
                    @Override
                    public void run ()
                    {
                        // The view can be released before the delay runs out, which leaves
                        // refreshLayout null.
                        if (refreshLayout == null)
                        {
                            return;
                        }
                        if (refreshLayout.isRefreshing())
                        {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, delayTime);

                // When the list cannot scroll further down (direction 1), the create button is
                // shown explicitly.
                if (recyclerView != null && !recyclerView.canScrollVertically(1))
                {
                    ScrollAwareFABBehavior.show(createFab);
                }
            }
        });

        // The touch listener gets both the create button and the list.
        recyclerView.setOnTouchListener(new FabScrollTouchListener(createFab, recyclerView));

        memoAdapter.setItemListener(new HeaderFooterAdapter.HeaderFooterItemListener()
        {
            @Override
            public void onItemClick (View view, int pos)
            {
                StatisticsHelper.reportCount(10062, 0);

                // The memo is fetched by position from the controller's main list after a count
                // event has been reported.
                Memorandum memorandum = memoManager.getMemo(pos);

                memoManager.setCurrentMemoId(memorandum.getMemoId());

                ActivitySwitcher.switchToMemorandumRichEditText(indexActivity, 1);
            }

            @Override
            public void onItemLongClick (View view, final int pos)
            {
                MemoOptionMenu.create(indexActivity, memoManager.getMemo(pos));
            }
        });

        // One listener is shared by all three create buttons, so whichever layout is visible,
        // creating opens the editor with argument 0.
        View.OnClickListener createMemoListener = new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                ActivitySwitcher.switchToMemorandumRichEditText(indexActivity, 0);
            }
        };

        createFab.setOnClickListener(createMemoListener);

        createNoResultFab.setOnClickListener(createMemoListener);

        createNullFab.setOnClickListener(createMemoListener);

        reloadText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                refreshLayout.setVisibility(View.GONE);

                noResultLayout.setVisibility(View.GONE);

                nullHintLayout.setVisibility(View.GONE);

                refresh();
            }
        });

        memoManager.setMemoListener(new MemorandumController.MemoListener()
        {
            @Override
            public void onCurrentMemoChanged (int i)
            {
                // A value above zero selects state 1 (list shown); zero or a negative value
                // selects state 0 (empty layouts).
                getHeadLoader(i > 0 ? 1 : 0);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        // Returns true for every item, including ones not listed, so each selection is reported as
        // handled.
        switch (item.getItemId())
        {
            case R.id.item_first:

                StatisticsHelper.reportCount(10063, 0);

                indexActivity.enterSearch();

                break;
            case R.id.item_second:

                StatisticsHelper.reportCount(10061, 0);

                ActivitySwitcher.switchToMemorandumLabel(activity);

                break;
            case android.R.id.home:
                indexActivity.onBackClicked();

                break;
            default:
                break;

        }
        return true;
    }

    // Creates the dialog lazily and dismisses any visible instance before showing it again, so
    // only one stays open. Cancelling it calls onBackClicked. Hiding returns early if the dialog
    // was never created.
    private void showWaitDialog (boolean show)
    {
        if (show)
        {
            if (waitDialog == null)
            {
                waitDialog = new WaitDialogManager(indexActivity);
            }

            if (waitDialog.isShowing())
            {
                waitDialog.dismiss();
            }

            waitDialog.showCancelable(indexActivity.getStringRes(R.string.please_wait), new WaitDialogManager.CancelGuard()
            {
                @Override
                public boolean canCancel ()
                {
                    indexActivity.onBackClicked();
                    return true;
                }
            });
        }
        else
        {
            if (waitDialog == null)
            {
                return;
            }

            if (waitDialog.isShowing())
            {
                waitDialog.dismiss();
            }
        }
    }

    @Override
    protected void registerCallbacks ()
    {
        registerHandler(22, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage (Message msg)
            {
                // Messages arriving after onReleaseView has cleared indexActivity are dropped.
                if (indexActivity == null) return;

                Bundle data = msg.getData();

                MemorandumPM mo = MemorandumPM.genProcessMsg(data);

                switch (mo.getSubCMD())
                {
                    // Sub-command 0 ends a load: it stops the dialog and the spinner, then picks
                    // the layout from the memo count. For example, 5 memos give state 1 and 0
                    // memos give state 0.
                    case 0:

                        showWaitDialog(false);

                        if (refreshLayout != null && refreshLayout.isRefreshing())
                        {
                            refreshLayout.setRefreshing(false);
                        }

                        getHeadLoader(memoManager.getMemos().size() > 0 ? 1 : 0);

                        break;

                    case 1:

                        // Sub-command 1 shows a success message, and only while this activity is
                        // the current one.
                        if (indexActivity.isCurrentActivity())
                        {
                            indexActivity.showMessageRes(R.string.add_memo_success);
                        }

                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**保存LIST位置*/
    public void saveScrollState ()
    {
        // Saves the horizontal scroll and the top offset of the list's first child view in the
        // controller. With no child attached nothing is saved, and the earlier values stay.
        if (recyclerView.getChildAt(0) == null)
        {
            return;
        }

        memoManager.setPositionX(recyclerView.getScrollX());

        memoManager.setPositionY(recyclerView.getChildAt(0).getTop());
    }

    private void refresh ()
    {
        // Local memos are always requested first. The wait dialog and the full request follow only
        // with a non-zero network state; otherwise only a message appears.
        memoManager.requestLocalMemos(indexActivity);

        if (indexActivity.getMainApp().getNetworkMonitor().getState() != 0)
        {
            showWaitDialog(true);

            memoManager.requestAllMemos(indexActivity);
        }
        else
        {
            indexActivity.showMessage(indexActivity.getString(R.string.fail_to_connect_net_please_try_again));
        }
    }

    // State 1 shows the list, the main create button and toolbar item 0, and hides both empty
    // layouts. State 0 hides those and shows either the empty hint (connected) or the no-result
    // layout (offline), each with its own create button. Any other state changes nothing.
    private void getHeadLoader (final int state)
    {
        if (indexActivity == null)
        {
            return;
        }

        // launchProxy may return null, so the toolbar item is toggled only when a menu exists.
        ToolbarMenu toolbarMenu = indexActivity.launchProxy();

        boolean isConnected = indexActivity.getMainApp().getNetworkMonitor().getState() != 0;

        switch (state)
        {
            case 1:

                nullHintLayout.setVisibility(View.GONE);

                createNullFab.setVisibility(View.GONE);

                noResultLayout.setVisibility(View.GONE);

                createNoResultFab.setVisibility(View.GONE);

                if (toolbarMenu != null)
                {
                    toolbarMenu.setItemVisible(0, true);
                }

                refreshLayout.setVisibility(View.VISIBLE);

                createFab.setVisibility(View.VISIBLE);

                break;

            case 0:

                if (isConnected)
                {
                    nullHintLayout.setVisibility(View.VISIBLE);

                    // The empty-state create buttons are revealed through
                    // ScrollAwareFABBehavior.show, while the main button is hidden with
                    // setVisibility.
                    ScrollAwareFABBehavior.show(createNullFab);

                    noResultLayout.setVisibility(View.GONE);

                    createNoResultFab.setVisibility(View.GONE);
                }
                else
                {
                    nullHintLayout.setVisibility(View.GONE);

                    createNullFab.setVisibility(View.GONE);

                    noResultLayout.setVisibility(View.VISIBLE);

                    ScrollAwareFABBehavior.show(createNoResultFab);
                }

                if (toolbarMenu != null)
                {
                    toolbarMenu.setItemVisible(0, false);
                }

                refreshLayout.setVisibility(View.GONE);

                createFab.setVisibility(View.GONE);

                break;

            default:
                break;

        }

    }

    @Override
    public void onReleaseView ()
    {
        // Releases both adapters and the dialog and removes the controller listeners: "1/", "2/",
        // the memo listener and the label listener. indexActivity is cleared last, which makes the
        // handler and getHeadLoader return early from then on.
        super.onReleaseView();

        this.refreshLayout = null;

        this.recyclerView = null;

        if (memoAdapter != null)
        {
            memoAdapter.release();
        }
        memoAdapter = null;

        if (searchAdapter != null)
        {
            searchAdapter.release();
        }
        searchAdapter = null;

        this.createFab = null;

        this.createNoResultFab = null;

        this.createNullFab = null;

        if (waitDialog != null)
        {
            waitDialog.release();
        }

        this.waitDialog = null;

        if (memoManager != null)
        {
            memoManager.setLabelListener(null);
            memoManager.removeListener("1/");
            memoManager.removeListener("2/");
            memoManager.setMemoListener(null);
        }

        this.noResultLayout = null;

        this.reloadText = null;

        this.nullHintLayout = null;

        this.indexActivity = null;
    }
}
