package com.selnotec.main.processPM;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Message 8 (my information): the user's own profile, devices and settings between the screens and the service.
 * Fields sit in the inherited bundle under their own names, indexed ones as "name/index".
 */
public class ProcessMessage extends TypedProcessMessage {

    private ProcessMessage(int cmd) {
        super(cmd);
    }

    private ProcessMessage(Bundle bundle) {
        super(bundle);
    }

    public static ProcessMessage create(int subCmd) {
        ProcessMessage pm = new ProcessMessage(8);
        pm.setSubCMD(subCmd);
        return pm;
    }

    public static ProcessMessage fromBundle(Bundle bundle) {
        return new ProcessMessage(bundle);
    }

    /** True when the service reported success. */
    public boolean isSuccess() {
        return m_bundle.getBoolean("success");
    }

    public void setSuccess(boolean success) {
        m_bundle.putBoolean("success", success);
    }

    public void setIntValue(int index, int value) {
        m_bundle.putInt("intvalue/" + index, value);
    }

    public int getIntValue(int index) {
        return m_bundle.getInt("intvalue/" + index);
    }

    public int getPrivFlag(int index) {
        return m_bundle.getInt("privflag/" + index);
    }

    public int[] getPermissionIds(int index) {
        return m_bundle.getIntArray("permissionids/" + index);
    }

    public void setId(int value) {
        m_bundle.putInt("id", value);
    }

    public void setName(String value) {
        m_bundle.putString("name", value);
    }

    public void setDisplayName(String value) {
        m_bundle.putString("displayname", value);
    }

    public void setSortIndex(int value) {
        m_bundle.putInt("sortindex", value);
    }

    public void setGroupName(String value) {
        m_bundle.putString("groupname", value);
    }

    public void setRemark(String value) {
        m_bundle.putString("remark", value);
    }

    public void setThumbName(String value) {
        m_bundle.putString("thumbname", value);
    }

    public void setAvatarPath(String value) {
        m_bundle.putString("avatarpath", value);
    }

    /** Starts a new entry in list index (the user's enterprises are list 0); the setters below fill it. */
    public void addItem(int index, int value) {
        int pos = m_bundle.getInt("listsize/" + index, 0);
        m_bundle.putInt("item/" + index + "," + pos, value);
        m_bundle.putInt("listsize/" + index, pos + 1);
    }

    /** Key of the last entry started in list index. */
    private String entry(String name, int index) {
        return name + "/" + index + "," + (m_bundle.getInt("listsize/" + index, 0) - 1);
    }

    public void setInfoName(int index, String value) {
        m_bundle.putString(entry("infoname", index), value);
    }

    public void setInfoUrl(int index, String value) {
        m_bundle.putString(entry("infourl", index), value);
    }

    public void setItemName(int index, String value) {
        m_bundle.putString(entry("itemname", index), value);
    }

    public void setItemCount(int index, int value) {
        m_bundle.putInt(entry("itemcount", index), value);
    }

    public void setItemPath(int index, String value) {
        m_bundle.putString(entry("itempath", index), value);
    }

    public void setItemTitle(int index, String value) {
        m_bundle.putString(entry("itemtitle", index), value);
    }

    public void setItemUrl(int index, String value) {
        m_bundle.putString(entry("itemurl", index), value);
    }

    public void setAttributeCount(int index, int value) {
        m_bundle.putInt(entry("attributecount", index), value);
    }

    public void setAttributeKey(int index, int attribute, int key) {
        m_bundle.putInt(entry("attributekey", index) + "," + attribute, key);
    }

    public void setAttributeValue(int index, int attribute, String value) {
        m_bundle.putString(entry("attributevalue", index) + "," + attribute, value);
    }

    /** Closes list index: its size is the number of entries started in it (0 when none). */
    public void endList(int index) {
        m_bundle.putInt("listsize/" + index, m_bundle.getInt("listsize/" + index, 0));
    }

    public void setState(int value) {
        m_bundle.putInt("state", value);
    }

    public String getNickname() {
        return m_bundle.getString("nickname");
    }

    public String getSignature() {
        return m_bundle.getString("signature");
    }

    public int getIntAt(int index) {
        return m_bundle.getInt("intat/" + index);
    }

