package com.selnotec.main.adapter;

import java.io.File;

/**
 * 上传回调
 *
 */
public interface UploadCallback
{
	// 开始上传
	public void onStart();

	// 上传完成
    public void onFinished(int result, String errMsg, File newFile);
    
    // 暂停上传
    public void onPause();
    
    // 取消上传
    public void onCancel();
}
