/*
 * Lets the user pick contact groups (mode 0) or departments (mode 1), either from the full list or
 * from search results. onCreateView builds four adapters from the ContactListManager of the
 * signed-in user: a full and a search adapter for groups, and the same for departments. This only
 * happens when a user is present, and bindSearchListeners is then wired up. Typing sends a
 * SearchPM task; the manager answers through named listeners, which reload the search adapters. A
 * toggle in a search adapter is copied into the matching full-list adapter's selected ids.
 * onResumeView puts the adapter pair chosen by mode on the list and on the activity.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SelectScreenShotGroupActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.adapter.expandable.BaseExpandableAdapter;
import com.selnotec.main.adapter.group2.ContactGroupAdapter;
import com.selnotec.main.adapter.group2.ContactSubGroupAdapter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.list.ContactListManager;
import com.selnotec.main.processPM.SearchPM;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.ItemRow;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ConfirmDialogs;

import java.util.List;

public class SelectScreenShotGroupView extends BaseView
        implements BaseExpandableAdapter.ItemClickListener, ContactListManager.ContactCallback {

    private RecyclerView groupListView = null ;
    private ContactSubGroupAdapter groupAdapter = null ;
    private ContactSubGroupAdapter searchGroupAdapter = null ;
    private ContactGroupAdapter deptAdapter = null ;
    private ContactGroupAdapter searchDeptAdapter = null ;

    private SelectScreenShotGroupActivity screenShotActivity = null ;

    private ContactListManager dataManager = null;
    /**
     * The signed-in user's index, used to fetch that user's department and group lists.
     */
    private int currentId ;

    private String searchKeyword ;	//搜索关键字
    private int mode ;				//模式,0：按小组,1:按部门

    public SelectScreenShotGroupView()
    {
        this.setLayoutRes(R.layout.activity_select_group) ;
    }

    public static SelectScreenShotGroupView create(SelectScreenShotGroupActivity activity) {
        SelectScreenShotGroupView view = new SelectScreenShotGroupView() ;
        view.attachActivity(activity);
        return view ;
    }

    /**
     * Must be set before onResumeView; a value other than 0 or 1 leaves both lists without an
     * adapter.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        screenShotActivity = (SelectScreenShotGroupActivity) activity ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView( inflater, container, savedInstanceState);

        this.groupListView = (RecyclerView) this.rootView.findViewById(R.id.cv_group) ;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) ;
        this.groupListView.setLayoutManager(layoutManager) ;

        // Without a user none of the adapters or listeners are created.
        UserViewData user = screenShotActivity.getMainApp().getUserViewData();
        if (null != user) {
            currentId = user.getIndex();
            dataManager = screenShotActivity.getMainApp().getContactListManager();
            dataManager.registerCallback(SelectScreenShotGroupView.this);
            // The full-list adapters hold the current user's departments and groups. The search
            // adapters hold the manager's search-result lists, which the listeners below reload.
            deptAdapter = new ContactGroupAdapter(screenShotActivity, dataManager.getDepartmentList(currentId));
            searchDeptAdapter = new ContactGroupAdapter(screenShotActivity, dataManager.getDepartments());
            groupAdapter = new ContactSubGroupAdapter(screenShotActivity, dataManager.getGroupList(currentId));
            searchGroupAdapter = new ContactSubGroupAdapter(screenShotActivity, dataManager.getFlatSections());
            this.bindSearchListeners() ;
        }

        return this.rootView ;
    }

    private void bindSearchListeners() {
        this.screenShotActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence text, int s, int before, int count) {
                // Any change clears both search selections. An empty keyword clears them and sends
                // no search; otherwise the mode picks the search subcommand.
                searchKeyword = text.toString();
                searchGroupAdapter.clearSelection();
                searchDeptAdapter.clearSelection();
                if (!TextUtils.isEmpty(searchKeyword)) {
                    if (mode == 0) {
                        SearchPM searchPM = SearchPM.forSubCmd(17);
                        searchPM.setSearchString(searchKeyword);
                        screenShotActivity.addTask(searchPM);
                    } else if (mode == 1) {
                        SearchPM searchPM = SearchPM.forSubCmd(18);
                        searchPM.setSearchString(searchKeyword);
                        screenShotActivity.addTask(searchPM);
                    }
                }
            }

            @Override
            public void onSearchCleared() {
                searchGroupAdapter.clearSelection();
                searchDeptAdapter.clearSelection();
            }
        });

        // Fires when a group search finishes: the result count is passed to the activity and the
        // group search adapter is redrawn without resetting it.
        dataManager.setListener("notify_normal_search_for_screen_shot", new ConfirmDialogs.DataChangeListener() {

            @Override
            public void onDataChanged(boolean isSuc) {
                screenShotActivity.setResultsVisible(dataManager.getFlatSections().size());
                searchGroupAdapter.reload(false) ;

            }

            @Override
            public void onItemChanged(int actionCode, int errorCode, String errorMsg) {

            }
        });

        // The same as above for department searches, using the department result list.
        dataManager.setListener("notify_department_search_for_screen_shot", new ConfirmDialogs.DataChangeListener() {

            @Override
            public void onDataChanged(boolean isSuc) {
                screenShotActivity.setResultsVisible(dataManager.getDepartments().size());
                searchDeptAdapter.reload(false) ;
            }

            @Override
            public void onItemChanged(int actionCode, int errorCode, String errorMsg) {

            }
        });

        // Both full-list adapters report clicks to this class's onItemClick, while the search
        // adapters use the handlers below.
        this.groupAdapter.setItemClickListener(this) ;
        this.searchGroupAdapter.setItemClickListener(new BaseExpandableAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int groupPosition, int childPosition, Object dataObject) {
                if (dataObject instanceof ItemRow) {
                    int groupId = ((ItemRow) dataObject).getIndex();
                    List<Integer> searchGroupSelectList = searchGroupAdapter.getSelectedIds() ;
                    List<Integer> groupSelectList = groupAdapter.getSelectedIds();
                    // Deselecting in search also deselects in the full list. Selecting adds the id
                    // to the full list only if it is missing, so one group is never listed twice.
                    // For example, id 7 already picked in the full list and then tapped in search
                    // stays there once.
                    if (searchGroupSelectList.contains(groupId)) {
                        searchGroupSelectList.remove(Integer.valueOf(groupId));
                        groupSelectList.remove(Integer.valueOf(groupId));
                    } else {
                        searchGroupSelectList.add(groupId);
                        if (!groupSelectList.contains(groupId)) {
                            groupSelectList.add(groupId);
                        }
                    }
                    searchGroupAdapter.notifyDataSetChanged();
                    groupAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean onItemLongClick(View view, int groupPosition, int childPosition, Object dataObject) {
                return false;
            }
        });

        this.deptAdapter.setItemClickListener(this);
        this.searchDeptAdapter.setItemClickListener(new BaseExpandableAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int groupPosition, int childPosition, Object dataObject) {
                if (dataObject instanceof GroupNode) {
                    int deptId = ((GroupNode) dataObject).getIndex();
                    List<Integer> searchDeptSelectList = searchDeptAdapter.getSelectedIds() ;
                    List<Integer> deptSelectList = deptAdapter.getSelectedIds();
                    // The same mirroring for departments: removal clears both lists, and addition
                    // is de-duplicated in the full list.
                    if (searchDeptSelectList.contains(deptId)) {
                        searchDeptSelectList.remove(Integer.valueOf(deptId));
                        deptSelectList.remove(Integer.valueOf(deptId));
                    } else {
                        searchDeptSelectList.add(deptId);
                        if (!deptSelectList.contains(deptId)) {
                            deptSelectList.add(deptId);
                        }
                    }
                    searchDeptAdapter.notifyDataSetChanged();
                    deptAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean onItemLongClick(View view, int groupPosition, int childPosition, Object dataObject) {
                return false;
            }
        });
    }

    @Override
    public void onResumeView()
    {
        super.onResumeView() ;
        // Groups and departments each use their own full and search adapter, so selections made in
        // one mode do not show in the other.
        if (this.mode == 0) {
            this.groupListView.setAdapter(groupAdapter) ;
            this.screenShotActivity.setAdapter(searchGroupAdapter) ;
        } else if (this.mode == 1) {
            this.groupListView.setAdapter(deptAdapter) ;
            this.screenShotActivity.setAdapter(searchDeptAdapter) ;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.screenShotActivity.switchToLastActivity() ;
                return true ;
            case R.id.item_first:
                this.screenShotActivity.enterSearch() ;	//进入搜索
                return true ;
            case R.id.item_second:
                this.sendSelectedGroups() ;
                return true ;
        }
        // Any other menu id throws, instead of returning false to let another handler take it.
        throw new IllegalStateException("Unexpected value: " + item.getItemId());
    }

    private void sendSelectedGroups()
    {
        // Only the full-list selections are checked, since search picks are already copied into
        // them.
        List<Integer> groupSelectedList = groupAdapter.getSelectedIds() ;
        List<Integer> deptSelectedList = deptAdapter.getSelectedIds() ;
        // Returns as soon as either list has an entry; the debug log is written only when both are
        // null or empty.
        if ((groupSelectedList != null && groupSelectedList.size() != 0) ||
                (deptSelectedList != null && deptSelectedList.size() != 0) ) {
            return;
        }
        AppLogger.logDebug("SelectScreenShotGroupView","sendSelectGroup: null or size = 0");
    }

    @Override
    public void onItemClick(View view, int groupPosition, int childPosition, Object dataObject) {
        // Toggles the id only in the full group adapter; the search adapter's selection is not
        // changed from here.
        if (dataObject instanceof ItemRow) {
            int groupId = ((ItemRow) dataObject).getIndex();
            List<Integer> selectList = groupAdapter.getSelectedIds();
            if (selectList.contains(groupId)) {
                selectList.remove(Integer.valueOf(groupId));
            } else {
                selectList.add(groupId);
            }
            groupAdapter.notifyDataSetChanged();
        }

        // Checked separately from the group case above, so one click is handled by whichever type
        // dataObject turns out to be.
        if (dataObject instanceof GroupNode) {
            int deptId = ((GroupNode) dataObject).getIndex();
            List<Integer> deptSelectedList = deptAdapter.getSelectedIds() ;
            if (deptSelectedList.contains(deptId)) {
                deptSelectedList.remove(Integer.valueOf(deptId)) ;
            } else {
                deptSelectedList.add(deptId);
            }
            deptAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(View view, int groupPosition, int childPosition, Object dataObject) {
        // Long clicks are never consumed.
        return false;
    }
}
