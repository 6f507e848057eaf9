/*
 * Builds an ordered list of person items from a list of string ids given at construction, and
 * keeps them current from contact-info replies. The ids list is held by reference: onMemberDelete,
 * called as the member adapter's MemberClickListener, removes the id from it and from the ordered
 * list, and reload rebuilds from it. Items come from a cache that outlives reloads. The handler
 * set up by registerListeners updates cached items and, on an item's first detailed load, sends a
 * follow-up request when the item's title for position is empty. release empties everything and
 * drops the ids list.
 */
package com.selnotec.main.objmgr.attendance;

import android.os.Message;
import android.text.TextUtils;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.attendance.MemberAdapter.MemberClickListener;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.MonthViewData;

import java.util.Hashtable;
import java.util.List;

public class SelectionMgr extends ListenerHolder implements MemberClickListener {

    /**
     * Every item created so far, keyed by id; removals from the list leave it untouched.
     */
    private Hashtable<String, MonthViewData> itemCache;

    //region 传递进来的对象内容
    private List<String> ids;    // id 列表
    //endregion

    //region 整理后的对象内容
    private HashList<String, MonthViewData> itemMap;      // id -- obj
    //endregion

    //region 针对不同用途
    private int position;
    //endregion

    public SelectionMgr(List<String> ids) {

        itemCache = new Hashtable<>();
        itemMap = new HashList<>();

        this.ids = ids;

        // reload runs during construction, so ids must not be null, and its order sets the initial
        // list.
        reload();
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

    /**
     * Rebuilds the list in the current order of ids, reusing cached items so details already
     * loaded are kept.
     */
    public void reload() {
        itemMap.clear();
        for (String id : ids) {
            itemMap.putLast(id, getOrCreateItem(id));
        }
    }

    @Override
    public void onMemberDelete(String titleForId) {
        itemMap.remove(titleForId);
        // ids is the caller's own list object, so the removal is visible to whoever passed it in,
        // and a later reload will not bring the id back.
        ids.remove(titleForId);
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
                                // isLoaded is set just before this check, so the follow-up request
                                // goes out at most once per cached item until release empties the
                                // cache.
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
        super.release();
        if (itemMap != null)
            itemMap.clear();
        if (itemCache != null)
            itemCache.clear();
        // After this ids is null, so a later reload would throw a NullPointerException.
        ids = null;
    }
    //endregion
}
