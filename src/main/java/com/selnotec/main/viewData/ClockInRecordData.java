/*
 * Extends an attendance item with clock-in place settings: an address text, range type and index,
 * radius, Wi-Fi name and device lists, a sort index, an extra count and an enabled flag. Each
 * field is a plain store that callers set and read. The exceptions are the address name and Wi-Fi
 * SSID, which are read from an attached AddressData.
 */
package com.selnotec.main.viewData;

import com.selnotec.main.objects.AddressData;

/**
 * ClockInRecordData : 定义打卡记录 ViewData。
 */
public class ClockInRecordData extends AttendanceRecordData
{
    
    private String address;
    private int rangeType;
    private int rangeIndex;
    private String description;
    /**
     * Both arrays stay null until set, and the getters return whatever reference was stored, so
     * callers must handle null.
     */
    private String[] wifiNames = null;
    private String[] devices = null;
    private int radius;
    private int sortIndex;
    private int extraCount;
    private boolean enabled = false;
    /**
     * Set only through setAddressData; while it is null, getAddressName and getWifiSsid return
     * null. It is kept apart from the plain address field, so the two values can differ.
     */
    private AddressData addressData;
    
    public ClockInRecordData(int itemId)
    {super(itemId);}
    
    public String getAddress()
    {return address;}
    
    public void setAddress(String address)
    {this.address = address;}
    
    public int getRangeType()
    {return rangeType;}
    
    public void setRangeType(int type)
    {rangeType = type;}
    
    public int getRangeIndex()
    { return rangeIndex; }
    
    public void setRangeIndex(int index)
    { rangeIndex = index; }
    
    public String getAddressName()
    {
        if (addressData == null)
        {return null;}
        return addressData.getAddress();
    }
    
    public String getWifiSsid()
    {
        if (addressData == null)
        {return null;}
        return addressData.getWifiName();
    }
    
    public String getDescription()
    {return description;}
    
    public void setDescription(String description)
    {this.description = description;}
    
    public String[] getWifiNames()
    {return wifiNames;}
    
    public void setWifiNames(String[] wifiNames)
    {this.wifiNames = wifiNames;}
    
    public String[] getDevices()
    {return devices;}
    
    public void setDevices(String[] devices)
    {this.devices = devices;}
    
    public int getRadius()
    {return radius;}
    
    public void setRadius(int radius)
    {this.radius = radius;}
    
    public int getSortIndex()
    {return sortIndex;}
    
    public void setSortIndex(int sortIndex)
    {this.sortIndex = sortIndex;}
    
    public int getExtraCount()
    {return extraCount;}
    
    public void setExtraCount(int extraCount)
    {this.extraCount = extraCount;}
    
    public void setAddressData(AddressData data)
    {addressData = data;}
    
    public boolean isEnabled()
    {return enabled;}
    
    public void setEnabled(boolean enabled)
    {this.enabled = enabled;}
    
}
