/*
 * Lists a company's staff alphabetically in a ListView with a letter side bar and a pinned section
 * header, and runs a search whose results appear in the activity's search adapter. StaffMgr owns
 * the staff map, letter offsets and search results; both adapters read those collections and are
 * refreshed through the listeners registered under "notify_contact_list" and "notify_search_list".
 * On resume a reusable view shows a loading dialog and requests members, and handler 11,
 * sub-command 30, hides the dialog and shows or hides the list depending on the count. Tapping a
 * row or search result puts its DetailViewData in the selection holder and opens the staff info
 * screen, which reads it back.
 */
package com.selnotec.main.view.businessManagement;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.activity.businessManagement.StaffManagementActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.enterprise.ContactsAdapter;
import com.selnotec.main.adapter.enterprise.SearchResultAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.organization.StaffMgr;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.DetailViewData;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.bar.SideBar;

public class StaffManagementView extends BaseView {

    private StaffManagementActivity activity = null;

    private View fragmentView = null;
    private ListView listView = null;

    private SideBar sideBar = null;
    private TextView dialogText = null;
    private LinearLayout topLayout = null;
    private TextView topCharText = null;
    /**
     * Starts at -1 so the first onScroll always resets the pinned header.
     */
    private int lastFirstVisibleItem = -1;

    /**
     * True while the last item is visible; lets a fling at the bottom still refresh the adapter.
     */
    private boolean loadingMore = false;

    private WaitDialog loadingDialog = null;

    private StaffMgr dataManager = null;
    private ContactsAdapter contactAdapter = null;
    private SearchResultAdapter searchAdapter = null;

    public StaffManagementView() {
        setLayoutRes(R.layout.act_staff_management);
        // Created in the constructor because attachActivity passes its collections to the
        // adapters.
        dataManager = new StaffMgr();
    }

    public static StaffManagementView create(BaseActivity activity) {
        StaffManagementView view = new StaffManagementView();
        view.attachActivity(activity);
        return view;
    }

    /**
     * 通过此方法传输进来一个值
     * @param departId 这个值即为一个部门的id
     */
    public void getHeadLoader(int departId){
        // Only stores the id as StaffMgr's company id; handleKey and the add-staff action read it
        // back.
        dataManager.setCompanyId(departId);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.activity = (StaffManagementActivity) activity;

        // The adapters wrap StaffMgr's collections directly, so data changes show after a notify.
        // bindListeners, called from onCreateView, uses both adapters, so attachActivity must run
        // first, as create does.
        contactAdapter = new ContactsAdapter(this.activity,
            dataManager.getStaffMap(), dataManager.getLetterOffsets());
        searchAdapter = new SearchResultAdapter(this.activity, dataManager.getSearchResults());
        this.activity.setAdapter(searchAdapter);
        dataManager.registerMsgHandlers(this.activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInst) {
        super.onCreateView(inflater, container, savedInst);

        // 当前有员工数据才显示.
        fragmentView = rootView.findViewById(R.id.fragment);
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_layout);
        topCharText = (TextView) rootView.findViewById(R.id.top_char);
        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        // 初始化快速滑动字母的提示用的dialog
        dialogText = (TextView) rootView.findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
        listView = (ListView) rootView.findViewById(R.id.rv_list);

        // The side bar and header stay hidden until handler 11 reports a staff count above zero.
        sideBar.setVisibility(View.INVISIBLE);
        topLayout.setVisibility(View.INVISIBLE);

        bindListeners();

        return rootView;
    }

    @Override
    public boolean handleKey(int key) {
        return dataManager.getCompanyId() == key;
    }

