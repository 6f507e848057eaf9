/*
 * Shows a QR-code login screen for the item passed in the Intent. onCreate builds a
 * QRCodeLoginView from the item and titles the page from its string resource, or from its title
 * text when the resource id is 0 or less. Back returns to the previous activity.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.objects.other.QRCode.QRCodeLogin.QRCodeBaseItem;
import com.selnotec.main.view.QRCodeLoginView;

public class QRCodeLoginActivity extends BaseActivityWithToolBar {

	@Override
	protected void initViews() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(QRCodeLoginActivity.class);

		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);

		QRCodeBaseItem item = (QRCodeBaseItem) getIntent().getSerializableExtra("item");
		final QRCodeLoginView loginView = QRCodeLoginView.create(this, item);
		attachView(loginView);

		if (item.getTitleRes() > 0) {
			setTitle(item.getTitleRes());
		} else {
			setTitleText(item.getTitle());
		}
	}

	@Override
	public void setupMenuItems() {

	}

	@Override
	public void onBackClicked() {
		switchToLastActivity();
	}

	@Override
	public boolean hasToolbarMenu() {
		return false;
	}
}
