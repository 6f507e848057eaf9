/*
 * Lets the user walk the netdisk folder tree and pick a destination folder, then either upload the
 * files selected earlier into it or move the current item there. Navigation state lives in the
 * ContactPicker obtained from the netdisk manager's file-list cache: tapping a row pushes a folder
 * key, and the breadcrumb bar and home button truncate or pop it. Each such change ends in
 * refreshView, which derives what is visible from the top node's view style. Folder listings are
 * requested through NetdiskFileListManager.requestChildList and come back as command 39 messages,
 * which registerCallbacks dispatches by sub-command. Folder creation is tracked by
 * FolderCreateTask with a timed wait dialog, and attachActivity must run before onCreateView
 * because the adapter is built there.
 */
package com.selnotec.main.view.netdisk;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.selnotec.main.activity.netdisk.NetdiskSelectDirActivity;
import com.selnotec.main.adapter.netdisk.NetdiskDirAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.ScrollPositionKeeper;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.list.ContactPicker;
import com.selnotec.main.objmgr.list.NetdiskFileListManager;
import com.selnotec.main.processPM.MemberListPM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.FileItem;
import com.selnotec.main.widget.NavigationBar;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.LinkedList;

public class NetdiskSelectDirView extends BaseView {
    private NetdiskSelectDirActivity activity = null;
    /**
     * Selection stack of folder keys taken from the netdisk manager's file-list cache; its top
     * node is the folder currently listed.
     */
    private ContactPicker dirNavigator = null;
    private NetdiskFileListManager dirLoader = null;
    private NetdiskDirAdapter adapter = null;
    /**
     * Tracks a single pending folder creation so a later result message can be matched to the
     * request made from this screen.
     */
    private NetdiskSelectDirView.FolderCreateTask folderCreator = null;
    /**
     * Remembers the list's scroll offset per folder key, so going back to a parent folder restores
     * where it was scrolled.
     */
    private ScrollPositionKeeper<String> listRefresher = null;
    private NavigationBar navigationBar = null;
    private PullToRefreshListView pullList = null;
    private ListView listView = null;
    private RelativeLayout newFolderButton = null;
    private RelativeLayout uploadButton = null;
    private TextView uploadText = null;
    private LoadingFooter footer = null;
    private RelativeLayout progressLayout = null;
    private RelativeLayout noDataLayout = null;
    /**
     * When true the confirm button uploads the selected files into the current folder; when false
     * it sends a move request. Defaults to upload.
     */
    private boolean uploadMode = true;

    public NetdiskSelectDirView() { this.setLayoutRes(R.layout.netdisk_select_dir_layout); }

    public static NetdiskSelectDirView newInstance(BaseActivity act) {
        NetdiskSelectDirView view = new NetdiskSelectDirView();
        view.attachActivity(act);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity act) {
        // Re-attaching the same activity does nothing, so the adapter and task are not rebuilt and
        // the cache keeps its existing adapter.
        if(this.activity == act) { return; }
        super.attachActivity(act);
        this.activity = (NetdiskSelectDirActivity)act;
        this.dirLoader = this.activity.getMainApp().getNetdiskManager();
        this.dirNavigator = this.dirLoader.getFileListCache();
        adapter = new NetdiskDirAdapter(this.activity);
        // The cache feeds the adapter, so the list shows exactly the nodes the selection state
        // exposes as visible.
        this.dirNavigator.setAdapter(this.adapter);
        this.folderCreator = new FolderCreateTask();
    }

    public void setUploadMode(boolean flag) {
        uploadMode = flag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Call parent to do initialize
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Create views
        navigationBar = (NavigationBar)rootView.findViewById(R.id.navigation_bar);
        pullList = (PullToRefreshListView)rootView.findViewById(R.id.lv);
        listView = pullList.getRefreshableView();
        newFolderButton = (RelativeLayout)rootView.findViewById(R.id.rl_new_folder);
        uploadButton = (RelativeLayout)rootView.findViewById(R.id.rl_upload);
        uploadText = (TextView)rootView.findViewById(R.id.tv_upload);
        footer = new LoadingFooter();
        progressLayout = (RelativeLayout)rootView.findViewById(R.id.rl_progress);
        noDataLayout = (RelativeLayout)rootView.findViewById(R.id.rl_no_data);
        // Built only after listView is resolved, because it saves and restores that list's scroll
        // position.
        listRefresher = new ScrollPositionKeeper<>(listView);

        // Configure data
        pullList.setShowIndicator(false);
        // Only pull-down from the top is enabled; loading more at the bottom is driven by the
        // scroll listener instead.
        pullList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullList.setFrictionValue(2);
        // The adapter comes from attachActivity, so that call must have happened before the view
        // is created.
        listView.setAdapter(adapter);

        // Add listeners
        bindListeners();

        // Return result
        return rootView;
    }

