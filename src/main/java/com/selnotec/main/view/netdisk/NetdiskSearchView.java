/*
 * Runs a search screen over the netdisk file cache. The user types a query, and the button or the
 * keyboard's Done action starts a search through the shared NetdiskList and shows a wait dialog.
 * Results arrive later as MemberListPM messages on handler 39, and each is handled by its
 * sub-command. keyId is the scope fixed by setKeyId, and curKeyId is the folder now listed, with
 * keyStack and scrollTracker recording earlier folders for back navigation.
 * netdiskManager.isLoaded() acts as the multi-select flag: while true, item clicks toggle
 * selection and the download/share/delete footer shows. WaitState ties each pending request to its
 * type and keys, so only a matching reply closes its dialog.
 */
package com.selnotec.main.view.netdisk;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.netdisk.NetdiskSearchActivity;
import com.selnotec.main.adapter.netdisk.NetdiskSearchAdapter;
import com.selnotec.main.chatMsg.packer.BaseMsgPacker;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ScrollPositionKeeper;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.list.NetdiskFileListManager;
import com.selnotec.main.objmgr.list.NetdiskList;
import com.selnotec.main.processPM.MemberListPM;
import com.selnotec.main.serialization.selectMember.transponder.TransponderNetDiskFileItem;
import com.selnotec.main.viewData.FileItem;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.Arrays;

public class NetdiskSearchView extends NetdiskBaseView  {
    // 常量定义
    private static final int WT_NONE 			= 0;
    /**
     * Wait types kept in WaitState. Each reply handler compares its own type against the pending
     * one, so a reply of one kind never closes a wait of another kind.
     */
    private static final int WT_SEARCH_FILE	= 1;
    private static final int WT_SHARE_FILE		= 2;
    private static final int WT_COLLECT		= 3;
    private static final int WT_DELETE			= 4;

    /**
     * Set by attachActivity with a cast, so the parent activity must be a NetdiskSearchActivity or
     * the cast throws.
     */
    private NetdiskSearchActivity activity107 = null;
    private NetdiskFileListManager netdiskManager = null;
    /**
     * The netdisk manager's task cache, shared with the adapter. A new search empties it with
     * clearAll before requesting results.
     */
    private NetdiskList fileManager = null;
    private NetdiskSearchAdapter adapter = null;

    private EditText searchEdit = null;
    private ImageButton searchDeleteButton = null;
    private RelativeLayout searchResultLayout = null;
    private ListView listView = null;
    private TextView searchButtonText = null;
    private RelativeLayout comprehensiveSearchLayout = null;
    private TextView comprehensiveSearchText = null;
    private RelativeLayout noMatchLayout = null;
    private TextView noMatchText = null;

    private String title = null;
    /**
     * keyId is the search scope and curKeyId the folder currently shown. Both start at "-1", and
     * onItemClick and updateListState then return without doing anything.
     */
    private String keyId = "-1";
    private String curKeyId = "-1";
    /**
     * Created only in setKeyId, so openSubDir and goBackKey depend on setKeyId having run first.
     */
    private UniqueList<String> keyStack = null;
    private ScrollPositionKeeper<String> scrollTracker = null;
    /**
     * 1 makes searches pass true as the last argument of startSearch, and 0 passes false. Both
     * search paths and updateHintAndVisibility overwrite it.
     */
    private int comprehensiveSearch = 0;
    private WaitState waitState = null;

    private LinearLayout footLayout = null;
    private RelativeLayout progressLayout = null;
    private RelativeLayout netErrorLayout = null;
    private RelativeLayout downloadLayout = null;
    private TextView downloadText = null;
    private ImageView downloadIcon = null;
    private RelativeLayout shareLayout = null;
    private TextView shareText = null;
    private RelativeLayout deleteLayout = null;
    private TextView deleteText = null;
    private ImageView deleteIcon = null;

    // 以下是工厂方法
    public NetdiskSearchView() {
        super();
        // The layout resource is set here so the base view's onCreateView has something to
        // inflate.
        setLayoutRes(R.layout.netdisk_search_view);
    }

