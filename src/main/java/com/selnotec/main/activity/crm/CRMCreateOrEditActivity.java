/*
 * Picks one create-or-edit form for a CRM record from the launching intent and hosts it under a
 * matching title. showProhibitDialog maps the record type to a form and the view type to a create
 * or edit title, then prepares, attaches and fills the form in that order. The save menu appears
 * only when saveEnabled is true, which only the visit record branch can turn off. Back turns
 * release on, switches to the previous activity and finishes.
 */
package com.selnotec.main.activity.crm;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.view.crm.creatOrEdit.CRMCreateOrEditBaseView;
import com.selnotec.main.view.crm.creatOrEdit.CRMCustomCreateOrEditView;
import com.selnotec.main.view.crm.creatOrEdit.CRMDeliveryCreateOrEditView;
import com.selnotec.main.view.crm.creatOrEdit.CRMOrderCreateOrEditView;
import com.selnotec.main.view.crm.creatOrEdit.CRMPayBackCreateOrEditView;
import com.selnotec.main.view.crm.creatOrEdit.CRMVisitRecordCreateOrEditView;

import java.io.Serializable;

/**
 * 创建或者编辑客户、订单、回访、发货、回款界面
 * CRMCreateOrEditActivity
 */
public class CRMCreateOrEditActivity extends BaseActivityWithToolBar {
	private CRMCreateOrEditBaseView contentView = null;
	//是否显示保存按钮
	private boolean saveEnabled = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);
		
		showProhibitDialog();
	}
	
	/**
	 * 获取上个业务接收的类型、数据对象，打开相应的创建或者编辑界面
	 */
	private void showProhibitDialog() {
		Intent intent = this.getIntent();
		int type = intent.getIntExtra("ACT_TYPE", 2);	// 1 客户、2 订单、3 回访、5 发货、6 回款
		int viewType = intent.getIntExtra("VIEW_TYPE", 0);	// 0 为创建，其它为编辑
		Bundle bundle = this.getIntent().getExtras();
		// With no extras the method returns before any form is made, so nothing is attached and
		// the title stays unset.
		if(null == bundle) {
			return;
		}
		//编辑时数据id
		Serializable serializable = bundle.getSerializable("CRM_ID");
		int titleId;
		AppLogger.logInfo("crm_trace","CRMCreateOrEditActivity:parseIntent:43:type="+type+",viewType="+viewType);
		switch (type) {
			case 1:
				titleId = viewType == 0 ? R.string.create_custom : R.string.edit_custom;
				// A missing id becomes -1; otherwise the extra must hold an Integer, or the cast
				// throws.
				contentView = CRMCustomCreateOrEditView.create(this, viewType,serializable==null?-1:(Integer)serializable);
				break;
			case 2:
				titleId = viewType == 0 ? R.string.create_order : R.string.edit_order;
				contentView = CRMOrderCreateOrEditView.create(this, viewType);
				break;
			case 3:
				titleId = viewType == 0 ? R.string.create_visit_record : R.string.edit_visit_record;
				contentView = CRMVisitRecordCreateOrEditView.create(this, viewType);
				//回访记录仅在编辑且为主管时可保存
				boolean isManager = this.getMainApp().getCrmMainState().refreshPrivFlag(this)==1;
				// Example: creating a visit record (viewType 0) hides save even for a manager;
				// editing (viewType 1) shows it only when refreshPrivFlag returns 1.
				saveEnabled=viewType != 0 && isManager;
				break;

			case 5:
				titleId = viewType == 0 ? R.string.create_shipments : R.string.edit_shipments;
				contentView = CRMDeliveryCreateOrEditView.newInstance(this, viewType);
				break;
			case 6:
				titleId = viewType == 0 ? R.string.create_payback : R.string.edit_payback;
				contentView = CRMPayBackCreateOrEditView.create(this, viewType);
				break;
			// Any other type, such as 4, falls back to the order form and titles.
			default:
				//默认使用订单标题
				titleId = viewType == 0 ? R.string.create_order : R.string.edit_order;
				contentView = CRMOrderCreateOrEditView.create(this, viewType);
				break;
		}
		this.setTitle(titleId);
		contentView.getHeadLoader(viewType);
		this.attachView(contentView);
		// The same CRM_ID value, possibly null, is handed to the form once it is attached.
		contentView.applyData(serializable);
	}
	
	@Override
	public boolean hasToolbarMenu() {
		return saveEnabled;
	}
	
	@Override
	public void setupMenuItems() {
		this.menuHelper.setItem(0, false, R.string.save);
		this.menuHelper.setItemEnabled(0, true);
	}
	
	@Override
	public void onBackClicked() {
		// Release is enabled before switching, then the screen finishes (the normal back handling).
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
		this.finish();
	}

	@Override
	protected void initViews() {
		
	}
}
