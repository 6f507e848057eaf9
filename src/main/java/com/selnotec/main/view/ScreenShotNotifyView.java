/*
 * Creates the screenshot notification screen from its layout and gives its RecyclerView a
 * LinearLayoutManager, which lays items out vertically by default. No adapter is set here, so the
 * list shows no items until one is attached.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ScreenShotNotifyActivity;

public class ScreenShotNotifyView extends BaseView {

    private RecyclerView notifyList;

    public static ScreenShotNotifyView create(ScreenShotNotifyActivity activity) {
        ScreenShotNotifyView viewBox = new ScreenShotNotifyView();
        viewBox.attachActivity(activity);
        return viewBox;
    }

    public ScreenShotNotifyView() {
        // The layout resource is set in the constructor so it is in place before onCreateView
        // runs.
        setLayoutRes(R.layout.activity_screen_shot_notify);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        notifyList = (RecyclerView) rootView.findViewById(R.id.cv_screen_shot_notify);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        notifyList.setLayoutManager(manager);
        return rootView;
    }
}
