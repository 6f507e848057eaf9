package com.selnotec.main.processPM;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Message 22: memos between the screens and the service.
 * Fields sit in the inherited bundle under their own names, indexed ones as "name/index".
 */
public class MemorandumPM extends TypedProcessMessage {

    private MemorandumPM(int cmd) {
        super(cmd);
    }

    private MemorandumPM(Bundle bundle) {
        super(bundle);
    }

    public static MemorandumPM getMemoPM(int subCmd) {
        MemorandumPM pm = new MemorandumPM(22);
        pm.setSubCMD(subCmd);
        return pm;
    }

    public static MemorandumPM genProcessMsg(Bundle bundle) {
        return new MemorandumPM(bundle);
    }

    public void setMemoID(int index, int value) {
        m_bundle.putInt("memoid/" + index, value);
    }

    public void setToppingTime(int index, int value) {
        m_bundle.putInt("toppingtime/" + index, value);
    }

    public void setMemoNum(int value) {
        m_bundle.putInt("memonum", value);
    }

    public void setDataState(int index, int value) {
        m_bundle.putInt("datastate/" + index, value);
    }

    public boolean getResult() {
        return m_bundle.getBoolean("result");
    }

    public int getMemoNum() {
        return m_bundle.getInt("memonum");
    }

    public int getMemoTempID(int index) {
        return m_bundle.getInt("memotempid/" + index);
    }

    public int getMemoID(int index) {
        return m_bundle.getInt("memoid/" + index);
    }

    public byte[] getSpans(int index) {
        return m_bundle.getByteArray("spans/" + index);
    }

    public String getUrls(int index) {
        return m_bundle.getString("urls/" + index);
    }

    public String getTitle(int index) {
        return m_bundle.getString("title/" + index);
    }

    public int getToppingTime(int index) {
        return m_bundle.getInt("toppingtime/" + index);
    }

    public String getContents(int index) {
        return m_bundle.getString("contents/" + index);
    }

    public String getImagePath(int index) {
        return m_bundle.getString("imagepath/" + index);
    }

    public int getImageCount(int index) {
        return m_bundle.getInt("imagecount/" + index);
    }

    public int getPrio(int index) {
        return m_bundle.getInt("prio/" + index);
    }

    public int getRemindTime(int index) {
        return m_bundle.getInt("remindtime/" + index);
    }

    public int getUpdateTime(int index) {
        return m_bundle.getInt("updatetime/" + index);
    }

    public String getCompressPath(int index) {
        return m_bundle.getString("compresspath/" + index);
    }

    public String getFileName(int index) {
        return m_bundle.getString("filename/" + index);
    }

    public int getLabelSize(int index) {
        return m_bundle.getInt("labelsize/" + index);
    }

    public int getMinLocalLabelId() {
        return m_bundle.getInt("minlocallabelid");
    }

    public void setOriginalString(int index, String value) {
        m_bundle.putString("originalstring/" + index, value);
    }

    public void setSnapShots(int index, String value) {
        m_bundle.putString("snapshots/" + index, value);
    }

    public void setRemindMe(int index, boolean value) {
        m_bundle.putBoolean("remindme/" + index, value);
    }

    public void setRemindTime(int index, int value) {
        m_bundle.putInt("remindtime/" + index, value);
    }

    public void setPrio(int index, int value) {
        m_bundle.putInt("prio/" + index, value);
    }

    public void setPushCC(int index, boolean value) {
        m_bundle.putBoolean("pushcc/" + index, value);
    }

    public void setImagePath(int index, String value) {
        m_bundle.putString("imagepath/" + index, value);
    }

    public void setTitle(int index, String value) {
        m_bundle.putString("title/" + index, value);
    }

    public void setImageCount(int index, int value) {
        m_bundle.putInt("imagecount/" + index, value);
    }

    public void setIsUploadOriginalPhoto(boolean value) {
        m_bundle.putBoolean("isuploadoriginalphoto", value);
    }

    public void setCurrentGroupMsgNum(int value) {
        m_bundle.putInt("currentgroupmsgnum", value);
    }

    public void setThumPath(int index, String value) {
        m_bundle.putString("thumpath/" + index, value);
    }

