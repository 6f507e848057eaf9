/*
 * Records a start time per key object, keyed by its hashCode, so code can mark a moment with
 * markTime and later read the milliseconds since with getElapsedTime, which also drops the mark.
 * One lazily created instance holds the map; it is built with double-checked locking, and map
 * access goes through synchronized methods.
 */
package com.selnotec.main.misc;

import android.support.annotation.NonNull;
import android.util.SparseArray;

public class ActionTimer {
    private SparseArray<Long> timestamps;
    private static volatile ActionTimer instance;

    private ActionTimer() {
        timestamps = new SparseArray<>();
    }

    public static ActionTimer getInstance() {
        if (instance == null) {
            synchronized (ActionTimer.class) {
                if (instance == null) {
                    instance = new ActionTimer();
                }
            }
        }
        return instance;
    }

    /**
     * Objects with equal hash codes share one slot, so the later mark replaces the earlier one.
     */
    private int hashKey(@NonNull Object keyObj) {
        return keyObj.hashCode();
    }

    public void markTime(@NonNull Object keyObj) {
        putTime(hashKey(keyObj));
    }

    private synchronized void putTime(int key) {
        timestamps.put(key, System.currentTimeMillis());
    }

    /**
     * 获取已经运行的毫秒数，用来粗略估计操作时间
     * 假设在某个时间点打下一个时间戳，然后调用该函数，均可以获取到距离当前时间逝去的毫秒数
     */
    private synchronized int computeElapsed(int key) {
        if (timestamps == null) {
            return 0;
        }
        Long time = timestamps.get(key);
        if (time == null) {
            return 0;
        }

        return (int) (System.currentTimeMillis() - time);
    }

    /**
     * 获取已经运行的毫秒数，用来粗略估计操作时间
     * 假设在某个时间点打下一个时间戳，然后调用该函数，均可以获取到距离当前时间逝去的毫秒数
     */
    public synchronized int getElapsedTime(@NonNull Object keyObj) {
        // Reading is one-shot: a second call without a new mark gives 0, the same as a key that
        // was never marked.
        return removeAndGetElapsed(hashKey(keyObj));
    }

    private synchronized int removeAndGetElapsed(int key) {
        int elapsed = computeElapsed(key);
        if (timestamps != null) {
            timestamps.remove(key);
        }

        return elapsed;
    }
}
