/*
 * Sends local files offline to each chosen member, capping one share at three files.
 */
package com.selnotec.main.serialization.selectMember.transponder;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.FileUtils2;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.viewData.BaseViewData;

public class TransponderLocalFileItem extends TransponderItemBase {
	public static final int MAX_FILE_COUNT = 3;
	private String[] mFilePaths;

	public TransponderLocalFileItem(String[] filePaths) {
		super();
		mFilePaths = filePaths;
	}

	@Override
	protected boolean transmit(HashList<String, BaseViewData> members) {
		// Trims the paths to the first three and keeps the trimmed array. initDialog has already
		// run on the untrimmed array, so with five paths the dialog says five while only three are
		// sent.
		if (mFilePaths.length > MAX_FILE_COUNT) {
			String[] newFilePaths = new String[MAX_FILE_COUNT];
			System.arraycopy(mFilePaths, 0, newFilePaths, 0, MAX_FILE_COUNT);
			mFilePaths = newFilePaths;
		}

		for (int i = 0; i < members.size(); i++) {
			BaseViewData item = members.getAt(i);
			mAct.getMainApp().getWebFileListManager().requestOfflineFiles(mAct, mFilePaths, item.getKey());
		}
		return true;
	}

	@Override
	protected void initDialog() {
		super.initDialog();

		// With more than three files, the success toast becomes the limit message formatted with
		// 3.
		if (mFilePaths.length > MAX_FILE_COUNT) {
			mSuccessToastStr = String.format(mAct.getStringRes(R.string.max_share_files), MAX_FILE_COUNT);
		}

		// Exactly one file shows its name; any other count, including zero, shows the count
		// followed by a suffix.
		if (mFilePaths.length == 1) {
			mDialogStr = mAct.getStringRes(R.string.transmit_file) + FileUtils2.getFileName(mFilePaths[0]);
		} else {
			mDialogStr = mFilePaths.length + mAct.getStringRes(R.string.multi_share_file_suffix);
		}
	}
}