    private void bindListeners() {
        // Set navigation bar listener
        navigationBar.setOnNavigationBarClickListener(new NavigationBar.OnNavigationBarClickListener() {
            @Override
            public void onItemClick(int index, String name) {
                // Tapping a breadcrumb drops every deeper level and makes the tapped folder the
                // top node; its saved scroll position is reapplied after the list is redrawn.
                dirNavigator.truncateSelection(index);
                refreshView();
                listRefresher.restorePosition(activity, dirNavigator.getTopNode().getKey());
            }
        });

        // Set listener for pull event
        pullList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                    PullToRefreshBase.State event, PullToRefreshBase.Mode direction) {
                // Only the moment the pull crosses the release threshold triggers a reload; every
                // other pull state is ignored.
                if(event != PullToRefreshBase.State.RELEASE_TO_REFRESH) { return; }
                FileItem dirNode = dirNavigator.getTopNode();
                if(dirNode == null) { return; }
                if(dirNode.isGridStyle()) { return; }
                // View style 2: refreshing
                dirNode.setViewStyle(2);
                // The same call is made with true for initial loads and refreshes, and with false
                // for the load-more at the bottom.
                dirLoader.requestChildList(activity, dirNode.getKey(), true);
            }
        });

        // Set listener for scroll event
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Continues only when the list is non-empty, scrolled past the first row, and its
                // last row is visible: e.g. first 10 plus 5 visible of 15 total passes, while 10
                // plus 5 of 16 returns.
                if(totalItemCount == 0) { return; }
                if(firstVisibleItem == 0) { return; }
                if((firstVisibleItem + visibleItemCount) != totalItemCount) { return; }
                FileItem dirNode = dirNavigator.getTopNode();
                if(dirNode == null) { return; }
                if(dirNode.isGridStyle()) { return; }
                if(dirNode.isComplete() || dirNode.hasMore()) { return; }
                // View style 3: loading more at the bottom
                dirNode.setViewStyle(3);
                dirLoader.requestChildList(activity, dirNode.getKey(), false);
                // Redraws so that style 3 adds the loading footer under the list.
                refreshView();
            }
        });

        // Set listener for item click event
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get info of selected item
                FileItem selectedNode = dirNavigator.getVisibleNode(position - 1);
                if(selectedNode == null) { return; }
                // The parent's scroll position is saved before the push, so navigating back can
                // restore it.
                listRefresher.savePosition(dirNavigator.getTopNode().getKey());
                dirNavigator.pushSelection(selectedNode.getKey());
                // Only folders that are neither grid-style nor already marked changed trigger a
                // fetch; otherwise the cached children are shown as they are.
                if(!selectedNode.isGridStyle() && !selectedNode.isChanged()) {
                    // View style 1: initial loading
                    selectedNode.setViewStyle(1);
                    dirLoader.requestChildList(activity, selectedNode.getKey(), true);
                }
                refreshView();
            }
        });

        // Set listener for new-folder button click event
        newFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showNewFolderDialog(); }
        });

        // Set listener for upload button click event
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(uploadMode) {
                    uploadFiles();
                } else {
                    sendMoveRequest();
                }
            }
        });
    }

    private void sendMoveRequest() {
        // Fetch target folder info
        FileItem targetFolder = dirNavigator.getCurrentNode();
        // The current node is the item being moved; when it is missing there is nothing to move,
        // so the user is asked to go back and retry.
        if(targetFolder == null) {
            activity.showMessageRes(R.string.not_find_selected_file_back_retry_please);
            return;
        }
        // Get folder info
        FileItem folderInfo = dirNavigator.getTopNode();
        // Build default file info
        String defTarget = "";
        // When there is no top folder, a fixed default key is sent instead, chosen by whether the
        // cache's fallback is enabled.
        if(dirNavigator.isFallbackEnabled()) {
            defTarget = "-3&-205&0";
        } else {
            defTarget = "-2&-200&0";
        }
        // Build message
        MemberListPM pm = MemberListPM.create(32);
        // Slot 0 carries the destination key (the top folder, or the default key) and slot 1 the
        // key of the item being moved.
        pm.setItemAt(0, folderInfo != null ? folderInfo.getKey() : defTarget);
        pm.setItemAt(1, targetFolder.getKey());
        // Send request
        activity.addTask(pm);
        // play wait animation
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void uploadFiles() {
        // With nothing selected there is nothing to upload, so the screen simply closes.
        if(dirNavigator.getTargetCount() <= 0) { activity.closeActivity(); return; }
        class Callback implements ContactPicker.SelectionCallback {
            @Override
            public void onFinish() {
                activity.showMessageRes(R.string.selected_file_has_been_added_to_transfer_list);
                ActivitySwitcher.switchToNetdiskViewType(activity, 2);
            }
        }
        dirNavigator.confirmSelection(activity, new Callback());
    }

    private void showNewFolderDialog() {
        class OkListener implements CommonDialog.ButtonClickListener {
            @Override
            public boolean onClick(CommonDialog dialog) {
                String newName = dialog.getInputText();
                UniqueList<String> nameList = collectDirNames();
                // An empty input picks the first free default name: the new_folder string, then
                // with "(1)", "(2)" and so on. E.g. if the plain name and "(1)" already exist,
                // "(2)" is used.
                if(newName.length() <= 0) {
                    for(int i = 0; i < Integer.MAX_VALUE; i++) {
                        String suffix = i == 0 ? "" : ("(" + i + ")");
                        newName = activity.getStringRes(R.string.new_folder) + suffix;
                        if(!nameList.contains(newName)) { break; }
                    }
                } else {
                    // Typed names are trimmed, so a name made only of spaces becomes empty and is
                    // rejected; returning false keeps the dialog open with the error shown.
                    newName = newName.trim();
                    if(TextUtils.isEmpty(newName)) {
                        dialog.setMessageRes(R.string.name_contains_invalid_char);
                        return false;
                    }
                    if(nameList.contains(newName)) {
                        dialog.setMessageRes(R.string.exist_the_same_folder);
                        return false;
                    }
                }
                String paramKey = dirNavigator.getTopNode().getKey();
                // startState clears the pending key through dismissDialog, so setKey must come
                // after it. The stored key is the parent folder key plus the name, which the
                // sub-command 16 result is matched against.
                folderCreator.startState(NetdiskSelectDirView.FolderCreateTask.FOLDER_CREATE_STATE_CALLING_API);
                folderCreator.setKey("" + paramKey, newName);
                activity.getMainApp().getNetdiskManager().createDir(activity, paramKey, newName);
                // Returning true lets the dialog close while the wait dialog covers the request.
                return true;
            }
        }
        new CommonDialog.Builder(activity)
                .setCancelType(1)
                .setTitleRes(R.string.new_folder)
                .setInputWatcher(R.string.new_folder, (TextWatcher) null)
                .setConfirmButton(new OkListener())
                .setCancelButton(new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) { return true; }
                }).show();
    }

    private void refreshNavigationBar() {
        if(navigationBar == null) { return; }
        // Builds one breadcrumb name per key in the selection stack, in stack order, by looking
        // each key up through the file-list manager.
        UniqueList<String> keyList = dirNavigator.getSelectionStack();
        LinkedList<String> nameList = new LinkedList<String>();
        for(int i = 0; i < keyList.size(); i++) {
            nameList.addLast(dirLoader.onMemberDelete(keyList.get(i)).getFileName());
        }
        navigationBar.setData(nameList);
    }

    private UniqueList<String> collectDirNames() {
        UniqueList<String> dirNameList = new UniqueList<String>();
        // Names come only from the visible children of the top folder, so duplicate checks cover
        // just the folder the new one is created in.
        for(int i = 0; i < dirNavigator.getVisibleCount(); i++) {
            FileItem subFolderNode = dirNavigator.getVisibleNode(i);
            dirNameList.add(subFolderNode.getFileName());
        }
        return dirNameList;
    }

    private void navigateUp() {
        // At the root, with one key or fewer on the stack, the home button closes the screen
        // instead of popping.
        if(dirNavigator.getSelectionStack().size() <= 1) {
            activity.closeActivity();
        } else {
            dirNavigator.popSelection();
            refreshView();
            listRefresher.restorePosition(activity, dirNavigator.getTopNode().getKey());
        }
    }

    private void setFooterVisible(boolean show) {
        // The footer exists only after onCreateView, so earlier calls do nothing.
        if(footer == null) { return; }
        if(show) {
            listView.addFooterView(footer.getFooterView());
        } else {
            listView.removeFooterView(footer.getFooterView());
        }
    }

    private void refreshView() {
        // Nothing is drawn until there is a top folder and the views exist; resume and message
        // handlers may call this before that.
        if(dirNavigator.getTopNode() == null) { return; }
        if(listView == null) { return; }

        // Refresh navigation bar
        refreshNavigationBar();

        // Change visibility of some views
        FileItem folderInfo = dirNavigator.getTopNode();
        // Exactly one of progress, no-data or list is shown. Style 1 shows progress; otherwise an
        // empty folder shows no-data unless its style is 4. E.g. style 2 with zero children shows
        // no-data, while style 4 with zero children shows the empty list.
        final boolean showProgress = (folderInfo.getViewStyle() == 1);
        progressLayout.setVisibility((showProgress) ? View.VISIBLE : View.GONE);
        final boolean showNoData = !showProgress
                && (folderInfo.getViewStyle() != 4)
                && (dirNavigator.getVisibleCount() == 0);
        noDataLayout.setVisibility((showNoData) ? View.VISIBLE : View.GONE);
        final boolean showList = !showProgress && !showNoData;
        pullList.setVisibility((showList) ? View.VISIBLE : View.GONE);

        // The loading footer is attached only while the folder's style is 3.
        if(showList) {
            // Change footer
            setFooterVisible(folderInfo.getViewStyle() == 3);
            // Refresh list view
            if(adapter != null) { adapter.notifyDataSetChanged(); }
        }

        // Change go-to text
        uploadText.setText(String.format(activity.getStringRes(uploadMode
                ? R.string.upload_to_str : R.string.move_to_str), folderInfo.getFileName()));
    }

    @Override
    public void onResumeView() {
        // Reload current folder if necessary
        FileItem folderInfo = dirNavigator.getTopNode();
        // Folders that are grid-style or marked changed are left as they are; any other folder
        // gets a fresh full load with the progress overlay.
        if((null == folderInfo) || folderInfo.isGridStyle() || folderInfo.isChanged()) {
            // Do nothing when the file list is grid or other styles
        } else {
            // Set view style to list initialize
            folderInfo.setViewStyle(1);
            // Refresh view
            refreshView();
            // Refresh sub folder list
            dirLoader.requestChildList(activity, folderInfo.getKey(), true);
        }

        // Refresh view
        refreshView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item click event
        switch(item.getItemId()) {
            case android.R.id.home: {
                navigateUp();
                break;
            }
            // This item closes the screen from any depth, unlike home, which goes up one level.
            case R.id.item_first: { activity.closeActivity(); break; }
            default: {}
        }
        // Return result
        return true;
    }

    @Override
    protected void registerCallbacks() {
        // Register message handlers
        registerHandler(39, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                // Get message
                MemberListPM pm = MemberListPM.fromBundle(msg.getData());
                switch(pm.getSubCMD()) {
                    case 10: {
                        // Get folder list node
                        FileItem folderInfo = dirNavigator.getTopNode();
                        if(folderInfo == null) { break; }
                        // Check the validity of updated view
                        String key = pm.getTitle();
                        // A child list for a folder that is no longer on top is ignored, because
                        // the user has navigated away from it.
                        if(!key.equals(folderInfo.getKey())) { break; }
                        // Fill with folder list data
                        folderInfo.mergeChildren(pm);
                        dirNavigator.refreshVisible();
                        // Refresh view
                        refreshView();
                        break;
                    }
                    case 1: {
                        // Verify target folder
                        String key = pm.getTitle();
                        final int errCode = pm.getPageSize();
                        final long delimiter = pm.getTimestamp();
                        FileItem folderInfo = dirNavigator.getTopNode();
                        // Reset folder key if the given key has no representation
                        if((delimiter >= 0) && (folderInfo != null)
                                && folderInfo.getKey().equals(TaskInfo.encodeSizeOnly(delimiter))) {
                            UniqueList<String> list = new UniqueList<String>();
                            list.add(key);
                            dirNavigator.setSelectionStack(list);
                            folderInfo = dirNavigator.getTopNode();
                        }
                        // Pages for any folder other than the top one are dropped.
                        if((folderInfo == null) || !folderInfo.getKey().equals(key)) { break; }
                        folderInfo.applyPage(pm);
                        dirNavigator.refreshVisible();
                        // Refresh view
                        refreshView();
                        // Show error message
                        if(pm.isLastPage() && (errCode != 0)) {
                            activity.showMessage(activity.getStringRes(R.string.network_error));
                        }
                        break;
                    }
                    case 0: {
                        for(int i = 0; i < pm.getCount(); i++) {
                            String key = pm.getItemAt(i);
                            // Stops at the first key that is not selected, so later items are not
                            // filled even if they are selected.
                            if(!dirNavigator.isSelected(key)) { break; }
                            dirLoader.onMemberDelete(key).fillFromResponse(i, pm);
                            refreshView();
                        }
                        break;
                    }
                    case 16: {
                        // Results that arrive while no create is pending, e.g. after the 5-second
                        // timeout has reset the state, are dropped.
                        if(folderCreator.getState() != FolderCreateTask.FOLDER_CREATE_STATE_CALLING_API) {
                            break;
                        }
                        // Validate notification as soon as possible
                        String key = pm.getTitle();
                        String name = pm.getNameAt(0);
                        final int errCode = pm.getPageSize();
                        // Both the parent key and the folder name must match what setKey stored.
                        if(!folderCreator.matchesKey("" + key, name)) { break; }
                        // Remove timeout dialog
                        folderCreator.dismissDialog();
                        // Show error message if necessary
                        if(errCode != 0) {
                            activity.showMessage(activity.getStringRes(R.string.fail_to_create_folder));
                        }
                        break;
                    }
                    case 33: {
                        // Take message
                        String text = pm.getHeaderText();
                        // Make message if necessary
                        if(TextUtils.isEmpty(text)) {
                            text = activity.getStringRes(R.string.move_success);
                        }
                        // Show message
                        activity.showMessage(text);
                        // Back to last activity
                        activity.closeActivity();
                        break;
                    }
                    default: {}
                }
            }
        });
    }

    /**
     * Holds a single inflated loading row that is reused each time the footer is added or removed;
     * inflating needs the activity, so it is built in onCreateView.
     */
    private class LoadingFooter {
        private View footerView = null;
        LoadingFooter() {
            footerView = activity.getLayoutInflater().inflate(R.layout.listview_loading_foot_layout, null);
        }
        View getFooterView() { return footerView; }
    }

    private class FolderCreateTask {
        private int state = FOLDER_CREATE_STATE_IDLE;
        private WaitDialogManager dialog = null;
        /**
         * The parent key and name of the folder being created, joined by buildKey; null when
         * nothing is pending.
         */
        private String pendingKey = null;
        static final int FOLDER_CREATE_STATE_IDLE = 0;
        static final int FOLDER_CREATE_STATE_CALLING_API = 1;
        FolderCreateTask() {}

        int getState() { return state; }
        void setKey(String... params) { pendingKey = buildKey(params); }
        /**
         * Returns false while nothing is pending; otherwise compares the same newline-joined form
         * that setKey stored.
         */
        boolean matchesKey(String... params) {
            if(pendingKey == null) { return false; }
            return pendingKey.equals(buildKey(params));
        }
        void resetState() { state = FOLDER_CREATE_STATE_IDLE; pendingKey = null; }
        /**
         * Puts a newline before each part, e.g. ("7", "Docs") gives a newline, 7, a newline, Docs;
         * null or no params give an empty string.
         */
        private String buildKey(String... params) {
            StringBuilder sb = new StringBuilder();
            if(params != null) {
                for(int i = 0; i < params.length; i++) {
                    sb.append("\n");
                    sb.append(params[i]);
                }
            }
            return sb.toString();
        }
        /**
         * Resets the state first, so the pending request is cleared even when no dialog has been
         * created yet.
         */
        void dismissDialog() {
            resetState();
            if(dialog == null) { return; }
            if(dialog.isShowing()) { dialog.dismiss();}
        }
        /**
         * Only CALLING_API shows a dialog; any other state is stored with no dialog. The wait
         * dialog is created once and reused.
         */
        void startState(int newState) {
            dismissDialog();
            state = newState;
            if(dialog == null) {
                dialog = new WaitDialogManager(activity);
            }
            // Create and show dialog
            switch(state) {
                case FOLDER_CREATE_STATE_CALLING_API: showTimeoutDialog(); break;
                default: return;
            }
        }
        private void showTimeoutDialog() {
            // Five seconds, in milliseconds.
            final int MAX_WAITING_TIME = 5 * 1000;
            dialog.showTiming(activity.getStringRes(R.string.folder_is_creating), MAX_WAITING_TIME,
                    new WaitDialogManager.TimeoutGuard() {
                        @Override
                        public boolean canStop() {
                            // On timeout the user sees the timeout message and the pending key is
                            // cleared, so a late result fails the state check in sub-command 16.
                            activity.showMessage(activity.getStringRes(R.string.create_folder_timeout));
                            resetState();
                            return true;
                        }
                    });
        }
    }
}
