/*
 * Provides the shared lifecycle for the order-detail panels. The constructor stores the activity
 * and calls registerHandler. inflateView inflates layoutId into the given layout and calls
 * initViews. setData stores the order and custom-view data, and calls refreshData only once a root
 * view exists. Subclasses assign layoutId in their constructors and implement initViews and
 * refreshData.
 */
package com.selnotec.main.objects.crm.detail;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;

public abstract class BaseDetailView
{
	/**
	 * Static, so one value is shared by every subclass; each subclass constructor assigns its own
	 * layout id before inflateView reads it.
	 */
	static int layoutId = -1;

	int position = -1;
	BaseActivity activity;
	View rootView = null;
	CRMOrderItemData orderData = null;
	CRMCustomViewData customViewData;

	BaseDetailView(BaseActivity activity)
	{
		this.activity = activity;
		registerHandler();
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public void inflateView(RelativeLayout layout)
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(layoutId, layout);
		initViews();
	}

	public void setData(CRMOrderItemData order, CRMCustomViewData data)
	{
		// A null order is ignored and the previously stored data stays in place.
		if (order == null)
			return;

		orderData = order;
		this.customViewData = data;
		
		// Before inflation the data is only stored, since refreshData relies on views that
		// initViews creates.
		if (rootView != null)
			refreshData();
	}

	protected void scrollToPosition(LinearLayoutManager layoutManager, int position)
	{
		layoutManager.scrollToPositionWithOffset(position, 0);
		layoutManager.setStackFromEnd(true);
	}

	protected abstract void refreshData();

	protected abstract void initViews();

	/**
	 * A no-op by default; it runs from the base constructor, before the subclass's own field
	 * initializers.
	 */
	void registerHandler(){};
}
