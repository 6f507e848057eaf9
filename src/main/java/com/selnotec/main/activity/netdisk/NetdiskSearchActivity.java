/*
 * Netdisk search page. It applies the "netdisk_search_current_keyid" extra on create and on each
 * new intent, then empties the stored intent's extras in the activity stack manager. It has one
 * cancel item, which starts disabled and is enabled by showProhibitDialog from the manager's
 * loaded flag. The back key goes through registerMessageHandlers, which leaves the page only when
 * the view allows it.
 */
package com.selnotec.main.activity.netdisk;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.netdisk.NetdiskSearchView;

public class NetdiskSearchActivity extends BaseActivityWithToolBar
{
	private NetdiskSearchView searchView=null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(NetdiskSearchActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		searchView=NetdiskSearchView.create(this);
		applySearchArgs();
		attachView(searchView);
		setTitleText(getStringRes(R.string.search));
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		applySearchArgs();
	}

	private void applySearchArgs()
	{
		Bundle bundle=getIntent().getExtras();
		// Only when the key is present does the view get the key id and comprehensive search mode
		// 0.
		if (bundle!=null && bundle.containsKey("netdisk_search_current_keyid"))
		{
			String keyID=bundle.getString("netdisk_search_current_keyid");
			if (searchView!=null)
			{
				searchView.setKeyId(keyID);
				searchView.setComprehensiveSearch(0);
			}
		}
		// Clear the stored extras so they are not applied again
		Intent newIntent=getMainApp().getActivityStackManager().getIntentByName(getActivityName());
		if (newIntent!=null)
			newIntent.replaceExtras(new Bundle());
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return searchView.onOptionsItemSelected(item);
	}

	@Override
	public void setupMenuItems()
	{
		// Slot 0 shows the cancel string instead of an icon, and stays disabled until
		// showProhibitDialog finds the manager loaded.
		menuHelper.setItem(0,false,R.string.cancel);
		menuHelper.setItemEnabled(0,false);
	}

	public void showProhibitDialog()
	{
		menuHelper.setItemEnabled(0,getMainApp().getNetdiskManager().isLoaded());
	}

	@Override
	protected boolean handleBackKey()
	{
		// Always returns true after delegating, so the back key never falls through to the default
		// path here.
		registerMessageHandlers();
		return true;
	}
	public void registerMessageHandlers()
	{
		// The page leaves only when there is no view or the view's handleBackPressed returns true;
		// otherwise the view keeps the back press.
		if ((searchView==null || searchView.handleBackPressed()))
		{
			setReleaseOnSwitchOut(true);
			switchToLastActivity();
			searchView.onReleaseView();
			onBackPressed();
		}
	}

	@Override
	protected boolean handleMenuKey()
	{
		// The menu key is always reported as handled.
		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		searchView=null;
	}

	@Override
	public boolean hasToolbarMenu()
	{
		return true;
	}

	@Override
	protected void initViews()
	{

	}
}
