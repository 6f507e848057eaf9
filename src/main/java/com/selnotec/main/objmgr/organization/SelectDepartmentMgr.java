/*
 * Backs a department picker for the enterprise held by the SelectDepartmentItemBase given to the
 * constructor. It keeps a map of GroupNode objects by id and a GroupTreeList rebuilt on each full
 * refresh. During a refresh every node records its parent id and each parent collects its child
 * ids. registerMsgHandlers must run before replies arrive. Handler 4 rebuilds the tree through
 * handleFullRefresh when the enterprise check passes, and handler 2 fills in details.
 * sendSelectedDepartments asks for details of preselected ids that are still unfilled.
 */
package com.selnotec.main.objmgr.organization;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.businessManagement.SelectDepartmentActivity;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.SettingsTable;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.serialization.selectDepartment.SelectDepartmentItemBase;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.GroupTreeList;

import java.util.Hashtable;
import java.util.LinkedList;

public class SelectDepartmentMgr extends ListenerHolder {
    public SelectDepartmentMgr(@NonNull SelectDepartmentItemBase selectItem){
        this.selectItem = selectItem;
        departmentMap = new Hashtable<>();
        departmentTree = new GroupTreeList(1);
        // The selected ids come from the select item once, at construction. getSelectedIds hands
        // out that same list reference.
        selectedIds = this.selectItem.getCurrentSelectedIds();
    }

    private Hashtable<Integer, GroupNode> departmentMap = null;
    private GroupTreeList departmentTree = null;
    private LinkedList<Integer> selectedIds = null;
    private SelectDepartmentItemBase selectItem = null;

    public boolean isCurrentEnterprise(int enterpriseId){
        return selectItem.getEnterpriseId() == enterpriseId;
    }

    public GroupTreeList getDepartmentTree() {
        return departmentTree;
    }

    public LinkedList<Integer> getSelectedIds() {
        return selectedIds;
    }

    @NonNull
    private GroupNode getOrCreateDepartment(int departId){
        GroupNode department = departmentMap.get(departId);
        if(department == null){
            department = new GroupNode(departId);
            departmentMap.put(departId, department);
        }
        return department;
    }

    public void sendSelectedDepartments(SelectDepartmentActivity activity){
        // Ids whose node is already selected (handler 2 sets this when it fills a node) or dirty
        // are skipped. The rest get consecutive slots from 0, and the level holds their count.
        // Example: ids [4, 9, 12] with 9 selected gives slot 0 = key of 4, slot 1 = key of 12,
        // level 2. The request is queued even when the count is 0.
        ObjectInfoMessage selectedRequest =  ObjectInfoMessage.create(7);
        int i = 0;
        for(int id : selectedIds){
            // Ids not yet in the map get a fresh node here, which is kept in the map but not added
            // to the tree.
            GroupNode department = getOrCreateDepartment(id);
            if(department.isSelected() || department.isDirty()){
                continue;
            }
            selectedRequest.setItemInfo(i++, department.getKey());
        }
        selectedRequest.setLevel(i);
        activity.addTask(selectedRequest);
    }

    /**
     * Unknown ids give an empty string rather than null.
     */
    public String getDepartmentName(int departId){
        GroupNode department = departmentMap.get(departId);
        if(department == null){
            return "";
        }
        return department.getLabel();
    }

    public int getDepartmentLevel(int departId){
        GroupNode department = departmentMap.get(departId);
        if(department == null){
            return 0;
        }
        // The level is read from the node's error code, and negative values are clamped. Example:
        // -1 gives 0, and an unknown id also gives 0.
        int departLevel = department.getErrorCode();
        return departLevel < 0? 0 : departLevel;
    }

    @Nullable
    public GroupNode findDepartment(int key){
        return departmentMap.get(key);
    }

    @Override
    public void release() {
        // References are dropped without clearing the structures they point to, so anyone else
        // holding the tree or the id list still sees their contents.
        departmentMap = null;
        departmentTree = null;
        selectedIds = null;
        selectItem = null;
        super.release();
    }

