/*
 * Main netdisk browser page, created in two steps: canPrepareCreate tags the activity, and
 * canFinishCreate builds and attaches the NetdiskView. canFinishCreate stops early when there is
 * no user view data. Navigation extras ("view_type", "id_stacks") are applied on create and on
 * every onNewIntent. The intent kept for this page by the activity stack manager then has its
 * extras emptied. Back asks the view first, and destroy leaves and releases the shared netdisk
 * manager.
 */
package com.selnotec.main.activity.netdisk;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.objmgr.list.NetdiskFileListManager;
import com.selnotec.main.view.netdisk.NetdiskView;

public class NetdiskActivity extends BaseActivityWithToolBar
{
	private NetdiskView netdiskView=null;

    @Override
    protected boolean canFinishCreate(Bundle savedInstanceState)
    {
	    // Returning false here happens before the view is built, so netdiskView stays null, which
	    // the null checks below allow for.
	    if (getMainApp().getUserViewData()==null)
		    return false;
	    setReleaseOnSwitchOut(false);
	    netdiskView=NetdiskView.create(this);
	    showProhibitDialog();
	    attachView(netdiskView);
        return true;
    }

    @Override
    protected boolean canPrepareCreate(Bundle savedInstanceState) {
        isActivityOf(NetdiskActivity.class);
        return true;
    }

    /**
     * Titles set on this page are routed into initSecModule instead of the base class's handling.
     */
    @Override
    public void setTitleText(String title) {
        initSecModule(title);
    }

	@Override
	protected void initViews()
	{

	}

	@Override
	public void onBackClicked()
	{
		// The view gets the back press first; only when canGoBack returns false does the page
		// exit.
		if (netdiskView!=null && netdiskView.canGoBack()) return;
		exitNetdisk();
	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		showProhibitDialog();
	}

    @Override
    public void onResume() {
        super.onResume();
    }

	private void showProhibitDialog()
	{
		Intent i=getIntent();
		Bundle bundle=i.getExtras();
		if (bundle != null && bundle.containsKey("view_type"))
		{
			// A "view_type" key that holds no int gives 0.
			int vtype=bundle.getInt("view_type",0);
			if (netdiskView!=null)
				netdiskView.getHeadLoader(vtype);
			// The id stacks are read only inside the "view_type" branch, so a bundle with
			// "id_stacks" but no "view_type" is ignored.
			String[] pendingIDStacks = bundle.getStringArray("id_stacks");
			if (pendingIDStacks!=null && netdiskView!=null)
				netdiskView.setPendingKeys(pendingIDStacks);
		}
		// Clear the stored extras so they are not applied again
		Intent newIntent = getMainApp().getActivityStackManager().getIntentByName(getActivityName());
		// This runs whether or not any extras were applied above.
		if (newIntent!=null)
			newIntent.replaceExtras(new Bundle());
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return netdiskView.onOptionsItemSelected(item);
	}
	@Override
	public void setupMenuItems()
	{
		// Three toolbar slots: upload in 0, search in 1 and multiselect in 2; the view maps the
		// selected item to its action.
		menuHelper.setItem(0,true,R.drawable.ico_netdisk_upload);
		menuHelper.setItem(1,true,R.drawable.btn_search);
		menuHelper.setItem(2,true,R.drawable.btn_multiselect_disable);
	}
	@Override
	public void onDestroy()
	{
		// The page leaves the manager before releasing it, and both happen before super.onDestroy;
		// the view reference is dropped last.
		NetdiskFileListManager flm=getMainApp()
				.getNetdiskManager();
		flm.leaveNetdisk(this);
		flm.release();
		super.onDestroy();
		netdiskView=null;
	}
	public void exitNetdisk()
	{
		// Release is enabled before switching away, then onBackPressed runs after the switch.
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
		onBackPressed();
	}

	@Override
	public boolean hasToolbarMenu()
	{
		return true;
	}
}
