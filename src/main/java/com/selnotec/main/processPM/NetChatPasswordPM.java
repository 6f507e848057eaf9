/*
 * Carries the parameters and results of a net-chat password operation as typed entries in the
 * inherited bundle, each under a fixed string name. A message comes either from forSubCmd, which
 * always passes 53 to the base constructor and then records the given sub-command, or from
 * fromBundle, which wraps a received bundle. createDefault is forSubCmd(1) with operate type 1 and
 * open state 0 preset. Every getter reads only its own key, so an unset byte or int reads as 0, a
 * boolean as false and a string as null.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class NetChatPasswordPM extends TypedProcessMessage {

    public static NetChatPasswordPM createDefault() {
        NetChatPasswordPM pm = forSubCmd(1);
        pm.setOperateType((byte) 1);
        pm.setPasswdOpenState((byte) 0);

        return pm;
    }

    public void setVerifyType(byte verifyType) {
        m_bundle.putByte("verify_type", verifyType);
    }

    public byte getVerifyType() {
        return m_bundle.getByte("verify_type");
    }

    public String getVerifyCode() {
        return m_bundle.getString("verify_code");
    }

    public void setVerifyCode(String verifyCode) {
        m_bundle.putString("verify_code", verifyCode);
    }

    public String getPasswd() {
        return m_bundle.getString("net_chat_passwd");
    }

    public void setPasswd(String passwd) {
        m_bundle.putString("net_chat_passwd", passwd);
    }

    public void setOperateType(byte operateType) {
        m_bundle.putByte("operate_type", operateType);
    }

    public byte getOperateType() {
        return m_bundle.getByte("operate_type");
    }

    public void setPasswdOpenState(byte passwdOpenState) {
        m_bundle.putByte("net_chat_passwd_open_state", passwdOpenState);
    }

    public byte getPasswdOpenState() {
        return m_bundle.getByte("net_chat_passwd_open_state");
    }

    public void setVerifyState(int verifyState) {
        m_bundle.putInt("net_chat_verify_state", verifyState);
    }

    public int getVerifyState() {
        return m_bundle.getInt("net_chat_verify_state");
    }

    public void setState(boolean state) {
        m_bundle.putBoolean("state", state);
    }

    public boolean isState() {
        return m_bundle.getBoolean("state");
    }

    private NetChatPasswordPM(int subCmd) {
        super(subCmd);
    }

    private NetChatPasswordPM(Bundle bundle) {
        super(bundle);
    }

    public static NetChatPasswordPM fromBundle(Bundle bundle) {
        return new NetChatPasswordPM(bundle);
    }

    public static NetChatPasswordPM forSubCmd(int subCmd) {
        // The constructor argument is fixed at 53 whatever subCmd is; the requested value goes in
        // afterwards through setSubCMD.
        NetChatPasswordPM rst = new NetChatPasswordPM(53);
        rst.setSubCMD(subCmd);
        return rst;
    }


}
