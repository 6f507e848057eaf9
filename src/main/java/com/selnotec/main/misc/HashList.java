/*
 * Map that also keeps its entries in an explicit order, so values can be looked up by key and also
 * read, moved, inserted or removed by position. Each key has one Entry, held both in a Hashtable
 * for lookup and in a LinkedList for order; every mutator updates both together so they hold the
 * same entries. All access goes through the instance monitor, and nested calls such as putLast
 * into remove re-enter it. Keys must be non-null because Hashtable rejects null keys; values may
 * be null since the table stores Entry objects.
 */
package com.selnotec.main.misc;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;

public class HashList<K, T> {

    /**
     * Mutable key/value pair shared by both collections, so changing value in place is seen
     * through the map and the list at once.
     */
    class Entry
    {
        private K key = null;
        private  T value = null;
        Entry(K key, T value)
        {
            this.key = key;
            this.value = value;
        }

        K getKey()
        {
            return key;
        }
        T getValue()
        {
            return value;
        }
    }
    private Hashtable<K, Entry> map = null;
    private LinkedList<Entry> list = null;

    public HashList()
    {
        map = new Hashtable<K, Entry>();
        list = new LinkedList<Entry>();
    }

    /**
     * The copy gets its own table and list but shares the Entry objects. A put on an existing key
     * in either instance therefore changes the value both see, while adds, removes and sorts stay
     * separate.
     */
    public synchronized  HashList<K,  T> copy()
    {
        HashList<K, T>  clone = new HashList<K, T>();
        clone.map.putAll(map);
        clone.list.addAll(list);

        return clone;
    }

    /**
     * Snapshot in list order, taken under the lock; later changes to the HashList do not alter the
     * returned list.
     */
    public LinkedList<T> values()
    {
        LinkedList<T>  values = null;
        synchronized (this)
        {
            values = new LinkedList<T>();
            for (Entry entry : list)
            {
                values.add(entry.value);
            }
        }

        return values;
    }

    public LinkedList<K> keys()
    {
        LinkedList<K>  keys = null;
        synchronized (this)
        {
            keys= new LinkedList<K>();
            for (Entry entry : list)
            {
                keys.add(entry.key);
            }
        }
        return keys;
    }

    /**
     * For a new key, appends at the end and returns null. For an existing key, replaces the value
     * in place, keeping its position, and returns the previous value.
     */
    public T put(K key, T value)
    {
        synchronized (this)
        {
            T oldValue = null;
            if (map.containsKey(key))
            {
                Entry entry;
                // The map confirms that the key exists, but its position in the list is found by
                // an equals scan.
                for (int i = 0; i < list.size(); i++) {
                    entry = list.get(i);
                    if (entry.getKey().equals(key))
                    {
                        oldValue = entry.value;
                        entry.value = value;

                        break;
                    }
                }
                return oldValue;
            }

            Entry entry = new Entry(key, value);
            map.put(key, entry);
            list.add(entry);
        }
        return null;
    }

    /**
     * Moves an existing key to the end with the new value; for example, [a,b,c] with putLast(a, v)
     * becomes [b,c,a].
     */
    public synchronized void putLast(K key, T value)
    {
        if (map.containsKey(key))
        {
            remove(key);
        }

        Entry entry = new Entry(key, value);
        map.put(key, entry);
        list.add(entry);
    }

    /**
     * Same as putLast but places the entry at the front, so [a,b,c] with putFirst(c, v) becomes
     * [c,a,b].
     */
    public synchronized void putFirst(K key, T value)
    {
        if (map.containsKey(key))
        {
            remove(key);
        }

        Entry entry = new Entry(key, value);
        map.put(key, entry);
        list.add(0, entry);
    }

    /**
     * Accepts an index from 0 to the current size and returns false otherwise. An existing key is
     * removed only after the bounds check, while size still holds the old count. For [a,b,c],
     * insert(b, 3, v) removes b, sees 3 == size and appends, giving [a,c,b].
     */
    public synchronized boolean insert(K key, int index, T value)
    {
        int size = list.size();
        if (index < 0 || index > size)
        {
            return false;
        }

        if (map.containsKey(key))
        {
            remove(key);
        }

        Entry entry = new Entry(key, value);
        map.put(key, entry);
        if (index == size)
        {
            list.add(entry);
        }
        else
        {
            list.add(index, entry);
        }

        return true;
    }

    /**
     * Returns the removed value, or null if the key is absent. LinkedList.remove finds the Entry
     * by equals, which Entry does not override, so the exact instance taken from the map is
     * removed.
     */
    public synchronized T remove(K key)
    {
        Entry entry = map.get(key);
        if (entry == null)
        {
            return null;
        }

        map.remove(key);
        list.remove(entry);

        return entry.getValue();
    }

