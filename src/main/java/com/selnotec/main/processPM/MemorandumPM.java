package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.LabelItem;
import com.selnotec.main.objects.Memorandum;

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

    public int getSortKey() {
        return m_bundle.getInt("sortkey");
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

    public ArrayList<String> getImageFnArray() {
        return m_bundle.getStringArrayList("imagefnarray");
    }

    public void setImageFnArray(ArrayList<String> value) {
        m_bundle.putStringArrayList("imagefnarray", value);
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
        return m_bundle.getBoolean("isccaddmemo");
    }

    public void setAddPhotoUrl(String value) {
        m_bundle.putString("addphotourl", value);
    }

    public boolean isNeedToast() {
        return m_bundle.getBoolean("isneedtoast");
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

    public static MemorandumPM getGetMemoIndexPM() {
        return getMemoPM(0);
    }

    public static MemorandumPM genPMAddLabel(HashList<Integer, LabelItem> labels) {
        MemorandumPM pm = getMemoPM(31);
        pm.setMemoLabel(0, labels);
        return pm;
    }

    public static MemorandumPM genPMAddLabel(int labelId, String content) {
        MemorandumPM pm = getMemoPM(31);
        pm.setLabelSize(0, 1);
        pm.setLabelId(0, 0, labelId);
        pm.setLabelContent(0, 0, content);
        return pm;
    }

    public static MemorandumPM genPMModLabel(int labelId, String content) {
        MemorandumPM pm = getMemoPM(36);
        pm.setLabelSize(0, 1);
        pm.setLabelId(0, 0, labelId);
        pm.setLabelContent(0, 0, content);
        return pm;
    }

    public static MemorandumPM genPMDelLabel(int labelId) {
        MemorandumPM pm = getMemoPM(35);
        pm.setLabelSize(0, 1);
        pm.setLabelId(0, 0, labelId);
        return pm;
    }

    public static MemorandumPM genPMRequestMinLocalLabelId() {
        return getMemoPM(30);
    }

    public static MemorandumPM genPMUpdateImageCount(int memoId, int imageCount) {
        MemorandumPM pm = getMemoPM(37);
        pm.setMemoID(0, memoId);
        pm.setImageCount(0, imageCount);
        return pm;
    }

    public static MemorandumPM genPMRequestCheckMemoExist(int memoId) {
        MemorandumPM pm = getMemoPM(38);
        pm.setMemoID(0, memoId);
        return pm;
    }

    public static MemorandumPM genPMResponseCheckMemoExist(int memoId, boolean exists) {
        MemorandumPM pm = genPMRequestCheckMemoExist(memoId);
        pm.setResult(exists);
        return pm;
    }

    public void setLabelId(int index, int i, int value) {
        m_bundle.putInt("labelid/" + index + "/" + i, value);
    }

    public int getLabelId(int index, int i) {
        return m_bundle.getInt("labelid/" + index + "/" + i);
    }

    public void setOldlLabelId(int index, int i, int value) {
        m_bundle.putInt("oldlabelid/" + index + "/" + i, value);
    }

    public int getOldlLabelId(int index, int i) {
        return m_bundle.getInt("oldlabelid/" + index + "/" + i);
    }

    public void setLabelContent(int index, int i, String value) {
        m_bundle.putString("labelcontent/" + index + "/" + i, value);
    }

    public String getLabelContent(int index, int i) {
        return m_bundle.getString("labelcontent/" + index + "/" + i);
    }

    public void setLabelStatus(int index, int i, int value) {
        m_bundle.putInt("labelstatus/" + index + "/" + i, value);
    }

    public int getLabelStatus(int index, int i) {
        return m_bundle.getInt("labelstatus/" + index + "/" + i);
    }

    /**
     * The memo's labels at row index: their count, ids and names.
     */
    public void setMemoLabel(int index, HashList<Integer, LabelItem> labels) {
        int size = labels == null ? 0 : labels.size();
        setLabelSize(index, size);
        for (int i = 0; i < size; i++) {
            setLabelId(index, i, labels.keyAt(i));
            setLabelContent(index, i, labels.getAt(i).getLabelName());
        }
    }

    /**
     * The index fields the list shows for a changed memo: priority, remind time, labels, title,
     * update and topping times.
     */
    public void setMemoInfoToPM(int index, Memorandum memo) {
        setMemoID(index, memo.getMemoId());
        setPrio(index, memo.getPrio());
        setRemindTime(index, memo.getRemindTime());
        setMemoLabel(index, memo.getLabelList());
        setTitle(index, memo.getTitle());
        setUpdateTime(index, memo.getUpdateTime());
        setToppingTime(index, memo.getToppingTime());
        setResult(true);
    }

    /**
     * One memo of an index list at row index: all that Memorandum.setDataWithoutContent reads,
     * with spans, urls, title, labels and topping time.
     */
    public void addMemoIntoPM(int index, Memorandum memo) {
        setMemoInfoToPM(index, memo);
        setSnapShots(index, memo.getSnapShots());
        setContents(index, memo.getContent());
        setRemindMe(index, memo.isRemindMe());
        setPushCC(index, memo.isPushCC());
        setCreateTime(index, memo.getCreateTime());
        setDataState(index, memo.getDataState());
        setImageCount(index, memo.getImageCount());
        setSpans(index, memo.getSpans());
        setUrls(index, memo.getUrls());
    }
}
