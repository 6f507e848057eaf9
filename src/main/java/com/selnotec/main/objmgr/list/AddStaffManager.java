/*
 * Keeps the staff rows typed into an add-staff input screen, each wrapping a per-record detail
 * object, and refreshes an input adapter and listener when that data changes. addStaff builds each
 * row around a detail from getStaffDetail, which creates one detail per record ID and caches it,
 * so later server replies can fill that same object in place. registerHandlers must be called on
 * an activity before replies arrive. Command 2 fills cached details, and command 4 with subcommand
 * 20 rebuilds the member group tree and its index map. removeEmptyItems, countFilled and
 * validateInput all judge a row by its primary, secondary and source label text.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;
import android.support.annotation.IntRange;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.staff.InputStaffAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.SettingsTable;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.view.addStaff.AddStaffInputUnit;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.GroupTreeList;
import com.selnotec.main.viewData.ListItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * 职能：AddStaffByInputView视图的控制者。
 */

public class AddStaffManager
{
    private UniqueList<ListItemData> staffList = null;                  // 选择出来的员工列表
    private HashList <Integer, BaseViewData> staffDetails = null;       // 选择出来的员工详细信息列表
    private InputStaffAdapter adapter = null;                           // 输入员工信息的适配器
    private AddStaffInputUnit listener = null;
    private int selectedIndex = -1;
    private GroupTreeList memberGroup = null;
    /**
     * Holds the nodes of memberGroup keyed by node index, filled by the command 4 handler with
     * putLast, so that resetMemberFlags can walk every node.
     */
    private HashList <Integer, GroupNode> memberMap = null;

    public AddStaffManager()
    {
        staffList = new UniqueList<ListItemData>();
        staffDetails = new HashList<Integer, BaseViewData>();
        memberMap = new HashList<Integer, GroupNode>();
        memberGroup = new GroupTreeList(1);
    }

    public void setAdapter(InputStaffAdapter pointer)
    {
        adapter = pointer;
    }

    public void setListener(AddStaffInputUnit pointer)
    {
        listener = pointer;
    }

    public UniqueList<ListItemData> getStaffList()
    {
        return staffList;
    }

    /**
     * Returns the primary text of each row in list order, empty rows included.
     */
    public ArrayList<String> getNames()
    {
        ArrayList <String>  list = new ArrayList<String>();

        for(int i =0; i < staffList.size(); i++)
        {
            list.add(staffList.get(i).getPrimary());
        }
        return list;
    }

