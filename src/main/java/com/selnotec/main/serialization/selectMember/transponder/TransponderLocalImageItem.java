/*
 * Sends picked local images to each member as one batch image request per member, passing the
 * original-size flag, then releases the app's image selection state.
 */
package com.selnotec.main.serialization.selectMember.transponder;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.list.ImageSelectState;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.mediadata.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class TransponderLocalImageItem extends TransponderItemBase {
	private List<ImageItem> mImageItemList;
	private boolean mIsOriginal;

	public TransponderLocalImageItem(List<ImageItem> imageItemList, boolean isOriginal) {
		super();
		mImageItemList = imageItemList;
		mIsOriginal = isOriginal;
	}

	@Override
	protected boolean transmit(HashList<String, BaseViewData> members) {
		ImageSelectState imageSelectState = mAct.getMainApp().getImageSelectState();
		// The paths are collected once, and the same list goes into every member's request.
		List<String> paths = new ArrayList<>();
		for (ImageItem image : mImageItemList) {
			paths.add(image.getMediaPath());
		}
		for (int i = 0; i < members.size(); i++) {
			BaseViewData item = members.getAt(i);
			ChatRequest packet = ChatRequest.newImageBatchRequest(false, item.getKey(), paths, mIsOriginal);
			mAct.addTask(packet);
		}
		// The selection state is released only after all requests are queued, and only on this
		// confirm path.
		imageSelectState.release();
		return true;
	}

	@Override
	protected void initDialog() {
		super.initDialog();

		// A single image is previewed from its local path; with several images only a count and a
		// suffix are shown.
		if (mImageItemList.size() == 1) {
			String imagePath = mImageItemList.get(0).getMediaPath();
			mDialogImagePath = imagePath;
		} else {
			mDialogStr = mImageItemList.size() + mAct.getStringRes(R.string.multi_share_image_suffix);
		}
	}
}
