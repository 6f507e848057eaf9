/*
 * Shows a netdisk page built from the sub-company files layout set in the constructor, and holds
 * the hosting NetdiskActivity from attach until the view is destroyed; its initViews and
 * onResumeView bodies are empty.
 */
package com.selnotec.main.view.netdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.netdisk.NetdiskActivity;
import com.selnotec.main.view.BaseView;

public class SubCompanyFilesView extends BaseView {
    private NetdiskActivity activity = null;
    public SubCompanyFilesView() { this.setLayoutRes(R.layout.netdisk_sub_company_files_layout); }

    @Override
    public void attachActivity(BaseActivity act) {
        // Attaching the same activity again does nothing.
        if(this.activity == act) { return; }
        super.attachActivity(act);
        this.activity = (NetdiskActivity)act;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Call parent to do initialize
        super.onCreateView(inflater, container, savedInstanceState);

        // Initialize views
        this.initViews();

        // Results
        return this.rootView;
    }

    @Override
    public void onDestroyView() { super.onDestroyView(); this.activity = null; }

    private void initViews() {

    }

    @Override
    public void onResumeView() {

    }
}
