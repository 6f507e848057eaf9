package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithRightFilter;
import com.selnotec.main.view.crm.chart.StatisticsSaleDetailView;

/**
 * 销售统计
 */
public class StatisticsSaleDetailActivity extends BaseActivityWithRightFilter
{

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Back stays disabled until onBackClick enables it and finishes the activity.
		setBackEnabled( false );
		setMainView( StatisticsSaleDetailView.create( this ) );
		setTitle( R.string.contract_management );
		setSearchHint( R.string.search_business_contract_name );
	}

	@Override
	public void setupRightFilter()
	{
		// Item 0 of the right filter menu is the search button, and the hint set in onCreate
		// belongs to it.
		rightFilterMenu.addMenuItem( 0 , true , R.drawable.btn_search );
	}

	@Override
	public void onBackClick()
	{
		setBackEnabled( true );
		finishActivity();
	}



	@Override
	protected void initData()
	{

	}
}