    public synchronized void clear()
    {
        list.clear();
        map.clear();
    }

    /**
     * On an empty list, removeAt(0) throws IndexOutOfBoundsException, whereas removeLast checks
     * the size and returns null.
     */
    public synchronized T removeFirst()
    {
        return removeAt(0);
    }

    public synchronized T removeLast()
    {
        int size = list.size();
        if (size == 0)
        {
            return null;
        }

        return removeAt(size - 1);
    }

    /**
     * The index must be in range, or LinkedList.get throws. The entry is then removed through its
     * key so the table stays in step with the list.
     */
    public synchronized T removeAt(int index)
    {
        Entry entry = list.get(index);
        if (entry == null)
        {
            return null;
        }

        return remove(entry.getKey());
    }

    public synchronized int size()
    {
        return list.size();
    }

    /**
     * Out-of-range indexes give null here, unlike keyAt, which throws.
     */
    public synchronized T getAt(int index)
    {
        if (index < 0 || index >= list.size())
        {
            return null;
        }

        return list.get(index).getValue();
    }

    public synchronized T getFirstValue()
    {
        if (list.size() > 0) {
            return list.getFirst().getValue();
        }

        return null;
    }

    public synchronized T getLastValue()
    {
        if (list.size() > 0) {
            return list.getLast().getValue();
        }

        return null;
    }

    public synchronized K getFirstKey() {
        if (list.size() > 0) {
            return list.getFirst().getKey();
        }

        return null;
    }

    public synchronized K getLastKey()  {
        if (list.size() > 0) {
            return list.getLast().getKey();
        }

        return null;
    }

    public synchronized T get(K key)
    {
        Entry entry = map.get(key);
        if (entry == null)
        {
            return null;
        }

        return entry.getValue();
    }

    /**
     * Returns the key of the first entry whose value is the same instance, or null when none
     * matches.
     */
    public synchronized K keyOfValue(T value) {
        int index = indexOfValue(value);
        if (index == -1)
        {
            return null;
        }

        return list.get(index).getKey();
    }

    public synchronized K keyAt(int index) {
        return list.get(index).getKey();
    }

    public int indexOfKey(K key)
    {
        synchronized (this)
        {
            for (int i = 0; i < list.size(); i++)
            {
                Entry entry = list.get(i);
                if (entry.getKey().equals(key)) {
                    return i;
                }
            }

            return -1;
        }
    }

    public synchronized boolean containsKey(K key)
    {
        return this.map.containsKey(key);
    }

    /**
     * Matches by identity (==), not equals, so an equal but distinct object is not found.
     */
    @SuppressWarnings("unchecked")
    public boolean containsValue(T value) {
        synchronized (this) {
            for (Entry entry : list) {
                if (entry.getValue() == value) {
                    return true;
                }
            }

            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public int indexOfValue(T value)
    {
        synchronized (this)
        {
            // i ends at the matching position, or equals the size when the loop runs off the end,
            // which becomes -1; for [x,y], looking up y gives 1.
            int i = 0;
            for (Entry entry : list)
            {
                if (entry.getValue() == value)
                {
                    break;
                }
                i++;
            }

            if (i >= list.size())
            {
                i = -1;
            }

            return i;
        }
    }

    /**
     * Looks up the key's value, then the first entry holding that same instance, which can be an
     * earlier key sharing it. For an absent key, get gives null, so the result is the first entry
     * with a null value, or -1.
     */
    public synchronized int valueIndex(K key)
    {
        T value = get(key);
        return indexOfValue(value);
    }

    /**
     * Reorders only the list, so table lookups are unaffected. Collections.sort is stable, so
     * entries that compare equal keep their relative order.
     */
    public synchronized void sortByValue(final ObjectComparator<T> comparator) {

        Comparator<Entry>  listComparator = new Comparator<Entry> () {

            @Override
            public int compare(Entry left, Entry right) {
                int result = comparator.compare(left.getValue(), right.getValue());
                return result;
            }

        };

        Collections.sort(list, listComparator);
    }

    public synchronized void sortByKey(final KeyComparator<K> comparator) {

        Comparator<Entry>  listComparator = new Comparator<Entry> () {

            @Override
            public int compare(Entry left, Entry right) {
                int result = comparator.compareKeys(left.getKey(), right.getKey());
                return result;
            }

        };

        Collections.sort(list, listComparator);
    }

    @Override
    public String toString() {
        return "HashList{" +
                "m_hash=" + map +
                ", m_list=" + list +
                '}';
    }
}
