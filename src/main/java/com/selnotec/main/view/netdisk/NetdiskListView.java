/*
 * Shows one netdisk folder as a pull-to-refresh list inside a tab of SubNetdiskView, and lets the
 * user walk down and back up the folder tree. curKeyId names the folder on screen, keyHistory
 * holds the folders passed on the way down, and scrollHistory keeps the scroll position of each
 * one so going back restores it. Each move makes netdiskData point at the new key, reloads the
 * adapter, sends any needed requests and calls updateLayout. Server replies with command 39 and
 * sub-command 1 apply a page to the folder's FileItem, whose view style decides which layout
 * shows. Taps open folders or files, and long presses start selecting pending keys held in
 * netdiskData.
 */
package com.selnotec.main.view.netdisk;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.netdisk.NetdiskActivity;
import com.selnotec.main.adapter.netdisk.NetdiskListAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ScrollPositionKeeper;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.list.NetdiskFileListManager;
import com.selnotec.main.processPM.MemberListPM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.FileItem;
import com.selnotec.main.widget.ConfirmDialogs;

public class NetdiskListView extends BaseView implements ConfirmDialogs.DataChangeListener
{
    // data member
    private NetdiskActivity activity106 = null;
    private NetdiskFileListManager netdiskData = null;
    private SubNetdiskView subView = null;
    /**
     * "-1" means no folder is chosen; most handlers return early when curKeyId holds it.
     */
    private String rootKeyId = "-1";
    /**
     * Empty until initRootKey copies the root key into it.
     */
    private String curKeyId = "";
    /**
     * Keys of the folders above curKeyId, in the order they were entered; the tail is the folder
     * that going back returns to.
     */
    private UniqueList<String> keyHistory = null;
    /**
     * Built in onCreateView because it needs listView, so it is null before the view is created
     * and after onDestroyView.
     */
    private ScrollPositionKeeper<String> scrollHistory = null;
    // view
    private PullToRefreshListView refreshView = null;
    private ListView listView = null;
    private NetdiskListAdapter adapter = null;
    private RelativeLayout progressLayout = null;
    private RelativeLayout noDataLayout = null;
    private RelativeLayout netErrorLayout = null;
    private TextView retryButton = null;    // 获取数据失败重试按钮
    private RefreshHelper refreshHelper = null;

    //----------------------------------------------------------------------------------------------
    // constructor/destructor block
    //
    public NetdiskListView()
    {
        setLayoutRes(R.layout.netdisk_list_layout);
    }

    //----------------------------------------------------------------------------------------------
    // base method override block
    //
    @Override
    public void attachActivity(BaseActivity activity)
    {
        // Attaching the same activity again does nothing, which keeps the existing adapter and its
        // state.
        if (activity106 == activity)
        {
            return;
        }
        super.attachActivity(activity);

        activity106 = (NetdiskActivity) activity;
        netdiskData = activity106.getMainApp().getNetdiskManager();
        // 初始化适配器
        adapter = new NetdiskListAdapter(activity106, null);
    }

    /**
     * A page of the pager showing the folder rootKey of subView's tabs.
     */
    public static NetdiskListView create(NetdiskActivity activity, SubNetdiskView subView, String rootKey)
    {
        NetdiskListView view = new NetdiskListView();
        view.attachActivity(activity);
        view.subView = subView;
        // Order matters: attachActivity creates the adapter that initRootKey loads, and inflating
        // comes last.
        view.initRootKey(rootKey);
        view.inflateView();
        return view;
    }

    /**
     * A file (not a folder) whose picture can be shown in the detail screen.
     */
    public static boolean isPreviewable(FileItem item)
    {
        // Folder flag 0 marks a file, as in the item click handler, where any other flag opens the
        // entry as a folder.
        return item != null && item.getFolderFlag() == 0 && item.isImageFile();
    }

    SubNetdiskView getSubView()
    {
        return subView;
    }

