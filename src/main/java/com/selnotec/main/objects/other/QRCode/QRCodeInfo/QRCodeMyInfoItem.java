/*
 * Fills the base QR screen once, in initView, from the signed-in user's view data: name, digit id,
 * avatar and a QR code that encodes a single-user URL built from the digit id. No background
 * updates are registered.
 */
package com.selnotec.main.objects.other.QRCode.QRCodeInfo;

import android.graphics.Color;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.objects.other.QRCode.QRCodeData;
import com.selnotec.main.viewData.UserViewData;

import zxing.util.LogoQRCodeEncoder;

public class QRCodeMyInfoItem extends QRCodeInfoBaseItem
{
	public QRCodeMyInfoItem()
	{
		super(R.string.my_qr_code);
	}

	@Override
	public void initView(View view)
	{
		super.initView(view);
		UserViewData user = mAct.getMainApp().getUserViewData();
		// With no user data the views keep their layout defaults, but the save button from the
		// base class is still wired.
		if (user == null)
		{
			return;
		}
		mTvName.setText(user.getLabel());
		mTvId.setText(String.format(mAct.getStringRes(R.string.id_str), user.getDigitId()));
		user.loadImage(mAct, mIvHead);
		mIvQRCode.setImageBitmap(LogoQRCodeEncoder.encodeWithLogo(QRCodeData.buildSingleUrl(user.getDigitId()), null, 80, QROCE_WIDTH_AND_HEIGHT, Color.WHITE, 1));
	}
}
