/*
 * Holds the friend-list data for chat targets and keeps it in step with server messages. Every
 * view object lives in itemCache under its hash key, so the ordered collections for special
 * groups, transponder groups, search results and spItems all share one object per key.
 * registerMessageHandlers subscribes to command codes 3, 4, 2, 11 and 9 on an activity. Each
 * handler decodes its bundle, rebuilds or updates the collections through the two get-or-create
 * helpers, and notifies listeners on string channels from "1/" to "5/". The friendLoaded and
 * transponderLoaded flags make the two request methods do nothing until a change sub-command
 * clears them.
 */
package com.selnotec.main.objmgr.list;

import android.os.Bundle;
import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.processPM.SearchPM;
import com.selnotec.main.viewData.BaseItem2;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.GroupItem;
import com.selnotec.main.viewData.UserItem;
import com.selnotec.main.viewData.UserList;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendSpManager extends ListenerHolder
{
    /**
     * One object per hash key, shared by every collection below. The collections are cleared on
     * each full refresh but this cache is not, so a rebuilt list reuses the same objects and keeps
     * the labels already set on them.
     */
    private Hashtable<String, BaseViewData> itemCache = null;
    private HashList<String, UserList> groupSps = null;
    private HashList<String, BaseViewData> spItems = null;
    private HashList<String, BaseItem2> friendSps = null;
    private HashList<String, GroupItem> transponderSps = null;

    private boolean reserved = false;
    /**
     * Set when the full list arrives (sub-command 12 on code 3) and cleared by the change
     * sub-commands 0, 2, 4, 9 and 10, so requestFriendSpList sends one request per load.
     */
    private boolean friendLoaded = false;
    /**
     * Set by sub-command 12 on code 4 and cleared by sub-command 9, so requestTransponderList
     * works the same way as the friend flag.
     */
    private boolean transponderLoaded = false;
    private String currentKey = "";

    public FriendSpManager()
    {
        /* -- 数据初始化 -- */
        itemCache = new Hashtable<String, BaseViewData>();
        groupSps = new HashList<String, UserList>();
        spItems = new HashList<String, BaseViewData>();
        friendSps = new HashList<String, BaseItem2>();
        transponderSps = new HashList<String, GroupItem>();
    }

    public HashList<String, UserList> getGroupSps()
    {
        return groupSps;
    }

    public HashList<String, GroupItem> getTransponderSps()
    {
        return transponderSps;
    }

    public HashList<String, BaseViewData> getSpItems()
    {
        return spItems;
    }

    /**
     * Only reports whether the key is in spItems; nothing is removed.
     */
    public boolean onMemberDelete(String key)
    {
        return spItems.containsKey(key);
    }

    public HashList<String, BaseItem2> getFriendSps()
    {
        return friendSps;
    }

    /**
     * Covers channels "2/", "1/", "4/" and "5/" but not "3/", which carries single-item and search
     * changes.
     */
    public void refreshAllTabs()
    {
        notifyDataChanged("2/");
        notifyDataChanged("1/");
        notifyDataChanged("4/");
        notifyDataChanged("5/");
    }

    public void onSpItemChanged(BaseViewData item)
    {
        notifyWithText("3/", item.getKey());
    }

    public void clearFriendSps()
    {
        friendSps.clear();
    }

    public void requestFriendSpList(BaseActivity activity)
    {
        // The reply to this request is handled on code 3, where friendLoaded becomes true, so
        // later calls return here until a change sub-command clears the flag.
        if (friendLoaded) { return; }

        activity.addTask(FriendSpMessage.createWithSubCmd(12));
    }

    public void requestTransponderList(BaseActivity activity)
    {
        // The reply is handled on code 4, where transponderLoaded becomes true.
        if (transponderLoaded) { return; }

        activity.addTask(EnterpriseGroupProcess.ofSubCmd(12));
    }

    /**
     * Gets an object that represents a target in your friend list.
     * 
     * @param key
     *            an identify of the target
     * @return The UserItem or GroupItem
     *            object.
     */
    private BaseItem2 getOrCreateFriendSp(String key)
    {
        BaseViewData result = itemCache.get(key);
        if (result == null)
        {
            // A parsed type of 0 gives a UserItem; every other type, including 1, gives a
            // GroupItem.
            int type = ChatTarget.parseType(key);
            if (type == 0)
            {
                result = new UserItem(key);
            }
            else
            {
                result = new GroupItem(key);
            }
            itemCache.put(key, result);
        }

        // The cast assumes that whatever was cached first under this key is a BaseItem2.
        return (BaseItem2) result;
    }

    private UserList getOrCreateGroupSp(String key)
    {
        // The cast assumes the key was first cached through this method, so a key must always be
        // fetched through the getter that matches its type.
        UserList result = (UserList) itemCache.get(key);
        if (result == null)
        {
            result = new UserList(key);
            itemCache.put(key, result);
        }

        return result;
    }

    /**
     * Groups consecutive items of the same type. A group opens with "@!#3&" for type 0 and
     * "@!#16&" for any other type, followed by the JSON array and "#!@". For example, types 0, 0,
     * 1 give "@!#3&[a,b]#!@@!#16&[c]#!@". An empty spItems gives "[]#!@" with no prefix. Every
     * entry must be a BaseItem2.
     */
    public String buildSpSummary()
    {
        StringBuilder builder = new StringBuilder();
        JSONObject jsonObject;
        BaseItem2 item;
        // firstPos is only ever set on the first iteration, so the check below is true only for
        // index 0.
        int firstPos = -1;

        int lastType = -1;
        String specialObjType;

        int specialObjCount = spItems.size();
        JSONArray array = new JSONArray();

        // step 1. Build item array.
        for (int i = 0; i < specialObjCount; i++)
        {
            item = (BaseItem2) spItems.getAt(i);
            if (firstPos == -1)
            {
                firstPos = i;
            }

            if (item.getType() == 0)
            {
                specialObjType = "@!#3&";
            }
            else
            {
                specialObjType = "@!#16&";
            }
            jsonObject = item.toJson();

            // The first item opens a group without flushing anything, because the builder is still
            // empty.
            if (i == firstPos)
            {
                lastType = item.getType();
                builder.append(specialObjType);
            }
            else if (lastType != item.getType())
            {
                // When the type changes, the open array is closed with "#!@" before the new
                // prefix, and a fresh array is started for the new group.
                builder.append(array.toString());
                builder.append("#!@");

                // start new group
                builder.append(specialObjType);
                lastType = item.getType();
                array = new JSONArray();
            }
            // it must put after logic block
            // because every item is added new item
            array.put(jsonObject);
        }

        // step 2. Append the last sub items into builder.
        builder.append(array.toString());

        builder.append("#!@");

        return builder.toString();
    }

    public void registerMessageHandlers(final BaseActivity activity)
    {
        // Code 3 carries special-group data. Sub-command 12 is a full reload, and the other listed
        // sub-commands mark the list stale.
        activity.registerHandler(3, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                Bundle bundle = msg.getData();
                FriendSpMessage fspm = FriendSpMessage.fromBundle(bundle);

                int sub_cmd = fspm.getSubCMD();
                String key;
                switch (sub_cmd)
                {
                    case 12:
                        friendLoaded = true;
                        // The ordered list is rebuilt from scratch, but each UserList object comes
                        // back from itemCache.
                        groupSps.clear();

                        int spCount = fspm.getSize();

                        for (int i = 0; i < spCount; i++)
                        {
                            // Groups use type 100 in their hash key. The key variable is reused
                            // for member keys in the inner loop once the group key has been
                            // stored.
                            key = ChatTarget.makeHashKey(100, fspm.getSpId(i));
                            UserList list = getOrCreateGroupSp(key);
                            groupSps.putLast(key, list);

                            list.setLabel(fspm.getName(i));
                            list.setSelected(true);
                            // The cached list may still hold members from an earlier load, so it
                            // is emptied before being refilled.
                            list.clear();

                            ArrayList<Integer> list2 = fspm.getMemberIds(i);
                            if (list2 != null)
                            {
                                UserItem item;
                                for (Integer id : list2)
                                {
                                    key = ChatTarget.makeHashKey(0, id);
                                    item = (UserItem) getOrCreateFriendSp(key);
                                    // Members are type-0 UserItems and are filed under their own
                                    // index.
                                    list.addItem(item.getIndex(), item);
                                }
                            }
                            AppLogger.logDebug("FriendSpPM.SUB_REFRESH_ALL_SP_AND_MEMBER [" + i + "] " + list.getIndex()
                                    + " size=" + list.size());
                        }
                        AppLogger.logDebug("TransponderListFG FriendSpPM.SUB_REFRESH_ALL_SP_AND_MEMBER num=" + spCount);
                        refreshAllTabs();
                        break;

                    case 0:
                    case 2:
                    case 4:
                    case 9:
                    case 10:
                        // The flag is cleared before the call because requestFriendSpList returns
                        // early while it is true. If the list was never loaded, only a refresh
                        // happens.
                        if (friendLoaded)
                        {
                            friendLoaded = false;
                            requestFriendSpList(activity);
                        }
                        // fall through
                    default:
                        refreshAllTabs();
                        break;
                }
            }
        });

        activity.registerHandler(4, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                Bundle bundle = msg.getData();

                EnterpriseGroupProcess egpp = EnterpriseGroupProcess.fromBundle(bundle);

                int sub_cmd = egpp.getSubCMD();
                int level1, level2, member, id;
                String key;

                switch (sub_cmd)
                {
                    // Group ids and names arrive as one flat sequence across nested level sizes,
                    // and member walks it. For example, level sizes 2 and 3 read flat entries 0 to
                    // 4.
                    case 12:
                        transponderLoaded = true;
                        transponderSps.clear();

                        level1 = egpp.getNorGroupSpSize();
                        member = 0;
                        for (int i = 0; i < level1; i++)
                        {
                            level2 = egpp.getSubGroupSize(i);
                            for (int j = 0; j < level2; j++)
                            {
                                id = egpp.getGroupId(member);
                                String name = egpp.getGroupName(member);

                                // Transponder groups use type 1 keys, so getOrCreateFriendSp
                                // yields a GroupItem.
                                key = ChatTarget.makeHashKey(1, id);
                                GroupItem item = (GroupItem) getOrCreateFriendSp(key);
                                item.setLabel(name);
                                transponderSps.putLast(key, item);
                                member++;
                            }
                        }
                        refreshAllTabs();
                        break;

                    case 9:
                        // Same stale-list pattern as code 3: clear the flag, ask again, then fall
                        // through to refresh.
                        if (transponderLoaded)
                        {
                            transponderLoaded = false;
                            requestTransponderList(activity);
                        }
                        // fall through

                    default:
                        refreshAllTabs();
                        break;
                }
            }
        });

        // Code 2 carries object details for a batch of hash keys. Keys not in itemCache are
        // skipped, so only objects already created here get updated.
        activity.registerHandler(2, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                Bundle bundle = msg.getData();
                ObjectInfoMessage oipm = ObjectInfoMessage.fromBundle(bundle);

                String key;
                int level = oipm.getLevel();

                int type;
                BaseViewData item_adapter;
                boolean result = false;

                for (int i = 0; i < level; i++)
                {
                    key = oipm.getText(i);
                    item_adapter = itemCache.get(key);

                    if (item_adapter == null) { continue; }
                    result = true;

                    type = item_adapter.getType();
                    switch (type)
                    {
                        case 0:
                            UserItem usr = (UserItem) item_adapter;
                            usr.setLabel(oipm.getTitle(i));

                            // The message fields are copied into the item under the setters shown
                            // on each line.
                            usr.setDigitId(oipm.getNickname(i));
                            usr.setSubtitle(oipm.getUrl(i));
                            usr.setTitle(oipm.getImageUrl(i));
                            usr.setMemo(oipm.getIconUrl(i));
                            usr.setSelected(true);
                            break;

                        case 100:
                            UserList list = (UserList) item_adapter;
                            list.setLabel(oipm.getTitle(i));
                            list.setSelected(true);
                            break;

                        default:
                            // do nothing
                            break;
                    }

                    // The per-item "3/" notice goes out for every cached key, including types
                    // other than 0 and 100, which are otherwise left unchanged.
                    notifyWithText("3/", item_adapter.getKey());
                }

                // The tabs are refreshed once per message, and only if at least one key matched.
                if (result)
                {
                    refreshAllTabs();
                }

            }
        });

        activity.registerHandler(11, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                Bundle bundle = msg.getData();
                ProcessPacket pp = ProcessPacket.fromBundle(bundle);

                int command = pp.getSubCMD();
                int targetId;
                int memberId;
                String key;
                GroupItem item;

                // Only sub-command 19 is handled. It creates or fetches the type-1 group named by
                // param1, and no listener is notified here.
                if (command == 19)
                {
                    targetId = pp.getParam1();
                    memberId = pp.getValue12();
                    key = ChatTarget.makeHashKey(1, targetId);

                    item = (GroupItem) getOrCreateFriendSp(key);
                    // A member id of 0 sets a member count of 3 plus the owner and label from the
                    // packet. Any other id only sets the count to 2.
                    if (memberId == 0)
                    {
                        String title = pp.getText23();
                        String label = pp.getText25();

                        item.setMemberCount(3);
                        item.setEgoOwner(title);
                        item.setLabel(label);
                    }
                    else
                    {
                        item.setMemberCount(2);
                    }
                    item.setSelected(true);
                }
            }
        });

        activity.registerHandler(9, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                Bundle bundle = msg.getData();
                SearchPM sPM = SearchPM.fromBundle(bundle);

                int subCmd = sPM.getSubCMD();
                int count;
                String key;

                // A search result (sub-command 0) replaces friendSps. Keys of type 0 or 1 are
                // kept, while keys of other types still get a cached GroupItem but are not listed.
                if (subCmd == 0)
                {
                    friendSps.clear();

                    count = sPM.getSize2();
                    for (int i = 0; i < count; i++)
                    {
                        key = sPM.getObjHashKey(i);
                        BaseItem2 item = getOrCreateFriendSp(key);
                        if ((item.getType() == 0) || (item.getType() == 1))
                        {
                            friendSps.putLast(key, item);
                        }
                    }
                }

                // "3/" is notified for every sub-command on code 9, not only for search results.
                notifyDataChanged("3/");
            }
        });
    }
}
