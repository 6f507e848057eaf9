/*
 * Hosts two child views on one screen: ShareLocationMainView in the first root layout and
 * ShareLocationSearchView in the second, both sharing one PoiSearchResult so a location picked in
 * one is seen by the other. The sharing flag decides which layout is visible: true shows the
 * search layout and hides the toolbar, and false shows the main layout and toolbar and has the
 * main view show the selected location. selectItem must be set before attachActivity, because the
 * main view is built from it there. Lifecycle and state calls are forwarded to the main view.
 */
package com.selnotec.main.view.location;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.location.ShareLocationActivity;
import com.selnotec.main.serialization.location.SelectLocationItemBase;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.PoiSearchResult;

public class ShareLocationView extends BaseView
{
	private ShareLocationActivity activity99 = null;
	private RelativeLayout rootLayout1 = null, rootLayout2 = null;
	
	private ShareLocationMainView shareView = null;
	private ShareLocationSearchView selectView = null;
	/**
	 * Kept across pauses; onResumeView applies it again to restore the visible layout.
	 */
	private boolean sharing = false;
	
	private SelectLocationItemBase selectItem;
	private PoiSearchResult locationData = null;
	
	{
		setLayoutRes(R.layout.act_share_location);
	}
	
	public static ShareLocationView create(BaseActivity activity, SelectLocationItemBase selectItem)
	{
		ShareLocationView v = new ShareLocationView();
		// Must be set before attachActivity, which passes it to the main view's constructor.
		v.selectItem = selectItem;
		v.attachActivity(activity);
		return v;
	}
	
	@Override
	public void attachActivity(BaseActivity activity)
	{
		activity99 = (ShareLocationActivity) activity;
		
		// One shared result object, so both child views read and write the same location.
		locationData = new PoiSearchResult();
		shareView = new ShareLocationMainView(selectItem, locationData);
		selectView = new ShareLocationSearchView(this, locationData);
		shareView.attach(activity99);
		selectView.attach(activity99);

		// The children are built and attached before the base class attaches.
		super.attachActivity(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
	
		// Each child builds its view before it is added to its root layout.
		shareView.createView(inflater, savedInstanceState);
		selectView.createView(inflater);

		rootLayout1 = (RelativeLayout) rootView.findViewById(R.id.layout_main_root1);
		rootLayout2 = (RelativeLayout) rootView.findViewById(R.id.layout_main_root2);
		rootLayout1.addView(shareView.getView());
		rootLayout2.addView(selectView.getView());
		
		// Menu item 1 gets its label from selectItem and starts disabled.
		activity99.getMenuHelper().setItem(1, false, selectItem.getDoneStringRes());
		activity99.getMenuHelper().setItemEnabled(1, false);
		
		return rootView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
				activity99.onBackClicked();
				break;

		case R.id.item_first: 
			// The search screen opens only once a location is known; otherwise a message asks the
			// user to wait for a position.
			if(locationData.getLocation() == null) {
				activity99.showMessageRes(R.string.not_get_position);
			}
			else {
				setSharing(true);
			}break;
				
		case R.id.item_second:
			shareView.done();
			break;
		}
		
		return true;
	}
	
	@Override
	public void onResumeView()
	{
		super.onResumeView();
		if(isReusable()) {
			setSharing(sharing);
		}
	}

	public void setSharing(boolean sharing)
	{
		this.sharing = sharing;
		
		if(this.sharing) {
			activity99.setToolbarVisible(false);
			// INVISIBLE rather than GONE keeps the hidden child laid out at its size.
			rootLayout1.setVisibility(View.INVISIBLE);
			rootLayout2.setVisibility(View.VISIBLE);
			// Each time the search screen opens, the previous search is cleared.
			selectView.clearSearch();
		}
		else {
			activity99.setToolbarVisible(true);
			
			rootLayout1.setVisibility(View.VISIBLE);
			rootLayout2.setVisibility(View.INVISIBLE);
			// Hides the keyboard on leaving search, then the main view shows whatever location the
			// shared result now holds.
			selectView.hideKeyboard();
			shareView.showSelectedLocation();
		}
	}
	
	public boolean isSharing() {
		return sharing;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		shareView.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		shareView.onPause();
	}

	@Override
	public void onReleaseView()
	{
		super.onReleaseView();
		// Releases the main view's resources after the base release.
		shareView.destroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		shareView.saveState(outState);
	}
}
