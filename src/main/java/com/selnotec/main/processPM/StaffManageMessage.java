/*
 * Typed message for staff-management requests and replies. Scalar fields are stored under fixed
 * keys, and per-staff fields under a base key with a position appended, so a list of staff travels
 * as one flat Bundle. Counts such as staff_size and staff_depart_size are stored as separate keys,
 * and nothing in this class links them to the indexed entries. Unlike the app-board message,
 * setters here take the value first and the position second. Filter type and word lists can only
 * be set through ofFilterWords or ofWords, because their setters are private.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * 员工管理类消息
 *
 */
public class StaffManageMessage extends TypedProcessMessage {
    /**
     * The constructor always receives the constant 31, and the caller's subCmd is stored
     * afterwards through setSubCMD.
     */
    public static StaffManageMessage ofSubCmd(int subCmd) {
        StaffManageMessage msg = new StaffManageMessage(31);
        msg.setSubCMD(subCmd);
        return msg;
    }

    public static StaffManageMessage fromBundle(Bundle bundle) {
        return new StaffManageMessage(bundle);
    }

    private StaffManageMessage(int subCmd) {
        super(subCmd);
    }

    private StaffManageMessage(Bundle bundle) {
        super(bundle);
    }

    /**
     * Both filter factories use sub-command 19 and set filter_type. They differ only in whether
     * the list goes under "filter_words" or "words", so a reader must use the getter that matches
     * the factory that built the message.
     */
    public static StaffManageMessage ofFilterWords(int filterType, ArrayList<String> filterWords) {
        StaffManageMessage msg = ofSubCmd(19);
        msg.setFilterType(filterType);
        msg.setFilterWords(filterWords);
        return msg;
    }

    public static StaffManageMessage ofWords(int filterType, ArrayList<String> words) {
        StaffManageMessage msg = ofSubCmd(19);
        msg.setFilterType(filterType);
        msg.setWords(words);
        return msg;
    }

    public void setStaffType(int staffType) {
        m_bundle.putInt("staff_type", staffType);
    }

    public int getStaffType() {
        return m_bundle.getInt("staff_type");
    }

    public void setStaffResult(int staffResult) {
        m_bundle.putInt("staff_result", staffResult);
    }

    /**
     * Defaults to -1 when absent, so a reply that never set a result can be told apart from a
     * result of 0.
     */
    public int getStaffResult() {
        return m_bundle.getInt("staff_result", -1);
    }

    public void setStaffSize(int staffSize) {
        m_bundle.putInt("staff_size",staffSize);
    }

    public int getStaffSize(){
        return m_bundle.getInt("staff_size");
    }

    public void setErrorStaffSize(int errorStaffSize){
        m_bundle.putInt("error_staff_size",errorStaffSize);
    }

    public int getErrorStaffSize(){
        return m_bundle.getInt("error_staff_size");
    }

    /**
     * The key is "staff_uid" plus the position, so pos 4 gives "staff_uid4"; note that the value
     * argument comes before the position.
     */
    public void setStaffUid(int staffUid,int pos){
        m_bundle.putInt("staff_uid"+pos,staffUid);
    }

    public int getStaffUid(int pos){
        return m_bundle.getInt("staff_uid"+pos);
    }

    public void setStaffName(String staffName,int pos){
        m_bundle.putString("staff_name"+pos,staffName);
    }

    public String getStaffName(int pos){
        return m_bundle.getString("staff_name"+pos);
    }

    public void setStaffGender(int gender,int pos){
        m_bundle.putInt("staff_gender"+pos,gender);
    }

    public int getStaffGender(int pos){
        return m_bundle.getInt("staff_gender"+pos);
    }

    public void setStaffPhone(String phone,int pos){
        m_bundle.putString("staff_phone"+pos,phone);
    }

    public String getStaffPhone(int pos){
        return m_bundle.getString("staff_phone"+pos);
    }

    public void setStaffJobName(String staffJobName,int pos){
        m_bundle.putString("staff_job_name"+pos,staffJobName);
    }

    public String getStaffJobName(int pos){
        return m_bundle.getString("staff_job_name"+pos);
    }

    public void setStaffJobId(int staffJobId,int pos){
        m_bundle.putInt("staff_job_id"+pos,staffJobId);
    }

    public int getStaffJobId(int pos){
        return m_bundle.getInt("staff_job_id"+pos);
    }

    public void setStaffDepartSize(int staffDepartSize,int pos){
        m_bundle.putInt("staff_depart_size"+pos,staffDepartSize);
    }

    public int getStaffDepartSize(int pos){
        return m_bundle.getInt("staff_depart_size"+pos);
    }

    /**
     * The comma keeps two-index keys distinct: (1, 12) gives "staff_dep1,12" and (11, 2) gives
     * "staff_dep11,2", whereas without it both would be "staff_dep112".
     */
    public void setStaffDep(int staffDep, int pos1, int pos2){
        m_bundle.putInt("staff_dep"+pos1+","+pos2,staffDep);
    }

    /**
     * Returns -1 for a pair that was never written, rather than 0.
     */
    public int getStaffDep(int pos1, int pos2){
        return m_bundle.getInt("staff_dep"+pos1+","+pos2,-1);
    }

    public void setApplyTime(int applyTime, int pos){
        m_bundle.putInt("apply_time"+pos,applyTime);
    }

    public int getApplyTime(int pos){
        return m_bundle.getInt("apply_time"+pos);
    }

    public void setLinkUrl(String linkUrl){
        m_bundle.putString("link_url",linkUrl);
    }

    public String getLinkUrl(){
        return m_bundle.getString("link_url");
    }