    public static NetdiskSearchView create(BaseActivity ParentActivity) {
        NetdiskSearchView view = new NetdiskSearchView();
        // Attaches immediately, so a view from this factory already holds its managers and adapter
        // before setKeyId or onCreateView is called.
        view.attachActivity(ParentActivity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity parentActivity) {
        super.attachActivity(parentActivity);
        // The activity, the managers and the adapter are all set here, and every other method
        // reads them. The adapter is registered on the cache with curKeyId, which is still "-1" at
        // this point.
        activity107 = (NetdiskSearchActivity)parentActivity;
        netdiskManager = activity107.getMainApp().getNetdiskManager();
        fileManager = netdiskManager.getTaskCache();
        adapter = new NetdiskSearchAdapter(activity107, netdiskManager, fileManager);
        fileManager.setParent(curKeyId, adapter);
    }

    /**
     * Resets both keys and starts an empty folder stack. The title joins the search string with
     * the netdisk string for the "-1&-100&0" scope, or with the file name of the item
     * onMemberDelete returns for any other key. It uses activity107, so attachActivity must come
     * first.
     */
    public void setKeyId(String KeyId){
        keyId = KeyId;
        curKeyId = keyId;
        keyStack = new UniqueList<>();
        if("-1&-100&0".equals(KeyId)) {
            title = activity107.getStringRes(R.string.search) + activity107.getStringRes(R.string.netdisk);
        }else{
            title = activity107.getStringRes(R.string.search) + netdiskManager.onMemberDelete(keyId).getFileName();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After the base call fills rootView, the views are looked up and WaitState is created.
        // Until this runs, startWait returns early because waitState is null.
        super.onCreateView(inflater, container, savedInstanceState);
        // 获取控件对象
        searchEdit = rootView.findViewById(R.id.search_edit);
        searchDeleteButton = rootView.findViewById(R.id.search_delete);
        searchButtonText = rootView.findViewById(R.id.tv_search);
        waitState = new WaitState();
        comprehensiveSearchLayout = rootView.findViewById(R.id.comprehensive_search);
        comprehensiveSearchText = rootView.findViewById(R.id.tv_comprehensive_search);
        noMatchLayout = rootView.findViewById(R.id.rl_no_match_result);
        noMatchText = rootView.findViewById(R.id.tv_no_match_result);
        searchResultLayout = rootView.findViewById(R.id.rl_search_result);
        listView = rootView.findViewById(R.id.lv_search_listview);
        footLayout = rootView.findViewById(R.id.ll_foot);
        progressLayout = rootView.findViewById(R.id.rl_progress);
        netErrorLayout = rootView.findViewById(R.id.rl_net_error);
        downloadLayout = rootView.findViewById(R.id.rl_download);
        downloadText = rootView.findViewById(R.id.tv_download);
        downloadIcon = rootView.findViewById(R.id.iv_download);
        shareLayout = rootView.findViewById(R.id.rl_share);
        shareText = rootView.findViewById(R.id.tv_share);
        deleteLayout = rootView.findViewById(R.id.rl_delete);
        deleteText = rootView.findViewById(R.id.tv_delete);
        deleteIcon = rootView.findViewById(R.id.iv_delete);

        // Order matters here. The list needs its adapter before ScrollPositionKeeper wraps it.
        // bindListeners needs every view found. updateHintAndVisibility runs last because it may
        // refresh the footer and the list.
        listView.setAdapter(adapter);
        adapter.setListView(listView);
        scrollTracker = new ScrollPositionKeeper<>(listView);
        bindListeners();
        updateHintAndVisibility();
        return rootView;
    }

    /**
     * Wires all input handlers. Search, comprehensive search, selection, share and delete all work
     * on the shared fileManager and switch select mode through netdiskManager.setLoaded.
     */
    private void bindListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This is true whenever keyId is not "-1&-100&0". For that one key it depends only
                // on the scope item's folder flag. For example, keyId "-1&-100&0" with folder flag
                // 2 updates the label as the user types, and with flag 0 it does not.
                if(!"-1&-100&0".equals(keyId)
                        || "-2&-102&0".equals(keyId)
                        || netdiskManager.onMemberDelete(keyId).getFolderFlag() == 2
                ){
                    comprehensiveSearchText.setText(activity107.getStringRes(R.string.comprehensive_search) + s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button appears only while the field holds text, so setText("")
                // elsewhere hides it through this watcher.
                if (s == null || s.toString().equals("")) {
                    searchDeleteButton.setVisibility(View.GONE);
                } else {
                    searchDeleteButton.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Done goes through the search button's click, so both paths share the same
                // checks. Returning false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE && searchButtonText != null)
                {
                    searchButtonText.performClick();
                }
                return false;
            }
        });

        searchDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text hides the clear button through the watcher, and the keyboard
                // reopens so the user can type again at once.
                searchEdit.setText("");
                activity107.showSoftInput(searchEdit);
            }
        });

        searchButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which statistics counter is bumped depends on the scope item's isPdl flag. This
                // happens before the empty-input check, so it counts empty submissions too.
                if( activity107.getMainApp().getNetdiskManager().onMemberDelete(keyId).isPdl()) {
                    StatisticsHelper.reportCount(10074, 0);
                }else {
                    StatisticsHelper.reportCount(10076, 0);
                }
                String searchKey = searchEdit.getText().toString();
                // Empty input is rejected before the cache is touched, so the old results stay on
                // screen.
                if (TextUtils.isEmpty(searchKey)) {
                    activity107.showMessage(activity107.getStringRes(R.string.empty_input));
                    return;
                }

                // 清空文件列表缓存去做新的搜索结果
                fileManager.clearAll();
                netdiskManager.setLoaded(false);
                refreshCurrentList();

                activity107.closeSoftInput(searchEdit);
                if(activity107.getMainApp().getNetworkMonitor().getState() == 0) {
                    activity107.showMessage(activity107.getStringRes(R.string.fail_to_connect_net_and_try_again));
                    return;
                }
                AppLogger.logDebug("SunL", "netdisksearchview, comprehensivesearch= " + getComprehensiveSearch() + ",searchkey= "+searchKey);
                // The comprehensive flag chooses the last argument of startSearch: 1 passes true,
                // anything else passes false.
                if(getComprehensiveSearch() == 1){
                    fileManager.startSearch(activity107, keyId, searchKey, true);
                }else {
                    fileManager.startSearch(activity107, keyId, searchKey, false);
                }
                // WT_SEARCH_FILE must be pending when the sub-command 23 reply arrives, or its
                // items are not loaded.
                startWait(true, WT_SEARCH_FILE);
            }
        });

        comprehensiveSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty query, this only switches to comprehensive mode: the entry hides,
                // the flag becomes 1 and the hint changes, and nothing is searched. With a query,
                // the cache is cleared and the search runs in comprehensive mode.
                String searchKey = searchEdit.getText().toString();

                if(TextUtils.isEmpty(searchKey)){
                    comprehensiveSearchLayout.setVisibility(View.GONE);
                    setComprehensiveSearch(1);
                    searchEdit.setHint(activity107.getStringRes(R.string.search_netdisk));
                    refreshSearchState();
                    return;
                }

                // 清空文件列表缓存去做新的搜索结果
                fileManager.clearAll();
                netdiskManager.setLoaded(false);
                refreshSearchState();
                // updateListState hides the comprehensive entry and resets the hint only when the
                // message's sub-command is 1 or 23.
                updateListState(MemberListPM.create(23));

                // The flag is set before the network check, so after an offline failure a later
                // button search still runs as comprehensive.
                setComprehensiveSearch(1);
                activity107.closeSoftInput(searchEdit);

                AppLogger.logDebug("netDiskInfo", "NetdiskSearchView, onsearchitemclick, keyID=" + keyId + ",searchText=" + searchKey);
                if(activity107.getMainApp().getNetworkMonitor().getState() == 0) {
                    activity107.showMessage(activity107.getStringRes(R.string.fail_to_connect_net_and_try_again));
                    return;
                }
                fileManager.startSearch(activity107, keyId, searchKey, true);
                startWait(true, WT_SEARCH_FILE);
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closes the keyboard when the finger lifts. Returning false lets the list still
                // scroll and deliver item clicks.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    activity107.closeSoftInput(rootView);
                }

                return false;
            }
        });
        // 注册点击和长按事件处理器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Special-code items always open as folders, except in select mode, where folder
                // navigation is refused. Outside select mode, a nonzero folder flag opens the
                // folder and flag 0 opens the file detail screen.
                if("-1".equals(keyId)) return;
                FileItem item = fileManager.getItem(position);
                if(item == null) return;
                String itemKeyId = item.getKey();
                if(TaskInfo.isSpecialCode(itemKeyId)){
                    if(netdiskManager.isLoaded()){
                        activity107.showMessage(activity107.getStringRes(R.string.multi_choose_in_dir_is_not_supported));
                        return;
                    }
                    openSubDir(itemKeyId);
                    return;
                }
                if(netdiskManager.isLoaded()){
                    // Toggles the item: it is added when unselected and removed when selected.
                    // Only that row is redrawn, then refreshSearchState updates the footer's
                    // enabled buttons without rebuilding the list.
                    if(!fileManager.isSelected(itemKeyId)){
                        if(fileManager.getSelection().size() >= Integer.MAX_VALUE){
                            activity107.showMessage(activity107.getStringRes(R.string.select_netfile_9_at_most));
                        }else{
                            fileManager.addSelection(itemKeyId);
                            adapter.refreshItemView(position, itemKeyId);
                        }
                    }else{
                        fileManager.removeSelection(itemKeyId);
                        adapter.refreshItemView(position, itemKeyId);
                    }
                    refreshSearchState();
                }else {
                    if(item.getFolderFlag() != 0){
                        // 打开子目录
                        openSubDir(itemKeyId);
                    }else {
                        // 显示文件详情
                        ActivitySwitcher.switchToNetdiskDetail(activity107, itemKeyId);
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 和上面的点击功能不同，这里不打开子目录，只是选中长按的这个文件项
                if("-1".equals(keyId)
                        || netdiskManager.isLoaded()) return false;

                FileItem item = fileManager.getItem(position);
                if(item == null) return false;
                String itemKeyId = item.getKey();
                if(TaskInfo.isSpecialCode(itemKeyId)
                        || TaskInfo.isReservedName(item.getFileName())) return false;
                if(item.getFolderFlag() == 0
                        || item.getFolderFlag() == 1){
                    netdiskManager.setLoaded(true);
                    if(item.getFolderFlag() == 0
                            || item.getFolderFlag() == 1){
                        fileManager.addSelection(itemKeyId);
                    }
                    // 显示底栏
                    refreshCurrentList();
                    return true;
                }
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int state)
            {
                // The adapter is notified only when scrolling comes to rest, not on every scroll
                // frame.
                boolean canBeLoad = state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                if(canBeLoad) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // 底栏按钮的事件响应处理
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current selection is copied into an array and handed to
                // confirmAndTransferOne. Select mode ends later, through onFilesDispatched.
                confirmAndTransferOne(toStringArray(fileManager.getSelection()));
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens with no selection. Sharing requires network state 3, which is
                // stricter than the search check against 0. Keys are copied by index, select mode
                // ends, and the member picker opens with those keys.
                int connectStatus= activity107.getMainApp().getNetworkMonitor().getState();
                final UniqueList<String> set = fileManager.getSelection();
                int selCount = set.size();
                if(selCount  < 1) {
                    return;
                }
                if(connectStatus != 3){
                    activity107.showMessage(activity107.getStringRes(R.string.net_error_please_check));
                    return;
                }
                final String[] keys = new String[selCount];
                set.forEachIndexed(new UniqueList.IndexedConsumer<String>() {
                    @Override
                    public void accept(int i, String item) {
                        keys[i] = item;
                    }
                });
                netdiskManager.setLoaded(false);
                refreshCurrentList();
                ActivitySwitcher.switchToSelectMember(activity107, new TransponderNetDiskFileItem(keys));
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm text depends on the count. One key uses the single-file string, and
                // three keys format the plural string with 3.
                final UniqueList<String> set = fileManager.getSelection();
                if(set.size() == 0) return;

                final String[] keys = new String[set.size()];
                set.forEachIndexed(new UniqueList.IndexedConsumer<String>() {
                    @Override
                    public void accept(int i, String item) {
                        keys[i] = item;
                    }
                });

                String hint;
                if(keys.length == 1){
                    hint = activity107.getStringRes(R.string.be_sure_to_delete_one_netdisk_file);
                }else{
                    hint = String.format(activity107.getStringRes(R.string.be_sure_to_delete_these_netdisk_files), keys.length);
                }

                new CommonDialog.Builder(activity107).setCancelType(2)
                        .setMessageWithColor(hint, R.color.red)
                        .setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dlg) {
                                AppLogger.logError("netDiskInfo", "NetdiskSearchView_deleteMenuClick, btnID=PositiveBtn");
                                // The network is checked again when confirm is pressed, since it
                                // may have changed while the dialog was open.
                                if( activity107.getMainApp().getNetworkMonitor().getState() != 3){
                                    activity107.showMessage(activity107.getStringRes(R.string.net_error_please_check));
                                }else {
                                    netdiskManager.deleteFiles(activity107, keys);
                                    netdiskManager.setLoaded(false);
                                    fileManager.clearSelection();
                                    refreshCurrentList();
                                    // setKeys must follow startWait, because start calls cancel
                                    // and reset, which null the keys. Otherwise the sub-command 7
                                    // reply could never match.
                                    startWait(true, WT_DELETE);
                                    waitState.setKeys(keys);
                                }

                                return true;
                            }
                        })
                        .setCancelButton(new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dlg) {
                                return true;
                            }
                        }).show();

            }
        });
    }

    @Override
    protected void onFilesDispatched(String... paths) {
        // 清除本地的选择项，准备一次新的任务
        fileManager.clearSelection();
        netdiskManager.setLoaded(false);
        refreshCurrentList();
    }

    /**
     * Does nothing before onCreateView or after onReleaseView, when waitState is null. Passing
     * false cancels whatever wait is pending, whatever its type.
     */
    private void startWait(boolean isStart, int waittype){
        if(waitState == null){
            return;
        }
        if(isStart){
            waitState.start(waittype);
        }else{
            waitState.cancel();
        }
    }

    /**
     * For the listed scopes, the comprehensive entry is hidden and the flag forced to 1, with a
     * hint chosen by the scope item's isPdl. Other scopes show the entry, use the title as hint
     * and set the flag to 0. The list is refreshed only when setKeyId has produced a non-empty
     * title.
     */
    private void updateHintAndVisibility(){
        if("-1&-100&0".equals(keyId)
                || "-2&-200&0".equals(keyId)
                || TaskInfo.decodeFlag(keyId) == 1
                || "-2&-102&0".equals(keyId)
                || netdiskManager.onMemberDelete(keyId).getFolderFlag() == 2
                ){
            comprehensiveSearchLayout.setVisibility(View.GONE);
            FileItem item = activity107.getMainApp().getNetdiskManager().onMemberDelete(keyId);
            searchEdit.setHint(activity107.getStringRes(item.isPdl()? R.string.search_PDL:R.string.search_netdisk));
            setComprehensiveSearch(1);
        }else {
            comprehensiveSearchLayout.setVisibility(View.VISIBLE);
            String str = activity107.getStringRes(R.string.comprehensive_search);
            comprehensiveSearchText.setText(str);
            searchEdit.setHint(title);
            setComprehensiveSearch(0);
        }
        if(title != null && !title.equals("")){
            activity107.closeSoftInput(searchEdit);
            refreshCurrentList();
        }

    }

    /**
     * Updates the footer only. refreshCurrentList below also rebuilds the list state, and both
     * call showProhibitDialog first.
     */
    private void refreshSearchState(){
        activity107.showProhibitDialog();
        updateFooter();
    }

    private void refreshCurrentList(){
        activity107.showProhibitDialog();
        updateFooter();
        refreshList();
    }

    private void refreshList(){
        updateListState((MemberListPM)null);
    }

    /**
     * Works out which of progress, error, no-match or list to show. For example, pm null, view
     * style 0 and 0 children gives loading false, error false, none true: no-match shows and the
     * list hides. With 5 children and a sub-command 1 pm carrying count 3, count is 8 and the list
     * shows.
     */
    private void updateListState(MemberListPM pm){
        // 根目录不需要刷新List
        if("-1".equals(keyId)) return;
        if(listView == null){
            return;
        }
        FileItem job = netdiskManager.onMemberDelete(keyId);
        if(pm != null
                &&(pm.getSubCMD() == 1
                || pm.getSubCMD() == 23)){
            comprehensiveSearchLayout.setVisibility(View.GONE);
            String str = searchEdit.getText().toString();
            if(TextUtils.isEmpty(str)) {
                searchEdit.setText("");
                searchEdit.setHint(activity107.getStringRes(job.isPdl()? R.string.search_PDL:R.string.search_netdisk));
            }
            setComprehensiveSearch(1);
        }

        boolean is_loading = (job.getViewStyle() == 1 ? true : false);
        progressLayout.setVisibility(is_loading? View.VISIBLE: View.GONE);

        int count = job.getChildCount();
        if(pm != null && pm.getSubCMD() == 1) count += pm.getCount();
        // An error is shown only when not loading. With a pm, it needs a nonzero page size and a
        // zero count. Without one, it needs view style 4 on the scope item.
        boolean is_error = !is_loading && ((pm != null && pm.getPageSize() != 0  && count == 0)
                || (pm == null && job.getViewStyle() == 4));
        netErrorLayout.setVisibility(is_error? View.VISIBLE: View.GONE);
        boolean is_none = !is_loading && !is_error && count == 0;
        noMatchLayout.setVisibility(is_none? View.VISIBLE: View.GONE);

        boolean visible = !is_loading && !is_none && !(is_error && count == 0);
        listView.setVisibility(visible? View.VISIBLE: View.GONE);
        if(visible && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The footer follows select mode. Download and delete need at least one selection. Share hides
     * when decodeFlag(keyId) is 1 and is enabled for 1 to 19 selections. With 20 selected, share
     * is disabled while download and delete stay enabled.
     */
    private void updateFooter(){
        if(footLayout == null) return;
        // 设置底栏是否可见
        boolean show = netdiskManager.isLoaded();
        footLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // 设置分享、下载和删除是否可使用，在此判断
        int selCount = fileManager.getSelection().size();
        if(show){
            downloadLayout.setVisibility(View.VISIBLE);
            downloadLayout.setEnabled(selCount > 0);
            downloadIcon.setEnabled(selCount > 0);
            downloadText.setEnabled(selCount > 0);
            shareLayout.setVisibility(TaskInfo.decodeFlag(keyId) == 1 ? View.GONE : View.VISIBLE);
            boolean enable = (selCount > 0 && selCount < 20);
            shareLayout.setEnabled(enable);
            shareText.setEnabled(enable);
            shareText.setEnabled(enable);
            deleteLayout.setVisibility(View.VISIBLE);
            deleteLayout.setEnabled(selCount > 0);
            deleteText.setEnabled(selCount > 0);
            deleteIcon.setEnabled(selCount > 0);
        }else{
            downloadLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
    }

    /**
     * Returns false when the press was handled here and true otherwise. The order is: end select
     * mode first, then step back one folder, and only then clear the cache and return true.
     */
    public boolean handleBackPressed() {
        if (netdiskManager == null) return true;

        if (netdiskManager.isLoaded()) {
            netdiskManager.setLoaded(false);

            // 清除当前选择
            fileManager.clearSelection();
            refreshCurrentList();
            return false;
        } else {
            if (goBackKey()) {
                return false;
            } else {
                fileManager.clearAll();
                return true;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through the activity's back handling. item_first toggles select mode with an
        // empty selection. Any menu item returns true, recognised or not.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                activity107.onBackClicked();
            }
            break;
            case R.id.item_first: {
                fileManager.clearSelection();
                netdiskManager.setLoaded(!netdiskManager.isLoaded());
                refreshCurrentList();
            }
            break;
        }
        return true;
    }
    @Override
    protected void registerCallbacks() {
        super.registerCallbacks();
        // Every message on handler 39 is decoded into a MemberListPM, and its sub-command chooses
        // the branch.
        registerHandler(39, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bn = msg.getData();
                MemberListPM pm = MemberListPM.fromBundle(bn);
                int subCmd = pm.getSubCMD();
                switch (subCmd) {
                    case 1:
                        // Page size 0 clears the loading style on the current folder and
                        // recomputes the list state. Otherwise only the progress row hides. A zero
                        // count replaces the results with the no-data text, and any other count
                        // goes to the cache.
                        if (pm.getPageSize() == 0) {
                            FileItem curItem = fileManager.findItem(curKeyId);
                            if (curItem != null) {
                                curItem.setViewStyle(0);
                            }
                            updateListState(pm);
                        } else {
                            progressLayout.setVisibility(View.GONE);
                        }
                        if(pm.getCount() == 0){
                            searchResultLayout.setVisibility(View.GONE);
                            noMatchLayout.setVisibility(View.VISIBLE);
                            noMatchText.setText(activity107.getStringRes(R.string.no_data_found));
                        } else {
                            fileManager.onChildrenLoaded(pm);
                        }
                        break;
                    case 0:
                        // Detail replies go straight to the cache, which updates the items itself.
                        fileManager.onDetailsLoaded(pm);
                        break;
                    case 3: {
                        // Page size is read as the operation type. Messages show only while this
                        // activity is on top, and only for types 2 and 3.
                        int optType = pm.getPageSize();
                        if (activity107.getMainApp().getActivityStackManager().isTopActivity(activity107)) {
                            if (optType == 2) {
                                activity107.showMessage(activity107.getStringRes(R.string.not_enough_space_for_continue_download));
                            } else if(optType == 3){
                                activity107.showMessage(activity107.getStringRes(R.string.current_file_has_been_deleted));
                            }
                        }
                    }
                    break;
                    case 6:{
                        // The local keyId hides the field. The reply is handled only when a share
                        // wait holds exactly this one key. Result 0 with a non-empty url extends
                        // the url through BaseMsgPacker.wrapMsg(12, url), and anything else shows
                        // a failure message.
                        String keyId = pm.getItemAt(0);
                        int result = pm.getPageSize();
                        String url = pm.getAuthorAt(0);
                        if (waitState != null) {
                            AppLogger.logDebug("netDiskInfo", "NetdiskSearchView, onBackMsgHandle_fileShare, keyID=" + keyId + ", optRet=" + result + ", url=" + url
                                    + ", waitType=" + waitState.getType() + ", curKeyID=" + Arrays.toString(waitState.getKeys()));
                        }
                        if (waitState != null
                                && waitState.getType() == WT_SHARE_FILE
                                && waitState.isSingleKey(keyId)){
                            startWait(false, WT_NONE);
                            if(result == 0 && !TextUtils.isEmpty(url)){
                                url = url + BaseMsgPacker.wrapMsg(12, url);
                            }else{
                                activity107.showMessage(activity107.getStringRes(R.string.fail_to_get_share_url));
                            }
                        }
                    }
                    break;
                    case 7: {
                        int optType = pm.getPageSize();
                        // A delete reply counts only if a delete wait holds the same key set in
                        // any order. Page size 0 means success, and each key is then removed from
                        // the cache and the list refreshed.
                        boolean optRet = optType == 0;
                        String[] keys = pm.getItems();
                        if (waitState != null) {
                            AppLogger.logDebug("netDiskInfo", "NetdiskView, onBackMsgHandle_fileDelete, keyIDs=" + Arrays.toString(keys) + ", optRet=" + optType
                                    + ", waitType=" + waitState.getType() + ", curKeyIDs=" + Arrays.toString(waitState.getKeys()));
                        }
                        if(waitState != null && waitState.getType() == WT_DELETE
                            && waitState.matchesKeys(keys)) {
                            startWait(false, WT_NONE);
                            if (optRet) {
                                for(String key:keys){
                                    fileManager.removeItem(key);
                                    refreshCurrentList();
                                }
                                activity107.showMessage(activity107.getStringRes(R.string.success_to_delete_file));
                            }else {
                                activity107.showMessage(activity107.getStringRes(R.string.fail_to_delete_file));
                            }
                        }
                    }
                    break;
                    case 20: {
                        int optType = pm.getPageSize();
                        String[] keys = pm.getItems();
                        if (waitState != null) {
                            AppLogger.logDebug("netDiskInfo", "NetdiskSearchView, onBackMsgHandle_fileCollect, keyIDs=" + Arrays.toString(keys) + ", optRet=" + optType
                                    + ", waitType=" + waitState.getType() + ", curKeyID=" + Arrays.toString(waitState.getKeys()));
                        }
                        if(waitState != null && waitState.getType() == WT_COLLECT
                            && waitState.matchesKeys(keys)) {
                            startWait(false, WT_NONE);
                            // Counts successes from the per-item isVisibleAt flags. Three results
                            // with two true give 2 successes and 1 failure, shown as the mixed
                            // text. Three all true give the success prefix plus "3" and the
                            // postfix, and a single success gives the bare prefix.
                            int count = pm.getCount();
                            int optSuccNum = 0;
                            for(int i = 0; i < count; i++){
                                boolean succ = pm.isVisibleAt(i);
                                if(succ) optSuccNum++;
                            }
                            int optFailNum = count - optSuccNum;
                            String succtip = count == optSuccNum? activity107.getStringRes(R.string.collect_file_success_prefix) + (optSuccNum <=1? "":(optSuccNum + activity107.getStringRes(R.string.collect_file_postfix))):
                                count == optFailNum? activity107.getStringRes(R.string.collect_file_fail_prefix) + (optFailNum <=1? "":(optFailNum + activity107.getStringRes(R.string.collect_file_postfix))):
                                    activity107.getStringRes(R.string.collect_file_success_prefix) + optSuccNum + activity107.getStringRes(R.string.collect_file_postfix) + ", " + activity107.getStringRes(R.string.collect_file_fail_prefix) + optFailNum + activity107.getStringRes(R.string.collect_file_postfix) ;

                            activity107.showMessage(succtip);
                        }
                    }
                    break;
                    case 23: {
                        // Every branch resets curKeyId to the scope and reparents the list, so any
                        // opened subfolder is dropped. Failure (page size 1) and zero results
                        // close whatever wait is pending. Items load only if WT_SEARCH_FILE is
                        // still pending, so after a cancel or timeout has reset the type, late
                        // results are shown as a layout but not loaded.
                        int optType = pm.getPageSize();
                        int searchObjNum = pm.getCount();
                        if (waitState != null) {
                            AppLogger.logDebug("netDiskInfo", "NetdiskSearchView, onBackGroundMsgHandles_searchfile, parentKeyID=" + pm.getTitle()
                                    + ", optRet=" + optType + ", searchObjNum=" + searchObjNum + ", waittype= " + waitState.getType());
                        }
                        if (optType == 1) {
                            curKeyId = keyId;
                            fileManager.setParent(curKeyId, adapter);
                            activity107.showMessage(activity107.getStringRes(R.string.fail_to_search_file));
                            startWait(false, WT_NONE);
                        }else if(searchObjNum == 0) {
                            curKeyId = keyId;
                            fileManager.setParent(curKeyId, adapter);
                            searchResultLayout.setVisibility(View.GONE);
                            noMatchLayout.setVisibility(View.VISIBLE);
                            noMatchText.setText(activity107.getStringRes(R.string.no_match_result));
                            startWait(false, WT_NONE);
                        }else {
                            curKeyId = keyId;
                            fileManager.setParent(curKeyId, adapter);
                            searchResultLayout.setVisibility(View.VISIBLE);
                            noMatchLayout.setVisibility(View.GONE);
                            // 只处理当前正在等待的搜索请求
                            if (waitState != null
                                    && waitState.getType() == WT_SEARCH_FILE) {
                                startWait(false, WT_NONE);
                                fileManager.requestItems(activity107, pm.getItems(), false);
                                fileManager.onSearchLoaded(pm);
                            }
                        }
                    }
                    break;
                }
            }
        });
    }

    /**
     * Clears the shared cache and the query; setting empty text also hides the clear button. The
     * adapter is set on the list again, so it redraws from the empty cache.
     */
    public void refreshAll(){
        fileManager.clearAll();
        listView.setAdapter(adapter);
        searchEdit.setText("");
    }

    /**
     * Both search paths and updateHintAndVisibility overwrite this value, so a value set before
     * onCreateView is replaced.
     */
    public void setComprehensiveSearch(int comprehensiveSearch){
        this.comprehensiveSearch = comprehensiveSearch;
    }

    private int getComprehensiveSearch() {
        return comprehensiveSearch;
    }

    /**
     * The current key and scroll position are saved before switching so goBackKey can restore
     * both. The new folder gets view style 1, which keeps the progress row visible until a
     * sub-command 1 reply with page size 0 clears it. This relies on findItem returning the
     * folder.
     */
    private void openSubDir(String itemKeyId){
        if("-1".equals(itemKeyId)) return;

        keyStack.add(curKeyId);
        scrollTracker.savePosition(curKeyId);
        curKeyId = itemKeyId;
        fileManager.setParent(curKeyId, adapter);
        fileManager.findItem(curKeyId).setViewStyle(1);

        fileManager.requestChildren(activity107, curKeyId, true);
        refreshList();
    }

    /**
     * Returns false when there is nowhere to go: at "-1", at either fixed key, or with an empty
     * stack. Otherwise the stack's tail becomes the current folder, first() is called on the
     * stack, and the cache is reparented and refreshed. The scroll position saved by openSubDir is
     * then restored.
     */
    private boolean goBackKey(){
        if("-1".equals(curKeyId)){
            AppLogger.logDebug("netDiskInfo", "view, goBack, fail. curKeyID=" + curKeyId);
            return false;
        }
        if("-2&-200&0".equals(curKeyId)
            || "-3&-205&0".equals(curKeyId)){
            AppLogger.logDebug("netDiskInfo", "view, goBack, fail. curKeyID=" + curKeyId);
            return false;
        }
        if(keyStack.size() == 0){
            AppLogger.logDebug("netDiskInfo", "view, goBack, fail. curKeyID=" + curKeyId);
            return false;
        }
        AppLogger.logDebug("netDiskInfo", "view, goBack, success. " + curKeyId + " -> " +keyStack.tailElement());
        curKeyId = keyStack.tailElement();
        keyStack.first();
        fileManager.setParent(curKeyId, adapter);
        fileManager.refresh();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        scrollTracker.restorePosition(activity107, curKeyId);
        refreshList();
        return true;
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();

        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        if (waitState != null) {
            waitState.cancel();
            waitState = null;
        }
        if(adapter != null){
            adapter.release();
            adapter = null;
        }
        searchEdit = null;
        searchDeleteButton = null;
        searchResultLayout = null;
        searchButtonText = null;
        comprehensiveSearchLayout = null;
        comprehensiveSearchText = null;
        noMatchLayout = null;
        noMatchText = null;
        keyStack = null;
        scrollTracker = null;
        footLayout = null;
        progressLayout = null;
        netErrorLayout = null;
        downloadLayout = null;
        shareText = null;
        deleteLayout = null;
        deleteText = null;
        activity107 = null;

    }

    /**
     * Holds at most one pending operation at a time, as a type plus the keys it concerns, and a
     * dialog created on first use and then reused. Starting a new wait cancels the old one.
     */
    private class WaitState {
        private int waitType = WT_NONE;
        private String[] keys = null;
        private WaitDialogManager dialog = null;

        WaitState() {
        }

        int getType() {
            return waitType;
        }

        /**
         * Clears the type and keys but leaves the dialog. Once the type is WT_NONE, no reply
         * handler matches any more.
         */
        void reset() {
            waitType = WT_NONE;
            keys = null;
        }

        void setKeys(String[] keys) {
            this.keys = keys;
        }

        String[] getKeys() {
            return this.keys;
        }

        /**
         * True only when exactly one key is stored and it equals the given key. A stored set of
         * two never matches a share reply.
         */
        boolean isSingleKey(String key) {
            if (keys == null || keys.length != 1) return false;
            return key.equals(keys[0]);
        }

        void cancel() {
            reset();

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * False when either array is null or the lengths differ. Both arrays are sorted in place,
         * which reorders the stored keys and the caller's array. Then each stored key must be
         * found in the reply, so stored {b, a} and reply {a, b} match.
         */
        boolean matchesKeys(String[] keys) {
            // 判断是不是同一次请求
            if (this.keys == null
                    || keys == null
                    || this.keys.length != keys.length) return false;

            Arrays.sort(this.keys);
            Arrays.sort(keys);

            for (int i = 0; i < this.keys.length; ++i) {
                boolean found = false;
                for (int j = 0; j < keys.length; ++j) {
                    if (this.keys[i].equals(keys[j])) {
                        found = true;
                        break;
                    }
                }
                if (!found) return false;
            }

            return true;
        }

        /**
         * cancel runs first so the previous dialog and keys are cleared before the new type is
         * set. Keys must be set after this call. A type outside the four cases stays stored but
         * shows no dialog.
         */
        void start(int waitType) {
            cancel();
            this.waitType = waitType;

            if (dialog == null) dialog = new WaitDialogManager(activity107);

            switch (this.waitType) {
                case WT_SEARCH_FILE:
                    showSearchWait();
                    break;
                case WT_SHARE_FILE:
                    showShareWait();
                    break;
                case WT_COLLECT:
                    showCollectWait();
                    break;
                case WT_DELETE:
                    showDeleteWait();
                    break;
            }
        }

        /**
         * Delete waits are given 5000 to time out. Both a user cancel and a timeout call reset, so
         * a late reply fails the type check. A timeout also shows the delete-timeout message.
         */
        private void showDeleteWait() {
            final String hint = activity107.getStringRes(R.string.is_deleting_files);
            dialog.showTimingCancelable(hint, 5000,
                    new WaitDialogManager.CancelGuard() {
                        @Override
                        public boolean canCancel() {
                            reset();
                            return true;
                        }
                    }, new WaitDialogManager.TimeoutGuard() {
                        @Override
                        public boolean canStop() {
                            reset();
                            activity107.showMessage(activity107.getStringRes(R.string.delete_file_timeout));
                            return true;
                        }
                    });
        }

        /**
         * Same shape as the delete wait, with the collect strings and the same 5000 limit. Reset
         * on cancel or timeout makes a late collect reply get ignored.
         */
        private void showCollectWait() {
            final String hint = activity107.getStringRes(R.string.is_collecting_files);
            dialog.showTimingCancelable(hint, 5000,
                    new WaitDialogManager.CancelGuard() {
                        @Override
                        public boolean canCancel() {
                            reset();
                            return true;
                        }
                    }, new WaitDialogManager.TimeoutGuard() {
                        @Override
                        public boolean canStop() {
                            reset();
                            activity107.showMessage(activity107.getStringRes(R.string.collect_file_timeout));
                            return true;
                        }
                    });
        }

        /**
         * Same shape, with the share strings and a 5000 limit. After reset, isSingleKey fails
         * because the keys are null, so a late share reply is ignored.
         */
        private void showShareWait() {
            final String hint = activity107.getStringRes(R.string.is_requesting_file_share_url);
            dialog.showTimingCancelable(hint, 5000,
                    new WaitDialogManager.CancelGuard() {
                        @Override
                        public boolean canCancel() {
                            reset();
                            return true;
                        }
                    }, new WaitDialogManager.TimeoutGuard() {
                        @Override
                        public boolean canStop() {
                            reset();
                            activity107.showMessage(activity107.getStringRes(R.string.request_share_url_timeout));
                            return true;
                        }
                    });
        }

        /**
         * The search wait gets 30000, six times the other waits. Once it times out or is
         * cancelled, reset sets the type to WT_NONE, so the sub-command 23 reply shows its layout
         * but no longer loads the items.
         */
        private void showSearchWait(){
            String hint = activity107.getStringRes(R.string.is_searching_file);
            dialog.showTimingCancelable(hint, 30000,
                    new WaitDialogManager.CancelGuard() {
                        @Override
                        public boolean canCancel() {
                            reset();
                            return true;
                        }
                    }, new WaitDialogManager.TimeoutGuard() {
                        @Override
                        public boolean canStop() {
                            reset();
                            activity107.showMessage(activity107.getStringRes(R.string.request_search_file_timeout));
                            return true;
                        }
                    });
        }
    }
}
