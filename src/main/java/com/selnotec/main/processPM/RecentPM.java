/*
 * Holds a list of recent-conversation entries in the inherited bundle: a size under "m_size" and
 * per-entry fields whose keys append the entry index to a fixed prefix. forSubCmd always passes 1
 * to the base constructor before setting the sub-command. createWithIndex builds sub-command 12
 * carrying one apply flag, and createRefreshAtMsg builds sub-command 13 carrying a one-entry list.
 * Getters return 0, false or null for entries that were never written.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.misc.AppLogger;

public class RecentPM extends TypedProcessMessage {
    /**
     * Prefix of the per-entry order value read by getOrderValue; its setter is private and only
     * createRefreshAtMsg uses it.
     */
    public static final String KEY1_LIST        = "1/";

    public static final String KEY_TOPPING_INDEX  = "topping_index";

    public static final String KEY_SIZE         = "m_size";

    public static final String KEY_OBJHK        = "m_objhk";

    public static final String KEY_LTIME        = "m_ltime";

    public static final String KEY_IS_NEED_LOAD_MORE = "m_isNeedFGLoadMore";

    public static final String KEY_APPLY_FLAG   = "apply_flag";

    public static final String KEY_DRAFT_PURE_TEXT = "draft_pure_text";

    public static final String KEY_DRAFT_ORIGINAL_TEXT = "draft_original_text";

    public static final String KEY_DRAFT_EDIT_TIME = "draft_edit_time";

    public static RecentPM forSubCmd(int subCmd) {
        RecentPM rst = new RecentPM(1);
        rst.setSubCMD(subCmd);
        return rst;
    }

    public static RecentPM fromBundle(Bundle bundle) {
        return new RecentPM(bundle);
    }

    public static RecentPM createWithIndex(int index) {
        RecentPM rst = forSubCmd(12);
        rst.setApplyFlag(index);
        return rst;
    }

    /**
     * Builds a one-entry list at index 0: the given ltime goes into the order value under "1/0",
     * not into the last-time field, and the hash key goes under "m_objhk0"; the log call is made
     * at fatal level.
     */
    public static RecentPM createRefreshAtMsg(String hashKey, int ltime) {
        AppLogger.logFatal("atMsg", "YGD RecentlyPM(genRefreshAtMsg) : hashKey=" + hashKey);

        RecentPM rst = forSubCmd(13);
        rst.setListSize(1);
        rst.setOrderValue(0, ltime);
        rst.setObjHashKey(0, hashKey);

        return rst;
    }

    private RecentPM(int subCmd) {
        super(subCmd);
    }

    private RecentPM(Bundle bundle) {
        super(bundle);
    }

    public void setListSize(int size) {
        m_bundle.putInt(KEY_SIZE, size);
    }

    public int getListSize() {
        return m_bundle.getInt(KEY_SIZE);
    }

    public void setObjHashKey(int index, String hashKey) {
        // Entry keys are the prefix plus the index, e.g. index 4 becomes "m_objhk4".
        m_bundle.putString(KEY_OBJHK + index, hashKey);
    }

    public String getObjHashKey(int index) {
        return m_bundle.getString(KEY_OBJHK + index);
    }

    public void setLastTime(int index, int ltime) {
        m_bundle.putInt(KEY_LTIME + index, ltime);
    }

    public int getLastTime(int index) {
        return m_bundle.getInt(KEY_LTIME + index);
    }

    public void setToppingIndex(int index,int toppingIndex){
        m_bundle.putInt(KEY_TOPPING_INDEX+index,toppingIndex);
    }

    public int getToppingIndex(int index){
        // Explicit default 0 for an entry with no topping index.
        return m_bundle.getInt(KEY_TOPPING_INDEX+index,0);
    }

    public void setNeedFGLoadMore(boolean isNeedLoadMore) {
        m_bundle.putBoolean(KEY_IS_NEED_LOAD_MORE, isNeedLoadMore);
    }

    public boolean isNeedFGLoadMore() {
        return m_bundle.getBoolean(KEY_IS_NEED_LOAD_MORE);
    }

    public void setDraftPureText(int index, String pureText) {
        m_bundle.putString(KEY_DRAFT_PURE_TEXT + index, pureText);
    }

    public String getDraftPureText(int index) {
        return m_bundle.getString(KEY_DRAFT_PURE_TEXT + index);
    }

    public void setDraftOriginalText(int index, String originalText) {
        m_bundle.putString(KEY_DRAFT_ORIGINAL_TEXT + index, originalText);
    }

    //设置草稿修改时间
    public void setDraftEditTime(int index, int editTime) {
        // Keyed as "draft_edit_time" plus the index; an unset entry reads as 0.
        m_bundle.putInt(KEY_DRAFT_EDIT_TIME+index, editTime);
    }

    //---------draft_edit_time草稿箱中的修改时间
    public int getDraftEditTime(int index) {
        return m_bundle.getInt(KEY_DRAFT_EDIT_TIME + index);
    }

    /**
     * Private; the apply flag is written only by createWithIndex.
     */
    private void setApplyFlag(int flag) {
        m_bundle.putInt(KEY_APPLY_FLAG, flag);
    }

    public int getApplyFlag() {
        return m_bundle.getInt(KEY_APPLY_FLAG);
    }

    public int getOrderValue(int index) {
        return m_bundle.getInt(KEY1_LIST + index);
    }

    private void setOrderValue(int index, int value) {
        m_bundle.putInt(KEY1_LIST + index, value);
    }

}
