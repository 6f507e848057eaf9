/*
 * Packs topic and task request data into the inherited Bundle under short path-like keys, with
 * command id 34 and a sub-command chosen by each factory. Most of the of* and from* factories pick
 * a sub-command and write a few fields at entry 0, while applyRecord copies a whole WorkTask into
 * a chosen position. Message-wide values use a bare key such as /62/, and per-entry values append
 * the position. Most sub-list items instead put the position first and the item index last, so
 * several entries and their lists can share one bundle. The receiver wraps the bundle with
 * fromBundle and uses the stored counts to know how many indexed items to read.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.AttachData;
import com.selnotec.main.objects.task.WorkTask;
import com.selnotec.main.viewData.AttachmentInfo;
import com.selnotec.main.viewData.RemindRepeatData;

/**
 * 该类包装了供内部处理使用的请求数据。
 */

public class TopicRequest extends TypedProcessMessage {
    /**
     * Every factory in this class starts here, so each message carries command id 34, and the
     * sub-command tells the receiver which keys were filled.
     */
    public static TopicRequest ofSubCmd(int subCid) {
        TopicRequest pm = new TopicRequest(34);
        pm.setSubCMD(subCid);
        return pm;
    }

    public static TopicRequest fromBundle(Bundle bundle) {
        return new TopicRequest(bundle);
    }

    private TopicRequest(Bundle bundle) {
        super(bundle);
    }

    private TopicRequest(int cid) {
        super(cid);
    }

    /**
     * Fills entry 0 under sub-command 0 with the item's schedule, completed list and attachments.
     * For example, days [1,3,5] produce keys 0/4/0, 0/4/1 and 0/4/2, with /18/0 set to 3.
     */
    public static TopicRequest fromTopicData(RemindRepeatData item){
        TopicRequest pm = TopicRequest.ofSubCmd(0);
        pm.setValue62(item.getSelectedIndex());
        pm.setStatus(0,item.getInterval());
        pm.putTitle(0, item.getName());
        pm.setOwnerId(0,item.getMaxOccurrences());
        pm.setFlags(0,item.getRepeatType());
        UniqueList<Integer> days = item.getDays();
        // A null day list counts as zero, so the loop is skipped and count A is stored as 0.
        int count = days == null ? 0 : days.size();
        for (int i = 0; i < count; i++) {
            pm.setSubItem(0, i, days.get(i));
        }
        pm.setCountA(0,count);
        pm.setLabel(0, item.getLabel());
        pm.setIndex(0,item.getOrderIndex());
        UniqueList<Integer> completed = item.getCompleted();
        // The completed list has no null guard, so it must be non-null here or size() throws.
        count = completed.size();
        pm.setCountB(0,count);
        for(int i = 0; i < count; ++i){
            pm.setMapped(0,i,completed.get(i));
        }
        count = item.getItemCount();
        // The attachment count is stored under 0/58/ with the position first, unlike the /18/ and
        // /8/ counts, which put the position last.
        pm.setSlot58(0,count);
        // Each attachment i fills eight keys of the form 0/5x/i; for i = 1, the file name goes to
        // 0/53/1 and the thumbnail to 0/59/1.
        for(int i = 0; i < count; ++i){
            AttachmentInfo info = item.getItem(i);
            pm.setSlot51(0,i,info.getCode());
            pm.setSlot52(0,i,info.getOffset());
            pm.setText53(0, i, info.getFileName());
            pm.setText54(0,i,info.getRawUrl());
            pm.setSlot55(0,i,info.getResId());
            pm.setSlot56(0,i,info.getLength());
            pm.setText59(0, i, info.getThumbnail());
            pm.setSlot57(0,i,info.getMode());
        }
        pm.setBase(0,item.getStartLimit());
        pm.setBound(0,item.getEndLimit());
        return pm;
    }

    /**
     * Sub-command 19 carries only the topic id, in the message-wide /62/ key.
     */
    public static TopicRequest ofTopicId(int topicId) {
        TopicRequest pm = ofSubCmd(19);

        pm.setValue62(topicId);
        return pm;
    }

    /**
     * pageSize goes into /17/ through setEnd and pageIndex into /12/ through setStart, not into
     * the /13/ and /23/ keys behind setPageSize and setPageIndex, so the receiver reads them with
     * getEnd and getStart.
     */
    public static TopicRequest ofTypeAndSize(int topicType,int pageSize,int pageIndex){
        TopicRequest pm = ofSubCmd(1);
        pm.setEnd(pageSize);
        pm.setStart(pageIndex);
        pm.setValue62(topicType);
        return pm;
    }

