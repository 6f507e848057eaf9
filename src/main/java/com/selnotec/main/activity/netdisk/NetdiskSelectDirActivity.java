/*
 * Folder picker used for either upload or move. The "key_is_for_upload" extra picks the mode,
 * which is passed to the view and also chooses the title string. Back enables release and switches
 * to the last activity.
 */
package com.selnotec.main.activity.netdisk;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.netdisk.NetdiskSelectDirView;

public class NetdiskSelectDirActivity extends BaseActivityWithToolBar
{
    @Override
    public void onCreate(Bundle savedInstanceState) {

	    isActivityOf(NetdiskSelectDirActivity.class);
        super.onCreate(savedInstanceState);
	    setReleaseOnSwitchOut(false);
	    NetdiskSelectDirView view=NetdiskSelectDirView.newInstance(this);
	    // The default true means a launch without the extra opens in upload mode.
	    boolean isForUpload=getIntent().getBooleanExtra("key_is_for_upload",true);
	    view.setUploadMode(isForUpload);
	    attachView(view);
        setTitle(isForUpload?R.string.select_upload_folder:R.string.select_move_folder);
    }

    @Override
    protected void initViews() {

    }

	@Override
	public void setupMenuItems()
	{
		menuHelper.setItem(0,false,R.string.cancel);
		// Unlike the search page, the cancel item is enabled from the start.
		menuHelper.setItemEnabled(0,true);
	}

	@Override
	public void onBackClicked()
	{
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
	}
	@Override
	public boolean hasToolbarMenu()
	{
		return true;
	}
}
