package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.crm.chart.CustomAddAndVisitorView;
import com.selnotec.main.view.crm.chart.OrderAddStatisticsView;
import com.selnotec.main.view.crm.chart.PaybackAddStatisticsView;
import com.selnotec.main.view.crm.chart.StatisticsChartBaseView;
import com.selnotec.main.view.crm.chart.WaitFinishOrderStatisticsView;

/**
 * 统计图表
 * StatisticsCharActivity
 */
public class StatisticsCharActivity extends BaseActivityWithToolBar {
	
	/**
	 * Always assigned in onCreate, because the default case covers unknown types, so
	 * onBackClicked uses it without a null check.
	 */
	private StatisticsChartBaseView chartView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Release is on from creation; onBackClicked sets it again before switching.
		this.setReleaseOnSwitchOut(true);
		// 1 新增客户、2 待完成订单、3 新增订单、4 新增回款
		int type = this.getIntent().getIntExtra("in_type", 1);
		// An unknown type falls back to the new-customer chart and title, the same as type 1.
		switch (type) {
			case 1:
				chartView = CustomAddAndVisitorView.newInstance(this);
				this.setTitle(R.string.custom_add_detail);
				break;
			case 2:
				chartView = WaitFinishOrderStatisticsView.newInstance(this);
				this.setTitle(R.string.wait_finish_order_statistics);
                break;
			case 3:
				chartView = OrderAddStatisticsView.newInstance(this);
				this.setTitle(R.string.new_add_order_statistics);
                break;
			case 4:
                chartView = PaybackAddStatisticsView.newInstance(this);
                this.setTitle(R.string.new_payback_statistics);
                break;
			default:
				chartView = CustomAddAndVisitorView.newInstance(this);
                this.setTitle(R.string.custom_add_detail);
                break;
		}
		this.attachView(chartView);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// BaseActivity resumes the view through onResumeView; the chart asks for its data in its
		// onResume, as the CRM pages are resumed (CRMMainView).
		chartView.onResume();
	}

	@Override
	protected boolean hasToolbarMenu() {
		return false;
	}
	@Override
	public void setupMenuItems() {
		
	}
	
	@Override
	public void onBackClicked() {
		// The first back press only closes an open filter panel. Only a back press with no panel
		// shown leaves the screen.
		if(chartView.isFilterPanelShown()){
			chartView.hideFilterPanel();
		}else {
			this.setReleaseOnSwitchOut(true);
			this.switchToLastActivity();
		}
	}

	@Override
	protected void initViews() {
		
	}
}
