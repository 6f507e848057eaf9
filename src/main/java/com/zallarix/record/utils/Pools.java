/*
 * Simple object pools: BasePool keeps released instances in a Vector and hands them out first in,
 * first out, and SynchronizedPool adds a private lock around each operation. The pool has no size
 * limit.
 */
package com.zallarix.record.utils;

import java.util.Vector;

/**对象池*/
public final class Pools {

    /**
     * Each call is wrapped in a per-instance lock, so acquire, release and clear do not
     * interleave.
     */
    public static class SynchronizedPool<T> extends BasePool<T> {
        private final Object lock = new Object();
        @Override
        public T acquire() {
            synchronized(lock) {
                return super.acquire();
            }
        }
        @Override
        public boolean release (T instance) {
            synchronized(lock) {
                return super.release(instance);
            }
        }
        @Override
        public void clear(){
            synchronized(lock){
                super.clear();
            }
        }
    }

    public static class BasePool<T> {
        private final Vector<Object> items = new Vector<Object>();
        private int size;

        @SuppressWarnings("unchecked")
        public T acquire () {
            if(size > 0) {
                // Takes the oldest released instance, so objects are reused in the order they were
                // returned.
                T result = (T)items.elementAt(0);
                items.removeElementAt(0);
                size--;
                return result;
            }
            return null;
        }

        public boolean release (T instance) {
            // The duplicate check uses contains, which relies on equals, and it scans the whole
            // pool on each release.
            if(items.contains(instance)) {
                throw new IllegalStateException("Already in the pool!");
            }
            items.addElement(instance);
            size++;
            return true;
        }

        public void clear(){
            // The size counter and the Vector change together, so size always equals the number of
            // pooled items.
            size = 0;
            items.removeAllElements();
        }
    }
}