    /**
     * Like ofIdAndValue, ofIdAndFlag, ofIdAndMode and ofIdAndKind, this stores a second value in
     * /15/0 and the topic id in /62/; only the sub-command (2, 4, 8, 5 or 3) tells them apart.
     */
    public static TopicRequest ofIdAndCount(int topicId,int access) {
        TopicRequest pm = ofSubCmd(2);
        pm.setLimit(0, access);
        pm.setValue62(topicId);
        return pm;
    }

    /**
     * The uid goes into /15/0 and the folder string into the label slot /5/0, and /62/ is left
     * unset.
     */
    public static TopicRequest ofNamed(int uid,String folder){
        TopicRequest pm = ofSubCmd(21);
        pm.setLimit(0,uid);
        pm.setLabel(0,folder);
        return pm;
    }

    /**
     * Parameters land in these keys: folder in /62/, uid in /17/, grp in /15/0 and level in /16/0.
     */
    public static TopicRequest ofFourParams(int folder,int uid,int grp,int level){
        TopicRequest pm = ofSubCmd(13);
        pm.setEnd(uid);
        pm.setLimit(0,grp);
        pm.setValue62(folder);
        pm.setStatus(0,level);
        return pm;
    }

    public static TopicRequest ofIdAndValue(int topicId,int level) {
        TopicRequest pm = ofSubCmd(4);
        pm.setLimit(0, level);
        pm.setValue62(topicId);
        return pm;
    }

    public static TopicRequest ofIdAndFlag(int topicId,int flag){
        TopicRequest pm = ofSubCmd(8);
        pm.setLimit(0, flag);
        pm.setValue62(topicId);
        return pm;
    }

    public static TopicRequest ofIdAndMode(int topicId,int mode) {
        TopicRequest pm = ofSubCmd(5);
        pm.setLimit(0, mode);
        pm.setValue62(topicId);
        return pm;
    }

    /**
     * Sub-command 6 sends only the schedule part of the item: the remind id, the start and end
     * limits, the repeat type and the day list, all at entry 0.
     */
    public static TopicRequest fromTopicList(RemindRepeatData item){
        TopicRequest pm = TopicRequest.ofSubCmd(6);
        pm.setValue62(item.getSelectedIndex());
        pm.setLimit(0,item.getRemindId());
        pm.setBase(0,item.getStartLimit());
        pm.setBound(0,item.getEndLimit());
        pm.setFlags(0,item.getRepeatType());
        UniqueList<Integer> days = item.getDays();
        int count = days == null ? 0 : days.size();
        // With a null list, count is already 0, so skipping the loop and storing 0 give the same
        // result as the check in fromTopicData.
        if(days != null) {
            for (int i = 0; i < count; i++) {
                pm.setSubItem(0, i, days.get(i));
            }
        }
        pm.setCountA(0, count);
        return pm;
    }

    /**
     * Sub-command 7 sends only the completed entries and their count; a null completed list throws
     * at size().
     */
    public static TopicRequest fromTopicItems(RemindRepeatData item) {
        TopicRequest pm = TopicRequest.ofSubCmd(7);
        pm.setValue62(item.getSelectedIndex());
        pm.setLimit(0, item.getRemindId());
        UniqueList<Integer> completed = item.getCompleted();
        int count = completed.size();
        pm.setCountB(0, count);
        for (int i = 0; i < count; ++i) {
            pm.setMapped(0, i, completed.get(i));
        }
        return pm;
    }

    public static TopicRequest ofIdAndKind(int topicId,int kind) {
        TopicRequest pm = ofSubCmd(3);
        pm.setLimit(0,kind);
        pm.setValue62(topicId);
        return pm;
    }

    /**
     * userId and groupId go into the base and bound slots of entry 0.
     */
    public static TopicRequest ofTwoIds(int topicId,int userId,int groupId){
        TopicRequest pm = ofSubCmd(22);
        pm.setValue62(topicId);
        pm.setBase(0,userId);
        pm.setBound(0,groupId);
        return pm;
    }

    /**
     * The string is stored as-is in the label slot /5/0, with no parsing.
     */
    public static TopicRequest ofString(String json){
        TopicRequest pm = ofSubCmd(11);
        pm.setLabel(0,json);
        return pm;
    }

