/*
 * Entry that, besides the base fields, keeps items of type T in a HashList keyed by int, plus a
 * position that starts at -1. Every method that changes the items then calls notifyChanged, which
 * does nothing here, so a subclass in this package can override it to react to changes.
 */
package com.selnotec.main.viewData;

import com.selnotec.main.misc.HashList;

public class IndexedViewData2<T> extends BaseViewData {

    private int position = -1;
    HashList<Integer, T> items = null;

    IndexedViewData2(int type, int index) {
        super(type, index);
        items = new HashList<>();
    }

    IndexedViewData2(String key) {
        super(key);
        items = new HashList<>();
    }

    /**
     * Note the argument order: the item key is passed to HashList.insert before the position.
     */
    public void insertItem(int index, int key, T item) {
        items.insert(key, index, item);
        notifyChanged();
    }

    public void addItem(int key, T item) {
        items.putLast(key, item);
        notifyChanged();
    }

    public void setItem(int key, T item) {
        items.putFirst(key, item);
        notifyChanged();
    }

    public T removeItem(int key) {
        T item =  items.remove(key);
        notifyChanged();
        return item;
    }

    public void clear() {
        items.clear();
        notifyChanged();
    }

    public int size() {
        return items.size();
    }

    public boolean hasItem(int key) {
        return (items.containsKey(key));
    }

    public T getItemAt(int index) {
        return items.getAt(index);
    }

    public T getItem(int key) {
        return  items.get(key);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return  position;
    }

     /**
      * Hook run after each insert, add, set, remove and clear. It is package-private, so only
      * subclasses in this package can override it.
      */
     void notifyChanged() {
    }
}
