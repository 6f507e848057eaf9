/*
 * Hosts the customer statistics chart view in a toolbar screen with no menu; back turns release on
 * and switches to the previous activity, with no further finishing call in this class.
 */
package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.crm.CRMCustomStatisticsChartView;

/**
 * 客户统计图表
 * CRMCustomStatisticsChartActivity
 */
public class CRMCustomStatisticsChartActivity extends BaseActivityWithToolBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is kept while switched out; release is turned on only in onBackClicked.
		this.setReleaseOnSwitchOut(false);
		
		CRMCustomStatisticsChartView contentView = CRMCustomStatisticsChartView.create(this);
		this.setTitle(R.string.custom_statistics);
		this.attachView(contentView);
	}
	
	/**
	 * With no menu, setupMenuItems is left empty.
	 */
	@Override
	protected boolean hasToolbarMenu() {
		return false;
	}
	
	@Override
	protected void setupMenuItems() {
		
	}
	
	@Override
	public void onBackClicked() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}

	@Override
	protected void initViews() {
		
	}
}
