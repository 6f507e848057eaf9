/*
 * Declares a single hook called with the activity held through a WeakReference.
 */
package com.selnotec.main.viewData.options;

import com.selnotec.main.activity.BaseActivity;

import java.lang.ref.WeakReference;

public interface RecordCallback {
    void handleRecordBack(WeakReference<BaseActivity> ref);
}
