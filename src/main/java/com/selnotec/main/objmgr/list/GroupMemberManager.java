/*
 * Keeps the member list of one group, identified by groupKey. Members are LevelItem objects from
 * the ItemViewCache base, grouped into one SellerTargetListItem view per level type.
 * applyGroupPacket rebuilds those views from a group packet. The registered handlers then update
 * member names, member flags, member details and a map of search results. Handlers on codes 11 and
 * 2 return early while groupKey is empty, and the code-9 handler drops any result whose search
 * string differs from filterKey. Grouped-list changes go out on "1/" and search-result changes on
 * "2/". Two static helpers show dialogs that queue remark-edit and remove-member requests.
 */
package com.selnotec.main.objmgr.list;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.processPM.SearchPM;
import com.selnotec.main.viewData.IndexedViewData2;
import com.selnotec.main.viewData.LevelItem;
import com.selnotec.main.viewData.SellerTargetListItem;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.LinkedList;

public class GroupMemberManager extends ItemViewCache<LevelItem>
{
    /**
     * Only stored and returned here.
     */
    private int sortType = 0;
    /**
     * createMemberItem gives the item with this index an id of 99 instead of 0. Items built before
     * the index is set keep their id.
     */
    private int selectedIndex = -1;

    private String groupKey = "";
    // it is object id
    private int ownerId = -1;
    /**
     * Copied from value26 of the group packet. isAdminRank treats ranks 3 and 4 as admin.
     */
    private int userRank = 0;
    /**
     * Copied from value30 of the group packet. In the type-2 view, the member whose index equals
     * it is stored again through setItem.
     */
    private int hostId = -1;

    /**
     * A search result is kept only when this key is non-empty and equals the result's search
     * string.
     */
    private String filterKey = "";

    /**
     * Member id to name, filled by sub-command 44 on code 11.
     */
    private HashList<Integer, String> memberNames = new HashList<Integer, String>();
    /**
     * Search results in arrival order, keyed by item key. An entry's position here is the code
     * sent on "2/" when that member's details change.
     */
    private HashList<String, LevelItem> memberMap = new HashList<String, LevelItem>();
    /**
     * Ids present map to true. Any id never put reads false, the same as one stored as false.
     */
    private SparseBooleanArray memberFlags = new SparseBooleanArray();

    public GroupMemberManager()
    {
    }

    /**
     * The base-class factory hook delegates here so that createMemberItem carries the id-99 rule
     * for the selected index.
     */
    @Override
    protected LevelItem createItem(int index)
    {
        return createMemberItem(index);
    }

    /**
     * The binding hook forwards to onMemberItemLoaded, which does nothing unless a subclass
     * overrides it.
     */
    @Override
    protected void bindItem(LevelItem item)
    {
        onMemberItemLoaded(item);
    }

    protected void onMemberItemLoaded(LevelItem item)
    {
    }

    @Override
    protected IndexedViewData2<LevelItem> createView(int position)
    {
        return createMemberGroup(position);
    }

