/*
 * Carries enterprise-group data in a type-4 Bundle message. Member lists are flattened into one
 * int array per key, with each member taking SettingsTable.getCount() consecutive ints, and
 * getMembers cuts such an array back into SettingsTable objects. The three writers differ in their
 * source: a HashList of tables, a DepartTree filtered by the current user's state, or every pid in
 * the object manager. The remaining accessors store per-index group, enterprise and flag values
 * under keys made of a prefix plus an index.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.DepartTree;
import com.selnotec.main.objects.SettingsTable;
import com.selnotec.main.objmgr.ObjectManager;

import java.util.ArrayList;

public class EnterpriseGroupProcess extends SpIdPM
{
    public static EnterpriseGroupProcess ofSubCmd(int subCmd)
    {
        EnterpriseGroupProcess msg = new EnterpriseGroupProcess(4);
        msg.setSubCMD(subCmd);
        return msg;
    }
    
    public static EnterpriseGroupProcess fromBundle(Bundle bundle)
    {
        return new EnterpriseGroupProcess(bundle);
    }
    
    private EnterpriseGroupProcess(int pmType)
    {
        super(pmType);
    }
    
    private EnterpriseGroupProcess(Bundle bundle)
    {
        super(bundle);
    }
    
    /**
     * Writes nothing for a null or empty list, which leaves any earlier array under the key.
     * Otherwise item i fills slots i*size through i*size+size-1; for example, with a table size of
     * 5 the third entry writes ints 10 to 14.
     */
    public void setGroupMembers(int key, HashList<Integer, SettingsTable> obj, ObjectManager objMgr)
    {
        if(obj == null || obj.size() == 0)
            return;
        int dataItemCount = obj.size(), itemDataSize = SettingsTable.getCount();
        int[] intData = new int[dataItemCount * itemDataSize];
        SettingsTable entry;
        for(int i = 0; i < dataItemCount; ++ i)
        {
            entry = obj.getAt(i);
            entry.writeSelectedEntry(intData, i * itemDataSize, objMgr);
        }
        m_bundle.putIntArray("m_member" + key, intData);
    }
    
    /**
     * The array is sized to the full group count before any filtering, so the stored length is
     * always the count times the table size, even when some groups are skipped.
     */
    public void setFilteredMembers(int key, DepartTree obj, ObjectManager objMgr)
    {
        int dataItemCount = obj.getGroupCount();
        if(dataItemCount == 0)
            return;
        int itemDataSize = SettingsTable.getCount();
        int[] intData = new int[dataItemCount * itemDataSize];
        int realCount = 0;
        CoService coService = CoService.getInstance();
        // A user with sequence 0, not verified and with an empty member set gets no array at all,
        // and getMembers on this key then logs an error and returns null.
        if(coService.getCurrentUser().getSequence() == 0 && !coService.getCurrentUser().getVerified() &&
                coService.getCurrentUser().getMemberSet().size() <= 0)
            return;
        SettingsTable entry;
        for(int i = 0; i < dataItemCount; ++ i)
        {
            entry = obj.getGroup(i);
            // A group is written when the user has a nonzero sequence, is verified, or has a
            // member set that contains the group's ninth setting; otherwise its slot stays all
            // zeros.
            if(coService.getCurrentUser().getSequence() != 0 || coService.getCurrentUser().getVerified() ||
                    coService.getCurrentUser().getMemberSet().contains(entry.getSetting9()))
                entry.writeCurrentEntry(intData, realCount * itemDataSize, objMgr);
            // The slot advances even for groups that are not written, leaving them zeroed
            ++ realCount;
        }
        m_bundle.putIntArray("m_member" + key, intData);
    }
    
    /**
     * Creates one fresh table for each pid in the object manager's pid map, sets only its first
     * setting to that pid and lets writeSelectedEntry fill the rest. With no pids, an empty array
     * is stored.
     */
    public void setMembersFromSource(int key, ObjectManager objMgr)
    {
        int itemDataSize = SettingsTable.getCount();
        SettingsTable entry;
        int[] intData = new int[(objMgr.getPidCount()) * itemDataSize];
        for(int i = 0; i < objMgr.getPidCount(); ++ i)
        {
            entry = new SettingsTable();
            entry.setSetting1(objMgr.getPidMap().keyAt(i));
            entry.writeSelectedEntry(intData, i * itemDataSize, objMgr);
        }
        m_bundle.putIntArray("m_member" + key, intData);
    }
    
    /**
     * Returns null when no array is stored or its length is not a whole number of tables, for
     * example 11 ints with a table size of 5. An empty array yields an empty result.
     */
    public SettingsTable[] getMembers(int key)
    {
        int[] intData = m_bundle.getIntArray("m_member" + key);
        int itemDataSize = SettingsTable.getCount();
        SettingsTable[] members;
        int itemCount;
        if(intData == null || intData.length % itemDataSize != 0)
        {
            AppLogger.logError("企业群分组成员反序列化失败");
            return null;
        }
        itemCount = intData.length / itemDataSize;
        members = new SettingsTable[itemCount];
        for(int i = 0; i < itemCount; ++ i)
        {
            members[i] = SettingsTable.fromArray(intData, i * itemDataSize);
        }
        return members;
    }
    
    /**
     * Uses the same m_member prefix as the member arrays, so an index equal to a member-list key
     * replaces that array with a single int under the same bundle key.
     */
    public void setMemberValue(int index, int value)
    {
        m_bundle.putInt("m_member" + index, value);
    }
    
    public int getMemberValue(int index)
    {
        return m_bundle.getInt("m_member" + index);
    }

    /**
     * Returns 0 when the key is absent.
     */
    public int getCogroupOpenState()
    {
        return m_bundle.getInt("cogroupsp_open_state");
    }
    
    public String getGroupName(int index)
    {
        return m_bundle.getString("groupName" + index);
    }
    
    public void setGroupName(int index, String newName)
    {
        m_bundle.putString("groupName" + index, newName);
    }
    
    public int getGroupId(int index)
    {
        return m_bundle.getInt("groupID" + index);
    }
    
    public void setGroupId(int index, int id)
    {
        m_bundle.putInt("groupID" + index, id);
    }
    
    /** The group's announcement at index (null when none was put). */
    public String getGroupAnnouncement(int index)
    {
        return m_bundle.getString("announcement/" + index);
    }

    public void setGroupAnnouncement(int index, String announcement)
    {
        m_bundle.putString("announcement/" + index, announcement);
    }

    public void setGroupUserRank(int index, int rank)
    {
        m_bundle.putInt("groupUserRank" + index, rank);
    }
    
    public int getGroupUserRank(int index)
    {
        return m_bundle.getInt("groupUserRank" + index);
    }
    
    public int getGroupSize()
    {
        return m_bundle.getInt("groupSize");
    }
    
    public void setGroupSize(int size)
    {
        m_bundle.putInt("groupSize", size);
    }
    
    /**
     * Reads groupSize followed by the index, for example groupSize2, which is a separate key from
     * the plain groupSize total.
     */
    public int getSubGroupSize(int index)
    {
        return m_bundle.getInt("groupSize" + index);
    }
    
    public void setSubGroupSize(int index, int size)
    {
        m_bundle.putInt("groupSize" + index, size);
    }
    
    public int getNorGroupSpSize()
    {
        return m_bundle.getInt("norGroupSpSize");
    }
    
    public void setNorGroupSpSize(int size)
    {
        m_bundle.putInt("norGroupSpSize", size);
    }
    
    public int getEnterpriseId(int index)
    {
        return m_bundle.getInt("enterpriseId" + index);
    }
    
    public void setEnterpriseId(int index, int id)
    {
        m_bundle.putInt("enterpriseId" + index, id);
    }
    
    public String getEnterpriseName(int index)
    {
        return m_bundle.getString("enterpriseName" + index);
    }
    
    public void setEnterpriseName(int index, String enterpriseName)
    {
        m_bundle.putString("enterpriseName" + index, enterpriseName);
    }
    
    public void setCogroupSize(int size)
    {
        m_bundle.putInt("m_cogroup_size", size);
    }
    
    public int getCogroupSize()
    {
        return m_bundle.getInt("m_cogroup_size");
    }
    
    public void setInitNorGroup(boolean initNorGroup)
    {
        m_bundle.putBoolean("m_isInitNorGroup", initNorGroup);
    }
    
    public boolean isInitNorGroup()
    {
        return m_bundle.getBoolean("m_isInitNorGroup");
    }
    
    /**
     * Keyed by group id rather than by position; returns 0 for a group that was never set.
     */
    public int getAdminOfCoGroup(int gid)
    {
        return m_bundle.getInt("is_admin_of_one_co_group" + gid);
    }
    
    public void setAdminOfCoGroup(int gid, int isAdmin)
    {
        m_bundle.putInt("is_admin_of_one_co_group" + gid, isAdmin);
    }
    
    public int getMsgHintFlag(int index)
    {
        return m_bundle.getInt("MsgHintFlag" + index);
    }
    
    public void setMsgHintFlag(int index, int msgHintFlag)
    {
        m_bundle.putInt("MsgHintFlag" + index,msgHintFlag);
    }
    
    /**
     * A null or empty list is ignored, so getDepartmentIds still returns whatever was stored
     * before, or null if nothing was.
     */
    public void setDepartmentIds(ArrayList<Integer> obj)
    {
        if(obj == null || obj.size() < 1)
            return;
        m_bundle.putIntegerArrayList("department_IDs", obj);
    }
    
    public ArrayList<Integer> getDepartmentIds()
    {
        return m_bundle.getIntegerArrayList("department_IDs");
    }
    
    public void setEnterpriseSize(int size)
    {
        m_bundle.putInt("enterprise_size", size);
    }
    
    public int getEnterpriseSize()
    {
        return m_bundle.getInt("enterprise_size");
    }
    
    /**
     * Uses enterprise_id plus the index, a separate key family from the enterpriseId keys read by
     * getEnterpriseId.
     */
    public int getEnterpriseIdAt(int index)
    {
        return m_bundle.getInt("enterprise_id" + index);
    }
    
    public void setEnterpriseIdAt(int index, int id)
    {
        m_bundle.putInt("enterprise_id" + index, id);
    }

    /**
     * Flag keys put a slash between the number and the index, for example 1/12, so the numbered
     * flag families cannot overlap each other.
     */
    public boolean getFlagOne(int index)
    {
        return m_bundle.getBoolean("1/" + index);
    }

    public void setFlagOne(int index, boolean flag)
    {
        m_bundle.putBoolean("1/" + index, flag);
    }

    public boolean getFlagTwo(int gid)
    {
        return m_bundle.getBoolean("2/" + gid);
    }

    public void setFlagTwo(int gid, boolean flagTwo)
    {
        m_bundle.putBoolean("2/" + gid, flagTwo);
    }

    /**
     * Stored as a byte under 3/ plus the enterprise id, so it must be read back with getByte.
     */
    public void setFlagThree(int eid, byte flagThree)
    {
        m_bundle.putByte("3/" + eid, flagThree);
    }

    public void setPersonalAccount(boolean isPersonal)
    {
        m_bundle.putBoolean("personal_account", isPersonal);
    }

    public boolean isPersonalAccount()
    {
        return m_bundle.getBoolean("personal_account");
    }

    public void setCreateNorGroupPower(boolean power)
    {
        m_bundle.putBoolean("create_norgroup_power", power);
    }

    public boolean canCreateNorGroup()
    {
        return m_bundle.getBoolean("create_norgroup_power");
    }
}
