package com.selnotec.main.processPM;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Message 19: a web page for the screens to open.
 * Fields sit in the inherited bundle under their own names, indexed ones as "name/index".
 */
public class BackgroundMessage extends TypedProcessMessage {

    private BackgroundMessage(int cmd) {
        super(cmd);
    }

    private BackgroundMessage(Bundle bundle) {
        super(bundle);
    }

    public static BackgroundMessage create(int subCmd) {
        BackgroundMessage pm = new BackgroundMessage(19);
        pm.setSubCMD(subCmd);
        return pm;
    }

    public static BackgroundMessage fromBundle(Bundle bundle) {
        return new BackgroundMessage(bundle);
    }

    public void setFileUrl(String value) {
        m_bundle.putString("fileurl", value);
    }

    public void setGroupId(int value) {
        m_bundle.putInt("groupid", value);
    }

    public void setHashKey(String value) {
        m_bundle.putString("hashkey", value);
    }

    public void setEnterId(int value) {
        m_bundle.putInt("enterid", value);
    }

    public void setRequestSeq(int value) {
        m_bundle.putInt("requestseq", value);
    }

    public void setAppId(int value) {
        m_bundle.putInt("appid", value);
    }

    public void setAppFlag(int value) {
        m_bundle.putInt("appflag", value);
    }

    public void setAppFix(String value) {
        m_bundle.putString("appfix", value);
    }

    public String getUrl() {
        return m_bundle.getString("url");
    }

    public String getHashKey() {
        return m_bundle.getString("hashkey");
    }

    public int getRequestSeq() {
        return m_bundle.getInt("requestseq");
    }

    public int getAppFlag() {
        return m_bundle.getInt("appflag");
    }

    public String getAppFix() {
        return m_bundle.getString("appfix");
    }

    public int getEnterId() {
        return m_bundle.getInt("enterid");
    }

    public int getAppType() {
        return m_bundle.getInt("apptype");
    }

    public byte getUrlCount() {
        return m_bundle.getByte("urlcount");
    }

    public String getUrlAt(int index) {
        return m_bundle.getString("url/" + index);
    }

    public boolean isApproved() {
        return m_bundle.getBoolean("success");
    }

    public int getAppId() {
        return m_bundle.getInt("appid");
    }

    public int getApprovalFlag() {
        return m_bundle.getInt("approvalflag");
    }

    public int getGroupId() {
        return m_bundle.getInt("groupid");
    }

    public void setWebUrl(String value) {
        m_bundle.putString("weburl", value);
    }

    public void setType(int value) {
        m_bundle.putInt("type", value);
    }

    public void setAppType(int value) {
        m_bundle.putInt("apptype", value);
    }

    public void setSuccess(boolean value) {
        m_bundle.putBoolean("success", value);
    }

    public void setUrlCount(byte value) {
        m_bundle.putByte("urlcount", value);
    }

    public void setApprovalFlag(int value) {
        m_bundle.putInt("approvalflag", value);
    }

    public void setUrl(int index, String value) {
        m_bundle.putString("url/" + index, value);
    }

    public String getUrl(int index) {
        return m_bundle.getString("url/" + index);
    }

    public void setReturnParam(String value) {
        m_bundle.putString("returnparam", value);
    }

    public void setOptionCode(int value) {
        m_bundle.putInt("optioncode", value);
    }

    public void setUrl(String value) {
        m_bundle.putString("url", value);
    }
}
