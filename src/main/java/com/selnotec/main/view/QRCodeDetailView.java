/*
 * Wraps a QR code info item in a view: the item is registered with the attached activity, then
 * fills the inflated layout itself.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.QRCodeDetailActivity;
import com.selnotec.main.objects.other.QRCode.QRCodeInfo.QRCodeInfoBaseItem;

public class QRCodeDetailView extends BaseView
{
	private QRCodeDetailActivity qrCodeDetailActivity;
	private QRCodeInfoBaseItem item;

	public QRCodeDetailView()
	{
		setLayoutRes(R.layout.activity_qrcode_detail);
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		qrCodeDetailActivity = (QRCodeDetailActivity) activity;
		item.registerActivity(activity);
	}


	/**
	 * Sets item before attachActivity, because attachActivity calls item.registerActivity and
	 * would fail on a null item.
	 */
	public static QRCodeDetailView create(final BaseActivity activity, final QRCodeInfoBaseItem item)
	{
		QRCodeDetailView view = new QRCodeDetailView();
		view.item = item;
		view.attachActivity(activity);
		return view;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// The item receives the inflated root and sets up its own child views.
		item.initView(rootView);
		return rootView;
	}
}
