/*
 * Decodes a QR code from an image file and reports the text to listeners. execute() tries a plain
 * decode, then a second decode with the extra flag set, and keeps the result in a field. attach()
 * must run after execute(); it sends the path together with that result, or an empty string when
 * nothing was found.
 */
package com.selnotec.main.task;

import android.content.Context;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.processPM.QrCodeMessage;
import com.selnotec.main.task.taskMgr.BaseTask;

/**
 * 功能简介：二维码识别
 * 使用说明：新建对象后，调用execute()执行，attach()处理执行结果
 */
public class CheckQrCodeTask extends BaseTask {
	private String path = null;
	private String qrResult = null;

	public CheckQrCodeTask(String path) {
		super(path);
		this.path = path;
	}

	@Override
	public void execute() {
		// 尝试识别二维码
		qrResult = zxing.c.QRCodeDecoder.decodeFile(path);
		// The second decode runs only when the first returns null, so a code the default pass can
		// read costs just one decode.
		if (qrResult == null) {
			qrResult = zxing.c.QRCodeDecoder.decodeFile(path, true);
		}
		AppLogger.logInfo("qrcode", "CheckQRCodeTask, path=" + path + ", result=" + qrResult);
	}

	@Override
	public void attach(Context context) {
		// A failed decode still sends a message, with empty text instead of null, so listeners
		// always hear back for this path.
		if (qrResult == null) {
			qrResult = "";
		}
		// 通知监听器
		CoService.getInstance().sendPm(
			QrCodeMessage.createWithContentAndExtra(path, qrResult));
	}
}
