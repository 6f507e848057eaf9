/*
 * Shows a sign record view set up from three extras: the "hashKey" string as its query key, the
 * "current_date" int for getHeadLoader and the "enterprise_id" int as its record type. The same
 * key also becomes the text of an ObjectInfoMessage, which is queued with addTask before the view
 * is attached.
 */
package com.selnotec.main.activity.sign;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.view.sign.SignReadUserRecordView;

public class SignReadUserRecordActivity extends BaseActivityWithToolBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(SignReadUserRecordActivity.class);
		
		super.onCreate(savedInstanceState);
		
		this.setReleaseOnSwitchOut(false);
		Intent intent = this.getIntent();
		
		
		SignReadUserRecordView signReadUserRecordView = SignReadUserRecordView.create(this);
		String recordKey = intent.getStringExtra("hashKey");
		signReadUserRecordView.setQueryKey(recordKey);
		// Without the extra, the value is TimeUtil.truncateToDay of TimeUtil.getElapsedSeconds,
		// computed when the screen is created.
		int signId = intent.getIntExtra("current_date", TimeUtil.truncateToDay(TimeUtil.getElapsedSeconds()));
		signReadUserRecordView.getHeadLoader(signId);
		signReadUserRecordView.setRecordType(intent.getIntExtra("enterprise_id", -1));
		ObjectInfoMessage msg = ObjectInfoMessage.createWithTextAndFlag(5, recordKey, true);
		this.addTask(msg);

		this.attachView(signReadUserRecordView);
		this.setTitle(R.string.sign_record);
	}

	@Override
	public void onBackClicked() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	public void setupMenuItems() {
		
	}

	@Override
	public boolean hasToolbarMenu() {
		return false;
	}

}