    /**
     * Resets navigation to the root: the current key becomes the root and the history starts
     * empty.
     */
    private void initRootKey(String rootKey)
    {
        this.rootKeyId = rootKey;
        curKeyId = this.rootKeyId;
        keyHistory = new UniqueList<>();
        adapter.loadItems(curKeyId);
    }

    //----------------------------------------------------------------------------------------------
    // own public method block
    //
    public String getCurKeyId()
    {
        return this.curKeyId;
    }
    public String getRootKeyId()
    {
        return this.rootKeyId;
    }
    public UniqueList<String> getKeyHistory()
    {
        return this.keyHistory;
    }

    // 还原数据视图状态
    public void restoreHistory(UniqueList<String> newHistory)
    {
        // 判断传递过来的历史键值是否为空
        if (newHistory == null || newHistory.size() <= 0)
        {
            return;
        }
        // 清空当前的历史键值与滚动位置
        this.keyHistory.clear();
        this.scrollHistory.clear();
        // 记录传递过来的历史键值与滚动位置
        for (int i = 0; i < newHistory.size() - 1; i++)
        {
            this.keyHistory.add(newHistory.get(i));
            this.scrollHistory.savePosition(newHistory.get(i));
        }
        // 使用传递过来的当前键值
        this.curKeyId = newHistory.tailElement();
        this.netdiskData.changeCurKey(curKeyId, this);
        // 使用自己私有的适配器
        this.adapter.loadItems(this.curKeyId);
        // 根据当前键值刷新数据
        FileItem dirVD = this.netdiskData.onMemberDelete(this.curKeyId);
        // Child list is fetched only when the FileItem is neither grid style nor changed; style 1
        // makes updateLayout show the progress layout until the reply arrives.
        if (!dirVD.isGridStyle() && !dirVD.isChanged())
        {
            dirVD.setViewStyle(1);
            this.netdiskData.requestChildList(this.activity106, this.curKeyId, true);
        }
        this.netdiskData.requestFilesInfo(this.activity106, dirVD.getChildNames(), false);
        // 更新布局显示
        this.refreshLayout();
    }
    @Override
    public void onResumeView()
    {
        // Each resume points netdiskData back at this view and key, because other tabs may have
        // changed it.
        netdiskData.changeCurKey(curKeyId, this);
        getSubView().getNetdiskView().refreshTitleAndFooter();

        if (!"-1".equals(curKeyId))
        {
            FileItem dirVD = netdiskData.onMemberDelete(curKeyId);
            // A reusable view refetches the folder unless its FileItem is grid style or changed; a
            // view already used only refreshes file info for the children it holds.
            if (isReusable())
            {
                if (dirVD.isGridStyle() || dirVD.isChanged())
                {
                    return;
                }
                dirVD.setViewStyle(1);
                refreshLayout();
                netdiskData.requestChildList(activity106, curKeyId, true);
                netdiskData.requestFileInfo(activity106, curKeyId, true);
            }
            else
            {
                netdiskData.requestFilesInfo(activity106, dirVD.getChildNames(), false);
            }
        }
    }

