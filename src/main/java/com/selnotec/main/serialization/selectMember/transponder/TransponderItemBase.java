/*
 * Base for selections that forward or share content to members, where picking members doesn't send
 * anything by itself. realConfirm and realConfirmSingle first call initDialog so the subclass can
 * set its preview text, image and toast, then show a confirm dialog listing the recipients. Only
 * on confirm is transmit called, or transmitSingle in single-select mode, and any typed note is
 * then sent as a separate text request. On success the toast is shown and the screen switches to
 * the next activity. Subclasses set mDialogStr, mDialogImagePath or mDialogImageUrl, and
 * mSuccessToastStr, inside initDialog.
 */
package com.selnotec.main.serialization.selectMember.transponder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.serialization.selectMember.SelectMemberItemBase;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.GroupNodeViewData;
import com.selnotec.main.viewData.MemberFreezeViewData;
import com.selnotec.main.widget.newDialog.CommonDialog;

public abstract class TransponderItemBase extends SelectMemberItemBase {
	/**
	 * Upper bound on the optional note typed in the dialog; longer notes are cut to this many
	 * characters.
	 */
	private static final int MAX_SHARE_TEXT_COUNT = 4000;

	protected String mDialogStr = "";
	protected String mDialogImagePath;
	protected String mDialogImageUrl;
	protected String mSuccessToastStr = "";

	protected TransponderItemBase() {
		// Overrides superclass defaults with this title, the network check off and a selection
		// size of 9; subclasses may replace the title after calling super().
		mTitleRes = R.string.select_transponder;
		isNeedCheckNetWork = false;
		mMaxSelectSize = 9;
	}

	protected abstract boolean transmit(HashList<String, BaseViewData> members);

	@Override
	public final boolean realConfirm(HashList<String, BaseViewData> selectedMembers) {
		initDialog();
		displayTransDialog(selectedMembers);
		// Always false, because sending waits until the dialog's confirm button is pressed.
		return false;
	}

	@Override
	public final boolean realConfirmSingle(BaseViewData selectedItem) {
		initDialog();
		// A single pick is wrapped in a one-entry list so that both entry points use the same
		// dialog path.
		HashList<String, BaseViewData> members = new HashList<>();
		members.putLast(selectedItem.getKey(), selectedItem);
		displayTransDialog(members);
		return false;
	}

	/**
	 * The default does nothing and reports success; single-select subclasses override it.
	 */
	boolean transmitSingle(BaseViewData item) {
		return true;
	}

	@Override
	public boolean checkDataValid(BaseViewData data) {
		boolean isValid = true;

		// Types 1 and 3 are checked for freeze state, and any other type is accepted unchanged.
		switch (data.getType()) {
		case 1: {
			MemberFreezeViewData freezeViewData = (MemberFreezeViewData) data;
			if (freezeViewData.checkGroupFreeze(mAct) || freezeViewData.checkEnterpriseFreeze(mAct)) {
				isValid = false;
			}
			break;
		}
		case 3: {
			GroupNodeViewData groupNodeViewData = (GroupNodeViewData) data;
			if (groupNodeViewData.checkFreezeBlocked(mAct) || groupNodeViewData.canAccess(mAct)) {
				isValid = false;
			}
			break;
		}
		}
		return isValid;
	}

	private void displayTransDialog(final HashList<String, BaseViewData> members) {
		Bitmap image = null;
		// A local image is loaded only when no image URL is set; when a URL exists, it is passed
		// on as the base64 image instead.
		if (TextUtils.isEmpty(mDialogImageUrl) && !TextUtils.isEmpty(mDialogImagePath)) {
			image = mAct.getMainApp().loadImageIfExists(mDialogImagePath, ScreenInfo.getPicScale());
		}

		CommonDialog.Builder builder = new CommonDialog.Builder(mAct);
		// The title uses the singular string for exactly one recipient and the plural one
		// otherwise.
		builder.setCancelType(1).setTitleRes(members.size() == 1 ? R.string.send_to_1 : R.string.send_to_2).setItems(members.values())
				.setMessageWithColor(mDialogStr, R.color.text_background_gray).setImage(image).setImageBase64(mDialogImageUrl).setInputWatcher(R.string.add_brief, (TextWatcher) null)
				.setConfirmButton(new CommonDialog.ButtonClickListener() {
					@Override
					public boolean onClick(CommonDialog dialog) {
						boolean transmitResult;
						// In single-select mode only the first member of the list is sent to.
						if (isSingleSelect()) {
							transmitResult = transmitSingle(members.getFirstValue());
						} else {
							transmitResult = transmit(members);
						}

						String briefText = dialog.getInputText();
						// The note is sent even when transmit returned false, as long as it isn't
						// blank after trimming.
						if (!TextUtils.isEmpty(briefText.trim())) {
							notifyBGSendTextMsg(members,briefText);
						}

						// When transmit returns false, for example for a throttled card, the user
						// stays on the selection screen and sees no toast.
						if (transmitResult) {
							if (!TextUtils.isEmpty(mSuccessToastStr)) {
								mAct.showMessage(mSuccessToastStr);
							}
							switchToNextActivity();
						}
						return true;
					}
				}).setCancelButton(new CommonDialog.ButtonClickListener() {
					@Override
					public boolean onClick(CommonDialog dialog) {
						return true;
					}
				}).show();
	}

	@Override
	protected void initGetMemberFilter() {
		super.initGetMemberFilter();

		mRecentFilter = SearchFilter.getFilterRecentForTransponder();
		mSearchFilter = SearchFilter.getSearchFilterTransponder();
	}

	protected void initDialog() {
		mSuccessToastStr = mAct.getStringRes(R.string.transmit_success);
	}

	protected void notifyBGSendTextMsg(HashList<String, BaseViewData> members,String briefText){
		ChatRequest request = ChatRequest.newBySubCmd(55);
		// For example, a 4500-character note triggers the limit message and is cut to its first
		// 4000 characters.
		if (briefText.length() > MAX_SHARE_TEXT_COUNT) {
			mAct.showMessage(String.format(mAct.getStringRes(R.string.max_share_words), MAX_SHARE_TEXT_COUNT));
			briefText = briefText.substring(0, MAX_SHARE_TEXT_COUNT);
		}
		request.setBatchOriString(briefText);

		// The count is set first, then the hash keys are stored by index in the member list's
		// order.
		request.setHashkeyCount(members.size());
		for (int i = 0; i < members.size(); i++) {
			BaseViewData item = members.getAt(i);
			request.setTransponderHashkey(i, item.getKey());
		}
		mAct.addTask(request);
	}

	void setDialogStr(String dialogStr) {
		mDialogStr = dialogStr;
	}

	void setDialogImagePath(String dialogImagePath) {
		mDialogImagePath = dialogImagePath;
	}

	void setDialogImageUrl(String dialogImageUrl) {
		mDialogImageUrl = dialogImageUrl;
	}
}
