/*
 * Shows one staff member's detail: onCreate reads a staff id from the intent, gives it to an
 * ExcellentStaffDetailView, then attaches that view and sets the title.
 */
package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithRightFilter;
import com.selnotec.main.view.crm.ExcellentStaffDetailView;

/**
 * 优秀员工详情
 */
public class ExcellentStaffDetailActivity extends BaseActivityWithRightFilter
{

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setReleaseOnSwitchOut( true );
		ExcellentStaffDetailView detailView = ExcellentStaffDetailView.create( this );
		// The id is read under the key "1/", and -1 is passed on when that extra is missing.
		int staffId = getIntent().getIntExtra( "1/" , -1 );
		detailView.setStaffId( staffId );
		attachView( detailView );
		setTitle( R.string.staff_detail );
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
