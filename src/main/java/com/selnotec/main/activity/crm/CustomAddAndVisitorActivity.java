/*
 * Hosts the customer-growth and visit-count detail chart in the right-filter base activity,
 * attaching a CustomAddAndVisitorView and its title on create.
 */
package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithRightFilter;
import com.selnotec.main.view.crm.chart.CustomAddAndVisitorView;

/**
 * 客户增加详情和客户访问量详情
 */
public class CustomAddAndVisitorActivity extends BaseActivityWithRightFilter
{

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Unlike most screens here, release on switch-out is on from creation, so setting it again
		// in onBackClicked changes nothing.
		setReleaseOnSwitchOut( true );
		attachView( CustomAddAndVisitorView.newInstance( this ) );
		setTitle( R.string.custom_add_detail );
	}

	@Override
	public void initOptionsMenu()
	{

	}

	@Override
	public void onBackClicked()
	{
		setReleaseOnSwitchOut( true );
		switchToLastActivity();
	}

	@Override
	protected void initViews()
	{

	}
}