    public int getLimitAt(int index) {
        return m_bundle.getInt("limitat/" + index);
    }

    public String getOldPwd() {
        return m_bundle.getString("oldpwd");
    }

    public String getNewPwd() {
        return m_bundle.getString("newpwd");
    }

    public int getSeq() {
        return m_bundle.getInt("seq");
    }

    public String getNewTel() {
        return m_bundle.getString("newtel");
    }

    public String getHeadImage() {
        return m_bundle.getString("path");
    }

    public int getGender() {
        return m_bundle.getInt("gender");
    }

    public String getMail() {
        return m_bundle.getString("mail");
    }

    public String getDeviceSeqAt(int index) {
        return m_bundle.getString("deviceseqat/" + index);
    }

    public String getCellPhone() {
        return m_bundle.getString("cellphone");
    }

    public boolean isVerifyChecked() {
        return m_bundle.getBoolean("verifychecked");
    }

    public String getPhone() {
        return m_bundle.getString("phone");
    }

    public String getSalt() {
        return m_bundle.getString("salt");
    }

    public void setId(int index, int value) {
        m_bundle.putInt("id/" + index, value);
    }

    public void setTotal(int value) {
        m_bundle.putInt("total", value);
    }

    public void setTextAt(int index, String value) {
        m_bundle.putString("textat/" + index, value);
    }

    public void setChecked(int index, boolean value) {
        m_bundle.putBoolean("checked/" + index, value);
    }

    public void setCount(int value) {
        m_bundle.putInt("count", value);
    }

    public void setCodeCount(int value) {
        m_bundle.putInt("codecount", value);
    }

    public int getCodeCount() {
        return m_bundle.getInt("codecount");
    }

    public void setPrivilegeCount(int value) {
        m_bundle.putInt("privilegecount", value);
    }

    public String getCustomData() {
        return m_bundle.getString("customdata");
    }

    public String getBusinessItem(int index) {
        return m_bundle.getString("businessitem/" + index);
    }

    public int getCount() {
        return m_bundle.getInt("count");
    }

    public String getHint() {
        return m_bundle.getString("hint");
    }

    public String getKeyIdAt(int index) {
        return m_bundle.getString("keyidat/" + index);
    }

    public String getBoolAt(int index) {
        return m_bundle.getString("boolat/" + index);
    }

    public String getResultStr() {
        return m_bundle.getString("resultstr");
    }

    public String getName() {
        return m_bundle.getString("name");
    }

    public String getZallaRixYunId() {
        return m_bundle.getString("zallarixyunid");
    }

    public int getEnterpriseCount() {
        return m_bundle.getInt("enterprisecount");
    }

    public int getEnterpriseIdAt(int index) {
        return m_bundle.getInt("enterpriseidat/" + index);
    }

    public String getEnterpriseNameAt(int index) {
        return m_bundle.getString("enterprisenameat/" + index);
    }

    public String getDutyAt(int index) {
        return m_bundle.getString("dutyat/" + index);
    }

    public String getEnterpriseHeadAt(int index) {
        return m_bundle.getString("enterpriseheadat/" + index);
    }

    public int getLimitCount() {
        return m_bundle.getInt("count");
    }

    public int getLimitKey(int index) {
        return m_bundle.getInt("id/" + index);
    }

    public int getContactsLimit(int index) {
        return m_bundle.getInt("optionat/" + index);
    }

    public int getCoGroupLimit(int index) {
        return m_bundle.getInt("flagat/" + index);
    }

    public void setUserId(int value) {
        m_bundle.putInt("userid", value);
    }

    public void setPhone(String value) {
        m_bundle.putString("phone", value);
    }

    public void setContent(String value) {
        m_bundle.putString("content", value);
    }

    public int getTargetId(int index) {
        return m_bundle.getInt("targetid/" + index);
    }

    public int getRange(int index) {
        return m_bundle.getInt("range/" + index);
    }

    public boolean getStatusFlag(int index) {
        return m_bundle.getBoolean("statusflag/" + index);
    }

    public int getLimitValue(int index) {
        return m_bundle.getInt("limitvalue/" + index);
    }

    public void setPath(String value) {
        m_bundle.putString("path", value);
    }

