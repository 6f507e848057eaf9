/*
 * Keeps the list of discussion groups and gates the start of creating a new one. createDisGroup
 * checks the network and the create permission held by MainApp. When that permission is still
 * unknown, it sends a permission request and remembers the pending item, and the command-13
 * handler resumes the create once the answer arrives. The command-4 handler rebuilds disGroupMap
 * from a group-list reply, and the command-13 handler also drops disbanded groups; both tell the
 * attached GroupAdapter, if one is set. selectedMembers only carries a picker's choice to a later
 * screen.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.group.GroupAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.serialization.selectMember.CreateDisGroupItem;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.HeaderNode;
import com.selnotec.main.widget.ccenum.BooleanExtended;

import java.util.LinkedList;

public class DisGroupCreateManager extends ListenerHolder {

    /**
     * Optional adapter told about list changes; every use is null-checked, so the manager works
     * with none attached.
     */
    private GroupAdapter listener = null;
    /**
     * Groups keyed by group id, in the order the server listed them.
     */
    private HashList<Integer, HeaderNode> disGroupMap = null;
    /**
     * Set together with pendingItem when a create waits for the permission answer; the sub-command
     * 9 reply clears it and retries the create with pendingItem.
     */
    private boolean pendingCreate = false;
    private LinkedList<GroupNode> selectedMembers = null;
    private CreateDisGroupItem pendingItem = null;

    public DisGroupCreateManager() {
        disGroupMap = new HashList<>();
    }

    public void setListener(GroupAdapter data) {
        listener = data;
    }

    public void clearListener() {
        listener = null;
    }

    public int getCount() {
        return disGroupMap.size();
    }

    /** The departments chosen for a new normal group, kept between the picker and the create screen. */
    public LinkedList<GroupNode> getSelectedMembers() {
        return selectedMembers;
    }

    public void setSelectedMembers(LinkedList<GroupNode> selectedMembers) {
        this.selectedMembers = selectedMembers;
    }

    public HeaderNode getDisGroup(int postion) {
        return disGroupMap.getAt(postion);
    }

    /**
     * Once online there are three outcomes: an unknown permission sends a sub-command 9 request
     * and parks frag, a granted permission opens member selection with frag, and anything else
     * shows the no-permission message. A second call while a request is pending replaces
     * pendingItem, so only the latest item is resumed.
     */
    public void createDisGroup(final BaseActivity activity, CreateDisGroupItem frag) {
        // 3: logged in and online
        if (activity.getMainApp().getNetworkMonitor().getState() == 3) {
            BooleanExtended b = activity.getMainApp().getGroupReady();
            if (BooleanExtended.UNDEFINE == b) {
                activity.addTask(CreateGroupProcess
                    .ofSubCmd(9));
                setPendingCreate(true);
                pendingItem = frag;
            } else if (BooleanExtended.TRUE == b) {
                ActivitySwitcher.switchToSelectMember(activity, frag);
            } else {
                activity.showMessage(activity.getString(R.string.has_not_limit_to_create_disgroup));
            }
        } else {
            activity.showMessage(activity.getStringRes(R.string.fail_to_connect_net));
        }
    }

    public boolean isPendingCreate() {
        return pendingCreate;
    }

    public void setPendingCreate(boolean pendingCreate) {
        this.pendingCreate = pendingCreate;
    }

    public void registerHandlers(final BaseActivity activity) {

        activity.registerHandler(4, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseGroupProcess pm = EnterpriseGroupProcess.fromBundle(msg.getData());
                int subCMD = pm.getSubCMD();
                switch (subCMD) {
                    // group list returned
                    case 13:
                        // A list reply replaces the whole map, so groups missing from it
                        // disappear.
                        disGroupMap.clear();
                        int nCount = pm.getGroupSize();
                        if (nCount > 0) {
                            for (int i = 0; i < nCount; i++) {
                                int groupId = pm.getGroupId(i);
                                String name = pm.getGroupName(i);
                                int flag = pm.getMsgHintFlag(i);
                                HeaderNode node = new HeaderNode(groupId);
                                // A null or empty name gets the generic unnamed label, so every
                                // node has a label.
                                if (null != name && !TextUtils.isEmpty(name)) {
                                    node.setLabel(name);
                                } else {
                                    node.setLabel(activity.getStringRes(R.string.disgroup_unname));
                                }
                                // The message hint flag is stored as the node's selected index.
                                node.setSelectedIndex(flag);
                                disGroupMap.putLast(node.getIndex(), node);
                                // Each node is announced as it is added, then the whole set once
                                // at the end; with a count of zero only the final refresh runs and
                                // the list shows empty.
                                if (listener != null) {
                                    listener.notifyItemChanged(node.getKey());
                                }
                            }
                        }
                        if (listener != null) {
                            listener.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });

        activity.registerHandler(13, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CreateGroupProcess pm = CreateGroupProcess.fromBundle(msg.getData());
                int subCmd = pm.getSubCMD();
                // a discussion group was disbanded
                if (subCmd == 5) {
                    // The group id is taken from the disbanded group's hash key; a group not in
                    // the map causes no refresh.
                    int groupId = ChatTarget.parseId(pm.getHashKey());
                    if (disGroupMap.containsKey(groupId)) {
                        disGroupMap.remove(Integer.valueOf(groupId));
                        if (listener != null) {
                            listener.notifyDataSetChanged();
                        }
                    }
                } else if (subCmd == 9) {
                    // The answer to the create permission request (kept by MainApp).
                    activity.getMainApp().setGroupReady(pm.isLimitToCreateDisGroup());
                    // the create that asked for it goes on
                    if (pendingCreate) {
                        pendingCreate = false;
                        // Runs after setGroupReady, so the retried call reads the answer just
                        // stored instead of the earlier undefined state.
                        createDisGroup(activity, pendingItem);
                    }
                }
            }
        });

    }

    @Override
    public void release() {
        super.release();
        // Clears the groups and the pending flag, so a permission answer arriving later no longer
        // triggers a create; the listener and pendingItem stay set.
        disGroupMap.clear();
        pendingCreate = false;
    }

    /**
     * Maps a discussion group's hash key to its position in the list, or returns -1 when the key's
     * type is not a discussion group; parseHashKey yields the type at index 0 and the id at index
     * 1.
     */
    public int onMemberDelete(String szMemberHash) {
        int[] type = ChatTarget.parseHashKey(szMemberHash);
        // 2: discussion group
        if (type[0] != 2) {
            return -1;
        }

        return disGroupMap.valueIndex(type[1]);
    }

}
