/*
 * Hosts the member picker. It builds one SelectMemberFG from the SelectMemberItemBase and shares
 * it with four child pages (recent chats, contacts, friend space, groups); switchView puts one of
 * these into contentLayout at a time. The FG also feeds the search result adapter (key 4) and item
 * refreshes (key 8). It also drives page changes through its ViewTypeListener, selection changes
 * and the confirm button. The activity supplies the toolbar, search box and result list. Back
 * returns to the recent page only when the picker started there; otherwise the select config
 * handles it.
 */
package com.selnotec.main.view.selectObject;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SelectMemberActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.member.FriendListAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.objmgr.SelectMemberFG.ViewType;
import com.selnotec.main.serialization.selectMember.SelectMemberItemBase;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.RemindRepeatData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;

/**
 * 选择成员视图
 */
@ViewLayoutId(R.layout.act_relative_layout_no_content)
public class SelectMemberView extends BaseView {

    private SelectMemberActivity activity;

    private SelectMemberFG memberFG;
    private FriendListAdapter adapter;

    /** 当前选择的 view type */
    private ViewType currentViewType = ViewType.RECENTLY;

    /** 初始选择的 view type */
    private ViewType initialViewType = ViewType.RECENTLY;

    /** 最近聊天好友 */
    private SelectMemberFromRecentlyView recentlyView;

    /** 通讯录 */
    private SelectMemberFromContactDepartView contactDepartView;

    /** 好友空间 */
    private SelectMemberFromFriendSpView friendSpView;

    /** 群聊 */
    private SelectMemberFromGroupView groupView;

    /**
     * Holds the single visible child page; switchView clears and refills it.
     */
    private RelativeLayout contentLayout;

    /**
     * attachActivity must run first, because initMembers reads activity and the cast activity
     * field.
     */
    public static SelectMemberView newInstance(BaseActivity activity,
            SelectMemberItemBase selectMemberItemBase) {
        SelectMemberView instance = new SelectMemberView();
        instance.attachActivity(activity);
        instance.initMembers(selectMemberItemBase);
        return instance;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Each time the view is shown, the activity receives memberFG's current selection.
        activity.setSelectedItems(memberFG.getSelectedMembers());
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.activity = (SelectMemberActivity)activity;
    }

    private void initMembers(SelectMemberItemBase itemBase) {
        itemBase.registerActivity(activity);

        UserViewData userViewData = activity.getMainApp().getUserViewData();
        // A null userViewData counts as not limited.
        boolean isLimited = userViewData != null && userViewData.checkContactsLimit(activity, true);

        memberFG = new SelectMemberFG(itemBase);
        // Available view types are set before the child pages are built, because the recent page
        // shows its entry rows from containsViewType.
        memberFG.updateAvailableViewTypes(isLimited);
        adapter = new FriendListAdapter(activity, memberFG);

        itemBase.initSelectMemberFG(memberFG);
        // Lets confirm work with nothing selected when itemBase allows it.
        activity.setConfirmEnabledWithoutSelection(itemBase.isAbleConfirmNone());

        // 设置 activity 可用在 memberFG 中
        memberFG.registerMessageHandlers(activity);
        // All four child pages below receive this same memberFG, so selection state is shared
        // across pages.
        memberFG.setupSelection(activity);

        // init child views
        recentlyView = SelectMemberFromRecentlyView.newInstance(activity, memberFG);
        contactDepartView = SelectMemberFromContactDepartView.create(activity, memberFG);
        friendSpView = SelectMemberFromFriendSpView.create(activity, memberFG);
        groupView = SelectMemberFromGroupView.create(activity, memberFG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 初始化 view 和 listener
        recentlyView.onCreateView(inflater, container, savedInstanceState);
        // Every child page is built before switchView, which calls getView and onResumeView on
        // whichever page it shows.
        contactDepartView.onCreateView(inflater, container, savedInstanceState);
        friendSpView.onCreateView(inflater, container, savedInstanceState);
        groupView.onCreateView(inflater, container, savedInstanceState);

        // contentLayout must be found before switchView, which empties and refills it.
        contentLayout = (RelativeLayout)rootView.findViewById(R.id.rootContentRl);

        activity.setAdapter(adapter);

        // The default type is kept in initialViewType so handleBack knows which page the picker
        // started on.
        initialViewType = memberFG.getDefaultViewType();
        // 切换到当前的 view
        switchView(initialViewType);

        bindListeners();

        // Throws ClassCastException if the activity is not a BaseActivityWithSearchToolbar.
        BaseActivityWithSearchToolbar toolbarActivity = (BaseActivityWithSearchToolbar)activity;
        toolbarActivity.setTitleIconVisible(false);

        return rootView;
    }

    @Override
    public void onResumeView() {
        // Only while the view is reusable: the second title is hidden in single-select mode and
        // shown otherwise.
        if (isReusable()) {
            activity.getSecondTitle().setVisibility(memberFG.isSingleSelectMode() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean handleKey(int keyCode) {
        // Handled only when keyCode equals the config's company id. For example, id 7 with keyCode
        // 7 returns true, and keyCode 8 returns false.
        return memberFG.getSelectConfig().getCompanyIdForSelect() == keyCode;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Home goes through handleBack, which may just return to the recent page instead of
            // leaving.
            handleBack(false);
            break;
        case R.id.item_first:
            // Old key 4 search results are cleared before search mode starts.
            memberFG.clearTypeMap(4);
            activity.enterSearch();
            break;
        default:
            break;
        }
        // Every item, known or not, is reported as handled.
        return true;
    }

    private void bindListeners() {
        // memberFG reports page changes here, so switches come from memberFG and this view only
        // shows them.
        memberFG.setViewTypeListener(new SelectMemberFG.ViewTypeListener() {
            @Override
            public void onViewTypeSelected(ViewType viewType) {
                switchView(viewType);
            }
        });

        // Key 4 carries search results. A data change redraws the adapter and hides the activity's
        // result list. An item change passes the search text to adapter.search and ignores the two
        // counts.
        memberFG.setListener(String.valueOf(4),
                new DataChangeListener() {
                    @Override
                    public void onDataChanged(boolean bl) {
                        adapter.notifyDataSetChanged();
                        activity.hideResults();
                    }

                    @Override
                    public void onItemChanged(int previousLength, int currentLength, String contents) {
                        adapter.search(contents);
                    }
                });

        // Key 8 signals refreshes to the activity, and its string argument is used as the item
        // type.
        memberFG.setListener(
                String.valueOf(8),
                new DataChangeListener() {
                    @Override
                    public void onDataChanged(boolean bl) {
                        activity.canPrepareRefresh();
                    }

                    @Override
                    public void onItemChanged(int i, int j, String type) {
                        activity.refreshItem(type);
                    }
                });

        activity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {

            @Override
            public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
                String words = s.toString();
                // Emptied text clears key 4 results and hides them instead of searching for an
                // empty string.
                if (TextUtils.isEmpty(words)) {
                    memberFG.clearTypeMap(4);
                    activity.hideResults();
                } else {
                    memberFG.search(words);
                }
            }

            @Override
            public void onSearchCleared() {
                // Clearing the box also clears key 4 results, then redraws the adapter.
                memberFG.clearTypeMap(4);
                adapter.notifyDataSetChanged();
            }

        });

        adapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks in the search result list go to memberFG by position under the same key
                // 4.
                memberFG.clickItem(activity, 4, position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        activity.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memberFG.confirmSelection(activity);
            }
        });

