/*
 * Lets the user pick departments from an expandable tree, with the selection rules taken from a
 * SelectDepartmentItemBase. create stores that item before attachActivity, because attachActivity
 * builds the SelectDepartmentMgr and the CheckableGroupAdapter from it. The click handler and the
 * adapter share the manager's selected-id list: each tap changes that list according to
 * getMaxSelect and then refreshes the adapter. The done item hands the manager to
 * selectItem.clickDone. When a reusable view resumes, it requests the department data again and
 * re-registers handlers; onReleaseView releases the adapter and the manager.
 */
package com.selnotec.main.view.businessManagement;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.businessManagement.SelectDepartmentActivity;
import com.selnotec.main.adapter.enterprise.CheckableGroupAdapter;
import com.selnotec.main.adapter.group.ManagedGroupExpandableAdapter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.organization.SelectDepartmentMgr;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.serialization.selectDepartment.SelectDepartmentItemBase;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

import java.util.LinkedList;

public class SelectDepartmentView extends BaseView {
    private SelectDepartmentActivity departmentActivity = null;
    private CheckableGroupAdapter adapter = null;
    private SelectDepartmentMgr dataModel = null;
    private SelectDepartmentItemBase selectItem = null;
    private FloatingGroupExpandableListView listView = null;

    public SelectDepartmentView() {
        setLayoutRes(R.layout.act_department_management);
    }

    /**
     * selectItem has to be assigned first, because attachActivity reads it while building the
     * manager and the adapter.
     */
    public static SelectDepartmentView create(BaseActivity activity, @NonNull SelectDepartmentItemBase selectItem) {
        SelectDepartmentView ret = new SelectDepartmentView();
        ret.selectItem = selectItem;
        ret.attachActivity(activity);

        return ret;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        departmentActivity = (SelectDepartmentActivity) activity;

        dataModel = new SelectDepartmentMgr(selectItem);
        dataModel.registerMsgHandlers((BaseActivity) departmentActivity);

        // The adapter receives the manager's tree, its selected-id list and the single-select flag
        // from the item.
        adapter = new CheckableGroupAdapter(departmentActivity,
                dataModel.getDepartmentTree(), dataModel.getSelectedIds(), selectItem.isSingleSelectMode());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        listView = (FloatingGroupExpandableListView) rootView.findViewById(R.id.glv_list);
        adapter.setListView(listView);
        // The checkable adapter is wrapped in WrapperExpandableListAdapter to suit the
        // floating-group list view.
        listView.setAdapter(new WrapperExpandableListAdapter(adapter));
        // Done is enabled when the item allows an empty choice or already reports at least one
        // selection. This is worked out once, when the view is created.
        departmentActivity.getMenuHelper().setItemEnabled(0, selectItem.isAllowSelectNone()
                || selectItem.getCurrentSelectSize() > 0);
        setupListeners();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.item_first:
                if (null != selectItem) {
                    selectItem.clickDone(departmentActivity, dataModel);
                }
                break;

            case android.R.id.home:
                departmentActivity.onBackClicked();
                break;

            default:
                break;
        }

