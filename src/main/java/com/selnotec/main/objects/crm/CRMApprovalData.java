/*
 * Gathers the fields of a CRM approval request and turns them into the request JSON text. The
 * recipient and copy lists are filled from HashList collections of ApprovalItem, storing each
 * item's index as a string. getRequestJson puts the ids, the attachments and the comma-joined user
 * lists at the top level. It nests the form schema and form data under "content", passed through
 * CRMDataProtocol.encodeText. setModelObj and setApprovalInfo must hold JSON object text before
 * that call.
 */
package com.selnotec.main.objects.crm;

import Decoder.BASE64Encoder;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.protocol.CRMDataProtocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CRMApprovalData implements Serializable {

    private int mType;
    private int mId;
    private int mCompanyId;
    private String mDid;
    private String mName;
    private AttachListData mPicUrl;
    private String mExplain;
    private String mModelObj;
    private int mTemplateId;
    private List<String> mCCUid;
    private List<String>mRecvUid;
    private String mApprovalInfo;

    public CRMApprovalData() {

        // -1 marks a company or template id that has not been set, and it is sent as -1 if no
        // setter is called.
        mCompanyId = -1;
        mDid = "";
        mTemplateId = -1;

        mCCUid = new ArrayList<>();
        mRecvUid = new ArrayList<>();
        mPicUrl = new AttachListData();
    }

    public void setApprovalInfo(String info) {
        mApprovalInfo = info;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getExplain() {
        return mExplain;
    }

    public void setExplain(String explain) {
        this.mExplain = explain;
    }

    public String getModelObj() {
        return mModelObj;
    }

    public void setModelObj(String modelObj) {
        this.mModelObj = modelObj;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(int companyId) {
        this.mCompanyId = companyId;
    }

    public String getDid() {
        return mDid;
    }

    public void setDid(String did) {
        this.mDid = did;
    }

    public AttachListData getPicUrl() {
        return mPicUrl;
    }

    public void setPicUrl(AttachListData picUrl) {
        this.mPicUrl = picUrl;
    }

    public List<String> getCCUid() {
        return mCCUid;
    }

    /**
     * Clears the old ids first, then adds them in HashList position order, so indexes 5 and 7 give
     * ["5", "7"].
     */
    public void setCCUid(HashList<String, ApprovalItem> ccList) {
        mCCUid.clear();
        ApprovalItem item;
        for(int i = 0; i < ccList.size(); i++) {
            item = ccList.getAt(i);
            mCCUid.add(String.valueOf(item.getIndex()));
        }
    }

    public List<String> getRecvUid() {
        return mRecvUid;
    }

    /**
     * Rebuilds the recipient list the same way setCCUid rebuilds the copy list.
     */
    public void setRecvUid(HashList<String, ApprovalItem> recvUidList) {
        mRecvUid.clear();
        ApprovalItem item;

        for(int i = 0; i < recvUidList.size(); i++) {
            item = recvUidList.getAt(i);
            mRecvUid.add(String.valueOf(item.getIndex()));
        }
    }

    public int getTemplateId() {
        return mTemplateId;
    }

    public void setTemplateId(int templateId) {
        this.mTemplateId = templateId;
    }

    public String getRequestJson(BASE64Encoder encoder) {

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("company_id", mCompanyId);
            jObj.put("did", mDid + "");
            // Attachments are sent in their semicolon-joined web form.
            jObj.put("pic_url", mPicUrl.toWebAttachStr());

            StringBuilder builder = new StringBuilder();
            // Commas go only between entries, so ["5", "7"] becomes "5,7" and an empty list
            // becomes "".
            for (int i = 0; i < mRecvUid.size(); i++) {
                builder.append(mRecvUid.get(i));
                if (i != (mRecvUid.size() - 1)) {
                    builder.append(",");
                }
            }
            jObj.put("recv_uid", builder.toString());

            builder = new StringBuilder();
            for (int i = 0; i < mCCUid.size(); i++) {
                builder.append(mCCUid.get(i));
                if (i != (mCCUid.size() - 1)) {
                    builder.append(",");
                }
            }
            jObj.put("cc_uid", builder.toString());
            jObj.put("template_id", mTemplateId);

            JSONObject modelObj = new JSONObject();
            // The model and approval info strings are parsed here. Text that is not a JSON object
            // throws, the catch below prints it, and the returned JSON then holds only the keys
            // put before the failure, without "content".
            modelObj.put("formSchema", new JSONObject(mModelObj));
            modelObj.put("custom", true);

            JSONObject formData = new JSONObject();

            JSONObject typeObj = new JSONObject();
            typeObj.put("type", mType);
            typeObj.put("id", mId);
            typeObj.put("value", mName);
            typeObj.put("detail", new JSONObject(mApprovalInfo));
            // The form data keys are fixed field names: the first carries the type, id, name and
            // parsed details, and the second carries the explanation text.
            formData.put("TextField-Crm0001", typeObj);

            typeObj = new JSONObject();
            typeObj.put("value", mExplain);
            formData.put("TextareaField-Crm0002", typeObj);

            modelObj.put("formData", formData);
            // Only the whole nested object is encoded; the top-level fields stay plain.
            jObj.put("content", CRMDataProtocol.encodeText(modelObj.toString(), encoder));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObj.toString();
    }
}
