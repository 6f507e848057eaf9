/*
 * Receives the activity result from the QQ share flow and passes it back to the Tencent SDK. For
 * the two request codes checked in onActivityResult, the result intent goes to
 * Tencent.handleResultData with the anonymous listener field, whose callbacks show a cancel, fail
 * or success toast. The activity's own IUiListener methods only write debug logs.
 */
package com.selnotec.iminc.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.AppLogger;

/**
 * QQ 回调
 */
public class QQShareActivity extends Activity implements IUiListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLogger.logDebug("recommendAppToFriend", "QQEntryActivity, requestCode= " + requestCode + ", errorCode= " + resultCode);
		// Any other request code skips the SDK and goes only to the superclass.
		if (requestCode == 10100 || requestCode == 11101) {
			// Creates the shared helper, and through its constructor the Tencent instance, if
			// neither exists yet; the returned value is discarded.
			QQShareHelper.getInstance(this).getTencent();
			Tencent.handleResultData(data, listener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	IUiListener listener=new IUiListener() {

		public void onCancel() {
			Toast.makeText(QQShareActivity.this, R.string.errcode_cancel, Toast.LENGTH_LONG).show();
		}

		public void onError(UiError e) {
			Toast.makeText(QQShareActivity.this, R.string.errcode_fail, Toast.LENGTH_LONG).show();
		}

		public void onComplete(Object response) {
			Toast.makeText(QQShareActivity.this, R.string.errcode_success, Toast.LENGTH_LONG).show();
		}
	};

	@Override
	public void onCancel() {
		AppLogger.logDebug("recommendAppToFriend", "QQEntryActivity, onCancel");
	}

	@Override
	public void onComplete(Object response) {
		AppLogger.logDebug("recommendAppToFriend", "QQEntryActivity, onComplete");
	}

	@Override
	public void onError(UiError error) {
		AppLogger.logDebug("recommendAppToFriend", "QQEntryActivity, onError errorCode=" + error.errorCode + " errorDetail" + error.errorDetail + " errorMessage" + error.errorMessage);
	}

}