    /**
     * groupId goes into the message-wide /12/ key rather than a per-entry slot, and uid goes into
     * /15/0.
     */
    public static TopicRequest ofPair(int uid,int groupId){
        TopicRequest pm = ofSubCmd(12);
        pm.setLimit(0,uid);
        pm.setStart(groupId);
        return pm;
    }

    /**
     * Sub-command 14 carries a single value in /15/0.
     */
    public static TopicRequest ofCode(int code){
        TopicRequest pm = ofSubCmd(14);
        pm.setLimit(0,code);
        return pm;
    }

    /**
     * Copies one WorkTask into the given position, so a caller can pack several tasks by calling
     * it with positions 0, 1, 2 and so on. Each list is written together with its count so readers
     * know how far to loop. Sub-list keys put the position first, so position 1, day 2 is 1/4/2.
     */
    public void applyRecord(int position,WorkTask item) {
        setLimit(position,item.getTaskId());
        setStatus(position,item.getPriority());
        putTitle(position,item.getTitle());
        setOwnerId(position, item.getStartTime());
        setFlags(position, item.getRepeatMode());
        UniqueList<Integer> days = item.getSendDays();
        // Null send days and null attachments both count as zero; the task dates have no such
        // guard and must be non-null.
        int count = days == null ? 0 : days.size();
        setCountA(position, count);
        for(int i = 0; i < count; i++){
            setSubItem(position,i,days.get(i));
        }
        setLabel(position, item.getContent());
        setIndex(position,item.getProgress());
        setEnabled(position, item.isFinished());
        setKind(position, item.getSourceId());
        setBase(position, item.getEndTime());
        setBound(position, item.getMaxCount());
        UniqueList<Integer> completed = item.getTaskDates();
        count = completed.size();
        setCountB(position, count);
        for(int i = 0;i < count; ++i){
            setMapped(position, i, completed.get(i));
        }
        HashList<Integer,AttachData> attachments = item.getAttachments();
        count = attachments == null ? 0 : attachments.size();
        setSlot58(position, count);
        for(int i = 0; i < count; ++i){
            AttachData attachData = attachments.getAt(i);
            setSlot51(position, i, attachData.getAttachId());
            setSlot52(position, i, attachData.getHDirId());
            setText53(position, i, attachData.getFileId());
            setText54(position, i, attachData.getFileName());
            setSlot55(position, i, attachData.getFileSize());
            setSlot56(position, i, attachData.getCreateTime());
            setSlot57(position, i, attachData.getSendUid());
            setText59(position, i, attachData.getSendDigitId());
        }
        // Reset to 0 so that a null handled-dates map stores 0 as the group count.
        count = 0;
        HashList<Integer,UniqueList<Integer>> map = item.getHandledDates();
        if(map != null) {
            count = map.size();
            // For map entry i, the key goes to position/40/i, the list length to position/41/i and
            // each date j to position/42/i/j. For example, position 0, group 1, second date is
            // stored at 0/42/1/1.
            for(int i = 0; i < count; ++i){
                UniqueList<Integer> list = map.getAt(i);
                setSlot40(position, i, map.keyAt(i));
                // A null list inside the map is stored with size 0 and no dates.
                int size = list != null ? list.size() : 0;
                for(int j = 0; j < size; j++){
                    setNested(position, i, j, list.get(j));
                }
                setSlot41(position, i, size);
            }
        }
        // The group count goes into /39/position, which getExtra reads back.
        setExtra(position, count);
    }

    /**
     * Each accessor below maps one field to a fixed key. When a key is absent, getters return
     * Bundle's defaults: 0 for ints, false for booleans and null for strings and arrays.
     */
    public void setStart(int v){
        m_bundle.putInt("/12/",v);
    }

    public int getStart(){
        return m_bundle.getInt("/12/");
    }

    public void setEnd(int v){
        m_bundle.putInt("/17/",v);
    }

    public int getEnd(){
        return m_bundle.getInt("/17/");
    }

    public void setPageSize(int value){
        m_bundle.putInt("/13/",value);
    }

    public int getPageSize(){
        return m_bundle.getInt("/13/");
    }

    public void setTotal(int value){
        m_bundle.putInt("/22/",value);
    }

    public int getTotal(){
        return m_bundle.getInt("/22/");
    }

    public void setPageIndex(int v){
        m_bundle.putInt("/23/",v);
    }

    public int getPageIndex(){
        return m_bundle.getInt("/23/");
    }

