/*
 * Keeps an ordered set of keys with titles, built as type 100 hash keys, and turns them into view
 * items for an adapter. Handler 3 adds, removes or replaces keys, and handler 2 updates titles;
 * each path ends by rebuilding items or notifying the adapter. Rebuilding reads the host view's
 * state to decide which item is expanded or enabled. So setHostActivity must be called before
 * putEntry, refreshList or any handler 3 reply.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;
import android.widget.BaseAdapter;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChangeFriendSpActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.task.NotifyAdapterTask;
import com.selnotec.main.viewData.ScheduleViewData;

import java.util.Hashtable;

public class ChangeFriendSpManager extends ListenerHolder
{

    /**
     * Item objects by key, kept across rebuilds so the selected flag set by handler 2 survives.
     */
    private Hashtable<String, ScheduleViewData> itemMap = null;
    /**
     * The items in orderedKeys order, cleared and refilled on every rebuild.
     */
    private UniqueList<ScheduleViewData> itemList = null;

    private BaseAdapter adapter = null;

    private ChangeFriendSpActivity hostActivity = null;

    /**
     * Key to title, in display order; every rebuild reads from this.
     */
    private HashList<String, String> orderedKeys = null;

    public ChangeFriendSpManager()
    {
        itemMap = new Hashtable<>();
        itemList = new UniqueList<>();
        orderedKeys = new HashList<>();
    }


    private ScheduleViewData getOrCreateItem(String s)
    {
        ScheduleViewData viewData = itemMap.get(s);
        if(viewData == null)
        {
            viewData = new ScheduleViewData(s);
            itemMap.put(s, viewData);
            // A new item starts unloaded. Handler 2
            // sets it back after this call.
            viewData.setSelected(false);
        }
        return viewData;
    }

    public void refreshList()
    {
        rebuildItems();

        if(adapter!=null)
        {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * While the host view awaits a result, only the item matching its temp key is expanded and
     * none is enabled. Otherwise only the item matching its current key is enabled and none is
     * expanded. With keys [a, b, c] and temp key b, b is the only expanded row.
     */
    private void rebuildItems()
    {
        itemList.clear();

        ScheduleViewData viewData;

        int k = orderedKeys.size();

        boolean isFriendSP = hostActivity.getChangeFriendSpView().isAwaitingResult();
        String sid;
        if (isFriendSP) {
            sid = hostActivity.getChangeFriendSpView().getTmpHashKey();
        } else {
            sid = hostActivity.getChangeFriendSpView().getCurrentHashKey();
        }

        for(int i = 0; i<k; i++)
        {
            String sKey = orderedKeys.keyAt(i);
            viewData = getOrCreateItem(sKey);
            if(isFriendSP)
            {
                if(sKey.equals(sid))
                {
                    viewData.setExpanded(true);
                }
                else
                {
                    viewData.setExpanded(false);
                }
                viewData.setEnabled(false);
            }
            else
            {
                if(sKey.equals(sid))
                {
                    viewData.setEnabled(true);
                }
                else
                {
                    viewData.setEnabled(false);
                }
                viewData.setExpanded(false);
            }
            // The stored title for the key overwrites any label set earlier.
            viewData.setLabel(orderedKeys.getAt(i));
            itemList.add(viewData);
        }
    }

    public ScheduleViewData getItemByKey(String key)
    {
        return itemMap.get(key);
    }


    public int getItemCount()
    {
        return itemList.size();
    }

    /**
     * Indexes past the end give null.
     */
    public ScheduleViewData getItemAt(int i)
    {
        if(i >= itemList.size())
        {
            return null;
        }
        return itemList.get(i);
    }

    public String getKeyAt(int i) {
        if(orderedKeys != null && orderedKeys.size() > i &&  i >= 0) {
            return orderedKeys.keyAt(i);
        }
        return null;
    }

    public void setAdapter(BaseAdapter adapter)
    {
        this.adapter = adapter;
    }

    /**
     * Rebuilds the items without notifying the adapter; refreshList does both.
     */
    public void putEntry(String id, String title)
    {
        orderedKeys.putLast(id, title);
        rebuildItems();
    }

    public void registerMessageHandlers(final BaseActivity activity)
    {
        activity.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage p = ObjectInfoMessage.fromBundle(msg.getData());
                final int len = p.getLevel();
                String id;
                for (int i = 0; i < len; i++) {
                    int w = p.getItemWidth(i);
                    // Only subcommand 3 entries with item width 100 are used, and their item
                    // height gives the id.
                    if (w == 100 && p.getSubCMD()== 3)
                    {
                        id = ChatTarget.makeHashKey(100, p.getItemHeight(i));
                        // An unknown key is skipped. Later entries in the same message are
                        // still applied, and the adapter is notified.
                        if(!orderedKeys.containsKey(id))
                        {
                            continue;
                        }
                        ScheduleViewData viewData = getOrCreateItem(id);

                        viewData.setLabel(p.getTitle(i));

                        // Marks the item loaded again after getOrCreateItem.
                        viewData.setSelected(true);

                        // Stores the title so later rebuilds keep it.
                        orderedKeys.putLast(id, p.getTitle(i));
                    }
                }
                // The adapter refresh is queued as a task on the activity rather than run here.
                if(adapter != null)
                {
                     activity.addTask(new NotifyAdapterTask("ChangeFriendSPListFG", adapter));
                }
            }
        });

        activity.registerHandler(3, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                FriendSpMessage p = FriendSpMessage.fromBundle(msg.getData());

                switch (p.getSubCMD())
                {
                    case 2:

                        // Subcommand 2 removes one key, 0 appends one, and 5 replaces the whole
                        // set.
                        orderedKeys.remove(ChatTarget.makeHashKey(100, p.getDelIdSp()));
                        rebuildItems();
                        break;

                    case 0:

                        orderedKeys.putLast(ChatTarget.makeHashKey(100, p.getAddIdSp()), p.getOneSpName());

                        rebuildItems();
                        break;

                    case 5:

                        int k = p.getSize();

                        // An empty full list keeps the current keys.
                        if (k <= 0)
                        {
                            break;
                        }
                        orderedKeys.clear();
                        for (int i = 0; i < k; i++)
                        {
                            int tempID = p.getSpId(i);
                            orderedKeys.putLast(ChatTarget.makeHashKey(100, tempID), p.getName(i));
                        }
                        rebuildItems();
                        break;

                    default:

                }

                // Runs after every subcommand, including ones not handled above.
                if(adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Clears the items but keeps orderedKeys, the adapter and the host, so a later rebuild
     * recreates the items from the stored keys.
     */
    @Override
    public void release()
    {
        super.release();
        itemMap.clear();
        itemList.clear();
    }

    public void setHostActivity(ChangeFriendSpActivity h) {
        hostActivity = h;
    }
}
