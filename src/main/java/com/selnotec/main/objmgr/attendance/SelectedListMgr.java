/*
 * Keeps an ordered list of person items for a set of string ids and keeps them current from
 * contact-info replies. reload rebuilds the list from the given ids, drawing items from a cache
 * that outlives each reload, so details already loaded are reused. onMemberDelete drops one id
 * from the list. The handler set up by registerListeners updates cached items, and on an item's
 * first detailed load it sends a follow-up request when the title for the current position is
 * empty, so position has to be set before replies arrive.
 */
package com.selnotec.main.objmgr.attendance;

import android.os.Message;
import android.text.TextUtils;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.MonthViewData;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class SelectedListMgr extends ListenerHolder {

    /**
     * Every item created so far, keyed by id; reload and onMemberDelete never trim it, and only
     * release empties it.
     */
    private Hashtable<String, MonthViewData> itemCache;

    //region 整理后的对象内容
    private HashList<String, MonthViewData> itemMap;      // id -- obj
    //endregion

    //region 针对不同用途
    private int position;
    //endregion

    public SelectedListMgr() {

        itemCache = new Hashtable<>();
        itemMap = new HashList<>();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public HashList<String, MonthViewData> getItemMap() {
        return itemMap;
    }

    public LinkedList<String> getItemIds() {
        return itemMap.keys();
    }

    /**
     * Removes only the list entry; the cached item stays, so reloading the same id reuses its
     * loaded details.
     */
    public void onMemberDelete(String titleForId) {
        itemMap.remove(titleForId);

        notifyDataChanged("1/");
    }

    /**
     * The list follows the order of itemIds, and a change is announced even when the list ends up
     * empty.
     */
    public void reload(List<String> itemIds) {
        itemMap.clear();
        for (String id : itemIds) {
            itemMap.putLast(id, getOrCreateItem(id));
        }

        notifyDataChanged("1/");
    }

    private MonthViewData getOrCreateItem(String titleForId) {
        MonthViewData item = itemCache.get(titleForId);
        if (item == null) {
            item = new MonthViewData(titleForId);
            itemCache.put(titleForId, item);
        }
        return item;
    }

    //region 监听器
    public void registerListeners(BaseActivity activity) {

        activity.registerHandler(2, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage response = ObjectInfoMessage.fromBundle(msg.getData());
                int subCMD = response.getSubCMD();
                if (subCMD != 3)
                    return;

                boolean hasChange = false;
                int size = response.getLevel();
                for (int i = 0; i < size; i++) {
                    String order = response.getText(i);
                    // The lookup goes to the cache, so items already removed from the list are
                    // still refreshed and still count as a change.
                    MonthViewData item = itemCache.get(order);
                    if (item != null) {
                        item.setLabel(response.getTitle(i));
                        item.setCustomText(response.getRemark(i));
                        item.setSubtitle(response.getUrl(i));
                        item.setTitle(response.getImageUrl(i));
                        item.setMemo(response.getIconUrl(i));

                        if (response.getPrimaryFlag()) {
                            int mapSize = response.getCapacity(i);
                            for (int j = 0; j < mapSize; j++) {
                                item.getOrCreateDay(response.getSubValue(i, j)).setTitle(response.getSubLabel(i, j));
                            }

                            // 记下此前是否已加载过详情
                            boolean prev = item.isLoaded();
                            item.setLoaded(true);

                            // 首次加载且当前用途下无信息时再请求
                            if (!prev && TextUtils.isEmpty(item.getDayTitle(position))) {
                                // isLoaded is set before this point and nothing shown here clears
                                // it, so this follow-up goes out at most once per cached item
                                // until release empties the cache.
                                activity.addTask(ObjectInfoMessage.createWithTextAndFlag (
                                        5,
                                        order, true));
                            }
                        }

                        hasChange = true;
                    }
                }

                if (hasChange) {
                    notifyDataChanged("1/");
                }
            }
        });
    }
    //endregion

    //region 回收资源
    @Override
    public void release() {
        // The base release runs first, then both maps are emptied, so the next reload creates
        // every item again.
        super.release();
        if (itemMap != null)
            itemMap.clear();
        if (itemCache != null)
            itemCache.clear();
    }
    //endregion
}
