/*
 * Shows the details of a QR code item passed as a serializable extra. The page is titled from the
 * item's string resource when it has one, and from its plain title text otherwise. Without an
 * item, nothing is attached and no title is set.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.objects.other.QRCode.QRCodeInfo.QRCodeInfoBaseItem;
import com.selnotec.main.view.QRCodeDetailView;

public class QRCodeDetailActivity extends BaseActivityWithToolBar {

	@Override
	protected void initViews() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(QRCodeDetailActivity.class);

		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);

		final QRCodeInfoBaseItem item = (QRCodeInfoBaseItem) getIntent().getSerializableExtra("item");
		if (item == null) {
			return;
		}

		final QRCodeDetailView detailView = QRCodeDetailView.create(this, item);
		attachView(detailView);

		// A resource id of 0 or less means there is no resource title, so the item's text is used.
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
