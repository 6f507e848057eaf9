/*
 * Loads the department list of one enterprise into two structures. One is a cache of GroupNode
 * objects keyed by department id that survives refreshes. The other is a GroupTreeList rebuilt
 * from each full reply. setEnterpriseId has to come before requestDepartments, because the sub
 * command 20 reply on handler 4 is applied only when its enterprise still matches. Handler 2 then
 * fills in labels and state for departments already present in the tree. Listeners receive "1/"
 * after each change.
 */
package com.selnotec.main.objmgr.organization;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.SettingsTable;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.GroupTreeList;

public class DepartmentMgr extends ListenerHolder {
    public DepartmentMgr(){
        departmentCache = new HashList<>();
        departmentTree = new GroupTreeList(1);
    }

    private HashList<Integer, GroupNode> departmentCache = null;
    private GroupTreeList departmentTree = null;
    /**
     * Stays -1 until setEnterpriseId is called. A request sent earlier carries -1, and replies
     * naming any other enterprise are discarded.
     */
    private int enterpriseId = -1;

    /**
     * Returns the cached node or creates and appends one. Because the same node is reused, details
     * written by handler 2 survive a tree rebuild that only clears the tree.
     */
    public GroupNode getOrCreateDepartment(int departId){
        GroupNode department = departmentCache.get(departId);
        if(department == null){
            department = new GroupNode(departId);
            departmentCache.putLast(departId, department);
        }
        return department;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void requestDepartments(final BaseActivity activity){
        AppLogger.logFatal("department~","DepartmentMgrFG(notifyBGGetDepartmentData) : "
                + enterpriseId);

        EnterpriseGroupProcess request = EnterpriseGroupProcess.
                ofSubCmd(20);
        // The enterprise id goes into slot 0. The reply handler reads it back from slot 0 to tell
        // a current reply from a stale one.
        request.setEnterpriseIdAt(0, enterpriseId);
        activity.addTask(request);
    }

    public GroupTreeList getDepartmentTree() {
        return departmentTree;
    }

    public GroupNode findDepartment(int departId){
        // The position returned by expandPosition is passed straight to getItemAt, so the lookup
        // goes through the tree's current layout rather than the cache.
        int pid = departmentTree.expandPosition(departId);
        return departmentTree.getItemAt(pid);
    }

    @Override
    public void release() {
        // Both structures are emptied and dropped before the listeners are released. The handlers
        // dereference them, so they must not run after this.
        departmentCache.clear();
        departmentCache = null;
        departmentTree.clear();
        departmentTree = null;
        super.release();
    }

    public void registerMsgHandlers(final BaseActivity activity){
        activity.registerHandler(4, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                final EnterpriseGroupProcess response
                        = EnterpriseGroupProcess.fromBundle(msg.getData());
                switch (response.getSubCMD()){
                    case 20: {
                        int groupId = response.getEnterpriseIdAt(0);
                        // A reply for an earlier enterprise is logged and skipped, leaving the
                        // current tree untouched and sending no notification.
                        if(enterpriseId != groupId) {
                            AppLogger.logInfo("department~","DepartmentMgrFG( enterprise changed) : "
                                    + enterpriseId + " , " + groupId);
                            break;
                        }
                        SettingsTable[] settings = response.getMembers(0);
                        // Only the tree is cleared; the cache keeps its nodes. A department that
                        // reappears therefore keeps its label and other fields from earlier
                        // object-info replies.
                        departmentTree.clear();
                        for(SettingsTable setting : settings){
                            // Setting1 is the department id, used both as cache key and tree key.
                            // Settings 4, 2, 5, 6, 8 and 9 feed level, child index, visibility,
                            // flag value, child visibility and extra.
                            GroupNode department = getOrCreateDepartment(setting.getSetting1());
                            department.setLevel(setting.getSetting4());
                            department.setChildIndex(setting.getSetting2());
                            department.setVisibility(setting.getSetting5());
                            department.setFlagValue(setting.getSetting6());
                            // Only a setting7 value of exactly 1 marks the node as loading; any
                            // other value clears it.
                            department.setLoading(setting.getSetting7() == 1);
                            department.updateChildVisibility(setting.getSetting8());
                            department.setExtra(setting.getSetting9());
                            departmentTree.addItem(setting.getSetting1(), department);
                        }
                        notifyDataChanged("1/");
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
                    case 3:{
                        for(int i = 0; i < resultCount; i++){
                            // only department entries are handled here
                            if(response.getItemWidth(i) != 3)
                                continue;
                            int departId = response.getItemHeight(i);
                            GroupNode viewData = departmentTree.getItem(departId);
                            if(viewData == null)
                                continue;
                            viewData.setLabel(response.getTitle(i));
                            viewData.setSubtitle(response.getUrl(i));
                            viewData.setMsgHintFlag(response.getWeight(i));
                            viewData.setViewType(response.getStatus(i));
                            viewData.setLoading(response.isEnabled(i));
                            viewData.setDisabled(response.isChecked(i));
                            viewData.setEnabled(response.isRead(i));
                            viewData.setChildIndex(response.getPriority(i));
                            // A limit of 0 stores a null text. Any other value stores the label of
                            // that department's node. If the node is not cached yet, an empty one
                            // is created in the cache but not added to the tree. Example: limit 12
                            // unknown gives whatever label a fresh node has.
                            int limit = response.getLimit(i);
                            viewData.setError(limit, limit == 0? null : getOrCreateDepartment(limit).getLabel());
                            // Marks the node as filled by an object-info reply. Listeners are told
                            // once after the loop, only if at least one node changed.
                            viewData.setSelected(true);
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
