/*
 * Abstract base for the QR login confirmation screens. It binds the info text and the confirm
 * button, which each subclass labels and gives a click action after calling super.initView.
 */
package com.selnotec.main.objects.other.QRCode.QRCodeLogin;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.objects.other.BaseItem;

public abstract class QRCodeBaseItem extends BaseItem
{
	transient TextView mTvInfo;
	transient Button mBtnConfirm;

	QRCodeBaseItem(int nameRes)
	{
		super(nameRes);
	}

	public void initView(View view)
	{
		mTvInfo = (TextView) view.findViewById(R.id.infoTv);
		mBtnConfirm = (Button) view.findViewById(R.id.confirmBtn);
	}
}
