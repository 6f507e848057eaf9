/*
 * Wraps a QR code login item in a view: the item is registered with the attached activity and then
 * fills the inflated layout.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.QRCodeLoginActivity;
import com.selnotec.main.objects.other.QRCode.QRCodeLogin.QRCodeBaseItem;

public class QRCodeLoginView extends BaseView
{
	private QRCodeLoginActivity qrCodeLoginActivity;
	private QRCodeBaseItem item;

	public QRCodeLoginView()
	{
		setLayoutRes(R.layout.activity_qrcode_login);
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		qrCodeLoginActivity = (QRCodeLoginActivity) activity;
		item.registerActivity(activity);
	}


	/**
	 * Sets item before attachActivity, since attachActivity calls item.registerActivity and needs
	 * it non-null.
	 */
	public static QRCodeLoginView create(final BaseActivity activity, final QRCodeBaseItem item)
	{
		QRCodeLoginView view = new QRCodeLoginView();
		view.item = item;
		view.attachActivity(activity);
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// The item receives the inflated root and configures its own child views.
		item.initView(rootView);
		return rootView;
	}
}
