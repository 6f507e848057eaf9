package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.serialization.modifyStringData.ModifyInfo;
import com.selnotec.main.view.ModifyStringDataView;

/**
 * Edits one text field described by the "modify_info" extra (working phone or mail, name in an
 * enterprise, a CRM product); its title comes from that description and menu item 0 saves.
 */
public class ModifyStringDataActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ModifyStringDataActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        ModifyInfo info = (ModifyInfo) getIntent().getSerializableExtra("modify_info");
        ModifyStringDataView view = ModifyStringDataView.create(this);
        attachView(view);
        view.setModifyInfo(info);
        if (info.getTitleRes() > 0) {
            setTitle(info.getTitleRes());
        } else {
            setTitleText(info.getTitle());
        }
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected boolean hasToolbarMenu() {
        return true;
    }

    @Override
    protected void setupMenuItems() {
        menuHelper.setItem(0, false, R.string.save);
    }
}
