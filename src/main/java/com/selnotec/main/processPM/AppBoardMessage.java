/*
 * Wraps an Android Bundle as a typed message about application-board entries, reading and writing
 * each value under a fixed string key so the receiving side can rebuild it with fromBundle.
 * Per-entry values are stored under a base key with the entry index appended, and a scalar count
 * under "app_size" records how many entries there are. setStyles and getStyles reuse that same
 * count, so the style list and the plain app count share one slot. Every getter falls back to the
 * Bundle default when its key is absent (0, false or null), except getAppIndexInOffice, which
 * returns -1.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.other.OADefineStyle;

/**
 * 应用面板类消息
 *
 */
public class AppBoardMessage extends TypedProcessMessage{
    private AppBoardMessage(Bundle bundle){
        super(bundle);
    }

    private AppBoardMessage(int subCmd) {
        super(subCmd);
    }

    /**
     * The constructor is always handed the constant 32, whatever the caller asks for; the caller's
     * subCmd is then stored by setSubCMD.
     */
    public static AppBoardMessage ofSubCmd(int subCmd) {
        AppBoardMessage msg = new AppBoardMessage(32);
        msg.setSubCMD(subCmd);
        return msg;
    }

    public int getKeyEnterpriseSize(){
        return m_bundle.getInt("key_enterprise_size");
    }

    public void setKeyEnterpriseSize(int keyEnterpriseSize){
        m_bundle.putInt("key_enterprise_size",keyEnterpriseSize);
    }

    public boolean getCrmPower(){
        return m_bundle.getBoolean("crm_power");
    }

    public void setCrmPower(boolean isCrmPower){
        m_bundle.putBoolean("crm_power",isCrmPower);
    }

    /**
     * Wraps a Bundle received elsewhere without checking its keys, so any value the sender never
     * wrote reads back as the getter's default.
     */
    public static AppBoardMessage fromBundle(Bundle bundle) {
        return new AppBoardMessage(bundle);
    }

    /**
     * Indexed keys are plain concatenations: index 3 gives "app_hashkey3". Writer and reader must
     * use the same index, and nothing here bounds the index against app_size.
     */
    public void setAppHashkey(int index, String hashkey){
        m_bundle.putString("app_hashkey" + index,hashkey);
    }

    public String getAppHashkey(int index){
        return m_bundle.getString("app_hashkey"+index);
    }

    public void setAppType(int index, int type){
        m_bundle.putInt("app_type"+index,type);
    }

    public int getAppType(int index){
        return m_bundle.getInt("app_type"+index);
    }

    /**
     * "app_size" is also the count that setStyles writes and getStyles reads, so calling
     * setAppSize after setStyles changes how many styles getStyles will try to read.
     */
    public void setAppSize(int appSize){
        m_bundle.putInt("app_size", appSize);
    }

    public int getAppSize(){
        return m_bundle.getInt("app_size");
    }

    public void setAppShow(int index, boolean isShow) {
        m_bundle.putBoolean("app_show" + index,isShow);
    }

    public boolean getAppShow(int index){
        return m_bundle.getBoolean("app_show" + index);
    }

    public void setPersonalApp(int index, boolean isPersonalApp){
        m_bundle.putBoolean("personal_app" + index,isPersonalApp);
    }

    public boolean getPersonalApp(int index){
        return m_bundle.getBoolean("personal_app" + index);
    }

    public void setAppOrder(int index, int order){
        m_bundle.putInt("app_order" + index,order);
    }

    public int getAppOrder(int index){
        return m_bundle.getInt("app_order" + index);
    }

    public void setAppBoardImageSize(int size){
        m_bundle.putInt("app_board_image_size",size);
    }

    public int getAppBoardImageSize(){
        return m_bundle.getInt("app_board_image_size");
    }

    public void setAppBoardTitle(int index, String title){
        m_bundle.putString("app_board_title"+index,title);
    }

    public String getAppBoardTitle(int index){
        return m_bundle.getString("app_board_title"+index);
    }

    public void setAppBoardImage(int index, String imageName){
        m_bundle.putString("app_board_image"+index,imageName);
    }

    public String getAppBoardImage(int index){
        return m_bundle.getString("app_board_image"+index);
    }

    public void setAppBoardDetail(int index, String detail){
        m_bundle.putString("app_board_detail"+index,detail);
    }

    public String getAppBoardDetail(int index){
        return m_bundle.getString("app_board_detail"+index);
    }

    public void setGid(int index, int gid){
        m_bundle.putInt("gid"+index,gid);
    }

    public int getGid(int index){
        return m_bundle.getInt("gid"+index);
    }

    public void setName(int index, String name){
        m_bundle.putString("name"+index,name);
    }

    public String getName(int index){
        return m_bundle.getString("name"+index);
    }

    public void setImageIco(int index, String imageIco){
        m_bundle.putString("imageico"+index,imageIco);
    }

    public String getImageIco(int index){
        return m_bundle.getString("imageico"+index);
    }

