/*
 * Adds four picker hooks to ResultCallback: pending paths, a take step with paths and a mode, a
 * last step and a record step.
 */
package com.selnotec.main.viewData.options;

import com.selnotec.main.activity.BaseActivity;

import java.lang.ref.WeakReference;

public interface BaseCallback extends ResultCallback {
    void getPendingPaths();

    void handleTake(WeakReference<BaseActivity> ref, String paths, int mode);

    void handleLast(WeakReference<BaseActivity> ref);

    void handleRecord(WeakReference<BaseActivity> ref);
}