    private void handleFullRefresh(EnterpriseGroupProcess response){
        // Rebuilds the tree from all rows of member set 0. The map is kept, so nodes and their
        // earlier details are reused by id.
        SettingsTable[] settings = response.getMembers(0);
        departmentTree.clear();
        for(SettingsTable tmpSet : settings){
            int departId = tmpSet.getSetting1();
            GroupNode department = getOrCreateDepartment(departId);
            department.setLevel(tmpSet.getSetting4());
            department.setIndex(tmpSet.getSetting3());
            department.setChildIndex(tmpSet.getSetting2());
            department.setVisibility(tmpSet.getSetting5());
            department.setFlagValue(tmpSet.getSetting6());
            department.setLoading(tmpSet.getSetting7() == 1);
            department.updateChildVisibility(tmpSet.getSetting8());
            // Setting10 is the parent id, stored through setError with empty text. A parent id of
            // 0 or more creates the parent node if needed and records this department as its
            // child. A parent can therefore exist in the map before its own row arrives, and it is
            // filled in later through the same node.
            int parentId = tmpSet.getSetting10();
            department.setError(parentId, "");
            if(parentId >= 0) {
                GroupNode parentDepart = getOrCreateDepartment(parentId);
                parentDepart.addChildId(departId);
            }
            departmentTree.addItem(tmpSet.getSetting1(), department);
        }
        notifyDataChanged("1/");
    }

    public void registerMsgHandlers(final BaseActivity activity) {
        // The select item's own handlers are registered first, on the same activity.
        selectItem.registerBackGroundMsgHandlers(activity);
        activity.registerHandler(4, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                final EnterpriseGroupProcess response
                        = EnterpriseGroupProcess.fromBundle(msg.getData());

                switch (response.getSubCMD()) {
                    case 15: {
                        // Sub command 15 is applied only when no enterprise is set on the select
                        // item (id -1). With any enterprise set, it is logged and ignored.
                        if(selectItem.getEnterpriseId() != -1){
                            AppLogger.logFatal("department~","SelectDepartmentFG(SUB_REFRESH_FULL_GROUP) : enterpriseId changed");
                            break;
                        }
                        handleFullRefresh(response);
                        break;
                    }
                    case 20: {
                        // Sub command 20 is applied only when slot 0 names the select item's
                        // enterprise; replies for any other enterprise are ignored.
                        if(selectItem.getEnterpriseId() != response.getEnterpriseIdAt(0)){
                            AppLogger.logFatal("department~","SelectDepartmentFG(SUB_REFRESH_FULL_BY_ONE_CODE) : enterpriseId changed");
                            break;
                        }
                        handleFullRefresh(response);
                        break;
                    }
                }
            }
        });

        activity.registerHandler(2, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage response = ObjectInfoMessage.fromBundle(msg.getData());
                int resultCount = response.getLevel();
                boolean needNotify = false;
                switch (response.getSubCMD()){
                    case 3: {
                        for(int i = 0; i < resultCount; i++){
                            // only department entries are handled here
                            if(response.getItemWidth(i) != 3)
                                continue;
                            int departId = response.getItemHeight(i);
                            GroupNode viewData = departmentTree.getItem(departId);
                            if(viewData == null)
                                continue;
                            // Same field mapping as the department list manager, but without the
                            // limit and error step, so the parent id set during the refresh is
                            // kept.
                            viewData.setLabel(response.getTitle(i));
                            viewData.setSubtitle(response.getUrl(i));
                            viewData.setMsgHintFlag(response.getWeight(i));
                            viewData.setViewType(response.getStatus(i));
                            viewData.setLoading(response.isEnabled(i));
                            viewData.setDisabled(response.isChecked(i));
                            viewData.setEnabled(response.isRead(i));
                            viewData.setChildIndex(response.getPriority(i));
                            viewData.setSelected(true);
                            needNotify = true;
                        }
                        break;
                    }
                    case 4:{

                        // Sub command 4 changes no data. It only notifies when at least one
                        // department entry in the reply is present in the tree.
                        for(int i = 0; i < resultCount; i++){
                            if(response.getItemWidth(i) != 3)
                                continue;
                            int departId = response.getItemHeight(i);
                            if(departmentTree.getItem(departId) == null)
                                continue;
                            needNotify = true;
                        }
                        break;
                    }
                }
                if(needNotify){
                    notifyDataChanged("1/");
                }
            }
        });
    }
}