        // The activity itself listens for selection changes.
        memberFG.setSelectChangeListener(activity);
    }

    private void switchView(ViewType viewType) {
        // The type is recorded and given to memberFG before the page swap, so both agree on the
        // visible page.
        this.currentViewType = viewType;
        memberFG.setViewType(viewType);

        // Removing all views first keeps exactly one page in contentLayout.
        contentLayout.removeAllViews();

        BaseView view = viewFor(viewType);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(view.getView(), layoutParams);
        // onResumeView runs before markNotReusable, so the page still sees its earlier reusable
        // state while resuming.
        view.onResumeView();
        view.markNotReusable();

        // For COMPANY_CONTACT the title and icon are left as they are; every other type resets
        // them to the config's title.
        if (viewType != ViewType.COMPANY_CONTACT) {
            activity.initSecModule(memberFG.getSelectConfig().getSelectMemberTitle());
            activity.setTitleIconVisible(false);
        }
    }

    private BaseView viewFor(ViewType viewType) {
        switch (viewType) {
        case COMPANY_CONTACT:
            return contactDepartView;
        case FRIEND_SP:
            return friendSpView;
        case GROUP:
            return groupView;
        // RECENTLY and any other type fall back to the recent page.
        default:
            return recentlyView;
        }
    }

    public void handleBack(boolean isFinish) {
        // Trace: if the picker started on RECENTLY, is now on GROUP and isFinish is false, it
        // returns to RECENTLY. If it started on GROUP, is already on RECENTLY, or isFinish is
        // true, the config's back handler runs.
        if (isFinish || initialViewType != ViewType.RECENTLY
                || currentViewType == ViewType.RECENTLY) {
            memberFG.getSelectConfig().onBackClicked();
        } else {
            switchView(ViewType.RECENTLY);
        }
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();

        if (activity != null) {
            // Header data in the cache is cleared while the activity is still available to reach
            // it.
            activity.getMainApp().getCacheManager().setHeaderData((RemindRepeatData)null);
            activity = null;
        }
        // Each field is released and nulled under a null check, so a second call does nothing
        // more. The child pages are released after the shared memberFG.
        if (memberFG != null) {
            memberFG.release();
            memberFG = null;
        }

        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

        if (recentlyView != null) {
            recentlyView.onReleaseView();
            recentlyView = null;
        }

        if (groupView != null) {
            groupView.onReleaseView();
            groupView = null;
        }

        if (contactDepartView != null) {
            contactDepartView.onReleaseView();
            contactDepartView = null;
        }

        if (friendSpView != null) {
            friendSpView.onReleaseView();
            friendSpView = null;
        }
    }

}