    private void bindListeners() {

        // 折叠滑动条处理
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(char s) {
                int position = contactAdapter.getPositionForSection(s);
                // getPositionForSection returns -1 for a letter with no staff, and the list then
                // keeps its position.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 打开联系人详细界面
                openStaffDetail(dataManager.getStaffMap().getAt(position));
            }
        });

        searchAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int key) {
                openStaffDetail(dataManager.getSearchResults().getAt(key));
            }

            @Override
            public void onItemLongClick(View view, int key) {
            }
        });

        dataManager.setListener("notify_contact_list", new ConfirmDialogs.DataChangeListener() {
            @Override
            public void onDataChanged(boolean full) {
                contactAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int start, int end, String tag) {
                // start and end are ignored; the tag is parsed as an integer and passed to
                // scheduleRefresh.
                contactAdapter.scheduleRefresh(Integer.valueOf(tag));
            }
        });

        dataManager.setListener("notify_search_list", new ConfirmDialogs.DataChangeListener() {
            @Override
            public void onDataChanged(boolean full) {
                searchAdapter.notifyDataSetChanged();
                // A full change also hides the search results panel.
                if (full) activity.hideResults();
            }

            @Override
            public void onItemChanged(int start, int end, String tag) {
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (contactAdapter != null) {
                    // The adapter is read-only during touch scrolling and ordinary flings, and
                    // writable when idle or when a fling reaches the bottom; it is notified only
                    // when writable. For example, a fling in mid-list keeps readOnly true and
                    // skips the notify.
                    boolean readOnly = true;
                    if (scrollState == SCROLL_STATE_FLING && loadingMore) {
                        readOnly = false;
                    } else if (scrollState == SCROLL_STATE_IDLE) {
                        readOnly = false;
                    }
                    contactAdapter.setReadOnly(readOnly);
                    if (!readOnly) {
                        contactAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 滚动到列表底部时的处理
                if (totalItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    contactAdapter.setReadOnly(false);
                    loadingMore = true;
                } else {
                    loadingMore = false;
                }

                // 更新顶部数据.
                int section = contactAdapter.getSectionChar(firstVisibleItem);
                // nextSecPosition is where the next item's section starts; it equals
                // firstVisibleItem + 1 only when that next item opens a new letter.
                int nextSecPosition = firstVisibleItem + 1 < totalItemCount
                    ? contactAdapter.getPositionForSection(contactAdapter.getSectionChar(firstVisibleItem + 1))
                    : -1;
                // The header margin is reset and its letter redrawn when the first visible item
                // changes, and always at the top of the list.
                if (firstVisibleItem != lastFirstVisibleItem || firstVisibleItem == 0) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                    params.topMargin = 0;
                    topLayout.setLayoutParams(params);
                    topCharText.setText(String.valueOf((char) section));
                }

                if (nextSecPosition == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = topLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                        if (bottom < titleHeight) {
                            //将父布局topLayout 中的控件topChar从下往上推
                            params.topMargin = (int) (0.0f + bottom - titleHeight);
                            topLayout.setLayoutParams(params);
                        } else if (params.topMargin != 0) {
                            params.topMargin = 0;
                            topLayout.setLayoutParams(params);
                        }
                    }
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });


        activity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence charSequence, int start, int before, int count) {
                String text = charSequence.toString();
                // An empty query clears the results and hides the panel; any other text starts a
                // StaffMgr search.
                if (TextUtils.isEmpty(text)) {
                    dataManager.clearSearchResults();
                    activity.hideResults();
                } else {
                    dataManager.searchStaff(activity, text);
                }
            }

            @Override
            public void onSearchCleared() {

            }
        });

        // The adapter is set after all listeners are in place, and setListView gives the adapter a
        // reference back to the list.
        listView.setAdapter(contactAdapter);
        contactAdapter.setListView(listView);
    }

    private void openStaffDetail(DetailViewData data) {
        // StaffInfoView reads this record in onCreateView and clears the holder when it is
        // released.
        activity.getMainApp().getSelectionHolder().setStaffViewData(data);
        ActivitySwitcher.switchToStaffInfo(activity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // 选择搜索图标
            case R.id.item_first:
                // 搜索的逻辑
                activity.enterSearch();
                break;

            case R.id.item_second:
                // 点击了+的逻辑
                StatisticsHelper.reportCount(10018,
                    0);
                ActivitySwitcher.switchToAddStaffByInput(activity, -1, dataManager.getCompanyId(), null, 1);
                break;

            case android.R.id.home:
                activity.closeActivity();
                break;

        }
        return true;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // The members reply comes back through handler 11, which also dismisses the loading
        // dialog.
        if (isReusable()) {
            showLoading(true);
            dataManager.requestCompanyMembers(activity);
        }
    }

    /**
     * Creates the dialog lazily and does nothing if it is already showing. The dialog times out
     * after 60 seconds and its callback allows the dismissal. The hide path tolerates a dialog
     * that was never created or is already closed.
     */
    private void showLoading(boolean bl) {
        if (bl) {
            if (loadingDialog == null) {
                loadingDialog = new WaitDialog(activity);
            }
            if (loadingDialog.isShowing()) return;

            loadingDialog.showTimed(activity.getStringRes(R.string.company_contacts_loading),
                60 * 1000, new WaitDialog.TimeoutCallback() {
                    @Override
                    public boolean shouldDismiss() {
                        return true;
                    }
                });
        } else {
            if (loadingDialog == null) return;
            if (!loadingDialog.isShowing()) return;
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void registerCallbacks() {
        registerHandler(11, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {

                ProcessPacket part = ProcessPacket.fromBundle(msg.getData());
                // Any sub-command other than 30 is ignored; the search bar is closed before the
                // list visibility is set.
                if (part.getSubCMD() == 30) {

                    //拿到相应值
                    int length = part.getCount21();

                    if (activity.isSearchVisible()) {
                        activity.closeSearch();
                    }

                    showLoading(false);
                    if (length > 0) {
                        fragmentView.setVisibility(View.VISIBLE);
                        sideBar.setVisibility(View.VISIBLE);
                        topLayout.setVisibility(View.VISIBLE);
                    } else {
                        fragmentView.setVisibility(View.GONE);
                        sideBar.setVisibility(View.INVISIBLE);
                        topLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();

        // The dialog is dismissed while activity is still set. After this, dataManager and
        // contactAdapter are released and nulled, so the instance cannot be attached again.
        showLoading(false);
        activity = null;
        fragmentView = null;
        listView = null;
        sideBar = null;
        dialogText = null;
        topLayout = null;
        topCharText = null;
        lastFirstVisibleItem = -1;
        loadingMore = false;
        loadingDialog = null;

        if (dataManager != null) {
            dataManager.release();
            dataManager = null;
        }
        if (contactAdapter != null) {
            contactAdapter.release();
            contactAdapter = null;
        }
    }

}
