package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.view.crm.CRMSelectClientListView;

/**
 * CRMSelectClientActivity
 */
public class CRMSelectClientActivity extends BaseActivityWithSearchToolbar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CRMSelectClientListView contentView = CRMSelectClientListView.newInstance(this);
        // data_index defaults to 0 and reaches the head loader before the view is attached.
        int type = this.getIntent().getIntExtra("data_index", 0);
        contentView.getHeadLoader(type);
        this.attachView(contentView);
        // The flag is set after attaching here; onBackClicked turns it back on.
        this.setReleaseOnSwitchOut(false);
        this.setTitle(R.string.custom_list);
    }
    
    @Override
    public void initOptionsMenu() {
        this.optionsMenuHelper.setItem(0, true, R.drawable.btn_search);
        // Only slot 0 is explicitly enabled; slot 1 is set without a setItemEnabled call.
        this.optionsMenuHelper.setItemEnabled(0,true);
        this.optionsMenuHelper.setItem(1, true, R.drawable.btn_menu);
    }
    
    @Override
    public void onBackClicked() {
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
        // Switches to the last activity and also finishes this screen, the normal back handling.
        this.finish();
    }

    @Override
    protected void initViews() {
        
    }
}
