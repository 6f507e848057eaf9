/*
 * Callback that receives a context, a HashList from String to Integer named failedList, and an
 * info string.
 */
package com.selnotec.main.task.callback;

import android.content.Context;

import com.selnotec.main.misc.HashList;

public interface ResultCallback {
    void onResult(Context context, HashList<String, Integer> failedList, String info);
}
