/*
 * Carries the fields of a group-application message as typed entries in the inherited m_bundle, so
 * one side can build the message and the other can rebuild it from its Bundle. create fixes the
 * command number and sets the sub-command, and fromBundle wraps a Bundle that already exists.
 * Every accessor reads or writes exactly one bundle key. The ...At accessors add a position to a
 * base key, so a list of records becomes one group of keys per position. Those indexed keys carry
 * no length of their own, so a reader must learn from elsewhere how many positions were written.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class GroupApplyPM extends TypedProcessMessage {
    /**
     * The constructors are private, so instances come only from create or fromBundle.
     */
    private GroupApplyPM(int nCMD) {
        super(nCMD);
    }

    private GroupApplyPM(Bundle bundle) {
        super(bundle);
    }

    public static GroupApplyPM create(int subCMD) {
        // The same command number, 23, is used for every sub-command; only setSubCMD tells the
        // kinds of group-application message apart.
        GroupApplyPM pm = new GroupApplyPM(23);
        pm.setSubCMD(subCMD);
        return pm;
    }

    public static GroupApplyPM fromBundle(Bundle bundle) {
        // The command number of the Bundle is not checked here, so any Bundle is accepted.
        return new GroupApplyPM(bundle);
    }

    /**
     * These strings are the names of the Bundle keys. Sender and receiver must use the same names,
     * because renaming one makes the other side silently read default values.
     */
    private String idKey = "id";
    private String nameKey = "name";
    private String verifyModeKey = "verify_mode";
    private String hintFlagKey = "hint_flag";
    private String announcementKey = "announcement";
    private String hasLimitKey = "hasLimitToCreateNorGroup";
    private String addAlreadyGroupSizeKey = "add_already_group_size";
    private String addAlreadyGroupHashkeyKey = "add_already_group_hashkey";
    private String addAlreadyGroupIdKey = "add_already_group_id";
    private String isSuccessKey = "is_success";
    private String userRankKey = "user_rank";
    private String createNormalGroupTypeKey = "create_normal_group_type";

    private String enterpriseIdKey = "enterprise_id";
    private String enterpriseNameKey = "enterprise_name";

    /**
     * Most keys from here down are base names for per-position records. For example, applyUidKey
     * at position 3 becomes "apply_uid3".
     */
    private String applyTypeKey = "apply_type";
    private String applyNumKey = "apply_num";
    private String applyUidKey = "apply_uid";
    private String applyIdKey = "apply_id";
    private String applyGidKey = "apply_gid";
    private String applyGroupNameKey = "apply_group_name";
    private String applyStatusKey = "apply_status";
    private String applyManagerIdKey = "apply_managerid";
    private String applyTimeKey = "apply_time";
    private String applyInfoKey = "apply_info";

    private String applyDigitIdKey = "apply_digitID";
    private String applyNickKey = "apply_nick";
    private String applyIconIdKey = "apply_iconid";
    private String applyIconFileKey = "apply_iconfile";
    private String applyIconFileUrlKey = "apply_icon_file_url";
    private String applyPostNameKey = "apply_postname";
    private String applyDepartmentKey = "apply_department";
    private String applyHostNameKey = "apply_hostname";

    /**
     * These three keys are single values and take no position.
     */
    private String applyResKey = "apply_res";
    private String applyMinTimeKey = "apply_min_time";
    private String applyOptKey = "apply_opt";

    /**
     * failStatusKey is declared near the end of the class. As an instance field it is already set
     * by the time create or fromBundle returns, so its place in the file does not matter.
     */
    public void setFailStatus(int value)

    {
        m_bundle.putInt(failStatusKey, value);
    }

    public void setGroupIntroduce(String value) {
        // This key is a literal rather than a field, so a rename has to be made in both the setter
        // and the getter.
        m_bundle.putString("group_introduce", value);
    }

    public String getGroupIntroduce() {
        return m_bundle.getString("group_introduce");
    }

    public int getFailStatus() {
        // Bundle.getInt returns 0 for a missing key, so an unset fail status cannot be told apart
        // from a stored 0.
        return m_bundle.getInt(failStatusKey);
    }


    public void setSpecialGroupType(int value) {
        m_bundle.putInt("special_group_type", value);
    }

    public int getSpecialGroupType() {
        return m_bundle.getInt("special_group_type");
    }

    public void setId(int value) {
        m_bundle.putInt(idKey, value);

    }

    public int getId() {
        return m_bundle.getInt(idKey);

    }


    public void setName(String value) {
        m_bundle.putString(nameKey, value);

    }

    public String getName() {
        // Returns null if no name was ever stored.
        return m_bundle.getString(nameKey);
    }


    public void setAnnouncement(String value) {
        m_bundle.putString(announcementKey, value);

    }

    public String getAnnouncement() {
        return m_bundle.getString(announcementKey);
    }


    public void setVerifyMode(int value) {
        m_bundle.putInt(verifyModeKey, value);

    }

    public int getVerifyMode() {
        return m_bundle.getInt(verifyModeKey);
    }


    public void setEnterpriseIdAt(int position, int value) {
        // The position is added with no separator: position 0 gives "enterprise_id0" and position
        // 12 gives "enterprise_id12".
        m_bundle.putInt(enterpriseIdKey + position, value);

    }

    public int getEnterpriseIdAt(int position) {
        return m_bundle.getInt(enterpriseIdKey + position);
    }

    public void setEnterpriseName(String value) {
        // This is a single value, not indexed like the enterprise ids.
        m_bundle.putString(enterpriseNameKey, value);

    }


    public void setAddAlreadyGroupSize(int value) {
        // Stored as a plain int. Nothing in this class ties it to how many id or hashkey positions
        // were actually written.
        m_bundle.putInt(addAlreadyGroupSizeKey, value);

    }

    public int getAddAlreadyGroupSize() {
        return m_bundle.getInt(addAlreadyGroupSizeKey);

    }


    public void setAddAlreadyGroupIdAt(int position, int value) {
        m_bundle.putInt(addAlreadyGroupIdKey + position, value);

    }

    public int getAddAlreadyGroupIdAt(int position) {
        return m_bundle.getInt(addAlreadyGroupIdKey + position);

    }


    public void setAddAlreadyGroupHashkeyAt(int position, String value) {
        // Together with setAddAlreadyGroupIdAt, the same position number links a hashkey to an id.
        m_bundle.putString(addAlreadyGroupHashkeyKey + position, value);

    }

    public String getAddAlreadyGroupHashkeyAt(int position) {
        return m_bundle.getString(addAlreadyGroupHashkeyKey + position);
    }


    public void setApplyType(int value) {
        m_bundle.putInt(applyTypeKey, value);

    }

    public int getApplyType() {
        return m_bundle.getInt(applyTypeKey);
    }


    public void setApplyNum(int value) {
        m_bundle.putInt(applyNumKey, value);

    }

    public int getApplyNum() {
        return m_bundle.getInt(applyNumKey);
    }

    /**
     * One apply record at position p is spread over every apply...At key that uses the same p
     * (uid, id, gid, group name, status, and so on). Writer and reader must therefore use matching
     * positions.
     */
    public int getApplyUidAt(int position) {
        return m_bundle.getInt(applyUidKey + position);
    }

    public void setApplyUidAt(int position, int value) {
        m_bundle.putInt(applyUidKey + position, value);

    }

    public int getApplyIdAt(int position) {
        return m_bundle.getInt(applyIdKey + position);

    }

    public void setApplyIdAt(int position, int value) {
        m_bundle.putInt(applyIdKey + position, value);

    }


    public int getApplyGidAt(int position) {
        return m_bundle.getInt(applyGidKey + position);

    }

    public void setApplyGidAt(int position, int value) {
        m_bundle.putInt(applyGidKey + position, value);

    }

    public String getApplyGroupNameAt(int position) {
        return m_bundle.getString(applyGroupNameKey + position);
    }

    public void setApplyGroupNameAt(int position, String value) {
        m_bundle.putString(applyGroupNameKey + position, value);
    }


    public byte getApplyStatusAt(int position) {
        // Returns 0 for a position that was never written, because Bundle.getByte defaults to 0.
        return m_bundle.getByte(applyStatusKey + position);
    }

    public void setApplyStatusAt(int position, byte value) {
        m_bundle.putByte(applyStatusKey + position, value);
    }

    public int getApplyManagerIdAt(int position) {
        return m_bundle.getInt(applyManagerIdKey + position);
    }

    public void setApplyManagerIdAt(int position, int value) {
        m_bundle.putInt(applyManagerIdKey + position, value);
    }

    public void setUserRank(int value) {
        m_bundle.putInt(userRankKey, value);
    }

    public int getApplyTimeAt(int position) {
        // This is a 32-bit int slot. A value written elsewhere as a long would have to fit into
        // it.
        return m_bundle.getInt(applyTimeKey + position);
    }

    public void setApplyTimeAt(int position, int value) {
        m_bundle.putInt(applyTimeKey + position, value);
    }

    public String getApplyDigitIdAt(int position) {
        // This is a String slot, unlike the other id-style fields here, which are ints.
        return m_bundle.getString(applyDigitIdKey + position);
    }

    public void setApplyDigitIdAt(int position, String value) {
        m_bundle.putString(applyDigitIdKey + position, value);
    }

    public String getApplyInfoAt(int position) {
        return m_bundle.getString(applyInfoKey + position);
    }

    public void setApplyInfoAt(int position, String value) {
        m_bundle.putString(applyInfoKey + position, value);
    }

    public String getApplyNickAt(int position) {
        return m_bundle.getString(applyNickKey + position);
    }

    public void setApplyNickAt(int position, String value) {
        m_bundle.putString(applyNickKey + position, value);
    }

    public String getApplyIconFileAt(int position) {
        return m_bundle.getString(applyIconFileKey + position);
    }

    public void setApplyIconFileAt(int position, String value) {
        m_bundle.putString(applyIconFileKey + position, value);
    }

    public void setApplyIconFileUrlAt(int position, String value) {
        m_bundle.putString(applyIconFileUrlKey + position, value);
    }

    public String getApplyIconFileUrlAt(int position) {
        return m_bundle.getString(applyIconFileUrlKey + position);
    }

    public String getApplyIconIdAt(int position) {
        return m_bundle.getString(applyIconIdKey + position);
    }

    public void setApplyIconIdAt(int position, String value) {
        m_bundle.putString(applyIconIdKey + position, value);
    }

    public String getApplyHostNameAt(int position) {
        return m_bundle.getString(applyHostNameKey + position);
    }

    public void setApplyHostNameAt(int position, String value) {
        m_bundle.putString(applyHostNameKey + position, value);
    }

    public void setApplyRes(byte value) {
        // This is a single byte for the whole message, not per position.
        m_bundle.putByte(applyResKey, value);
    }


    public byte getApplyRes() {
        return m_bundle.getByte(applyResKey);
    }

    public void setApplyOpt(byte value) {
        m_bundle.putByte(applyOptKey, value);
    }


    public byte getApplyOpt() {
        return m_bundle.getByte(applyOptKey);
    }

    public int getApplyMinTime() {
        // Returns 0 when unset.
        return m_bundle.getInt(applyMinTimeKey);
    }

    public void setApplyMinTime(int value) {
        m_bundle.putInt(applyMinTimeKey, value);
    }


    public void setCreateNormalGroupType(int createNormalGroupType) {
        m_bundle.putInt(createNormalGroupTypeKey, createNormalGroupType);
    }

    public int getCreateNormalGroupType() {
        return m_bundle.getInt(createNormalGroupTypeKey);
    }

    public String getFailReason() {
        // Like group_introduce, this key is a literal in both accessors.
        return m_bundle.getString("fail_reason");
    }

    public void setFailReason(String value) {
        m_bundle.putString("fail_reason", value);
    }

    public int getGroupProperty() {
        // groupPropertyKey is an instance field declared just below. It is initialised during
        // construction, before any caller can reach this getter.
        return m_bundle.getInt(groupPropertyKey);
    }

    public void setGroupProperty(int property) {
        m_bundle.putInt(groupPropertyKey, property);
    }

    private String groupPropertyKey = "group_property";

    private String failStatusKey = "fail_status";


}
