/*
 * Shows the details of one netdisk file. The file id comes from the "netdiskKeyID" extra and is
 * given to the view before it is attached. There are no menu items, so option selections only
 * reach handleHomeSelected. Back clears the netdisk manager's loaded flag before switching away.
 */
package com.selnotec.main.activity.netdisk;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.netdisk.NetdiskDetailView;

public class NetdiskDetailActivity extends BaseActivityWithToolBar
{
	private NetdiskDetailView detailView=null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(NetdiskDetailActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		detailView=NetdiskDetailView.create(this);
		showProhibitDialog();
		attachView(detailView);
	}

	@Override
	protected void initViews()
	{

	}
	@Override
	public void setupMenuItems() {}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.handleHomeSelected(item);
	}
	@Override
	public void onBackClicked()
	{
		// NetdiskSearchActivity enables its cancel item from this same isLoaded flag.
		getMainApp().getNetdiskManager().setLoaded(false);
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
	}
	private void showProhibitDialog()
	{
		Intent i=getIntent();
		String fkey=i.getStringExtra("netdiskKeyID");
		// A missing "netdiskKeyID" extra gives null, which is passed on unchanged.
		detailView.setFileId(fkey);
	}

	/**
	 * Android 4.2's web view fails while accessibility is on, so the page's views are kept out of
	 * it there.
	 */
	public void resetAccessibilityState()
	{
		// NO_HIDE_DESCENDANTS hides the decor view and every child view from accessibility
		// services.
		getWindow().getDecorView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
	}

	@Override
	public boolean hasToolbarMenu()
	{
		return false;
	}
}