    public void setSelectedIndex(int index)
    {
        selectedIndex = index;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public String getGroupKey()
    {
        return groupKey;
    }

    /**
     * Stores key as groupKey, the value every code-11 and code-2 message is checked against.
     */
    public void onMemberDelete(String key)
    {
        this.groupKey = key;
    }

    public String getMemberName(int idx)
    {
        return memberNames.get(Integer.valueOf(idx));
    }

    public boolean isMemberFlagged(int idx)
    {
        return memberFlags.get(idx);
    }

    public boolean isAdminRank()
    {
        return (userRank == 4 || userRank == 3);
    }

    public int getHostId()
    {
        return hostId;
    }

    public HashList<String, LevelItem> getMemberMap()
    {
        return memberMap;
    }

    public int getSortType()
    {
        return sortType;
    }

    public void setFilterKey(String key)
    {
        filterKey = key;
    }

    public int getGroupType()
    {
        // Returns -1 while there is no group key; otherwise the type parsed from the key, which
        // the code-11 handler requires to be 1.
        if (TextUtils.isEmpty(groupKey))
        {
            return -1;
        }

        return ChatTarget.parseType(groupKey);
    }

    public int getOwnerId()
    {
        return ownerId;
    }

    protected LevelItem createMemberItem(int index)
    {
        int id = 0;

        if (selectedIndex == index)
        {
            id = 99;
        }

        return new LevelItem(id, index);
    }

    protected SellerTargetListItem createMemberGroup(int position)
    {
        return new SellerTargetListItem(position);
    }

    public void setSortType(int sortType)
    {
        this.sortType = sortType;
    }

    public int getGroupSize(int level)
    {
        SellerTargetListItem sellerList = (SellerTargetListItem) getView(level);
        // A missing view counts as size 0.
        if (sellerList == null) { return 0; }

        return sellerList.size();
    }

    /**
     * Scans the views in order, comparing key with each item's index as text, and returns {view,
     * item in view, flat position}, or null if nothing matches. The flat position adds one row per
     * view up to and including this one. For example, with views of 3 and 2 items, the first item
     * of view 1 gives 3 + 1 + 0 + 1 = 5.
     */
    public int[] findMemberPosition(String key)
    {
        int level;
        int count = viewCache.size();
        if (count == -1) { return null; }

        int sum = 0;

        for (int i = 0; i < count; i++)
        {
            level = viewCache.getAt(i).size();

            sum += level;
            for (int j = 0; j < level; j++)
            {
                if (key != null && key.equals("" + viewCache.getAt(i).getItemAt(j).getIndex()))
                {
                    return new int[]
                            { i, j, sum - level + i + j + 1 };
                }
            }
        }

        return null;
    }

    /**
     * Loads the member lists of the group packet into the manager.
     *
     * @param pp
     *            It is a processing packet.
     * @param notify
     *            If you want to notify the list view, pass it true.
     */
    public void applyGroupPacket(ProcessPacket pp, boolean notify)
    {
        int groupType = pp.getType();

        StringBuilder result = new StringBuilder("testSortManager, GroupMemberSpListFG, groupType= " + groupType
                + ", isMemberListGroup= " + pp.isFlag7() + ", userRank= " + pp.getValue26());

        // Without flag7 only the log is written, and the owner, rank and views stay as they were.
        if (!pp.isFlag7())
        {
            AppLogger.logDebug("debugTest", result.toString());
            return;
        }

        // The owner comes from the first value44 entry.
        ownerId = pp.getValue44(0);

        // Views from the previous packet are cleared before rebuilding.
        clearViews();

        LevelItem member_item;

        int typeCount = pp.getCount8();
        int type;
        String title;
        int[] idList;
        SellerTargetListItem holder;

        userRank = pp.getValue26();
        hostId = pp.getValue30();

        // for each view of the group
        for (int i = 0; i < typeCount; i++)
        {
            // Each entry i gives a level type, a label and the member ids for that type. Entries
            // with the same type land in the same view.
            type = pp.getValue9(i);
            title = pp.getName10(i);
            idList = pp.getIds11(i);

            result.append(", [").append(i).append("]: type= ").append(type).append(", name= ").append(title)
                    .append(", length= ").append(idList.length).append(", hostID= ").append(hostId);

            // The cast relies on createView returning a SellerTargetListItem.
            holder = (SellerTargetListItem) getView(type);
            holder.setPosition(type);
            holder.setLabel(title);

            for (int id : idList)
            {
                member_item = getItem(id);
                // Each member item is tagged with the level of the view it is added to.
                member_item.setLevel(type);
                holder.addItem(id, member_item);
            }

            if (type == 2)
            {
                for (int objId : idList)
                {
                    member_item = getItem(objId);
                    if (member_item.getIndex() == hostId)
                    {
                        holder.setItem(member_item.getIndex(), member_item);
                    }
                }
            }
        }

        // Listeners hear of the rebuild only when the caller asks for it.
        if (notify)
        {
            notifyDataChanged("1/", false);
        }

        AppLogger.logDebug("debugTest", result.toString());
    }

    public static void showEditRemarkDialog(final BaseActivity activity, final String hashKey, final int id, final String data)
    {
        // Remarks can only be edited for a group key, meaning parsed type 1, whose second part is
        // the group id sent in the request.
        if (TextUtils.isEmpty(hashKey))
        {
            return;
        }

        final int[] indexs = new int[2];
        ChatTarget.parseHashKeyInto(hashKey, indexs);

        if (indexs[0] != 1)
        {
            return;
        }

        // Input is capped at 30 characters by the filter.
        new CommonDialog.Builder(activity)
                .setCancelType(2)
                .setTitleRes(R.string.modify_remark_in_group)
                .setInputHint(R.string.please_input_remark_in_group, data, InputFilters.maxLengthFilter(30), null)
                .setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener()
                {
                    @Override
                    public boolean onClick(CommonDialog dialog)
                    {
                        String text = dialog.getInputText();
                        // With no network the click returns false and nothing is sent. Unchanged
                        // text returns true without a request.
                        if (!activity.isNetworkReady())
                        {
                            return false;
                        }

                        if (text.equals(data))
                        {
                            // nothing to update
                            return true;
                        }

                        // Update remark name
                        ProcessPacket pp = ProcessPacket.createRequestTypeOne(41);
                        pp.setParam1(indexs[1]);
                        pp.setCount27(1);
                        pp.setValue57(0, id);
                        pp.setName58(0, text);
                        activity.addTask(pp);
                        return true;
                    }
                })
                .setBottomTipRes(R.string.cancel)
                .show();
    }

