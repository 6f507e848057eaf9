/*
 * Base for the profile QR screens. It binds the name, id, avatar and QR image views, and it wires
 * a save button that renders the content area to a bitmap, stores it through FileUtils and shows a
 * success or failure message. Subclasses call initView first and then fill the bound views.
 */
package com.selnotec.main.objects.other.QRCode.QRCodeInfo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.misc.ImageUtil;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objects.other.BaseItem;

public class QRCodeInfoBaseItem extends BaseItem
{
	/**
	 * Package-private so subclasses can fill them after super.initView; transient keeps them out
	 * of Java serialization of the item.
	 */
	transient TextView mTvName;
	transient TextView mTvId;
	transient ImageView mIvHead;
	transient ImageView mIvQRCode;

	/**
	 * Size passed to the QR encoder by both subclasses.
	 */
	static final int QROCE_WIDTH_AND_HEIGHT = 600;

	QRCodeInfoBaseItem(int nameRes)
	{
		super(nameRes);
	}

	public void initView(View view)
	{
		mTvName = (TextView) view.findViewById(R.id.nameTv);
		mTvId = (TextView) view.findViewById(R.id.idTv);
		mIvHead = (ImageView) view.findViewById(R.id.headIv);
		mIvQRCode = (ImageView) view.findViewById(R.id.qrCodeIv);

		View saveView = view.findViewById(R.id.saveRl);
		// Final so the click listener can capture it.
		final View contentView = view.findViewById(R.id.contentRl);
		saveView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				StatisticsHelper.reportCount(10033, 0);
				// The bitmap is taken at click time, so it includes whatever name, id, avatar and
				// QR code are shown then. The boolean result picks the message.
				boolean ok = FileUtils.saveBitmapToCamera(mAct, ImageUtil.viewToBitmap(contentView));
				mAct.showMessageRes(ok ? R.string.copy_success2 : R.string.save_fail_unknown);
			}
		});
	}
}
