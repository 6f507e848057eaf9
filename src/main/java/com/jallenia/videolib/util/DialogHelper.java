/*
 * Builds an AlertDialog through one AlertDialog.Builder. The title and button setters only
 * configure the builder, so they must be called before createDialog. createDialog creates the
 * dialog, applies the cancel mode and routes every dismissal to the onDismissed hook. createDialog
 * does not show the dialog.
 */
package com.jallenia.videolib.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 该类主要用于录小视频或视频通话时弹出Dialog时的界面生成及事件响应
 */
public class DialogHelper {

	/**
	 * 上下文对象
	 **/
	protected Context context = null;
	/**
	 * AlertDialog建造者
	 **/
	protected AlertDialog.Builder builder = null;
	/**
	 * dialog显示对象
	 **/
	protected AlertDialog dialog = null;

	public DialogHelper(Context context) {
		this.context = context;
		builder = new AlertDialog.Builder(context);
	}

	/**
	 * 创建dialog
	 * 
	 * @param mode
	 *            0：不可取消；1：可按返回键取消；2：可按返回键或点击对话框外部取消
	 */
	public void createDialog(int mode) {
		dialog = builder.create();
		// Any non-zero mode is cancelable; only 2 adds outside-touch cancel, so 3 behaves like 1.
		dialog.setCancelable(mode != 0);
		dialog.setCanceledOnTouchOutside((mode == 2));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onDismissed();
			}
		});
	}

	/**
	 * 设置对话框title
	 * 
	 * @param title
	 *            标题id
	 */
	public void setTitle(int title) {
		builder.setTitle(title);
	}

	/**
	 * 设置对话框按钮文字及响应事件
	 * 
	 * @param pid
	 *            正面按钮文字id
	 * @param listener
	 *            正面按钮点击事件
	 */
	public void setPositiveButton(int pid, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(pid, listener);
	}

	/**
	 * 设置对话框按钮文字及响应事件
	 * 
	 * @param nid
	 *            反面按钮文字id
	 * @param listener
	 *            反面按钮点击事件
	 */
	public void setNegativeButton(int nid, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(nid, listener);
	}

	/**
	 * 对话框消失后事件响应
	 */
	protected void onDismissed() {
	}

}
