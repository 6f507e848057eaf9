/*
 * Typed message carrying enterprise-wide settings as integer values, each kept under its own fixed
 * Bundle key. ofSubCmd builds an outgoing message and fromBundle wraps a Bundle that has been
 * received; the setters and getters then share the same keys, and any key that was never set reads
 * back as 0.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class EnterpriseSettingsMessage extends TypedProcessMessage {
    private EnterpriseSettingsMessage(int subCmd){
        super(subCmd);
    }

    private EnterpriseSettingsMessage(Bundle bundle){
        super(bundle);
    }

    /**
     * The constructor always receives the constant 51, and the caller's subCmd is stored
     * afterwards through setSubCMD, so every message of this class starts from the same constant.
     */
    public static EnterpriseSettingsMessage ofSubCmd(int subCmd) {
        EnterpriseSettingsMessage msg = new EnterpriseSettingsMessage(51);
        msg.setSubCMD(subCmd);
        return msg;
    }

    public static EnterpriseSettingsMessage fromBundle(Bundle bundle) {
        return new EnterpriseSettingsMessage(bundle);
    }

    public void setEnterpriseProtect(int enterpriseProtect){
        m_bundle.putInt("enterprise_protect",enterpriseProtect);
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so an unset value can't be told apart from an
     * explicit 0; the same holds for every getter in this class.
     */
    public int getEnterpriseProtect(){
        return m_bundle.getInt("enterprise_protect");
    }

    public void setAddType(int addType){
        m_bundle.putInt("add_type",addType);
    }

    public int getAddType(){
        return m_bundle.getInt("add_type");
    }

    public void setSwitcher(int switcher){
        m_bundle.putInt("switcher",switcher);
    }

    public int getSwitcher(){
        return m_bundle.getInt("switcher");
    }

    public void setDigitidStatus(int digitidStatus){
        m_bundle.putInt("digitid_status",digitidStatus);
    }

    public int getDigitidStatus(){
        return m_bundle.getInt("digitid_status");
    }

    public void setCellphoneStatus(int cellphoneStatus){
        m_bundle.putInt("cellphone_status",cellphoneStatus);
    }

    public int getCellphoneStatus(){
        return m_bundle.getInt("cellphone_status");
    }

    public void setNamecard(int namecard){
        m_bundle.putInt("namecard",namecard);
    }

    public int getNamecard(){
        return m_bundle.getInt("namecard");
    }

    public void setQrcode(int qrcode){
        m_bundle.putInt("qrcode",qrcode);
    }

    public int getQrcode(){
        return m_bundle.getInt("qrcode");
    }

    /**
     * "group" and "tmpGroup" are separate keys, so the two values are set and read independently.
     */
    public void setGroup(int group){
        m_bundle.putInt("group",group);
    }

    public int getGroup(){
        return m_bundle.getInt("group");
    }

    public void setTmpGroup(int tmpGroup){
        m_bundle.putInt("tmpGroup",tmpGroup);
    }

    public int getTmpGroup(){
        return m_bundle.getInt("tmpGroup");
    }

    public void setFriendVerify(int friendVarify){
        m_bundle.putInt("friend_verify",friendVarify);
    }

    public int getFriendVerify(){
        return m_bundle.getInt("friend_verify");
    }
}