    /**
     * Titles are written only by fromTopicData and applyRecord, since putTitle is private;
     * getTitle reads them back.
     */
    private void putTitle(int position,String arg){
        m_bundle.putString("/1/" + position,arg);
    }

    public void setLimit(int position,int v){
        m_bundle.putInt("/15/"+position,v);
    }

    public int getLimit(int position){return m_bundle.getInt("/15/"+position);}

    public void setLevel(int position,int v){
        m_bundle.putInt("/24/"+position,v);
    }

    public int getLevel(int position){return m_bundle.getInt("/24/"+position);}

    public void setRank(int position,int v){
        m_bundle.putInt("/25/"+position,v);
    }

    public int getRank(int position){return m_bundle.getInt("/25/"+position);}

    /**
     * Status is written only through the factories and applyRecord, while the getter stays public
     * for the receiver.
     */
    private void setStatus(int position,int v){
        m_bundle.putInt("/16/"+position,v);
    }

    public int getStatus(int position){return m_bundle.getInt("/16/"+position);}

    public String getTitle(int position){
        return m_bundle.getString("/1/" + position);
    }

    public void setLabel(int position,String arg){
        m_bundle.putString("/5/" + position,arg);
    }

    public String getLabel(int position){return m_bundle.getString("/5/" + position);}

    private void setOwnerId(int position,int owner){m_bundle.putInt("/2/"+position,owner);}

    public int getOwnerId(int position){return m_bundle.getInt("/2/"+position);}

    private void setFlags(int position,int flags){m_bundle.putInt("/3/"+position,flags);}

    public int getFlags(int position){return m_bundle.getInt("/3/"+position);}

    /**
     * Item keys put the position before the field number, so position 0, index 3 gives 0/4/3,
     * which differs from the count key /18/0.
     */
    private void setSubItem(int position,int index,int item){m_bundle.putInt(position+"/4/"+index,item);}

    public int getSubItem(int position,int index){return m_bundle.getInt(position+"/4/"+index);}

    private void setCountA(int position,int count){m_bundle.putInt("/18/"+position,count);}

    public int getCountA(int position){return m_bundle.getInt("/18/"+position);}

    public void setIndex(int position, int index) {
        m_bundle.putInt("/7/"+position, index);
    }

    public int getIndex(int position) {
        return m_bundle.getInt("/7/"+position);
    }

    /**
     * Written only by applyRecord, from WorkTask.isFinished, under /21/position.
     */
    private void setEnabled(int position, boolean enabled) {
        m_bundle.putBoolean("/21/"+position, enabled);
    }

    /**
     * Count B records how many mapped items follow, under /8/position, and getMapped reads indices
     * 0 up to that count.
     */
    public void setCountB(int position, int index) {
        m_bundle.putInt("/8/"+position, index);
    }

    public int getCountB(int position) {
        return m_bundle.getInt("/8/"+position);
    }

    public void setMapped(int position, int index, int value) {
        m_bundle.putInt(position+"/9/"+index, value);
    }

    public int getMapped(int position,int index){return m_bundle.getInt(position+"/9/"+index);}

    private void setKind(int position, int index) {
        m_bundle.putInt("/20/"+position, index);
    }

    public int getKind(int position) {
        return m_bundle.getInt("/20/"+position);
    }

    /**
     * Base and bound hold start and end limits in the factories, and end time and max count in
     * applyRecord.
     */
    private void setBase(int position, int index) {
        m_bundle.putInt("/10/"+position, index);
    }

    public int getBase(int position) {
        return m_bundle.getInt("/10/"+position);
    }

    private void setBound(int position, int index) {
        m_bundle.putInt("/11/"+position, index);
    }

    public int getBound(int position) {
        return m_bundle.getInt("/11/"+position);
    }

    private void setExtra(int position, int count) {
        m_bundle.putInt("/39/"+position, count);
    }

    public int getExtra(int position) {
        return m_bundle.getInt("/39/"+position);
    }

    /**
     * The second argument is the group index and the third is the stored value, so setSlot40(0, 2,
     * k) puts map key k under 0/40/2.
     */
    private void setSlot40(int position, int slot40, int slot44) {
        m_bundle.putInt(position+"/40/"+slot40, slot44);
    }

    public int getSlot40(int position, int slot40) {
        return m_bundle.getInt(position+"/40/"+slot40);
    }

    private void setSlot41(int position, int slot40, int size) {
        m_bundle.putInt(position+"/41/"+slot40, size);
    }

