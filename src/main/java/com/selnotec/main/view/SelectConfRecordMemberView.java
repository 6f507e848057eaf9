/*
 * Lets the user pick up to eight members from the conference list manager's member list and start
 * a conference call with them. attachActivity takes the member list and the pending-key list from
 * ConferenceListManager, drops one entry, empties the selection and hands both lists to the
 * adapter. After that, every selection change here is made in those shared lists. The select-all
 * header, row clicks and the adapter's own checkboxes all pass through canSelectMore or
 * canAddSelection, then setMemberSelected, updateDoneButton and an adapter refresh. The first menu
 * item checks the selection, the network and the call state before switching to the calling screen
 * with the selected account IDs.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SelectConfRecordMemberActivity;
import com.selnotec.main.adapter.SelectConfRecordMemberAdapter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.RankedItem;
import com.selnotec.main.objmgr.list.ConferenceListManager;
import com.selnotec.main.widget.AtAllMemberItemView;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.checkbox.BaseImageCheckBox;
import com.selnotec.main.widget.checkbox.OnCheckChangeListener;

import java.util.List;

public class SelectConfRecordMemberView extends BaseView {
    private SelectConfRecordMemberActivity activity;

    private PullToRefreshListView pullToRefreshListView = null;
    private SelectConfRecordMemberAdapter adapter = null;
    private ListView listView = null;
    private AtAllMemberItemView selectAllHeader = null;

    private List<String> selectedMembers = null;
    private HashList<Integer, RankedItem> memberList = null;
    private View contentView;

    public SelectConfRecordMemberView() {
        // The layout is set in the constructor so it is known before super.onCreateView inflates
        // rootView.
        setLayoutRes(R.layout.at_page);
    }

    public static SelectConfRecordMemberView create(final BaseActivity activity) {
        SelectConfRecordMemberView result = new SelectConfRecordMemberView();
        result.attachActivity(activity);
        return result;
    }

    /**
     * Builds the member list and the selection once per attach; the adapter holds both lists, so
     * later changes show after a refresh: a member's info the adapter asks for is kept by the
     * manager (its handler on the conference records under this screen), which then refreshes it.
     */
    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.activity = (SelectConfRecordMemberActivity) activity;
        ConferenceListManager conferenceListManager = this.activity.getMainApp().getConferenceListManager();
        memberList = conferenceListManager.getConferenceInfos();
        // Drops the entry whose key is the index from the user view data, so that entry is never
        // listed or selectable.
        memberList.remove(this.activity.getMainApp().getUserViewData().getIndex());
        selectedMembers = conferenceListManager.getPendingKeys();
        // The pending-key list is cleared in place, so each attach starts with nothing selected
        // while the manager and the adapter keep the same list object.
        selectedMembers.clear();
        adapter = new SelectConfRecordMemberAdapter(this.activity, memberList, selectedMembers);
        // Registered under a fixed tag. onDataChanged redraws whatever its flag is, and per-item
        // changes are ignored.
        conferenceListManager.setListener("notify_conf_member", new ConfirmDialogs.DataChangeListener() {
            @Override
            public void onDataChanged(boolean changed) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int start, int count, String tag) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setAdapter(adapter);
        selectAllHeader = new AtAllMemberItemView(inflater);
        // The select-all header becomes a list header row, which shifts the row positions that the
        // item click listener receives.
        listView.addHeaderView(selectAllHeader.getRootView());
        selectAllHeader.setOnCheckChangeListener(new OnCheckChangeListener() {
            @Override
            public void onCheckChanged(BaseImageCheckBox baseImageCheckBox, boolean isChecked) {
                // A refused select-all unchecks the header again. With 9 members, for example,
                // checking it shows the limit message and selects nothing, while unchecking is
                // always allowed.
                if (canSelectMore(isChecked)) {
                    selectAll(isChecked);
                } else {
                    selectAllHeader.setChecked(false);
                }
            }
        });
        selectAllHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the header body toggles it by hand; when the toggle is refused the
                // header stays as it was.
                boolean checked = !selectAllHeader.isChecked();
                if (canSelectMore(checked)) {
                    selectAllHeader.setChecked(checked);
                    selectAll(checked);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the list row position into a memberList index by skipping the two rows
                // in front of the members.
                position -= 2;
                RankedItem rankedItem = memberList.getAt(position);
                String accountID = rankedItem.getKey();
                // A row click toggles the member: one already selected is unselected, otherwise it
                // is selected.
                boolean isChecked = !selectedMembers.contains(accountID);
                if (canAddSelection(isChecked)) {
                    setMemberSelected(accountID, isChecked);
                    updateDoneButton();
                    // The header is checked only when every listed member is selected, for example
                    // 5 of 5.
                    selectAllHeader.setChecked(
                            memberList.size() == selectedMembers.size());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        adapter.setListener(new SelectConfRecordMemberAdapter.OnMemberCheckListener() {
            @Override
            public void onCheckChanged(int position, boolean isChecked) {
                String contactID = memberList.getAt(position).getKey();
                if (canAddSelection(isChecked)) {
                    setMemberSelected(contactID, isChecked);
                    updateDoneButton();
                    selectAllHeader.setChecked(
                            memberList.size() == selectedMembers.size());
                } else {
                    // On refusal the adapter is redrawn, so the row is drawn again from
                    // selectedMembers rather than from the checkbox the user just touched.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return contentView;
    }

    private boolean canSelectMore(final boolean isSelectingMore) {
        // Used for select-all: it refuses only when selecting and the whole list has more than 8
        // members, so a list of exactly 8 can be selected in one go.
        if (isSelectingMore && memberList.size() > 8) {
            activity.showFormattedMessage(R.string.greater_than_max_member_size, 8);
            return false;
        }
        return true;
    }

    private boolean canAddSelection(final boolean isAddingMore) {
        // Used for single members: with 8 already selected, adding a ninth is refused, but
        // removing is always allowed.
        if (isAddingMore && selectedMembers.size() >= 8) {
            activity.showFormattedMessage(R.string.greater_than_max_member_size, 8);
            return false;
        }
        return true;
    }

    /**
     * Applies the same state to every member, then updates the menu and the list once instead of
     * once per member.
     */
    private void selectAll(final boolean isSelected) {
        for (int index = 0; index < memberList.size(); index++) {
            setMemberSelected(memberList.getAt(index).getKey(), isSelected);
        }
        updateDoneButton();
        adapter.notifyDataSetChanged();
    }

    private void setMemberSelected(final String contactID, final boolean isSelected) {
        if (isSelected) {
            // The contains check keeps selectedMembers free of duplicates, so its size equals the
            // number of distinct selected members that the limits and the header compare.
            if (!selectedMembers.contains(contactID)) {
                selectedMembers.add(contactID);
            }
        } else {
            selectedMembers.remove(contactID);
        }
    }

    private void updateDoneButton() {
        final String doneText = activity.getString(R.string.done);
        // With nothing selected, menu item 0 shows the plain done text and is disabled. With 3
        // selected it reads the done text followed by (3) and is enabled.
        if (selectedMembers.isEmpty()) {
            activity.getMenuHelper().setItemTitle(0, doneText);
            activity.getMenuHelper().setItemEnabled(0, false);
        } else {
            activity.getMenuHelper().setItemTitle(0, doneText + "(" + selectedMembers.size() + ")");
            activity.getMenuHelper().setItemEnabled(0, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackClicked();
                return true;
            case R.id.item_first:

                // The guards run in order: empty selection, then network state 0, then the
                // call-state check. Each one shows a message and still consumes the event.
                if (selectedMembers.size() < 1) {
                    activity.showMessageRes(R.string.metion_no_member);
                    return true;
                }
                if (activity.getMainApp().getNetworkMonitor().getState() == 0) {
                    activity.showMessageRes(R.string.net_error_can_not_use_rtv);
                    return true;
                }
                final int chatType = activity.getMainApp().getRtvStateMgr().checkEnterState(activity, null, 1);
                // Result 2 shows the busy message and result 0 starts the call; any other result
                // does nothing.
                switch (chatType) {
                    case 2:
                        activity.showMessageRes(R.string.rtv_is_busy);
                        break;
                    case 0:
                        // Clears recent activity before switching, then passes the shared
                        // selectedMembers list to the calling screen.
                        activity.clearRecentActivity();
                        ActivitySwitcher.switchToConferenceCalling(activity, selectedMembers);
                        break;
                }
                break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }


}