        return true;
    }

    private void setupListeners() {
        // Any data change under the "1/" key redraws the whole list. Per-item change notices are
        // ignored.
        dataModel.setListener("1/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean createNew) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int start, int count, String key) {

            }
        });

        adapter.setSelectListener(new ManagedGroupExpandableAdapter.SelectListener() {
            @Override
            public void onSelected(GroupNode node) {
                if(node == null){
                    AppLogger.logError("child click is NULL");
                    return;
                }

                int groupIndex = node.getIndex();
                // Nodes without a level cannot be selected, so the tap is dropped.
                if (groupIndex == GroupNode.NO_LEVEL) {
                    return;
                }

                int maxSelect = selectItem.getMaxSelect();
                LinkedList<Integer> selectedIds = dataModel.getSelectedIds();
                // With a limit of 1, the tapped id replaces the selection, and tapping the id
                // already chosen does nothing, so one always stays selected. A limit of -1
                // cascades through the tree. Any other limit toggles the id, and 0 means no cap:
                // with a limit of 3 and 3 ids chosen, a fourth tap shows the message with 3 and
                // returns without a redraw.
                if (maxSelect == 1) {
                    if (selectedIds.contains(groupIndex)) {
                        return;
                    }

                    selectedIds.clear();
                    selectedIds.add(groupIndex);
                } else if (maxSelect == -1) {
                    // The direction is decided once from the tapped node. When selecting, the
                    // upward call adds only the node itself and the downward call adds the node
                    // and all its descendants. When deselecting, the upward call removes the node
                    // and its chain of ancestors, and the downward call removes its descendants.
                    boolean select = !selectedIds.contains(groupIndex);

                    updateSelection(node, select, true);
                    updateSelection(node, select, false);
                } else {
                    if (selectedIds.contains(groupIndex)) {
                        // Casting to Integer calls remove(Object) instead of remove(int index), so
                        // the id is removed rather than the entry at that position.
                        selectedIds.remove((Integer) groupIndex);
                    } else if ((maxSelect == 0) || (selectedIds.size() < maxSelect)) {
                        selectedIds.add(groupIndex);
                    } else {
                        departmentActivity.showFormattedMessage(R.string.max_select_n_depart, maxSelect);
                        return;
                    }
                }
                // Reached only after the selected-id list has changed.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Recursively adds or removes department ids in the manager's selected list. parent set to
     * true walks upward through ancestors, and false walks downward through children.
     */
    private void updateSelection(GroupNode node, boolean select, boolean parent) {
        if (node == null) {
            return;
        }

        // A node that is neither selected nor dirty is marked dirty and gets one info request for
        // its key, so repeated visits do not queue the request again. This runs before the id
        // check, so nodes that cannot be selected are requested too.
        if (!node.isSelected() && !node.isDirty()) {
            node.markDirty();
            departmentActivity.addTask(ObjectInfoMessage.createWithText(0, node.getKey()));
        }

        int groupId = node.getIndex();
        // Returning here also stops the recursion, so nothing above or below this node is visited.
        if (groupId <= 0) {
            // only nodes with a positive id can be selected
            return;
        }

        LinkedList<Integer> selectedGroups = dataModel.getSelectedIds();
        if (select) {
            // The contains check stops the same id from being listed twice when a branch is
            // reached from both directions.
            if (!selectedGroups.contains(groupId)) {
                selectedGroups.add(groupId);
            }

            if (!parent) {
                for (Integer id : node.getChildIds()) {
                    updateSelection(dataModel.findDepartment(id), true, false);
                }
            }
        } else {
            selectedGroups.remove((Integer) groupId);

            if (parent) {
                // Moves upward through the department found for getErrorCode. The walk ends when
                // findDepartment yields null, which the null check catches, or when it reaches an
                // id of 0 or below.
                updateSelection(dataModel.findDepartment(node.getErrorCode()), false, true);
            } else {
                for (Integer id : node.getChildIds()) {
                    updateSelection(dataModel.findDepartment(id), false, false);
                }
            }
        }
    }

    @Override
    public void onResumeView() {
        // Only a reusable view refreshes. An enterprise id of -1 sends sub command 15 with no id;
        // any other id sends sub command 20 with the id in slot 0. Handlers are registered again
        // before the base resume runs.
        if (isReusable()) {
            EnterpriseGroupProcess msg;

            int enterpriseId = selectItem.getEnterpriseId();
            if (enterpriseId == -1) {
                msg = EnterpriseGroupProcess.ofSubCmd(15);
            } else {
                msg = EnterpriseGroupProcess.ofSubCmd(20);
                msg.setEnterpriseIdAt(0, enterpriseId);
            }
            departmentActivity.addTask(msg);
            dataModel.registerMsgHandlers(departmentActivity);
        }

        super.onResumeView();
    }

    @Override
    public boolean handleKey(int mask) {
        // Key matching is left to the manager, which checks the mask against its current
        // enterprise.
        return dataModel.isCurrentEnterprise(mask);
    }

    @Override
    public void onReleaseView() {
        // The adapter is released before the manager, and both are set to null so a second release
        // call skips them.
        super.onReleaseView();

        departmentActivity = null;
        if (null != adapter) {
            adapter.release();
            adapter = null;
        }

        if (null != dataModel) {
            dataModel.release();
            dataModel = null;
        }

        listView = null;
    }
}