    public void openRoot(String rootKey)
    {
        this.rootKeyId = rootKey;
        curKeyId = this.rootKeyId;
        keyHistory = new UniqueList<>();
        adapter.loadItems(curKeyId);

        netdiskData.changeCurKey(curKeyId, this);
        adapter.loadItems(curKeyId);
        FileItem dirVD = netdiskData.onMemberDelete(curKeyId);
        if (dirVD.isGridStyle() || dirVD.isChanged())
        {
        }
        else
        {
            dirVD.setViewStyle(1);
            netdiskData.requestChildList(activity106, curKeyId, true);
            // Unlike moveForward, opening a root also asks for the folder's own file info.
            netdiskData.requestFileInfo(activity106, curKeyId, true);
        }
        netdiskData.requestFilesInfo(activity106, dirVD.getChildNames(), false);
        refreshLayout();
    }
    void moveForward(String childKey)
    {
        // A "-1" child would leave the view with no folder, so the move is refused and only
        // logged.
        if ("-1".equals(childKey))
        {
            AppLogger.logInfo("netDiskInfo", "view, moveForward, fail. childKeyID=" + childKey);
            return;
        }
        AppLogger.logInfo("netDiskInfo", "view, moveForword, success. "
                        + curKeyId + " -> " + childKey);
        // The current key and its scroll position are saved before switching so goToPreviousFolder
        // and getHeadLoader can return here.
        keyHistory.add(curKeyId);
        // 记录滚动条历史位置
        scrollHistory.savePosition(curKeyId);
        curKeyId = childKey;
        netdiskData.changeCurKey(curKeyId, this);
        adapter.loadItems(curKeyId);
        FileItem dirVD = netdiskData.onMemberDelete(curKeyId);
        if (dirVD.isGridStyle() || dirVD.isChanged())
        {
        }
        else
        {
            dirVD.setViewStyle(1);
            netdiskData.requestChildList(activity106, curKeyId, true);
        }
        netdiskData.requestFilesInfo(activity106, dirVD.getChildNames(), false);
        refreshLayout();
    }

    /**
     * Jumps back to the folder stored at index in keyHistory and trims the history until it holds
     * no more than index entries; an index outside the history returns false and changes nothing.
     * Example: with three keys in the history and index 1, the folder at index 1 becomes current
     * and the history shrinks to at most one key. Unlike a forward move it restores the scroll
     * position and requests only file info, not the child list.
     */
    public boolean getHeadLoader(int index)
    {
        if (index < 0 || index >= keyHistory.size())
        {
            return false;
        }
        String keyId = keyHistory.get(index);
        while (keyHistory.size() > index)
        {
            keyHistory.first();
        }
        curKeyId = keyId;
        netdiskData.changeCurKey(curKeyId, this);
        adapter.loadItems(curKeyId);
        // 恢复当前页面滚动条历史位置
        scrollHistory.restorePosition(activity106, curKeyId);

        FileItem dirVD = netdiskData.onMemberDelete(curKeyId);
        netdiskData.requestFilesInfo(activity106, dirVD.getChildNames(), false);
        refreshLayout();

        return true;
    }

    public boolean goToPreviousFolder()
    {
        // Going back is refused when no folder is set, when already at the root or when there is
        // no history; false lets the caller handle back itself.
        if ("-1".equals(curKeyId))
        {
            AppLogger.logInfo("netDiskInfo", "view, goBack, fail. curKeyID=" + curKeyId);
            return false;
        }
        if (curKeyId.equals(rootKeyId) || keyHistory.size() == 0)
        {
            AppLogger.logInfo("netDiskInfo", "view, goBack, fail. curKeyID=" + curKeyId);
            return false;
        }
        AppLogger.logInfo("netDiskInfo", "view, goBack, success. " + curKeyId + " -> " + keyHistory.tailElement());
        // The tail of the history is the parent folder; it is read first and then dropped from the
        // history.
        curKeyId = keyHistory.tailElement();
        keyHistory.first();
        netdiskData.changeCurKey(curKeyId, this);
        adapter.loadItems(curKeyId);
        // 恢复当前页面滚动条历史位置
        scrollHistory.restorePosition(activity106, curKeyId);

        FileItem dirVD = netdiskData.onMemberDelete(curKeyId);
        netdiskData.requestFilesInfo(activity106, dirVD.getChildNames(), false);
        refreshLayout();

        return true;
    }

    public void refreshLayout()
    {
        updateLayout(null);
    }

