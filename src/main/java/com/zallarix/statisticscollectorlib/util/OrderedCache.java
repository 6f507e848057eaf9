/*
 * Keyed collection that also keeps order. A Hashtable finds entries by key, a LinkedList keeps
 * their sequence, and every method updates both under the object's lock. put appends, putFirst
 * prepends and poll removes from the front, so it works as a queue whose keys stay unique.
 */
package com.zallarix.statisticscollectorlib.util;

import java.util.Hashtable;
import java.util.LinkedList;

public class OrderedCache<K,T> {

    class Entry{
        private K key = null;
        private T value = null;

        public Entry(K key, T value){
            this.key = key;
            this.value = value;
        }

        public K getKey(){
            return key;
        }

        public T getValue(){
            return value;
        }
    }

    private Hashtable<K, Entry> index = null;
    private LinkedList<Entry> order = null;

    public OrderedCache(){
        index = new Hashtable<K, Entry>();
        order = new LinkedList<Entry>();
    }

    public synchronized void put(K key, T value){
        // Putting an existing key removes the old entry first, so the key moves to its new
        // position and is never listed twice.
        if(index.containsKey(key)){
            remove(key);
        }

        Entry ent = new Entry(key, value);
        index.put(key, ent);
        order.add(ent);
    }

    public synchronized void putFirst(K key, T value){
        if(index.containsKey(key)){
            remove(key);
        }

        Entry ent = new Entry(key, value);
        index.put(key, ent);
        order.add(0, ent);
    }

    public synchronized T remove(K key){
        Entry ent = index.get(key);
        if(ent == null){
            return null;
        }
        index.remove(key);
        // Entry does not override equals, so the list removes this exact entry by identity,
        // scanning the list in linear time.
        order.remove(ent);

        return ent.getValue();
    }

    public synchronized T poll(){
        return removeAt(0);
    }

    public synchronized T removeAt(int pos){
        // pos must lie inside the list, since order.get throws IndexOutOfBoundsException
        // otherwise; poll therefore needs a non-empty cache, and TaskQueue.takeNext checks size
        // first.
        Entry ent = order.get(pos);
        if(ent == null){
            return null;
        }

        return remove(ent.getKey());
    }

    public synchronized int size(){
        return order.size();
    }

    public synchronized boolean containsKey(K key){
        return index.containsKey(key);
    }
}
