/*
 * Shows, for the current user, the grouped entries in a RecyclerView and the ungrouped entries
 * through an adapter handed to the activity, and lets a long press cancel notification for an
 * entry after a confirm dialog. onResumeView pulls both lists from the ContactListManager, builds
 * a GroupSelectAdapter over each, and installs the click, search and data-change listeners. The
 * long-press path then edits those same lists in place and refreshes the adapters. Search text is
 * sent as a SearchPM task with sub-command 19, and the manager's data-change callback hides the
 * activity's results and refreshes the ungrouped adapter. attachActivity must run before
 * onResumeView, which reads the typed activity field.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SettingGroupNotifyActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.group2.GroupSelectAdapter;
import com.selnotec.main.objects.MemberIdLists;
import com.selnotec.main.objmgr.list.ContactListManager;
import com.selnotec.main.processPM.SearchPM;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.ItemRow;
import com.selnotec.main.viewData.IndexedViewData;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.menu.expandmenu.AddGroupMenu;
import com.selnotec.main.widget.newDialog.ButtonOrientation;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.List;

public class SettingGroupNotifyView extends BaseView {

    private SettingGroupNotifyActivity activity;

    private RecyclerView groupRecycler;

    private GroupSelectAdapter groupAdapter;

    private GroupSelectAdapter noticeAdapter;

    /**
     * Both lists are changed in place by confirmCancelNotify, and the adapters built over them are
     * refreshed with notifyDataSetChanged after each change.
     */
    private List<IndexedViewData> groups, ungroupedList;

    private ContactListManager notifyManager;

    /**
     * Looked up by the user's index; removeItem reads its group-id and friend-id counts to decide
     * whether a section header goes too.
     */
    private MemberIdLists groupSetting;
    private AppCompatTextView groupTitle, emptyView;
    /**
     * Holds the latest search text; only non-empty text is sent as a search task.
     */
    private String searchText = "";

    public SettingGroupNotifyView() {
        super();
        setLayoutRes(R.layout.activity_setting_group_notify);
    }

    public static SettingGroupNotifyView newInstance(SettingGroupNotifyActivity activity){
        SettingGroupNotifyView view = new SettingGroupNotifyView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        super.onCreateView(inflater, container, savedInstanceState);

        groupRecycler = (RecyclerView) rootView.findViewById(R.id.rc_group);
        groupTitle = rootView.findViewById(R.id.tv_group);
        emptyView = rootView.findViewById(R.id.tv_empty);

        // Default vertical list for the grouped entries.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext());
        groupRecycler.setLayoutManager(linearLayoutManager);

        return rootView;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();

        UserViewData userRelativeInfo = activity.getMainApp().getUserViewData();
        // With no user data nothing is loaded and no listener is installed, so the rest of this
        // method is skipped.
        if (userRelativeInfo == null) {
            return;
        } else {
            notifyManager = this.activity.getMainApp().getContactListManager();
            groupSetting = notifyManager.getGroupInfos().get(userRelativeInfo.getIndex());
            groups = notifyManager.getGroupsOf(userRelativeInfo.getIndex());
            ungroupedList = notifyManager.getAllItems();

            // An empty group list hides the section title and shows the empty-state text instead.
            if (groups.size() == 0) {
                groupTitle.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                groupTitle.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            // New adapters are built on every resume, which is why the item listeners below are
            // attached again each time.
            groupAdapter = new GroupSelectAdapter(this.activity, groups);
            noticeAdapter = new GroupSelectAdapter(this.activity, ungroupedList);

            // The ungrouped adapter is not attached to this view's RecyclerView; the activity
            // receives it through setAdapter.
            this.activity.setAdapter(noticeAdapter);

            groupRecycler.setAdapter(groupAdapter);
        }

        groupAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Entries whose getType() returns 0 ignore long presses.
                if (groups.get(position).getType() == 0) {
                    return;
                }
                confirmCancelNotify(false, position);
            }
        });
        noticeAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {
                confirmCancelNotify(true, position);
            }
        });
        this.activity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
                searchText = s.toString();
                // Clearing the text sends nothing; results come back through the manager's
                // data-change listener below.
                if (!TextUtils.isEmpty(searchText)) {
                    //未分组搜索
                    SearchPM ugSearch = SearchPM.forSubCmd(19);
                    ugSearch.setSearchString(searchText);
                    activity.addTask(ugSearch);
                }


            }

            @Override
            public void onSearchCleared() {

            }
        });
        notifyManager.setListener("notify_monitor_search_for_screen_shot", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean clear) {
                // Only the ungrouped adapter is refreshed here; the grouped list is left as it is.
                activity.hideResults();
                noticeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int from, int to, String type) {

            }
        });
    }

    /**
     * fromUngrouped selects which list position indexes. Cancel just dismisses the dialog, and
     * confirm without a ready network dismisses and returns false without touching either list.
     */
    public void confirmCancelNotify(final boolean fromUngrouped, final int position) {
        new CommonDialog.Builder(this.activity)
                .setCancelType(2)
                .setMessageText("是否取消通知")
                .setButtonOrientation(ButtonOrientation.HORIZONTAL)
                .setCancelButtonResColor(R.string.cancel, R.color.font_btn_off, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        dialog.dismiss();
                        return true;
                    }
                })
                .setConfirmButtonResColor(R.string.ensure, R.color.red, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        if (!activity.isNetworkReady()) {
                            dialog.dismiss();
                            return false;
                        }

                        if (fromUngrouped) {
                            // On the ungrouped path the entry leaves the ungrouped list, then the
                            // first grouped entry with the same getIndex() is removed along with
                            // any header; if none matches, only the ungrouped list changes.
                            IndexedViewData item = ungroupedList.get(position);
                            ungroupedList.remove(position);
                            noticeAdapter.notifyDataSetChanged();
                            for (int i = 0; i < groups.size(); i++) {
                                IndexedViewData group = groups.get(i);
                                if(group.getIndex() == item.getIndex()){

                                    // This is the position the entry held before removal, which
                                    // removeItem uses to find the header just above it. Example: a
                                    // match at position 3 removes that entry, and removeItem may
                                    // then drop the header at position 2.
                                    int index = groups.indexOf(group);
                                    groups.remove(group);
                                    removeItem(item, index);
                                    return true;
                                }
                            }
                        } else {
                            IndexedViewData item = groups.get(position);
                            groups.remove(position);
                            removeItem(item, position);
                        }

                        return true;
                    }
                }).show();
    }

    // Removes the section header above the item when it was the last one of its kind
    private void removeItem(IndexedViewData item, int position) {

        // The header is taken to sit at position - 1, so position must be at least 1 here.
        // groupSetting is not updated in this class, so a count of 1 is read as this entry having
        // been the only one of its kind.
        if (item instanceof ItemRow && groupSetting.getGroupIds().size() == 1) {
            groups.remove(position - 1);
        } else if (item instanceof GroupNode && groupSetting.getFriendIds().size() == 1) {
            groups.remove(position - 1);
        }
        groupAdapter.notifyDataSetChanged();

    }


    @Override
    public void attachActivity(BaseActivity activity) {
        // Re-attaching the same activity does nothing; otherwise the base class records it and the
        // typed field is set.
        if (this.activity == activity) return;

        super.attachActivity(activity);

        this.activity = (SettingGroupNotifyActivity) activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home goes back, the first item opens search, and the second shows AddGroupMenu anchored
        // to the toolbar; every item returns true, so each counts as handled.
        switch (id) {
            case android.R.id.home:
                this.activity.switchToLastActivity();
                break;
            case R.id.item_first:
                this.activity.enterSearch();
                break;
            case R.id.item_second:
                AddGroupMenu.create(this.activity, activity.getToolbar());
                break;
        }
        return true;
    }
}
