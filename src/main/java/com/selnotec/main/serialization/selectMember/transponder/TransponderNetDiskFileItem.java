/*
 * Sends network-disk files to one chosen member and waits for the server's answer before leaving
 * the screen. transmitSingle queues the offline-file request and shows a cancelable wait dialog,
 * and it returns false so the base dialog neither toasts nor switches. The command-39 handler
 * closes the wait dialog on the subcommand-25 reply and, on success, shows a toast and switches.
 * Cancelling the wait dialog or letting it time out switches as well.
 */
package com.selnotec.main.serialization.selectMember.transponder;

import android.os.Message;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.MemberListPM;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.widget.dialog.WaitDialogManager;

public class TransponderNetDiskFileItem extends TransponderItemBase {
	private String[] mKeyIds;

	private WaitDialogManager mWaitDialog;

	public TransponderNetDiskFileItem(String[] keyIds) {
		super();
		mKeyIds = keyIds;
		// Turns on the superclass single-select flag.
		mIsSingleSelect = true;
	}

	@Override
	protected boolean transmit(HashList<String, BaseViewData> members) {
		// Always false, because the work for this item lives in transmitSingle.
		return false;
	}

	@Override
	protected boolean transmitSingle(BaseViewData item) {
		// With null keys nothing is sent and no wait dialog appears.
		if (mKeyIds != null) {
			String uid = item.getKey();

			mAct.getMainApp().getWebFileListManager().requestOfflineFiles(mAct, mKeyIds, uid);
			displayWaitDialog();
		}
		return false;
	}

	@Override
	protected void initDialog() {
		super.initDialog();

		// Null or empty keys give an empty preview. One key shows that file's name as looked up in
		// the netdisk manager, and several keys show their count formatted into a string.
		if (CollectionUtils.isEmptyArray(mKeyIds)) {
			mDialogStr = "";
		} else if (mKeyIds.length == 1) {
			mDialogStr = mAct.getStringRes(R.string.transmit_file) + mAct.getMainApp().getNetdiskManager().onMemberDelete(mKeyIds[0]).getFileName();
		} else {
			mDialogStr = String.format(mAct.getStringRes(R.string.multi_share_files), mKeyIds.length);
		}
		AppLogger.logVerbose("abc TransponderNetDiskFileItem initDialog " + " mDialogStr=" + mDialogStr);
	}

	@Override
	protected void initGetMemberFilter() {
		super.initGetMemberFilter();

		mRecentFilter.mIsAcceptMyDevice = false;
		mSearchFilter.mIsAcceptMyDevice = false;
	}

	private void displayWaitDialog() {
		// The wait dialog is created once, reused, and not shown again while it is already
		// visible.
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialogManager(mAct);
		}
		if (!mWaitDialog.isShowing()) {
			mWaitDialog.showTimingCancelable(mAct.getStringRes(R.string.the_data_is_loading_please_wait), 5000, new WaitDialogManager.CancelGuard() {
				@Override
				public boolean canCancel() {
					switchToNextActivity();
					return true;
				}
			}, new WaitDialogManager.TimeoutGuard() {
				@Override
				public boolean canStop() {
					// The timeout message and the switch are skipped when the activity is gone or
					// finishing.
					if (mAct != null && !mAct.isFinishing()) {
						mAct.showMessageRes(R.string.timeout_to_request);
						switchToNextActivity();
					}
					return true;
				}
			});
		}
	}

	@Override
	protected void registerBackgroundMsgHandler(BaseActivity activity) {
		super.registerBackgroundMsgHandler(activity);
		activity.registerHandler(39, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				MemberListPM process = MemberListPM.fromBundle(msg.getData());

				switch (process.getSubCMD()) {
				case 25: {
					if (mWaitDialog != null) {
						mWaitDialog.dismiss();
					}
					// A page size of 0 in the reply means success; any other value shows the
					// failure message and stays on the screen.
					boolean isSuccess = process.getPageSize() == 0 ? true : false;
					if (isSuccess) {
						mAct.showMessageRes(R.string.errcode_success);
						switchToNextActivity();
					} else {
						mAct.showMessageRes(R.string.errcode_fail);
					}
					break;
				}
				}
			}
		});
	}
}