    private void notifyAdapterChanged()
    {
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null instead of throwing when the index is out of range; for example, index 3 with
     * three rows gives null.
     */
    public ListItemData getStaff(int index)
    {
        if (staffList != null && index >= 0 && index < staffList.size())
        {
            return staffList.get(index);
        }
        return null;
    }

    public int getStaffCount()
    {
        if (staffList == null)
        {
            return 0;
        }
        return staffList.size();
    }

    /**
     * Like addItem and removeItem, this does not notify the adapter, so the caller must refresh
     * the view.
     */
    public void removeStaff(int index)
    {
        staffList.removeAt(index);
    }

    /**
     * Each record ID maps to one cached detail, so two rows added for the same ID share one
     * object. A new detail is keyed by ChatTarget.makeHashKey(3, recordID) and appended to the
     * cache.
     */
    public BaseViewData getStaffDetail(int recordID)
    {
        if (staffDetails == null)
        {
            staffDetails = new HashList<Integer, BaseViewData>();
        }

        if (staffDetails.containsKey(recordID))
        {
            return staffDetails.get(recordID);
        }

        String hashKey = ChatTarget.makeHashKey(3, recordID);
        BaseViewData viewData = new BaseViewData(hashKey);
        staffDetails.putLast(recordID, viewData);
        return viewData;
    }

    /**
     * Caps the list at ten rows: with ten rows already present it returns false and adds nothing.
     * A record ID of -1 is logged with its call stack but the row is still added.
     */
    public boolean addStaff(int recordID)
    {
        if (staffList.size() < 10)
        {
            if (recordID == -1)
            {
                AppLogger.logError("debugTest", "AddStaffByInputFG(addANewStaff) : " + AppLogger.getCallerStackTrace());
            }

            // The row wraps the cached detail rather than a copy, so updates made by the command 2
            // handler show up in this row.
            ListItemData item = new ListItemData(getStaffDetail(recordID));
            staffList.add(item);

            return true;
        }

        return false;
    }

    public void addItem(ListItemData item)
    {
        staffList.add(item);
    }

    public void removeItem(ListItemData item)
    {
        staffList.remove(item);
    }

    public void removeEmptyItems()
    {
        // Walks from the end so that removeAt does not shift rows not yet visited. For example,
        // with rows 0 and 1 both empty, row 1 is removed first and then row 0.
        for(int i = staffList.size() - 1; i >= 0; i--)
        {
            ListItemData data = staffList.get(i);
            if (TextUtils.isEmpty(data.getPrimary()) &&
                    TextUtils.isEmpty(data.getSecondary()) &&
                    TextUtils.isEmpty(data.getSource().getLabelValue()))
            {
                staffList.removeAt(i);
            }
        }
    }

    /**
     * Uses the same emptiness test as removeEmptyItems without removing anything; four rows with
     * one empty give 3.
     */
    public int countFilled()
    {
        int nResult = staffList.size();
        for(int i = staffList.size() - 1; i >= 0; i--)
        {
            ListItemData data = staffList.get(i);
            if (TextUtils.isEmpty(data.getPrimary()) &&
                    TextUtils.isEmpty(data.getSecondary()) &&
                    TextUtils.isEmpty(data.getSource().getLabelValue()))
            {
                nResult--;
            }
        }
        return nResult;
    }

    public void registerHandlers(BaseActivity activity)
    {
        activity.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                // getLevel gives the entry count and getItemHeight gives each entry's key, which
                // is looked up among the record IDs cached by getStaffDetail. Entries for records
                // that were never requested are ignored.
                ObjectInfoMessage om = ObjectInfoMessage.fromBundle(msg.getData());

                int count = om.getLevel();
                boolean needNotify = false;
                for (int i = 0; i < count; i++) {
                    int hashID = om.getItemHeight(i);
                    if (staffDetails.containsKey(hashID))
                    {
                        BaseViewData detail = staffDetails.get(hashID);
                        // Only entries whose width value is 3 fill the detail and mark it
                        // selected.
                        if (om.getItemWidth(i) == 3)
                        {
                            detail.setLabel(om.getTitle(i));
                            detail.setSubtitle(om.getUrl(i));
                            detail.setTitle(om.getImageUrl(i));
                            detail.setMemo(om.getIconUrl(i));
                            detail.setSelected(true);
                            needNotify = true;
                        }
                    }
                }

                // The adapter and the listener are each notified at most once per message, and
                // only if at least one detail changed.
                if (adapter != null && needNotify) {
                    adapter.notifyDataSetChanged();
                }

                if (listener != null && needNotify) {
                    listener.updateDepartment();
                }
            }
        });

        activity.registerHandler(4, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseGroupProcess process = EnterpriseGroupProcess.fromBundle(msg.getData());
                int subCMD = process.getSubCMD();
                // Only subcommand 20 is handled. When the member array is null, the existing tree
                // is left untouched.
                if (subCMD == 20)
                {
                    SettingsTable[] members = process.getMembers(0);
                    if (members == null)
                    {
                        AppLogger.logTrace("errorPoint", "AddStaffByInputView(onBackGroundMsg): member is NULL");
                        return;
                    }

                    int memberCount = members.length;
                    // The tree is cleared before refilling, so it holds only this reply's members.
                    memberGroup.clear();

                    for (int i = 0; i < memberCount; i++) {
                        SettingsTable member = members[i];
                        GroupNode node = new GroupNode(member.getSetting1());

                        node.setLevel(member.getSetting4());
                        node.setChildIndex(member.getSetting2());
                        node.setVisibility(member.getSetting5());
                        node.setNote(String.valueOf(member.getSetting6()));
                        node.setLoading(member.getSetting7() == 1);
                        node.updateChildVisibility(member.getSetting8());

                        // Each node goes into the tree under setting1 and into memberMap under its
                        // own index.
                        memberGroup.addItem(member.getSetting1(), node);
                        memberMap.putLast(node.getIndex(), node);
                    }
                }
            }
        });
    }

    // Note : 只处理输入员工信息的字段。
    @IntRange(from=0, to=2)
    public int validateInput(BaseActivity activity)
    {
        // Each failing row overwrites the flag, so the result comes from the last failing row. For
        // example, row 0 missing secondary (1) and row 1 missing primary (3) give 3. Rows that
        // fail are deselected, and passing rows keep their selected state.
        int nErrFlag = 0;

        for (int i = 0; i < staffList.size(); i++)
        {
            ListItemData curItem = staffList.get(i);

            if (TextUtils.isEmpty(curItem.getPrimary()))
            {
                curItem.setSelected(false);
                nErrFlag = 3;
                continue;
            }
            else if(TextUtils.isEmpty(curItem.getSecondary()))
            {
                curItem.setSelected(false);
                nErrFlag = 1;
                continue;
            }

            // trim makes a label of only spaces count as missing.
            if (TextUtils.isEmpty(curItem.getSource().getLabelValue().trim()))
            {
                // tag是错误提示
                if (!curItem.getSecondary().equals(""))
                {
                    curItem.setTag(activity.getString(R.string.input_not_format));
                }
                else
                {
                    curItem.setTag(activity.getString(R.string.must_input));
                }
                curItem.setSelected(false);
                nErrFlag = 2;
                continue;
            }
        }

        // The adapter is refreshed even when every row passes, so cleared tags and selection
        // states are redrawn.
        notifyAdapterChanged();

        return nErrFlag;
    }

    /**
     * Sets visible on rows whose primary text is in names; rows not in names are left as they are,
     * not hidden.
     */
    public void markSelected(List<String> names)
    {
        for (int i = 0; i < staffList.size(); i++)
        {
            ListItemData item = staffList.get(i);
            if (names.contains(item.getPrimary())) {
                item.setVisible(true);
            }
        }
        notifyAdapterChanged();
    }

    public InputStaffAdapter getAdapter()
    {
        return adapter;
    }

    /**
     * Drops all rows and details and detaches the adapter, so notifyAdapterChanged does nothing
     * until setAdapter is called again. The listener and the member tree are kept.
     */
    public void clear()
    {
        staffList.clear();
        staffDetails.clear();
        adapter = null;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public GroupTreeList getMemberGroup()
    {
        return memberGroup;
    }

    /**
     * Unchecks every node reached through memberMap.
     */
    public void resetMemberFlags()
    {
        for (int i = 0; i < memberMap.size(); i++) {
            GroupNode node = memberMap.getAt(i);
            node.setChecked(false);
        }
    }

}