    public void setSelfIconUrl(int index, String selfIconUrl){
        m_bundle.putString("selfIconUrl"+index,selfIconUrl);
    }

    public String getSelfIconUrl(int index){
        return m_bundle.getString("selfIconUrl"+index);
    }

    public void setNotReadNum(int index, int notReadNum){
        m_bundle.putInt("not_read_num"+index,notReadNum);
    }

    public int getNotReadNum(int index){
        return m_bundle.getInt("not_read_num"+index);
    }

    public void setSendId(int index, int sendId){
        m_bundle.putInt("sendID"+index, sendId);
    }

    public int getSendId(int index){
        return m_bundle.getInt("sendID"+index);
    }

    public void setPersonNotReadNum(int notReadNum){
        m_bundle.putInt("person_not_read_num",notReadNum);
    }

    public int getPersonNotReadNum(){
        return m_bundle.getInt("person_not_read_num");
    }

    public void setOptData(String optData){
        m_bundle.putString("optData",optData);
    }

    public String getOptData(){
        return m_bundle.getString("optData");
    }

    /**
     * The kind is stored under "appType", which is a different key from the indexed "app_type"
     * keys written by setAppType, so the two never overwrite each other.
     */
    public void setAppKind(int appKind){
        m_bundle.putInt("appType",appKind);
    }

    public int getAppKind(){
        return m_bundle.getInt("appType");
    }

    public void setOptRet(boolean optRet){
        m_bundle.putBoolean("optRet",optRet);
    }

    public boolean getOptRet(){
        return m_bundle.getBoolean("optRet");
    }

    public void setResultMsg(String resultMsg){
        m_bundle.putString("resultMsg",resultMsg);
    }

    public String getResultMsg(){
        return m_bundle.getString("resultMsg");
    }

    public void setRequestFp(String requestFp){
        m_bundle.putString("requestFp",requestFp);
    }

    public String getRequestFp(){
        return m_bundle.getString("requestFp");
    }

    public void setAppIndexInOffice(int index, int appIndexInOffice) {
        m_bundle.putInt("app_index_in_office" + index, appIndexInOffice);
    }

    /**
     * Uses -1 rather than 0 as the absent value, so a caller can tell an unset position from a
     * real position 0.
     */
    public int getAppIndexInOffice(int index) {
        return m_bundle.getInt("app_index_in_office" + index,-1);
    }

    public void setEnterpriseId(int index, int enterpriseId){
        m_bundle.putInt("enterprise_id"+index,enterpriseId);
    }

    public int getEnterpriseId(int index){
        return m_bundle.getInt("enterprise_id"+index);
    }

    public void setDynamicId(int index, int dynamicId){
        m_bundle.putInt("dynamic_id"+index,dynamicId);
    }

    public int getDynamicId(int index){
        return m_bundle.getInt("dynamic_id"+index);
    }

    public void setSendDefaultHead(int index, String sendDefaultHead){
        m_bundle.putString("send_default_head"+index,sendDefaultHead);
    }

    public String getSendDefaultHead(int index){
        return m_bundle.getString("send_default_head"+index);
    }

    public void setSendSelfHead(int index, String sendSelfHead){
        m_bundle.putString("send_self_head"+index,sendSelfHead);
    }

    public String getSendSelfHead(int index){
        return m_bundle.getString("send_self_head"+index);
    }

    public void setShowJidiRedDot(int index, boolean isShowJidiRedDot){
        m_bundle.putBoolean("is_show_jidi_red_dot"+index,isShowJidiRedDot);
    }

    public boolean getShowJidiRedDot(int index){
        return m_bundle.getBoolean("is_show_jidi_red_dot"+index);
    }

    /**
     * Writes the count into "app_size" first, then each style as a Serializable under "style_"
     * plus its position in the list. With three styles the keys are "style_0", "style_1" and
     * "style_2" and app_size becomes 3. A null or empty list sets the count to 0 and writes no
     * style keys.
     */
    public void setStyles(HashList<Integer,OADefineStyle> styles){
        int size = (styles == null) ? 0 : styles.size();
        setAppSize(size);
        if(size > 0){
            for(int i = 0; i < size; i++){
                m_bundle.putSerializable(
                        "style_" + i,
                        styles.getAt(i)
                );
            }
        }
    }

    /**
     * Returns null rather than an empty list when app_size is 0 or absent. Each index below the
     * count must hold a "style_" entry, which setStyles provides, so this should only read
     * messages whose count came from setStyles and not from setAppSize alone.
     */
    public HashList<Integer,OADefineStyle> getStyles(){
        HashList<Integer,OADefineStyle> styles = null;
        int size = getAppSize();
        if(size > 0){
            styles = new HashList<>();
            for(int i = 0; i < size; i++){
                OADefineStyle style = (OADefineStyle) m_bundle.getSerializable(
                        "style_" + i
                );
                // parse is called on each deserialized style before its type is read, and that
                // type becomes the key; entries are appended in stored index order.
                style.parse();
                styles.putLast(style.getType(),style);
            }
        }
        return styles;
    }
}
