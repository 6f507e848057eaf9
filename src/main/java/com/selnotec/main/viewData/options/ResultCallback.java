/*
 * Declares six core picker hooks: results, list selections, image items, next steps, flags and
 * back navigation. Every one except handleFlag takes the activity as a WeakReference.
 */
package com.selnotec.main.viewData.options;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.viewData.mediadata.ImageItem;

import java.lang.ref.WeakReference;

public interface ResultCallback {
    void handleResult(int dataType, String uris, WeakReference<BaseActivity> ref);

    void handleSelection(int listType, WeakReference<BaseActivity> ref);

    void handleImageItem(ImageItem item, WeakReference<BaseActivity> ref);

    void handleNext(WeakReference<BaseActivity> ref, String path);

    void handleFlag(boolean state, String data);

    void handleBack(WeakReference<BaseActivity> ref);
}