    public void setQrUrl(String qrUrl){
        m_bundle.putString("qr_url",qrUrl);
    }

    public String getQrUrl(){
        return m_bundle.getString("qr_url");
    }

    public void setQrSize(int qrSize){
        m_bundle.putInt("qr_size",qrSize);
    }

    /**
     * Falls back to 500 when no QR size has been set.
     */
    public int getQrSize(){
        return m_bundle.getInt("qr_size", 500);
    }

    public void setQrDeadline(int qrDeadline){
        m_bundle.putInt("qr_deadline",qrDeadline);
    }

    public int getQrDeadline(){
        return m_bundle.getInt("qr_deadline");
    }

    public void setStatusType(int statusType){
        m_bundle.putInt("status_type",statusType);
    }

    public int getStatusType(){
        return m_bundle.getInt("status_type");
    }

    public void setStaffStatus(int staffStatus, int pos){
        m_bundle.putInt("staff_status"+pos,staffStatus);
    }

    public int getStaffStatus(int pos){
        return m_bundle.getInt("staff_status"+pos);
    }

    public void setStatusResult(boolean statusResult){
        m_bundle.putBoolean("status_result",statusResult);
    }

    public boolean getStatusResult(){
        return m_bundle.getBoolean("status_result");
    }

    public void setResultStr(String resultStr){
        m_bundle.putString("result_str",resultStr);
    }

    public String getResultStr(){
        return m_bundle.getString("result_str");
    }

    /**
     * Stored with putByte and read with getByte, so the code must fit in a byte; getByte yields 0
     * when absent.
     */
    public void setResultCode(byte resultCode){
        m_bundle.putByte("result_code",resultCode);
    }

    public byte getResultCode(){
        return m_bundle.getByte("result_code");
    }

    public void setJobSize(int jobSize){
        m_bundle.putInt("job_size",jobSize);
    }

    /**
     * The explicit default 0 is the same value that getInt returns for a missing key anyway.
     */
    public int getJobSize(){
        return m_bundle.getInt("job_size", 0);
    }

    public void setStaffIconFile(String staffIconFile, int pos){
        m_bundle.putString("staff_icon_file"+pos,staffIconFile);
    }

    public String getStaffIconFile(int pos){
        return m_bundle.getString("staff_icon_file"+pos);
    }

    public void setStaffSubmitDesc(String submitDesc, int pos){
        m_bundle.putString("staff_submit_desc"+pos,submitDesc);
    }

    public String getStaffSubmitDesc(int pos){
        return m_bundle.getString("staff_submit_desc"+pos);
    }

    public void setStaffSubmitResult(int submitResult, int pos){
        m_bundle.putInt("staff_submit_result"+pos,submitResult);
    }

    public int getStaffSubmitResult(int pos){
        return m_bundle.getInt("staff_submit_result"+pos);
    }

    public void setStaffIconId(String staffIconId, int pos){
        m_bundle.putString("staff_icon_id"+pos, staffIconId);
    }

    public String getStaffIconId(int pos){
        return m_bundle.getString("staff_icon_id"+pos);
    }

    public void setCompanyId(int companyId, int pos){
        m_bundle.putInt("company_id"+pos, companyId);
    }

    public int getCompanyId(int pos){
        return m_bundle.getInt("company_id"+pos);
    }

    public void setCompanyName(String companyName, int pos){
        m_bundle.putString("company_name"+pos, companyName);
    }

    public String getCompanyName(int pos){
        return m_bundle.getString("company_name"+pos);
    }

    public void setApplyInfo(String applyInfo, int pos){
        m_bundle.putString("apply_info"+pos, applyInfo);
    }

    public String getApplyInfo(int pos){
        return m_bundle.getString("apply_info"+pos);
    }

    public void setApplyId(int applyId, int pos){
        m_bundle.putInt("apply_id"+pos, applyId);
    }

    public int getApplyId(int pos){
        return m_bundle.getInt("apply_id" + pos);
    }

    public void setDigitId(String digitId, int pos){
        m_bundle.putString("digit_id" + pos, digitId);
    }

    public String getDigitId(int pos){
        return m_bundle.getString("digit_id" + pos);
    }

    /**
     * Private, so the only way to set it is through ofWords.
     */
    private void setWords(ArrayList<String> words){
        m_bundle.putStringArrayList("words",words);
    }

    public ArrayList<String> getWords(){
        return m_bundle.getStringArrayList("words");
    }

    private void setFilterWords(ArrayList<String> filterWords){
        m_bundle.putStringArrayList("filter_words",filterWords);
    }

    public ArrayList<String> getFilterWords(){
        return m_bundle.getStringArrayList("filter_words");
    }

    private void setFilterType(int filterType){
        m_bundle.putInt("filter_type",filterType);
    }

    public int getFilterType(){
        return m_bundle.getInt("filter_type");
    }

    /**
     * Slot keys are "1/" or "2/" plus the position, so pos 0 gives "1/0" and "2/0"; setSlotThree
     * uses the bare "3/" key with no position.
     */
    public void setSlotOne(String slotOne, int pos) {
        m_bundle.putString("1/" + pos, slotOne);
    }

    public String getSlotOne(int pos) {
        return m_bundle.getString("1/" + pos);
    }

    public void setSlotTwo(String slotTwo, int pos) {
        m_bundle.putString("2/" + pos, slotTwo);
    }

    public String getSlotTwo(int pos) {
        return m_bundle.getString("2/" + pos);
    }

    public void setSlotThree(String slotThree){
        m_bundle.putString("3/",slotThree);
    }

    public String getSlotThree(){
        return m_bundle.getString("3/");
    }
}
