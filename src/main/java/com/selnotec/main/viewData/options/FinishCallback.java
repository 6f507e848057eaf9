/*
 * Extends BaseCallback with a single handleFinish hook that receives the activity through a
 * WeakReference.
 */
package com.selnotec.main.viewData.options;

import com.selnotec.main.activity.BaseActivity;

import java.lang.ref.WeakReference;

public interface FinishCallback extends BaseCallback {
    void handleFinish(WeakReference<BaseActivity> ref);
}
