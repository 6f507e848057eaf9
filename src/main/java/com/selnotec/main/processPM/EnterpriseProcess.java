/*
 * Builds and reads type-41 Bundle messages about enterprises, mostly under short numeric string
 * keys. sendEnterpriseInfo copies a ContactRecord into sub-command 7 and sends it through the
 * CoService singleton, and ofEnterpriseId builds sub-command 18 carrying just an id. Search
 * results travel as a size count plus one Serializable entry per index. Several getters supply
 * nonzero defaults, so absent keys read back as -1, 1 or "" instead of 0 or null.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.core.CoService;
import com.selnotec.main.objects.ContactRecord;
import com.selnotec.main.objects.other.SearchedEnterprise;

import java.util.LinkedList;
import java.util.List;

public class EnterpriseProcess extends SpIdPM
{
    /**
     * The field pairs come from this mapping, not from the setter names. Id goes to region, name
     * to title, nickname to author, signature to description, sex to category, state to page
     * index, avatar URL to note, group id to code, company to address, phone to name, address to
     * phone, status to status and the blocked flag to the enabled flag.
     */
    public static void sendEnterpriseInfo(ContactRecord enterprise)
    {
        EnterpriseProcess event = EnterpriseProcess.ofSubCmd(7);
        event.setRegion(enterprise.getId());
        event.setTitle(enterprise.getName());
        event.setAuthor(enterprise.getNickname());
        event.setDescription(enterprise.getSignature());
        event.setCategory(enterprise.getSex());
        event.setPageIndex(enterprise.getState());
        event.setNote(enterprise.getAvatarUrl());
        event.setCode(enterprise.getGroupId());
        event.setAddress(enterprise.getCompany());
        event.setName(enterprise.getPhone());
        event.setPhone(enterprise.getAddress());
        event.setStatus(enterprise.getStatus());
        event.setEnabledFlag(enterprise.isBlocked());
        CoService.getInstance().sendPm(event);
    }

    public static EnterpriseProcess ofEnterpriseId(int enterpriseId)
    {
        EnterpriseProcess msg = ofSubCmd(18);
        msg.setRegion(enterpriseId);
        return msg;
    }

    public void setFlag(boolean resultFlag)
    {
        // Uses key 31/ with a trailing slash; reads false when unset.
        m_bundle.putBoolean("31/", resultFlag);
    }

    public boolean getFlag()
    {
        return m_bundle.getBoolean("31/");
    }

    private void setName(String name)
    {
        m_bundle.putString("10", name);
    }

    public String getName()
    {
        return m_bundle.getString("10");
    }

    public String getAddress()
    {
        return m_bundle.getString("9");
    }

    private void setAddress(String address)
    {
        m_bundle.putString("9", address);
    }

    private void setCode(int code)
    {
        m_bundle.putInt("8", code);
    }
    
    public int getCode()
    {
        return m_bundle.getInt("8");
    }

    public String getPhone()
    {
        return m_bundle.getString("11");
    }
    
    private void setPhone(String phone)
    {
        m_bundle.putString("11", phone);
    }

    public int getCount()
    {
        return m_bundle.getInt("12");
    }
    
    public void setCount(int count)
    {
        m_bundle.putInt("12", count);
    }

    public static EnterpriseProcess ofSubCmd(int subCmd)
    {
        EnterpriseProcess msg = new EnterpriseProcess(41);
        msg.setSubCMD(subCmd);
        return msg;
    }
    
    public static EnterpriseProcess fromBundle(Bundle bundle)
    {
        return new EnterpriseProcess(bundle);
    }

    private EnterpriseProcess(int pmType)
    {
        super(pmType);
    }

    private EnterpriseProcess(Bundle bundle)
    {
        super(bundle);
    }

    public void setExtra(String str)
    {
        m_bundle.putString("25", str);
    }

    public String getExtra()
    {
        return m_bundle.getString("25");
    }

    /**
     * Shares key 27 with setModeInt, so the last write wins. Reading it back with the other type's
     * getter gives that getter's default of 0, because Bundle does not convert between byte and
     * int.
     */
    public void setMode(byte mode)
    {
        m_bundle.putByte("27", mode);
    }

    public byte getMode()
    {
        return m_bundle.getByte("27");
    }

    public void setModeInt(int mode)
    {
        m_bundle.putInt("27", mode);
    }

    public int getModeInt()
    {
        return m_bundle.getInt("27");
    }

    public void setSubtitle(String subtitle)
    {
        m_bundle.putString("28", subtitle);
    }

    public String getSubtitle()
    {
        return m_bundle.getString("28");
    }

    public void setSearchStr(String searchStr)
    {
        m_bundle.putString("searchStr", searchStr);
    }

    public String getSearchStr()
    {
        return m_bundle.getString("searchStr");
    }

    /**
     * A null list stores size 0; otherwise element i goes under obj_ plus i, so two results give
     * size 2, obj_0 and obj_1. Entries left from a longer earlier list stay in the bundle but lie
     * past the new size, so getEnterprises ignores them.
     */
    public void setEnterprises(List<SearchedEnterprise> enterprises)
    {
        int size;
        if(enterprises == null)
            size = 0;
        else
            size = enterprises.size();
        m_bundle.putInt("size", size);
        for(int i = 0; i < size; ++ i)
        {
            m_bundle.putSerializable("obj_" + i, enterprises.get(i));
        }
    }

    /**
     * Always returns a new list, which is empty when no size was stored; each entry is cast back
     * to SearchedEnterprise.
     */
    public List<SearchedEnterprise> getEnterprises()
    {
        List<SearchedEnterprise> enterprises = new LinkedList<>();
        int size = m_bundle.getInt("size");
        for(int i = 0; i < size; ++ i)
            enterprises.add((SearchedEnterprise) m_bundle.getSerializable("obj_" + i));
        return enterprises;
    }

    public void setLevel(byte level)
    {
        m_bundle.putByte("15", level);
    }

    public byte getLevel()
    {
        return m_bundle.getByte("15");
    }

    public void setRank(int rank)
    {
        m_bundle.putInt("16", rank);
    }

    public int getRank()
    {
        return m_bundle.getInt("16");
    }

    /**
     * Key 17 is written by setVisible below; reads false when unset.
     */
    public boolean isVisible()
    {
        return m_bundle.getBoolean("17");
    }

    public void setKind(byte kind)
    {
        m_bundle.putByte("29", kind);
    }

    public byte getKind()
    {
        return m_bundle.getByte("29");
    }

    public void setVisible(boolean enabled)
    {
        m_bundle.putBoolean("17", enabled);
    }

    public void setReturnString(String str)
    {
        m_bundle.putString("retString", str);
    }

    public String getReturnString()
    {
        return m_bundle.getString("retString");
    }

    public void setTitle(String title)
    {
        m_bundle.putString("2", title);
    }
    
    public String getTitle()
    {
        return m_bundle.getString("2", "");
    }
    
    private void setAuthor(String author)
    {
        m_bundle.putString("3", author);
    }
    
    public void setDescription(String description)
    {
        m_bundle.putString("4", description);
    }
    
    public String getDescription()
    {
        return m_bundle.getString("4", "");
    }
    
    private void setCategory(int category)
    {
        m_bundle.putInt("5", category);
    }
    
    public int getCategory()
    {
        return m_bundle.getInt("5");
    }

    public void setPageIndex(int pageIndex)
    {
        m_bundle.putInt("13", pageIndex);
    }

    public int getPageIndex()
    {
        // Returns -1, not 0, when no page index was put.
        return m_bundle.getInt("13", -1);
    }
    
    private void setNote(String note)
    {
        m_bundle.putString("18", note);
    }
    
    public String getNote()
    {
        return m_bundle.getString("18");
    }

    /**
     * Returns -1 when no region was put; ofEnterpriseId and sendEnterpriseInfo always set it.
     */
    public int getRegion()
    {
        return m_bundle.getInt("1", -1);
    }

    public void setRegion(int region)
    {
        m_bundle.putInt("1", region);
    }

    public void setSource(String source)
    {
        m_bundle.putString("21", source);
    }

    public String getSource()
    {
        return m_bundle.getString("21");
    }

    public void setLimit(int limit)
    {
        m_bundle.putInt("14", limit);
    }

    public int getLimit()
    {
        return m_bundle.getInt("14");
    }

    public void setPageSize(int pageSize)
    {
        m_bundle.putInt("22", pageSize);
    }

    public int getPageSize()
    {
        // Returns 1 when no page size was put.
        return m_bundle.getInt("22", 1);
    }

    /**
     * Keys with a trailing slash, such as 23/, are separate from bare numeric keys such as 23.
     */
    public void setSortOrder(byte sortOrder)
    {
        m_bundle.putByte("23/", sortOrder);
    }

    public byte getSortOrder()
    {
        return m_bundle.getByte("23/", (byte) 0);
    }

    public void setSortType(byte sortType)
    {
        m_bundle.putByte("24/", sortType);
    }

    public byte getSortType()
    {
        return m_bundle.getByte("24/", (byte) 0);
    }

    private void setStatus(byte status)
    {
        m_bundle.putByte("19/", status);
    }

    public byte getStatus()
    {
        return m_bundle.getByte("19/");
    }

    private void setEnabledFlag(boolean enabledFlag)
    {
        m_bundle.putBoolean("30/", enabledFlag);
    }

    public boolean isEnabledFlag()
    {
        return m_bundle.getBoolean("30/");
    }
}
