/*
 * Base wrapper around an Android Dialog: the constructor inflates a layout into contentView and
 * puts it in a dialog themed transparent or masked, and subclasses then find their views in
 * contentView. show applies a cancel mode and displays the dialog once, dismiss closes it, and
 * both log the dialog type.
 */
package com.selnotec.main.widget.dialog;

import android.app.Dialog;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;

public class BaseDialog {
	BaseActivity activity = null;
	private DialogType dialogType = DialogType.INIT;
	Dialog dialog = null;
	View contentView = null;

	/**
	 * style picks the theme: true for transparent_dialog, false for mask_dialog. activity must be
	 * non-null, since its inflater is used at once.
	 */
	BaseDialog(BaseActivity activity, int resId,
			DialogType dialogType, boolean style) {
		this.activity = activity;
		this.dialogType = dialogType;
		contentView = this.activity.getLayoutInflater().inflate(resId, null);
		dialog = new Dialog(this.activity,
				style ? R.style.transparent_dialog : R.style.mask_dialog);
		dialog.setContentView(contentView);
	}

	/**
	 * @param cancelType
	 *            0为不响应back键也不响应touch外部事件，1为响应back键，2为响应touch外部事件
	 */
	public void show(int cancelType) {
		try {
			// Skips a dialog that is already showing. Type 2 also sets cancelable, so it answers
			// the back key as well as outside touches.
			if (dialog != null && !dialog.isShowing()) {
				dialog.setCancelable(cancelType != 0);
				dialog.setCanceledOnTouchOutside(cancelType == 2);
				dialog.show();
				AppLogger.logInfo("dialog", "showDialog, dialogType=" +
                        getDialogType() + ", cancelType=" + cancelType);
			}
		} catch (Exception e) {
			// Any exception from showing is logged and printed instead of thrown.
			AppLogger.logError("BaseDialog show error !");
			e.printStackTrace();
		}

	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		// Does nothing unless showing, so repeated calls log only once.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			AppLogger.logInfo("dialog", "dismissDialog, dialogType=" +
                    getDialogType());
		}
	}

	private DialogType getDialogType() {
		return dialogType;
	}

	/**
	 * Labels that appear only in the log lines here.
	 */
	public enum DialogType {
		INIT,
		SIMPLE_TEXT,
		TWO_OPTION_TEXT,
		ONE_OPTION_TEXT,
		INPUTFIELD,
		TITLE_CONTENT,
		PROGRESS,
		TITLED_BUTTONS,
		SPECIFIC,
		PROPAGANDA,
		SIN_OR_MUL_CHOICE,
		TWO_OPTION_OBJECT,
		TWO_OPTION_CHECKBOX,
		TWO_OPTION_IMAGE_VERIFY,
	}
}
