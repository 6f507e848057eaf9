/*
 * Builds and reads a message with the what value 35 that holds request parameters as named Bundle
 * keys such as "m_uid" and "m_maxSeq", plus indexed groups for days, minimum sequences and
 * filters. create fixes the what value and sub-command for outgoing messages, and fromBundle
 * rewraps a received one. Many values are write-only in this class, and every getter falls back to
 * the Bundle default (0, false or null) when its key is absent.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import java.util.ArrayList;

public class RoamSyncMessage extends TypedProcessMessage {
    public static RoamSyncMessage create(int subCMD){
        RoamSyncMessage message=new RoamSyncMessage(35);
        message.setSubCMD(subCMD);
        return message;
    }

    public static RoamSyncMessage fromBundle(Bundle bundle) {
        return new RoamSyncMessage(bundle);
    }
    private RoamSyncMessage(Bundle bundle) {
        super(bundle);
    }
    private RoamSyncMessage(int what) {
        super(what);
    }

    public void setUid(int uid){m_bundle.putInt("m_uid",uid);}
    public void setClientFlag(int clientFlag){m_bundle.putInt("m_clientFlag", clientFlag);}
    public void setMaxSeq(int maxSeq){m_bundle.putInt("m_maxSeq", maxSeq);}
    public void setMinSeq(int minSeq){m_bundle.putInt("m_minSeq",minSeq);}
    public void setLen(int len){m_bundle.putInt("m_len",len);}
    /**
     * Writes one key per element, the name followed by the index, so {3,5} becomes m_days0=3 and
     * m_days1=5. Null is treated as an empty array and writes nothing, and no element count is
     * stored alongside.
     */
    public void setDays(int[] days){
        if(days==null)days=new int[0];
        for(int i=0;i<days.length;i++)
            m_bundle.putInt("m_days"+i,days[i]);
    }
    /**
     * Same indexed layout as setDays, under m_minSeqs0, m_minSeqs1 and so on; null writes nothing.
     */
    public void setMinSeqs(int[] minSeqs){
        if(minSeqs==null)minSeqs=new int[0];
        for(int i=0;i<minSeqs.length;i++)
            m_bundle.putInt("m_minSeqs"+i,minSeqs[i]);
    }
    public void setAppState(int appState){m_bundle.putInt("m_appState",appState);}
    public int getAppState(){return m_bundle.getInt("m_appState");}
    public void setYear(int year){m_bundle.putInt("m_year",year);}
    public void setMonth(int month){m_bundle.putInt("m_month",month);}
    public void setAppType(int appType){m_bundle.putInt("m_appType",appType);}
    public int getAppType(){return m_bundle.getInt("m_appType");}
    public void setAppId(int appId){m_bundle.putInt("m_appID", appId);}
    public int getAppId(){return m_bundle.getInt("m_appID");}
    public void setAppFlag(int appFlag){m_bundle.putInt("m_appFlag", appFlag );}
    public void setMsgFingerPrint(String msgFingerPrint){m_bundle.putString("msgFingerPrint",msgFingerPrint);}
    public String getMsgFingerPrint(){return m_bundle.getString("msgFingerPrint");}
    public void setChatObjectHashKey(String hashKey){m_bundle.putString("ChatObjectHashKey",hashKey);}
    public String getChatObjectHashKey(){return m_bundle.getString("ChatObjectHashKey");}
    /**
     * Filter data is indexed with an underscore, so index 1 uses FilterType_1 and FilterItems_1.
     * The count under FilterNum is written separately, by setFilterNum.
     */
    public void setFilterType(int filterTypeIndex,int filterType ){
        m_bundle.putInt("FilterType_"+filterTypeIndex, filterType);
    }
    public int getFilterType(int filterTypeIndex){
        return m_bundle.getInt("FilterType_"+filterTypeIndex);
    }
    public void setFilterNum(int filterNum){
        m_bundle.putInt("FilterNum", filterNum);
    }
    public int getFilterNum(){
        return m_bundle.getInt("FilterNum");
    }
    public void setFilterItems(int filterTypeIndex,ArrayList<Integer> filterItems){
        m_bundle.putIntegerArrayList("FilterItems_"+filterTypeIndex, filterItems);
    }

    /**
     * Returns null when no list was stored for that index.
     */
    public ArrayList<Integer> getFilterItems(int filterTypeIndex){
        return  m_bundle.getIntegerArrayList("FilterItems_"+filterTypeIndex);
    }
    /**
     * This flag and the two below each read false when unset.
     */
    public void setPullToRoam(boolean isPullToRoam){
        m_bundle.putBoolean("isPullToRoam", isPullToRoam);
    }
    public boolean isPullToRoam(){
        return m_bundle.getBoolean("isPullToRoam");
    }
    public boolean isGetNotReadMsg(){
        return m_bundle.getBoolean("isGetNotReadMsg");
    }
    public void setGetNotReadMsg(boolean isGetNotReadMsg){
        m_bundle.putBoolean("isGetNotReadMsg", isGetNotReadMsg);
    }
    public void setInFilterType(boolean isInFilterType){
        m_bundle.putBoolean("isInFilterType", isInFilterType);
    }
    public boolean isInFilterType(){
        return m_bundle.getBoolean("isInFilterType");
    }
}
