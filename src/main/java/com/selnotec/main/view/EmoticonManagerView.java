/*
 * Builds a screen that shows emoticon entries as a vertical RecyclerView list, with a divider
 * between rows, backed by EmoticonAdapter2. The factory attaches the hosting activity.
 * onCreateView wires the adapter so that toggling a row's switch saves the checked state through
 * EmoticonPrefs.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.EmoticonAdapter2;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.environment.EmoticonPrefs;
import android.support.v7.widget.DividerItemDecoration;

@ViewLayoutId(R.layout.activity_emoticon_manager)
public class EmoticonManagerView extends BaseView
{
    /**
     * Read only when the adapter is built in onCreateView. A value set after the view exists does
     * not reach the adapter already in use.
     */
    private boolean selectionMode;

    public void setSelectionMode(boolean selectionMode)
    {
        this.selectionMode = selectionMode;
    }

    public static EmoticonManagerView create(BaseActivity activity)
    {
        EmoticonManagerView emoticonView = new EmoticonManagerView();
        emoticonView.attachActivity(activity);
        return emoticonView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_emoticon_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        EmoticonAdapter2 adapter = new EmoticonAdapter2(activity, selectionMode);
        recyclerView.setAdapter(adapter);

        adapter.setSwitchListener(new EmoticonAdapter2.OnEmoticonSwitchListener() {
            @Override
            public void onSwitchChanged(View switchView, boolean checked, int position)
            {
                // The position argument is not used here. Every row's switch writes the one
                // emoji-enabled preference with its checked value.
                EmoticonPrefs.getInstance(activity).setEmojiEnabled(checked);
            }
        });
        return rootView;
    }

}
