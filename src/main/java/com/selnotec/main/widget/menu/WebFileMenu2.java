/*
 * Builds the action menu for one shared web file, keeping only the actions that fit the file's
 * status, share time and chat type. The chosen action goes to the web file list manager or to
 * another screen. The constructor fetches the file item, maps action IDs to labels, filters the
 * IDs through buildEnabledActions and passes the remaining pairs to setItems; create then shows
 * the menu. isItemVisible keeps every built item visible.
 */
package com.selnotec.main.widget.menu;

import android.annotation.SuppressLint;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.WebFileListManager;
import com.selnotec.main.serialization.selectMember.transponder.TransponderWebFileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebFileMenu2 extends ButtonsMenu {
	/**
	 * Action IDs 0 to 15 equal their positions in actionIds, which buildEnabledActions relies on:
	 * flag i enables actionIds[i].
	 */
	private final int downloadAction = 0;
	private final int stopDownloadAction = 1;
	private final int restartDownloadAction = 2;
	private final int previewAction = 3;
	private final int openWithAction = 4;
	private final int checkDownloadedAction = 5;

	private final int stopSendingAction = 6;
	private final int continueSendAction = 7;
	private final int resendAction = 8;
	private final int cancelSendAction = 9;

	private final int setSharingTimeAction = 10;
	private final int saveToWangpanAction = 11;
	private final int transmitAction = 12;
	private final int resendAgainAction = 13;
	private final int cancelSendAgainAction = 14;

	private final int drawbackAction = 15;

	private final int[] actionIds = new int[] { downloadAction, stopDownloadAction, restartDownloadAction, previewAction, openWithAction, checkDownloadedAction,
			stopSendingAction, continueSendAction, resendAction, cancelSendAction, setSharingTimeAction, saveToWangpanAction, transmitAction, resendAgainAction,
			cancelSendAgainAction, drawbackAction };

	/**
	 * Labels pair with actionIds by position. Actions 8 and 13 share the resend label, and actions
	 * 9 and 14 share the cancel-send label.
	 */
	private final int[] labelIds = new int[] { R.string.download, R.string.stop_download, R.string.restart_download, R.string.preview, R.string.open_with_other_app,
			R.string.check_downloaded_file, R.string.stop_sending, R.string.continue_send, R.string.resend, R.string.cancel_send, R.string.set_sharing_time,
			R.string.save_to_wangpan, R.string.transmit, R.string.resend, R.string.cancel_send, R.string.web_file_sharing_time_drawback };

	private HashMap<Integer, Integer> labelsByAction = null;
	private List<Integer> enabledActions = null;

	private WebFileListManager fileManager = null;
	private int fileId = -1;
	private WebFileListManager.FileItem fileInfo = null;
	private boolean isMine = false;

	@SuppressLint("UseSparseArrays")
	private WebFileMenu2(BaseActivity activity, int fileId, boolean isMine) {
		super(activity);
		labelsByAction = null;
		enabledActions = null;
		this.fileManager = null;
		this.fileId = -1;
		this.fileInfo = null;
		this.isMine = false;

		this.fileId = fileId;
		this.fileManager = activity.getMainApp().getWebFileListManager();
		// The item is read once here, so the enabled actions are fixed when the menu is built.
		this.fileInfo = this.fileManager.getOrCreateItem(fileId);
		this.isMine = isMine;
		labelsByAction = new HashMap<Integer, Integer>();

		boolean updated = initLabelMap();
		int[] actions = null;
		int[] labels = null;
		if (updated) {
			buildEnabledActions();
			actions = new int[enabledActions.size()];
			labels = new int[enabledActions.size()];
			for (int i = 0; i < enabledActions.size(); i++) {
				actions[i] = enabledActions.get(i).intValue();
				labels[i] = labelsByAction.get(enabledActions.get(i)).intValue();
			}
		}
		setItems(actions, labels);
	}

	public static WebFileMenu2 create(BaseActivity activity, int fileId, boolean isMine) {
		WebFileMenu2 menu = new WebFileMenu2(activity, fileId, isMine);
		menu.showMenu();
		return menu;
	}

	private boolean initLabelMap() {
		// The two arrays are paired by index and must stay the same length. If they differ,
		// nothing is mapped and the constructor builds no item arrays.
		if (actionIds.length != labelIds.length)
			return false;

		for (int i = 0; i < actionIds.length; i++) {
			labelsByAction.put(actionIds[i], labelIds[i]);
		}
		return true;
	}

	private void buildEnabledActions() {
		enabledActions = new ArrayList<Integer>();
		// A file with no special path gets no actions, since the chat type below is parsed from
		// that path.
		if (this.fileInfo.getSpecialPath() == null || this.fileInfo.getSpecialPath().length() == 0)
			return;

		// 按文件状态、分享时间与聊天对象类型决定可用的菜单项
		boolean transStatus[] = new boolean[16];
		// Example: status 1, own file, expire time -1 and chat type 1 enable preview, open with,
		// check downloaded, set sharing time, save to wangpan, transmit and drawback. Status 6
		// enables only stop sending and cancel send.
		int state = this.fileInfo.getStatus();
		int sharetime = this.fileInfo.getExpireTime();
		int type = ChatTarget.parseType(this.fileInfo.getSpecialPath());
		transStatus[0] = ((state == 0) || (state == 4));
		transStatus[1] = (state == 2);
		transStatus[2] = (state == 3);
		transStatus[3] = ((state == 1) && isMine);
		transStatus[4] = (state == 1);
		transStatus[5] = (state == 1);
		transStatus[6] = (state == 6);
		transStatus[7] = (state == 7);
		transStatus[8] = (state == 9);
		transStatus[9] = (state == 6) || (state == 7)
				|| (state == 9);
		// Set sharing time also needs an unset share time (-1) and chat type 3 or 1. Drawback
		// needs only the -1 share time.
		transStatus[10] = ((state == 1) || (state == 2)
				|| (state == 3) || (state == 0)
				|| (state == 4) || (state == 8))
				&& ((sharetime == -1) && ((type == 3) || (type == 1)));
		transStatus[11] = ((state == 1) || (state == 2)
				|| (state == 3) || (state == 0) || (state == 4)
				|| (state == 8));
		transStatus[12] = ((state == 1) || (state == 2)
				|| (state == 3) || (state == 0) || (state == 4)
				|| (state == 8));
		transStatus[13] = (state == 13);
		transStatus[14] = (state == 12) || (state == 13);
		transStatus[15] = ((state == 1) || (state == 2)
				|| (state == 3) || (state == 0) || (state == 4)
				|| (state == 8)) && (sharetime == -1);

		for (int i = 0; i < transStatus.length; i++) {
			if (transStatus[i])
				enabledActions.add(Integer.valueOf(actionIds[i]));
		}
	}

	@Override
	protected void onMenuItemSelected(int which) {
		switch (which) {
		case downloadAction: {
			// Download and restart download send the same download request.
			fileManager.requestDownload(activity, fileId);
			break;
		}
		case stopDownloadAction: {
			fileManager.requestPauseDownload(activity, fileId);
			break;
		}
		case restartDownloadAction: {
			fileManager.requestDownload(activity, fileId);
			break;
		}
		case previewAction: {
			ActivitySwitcher.switchToWebFilePreview(activity, fileId);
			break;
		}
		case openWithAction: {
			fileManager.openWithThirdParty(activity, fileId);
			break;
		}
		case checkDownloadedAction: {
			// Opens the file selector at the download directory, with that path given as both
			// start and root, and titled with the downloaded-file string.
			String selFilePath = activity.getMainApp().getPathConfig().getDirPath("U_DOWNLOAD");
			String rootTitle = activity.getStringRes(R.string.downloaded_file);
			ActivitySwitcher.switchToFileSelect(activity, 1, 2, selFilePath, rootTitle,
					selFilePath);
			break;
		}
		case stopSendingAction: {
			fileManager.requestPauseUploadById(activity, fileId);
			break;
		}
		case continueSendAction: {
			fileManager.requestResumeUpload(activity, fileId);
			break;
		}
		case resendAction: {
			fileManager.requestResumeUpload(activity, fileId);
			break;
		}
		case cancelSendAction: {
			fileManager.requestCancelUploadById(activity, fileId);
			break;
		}
		case setSharingTimeAction: {
			fileManager.showSaveMenu(activity, fileId, -1);
			break;
		}
		case saveToWangpanAction: {
			fileManager.requestSaveToWebDisk(activity, fileId);
			break;
		}
		case transmitAction: {
			ActivitySwitcher.switchToSelectMember(activity, new TransponderWebFileItem(fileId));
			break;
		}
		// The resend-again item re-sends the failed forward (request 16), as the file list does.
		case resendAgainAction: {
			fileManager.requestCancelUpload(activity, fileId);
			break;
		}
		case cancelSendAgainAction: {
			fileManager.requestPauseUpload(activity, fileId);
			break;
		}
		case drawbackAction: {
			// Drawback asks for confirmation first. Only option 0, the confirm row, sends the
			// share-time request with 3 and -1; cancel reports 7 and does nothing.
			TwoOptionMenu.create(activity, activity.getStringRes(R.string.whether_to_drawback_this_file), activity.getStringRes(R.string.confirm),
					activity.getStringRes(R.string.cancel), new OptionSelectedListener() {
						@Override
						public void onOptionSelected(int which) {
							if (which == 0) {
								fileManager.requestSetShareTime(activity, fileId, 3, -1);
							}
						}
					});
			break;
		}
		}
	}

	@Override
	protected boolean isItemVisible(int actionId) {
        // The drawback label is colored red each time visibility is checked. Every action reports
        // visible because filtering already happened in buildEnabledActions.
        if(actionId == drawbackAction) {
            getItem(actionId).contentView.setTextColor(activity.getColorRes(R.color.red));
        }
		return true;
	}
}
