/*
 * Confirms a desktop login for a scanned token. The click queues createResultTwo with the token,
 * with no network check. A command 46 listener handles only sub-command 2 replies: on success it
 * switches to the default main screen, otherwise it shows the reply's error.
 */
package com.selnotec.main.objects.other.QRCode.QRCodeLogin;

import android.os.Message;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.processPM.QrCodeMessage;

public class QRCodeLoginItem extends QRCodeBaseItem
{
	/**
	 * Comes from the constructor and is passed unchanged to createResultTwo.
	 */
	private String mToken;

	public QRCodeLoginItem(String toke)
	{
		super(R.string.scan_qrcode_login);
		this.mToken = toke;
	}

	@Override
	protected void registerBackgroundMsgHandler(final BaseActivity activity)
	{
		activity.registerHandler(46, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				QrCodeMessage message = QrCodeMessage.fromBundle(msg.getData());
				// Other sub-commands on command 46 are ignored. The reply is not checked against
				// the token, so any sub-command 2 reply acts here.
				if (message.getSubCMD() == 2)
				{
					if (message.isSuccess())
					{
						ActivitySwitcher.switchToMainDefault(mAct);
					}
					else
					{
						activity.showMessage(message.getError());
					}
				}
			}
		});
	}

	@Override
	public void initView(View view)
	{
		super.initView(view);
		mTvInfo.setText(R.string.pc_confirm_login);
		mBtnConfirm.setText(R.string.login_pc_inc);
		mBtnConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mAct.addTask(QrCodeMessage.createResultTwo(mToken));
			}
		});
	}

}
