/*
 * Shows a group's name, id, avatar and a QR code built from the group's index. initView binds the
 * base views and then looks the group up in the group list manager, using the id parsed from the
 * hash key. On a miss it queues an object-info request for that hash key, and the screen stays
 * blank until a command 2 reply arrives with sub-command 3 and the same hash key. That reply
 * creates or updates the view data and redraws. refreshUI is the only place that fills the views.
 */
package com.selnotec.main.objects.other.QRCode.QRCodeInfo;

import android.graphics.Color;
import android.os.Message;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.other.QRCode.QRCodeData;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.IndexedViewData;

import zxing.util.LogoQRCodeEncoder;

public class QRCodeGroupInfoItem extends QRCodeInfoBaseItem
{
	/**
	 * Null until the group is found in the group list or a matching background reply arrives;
	 * refreshUI does nothing while it is null.
	 */
	private transient IndexedViewData mGroupViewData;
	/**
	 * Raw query string: it is parsed into an id for the lookup and compared verbatim against the
	 * hash key in replies.
	 */
	private String mHashKey;

	public QRCodeGroupInfoItem(String queryStr)
	{
		super(R.string.group_qr_code);
		mHashKey = queryStr;
	}

	@Override
	public void initView(View view)
	{
		super.initView(view);
		mGroupViewData = mAct.getMainApp().getGroupListManager().findMember(ChatTarget.parseId(mHashKey));
		if (mGroupViewData == null)
		{
			// A request is sent only on a lookup miss; its answer is handled by the listener
			// registered in registerBackgroundMsgHandler.
			mAct.addTask(ObjectInfoMessage.createWithText(0, mHashKey));
		}
		refreshUI();
	}

	private void refreshUI()
	{
		if (mGroupViewData == null)
		{
			return;
		}

		mTvName.setText(mGroupViewData.getLabel());
		mTvId.setText(String.format(mAct.getStringRes(R.string.id_str), mGroupViewData.getIndex()));
		mGroupViewData.loadImage(mAct, mIvHead);
		// The QR content is the group URL built from the index, encoded at QROCE_WIDTH_AND_HEIGHT
		// (600) on a white background.
		mIvQRCode.setImageBitmap(LogoQRCodeEncoder.encodeWithLogo(QRCodeData.buildGroupUrl(mGroupViewData.getIndex()), null, 80, QROCE_WIDTH_AND_HEIGHT, Color.WHITE, 1));
	}

	@Override
	protected void registerBackgroundMsgHandler(BaseActivity activity)
	{
		activity.registerHandler(2, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				ObjectInfoMessage objectMsg = ObjectInfoMessage.fromBundle(msg.getData());
				if (objectMsg.getSubCMD() == 3)
				{
					String hashKey = objectMsg.getText(0);
					// Replies about other objects share this command, so only a matching hash key
					// updates this screen.
					if (mHashKey.equals(hashKey))
					{
						if (mGroupViewData == null)
						{
							mGroupViewData = new IndexedViewData(mHashKey);
						}
						// Only the label comes from the reply; the rest of the view data is left
						// as the lookup or constructor produced it.
						mGroupViewData.setLabel(objectMsg.getTitle(0));
						refreshUI();
					}
				}
			}
		});
	}
}
