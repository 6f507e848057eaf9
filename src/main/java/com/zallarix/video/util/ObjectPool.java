/*
 * Object pools that reuse released instances: acquire hands out the oldest released object or null
 * when empty, and release adds one back.
 */
package com.zallarix.video.util;

import java.util.Vector;

public final class ObjectPool {

    public static class Pool<T> {

        private final Vector<Object> items = new Vector<Object>();
        /**
         * Mirrors items.size(); acquire, release and clear keep the two equal.
         */
        private int size;

        public T acquire() {
            if (size > 0) {
                final Object instance = items.elementAt(0);
                items.removeElementAt(0);
                size--;
                return (T) instance;
            }

            return null;
        }

        public boolean release(T instance) {
            // contains compares with equals, so an instance equal to one already pooled is
            // rejected as well.
            if (items.contains(instance))
                throw new IllegalStateException("Already in the pool!");

            items.addElement(instance);
            size++;
            return true;
        }

        public void clear() {
            size = 0;
            items.removeAllElements();
        }
    }

    public static class SynchronizedPool<T> extends Pool<T> {

        /**
         * One lock covers the whole check-then-act sequence of each call, such as contains then
         * add, which Vector's per-call locking alone does not make atomic.
         */
        private final Object lock = new Object();

        @Override
        public T acquire() {
            synchronized (lock) {
                return super.acquire();
            }
        }

        @Override
        public boolean release(T instance) {
            synchronized (lock) {
                return super.release(instance);
            }
        }

        @Override
        public void clear() {
            synchronized (lock) {
                super.clear();
            }
        }
    }
}
