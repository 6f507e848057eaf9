/*
 * Keeps one process-wide, lazily created bus that routes integer-labelled events to public methods
 * marked with Subscriber on registered objects. register scans the object's class once, with
 * results cached per class, then files the object under each label its methods handle. post looks
 * up the label and hands each subscriber and method pair, with the arguments, to a
 * PosterDispatcher, which picks the thread from the method's ThreadMode. register, post and
 * unregister all lock on the bus instance, so none of them overlap, and the bus keeps strong
 * references to registered objects until unregister removes them.
 */
package com.selnotec.main.bus;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.selnotec.main.bus.poster.Poster;
import com.selnotec.main.bus.poster.PosterDispatcher;
import com.selnotec.main.misc.AppLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventBus {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed bus rather than a partly initialised one.
     */
    private static volatile EventBus instance;

    /**
     * Per-class scan results mapping label to that class's methods for the label; nothing removes
     * entries, so each class is reflected over only once.
     */
    private HashMap<Class<?>, SparseArray<List<SubscriberMethod>>> subscriberCache;
    /**
     * label to (registered object to its methods for that label); this is the table post reads.
     */
    private SparseArray<HashMap<Object, List<SubscriberMethod>>> eventSubscribers;
    /**
     * Blocks double registration and lets unregister ignore unknown objects; contains uses equals,
     * and the HashMaps key on equals and hashCode, so two equal subscribers count as one.
     */
    private List<Object> registeredObjects;
    private Poster poster;

    private EventBus() {
        subscriberCache = new HashMap<>();
        eventSubscribers = new SparseArray<>();
        registeredObjects = new LinkedList<>();
        poster = new PosterDispatcher();
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) { //锁定的是EventBus类
                if (instance == null)
                    instance = new EventBus();
            }
        }
        return instance;
    }

    /**
     * 搞一个同步出来，不能让register和remove同时进行，多线程时必要
     */
    public synchronized void unregister(Object subscriber) {
        // Without the contains check, an object never registered could reach a label whose map was
        // never created, and the get below would return null.
        if (subscriber == null || !registeredObjects.contains(subscriber)) return;
        Class<?> obClass = subscriber.getClass();
        SparseArray<List<SubscriberMethod>> array = getSubscriberMethods(obClass);
        int len = array.size();
        for (int i = 0; i < len; ++i) {
            // Every label of the class got a map at register time, so get is non-null here;
            // emptied maps remain in eventSubscribers and post just iterates nothing.
            eventSubscribers.get(array.keyAt(i)).remove(subscriber);
        }
        AppLogger.logInfo("debugTest", "DYYBus,unregister, " + obClass + " , " + len);
        registeredObjects.remove(subscriber);
    }

    public void register(Object subscriber) {
        synchronized (this) {
            // A second register of the same object returns here, so each handler fires once per
            // post.
            if (subscriber == null || registeredObjects.contains(subscriber)) return;
            Class<?> obClass = subscriber.getClass();
            SparseArray<List<SubscriberMethod>> array = getSubscriberMethods(obClass);
            int len = array.size();
            AppLogger.logInfo("debugTest", "DYYBus,register, " + obClass + " , " + len);
            for (int i = 0; i < len; ++i) {
                int label = array.keyAt(i);
                List<SubscriberMethod> list = array.valueAt(i);
                HashMap<Object, List<SubscriberMethod>> subscribers = eventSubscribers.get(label);
                if (subscribers == null) {
                    subscribers = new HashMap<>();
                    eventSubscribers.put(label, subscribers);
                }
                // The stored list is the cached per-class list, shared by every instance of that
                // class.
                subscribers.put(subscriber, list);
            }
            registeredObjects.add(subscriber);
        }
    }

    public void post(int label, Object... objs) {
        synchronized (this) {
            HashMap<Object, List<SubscriberMethod>> map = eventSubscribers.get(label);
            if (map == null) return;
            // Synchronous handlers run while this lock is held, and the monitor is reentrant, so a
            // handler that registers or unregisters changes this map mid-loop; iterating a copy
            // keeps that from throwing ConcurrentModificationException. Delivery order follows
            // HashMap order, not registration order.
            for (Map.Entry<Object, List<SubscriberMethod>> entry : new ArrayList<>(map.entrySet())) {
                Object subscriber = entry.getKey();
                for (SubscriberMethod method : entry.getValue()) {
                    // Arguments are matched to the handler only when it is invoked: a count
                    // mismatch skips the handler, a wrong type throws ClassCastException.
                    poster.post(subscriber, method, objs);
                }
            }
        }
    }

    @NonNull
    private SparseArray<List<SubscriberMethod>> getSubscriberMethods(Class<?> obClass) {
        // Reached only from register and unregister, both under the bus lock, which is why the
        // plain HashMap cache needs no locking of its own.
        SparseArray<List<SubscriberMethod>> subscriberMethods = subscriberCache.get(obClass);
        if (subscriberMethods == null) {
            subscriberMethods = findSubscriberMethods(obClass);
            subscriberCache.put(obClass, subscriberMethods);
        }
        return subscriberMethods;
    }

    @NonNull
    private SparseArray<List<SubscriberMethod>> findSubscriberMethods(Class<?> obClass) {
        SparseArray<List<SubscriberMethod>> subscriberMethods = new SparseArray<>();
        // Handlers must therefore be public; a private or protected annotated method is never
        // found.
        Method[] methods = obClass.getMethods(); //该类及其父类的public方法
        for (Method method : methods) {
            Subscriber subscriber = method.getAnnotation(Subscriber.class);
            if (subscriber == null) continue;
            // A method listing several labels gets one SubscriberMethod per label, each filed
            // under its own label.
            int[] labels = subscriber.label();
            Class<?>[] types = method.getParameterTypes();
            ThreadMode mode = subscriber.threadMode();
            for (int label : labels) {
                SubscriberMethod subscriberMethod = new SubscriberMethod(method, types, label, mode);
                List<SubscriberMethod> _subscriberMethods = subscriberMethods.get(label);
                if (_subscriberMethods == null) {
                    _subscriberMethods = new ArrayList<>();
                    subscriberMethods.put(label, _subscriberMethods);
                }
                if (!_subscriberMethods.contains(subscriberMethod))
                    _subscriberMethods.add(subscriberMethod);
            }
        }
        return subscriberMethods;
    }
}
