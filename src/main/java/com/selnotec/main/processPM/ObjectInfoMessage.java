/*
 * Carries per-position object data in the inherited m_bundle, under string keys made of a field
 * number, a slash and a position, such as "11/3" for the name at position 3. create and the
 * createWithText variants build outgoing messages with the what value 2 and the reason as
 * sub-command, and fromBundle rewraps a received Bundle. Most fields have a public setter and
 * getter pair. The nested entries per position, and the attribute list per entry, are written only
 * by loadItems, under keys such as "70/3,1" and "77/3,1,0". Absent keys read as the Bundle
 * defaults (0, false, null) unless a getter names another default.
 */
package com.selnotec.main.processPM;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.ItemData;
import com.selnotec.main.objects.ObjectOptions;
import com.selnotec.main.objmgr.StateManager;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ObjectInfoMessage extends TypedProcessMessage {
    /**
     * Both constructors are private, so instances come only from create, the createWithText
     * variants and fromBundle.
     */
    private ObjectInfoMessage(int what) {
        super(what);
    }

    private ObjectInfoMessage(Bundle bundle) {
        super(bundle);
    }

    /**
     * Passes 2 as the what value to the superclass, then stores reason as the sub-command; callers
     * add per-position fields to the returned message afterwards.
     */
    public static ObjectInfoMessage create(int reason) {
        ObjectInfoMessage message=new ObjectInfoMessage(2);
        message.setSubCMD(reason);
        return message;
    }

    public static ObjectInfoMessage fromBundle(Bundle bundle) {
        return new ObjectInfoMessage(bundle);
    }
    /**
     * Same as createWithTextAndFlag with the flag false, so getPrimaryFlag reads false on the
     * result.
     */
    public static ObjectInfoMessage createWithText(int reason, String text) {
        return createWithTextAndFlag(reason,text,false);
    }
    /**
     * Built on create, which has already set the sub-command to reason. The text goes through
     * setItemInfo at position 0, so it must be a hash key from which ChatTarget.parseHashKey
     * returns at least two ints.
     */
    public static ObjectInfoMessage createWithTextAndFlag(int reason, String text,boolean primaryFlag) {
        ObjectInfoMessage message=create(reason);
        message.setSubCMD(reason);
        message.setItemInfo(0,text);
        message.setPrimaryFlag(primaryFlag);
        return message;
    }
    /**
     * Private; only loadItems writes pair flags, one per entry under "90/position,subPosition".
     * getPairFlag reads false for an entry that was never written.
     */
    private void setPairFlag(int position,int subPosition, boolean useFlag){
        m_bundle.putBoolean("90/"+position+","+subPosition,useFlag);
    }

    public boolean getPairFlag(int position,int subPosition){
        return m_bundle.getBoolean("90/"+position+","+subPosition);
    }
    /**
     * Message-wide flag under "68/", with no position in the key; getPrimaryFlag reads false when
     * it is unset.
     */
    public void setPrimaryFlag(boolean primaryFlag){
        m_bundle.putBoolean("68/",primaryFlag);
    }

    public boolean getPrimaryFlag(){
        return m_bundle.getBoolean("68/",false);
    }
    /**
     * Message-wide value under "30/"; getLevel returns 1, not 0, when the key was never written.
     */
    public void setLevel(int level){
        m_bundle.putInt("30/",level);
    }
    public int getLevel(){
        return m_bundle.getInt("30/",1);
    }
    /**
     * The first two ints parsed from hashKey go to "1/position" and "2/position", and the unparsed
     * key goes to "5/position". For position 0 the keys written are "1/0", "2/0" and "5/0";
     * getText returns the raw key.
     */
    public void setItemInfo(int position, String hashKey){
        int[] params = ChatTarget.parseHashKey(hashKey);
        m_bundle.putInt("1/"+position, params[0]);
        m_bundle.putInt("2/"+position, params[1]);
        m_bundle.putString("5/"+position, hashKey);
    }
    /**
     * Flattens itemsList into entries under position. "69/position" holds the entry count. Entry i
     * gets its item id, pair flag, six strings and a count, then its attribute count under
     * "76/position,i". Attribute j gets an int key under "77/position,i,j" and its text under
     * "78/position,i,j". Example: for two items at position 0, where the first has three
     * attributes, the code writes 69/0=2 and 77/0,0,0 through 77/0,0,2. A null list writes a
     * capacity of 0 and nothing else. manager and each item's attribute list are dereferenced once
     * per entry, so they must be non-null whenever the list has items.
     */
    public void loadItems(int position,@Nullable HashList<Integer,ItemData> itemsList, StateManager manager){

        int count = itemsList==null?0:itemsList.size();
        // The count is stored before the entries, so a reader can walk subPosition from 0 to
        // getCapacity(position) - 1.
        setCapacity(position, count);
        for (int i = 0; i < count; i++) {
            ItemData data = itemsList.getAt(i);
            setSubValue(position, i, data.getItemId());
            // Looked up by item id; a null result makes the pair flag false.
            ObjectOptions info = manager.getObject(data.getItemId());
            // set when the object is known and has any of these states
            boolean useFlag = info!=null&&(info.isHidden()||info.isSelected()||info.isExpanded()||info.isPinned()||info.isLocked())||(info!=null&&info.isEnabled());
            setPairFlag(position,i,useFlag);
            setSubText(position, i, data.getInfoName());
            setSubLabel(position,i,data.getName());
            setSubNumber(position, i, data.getCount());
            setSubTitle(position, i, data.getPath());
            setSubDetail(position, i, data.getTitle());
            setSubNote(position, i, data.getUrl());
            // keyAt(j) and getAt(j) are paired by the same index j. The key becomes the triple
            // value and the value becomes the triple text, so the two stay aligned for each
            // attribute.
            HashList<Integer,String> attributes = data.getAttributes();
            int length = attributes.size();
            setSubCount(position, i, length);
            for (int j = 0; j < length; j++) {
                setTripleValue(position,i,j,attributes.keyAt(j));
                setTripleText(position,i,j,attributes.getAt(j));
            }
        }
    }
    /**
     * Reads the same "1/" key as getItemWidth, so both return params[0] from setItemInfo's parsed
     * hash key, or 0 if setItemInfo never ran for this position.
     */
    public int getWidth(int position) {
        return m_bundle.getInt("1/"+position);
    }
    /**
     * Reads the same "2/" key as getItemHeight, so both return params[1] from the parsed hash key,
     * or 0 when unset.
     */
    public int getHeight(int position) {
        return m_bundle.getInt("2/"+position);
    }
    /**
     * Returns the raw hash key that setItemInfo stored, or null if none was stored.
     */
    public String getText(int position){
        return m_bundle.getString("5/"+position);
    }
    public int getItemWidth(int position) {
        return m_bundle.getInt("1/"+position);
    }
    public int getItemHeight(int position) {
        return m_bundle.getInt("2/"+position);
    }
    public void setTitle(int position,String title){
        m_bundle.putString("3/"+position,title);
    }
    public String getTitle(int position){
        return m_bundle.getString("3/"+position);
    }
    /**
     * No setter in this class writes "4/", so this reads 0 unless the Bundle arrived through
     * fromBundle with that key present.
     */
    public int getOrder(int position){
        return m_bundle.getInt("4/"+position);
    }
    public void setSubtitle(int position,String subtitle){
        m_bundle.putString("39/"+position,subtitle);
    }
    public String getSubtitle(int position){
        return m_bundle.getString("39/"+position);
    }
    public void setVisible(int position,boolean visible){
        m_bundle.putBoolean("66/" +position, visible);
    }
    public boolean isVisible(int position){
        return m_bundle.getBoolean("66/" +position);
    }
    public void setSize(int position, int size){
        m_bundle.putInt("6/" +position, size);
    }
    public int getSize(int position){
        return m_bundle.getInt("6/" +position);
    }
    public void setDescription(int position, String description){
        m_bundle.putString("7/" +position, description);
    }
    public String getDescription(int position){
        return m_bundle.getString("7/" +position);
    }
    /**
     * The position is appended twice by string concatenation, so position 3 maps to "8/33" and
     * position 11 to "8/1111". getUrl builds the key the same way, and a doubled string is
     * distinct for distinct positions, so two positions never share a url key.
     */
    public void setUrl(int position, String url){
        m_bundle.putString("8/" +position+position, url);
    }
    public String getUrl(int position){
        return m_bundle.getString("8/" +position+position);
    }
    public void setImageUrl(int position,String imageUrl){
        m_bundle.putString("9/"+position,imageUrl);
    }
    public String getImageUrl(int position){
        return m_bundle.getString("9/"+position);
    }
    public void setIconUrl(int position,String iconUrl){
        m_bundle.putString("32/"+position,iconUrl);
    }
    public String getIconUrl(int position){
        return m_bundle.getString("32/"+position);
    }
    /**
     * The link is kept under "46/", apart from setUrl's "8/" key, so a link and a url at the same
     * position don't overwrite each other.
     */
    public void setLink(int position,String url){
        m_bundle.putString("46/"+position,url);
    }
    public String getLink(int position){
        return m_bundle.getString("46/"+position);
    }
    public void setName(int position, String name){
        m_bundle.putString("11/" +position, name);
    }
    public String getName(int position){
        return m_bundle.getString("11/" +position);
    }
    public void setNickname(int position, String nickname){
        m_bundle.putString("12/" +position, nickname);
    }
    public String getNickname(int position ){
        return m_bundle.getString("12/" +position);
    }
    public void setRank(int position, int rank){
        m_bundle.putInt("13/" +position, rank);
    }
    public int getRank(int position){
        return m_bundle.getInt("13/" +position);
    }
    public void setLevelCode(int position,int levelCode){
        m_bundle.putInt("51/"+position,levelCode);
    }
    public int getLevelCode(int position){
        return m_bundle.getInt("51/"+position);
    }
    public void setScore(int position,int score){
        m_bundle.putInt("14/" +position, score);
    }
    public int getScore(int position){
        return m_bundle.getInt("14/" +position);
    }

    public void setRemark(int position,String remark){
        m_bundle.putString("16/" +position, remark);
    }
    public String getRemark(int position){
        return m_bundle.getString("16/" +position);
    }
    public void setAvatar(int position,String url){
        m_bundle.putString("82/" +position, url);
    }
    public String getAvatar(int position){
        return m_bundle.getString("82/" +position);
    }
    /**
     * Stored with putStringArrayList under "83/position"; getMembers returns null when no list was
     * stored for that position.
     */
    public void setMembers(int position,ArrayList<String> members){
        m_bundle.putStringArrayList("83/" +position,members);
    }
    public ArrayList<String> getMembers(int position){
        return m_bundle.getStringArrayList("83/" +position);
    }
    public void setWeight(int position,int weight){
        m_bundle.putInt("17/" +position,weight);
    }
    public int getWeight(int position){
        return m_bundle.getInt("17/" +position);
    }
    public boolean isEnabled(int position){
        return m_bundle.getBoolean("18/" +position);
    }
    public void setEnabled(int position, boolean enabled){
        m_bundle.putBoolean("18/" +position, enabled);
    }
    public String getCaption(int position){ return m_bundle.getString("19/" +position); }
    public void setCaption(int position, String caption){ m_bundle.putString("19/" +position,caption); }
    public void setLocked(int position,boolean locked){
        m_bundle.putBoolean("94/" +position,locked);
    }
    public void setOwner(int position,String owner){
        m_bundle.putString("93/" +position,owner);
    }
    public String getOwner(int position){
        return m_bundle.getString("93/" +position);
    }
    /**
     * The explicit default of 0 matches what an absent int key gives anyway.
     */
    public int getPriority(int position){return m_bundle.getInt("25/"+position,0);}
    public void setPriority(int position,int priority){m_bundle.putInt("25/" +position,priority);}
    public int getStatus(int position){return m_bundle.getInt("21/" +position);}
    public void setStatus(int position,int status){m_bundle.putInt("21/" +position,status);}
    /**
     * Start and end values are plain ints under "56/" and "57/" and read 0 when absent; nothing
     * here ties the two together or checks their order.
     */
    public int getStartTime(int position){return m_bundle.getInt("56/" +position);}
    public void setStartTime(int position,int startTime){ m_bundle.putInt("56/" +position,startTime);return;}
    public int getEndTime(int position){return m_bundle.getInt("57/" +position);}
    public void setEndTime(int position,int endSecs){ m_bundle.putInt("57/" +position,endSecs);return;}
    public boolean isMuted(int position){
        return m_bundle.getBoolean("92/" +position);
    }
    public void setMuted(int position,boolean settingMuted){
        m_bundle.putBoolean("92/" +position,settingMuted);
    }
    /**
     * Reads false when the flag was never set for this position.
     */
    public boolean isHidden(int position){
        return m_bundle.getBoolean("22/" +position,false);
    }
    public void setHidden(int position,boolean hidden){
        m_bundle.putBoolean("22/" +position,hidden);
    }
    public int getSortOrder(int position){return m_bundle.getInt("33/" +position,0);}
    public void setSortOrder(int position,int sortOrder){m_bundle.putInt("33/" +position,sortOrder);}
    public int getTotal(int position){return m_bundle.getInt("41/" +position);}
    public void setTotal(int position,int total){ m_bundle.putInt("41/" +position,total);return;}

    /**
     * Message-wide like the level: keyed "26/" with no position, unlike the per-position fields
     * around it.
     */
    public int getGlobalCount(){return m_bundle.getInt("26/");}
    public void setGlobalCount(int count){m_bundle.putInt("26/",count);}
    public boolean isChecked(int position){return m_bundle.getBoolean("27/" +position,false);}
    public void setChecked(int position,boolean checked){m_bundle.putBoolean("27/" +position,checked);}
    public boolean isPinned(int position){return m_bundle.getBoolean("91/" +position);}
    public void setPinned(int position,boolean pinned){m_bundle.putBoolean("91/" +position,pinned);}
    /**
     * A single byte under "23/"; getByte yields 0 when the key is absent.
     */
    public byte getKind(int position){return m_bundle.getByte("23/" +position);}
    public void setKind(int position,byte kind){m_bundle.putByte("23/" +position,kind);}
    public boolean isSelected(int position){return m_bundle.getBoolean("81/" +position);}
    public void setSelected(int position,boolean selected){m_bundle.putBoolean("81/" +position,selected);}
    public boolean isExpanded(int position){return m_bundle.getBoolean("85/" +position);}
    public void setExpanded(int position,boolean expanded){m_bundle.putBoolean("85/" +position,expanded);}
    public int getColor(int position){return m_bundle.getInt("67/" +position);}
    public void setColor(int position,int color){m_bundle.putInt("67/" +position, color);}

    public void setDepth(int position, int depth){m_bundle.putInt("28/" +position, depth);}
    public int getDepth(int position){return m_bundle.getInt("28/" +position);}
    public void setRead(int position, boolean read){m_bundle.putBoolean("29/" +position, read);}
    public boolean isRead(int position){return m_bundle.getBoolean("29/" +position);}
    public void setBadgeCount(int position, int badgeCount){m_bundle.putInt("34/" +position, badgeCount);}
    public int getBadgeCount(int position){return m_bundle.getInt("34/" +position);}
    public void setNote(int position, String note){m_bundle.putString("49/" +position, note);}
    public String getNote(int position){return m_bundle.getString("49/" +position);}
    public void setMaxCount(int position, int count){m_bundle.putInt("38/" +position,count);}
    public int getMaxCount(int position){return m_bundle.getInt("38/" +position);}
    public void setMinCount(int position, int count){m_bundle.putInt("40/" +position,count);}
    public int getMinCount(int position){return m_bundle.getInt("40/" +position);}

    public void setTier(int position,int tier){m_bundle.putInt("44/"+position,tier);}
    /**
     * Returns 2 when no tier was set, unlike the 0 that most int getters here return.
     */
    public int getTier(int position){return m_bundle.getInt("44/"+position,2);}
    public void setGroupId(int position,int id){
        m_bundle.putInt("47/" +position,id);
    }
    public int getGroupId(int position){
        return m_bundle.getInt("47/" +position);
    }
    public void setLimit(int position, int limit){m_bundle.putInt("59/" +position, limit);}
    public int getLimit(int position){return m_bundle.getInt("59/" +position);}

    public void setMarked(int position, boolean marked){m_bundle.putBoolean("64/" +position,marked);}
    public boolean isMarked(int position){return m_bundle.getBoolean("64/" +position);}
    public void setSlot(int position,int slotId){
        m_bundle.putInt("65/" +position,slotId);
    }
    /**
     * Returns -1 when no slot was set, so callers can tell an unset slot from slot id 0.
     */
    public int getSlot(int position){
        return m_bundle.getInt("65/" +position,-1);
    }

    /**
     * Private, and written only by loadItems, so getCapacity reads 0 both for an empty list and
     * for a position that loadItems never filled.
     */
    private void setCapacity(int position,int count){
        m_bundle.putInt("69/" +position,count);
    }
    public int getCapacity(int position){
        return m_bundle.getInt("69/" +position,0);
    }

    /**
     * Sub keys append ",subPosition" after the position: position 2, entry 5 gives "70/2,5". The
     * comma keeps (1,12) and (11,2) apart, which plain concatenation would merge into "112".
     */
    private void setSubValue(int position, int subPosition, int value) {
        m_bundle.putInt("70/" + position+","+subPosition, value);
    }
    public int getSubValue(int position, int subPosition) {
        return m_bundle.getInt("70/" + position+","+subPosition);
    }
    private void setSubText(int position, int subPosition, String text) {
        m_bundle.putString("71/" + position+","+subPosition, text);
    }
    /**
     * The only sub-entry getter with an explicit default: it returns "" rather than null for an
     * unwritten entry.
     */
    public String getSubText(int position, int subPosition) {
        return m_bundle.getString("71/"+position+","+subPosition,"");
    }
    private void setSubNumber(int position, int subPosition, int value) {
        m_bundle.putInt("72/"+position+","+subPosition, value);
    }
    public int getSubNumber(int position, int subPosition){
        return m_bundle.getInt("72/"+position+","+subPosition);
    }
    private void setSubLabel(int position,int subPosition,String text){
        m_bundle.putString("80/"+position+","+subPosition,text);
    }
    public String getSubLabel(int position, int subPosition){
        return m_bundle.getString("80/"+position+","+subPosition);
    }
    private void setSubTitle(int position, int subPosition, String title) {
        m_bundle.putString("73/" + position+","+subPosition, title);
    }
    public String getSubTitle(int position, int subPosition) {
        return m_bundle.getString("73/"+position+","+subPosition);
    }
    private void setSubDetail(int position, int subPosition, String description) {
        m_bundle.putString("74/" + position+","+subPosition, description);
    }
    public String getSubDetail(int position, int subPosition) {
        return m_bundle.getString("74/"+position+","+subPosition);
    }
    private void setSubNote(int position, int subPosition, String note) {
        m_bundle.putString("75/" + position+","+subPosition, note);
    }
    public String getSubNote(int position, int subPosition) {
        return m_bundle.getString("75/"+position+","+subPosition);
    }
    /**
     * Holds the attribute count for entry subPosition, which bounds deepPosition for
     * getTripleValue and getTripleText.
     */
    private void setSubCount(int position, int subPosition, int count) {
        m_bundle.putInt("76/" + position + "," + subPosition, count);
    }
    public int getSubCount(int position, int subPosition) {
        return m_bundle.getInt("76/"+position+","+subPosition);
    }
    /**
     * Triple keys add a second comma: position 0, entry 1, attribute 2 gives "77/0,1,2". The value
     * stored is the attribute's key from the item's attribute list.
     */
    private void setTripleValue(int position, int subPosition,int deepPosition, int value) {
        m_bundle.putInt("77/" + position + "," + subPosition + "," + deepPosition, value);
    }

    public int getTripleValue(int position, int subPosition,int deepPosition) {
        return m_bundle.getInt("77/" + position + "," + subPosition + "," + deepPosition);
    }
    /**
     * Stored under "78/" at the same triple index as the matching value, holding the attribute's
     * text.
     */
    private void setTripleText(int position, int subPosition,int deepPosition, String text) {
        m_bundle.putString("78/"+ position + "," + subPosition + "," + deepPosition, text);
    }

    public String getTripleText(int position, int subPosition,int deepPosition) {
        return m_bundle.getString("78/" + position + "," + subPosition + "," + deepPosition);
    }
    public void setMode(int position, byte mode) {
        m_bundle.putByte("79/" + position, mode);
    }
    /**
     * Returns byte 0 when no mode was set for the position.
     */
    public byte getMode(int position) {
        return m_bundle.getByte("79/" + position,(byte)0);
    }
    /**
     * The key is "source" followed directly by the position, such as "source4", not the
     * number-slash form. It cannot collide with the numbered keys, because those start with a
     * digit.
     */
    public void setSourceId(int position, int sourceId){
        m_bundle.putInt("source"+position, sourceId);
    }
    public int getSourceId(int position){
        return m_bundle.getInt("source"+position);
    }
    public void setTag(int position, String tag){
        m_bundle.putString("84/"+position, tag);
    }
    public String getTag(int position){
        return m_bundle.getString("84/"+position);
    }
    /**
     * The allowed, blocked and archived flags each have their own key (87, 88, 89) and read false
     * when unset.
     */
    public void setAllowed(int position, boolean allowed){
        m_bundle.putBoolean("87/"+position, allowed);
    }
    public boolean isAllowed(int position){
        return m_bundle.getBoolean("87/"+position);
    }
    public void setBlocked(int position, boolean blocked){
        m_bundle.putBoolean("88/"+position, blocked);
    }
    public boolean isBlocked(int position){
        return m_bundle.getBoolean("88/"+position);
    }
    public void setArchived(int position, boolean archived){
        m_bundle.putBoolean("89/"+position, archived);
    }
    public boolean isArchived(int position){
        return m_bundle.getBoolean("89/"+position);
    }
}
