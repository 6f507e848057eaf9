/*
 * Screen for a desktop session that is already logged in. When the network is ready, the confirm
 * button opens a dialog whose exit button queues a plain LoginRequest. A command 6 listener reads
 * each reply and closes the activity only when a sub-command 34 reply reports the PC as not
 * online.
 */
package com.selnotec.main.objects.other.QRCode.QRCodeLogin;

import android.os.Message;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class QRCodeCancelLoginItem extends QRCodeBaseItem
{
	public QRCodeCancelLoginItem()
	{
		super(R.string.title_pc_already_login);
	}

	@Override
	public void initView(View view)
	{
		super.initView(view);
		mTvInfo.setText(R.string.pc_already_login);
		mBtnConfirm.setText(R.string.quit_pc_inc);
		mBtnConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// When the network is not ready the click is dropped silently, with no dialog and
				// no request.
				if (!mAct.isNetworkReady())
				{
					return;
				}
				new CommonDialog.Builder(mAct).setTitleRes(R.string.sure_quit_pc_inc).setConfirmButtonRes(R.string.exit, new CommonDialog.ButtonClickListener()
				{
					@Override
					public boolean onClick(CommonDialog dialog)
					{
						// The request is queued only from the dialog's confirm button; the bottom
						// cancel tip queues nothing.
						mAct.addTask(LoginRequest.createPlain());
						return true;
					}
				}).setBottomTipRes(R.string.cancel).show();
			}
		});
	}

	@Override
	protected void registerBackgroundMsgHandler(BaseActivity activity)
	{
		activity.registerHandler(6, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				LoginRequest request = LoginRequest.fromBundle(msg.getData());
				if (request.getSubCMD() == 34)
				{
					// Replies that still report the PC online leave the screen open.
					if (!request.isPcOnline())
					{
						mAct.closeActivity();
					}
				}
			}
		});
	}
}