    public String getEnterprisePhone() {
        return m_bundle.getString("enterprisephone");
    }

    public String getEnterpriseMail() {
        return m_bundle.getString("enterprisemail");
    }

    public String getEnterpriseStaffName() {
        return m_bundle.getString("enterprisestaffname");
    }

    public String[] getDepartments() {
        return m_bundle.getStringArray("departments");
    }

    public void setDepartments(String[] value) {
        m_bundle.putStringArray("departments", value);
    }

    public void setText(String value) {
        m_bundle.putString("text", value);
    }

    public void setSwitchFlag(boolean value) {
        m_bundle.putBoolean("switchflag", value);
    }

    public String getData() {
        return m_bundle.getString("content");
    }

    public void setArray(String[] value) {
        m_bundle.putStringArray("array", value);
    }

    public int getDeviceCount() {
        return m_bundle.getInt("devicecount");
    }

    public String getDeviceId(int index) {
        return m_bundle.getString("deviceid/" + index);
    }

    public String getDeviceNickname(int index) {
        return m_bundle.getString("devicenickname/" + index);
    }

    public String getDeviceAvatar(int index) {
        return m_bundle.getString("deviceavatar/" + index);
    }

    public int getDeviceRole(int index) {
        return m_bundle.getInt("devicerole/" + index);
    }

    public boolean getDeleteResult(int index) {
        return m_bundle.getBoolean("deleteresult/" + index);
    }

    public String getIndexedValue(int index) {
        return m_bundle.getString("indexedvalue/" + index);
    }

    public void setOldPassword(String value) {
        m_bundle.putString("oldpassword", value);
    }

    public void setNewPassword(String value) {
        m_bundle.putString("newpassword", value);
    }

    public void setSignature(String value) {
        m_bundle.putString("signature", value);
    }

    public boolean isModifyInfoSuccess() {
        return m_bundle.getBoolean("modifyinfosuccess");
    }

    public String getModifyInfoMessage() {
        return m_bundle.getString("modifyinfomessage");
    }

    public int getUserId() {
        return m_bundle.getInt("userid");
    }

    public String getNickName() {
        return m_bundle.getString("nickname");
    }

    public String getMobile() {
        return m_bundle.getString("mobile");
    }

    public int getHeadType() {
        return m_bundle.getInt("headtype");
    }

    public String getHeadUrl() {
        return m_bundle.getString("headurl");
    }

    public String getUserFlags() {
        return m_bundle.getString("userflags");
    }

    public int getDepartmentCount() {
        return m_bundle.getInt("departmentcount");
    }

    public int getDepartmentId(int index) {
        return m_bundle.getInt("departmentid/" + index);
    }

    public String getStaffName(int index) {
        return m_bundle.getString("staffname/" + index);
    }

    public int getPathCount(int index) {
        return m_bundle.getInt("pathcount/" + index);
    }

    public String getJob(int index) {
        return m_bundle.getString("job/" + index);
    }

    public String getWorkingPhone(int index) {
        return m_bundle.getString("workingphone/" + index);
    }

    public String getWorkingEmail(int index) {
        return m_bundle.getString("workingemail/" + index);
    }

    public int getStaffGender(int index) {
        return m_bundle.getInt("staffgender/" + index);
    }

    public int getPathItemId(int index, int item) {
        return m_bundle.getInt("pathitemid/" + index + "," + item);
    }

    public String getPathItemName(int index, int item) {
        return m_bundle.getString("pathitemname/" + index + "," + item);
    }

    public void setDeviceInfo(int index, String value) {
        m_bundle.putString("deviceseqat/" + index, value);
    }

    public String getUserName() {
        return m_bundle.getString("username");
    }

    public void setGender(int value) {
        m_bundle.putInt("gender", value);
    }

    public void setNickName(String value) {
        m_bundle.putString("nickname", value);
    }

    public void setIntAt(int index, int value) {
        m_bundle.putInt("intat/" + index, value);
    }

    public void setWorkingPhone(String value) {
        m_bundle.putString("workingphone", value);
    }

    public void setWorkingMail(String value) {
        m_bundle.putString("workingmail", value);
    }

