/*
 * Dialog base that picks one of two window styles and routes every close through dismissDialog.
 * dismissDialog runs an optional DismissCallback unless the close came from a confirm. Subclasses
 * show the dialog with an integer cancel type that sets both cancel flags at once.
 */
package com.selnotec.main.widget.newDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.AppLogger;

public class BaseDialog extends Dialog
{
	/**
	 * Assigned by subclasses before their views are bound; it is the inflated layout they work
	 * with.
	 */
	View contentView;
	private DialogInterface.OnShowListener showListener;
	private DismissCallback dismissCallback;
	public void setDismissCallback(DismissCallback dismissCallback) {
		this.dismissCallback = dismissCallback;
	}

	BaseDialog(Context context, boolean transparent)
	{
		// transparent true selects transparent_dialog, false selects mask_dialog.
		super(context, transparent ? R.style.transparent_dialog : R.style.mask_dialog);
	}

	final void setContentViewDirect(View view)
	{
		super.setContentView(view);
	}

	/**
	 * Type 0 ignores both back press and outside touch. Type 1 lets back press cancel but not an
	 * outside touch. Type 2 lets both cancel. Any other value acts like 1.
	 */
	void showWithCancelType(int type)
	{
		AppLogger.logFatal("debugTest","XYZ BaseDialog(show) : cancelType="+type);
		setCancelable(type != 0);
		setCanceledOnTouchOutside(type == 2);
		show();
	}

	@Override
	public boolean isShowing()
	{
		return super.isShowing();
	}

	@Override
	public void dismiss()
	{
		// A plain dismiss() counts as a non-confirm close, so a cancel by back press or outside
		// touch also reaches the dismiss callback.
		dismissDialog(false);
		AppLogger.logInfo("dialog","dismissDialog");
	}

	public void dismissDialog(boolean isConfirm)
	{
		if (!isConfirm && dismissCallback != null)
		{
			dismissCallback.onDismiss();
		}
		super.dismiss();
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID)
	{
		super.setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view)
	{
		super.setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams layoutParams)
	{
		super.setContentView(view, layoutParams);
	}

	@Override
	public void setOnShowListener(OnShowListener listener)
	{
		showListener = listener;
		super.setOnShowListener(listener);
	}

	interface DismissCallback
	{
		void onDismiss();
	}
}