    public static void showRemoveMemberDialog(final BaseActivity activity, final String key, final int memberId)
    {
        // The group id is taken from the second part of the parsed key, with no check of the key's
        // type. Request 17 carries a one-element id list.
        new CommonDialog.Builder(activity)
                .setCancelType(1)
                .setTitleRes(R.string.confirm_remove_this_member)
                .setConfirmButtonRes(R.string.remove, new CommonDialog.ButtonClickListener()
                {
                    @Override
                    public boolean onClick(CommonDialog dialog)
                    {
                        LinkedList<Integer> linkedList = new LinkedList<Integer>();
                        linkedList.add(memberId);
                        ProcessPacket pp = ProcessPacket.createRequestTypeOne(17);

                        final int[] indexs = new int[2];
                        ChatTarget.parseHashKeyInto(key, indexs);
                        pp.setParam1(indexs[1]);

                        pp.setIdList(linkedList);
                        activity.addTask(pp);
                        return true;
                    }
                })
                .setBottomTipRes(R.string.cancel)
                .show();
    }

    public void onReset() {}

    public void registerMessageHandlers(BaseActivity activity)
    {
        // Code 11 is applied only when groupKey is a type-1 key whose id equals the packet's
        // param1. Other sub-commands fall through the switch untouched.
        activity.registerHandler(11, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                Bundle bundle = msg.getData();
                ProcessPacket pp = ProcessPacket.fromBundle(bundle);

                if (TextUtils.isEmpty(groupKey))
                {
                    // data was clear
                    return;
                }

                int[] indexs = new int[2];
                ChatTarget.parseHashKeyInto(groupKey, indexs);

                if (indexs[0] != 1)
                {
                    // not a group, do not process
                    return;
                }

                if (indexs[1] != pp.getParam1())
                {
                    // not for this group
                    return;
                }

                int subCmd = pp.getSubCMD();
                int count;
                String key;

                switch (subCmd)
                {
                    case 44:
                        // When flag60 is set, the received names replace all earlier ones.
                        // Otherwise they are added to the names already held.
                        if (pp.isFlag60())
                        {
                            memberNames.clear();
                        }

                        count = pp.getCount27();
                        for (int i = 0; i < count; i++)
                        {
                            key = pp.getName58(i);

                            memberNames.putLast(pp.getValue57(i), key);
                        }

                        // notify changes
                        notifyDataChanged("1/");
                        break;
                    case 50:
                        // Sub-command 50 replaces the whole flag set with the listed ids.
                        memberFlags.clear();
                        count = pp.getCount27();
                        for (int i = 0; i < count; i++)
                        {
                            memberFlags.put(pp.getValue57(i), true);
                        }
                        notifyDataChanged("1/");
                        break;
                    case 51:
                        // Sub-command 51 sets one member's flag from flag62, so a single member
                        // can be switched on or off.
                        memberFlags.put(pp.getValue57(0), pp.isFlag62(0));
                        notifyDataChanged("1/");
                        break;
                }
            }

        });

        activity.registerHandler(9, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                Bundle bundle = msg.getData();
                SearchPM searchPM = SearchPM.fromBundle(bundle);

                int subCmd = searchPM.getSubCMD();

                if (subCmd == 0)
                {
                    String filter = searchPM.getSearchString();
                    int targetType = searchPM.getSearchType();

                    // A result for an older search string, or one arriving with no filter set, is
                    // dropped before anything changes.
                    if (TextUtils.isEmpty(filterKey) || !filterKey.equals(filter))
                    {
                        // when search key has changed
                        // ignore this result
                        return;
                    }

                    // The map is emptied before the type check, so a result of any other target
                    // type leaves it empty with no "2/" notice.
                    memberMap.clear();

                    if (targetType == 2
                            || targetType == 3)
                    {
                        /* group member search result */
                        int size = searchPM.getSize2();
                        String key;

                        int[] indexs = new int[2];
                        LevelItem item;
                        for (int i = 0; i < size; i++)
                        {
                            key = searchPM.getObjHashKey(i);
                            // The second part of each result key is the member index used to fetch
                            // or build its item.
                            ChatTarget.parseHashKeyInto(key, indexs);

                            item = getItem(indexs[1]);
                            memberMap.putLast(item.getKey(), item);
                        }

                        notifyDataChanged("2/");
                    }
                }
            }

        });

        activity.registerHandler(2, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                Bundle bundle = msg.getData();
                ObjectInfoMessage oipm = ObjectInfoMessage.fromBundle(bundle);

                // Details are ignored until a group key is set.
                if (TextUtils.isEmpty(groupKey))
                {
                    AppLogger.logInfo("debugTest", "GroupMemberSpListFG(ObjectDataPM), groupMemberError");
                    return;
                }

                int subCMD = oipm.getSubCMD();

                LevelItem memberAdapter;

                int level;
                String data;
                boolean result = false;
                int index;

                switch (subCMD)
                {
                    case 3:
                        level = oipm.getLevel();
                        for (int i = 0; i < level; i++)
                        {
                            // The value from getItemHeight(i) is used as the member index.
                            index = oipm.getItemHeight(i);

                            /* 获取群主身份标识 */
                            data = oipm.getText(i);
                            // The entry whose text equals the group key gives the owner id. This
                            // is checked before the cache test, so it applies even when there is
                            // no member item.
                            if (groupKey.equals(data))
                            {
                                ownerId = oipm.getSlot(i);
                            }

                            // Only members already in the item cache are updated. Details for
                            // members not yet loaded are skipped, not created.
                            if (!itemCache.containsKey(index))
                            {
                                continue;
                            }

                            memberAdapter = getItem(index);

                            // The entry is skipped when its width does not equal the cached item's
                            // type.
                            if (memberAdapter.getType() != oipm.getWidth(i))
                            {
                                continue;
                            }

                            result = true;
                            // set the content to item
                            data = oipm.getTitle(i);
                            String icon = oipm.getUrl(i);

                            memberAdapter.setLabel(data);
                            memberAdapter.setSubtitle(icon);
                            memberAdapter.setTitle(oipm.getImageUrl(i));
                            memberAdapter.setMemo(oipm.getIconUrl(i));
                            memberAdapter.setCustomText(oipm.getRemark(i));
                            memberAdapter.setDisplayText(oipm.getNickname(i));

                            // The primary flag applies to the whole message. Each sub value names
                            // a day entry, created if needed, and gets its sub label as title.
                            if (oipm.getPrimaryFlag())
                            {
                                int sub_count = oipm.getCapacity(i);
                                // set sub item
                                for (int j = 0; j < sub_count; j++)
                                {
                                    memberAdapter.getOrCreateDay(oipm.getSubValue(i, j)).setTitle(oipm.getSubLabel(i, j));
                                }
                            }

                            memberAdapter.setSelected(true);

                            // If the member is also in the search results, its position there is
                            // sent on "2/" so that row can update.
                            int position = memberMap.indexOfKey(memberAdapter.getKey());
                            if (position >= 0)
                            {
                                notifyWithCode("2/", position);
                            }
                        }
                        // "1/" is notified once, after the loop, if any member changed.
                        if (result)
                        {
                            notifyDataChanged("1/");
                        }
                        break;
                    default:
                        // default action was no process
                        break;
                }
            }
        });

    }
}