    public void setLabelSize(int index, int value) {
        m_bundle.putInt("labelsize/" + index, value);
    }

    public String getSnapShots(int index) {
        return m_bundle.getString("snapshots/" + index);
    }

    public boolean getRemindMe(int index) {
        return m_bundle.getBoolean("remindme/" + index);
    }

    public boolean getPushCC(int index) {
        return m_bundle.getBoolean("pushcc/" + index);
    }

    public int getCreateTime(int index) {
        return m_bundle.getInt("createtime/" + index);
    }

    public int getDataState(int index) {
        return m_bundle.getInt("datastate/" + index);
    }

    public boolean getIsNeedToSort() {
        return m_bundle.getBoolean("isneedtosort");
    }

    public String getHashKey(int index) {
        return m_bundle.getString("hashkey/" + index);
    }

    public String getFingerPrinter(int index) {
        return m_bundle.getString("fingerprinter/" + index);
    }

    public String getOriginalString(int index) {
        return m_bundle.getString("originalstring/" + index);
    }

    public String getSortKey() {
        return m_bundle.getString("sortkey");
    }

    public String getAddPhotoUrl() {
        return m_bundle.getString("addphotourl");
    }

    public String getAddTextString() {
        return m_bundle.getString("addtextstring");
    }

    public void setSpans(int index, byte[] value) {
        m_bundle.putByteArray("spans/" + index, value);
    }

    public boolean getIsUploadOriginalPhoto() {
        return m_bundle.getBoolean("isuploadoriginalphoto");
    }

    public int getCurrentGroupMsgNum() {
        return m_bundle.getInt("currentgroupmsgnum");
    }

    public void setCompressPath(int index, String value) {
        m_bundle.putString("compresspath/" + index, value);
    }

    public String getImageFnArray() {
        return m_bundle.getString("imagefnarray");
    }

    public void setImageUrlArray(String[] value) {
        m_bundle.putStringArray("imageurlarray", value);
    }

    public void setCompressPathArray(String[] value) {
        m_bundle.putStringArray("compresspatharray", value);
    }

    public void setContents(int index, String value) {
        m_bundle.putString("contents/" + index, value);
    }

    public void setResult(boolean value) {
        m_bundle.putBoolean("result", value);
    }

    public void setCreateTime(int index, int value) {
        m_bundle.putInt("createtime/" + index, value);
    }

    public void setUpdateTime(int index, int value) {
        m_bundle.putInt("updatetime/" + index, value);
    }

    public void setUrls(int index, String value) {
        m_bundle.putString("urls/" + index, value);
    }

    public void setIsNeedToast(boolean value) {
        m_bundle.putBoolean("isneedtoast", value);
    }

    public void setMinLocalLabelId(int value) {
        m_bundle.putInt("minlocallabelid", value);
    }

    public void setHashKey(int index, String value) {
        m_bundle.putString("hashkey/" + index, value);
    }

    public boolean isCCAddMemo() {
        return m_bundle.getBoolean("ccaddmemo");
    }

    public void setAddPhotoUrl(String value) {
        m_bundle.putString("addphotourl", value);
    }

    public boolean isNeedToast() {
        return m_bundle.getBoolean("needtoast");
    }

    public String[] getImageUrlArray() {
        return m_bundle.getStringArray("imageurlarray");
    }

    public String[] getCompressPathArray() {
        return m_bundle.getStringArray("compresspatharray");
    }

    public String getThumPath(int index) {
        return m_bundle.getString("thumpath/" + index);
    }

    public void setFingerPrinter(int index, String value) {
        m_bundle.putString("fingerprinter/" + index, value);
    }

    public void setFileName(int index, String value) {
        m_bundle.putString("filename/" + index, value);
    }

    public void setIsCCAddMemo(boolean value) {
        m_bundle.putBoolean("isccaddmemo", value);
    }

    public void setMemoTempID(int index, int value) {
        m_bundle.putInt("memotempid/" + index, value);
    }

    public void setIsNeedToSort(boolean value) {
        m_bundle.putBoolean("isneedtosort", value);
    }
}
