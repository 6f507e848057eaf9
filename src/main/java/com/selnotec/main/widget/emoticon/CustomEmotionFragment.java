/*
 * Shows the user's saved custom emoticons in a four-column grid with an add entry first. Items
 * come from the status manager's emoticon map, into which loadItems inserts the add entry once.
 * Tapping that entry opens the custom emoticon screen; tapping any other entry sends it through
 * the chat message manager. A refresh notification registered in onActivityCreated clears
 * retryCounts and reloads the grid, and images are loaded by URL through ImageEngine, whose
 * callbacks fill and empty retryCounts.
 */
package com.selnotec.main.widget.emoticon;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.imageEngine.ImageEngine;
import com.selnotec.main.viewData.RecordInfo;
import com.selnotec.main.widget.ConfirmDialogs;

import java.util.List;

public class CustomEmotionFragment extends BaseEmoticonFragment<RecordInfo> {

    /**
     * Maps an image URL to a grid position; filled and emptied by the load callbacks in loadImage,
     * read on tap and cleared on each refresh.
     */
    private HashList<String, Integer> retryCounts = new HashList<>();

    public CustomEmotionFragment() {
        columns = 4;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            // Only whole-data changes reload the grid; onItemChanged does nothing here.
            activity.getMainApp().getStatusManager().setListener("notify_key_refresh", new ConfirmDialogs.DataChangeListener() {
                @Override
                public void onDataChanged(boolean forced) {
                    AppLogger.logDebug("CustomEmotionFragment NOTIFY_KEY_REFRESH ");
                    refreshEmoticons();
                }

                @Override
                public void onItemChanged(int first, int second, String text) {
                    // Empty
                }
            });
        }
    }

    private void refreshEmoticons() {
        if (retryCounts != null) {
            retryCounts.clear();
        }
        // Reloads through loadItems, which puts the add entry back if the map no longer holds it.
        getAdapter().refresh(true);
    }
    @Override
    protected List<RecordInfo> loadItems() {
        HashList<String, RecordInfo> customEmoticons = MainApp.getInstance().getStatusManager().getEmoticonMap();
        String addButtonKey = "ADD_FAKE_FILE_NMAME";
        // The add entry has a fixed key, so this check keeps it from being inserted twice, and
        // putFirst puts it at grid position 0. Without an activity the list is returned without
        // it.
        if (! customEmoticons.keys().contains(addButtonKey)) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                customEmoticons.putFirst(addButtonKey, activity.getMainApp().getStatusManager().createFakeAddEntry());
            }
        }
        return customEmoticons.values();
    }

    @Override
    protected void onItemClick(View clicked, int position, RecordInfo item) {
        BaseActivity activity = (BaseActivity) getActivity();
        String addButtonKey = "ADD_FAKE_FILE_NMAME";
        // The add entry is recognised by its name, which equals the key used in loadItems.
        if (addButtonKey.equals(item.getName())) {
            if (activity != null) {
                ActivitySwitcher.switchToCustomEmoticon(activity);
            }
        } else {
            if ((activity != null)) {
                StatisticsHelper.reportCount(10445, 0);
                // For a url present in retryCounts, the url is logged and the adapter redraws this
                // position before the emoticon is sent.
                if (retryCounts != null && retryCounts.containsKey(item.getRemark())) {
                    AppLogger.logError("CustomEmoticonFragment itemClick retry , url = " + item.getRemark());
                    getAdapter().notifyItemChanged(position);
                }
                // Sending happens whether or not the URL was in retryCounts; the redraw above only
                // rebinds the cell, which runs loadImage for it again.
                activity.getMainApp().getChatMessageManager().sendCustomEmoticon(activity, item);
            }
        }
    }

    @Override
    protected boolean onItemLongClick(BaseEmoticonFragment<RecordInfo>.GridHolder holder, RecordInfo item) {
        // The long press is not consumed, so custom emoticons send no press pick to the panel.
        return false;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_custom_emoticon;
    }

    @Override
    protected void loadImage(RecordInfo item, final int position, ImageView imageView) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        String addButtonKey = "ADD_FAKE_FILE_NMAME";
        if (addButtonKey.equals(item.getName())) {
            // The add entry shows a local drawable instead of loading a URL.
            MainApp.getInstance().getImageEngine().loadResourceHead((BaseActivity) activity, imageView, R.drawable.friend_remark_pic_add);
        } else {
            BaseActivity activity1 = (BaseActivity) getActivity();
            // For saved emoticons the remark field holds the image URL.
            final String url = item.getRemark();
            MainApp.getInstance().getImageEngine().loadStringHeadWithListener(activity1, imageView, url, new ImageEngine.LoadListener() {
                @Override
                public void onSuccess() {
                    AppLogger.logError("CustomEmoticonFragment getFaceBitmap load Failed , url = " + url);
                    if (retryCounts != null) {
                        retryCounts.putLast(url, position);
                    }
                }

                @Override
                public void onFailure() {
                    if (retryCounts != null) {
                        retryCounts.remove(url);
                    }
                    AppLogger.logVerbose("CustomEmoticonFragment getFaceBitmap load success , url = " + url);
                }
            });
        }
    }
}
