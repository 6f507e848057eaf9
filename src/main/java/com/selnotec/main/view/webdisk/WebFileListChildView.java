/*
 * Shows one page of the web-disk file list, the page being chosen by pageIndex into
 * WebFileListView.tabTypes. The static create method sets the index, attaches the activity (which
 * fetches the shared WebFileListManager and builds the adapter), registers backend handlers and
 * inflates the layout, in that order. Taps, long presses and scrolling to the end go back to the
 * manager: they toggle selection, open a preview, ask for deletion through the Callback, or
 * request more data. Backend replies for command 21 arrive through registerCallbacks and
 * respondWebFileList, which clear the loading indicators and choose between the no-data panel and
 * a message. onResumeView subscribes this page to the manager's data changes and calls
 * refreshData.
 */
package com.selnotec.main.view.webdisk;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.webdisk.WebFileListActivity;
import com.selnotec.main.adapter.webdisk.WebFileListAdapter;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.list.WebFileListManager;
import com.selnotec.main.processPM.FetchFileUrlRequest;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.newDialog.CommonDialog;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;

public class WebFileListChildView extends BaseView
{
    //交流接口
    public interface Callback
    {
        /**
         * Receives the new total of selected files after each tap in select mode; WebFileListView
         * uses it to relabel its delete button.
         */
        void getHeadLoader(int selectedCount);
        /**
         * Receives the long-pressed file to delete; WebFileListView treats a null item as all
         * selected files, but this view only passes a non-null item.
         */
        void onFileSelected(WebFileListManager.FileItem item);
    }


    //资源管理对象
    private WebFileListActivity listActivity = null;
    /**
     * Obtained from the main app in attachActivity, the same call WebFileListView makes, so select
     * mode, the selection and the cached lists are held there rather than in this page.
     */
    private WebFileListManager fileManager = null;

    //所属类型分组的下标
    private int pageIndex = -1;

    //ListView控件
    private ListView listView = null;

    //正在加载进度条
    private ProgressBar loadingProgress = null;

    //暂无任何记录提示
    private RelativeLayout noDataLayout = null;

    //底部加载
    private RelativeLayout loadMoreLayout = null;

    //列表的内容适配器
    private WebFileListAdapter adapter = null;

    //文件数据状态观察者
    private DataChangeListener dataChangeListener = null;

    //交流接口
    private Callback callback = null;

    //构造函数
    public WebFileListChildView()
    {
        setLayoutRes(R.layout.act_web_file_child_list);
    }

    //新建并初始化视图对象
    public static WebFileListChildView create(WebFileListActivity activity, int index)
    {
        WebFileListChildView fileView = new WebFileListChildView();
        // pageIndex must be set before attachActivity, because the adapter built there takes it as
        // a constructor argument.
        fileView.pageIndex = index;
        fileView.attachActivity(activity);
        fileView.registerCallbacks();
        fileView.inflateView();
        return fileView;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // Re-attaching the same activity returns early, so the adapter the ListView already holds
        // is not replaced by a new instance the list would never see.
        if (this.listActivity == activity)
        {
            return;
        }

        super.attachActivity(activity);
        this.listActivity = (WebFileListActivity) activity;

        //絮取资源环境管理对象
        fileManager = listActivity.getMainApp().getWebFileListManager();

        //新建列表适配器
        adapter = new WebFileListAdapter(listActivity, pageIndex, fileManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //调用父类的事件
        super.onCreateView(inflater, container, savedInstanceState);

        //paging bar
        View itemLoad =  inflater.inflate(R.layout.item_loading_more,null);
        // Only the inner loading layout is kept, and it is hidden rather than the footer being
        // removed, so the footer row stays counted in the ListView's item count that the scroll
        // listener compares against.
        loadMoreLayout = (RelativeLayout) itemLoad.findViewById(R.id.rl_loading);

        //loading progress & no-data panel
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.progress_loading);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.noDataRl);

        //set default visibility.
        loadMoreLayout.setVisibility(View.GONE);

        //初始化列表控件
        listView = (ListView) rootView.findViewById(R.id.lv_files);
        // The footer is added before setAdapter because older Android versions of ListView only
        // accept footers before an adapter is set; from here on getCount includes one extra row.
        listView.addFooterView(itemLoad);
        listView.setAdapter(adapter);

        //绑定事件回调
        bindListeners();

