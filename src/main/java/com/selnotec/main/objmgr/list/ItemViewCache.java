/*
 * Caches items by id and groups them into ordered views by spId; subclasses decide how items and
 * views are made and how an item is refreshed. getItem creates an item once and rebinds it on
 * every call. getView creates a view once and appends it to the ordered view list. The
 * package-level methods then fill, insert into and search those views.
 */
package com.selnotec.main.objmgr.list;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.viewData.IndexedViewData2;

import java.util.Hashtable;
import java.util.List;

public abstract class ItemViewCache<T> extends ListenerHolder
{

    /**
     * Items by id, created on first request.
     */
    Hashtable<Integer, T> itemCache;

    /**
     * Views by spId in display order, read by position through getViewOf.
     */
    HashList<Integer, IndexedViewData2<T>> viewCache ;

    ItemViewCache()
    {
        itemCache = new Hashtable<>();
        viewCache = new HashList<>();
    }

    protected abstract T createItem(int k);

    protected abstract IndexedViewData2<T> createView(int spId);

    protected abstract void bindItem(T item);

    /**
     * bindItem runs on every call, whether the item was cached or new.
     */
    public T getItem(int k)
    {
        T item;
        if (itemCache.containsKey(k)) {
            item = itemCache.get(k);
        } else {
            item = createItem(k);
            itemCache.put(k, item);
        }
        bindItem(item);
        return item;
    }

    public IndexedViewData2<T> getView(int spId)
    {
        IndexedViewData2<T> v;
        if (viewCache.containsKey(spId)) {
            v = viewCache.get(spId);
        } else {
            v = createView(spId);
            viewCache.putLast(spId, v);
        }
        return v;
    }

    public void clearViews()
    {
        viewCache.clear();
    }

    void refreshView(int spId)
    {
        IndexedViewData2<T> v = getView(spId);
        viewCache.putLast(spId, v);
    }

    void updateView(int position, int spId)
    {
        IndexedViewData2<T> v = getView(spId);
        viewCache.insert(spId, position, v);
    }

    /**
     * Needs an existing view; otherwise it logs and does nothing.
     */
    void putView(int spId, int position, int id)
    {
        if (!viewCache.containsKey(spId)) {
            AppLogger.logError("putView 失败,不存在 spID " + spId);
            return;
        }
        IndexedViewData2<T> v = getView(spId);
        v.insertItem(position, id, getItem(id));
    }

    /**
     * A null list is ignored; otherwise the view's items are replaced in list order.
     */
    void putFriendViews(int spId, List<Integer> ids)
    {
        if (ids == null)
            return;

        if (!viewCache.containsKey(spId)) {
            AppLogger.logError("putFriendViews 失败,不存在spID " + spId);
            return;
        }
        IndexedViewData2<T> v = getView(spId);
        v.clear();
        for (Integer i : ids) {
            v.addItem(i, getItem(i));
        }
    }

    public IndexedViewData2<T> getViewOf(int position)
    {
        IndexedViewData2<T> v = viewCache.getAt(position);
        return v;
    }

    /**
     * Takes the item out of the first view, in view order, that holds the id, and returns it;
     * gives null when no view holds it.
     */
    T findItem(int id)
    {
        IndexedViewData2<T> v;
        int len = viewCache.size();
        for (int i = 0; i < len; i++) {
            v = viewCache.getAt(i);
            if (v.hasItem(id)) {
                return v.removeItem(id);
            }
        }
        return null;
    }

    void removeView(int spId)
    {
        if (viewCache.containsKey(spId))
            viewCache.remove(spId);
    }

    public int getViewCount()
    {
        return viewCache.size();
    }


    @Override
    public void release()
    {
        super.release();
        viewCache.clear();
        itemCache.clear();
    }

}
