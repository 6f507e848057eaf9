/*
 * One app entry inside a group. It stores the group id and looks up the app's WebAppObject from
 * the object manager by item id. It keeps counters, ordering values and the head image path and
 * label. pushUpdate sends this single entry to the server as an AppBoardMessage with subcommand
 * 12, and it hides unread counts for roaming users in the same way that ItemGroup does for a whole
 * folder.
 */
package com.selnotec.main.objects;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.processPM.AppBoardMessage;

public class ItemEntry {

    private WebAppObject info = null;
    private int id = -1;

    private int flag = 0;
    private int peak = 0;
    private int count = 0;
    private int sortIndex = -1;
    private int index = -1;
    private int status = 1;
    private int position = -1;
    private int extra = 0;

    private String imagePath = "";
    private String label = null;

    public ItemEntry(int groupId, int itemId) {
        // getId returns the group id; the item id is used only to look up the app info.
        id = groupId;
        info = CoService.getInstance().getObjectManager().getExtra(itemId);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int order) {
        index = order;
    }

    /**
     * Keeps the largest size seen so far; smaller values are ignored.
     */
    public void recordPeak(int size) {
        if (size > peak)
            peak = size;
    }

    public void setSortIndex(int order) {
        sortIndex = order;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public int getId() {
        return id;
    }

    public void setExtra(int v) {
        extra = v;
    }

    public int getExtra() {
        return extra;
    }

    public void setFlag(int enable) {
        flag = enable;
    }

    public int getFlag() {
        return flag;
    }

    @NonNull
    public WebAppObject getInfo() {
        return info;
    }

    public void setCount(int v) {
        count = v;
    }

    public void addCount(int v) {
        count += v;
        // The count never goes below 0: with a count of 2, addCount(-5) leaves 0.
        if (count < 0)
            count = 0;
    }

    public int getTotal() {
        // The total, which is also used as the unread number, adds extra on top of count.
        return count + extra;
    }

    public int getCount() {
        return count;
    }

    public void setPosition(int pos) {
        position = pos;
    }

    public int getPosition() {
        return position;
    }

    public void setStatus(int flag) {
        status = flag;
    }

    public int getStatus() {
        return status;
    }

    // builds "<first byte - 1>/<second byte as three digits>.jpg"
    public void setImageFromBytes(byte[] param) {

        if (param == null || param.length == 0) {
            imagePath = null;
        } else {
            // Needs at least two bytes; for example {3, 7} gives "2/007.jpg". A null or empty
            // array sets the path to null, not to "".
            imagePath = (param[0] - 1) + "/" + String.format("%03d", param[1]) + ".jpg";
        }
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String str) {

        if (TextUtils.isEmpty(str)) {
            // Null or empty input stores "", so after this call getLabel does not return null.
            label = "";
        } else {
            label = str;
            str.lastIndexOf('/');
        }
    }

    public void pushUpdate() {

        GroupDetail self = CoService.getInstance().getCurrentUser();

        // A roaming user has sequence 0, is not verified, and does not have this group in their
        // member set.
        boolean isRoamingUser = self.getSequence() == 0 && !self.getVerified() && !self.getMemberSet().contains(getId());

        AppBoardMessage msg = AppBoardMessage.ofSubCmd(12);

        msg.setEnterpriseId(0, id);
        msg.setAppHashkey(0, info.getHashKey());

        msg.setAppShow(0, flag == 1);
        msg.setPersonalApp(0, status == 1);

        msg.setAppType(0, info.getDisplayOrder());
        msg.setAppOrder(0, sortIndex);
        msg.setGid(0, index);
        msg.setName(0, info.getName());

        // Roaming users see 0 unread unless the entry's status is 1.
        if (isRoamingUser && getStatus() != 1)
            msg.setNotReadNum(0, 0);
        else
            msg.setNotReadNum(0, getTotal());

        msg.setSendId(0, position);

        msg.setImageIco(0, info.getIconName());
        msg.setSelfIconUrl(0, info.getAppPath());

        msg.setSendDefaultHead(0, imagePath);

        msg.setSendSelfHead(0, label);

        // The dynamic id is the share group's sort order, and the share object is created if it
        // does not exist yet.
        msg.setDynamicId(0, CoService.getInstance().getObjectManager().getShareBG().getOrCreateObject(id).getSortOrder());

        msg.setAppIndexInOffice(0, info.getGroupIndex());

        CoService.getInstance().sendPmForced(msg);
    }
}
