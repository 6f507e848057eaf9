/*
 * Shows one order's details in a toolbar screen with an enabled "more" icon item. The view is
 * created once in onCreate, while showProhibitDialog runs on every onResume to load the order from
 * the intent and pick a tab.
 */
package com.selnotec.main.activity.crm;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;
import com.selnotec.main.view.crm.CRMOrderDetailView;

/**
 * 订单详情
 * CRMOrderDetailActivity
 */
public class CRMOrderDetailActivity extends BaseActivityWithToolBar {

	private CRMOrderDetailView detailView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);
		
		detailView = CRMOrderDetailView.newInstance(this);
		this.attachView(detailView);
		this.setTitle(R.string.order_detail);
	}
	@Override
	public void onResume() {
		super.onResume();
		showProhibitDialog();
	}
	private void showProhibitDialog() {
		Intent intent = this.getIntent();
		// The business_data extra is cast to CRMOrderItemData and passed on as is, null when
		// absent.
		CRMOrderItemData orderData = (CRMOrderItemData)intent.getSerializableExtra("business_data");
		detailView.setOrderItem(orderData);
		// data_id and the caller's tab index both default to -1 and go together to selectTab.
		int advanceDetailOrWinBid = intent.getIntExtra("data_id" , -1);
		int indexFromDetail = intent.getIntExtra("CRMBusinessDetailActivity_index",-1);
		detailView.selectTab(indexFromDetail, advanceDetailOrWinBid);
		// 只消费一次索引
		Intent requestIntent = this.getMainApp().getActivityStackManager().getTopIntent();
		// After the removal, a later read of that intent yields the -1 default for the index.
		if(requestIntent != null){
			requestIntent.removeExtra("CRMBusinessDetailActivity_index");
		}
	}
	
	@Override
	public boolean hasToolbarMenu() {
		return true;
	}
	
	@Override
	public void setupMenuItems(){
		this.menuHelper.setItem(0, true, R.drawable.bar_btn_more);
		this.menuHelper.setItemEnabled(0,true);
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
