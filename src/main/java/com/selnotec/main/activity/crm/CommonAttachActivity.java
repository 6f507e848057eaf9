/*
 * Edits an attachment list passed in by the caller and hands it back on exit. showProhibitDialog
 * reads the list, its type and its position from the intent after the view is attached.
 * onBackClicked stores the view's current list into the shared CRM state at that position, then
 * turns release on and switches back.
 */
package com.selnotec.main.activity.crm;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.objects.crm.AttachListData;
import com.selnotec.main.view.crm.CommonAttachView;

/**
 * 通用的附件界面
 * CommonAttachActivity
 */
public class CommonAttachActivity extends BaseActivityWithToolBar {

	private CommonAttachView attachView = null;
	/**
	 * This is the position of the attachment list in the caller's data, used when writing it back
	 * in onBackClicked.
	 */
	private int attachIndex;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);
		
		this.attachView = CommonAttachView.create(this);
		// The field is passed to the inherited attachView method, which shares its name.
		this.attachView(this.attachView);
		
		this.showProhibitDialog();
		
		this.setTitle(R.string.attach);
	}
	
	private void showProhibitDialog() {
		Intent intent = this.getIntent();
		AttachListData attachData = (AttachListData)intent.getSerializableExtra("attach_data");
		int type = intent.getIntExtra("type", 0);
		// type and attach_index both default to 0 when the caller leaves them out.
		attachIndex = intent.getIntExtra("attach_index", 0);
		this.attachView.setData(type,attachData);
	}
	
	@Override
	public boolean hasToolbarMenu() {
		return true;
	}
	
	@Override
	public void setupMenuItems() {
		this.menuHelper.setItem(0, true, R.drawable.btn_menu);
		this.menuHelper.setItemEnabled(0, true);
	}

	@Override
	public void onBackClicked() {
		this.getMainApp().getCrmMainState().putAttachList(this.attachView.getAttachListData(),this.attachIndex);
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}

	@Override
	protected void initViews() {
		
	}
}
