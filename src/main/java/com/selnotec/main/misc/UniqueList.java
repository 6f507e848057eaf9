/*
 * Keeps an ordered list without duplicates by storing each element as both key and value in a
 * HashList. add and addFirst skip elements already present. Most methods are synchronized on the
 * list and delegate to the store. first() calls store.removeLast() and last() calls
 * getFirstValue(), so the store's methods, not these names, decide which end each one touches and
 * whether it removes.
 */
package com.selnotec.main.misc;

import java.util.List;

public class UniqueList<T> {
    private HashList<T, T> store = null;

    public UniqueList() {
        this.store = new HashList<>();
    }
    public synchronized UniqueList<T> copy() {
        UniqueList<T> copy = new UniqueList<>();
        copy.store = this.store.copy();
        return copy;
    }
    public synchronized void add(T t) {
        if (contains(t)) return;
        store.putLast(t, t);
    }

    public synchronized void addFirst(T t) {
        if (contains(t)) return;
        store.putFirst(t, t);
    }

    /**
     * There is no contains check here; the store's insert decides what happens to an element
     * already present and what the returned boolean means.
     */
    public synchronized boolean insert(int index, T t) {
        return store.insert(t, index, t);
    }

    public synchronized void remove(T t) {
        store.remove(t);
    }

    public synchronized void clear() {
        store.clear();
    }

    public synchronized T first() {
        return store.removeLast();
    }

    public synchronized void removeAt(int index) {
        store.removeAt(index);
    }

    public synchronized int size() {
        return store.size();
    }

    public synchronized T get(int index) {
        return store.getAt(index);
    }

    public synchronized T last() {
        return store.getFirstValue();
    }

    public synchronized T tailElement() {
        return store.getLastValue();
    }

    public synchronized boolean contains(T t) {
        return store.containsKey(t);
    }

    public synchronized void setSorter(ObjectComparator<T> comparator) {
        store.sortByValue(comparator);
    }
    public List<T> toList() {
        return store.values();
    }

    public void forEachIndexed(IndexedConsumer<T> consumer) {
        for (int i = 0; i < store.size(); i++) {
            consumer.accept(i, store.getAt(i));
        }
    }

    public interface IndexedConsumer<T> {
        void accept(int index, T t);
    }
}
