/*
 * Describes a search request and its results in the inherited bundle, with SpIdPM as the base
 * class. createSearch and createSearchByType both build sub-command 16 with search type 6 and a
 * serialized SearchFilter; they differ in whether a search string or a filter type is supplied.
 * Results come back as an id list under "11/", as a JSON string, or as per-result fields whose
 * keys append the result index to a fixed name, next to the sizes under "m_size",
 * "search_total_size" and "search_send_size". forSubCmd always passes 9 to the base constructor
 * before setting the sub-command.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.misc.SearchFilter;

import java.util.ArrayList;

public class SearchPM extends SpIdPM {

    public static final String KEY_FILTER           = "search_filter";

    public static final String KEY11_LISTITEM       = "11/";

    public static final String KEY_TOTAL_SIZE       = "search_total_size";

    public static final String KEY_SEND_SIZE        = "search_send_size";

    public static SearchPM forSubCmd(int subCmd) {
        SearchPM rst = new SearchPM(9);
        rst.setSubCMD(subCmd);
        return rst;
    }

    public static SearchPM fromBundle(Bundle bundle) {
        return new SearchPM(bundle);
    }

    private SearchPM(int subCmd) {
        super(subCmd);
    }

    private SearchPM(Bundle bundle) {
        super(bundle);
    }

    /**
     * Text search: the filter type is fixed to 0, which is also what getFilterType returns when
     * none is stored.
     */
    public static SearchPM createSearch(SearchFilter sf, String searchString){
        SearchPM rst = forSubCmd(16);
        rst.setSearchString(searchString);
        rst.setFilter(sf);
        rst.setSearchType(6);
        rst.setFilterType(0);
        return rst;
    }

    /**
     * Search by category: the caller's searchType goes into the filter type, while the searchType
     * field itself is fixed to 6; no search string is stored, so getSearchString returns null.
     */
    public static SearchPM createSearchByType(int searchType, SearchFilter searchFilter){
        SearchPM rst = forSubCmd(16);
        rst.setFilterType(searchType);
        rst.setFilter(searchFilter);
        rst.setSearchType(6);

        return rst;
    }

    public void setResultIds(ArrayList<Integer> ids) {
        // The id list sits under "11/"; getResultIds returns null when no list was stored.
        m_bundle.putIntegerArrayList(KEY11_LISTITEM, ids);
    }

    public ArrayList<Integer> getResultIds() {
        return m_bundle.getIntegerArrayList(KEY11_LISTITEM);
    }

    public void setResultJson(String resultJson) {
        m_bundle.putString("search_result_json", resultJson);
    }

    public String getResultJson() {
        return m_bundle.getString("search_result_json");
    }

    public void setSearchString(String searchString) {
        m_bundle.putString("search_string", searchString);
    }

    public String getSearchString() {
        return m_bundle.getString("search_string");
    }

    public void setObjectType(int objectType) {
        m_bundle.putInt("object_type", objectType);
    }

    public int getObjectType() {
        return m_bundle.getInt("object_type");
    }

    public void setObjectHashKey(String objectHashKey) {
        m_bundle.putString("m_objhashkey", objectHashKey);
    }

    public String getObjectHashKey() {
        return m_bundle.getString("m_objhashkey");
    }

    public void setSearchByPersonalName(boolean searchByPersonalName) {
        m_bundle.putBoolean("search_by_personal_name", searchByPersonalName);
    }

    public boolean isSearchByPersonalName() {
        // Defaults to true, so a request that never calls the setter still searches by personal
        // name.
        return m_bundle.getBoolean("search_by_personal_name", true);
    }

    public void setSize2(int size) {
        m_bundle.putInt("m_size", size);
    }

    public int getSize2() {
        return m_bundle.getInt("m_size");
    }

    public void setObjHashKey(int index, String hashKey) {
        // Per-result keys append the index to a fixed name, e.g. result 3's hash key is
        // "m_objhk3"; each indexed getter must use exactly the same name as its setter.
        m_bundle.putString("m_objhk" + index, hashKey);
    }

    public String getObjHashKey(int index) {
        return m_bundle.getString("m_objhk" + index);
    }

    public void setObjName(int index, String name) {
        m_bundle.putString("m_objname" + index, name);
    }

    public String getObjName(int index) {
        return m_bundle.getString("m_objname" + index);
    }

    public void setObjChat(int index, String chat) {
        m_bundle.putString("m_ojbChat" + index, chat);
    }

    public String getObjChat(int index) {
        return m_bundle.getString("m_ojbChat" + index);
    }

    public void setMsgFinger(int index, String msgFinger) {
        m_bundle.putString("m_msgFinger" + index, msgFinger);
    }

    public String getMsgFinger(int index) {
        return m_bundle.getString("m_msgFinger" + index);
    }

    public boolean isAllCogroupIfNeed() {
        // No setter in this class writes this key, so the result is false unless the bundle
        // arrived with it set.
        return m_bundle.getBoolean("is_all_cogroup_if_need", false);
    }

    public void setMyDeviceNeed(boolean isNeedMyDevice) {
        m_bundle.putBoolean("is_my_device_need", isNeedMyDevice);
    }

    public boolean isMyDeviceNeed() {
        // Defaults to true when the key is absent, unlike the plain boolean getters, which default
        // to false.
        return m_bundle.getBoolean("is_my_device_need", true);
    }

    public void setGroupId(int index, int groupId) {
        m_bundle.putInt("groupID" + index, groupId);
    }

    public int getGroupId(int index) {
        return m_bundle.getInt("groupID" + index);
    }

    public void setGroupUserRank(int index, int groupUserRank) {
        m_bundle.putInt("groupUserRank" + index, groupUserRank);
    }

    public int getGroupUserRank(int index) {
        return m_bundle.getInt("groupUserRank" + index);
    }

    public int getEnterpriseId(int index) {
        return m_bundle.getInt("enterpriseId" + index);
    }

    public void setEnterpriseId(int index, int enterpriseId) {
        m_bundle.putInt("enterpriseId" + index, enterpriseId);
    }

    public void setAllowPrivateChat(int index, boolean allowPrivateChat) {
        m_bundle.putBoolean("allowPrivateChat" + index, allowPrivateChat);
    }

    public boolean isAllowPrivateChat(int index) {
        return m_bundle.getBoolean("allowPrivateChat" + index);
    }

    public void setSearchType(int searchType) {
        m_bundle.putInt("searchType", searchType);
    }

    public int getSearchType() {
        return m_bundle.getInt("searchType");
    }

    public void setMemberIdentify(int index, int memberIdentify) {
        m_bundle.putInt("memberIdentify" + index, memberIdentify);
    }

    public void setCoGroupHostId(int coGroupHostId) {
        m_bundle.putInt("coGroupHostID", coGroupHostId);
    }

    public void setTotalSize(int totalSize) {
        m_bundle.putInt(KEY_TOTAL_SIZE, totalSize);
    }

    public int getTotalSize() {
        return m_bundle.getInt(KEY_TOTAL_SIZE);
    }

    public void setSendSize(int sendSize) {
        m_bundle.putInt(KEY_SEND_SIZE, sendSize);
    }

    public int getSendSize() {
        return m_bundle.getInt(KEY_SEND_SIZE);
    }

    public void setSpeakerId(int index, int speakerId) {
        // Chat-record fields per result each use their own name plus the index, e.g.
        // "search_chat_seq2" for result 2.
        m_bundle.putInt("search_speaker_id" + index, speakerId);
    }

    public int getSpeakerId(int index) {
        return m_bundle.getInt("search_speaker_id" + index);
    }

    public void setReceiverId(int index, int receiverId) {
        m_bundle.putInt("search_receiver_id" + index, receiverId);
    }

    public void setClientTime(int index, int clientTime) {
        m_bundle.putInt("search_client_time" + index, clientTime);
    }

    public void setServerTime(int index, int serverTime) {
        m_bundle.putInt("search_server_time" + index, serverTime);
    }

    public int getServerTime(int index) {
        return m_bundle.getInt("search_server_time" + index);
    }

    public void setChatSeq(int index, int chatSeq) {
        m_bundle.putInt("search_chat_seq" + index, chatSeq);
    }

    public int getChatSeq(int index) {
        return m_bundle.getInt("search_chat_seq" + index);
    }

    /** The message's content (its record text) at index. */
    public void setContentInfo(int index, String content) {
        m_bundle.putString("contentInfo" + index, content);
    }

    public String getContentInfo(int index) {
        return m_bundle.getString("contentInfo" + index);
    }

    public void setOriginalStr(int index, String originalStr){
        m_bundle.putString("m_originalStr" + index, originalStr);
    }

    public String getOriginalStr(int index){
        return m_bundle.getString("m_originalStr" + index);
    }

    public void setSpans(int index, byte[] spans){
        m_bundle.putByteArray("m_spans" + index,spans);
    }

    public byte[] getSpans(int index){
        // Returns the byte array stored for the index, or null when none was stored.
        return m_bundle.getByteArray("m_spans" + index);
    }

    public void setServerId(int serverId) {
        m_bundle.putInt("m_serverId", serverId);
    }

    public int getServerId() {
        // Returns -1 when no server id was set, so a server id of 0 can be told apart from unset.
        return m_bundle.getInt("m_serverId", -1);
    }

    public void setStartSeq(int startSeq) {
        // Start sequence, time type, target type and target id read as 0 when unset.
        m_bundle.putInt("mStartSeq", startSeq);
    }

    public int getStartSeq() {
        return m_bundle.getInt("mStartSeq");
    }

    public void setTimeType(int timeType) {
        m_bundle.putInt("mTimeType", timeType);
    }

    public int getTimeType() {
        return m_bundle.getInt("mTimeType");
    }

    public void setTargetType(int targetType) {
        m_bundle.putInt("mTargetType", targetType);
    }

    public int getTargetType() {
        return m_bundle.getInt("mTargetType");
    }

    public void setTargetId(int targetId) {
        m_bundle.putInt("targetID", targetId);
    }

    public int getTargetId() {
        return m_bundle.getInt("targetID");
    }

    public void setClearSearchResult(boolean isClearSearchResult) {
        m_bundle.putBoolean("clearSearchResult", isClearSearchResult);
    }

    public boolean isClearSearchResult() {
        return m_bundle.getBoolean("clearSearchResult");
    }

    /**
     * 设置搜索过滤条件
     */
    private void setFilter(SearchFilter sf){
        // Private; the filter enters only through createSearch and createSearchByType, which both
        // call this.
        m_bundle.putSerializable(KEY_FILTER, sf);
    }

    public SearchFilter getFilter(){
        // Casts the stored Serializable back to SearchFilter; null when no filter was stored, and
        // ClassCastException if another type sits under the key.
        return (SearchFilter)m_bundle.getSerializable(KEY_FILTER);
    }

    /**
     * 设置过滤类型
     */
    public void setFilterType(int filterType){
        m_bundle.putInt("filter_type", filterType);
    }

    /**
     * 获得过滤类型，默认为0
     */
    public int getFilterType(){
        return m_bundle.getInt("filter_type", 0);
    }
}