        //return
        return rootView;
    }

    //绑定事件回调
    private void bindListeners()
    {
        //滚动时候回调 - 即时下拉加载
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == SCROLL_STATE_IDLE)
                {
                    // Because the footer counts as a row, this fires when the footer is visible
                    // once scrolling stops; with 20 files getCount is 21, and loadMore runs when
                    // the last visible position is 20.
                    if (view.getLastVisiblePosition() == view.getCount() - 1)
                    {
                        // loadMore shows the footer spinner; respondWebFileList hides it when a
                        // reply for this page arrives, and onResumeView hides it as well.
                        loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });

        //点击单元项
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //获取 FileItem
                int subItemId = WebFileListView.tabTypes[pageIndex];
                // The tapped position is looked up in the list for this page's type; a result of
                // -1 makes the tap do nothing.
                int fileId = fileManager.getItemId(subItemId, position);

                if (fileId == -1)
                {
                    return;
                }

                if (fileManager.isSelectMode())
                {
                    // In select mode a tap flips the file's selection; the manager returns the new
                    // selected total, which goes to the callback, and the adapter is notified so
                    // the row redraws.
                    int count = fileManager.toggleSelected(fileId);
                    adapter.notifyDataSetChanged();
                    if (callback != null)
                    {
                        callback.getHeadLoader(count);
                    }
                }
                else
                {
                    //全屏预览
                    ActivitySwitcher.switchToFileWebfile(listActivity, fileId);
                }
            }
        });

        //长按的单元项
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
            {
                //选择模式时屏蔽长按
                if ( fileManager.isSelectMode() )
                {
                    // Returning true consumes the long press, so no item click follows it, and
                    // select mode gets no menu.
                    return true;
                }

                // The file is taken when the menu opens; Delete hands over this one.
                final WebFileListManager.FileItem pressed =
                        (pageIndex >= 0 && pageIndex < WebFileListView.tabTypes.length)
                        ? fileManager.getItemAt(WebFileListView.tabTypes[pageIndex], position)
                        : null;

                //get
                HashList<Integer, String> items = new HashList<>();
                // The menu has a single entry keyed 0, which the index listener below maps to
                // deletion of the file captured above.
                items.putLast(0, activity.getStringRes(R.string.delete));

                //create dialog
                CommonDialog.Builder dialog = new CommonDialog.Builder(activity)
                        .setCancelType(2)
                        .setListItems(items)
                        .setIndexListener(new CommonDialog.IndexListener(){
                            @Override
                            public void onIndexSelected(int index) {
                                if(0 == index) {
                                    requestDelete(pressed);
                                }
                            }
                        });

                //show
                dialog.show();

                return true;
            }
        });
    }

    //把长按的文件交给回调处理删除
    private void requestDelete(WebFileListManager.FileItem item)
    {
        // An out-of-range page or a missing file shows an error instead of throwing.
        if (item == null) {
            listActivity.showMessageRes(R.string.data_error_back_and_refresh);
            return;
        }
        // Without a registered callback the delete request goes nowhere, so setCallback must have
        // been called first.
        if (callback != null) {
            callback.onFileSelected(item);
        }
    }

    //请求后台加载更多的数据
    private void loadMore()
    {
        //显示正在加载中
        loadMoreLayout.setVisibility(View.VISIBLE);

        //后台加载更多的数据
        fileManager.notifyBackgroundRefresh(listActivity, true);
    }

    //-------------------------------- 在view在前台时的处理 --------------------------------

    //progress loading bar - 正在加载中
    private void setProgressVisible(boolean bVisible)
    {
        loadingProgress.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }

    //nothing show bar - 暂无任何记录
    private void setNoDataVisible(boolean bVisible)
    {
        noDataLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }

    //-------------------------------- 交流接口 --------------------------------

    //设置回调
    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    //-------------------------------- 在 ListView 控件显示时的处理 --------------------------------

    //在view显示到前台时注册数据监听器并刷新
    @Override
    public void onResumeView()
    {
        AppLogger.logFatal("webFile~", "WebFileListChildView(onShow) : " + pageIndex);

        //hide paging bar
        loadMoreLayout.setVisibility(View.GONE);

        //set adapter
        if (adapter != null)
        {
            // The listener is created once and kept, so every resume passes the same instance to
            // watchIndex instead of a fresh one.
            if (dataChangeListener == null)
            {
                dataChangeListener = new DataChangeListener()
                {
                    @Override
                    public void onDataChanged(boolean bFromBackground)
                    {
                        // Background changes only redraw the rows; the spinner, footer and no-data
                        // panel are left to refreshData and respondWebFileList.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onItemChanged(int nInsert, int nDelete, String myMessage)
                    {
                        // nothing
                    }
                };
            }
            // Subscribes this page's index to manager data changes on each resume.
            fileManager.watchIndex(pageIndex, dataChangeListener);

            //刷新，没有缓存时通知后台加载
            refreshData();
        }

        super.onResumeView();
    }

    //刷新当前页面，没有缓存时请求后台加载
    public void refreshData()
    {
        // Redraws, then picks one of three states: nothing cached yet shows the spinner and
        // requests a background load, an empty cache shows the no-data panel, otherwise the panel
        // is hidden. It uses adapter and fileManager without null checks, so attachActivity must
        // have run.
        adapter.notifyDataSetChanged();

        if (fileManager.isNotCached(WebFileListView.tabTypes[pageIndex]))
        {
            //设置为正在加载
            setProgressVisible(true);
            setNoDataVisible(false);

            //发送后台加载请求
            fileManager.notifyBackgroundRefresh(listActivity, true);
        }
        else if (fileManager.getSubCacheSize(WebFileListView.tabTypes[pageIndex]) < 1)
        {
            setNoDataVisible(true);
        }
        else
        {
            setNoDataVisible(false);
        }
    }

    //在后台数据更新完毕后通知更新UI
    public void notifyDataChanged()
    {
        if (adapter != null)
        {
            // The null check covers calls that arrive before attachActivity has built the adapter.
            adapter.notifyDataSetChanged();
        }
    }

    //-------------------------------- 处理与C层交互的消息 --------------------------------

    //注册关注的后台消息
    @Override
    protected void registerCallbacks()
    {
        //文件列表请求的回复
        registerHandler(21, new CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                //解析后台返回的通信协议对象
                FetchFileUrlRequest info = FetchFileUrlRequest.fromBundle(msg.getData());

                //选出目的回复，并执行
                switch ( info.getSubCMD() )
                {
                    case 13:
                    {
                        String hashKey = info.getHashKey();
                        // Sub-command 13 replies are applied only when their hash key equals the
                        // manager's current key; replies carrying another or no key are ignored.
                        if (hashKey != null && hashKey.equals(fileManager.getHashKey()))
                            respondWebFileList(info);
                        break;
                    }

                    case 14:
                    {
                        if ( fileManager.getHashKey() == null ) //当FileManager没有初始化的时候，不响应回复
                            break;
                        // Sub-command 14 has no key comparison; any reply is applied once the
                        // manager has a hash key.
                        respondWebFileList(info);
                        break;
                    }

                    default:
                        break;
                }
            }
        });
    }

    //列表请求的回复
    private void respondWebFileList(FetchFileUrlRequest info)
    {
        //哪一类文件？
        int subItemId = info.getListType();

        //并不是我所关心的分组列表
        if ( WebFileListView.tabTypes[pageIndex] != subItemId )
            return;

        //隐藏正在加载中
        loadMoreLayout.setVisibility(View.GONE);
        // Every page receives every reply and drops those whose list type is not its own tabTypes
        // entry; a matching reply clears both the footer spinner from loadMore and the full-page
        // spinner from refreshData, whichever started the request.
        setProgressVisible(false);

        //没有获得更多的数据，要显示一下
        int nSubList = info.getNsIdList().size();

        AppLogger.logFatal("debug", "WebFileListChildView(respondWebFileListFromBG) : " + nSubList + " , " + fileManager.getSubCacheSize(subItemId));

        // A non-empty reply hides the no-data panel, so a first load returning 12 ids replaces the
        // empty state.
        if ( nSubList > 0 )
        {
            setNoDataVisible(false);
        }

        //没有取到新数据
        if ( nSubList == 0 )
        {
            // An empty reply is explained in one of three ways: network state 0 shows the
            // network-error message, otherwise an empty cache shows the no-data panel, and a
            // non-empty cache means paging reached the end, so the no-more-data message is shown.
            if ( listActivity.getMainApp().getNetworkMonitor().getState() == 0 )
            {
                listActivity.showMessageRes(R.string.net_error_please_check);
            }
            else
            {
                if (fileManager.getSubCacheSize(subItemId) < 1)
                {
                    setNoDataVisible(true);
                }
                else
                {
                    listActivity.showMessageRes(R.string.no_more_data);
                }
            }
        }
    }
}
