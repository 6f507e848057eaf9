/*
 * Shares one web file, identified by its key id, with the chosen members through a single
 * add-paths request that lists all their keys.
 */
package com.selnotec.main.serialization.selectMember.transponder;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.list.WebFileListManager;
import com.selnotec.main.viewData.BaseViewData;

import java.util.LinkedList;

public class TransponderWebFileItem extends TransponderItemBase {
	private int mKeyId;

	public TransponderWebFileItem(int keyId) {
		super();
		mKeyId = keyId;
	}

	@Override
	protected boolean transmit(HashList<String, BaseViewData> members) {
		LinkedList<String> memberIds = new LinkedList<>();
		for (int i = 0; i < members.size(); i++) {
			String key = members.keyAt(i);
			memberIds.add(key);
		}

		mAct.getMainApp().getWebFileListManager().requestAddPaths(mAct, mKeyId, memberIds);
		return true;
	}

	@Override
	protected void initDialog() {
		super.initDialog();

		// If the file id is unknown, the preview text keeps its previous value, which starts as
		// empty.
		WebFileListManager.FileItem item = mAct.getMainApp().getWebFileListManager().getItem(mKeyId);
		if (item != null) {
			mDialogStr = mAct.getStringRes(R.string.transmit_file) + item.getFolderPath();
		}
	}
}