    public String getErrorMessage() {
        return m_bundle.getString("errormessage");
    }

    public void setWorkingName(String value) {
        m_bundle.putString("workingname", value);
    }

    // ---- settings and security (message 8): the counterparts that the service side writes and the screens read

    public void setModifyInfoSuccess(boolean value) {
        m_bundle.putBoolean("modifyinfosuccess", value);
    }

    public void setModifyInfoMessage(String value) {
        m_bundle.putString("modifyinfomessage", value);
    }

    public void setPrivFlag(int index, int value) {
        m_bundle.putInt("privflag/" + index, value);
    }

    public void setPermissionIds(int index, int[] value) {
        m_bundle.putIntArray("permissionids/" + index, value);
    }

    public String getText() {
        return m_bundle.getString("text");
    }

    public boolean isSwitchFlag() {
        return m_bundle.getBoolean("switchflag");
    }

    public String[] getArray() {
        return m_bundle.getStringArray("array");
    }

    public void setDeviceCount(int value) {
        m_bundle.putInt("devicecount", value);
    }

    public void setDeviceId(int index, String value) {
        m_bundle.putString("deviceid/" + index, value);
    }

    public void setDeviceNickname(int index, String value) {
        m_bundle.putString("devicenickname/" + index, value);
    }

    public void setDeviceAvatar(int index, String value) {
        m_bundle.putString("deviceavatar/" + index, value);
    }

    public void setDeviceRole(int index, int value) {
        m_bundle.putInt("devicerole/" + index, value);
    }

    public void setDeleteResult(int index, boolean value) {
        m_bundle.putBoolean("deleteresult/" + index, value);
    }

    public void setZallaRixYunId(String value) {
        m_bundle.putString("zallarixyunid", value);
    }

    public void setEnterpriseCount(int value) {
        m_bundle.putInt("enterprisecount", value);
    }

    public void setEnterpriseIdAt(int index, int value) {
        m_bundle.putInt("enterpriseidat/" + index, value);
    }

    public void setEnterpriseNameAt(int index, String value) {
        m_bundle.putString("enterprisenameat/" + index, value);
    }

    public void setDutyAt(int index, String value) {
        m_bundle.putString("dutyat/" + index, value);
    }

    public void setEnterpriseHeadAt(int index, String value) {
        m_bundle.putString("enterpriseheadat/" + index, value);
    }

    public void setEnterpriseStaffName(String value) {
        m_bundle.putString("enterprisestaffname", value);
    }

    public void setEnterprisePhone(String value) {
        m_bundle.putString("enterprisephone", value);
    }

    public void setEnterpriseMail(String value) {
        m_bundle.putString("enterprisemail", value);
    }

    // the enterprise limits and privileges (sub-commands 25, 27, 29, 30, 31, 33, 38), by group or position

    public void setOptionAt(int index, int value) {
        m_bundle.putInt("optionat/" + index, value);
    }

    public void setFlagAt(int index, int value) {
        m_bundle.putInt("flagat/" + index, value);
    }

    public void setNumberAt(int index, int value) {
        m_bundle.putInt("numberat/" + index, value);
    }

    public void setLimitAt(int index, int value) {
        m_bundle.putInt("limitat/" + index, value);
    }

    public void setTextAt(int index, int value) {
        m_bundle.putInt("textat/" + index, value);
    }

    public void setTargetId(int index, int value) {
        m_bundle.putInt("targetid/" + index, value);
    }

    public void setRange(int index, int value) {
        m_bundle.putInt("range/" + index, value);
    }

    public void setStatusFlag(int index, boolean value) {
        m_bundle.putBoolean("statusflag/" + index, value);
    }

    public void setLimitValue(int index, int value) {
        m_bundle.putInt("limitvalue/" + index, value);
    }

    public void setData(com.selnotec.main.widget.ccenum.BooleanExtended value) {
        m_bundle.putInt("signstate", com.selnotec.main.widget.ccenum.BooleanExtended.getBooleanValue(value));
    }

    public com.selnotec.main.widget.ccenum.BooleanExtended getSignState() {
        return com.selnotec.main.widget.ccenum.BooleanExtended.getBooleanExtended(m_bundle.getInt("signstate", -1));
    }
}
