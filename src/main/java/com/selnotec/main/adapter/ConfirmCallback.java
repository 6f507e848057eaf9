package com.selnotec.main.adapter;

/**
 * 确定/取消回调接口
 *
 */
public interface ConfirmCallback
{
	/*
	 * 提示框按确定后的回调函数
	 */
	public void onConfirm();
	
	/*
	 * 提示框按取消后的回调函数
	 */
	public void onDismiss();
}