    /**
     * pm is a server reply or null when called from refreshLayout; nothing happens before the list
     * exists or while no folder is set.
     */
    void updateLayout(MemberListPM pm)
    {
        if ("-1".equals(curKeyId) || listView == null)
        {
            return;
        }

        FileItem dirVD = netdiskData.onMemberDelete(curKeyId);
        int viewStyle = dirVD.getViewStyle();
        boolean opening = viewStyle == 1;
        progressLayout.setVisibility(opening ? View.VISIBLE : View.GONE);

        int count = dirVD.getChildCount();
        // For a page reply the children it carries are added to the count, so a layout update made
        // before the page is applied already sees the coming items.
        if (pm != null && pm.getSubCMD() == 1)
        {
            count += pm.getCount();
        }
        boolean error = false;
        if (!opening)
        {
            // Error is shown for a reply with nonzero page size and no children, or, without a
            // reply, when the folder's style is 4. Example: a reply with page size 5 and count 0
            // shows the error layout.
            if ((pm != null && pm.getPageSize() != 0 && count == 0)
                    || (pm == null && dirVD.getViewStyle() == 4))
            {
                error = true;
            }
        }
        netErrorLayout.setVisibility(error ? View.VISIBLE : View.GONE);

        // The four layouts are exclusive: progress while the style is 1, otherwise exactly one of
        // error, empty or list.
        boolean dataEmpty = !opening && !error && count == 0;
        noDataLayout.setVisibility(dataEmpty ? View.VISIBLE : View.GONE);

        boolean hasData = !opening && !error && !dataEmpty;
        refreshView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        if (!hasData)
        {
            return;
        }
        // A previous style of 2 means a pull refresh of a non-grid folder has just been answered,
        // so the success label is shown before the pull closes.
        if (!dirVD.isGridStyle() && dirVD.getPreviousViewStyle() == 2)
        {
            refreshHelper.showRefreshResult(true, true);
        }
        // Any other case ends the pull at once: the pull belonged to another folder, a grid folder
        // is no longer in style 2, or the previous style was not 2; showRefreshResult ignores this
        // when no pull is in progress.
        if (!refreshHelper.getRefreshKey().equals(curKeyId) || (dirVD.isGridStyle() && dirVD.getViewStyle() != 2)
                || !dirVD.isGridStyle() && dirVD.getPreviousViewStyle() != 2)
        {
            refreshHelper.showRefreshResult(false, false);
        }
        // The load-more footer shows only while the folder is in style 3, which the scroll
        // listener sets.
        refreshHelper.setFooterVisible(dirVD.getViewStyle() == 3);
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    //----------------------------------------------------------------------------------------------
    // BaseView construction method override block
    //
    View inflateBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Builds only the base layout, without the list and listener setup done in onCreateView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        refreshView = (PullToRefreshListView) rootView.findViewById(R.id.lv);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_progress);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_data);
        netErrorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_net_error);
        retryButton = (TextView) rootView.findViewById(R.id.tv_btn_retry);
        refreshHelper = new RefreshHelper();

        // 设置下拉刷新更新数据
        refreshView.setShowIndicator(false);
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setFrictionValue(2);
        refreshView.setEnableRefreshListener(true);
        refreshView.getLoadingLayoutProxy().setLoadingTextVisibility(true);
        refreshView.getLoadingLayoutProxy().setRefreshingLabel(activity106.getStringRes(R.string.data_is_refreshing));
        refreshView.getLoadingLayoutProxy().setReleaseLabel(activity106.getStringRes(R.string.release_to_refresh));
        // 初始化列表视图
        listView = refreshView.getRefreshableView();
        listView.setAdapter(adapter);
        adapter.setListView(listView);
        // 初始化滚动条历史位置记录器
        scrollHistory = new ScrollPositionKeeper<>(listView);
        refreshView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>()
        {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
                    PullToRefreshBase.Mode direction)
            {

            }
        });
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // 未初始化目录
                if ("-1".equals(curKeyId))
                {
                    // The pull animation must be closed even when no refresh is sent, or the
                    // header would stay stuck.
                    NetdiskListView.this.refreshView.onRefreshComplete();
                    return;
                }

                FileItem dirVD = netdiskData.onMemberDelete(curKeyId);
                if (dirVD.isGridStyle())
                {
                    NetdiskListView.this.refreshView.onRefreshComplete();
                    return;
                }
                // Remembers which folder the pull was for, so updateLayout can close it if the
                // user has moved to another folder.
                refreshHelper.setRefreshKey(curKeyId);
                dirVD.setViewStyle(2);
                netdiskData.requestChildList(activity106, curKeyId, true);
            }
        });
        // set list view item single click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if ("-1".equals(curKeyId))
                {
                    return;
                }
                FileItem dirVD = netdiskData.onMemberDelete(curKeyId);
                // The click position is one ahead of the folder's child index, so position 1 is
                // the first child.
                int index = position - 1;
                FileItem childVD = dirVD.getChild(index);
                AppLogger.logDebug("netDiskInfo", "listViewOnItemClick, curKeyID=" + curKeyId
                        + ", index=" + index + ", childVD=" + ((childVD == null) ? "null" : childVD.getKey()));
                if (childVD == null)
                {
                    return;
                }
                String key = childVD.getKey();
                // Keys with a special code are treated as folders whatever their folder flag.
                if (TaskInfo.isSpecialCode(key))
                {   // 目录切换
                    // While selecting is on, entering a folder is blocked and only a message is
                    // shown.
                    if (netdiskData.isLoaded())
                    {   // 在多选状态下应该不能进入子目录，如果进入需要作出对应的修改
                        activity106.showMessage(activity106.getStringRes(R.string.multi_choose_in_dir_is_not_supported));
                    }
                    else
                    {   // 非多选状态下可以进入
                        moveForward(key);
                    }
                }
                else
                {
                    if (netdiskData.isLoaded())
                    {
                        // 目前如果已经是多选状态，则只有针对已存在任务项操作时有效
                        if (netdiskData.isPending(key))
                        {   // 删除之
                            netdiskData.removePending(key);
                            adapter.postItemRefresh(key);
                        }
                        else
                        {   // 判断是否超过了多选上限
                            if (netdiskData.getPendingSet().size() >= Integer.MAX_VALUE)
                            {
                                activity106.showMessage(activity106.getStringRes(R.string.select_netfile_9_at_most));
                            }
                            else
                            {
                                netdiskData.addPending(key);
                                adapter.postItemRefresh(key);
                            }
                        }
                        // The title and footer are refreshed after each toggle so they match the
                        // pending set.
                        subView.getNetdiskView().refreshTitleAndFooter();
                    }
                    else
                    {   // 非多选状态下
                        if (childVD.getFolderFlag() != 0)
                        {   // 目录切换
                            moveForward(key);
                        }
                        else
                        {   // 文件显示详情页面
                            ActivitySwitcher.switchToNetdiskDetail(activity106, key);
                        }
                    }
                }
            }
        });
        // set list view item long click listener
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                if ("-1".equals(curKeyId))
                {
                    return false;
                }
                if (netdiskData.isLoaded())
                {   // 多选状态下无效 (长按也可以用多选来实现)
                    return false;
                }
                FileItem dirVD = netdiskData.onMemberDelete(curKeyId);
                // Same one-position shift as the click handler.
                int index = arg2 - 1;
                FileItem childVD = dirVD.getChild(index);
                AppLogger.logDebug("netDiskInfo", "listViewOnItemLongClick, curKeyID=" + curKeyId
                        + ", index=" + index + ", childVD=" + ((childVD == null) ? "null" : childVD.getKey()));
                if (childVD == null)
                {
                    return false;
                }
                String key = childVD.getKey();
                if (TaskInfo.isSpecialCode(key))
                {   // 目录操作
                    return false;
                }
                // Entries whose last-modified value counts as an error size cannot start a
                // selection.
                if (TaskInfo.isErrorSize(childVD.getLastModified()))
                {
                    return false;
                }
                // Only folder flags 0 and 1 start selecting; setLoaded(true) switches the tap
                // handler into toggle mode and the pressed item becomes the first pending key.
                // Returning true consumes the press so no click follows.
                if (childVD.getFolderFlag() == 0 || childVD.getFolderFlag() == 1)
                {   // 正常文件操作
                    // 进入请求数据状态
                    netdiskData.setLoaded(true);
                    // 添加到待操作队列
                    if (childVD.getFolderFlag() == 0 || childVD.getFolderFlag() == 1)
                    {
                        netdiskData.addPending(key);
                    }
                    subView.getNetdiskView().refreshTitleAndFooter();
                    return true;
                }
                return false;
            }
        });
        // 处理下拉刷新的下滑监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i)
            {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Loading more starts only when the last row is visible and the list is scrolled
                // off the top. Example: first visible 10, visible count 8, total 18 gives 10 + 8 =
                // 18, so the next page is requested; total 20 would not.
                if (totalItemCount == 0 || firstVisibleItem == 0)
                {
                    return;
                }
                if (visibleItemCount + firstVisibleItem != totalItemCount)
                {
                    return;
                }
                if ("-1".equals(curKeyId))
                {
                    return;
                }
                FileItem dirVD = netdiskData.onMemberDelete(curKeyId);
                // No request is sent when the FileItem is grid style or hasMore() is true.
                if (dirVD.isGridStyle() || dirVD.hasMore())
                {
                    return;
                }
                // Style 3 keeps the footer visible in updateLayout until the page arrives; false
                // is passed where the other callers pass true.
                dirVD.setViewStyle(3);
                refreshHelper.setFooterVisible(true);
                netdiskData.requestChildList(activity106, curKeyId, false);
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if ("-1".equals(curKeyId))
                {
                    return;
                }
                FileItem dirVD = netdiskData.onMemberDelete(curKeyId);
                if (dirVD.isGridStyle())
                {
                    return;
                }
                // Style 1 brings back the progress layout while the retry is pending.
                dirVD.setViewStyle(1);
                netdiskData.requestChildList(activity106, curKeyId, true);
                refreshLayout();
            }
        });

        return rootView;
    }

    public NetdiskListAdapter getAdapter()
    {
        return adapter;
    }

    //----------------------------------------------------------------------------------------------
    // BaseView override block
    //
    @Override
    protected void registerCallbacks()
    {
        registerHandler(39, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                MemberListPM pm = MemberListPM.fromBundle(msg.getData());
                if (pm.getSubCMD() == 1)
                {
                    String key = pm.getTitle();
                    int pageSize = pm.getPageSize();
                    long curSize = pm.getTimestamp();
                    // When the reply's timestamp is not negative and its encoded size equals
                    // curKeyId, the view is rebased onto the replied key; this clears the history
                    // and makes the key check below pass.
                    if (curSize >= 0 && curKeyId.equals(TaskInfo.encodeSizeOnly(curSize)))
                    {   // 更新路径根键值与路径键值
                        initRootKey(key);
                    }
                    // Replies for folders other than the one on screen are dropped.
                    if (!key.equals(curKeyId))
                    {
                        return;
                    }
                    FileItem dirVD = netdiskData.onMemberDelete(curKeyId);
                    // The page is applied to the FileItem before the title and footer are redrawn,
                    // so they show the new children.
                    dirVD.applyPage(pm);
                    getSubView().getNetdiskView().refreshTitleAndFooter();
                    if (pm.isLastPage() && pageSize != 0 && dirVD.getChildCount() > 0)
                    {   // 更新列表项时服务器发生数据错误返回，提示用户无网络链接
                        activity106.showMessage(activity106.getStringRes(R.string.network_error));
                    }
                }
            }
        });
    }
    @Override
    public void onDestroyView()
    {
        // All references are dropped; the refresh helper is reset and the adapter detached from
        // the list before they go.
        super.onDestroyView();
        netdiskData = null;
        subView = null;
        keyHistory = null;
        scrollHistory = null;
        if (null != refreshHelper)
        {
            refreshHelper.setFooterVisible(false);
            // 重置刷新状态
            refreshHelper.showRefreshResult(false, false);
            refreshHelper = null;
        }
        if (null != listView)
        {
            listView.setAdapter(null);
            listView = null;
        }
        refreshView = null;
        progressLayout = null;
        noDataLayout = null;
        netErrorLayout = null;
        retryButton = null;
        activity106 = null;
    }

    //----------------------------------------------------------------------------------------------
    // ConfirmDialogs.DataChangeListener override block
    //
    @Override
    public void onDataChanged(boolean isEditMode)
    {
        // A confirm dialog changed the data, so the layout is chosen again and every row redrawn.
        refreshLayout();
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onItemChanged(int position, int mask, String fileName)
    {
        if (adapter != null)
        {
            // Only the row whose key equals fileName is redrawn; position and mask are not used.
            adapter.postItemRefresh(fileName);
        }
    }

    //----------------------------------------------------------------------------------------------
    // private inner class block
    //
    private class RefreshHelper
    {
        /**
         * Inflated once in the constructor, so the helper must be built after attachActivity has
         * set activity106.
         */
        private View footerView = null;
        private boolean loading = false;
        /**
         * Folder key of the last pull refresh; "-1" until a pull starts.
         */
        private String refreshKey = "-1";

        void setRefreshKey(String key)
        {
            refreshKey = key;
        }
        String getRefreshKey()
        {
            return refreshKey;
        }

        RefreshHelper()
        {
            footerView = activity106.getLayoutInflater().inflate(R.layout.listview_loading_foot_layout, null);
        }

        /**
         * Has two phases. showLoading true shows a success or failure label, then after 1000 ms
         * calls itself with false, which completes the pull and restores the default label.
         * Example: a success while the network state is nonzero shows the success label; with
         * state 0 it shows the failure label plus a message. The loading flag blocks a second
         * result during the delay.
         */
        void showRefreshResult(boolean showLoading, boolean success)
        {
            if (refreshView == null)
            {
                return;
            }
            // Calls made while no pull is in progress have no effect.
            if (!refreshView.isRefreshing())
            {
                return;
            }
            if (showLoading)
            {
                if (loading)
                {
                    return;
                }
                loading = true;
                refreshView.getLoadingLayoutProxy().setLoadingImageVisibility(false);
                if (success && activity106.getMainApp().getNetworkMonitor().getState() != 0)
                {
                    refreshView.getLoadingLayoutProxy().setRefreshingLabel(activity106.getStringRes(R.string.success_to_refresh_data));
                }
                else
                {
                    refreshView.getLoadingLayoutProxy().setRefreshingLabel(activity106.getStringRes(R.string.fail_to_refresh_data));
                    if (activity106.getMainApp().getNetworkMonitor().getState() == 0)
                    {
                        activity106.showMessage(activity106.getStringRes(R.string.fail_to_connect_net_please_try_again));
                    }
                }
                refreshView.getLoadingLayoutProxy().updateLoadingText();
                activity106.postDelayedOnView(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        RefreshHelper.this.showRefreshResult(false, true);
                    }
                }, 1000);
            }
            else
            {
                loading = false;
                refreshView.onRefreshComplete();
                refreshView.getLoadingLayoutProxy().setLoadingImageVisibility(true);
                refreshView.getLoadingLayoutProxy().setRefreshingLabel(activity106.getStringRes(R.string.data_is_refreshing));
            }
        }

        void setFooterVisible(boolean visible)
        {
            if (listView == null)
            {
                return;
            }
            if (visible)
            {
                // Adds the shared footer view; each call with true adds it again.
                listView.addFooterView(footerView);
            }
            else
            {
                listView.removeFooterView(footerView);
            }
        }
    }
}
