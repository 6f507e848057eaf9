/*
 * Attaches a CRMOrderMainView under the contract-management title and contract search hint, on the
 * searchable screen base, with a search icon in options slot 0.
 */
package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithScreen;
import com.selnotec.main.view.crm.CRMOrderMainView;

/**
 * 销售统计
 */
public class StatisticsSaleDetailActivity extends BaseActivityWithScreen
{

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setReleaseOnSwitchOut( false );
		attachView( CRMOrderMainView.create( this ) );
		setTitle( R.string.contract_management );
		setSearchHint( R.string.search_business_contract_name );
	}

	@Override
	public void initOptionsMenu()
	{
		optionsMenuHelper.setItem( 0 , true , R.drawable.btn_search );
	}

	@Override
	public void onBackClicked()
	{
		// Back turns on release, which onCreate had turned off, before returning to the previous
		// activity.
		setReleaseOnSwitchOut( true );
		switchToLastActivity();
	}



	@Override
	protected void initViews()
	{

	}
}