    public int getSlot41(int position, int slot40) {
        return m_bundle.getInt(position+"/41/"+slot40);
    }

    /**
     * Uses a three-part key, position/42/group/item, so dates from different groups and positions
     * stay apart; position 1, group 0, item 4 is 1/42/0/4.
     */
    private void setNested(int position, int slot40, int slot41, int slot44) {
        m_bundle.putInt(position+"/42/"+slot40+"/"+slot41, slot44);
    }

    public int getNested(int position, int slot40, int slot41) {
        return m_bundle.getInt(position+"/42/"+slot40+"/"+slot41);
    }

    /**
     * Message-wide flags and values from /26/ to /32/ have no position suffix, so a request holds
     * only one of each.
     */
    public void setFlag26(int flag26){
        m_bundle.putInt("/26/", flag26);
    }

    public int getFlag26(){
        return m_bundle.getInt("/26/");
    }

    public void setFlag27(boolean flag27){
        m_bundle.putBoolean("/27/",flag27);
    }

    public boolean getFlag27(){
        return m_bundle.getBoolean("/27/");
    }

    public void setFlag28(boolean flag28){
        m_bundle.putBoolean("/28/",flag28);
    }

    public boolean getFlag28() {
        return m_bundle.getBoolean("/28/");
    }

    public void setValue29(int value29){
        m_bundle.putInt("/29/",value29);
    }

    public int getValue29(){
        return m_bundle.getInt("/29/");
    }

    public void setFlag30(boolean flag30){
        m_bundle.putBoolean("/30/",flag30);
    }

    public boolean getFlag30() {
        return m_bundle.getBoolean("/30/");
    }

    public void setFlag31(boolean flag31){
        m_bundle.putBoolean("/31/",flag31);
    }

    public boolean getFlag31() {
        return m_bundle.getBoolean("/31/");
    }

    public void setValue32(int value32) {
        m_bundle.putInt("/32/",value32);
    }

    public int getValue32() {
        return m_bundle.getInt("/32/");
    }

    /**
     * None of the factories above write slots 33 to 37; like the entry fields, they take a
     * position suffix.
     */
    public void setSlot33(int position,int slot33_i){
        m_bundle.putInt("/33/"+position,slot33_i);
    }

    public int getSlot33(int position) {
        return m_bundle.getInt("/33/"+position);
    }

    public void setSlot34(int position,int slot34_i){
        m_bundle.putInt("/34/"+position,slot34_i);
    }

    public int getSlot34(int position){
        return m_bundle.getInt("/34/"+position);
    }

    public void setText35(int position,String text35_i){
        m_bundle.putString("/35/"+position,text35_i);
    }

    public String getText35(int position) {
        return m_bundle.getString("/35/"+position);
    }

    public void setText36(int position,String text36_i){
        m_bundle.putString("/36/"+position,text36_i);
    }

    public String getText36(int position) {
        return m_bundle.getString("/36/"+position);
    }

    public void setSlot37(int position,int slot37_i){
        m_bundle.putInt("/37/"+position,slot37_i);
    }

    public int getSlot37(int position) {
        return m_bundle.getInt("/37/"+position);
    }

    /**
     * Flags 38, 43, 44, 45 and 48 are message-wide booleans; each reads false when unset.
     */
    public void setFlag38(boolean flag38){
        m_bundle.putBoolean("/38/",flag38);
    }

    public boolean getFlag38() {
        return m_bundle.getBoolean("/38/");
    }

    public void setFlag43(boolean flag43){
        m_bundle.putBoolean("/43/",flag43);
    }

    public boolean getFlag43() {
        return m_bundle.getBoolean("/43/");
    }

    public void setFlag44(boolean flag44){
        m_bundle.putBoolean("/44/",flag44);
    }

    public boolean getFlag44() {
        return m_bundle.getBoolean("/44/");
    }

    public void setFlag45(boolean flag45){
        m_bundle.putBoolean("/45/",flag45);
    }

    public boolean getFlag45() {
        return m_bundle.getBoolean("/45/");
    }

    public void setIntArray46(int[] array46){
        m_bundle.putIntArray("/46/",array46);
    }

    public int[] getIntArray46(){
        return m_bundle.getIntArray("/46/");
    }

    public void setFlag48(boolean flag48){
        m_bundle.putBoolean("/48/",flag48);
    }

    public boolean getFlag48() {
        return m_bundle.getBoolean("/48/");
    }

