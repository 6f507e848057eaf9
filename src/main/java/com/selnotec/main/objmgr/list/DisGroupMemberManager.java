/*
 * Holds the member list of one discussion group for a detail screen. setMembers fills memberList
 * from member keys, drawing view objects from a memberMap cache. The command-2 handler then fills
 * in contact details for those keys and asks the activity to refresh the adapter. removeMember
 * takes a member out locally and then sends the removal to the server with sub-command 4. The
 * selected flag on each view records whether details have arrived since the member was last taken
 * from the cache.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;
import android.widget.BaseAdapter;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.DisGroupDetailActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.task.NotifyAdapterTask;
import com.selnotec.main.viewData.HeadViewData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class DisGroupMemberManager extends ListenerHolder {
    private Hashtable<String, HeadViewData> memberMap = null;
    private UniqueList<HeadViewData> memberList = null;
    private BaseAdapter adapter = null;
    private boolean loaded = false;
    private DisGroupDetailActivity activity = null;

    public DisGroupMemberManager() {
        memberMap = new Hashtable<String, HeadViewData>();
        memberList = new UniqueList<>();
    }

    public void setActivity(DisGroupDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Every lookup clears the selected flag, including for members already cached. Only the
     * contact-info handler sets it back to true after copying details, so a member counts as not
     * loaded until its details arrive again.
     */
    private HeadViewData getOrCreateMember(String key) {
        HeadViewData data = memberMap.get(key);
        if (null == data) {
            data = new HeadViewData(key);
            memberMap.put(key, data);
        }
        data.setSelected(false);
        return data;
    }

    /**
     * Replaces the list contents in the given order. The cache keeps earlier views, so a reused
     * member keeps its old label while its selected flag is reset.
     */
    public void setMembers(ArrayList<String> listMember) {
        memberList.clear();
        int nCount = listMember.size();
        for (int i = 0; i < nCount; i++) {
            String szMember = listMember.get(i);
            HeadViewData data = getOrCreateMember(szMember);
            memberList.add(data);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void removeMemberAt(int position) {
        memberList.removeAt(position);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the member for this hash key to the list, creating its view if needed, and refreshes
     * the adapter.
     */
    public void onMemberDelete(String szMemberHash) {
        HeadViewData data = getOrCreateMember(szMemberHash);
        memberList.add(data);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public int getCount() {
        return memberList.size();
    }

    /**
     * A position at or past the end gives null instead of an exception.
     */
    public HeadViewData getMember(int position) {
        if (position >= memberList.size()) {
            return null;
        }

        return memberList.get(position);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Builds a new list of member keys in display order, so changing it does not touch memberList.
     */
    public List<String> getMemberIds() {
        List<String> memberIds = new LinkedList<>();
        for (int i = 0; i < memberList.size(); i++) {
            memberIds.add(memberList.get(i).getKey());
        }
        return memberIds;
    }

    public UniqueList<HeadViewData> getMemberList() {
        return memberList;
    }

    public void registerHandlers(final BaseActivity activity) {
        activity.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage pm = ObjectInfoMessage.fromBundle(msg.getData());
                // contact info returned
                if (pm.getSubCMD() == 3) {
                    int nCount = pm.getLevel();
                    for (int i = 0; i < nCount; i++) {
                        String szHash = pm.getText(i);
                        // Creates views for hashes not yet cached, so a reply can add cache
                        // entries that are not in memberList.
                        HeadViewData data = getOrCreateMember(szHash);
                        data.setLabel(pm.getTitle(i));
                        data.setCustomText(pm.getRemark(i));
                        data.setSubtitle(pm.getUrl(i));
                        data.setTitle(pm.getOwner(i));
                        data.setMemo(pm.getIconUrl(i));
                        data.setSelected(true);
                    }
                }
                // The refresh is queued through the activity for every command-2 message, whatever
                // its sub-command.
                if (adapter != null) {
                    activity.addTask(new NotifyAdapterTask("DisGroupMemberListFG", adapter));
                }
            }
        });

    }

    @Override
    public void release() {
        super.release();
        memberMap.clear();
        memberList.clear();
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Needs setActivity and setAdapter to have been called first, as both are used without a null
     * check. The local list, the cache and the prohibit dialog are updated before the removal
     * request is queued, so the screen changes without waiting for the server.
     */
    public void removeMember(HeadViewData data) {
        memberList.remove(data);

        String szMemberId = data.getKey();
        memberMap.remove(szMemberId);
        activity.showProhibitDialog().removeMemberKey(szMemberId);

        adapter.notifyDataSetChanged();

        CreateGroupProcess pm = CreateGroupProcess.ofSubCmd(4);
        pm.setHashKey(activity.getHashKey());
        pm.setSingleHashKey(szMemberId);
        activity.addTask(pm);
    }
}
