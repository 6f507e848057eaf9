/*
 * Confirms a login to a named platform. The platform name is formatted into the info text and the
 * button label. When the network is ready, a click queues a sub-command 6 QrCodeMessage that
 * carries the platform QR id as extra text. The command 46 listener accepts only sub-command 6
 * replies whose extra text equals that id; it shows any error and then returns to the main screen.
 */
package com.selnotec.main.objects.other.QRCode.QRCodeLogin;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.processPM.QrCodeMessage;

public class QRCodeZallaRixYunCommonPlatformLoginItem extends QRCodeBaseItem
{
	/**
	 * Sent as extra text and used to match replies. If it is empty, every reply is ignored.
	 */
	private String mPlatformQrId;
	private String mPlatformName;

	public QRCodeZallaRixYunCommonPlatformLoginItem(String platformQrId, String platformName)
	{
		super(R.string.scan_qrcode_login);
		mPlatformQrId = platformQrId;
		mPlatformName = platformName;
	}

	@Override
	public void initView(View view)
	{
		super.initView(view);
		mTvInfo.setText(String.format(mAct.getStringRes(R.string.platform_login_confirm), mPlatformName));
		mBtnConfirm.setText(String.format(mAct.getStringRes(R.string.login_platform), mPlatformName));
		mBtnConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!mAct.isNetworkReady())
				{
					return;
				}
				// The extra text set here is what the reply handler later compares against
				// mPlatformQrId.
				QrCodeMessage msg = QrCodeMessage.create(6);
				msg.setExtraText(mPlatformQrId);
				mAct.addTask(msg);
			}
		});
	}

	@Override
	protected void registerBackgroundMsgHandler(BaseActivity activity)
	{
		activity.registerHandler(46, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				QrCodeMessage qrCodeMessage = QrCodeMessage.fromBundle(msg.getData());
				if (qrCodeMessage.getSubCMD() != 6 || TextUtils.isEmpty(mPlatformQrId))
				{
					return;
				}

				String extraText = qrCodeMessage.getExtraText();
				// equals is called on the stored id, so a null extra text just fails the match.
				if (mPlatformQrId.equals(extraText))
				{
					String error = qrCodeMessage.getError();
					if (!TextUtils.isEmpty(error))
					{
						mAct.showMessage(error);
					}
					// Runs whether or not an error was shown, so the screen closes on failure too.
					ActivitySwitcher.switchToMainDefault(mAct);
				}
			}
		});
	}
}