    public void setIntArray47(int[] array47){
        m_bundle.putIntArray("/47/",array47);
    }

    public int[] getIntArray47(){
        return m_bundle.getIntArray("/47/");
    }

    /**
     * The attachment count key puts the position first with nothing after it, for example 2/58/
     * for position 2.
     */
    public void setSlot58(int position,int slot58_i){
        m_bundle.putInt(position+"/58/",slot58_i);
    }

    public int getSlot58(int position) {
        return m_bundle.getInt(position+"/58/");
    }

    /**
     * Per-attachment keys follow the pattern position/5x/index. These setters are public, so
     * callers can fill attachments without applyRecord as long as they also set the count through
     * setSlot58.
     */
    public void setSlot51(int position,int position2,int slot51_i){
        m_bundle.putInt(position+"/51/"+ position2,slot51_i);
    }

    public int getSlot51(int position,int position2) {return m_bundle.getInt(position+"/51/"+ position2);}

    public void setSlot52(int position,int position2,int slot52_i){
        m_bundle.putInt(position+"/52/"+ position2,slot52_i);
    }

    public int getSlot52(int position,int position2) {
        return m_bundle.getInt(position+"/52/"+ position2);
    }

    public void setText53(int position,int position2,String text53_i){
        m_bundle.putString(position+"/53/"+ position2,text53_i);
    }

    public String getText53(int position,int position2) {
        return m_bundle.getString(position+"/53/"+ position2);
    }

    public void setText54(int position,int position2,String text54_i){
        m_bundle.putString(position+"/54/"+ position2,text54_i);
    }

    public String getText54(int position,int position2) {
        return m_bundle.getString(position+"/54/"+ position2);
    }

    public void setSlot55(int position,int position2,int slot55_i){
        m_bundle.putInt(position+"/55/" + position2,slot55_i);
    }

    public int getSlot55(int position,int position2) {
        return m_bundle.getInt(position+"/55/"+ position2);
    }

    public void setSlot56(int position,int position2,int slot56_i){
        m_bundle.putInt(position+"/56/" + position2,slot56_i);
    }

    public int getSlot56(int position,int position2) {
        return m_bundle.getInt(position+"/56/"+ position2);
    }

    public void setSlot57(int position,int position2,int slot57_i){
        m_bundle.putInt(position+"/57/" + position2,slot57_i);
    }

    public int getSlot57(int position,int position2) { return m_bundle.getInt(position+"/57/"+ position2); }

    public void setText59(int position,int position2,String text59_i){
        m_bundle.putString(position+"/59/"+ position2,text59_i);
    }

    public String getText59(int position,int position2) {
        return m_bundle.getString(position+"/59/"+ position2);
    }

    public void setText49(String text) {
        m_bundle.putString("/49/", text);
    }

    public String getText49() {
        return m_bundle.getString("/49/");
    }

    /**
     * The whole string array is stored under /50/, and the getter returns null if it was never
     * set.
     */
    public void setStringArray50(String[] array){
        m_bundle.putStringArray("/50/",array);
    }

    public String[] getStringArray50(){
        return m_bundle.getStringArray("/50/");
    }

    public void setText60(String string){
        m_bundle.putString("/60/",string);
    }

    public String getText60(){
        return m_bundle.getString("/60/");
    }

    public void setValue61(int value61){
        m_bundle.putInt("/61/",value61);
    }

    public int getValue61(){
        return m_bundle.getInt("/61/");
    }

    /**
     * /62/ is the message-wide slot that many factories fill with a topic id, type or folder;
     * fromTopicData, fromTopicList and fromTopicItems put the item's selected index there.
     */
    public void setValue62(int value){
        m_bundle.putInt("/62/",value);
    }

    public int getValue62(){
        return m_bundle.getInt("/62/");
    }

    public void setFlag63(boolean flag){
        m_bundle.putBoolean("/63/",flag);
    }

    /**
     * The explicit false matches Bundle's own default for an absent boolean.
     */
    public boolean getFlag63(){
        return m_bundle.getBoolean("/63/",false);
    }

    /**
     * Slot 64 is per-position like /15/, but none of the factories write it.
     */
    public void setSlot64(int position,int item){
        m_bundle.putInt("/64/"+position,item);
    }

    public int getSlot64(int position) {
        return m_bundle.getInt("/64/"+position);
    }

    public void setValue65(int value){
        m_bundle.putInt("/65/",value);
    }

    public int getValue65(){
        return m_bundle.getInt("/65/");
    }
}
