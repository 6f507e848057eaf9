/*
 * Hosts a NetDiskPermissionView in a toolbar page. onCreate builds the view, passes it the
 * "cur_eid" intent extra before attaching it, and sets a formatted title. Menu selections go to
 * the view. Back turns release-on-switch-out on, after onCreate turned it off, then switches to
 * the last activity.
 */
package com.selnotec.main.activity.netdisk;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.netdisk.NetDiskPermissionView;

public class NetDiskPermissionActivity extends BaseActivityWithToolBar
{
	private NetDiskPermissionView permissionView;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(NetDiskPermissionActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		permissionView=NetDiskPermissionView.newInstance(this);
		showProhibitDialog();
		attachView(permissionView);
		showEnterpriseTip(1);
	}
	private void showProhibitDialog()
	{
		Intent i=getIntent();
		if (i==null)
			return;
		// When the intent has no "cur_eid" extra, -1 is passed as the chosen id.
		permissionView.setChooseId(i.getIntExtra("cur_eid",-1));
	}
	private void showEnterpriseTip(int total)
	{
		// title_permission is a format string whose placeholder receives total; onCreate always
		// passes 1, so the title shows 1.
		setTitleText(String.format(getStringRes(R.string.title_permission),total));
	}

	@Override
	public void setupMenuItems()
	{
		// Only slot 0 is set, with the add icon; the view's onOptionsItemSelected decides what the
		// click does.
		menuHelper.setItem(0,true,R.drawable.ic_add_more);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return permissionView.onOptionsItemSelected(item);
	}
	@Override
	public void onBackClicked()
	{
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
	}

	@Override
	protected void initViews()
	{

	}

	@Override
	public boolean hasToolbarMenu()
	{
		return true;
	}
}
