/*
 * Manages one progress dialog at a time for an activity: each show variant first drops any
 * previous dialog and timer, builds a fresh non-cancelable ProgressDialog, and may bind the back
 * key and a timeout. The timeout runs on a java.util.Timer thread whose task posts message 0 to a
 * Handler on the main looper. There a TimeoutGuard decides whether to dismiss or start another
 * round, bounded by repeatCount. dismiss also runs on the activity's onDestroy event and clears
 * both the timer and the dialog.
 */
package com.selnotec.main.widget.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.Callback;

import java.util.Timer;
import java.util.TimerTask;

public class WaitDialogManager {
	private BaseActivity activity = null;

	/**
	 * The current dialog, or null after dismiss or release; each show replaces it.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Set after each show so dismiss can log how long the dialog was up; showNonCancelable does
	 * not set it.
	 */
	private long startTime = 0;

	/**
	 * Extra timeout rounds allowed when the guard refuses to stop: negative means unlimited and 0
	 * means none.
	 */
	private int repeatCount = 0;
	private Timer timer = null;
	private Handler timeoutHandler = null;

	/**
	 * Interfaces.
	 */
	public interface TimeoutGuard {
		/**
		 * 若此方法invoke后返回true，则弹框等待将被停止，相关timer将被cancel <p>
		 * 否则，将根据repeatCount决定是否继续开启新一轮循环
		 */
		public boolean canStop();
	}

	public interface CancelGuard {
		public boolean canCancel();
	}

	public WaitDialogManager(BaseActivity activity) {
		this.activity = activity;
		// Dismissing on the activity's onDestroy keeps the dialog and timer from outliving it.
		this.activity.getMainApp().getLifecycleTracker().registerListener("onDestroy", new Callback() {
			@Override
			public void invoke(Object... args) {
				dismiss();
			}
		});
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	/**
	 * 参考{@link #setRepeatCount}
	 */
	private boolean hasRepeatsLeft(int curCount) {
		// Example with repeatCount 2: rounds 0 and 1 may restart but round 2 may not, so at most
		// three timeouts fire.
		return repeatCount < 0 || curCount < repeatCount;
	}

	/**
	 * 创建弹窗
	 */
	private void createDialog(String message) {
		// Cancels any running timeout and closes a previous dialog first, so only one dialog and
		// one timer exist.
		cancelTimer();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCanceledOnTouchOutside(false);
		// Neither the back key nor an outside touch cancels the dialog; bindBackKey adds back-key
		// handling on top.
		progressDialog.setCancelable(false);
		progressDialog.setTitle(activity.getStringRes(R.string.please_wait));
		progressDialog.setMessage(message);
	}

	/**
	 * 绑定返回键响应
	 */
	private void bindBackKey(final CancelGuard cancelGuard) {
		if (progressDialog == null) {
			return;
		}
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// A null guard always allows cancelling. The back key is consumed either way,
					// so a refusing guard simply leaves the dialog open.
					if ((cancelGuard == null ? true : cancelGuard.canCancel())) {
						dismiss();
					}
					return true;
				}

				return false;
			}
		});
	}

	/**
	 * 启动超时
	 *
	 * @param timeout 单位：毫秒
	 */
	private void startTimeout(final int timeout, final int curCount, final TimeoutGuard guard) {
		cancelTimer();
		// A zero or negative timeout starts nothing, leaving no timer.
		if (timeout <= 0) {
			return;
		}
		timeoutHandler = new Handler(activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						// A null guard means stop at the first timeout. When the guard refuses and
						// no repeats are left, nothing is rescheduled and the dialog stays shown
						// until dismissed elsewhere.
						boolean dismiss = guard == null ? true : guard.canStop();
						AppLogger.logInfo("dialog", "waitDialog, timeout, dismiss=" +
                                dismiss + ", curCount=" + curCount + ", repeating=" + repeatCount);
						if (dismiss) {
							dismiss();
						} else if (hasRepeatsLeft(curCount)) {
							// The recursive call cancels this timer and builds a new handler and
							// timer for the next round.
							startTimeout(timeout, curCount + 1, guard);
						}
						break;
					default:
						break;
				}
			}
		};

		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread; the check skips posting once cancelTimer has cleared
				// the handler.
				if (timeoutHandler != null) {
					timeoutHandler.sendEmptyMessage(0);
				}
			}
		}, timeout);
	}

	/**
	 * 停止超时
	 */
	private void cancelTimer() {
		if (timer == null) {
			return;
		}
		// Clearing timeoutHandler as well stops a task that is already running from posting to it.
		timer.cancel();
		timer = null;
		timeoutHandler = null;
	}

	/**
	 * 显示一般弹窗
	 */
	public void show(String message) {
		createDialog(message);
		try {
			// A failure to show is printed and ignored; the start time and log still follow.
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		startTime = System.currentTimeMillis();
		AppLogger.logInfo("dialog", "waitDialog, display DIALOG_simgle");
	}

	/**
	 * 显示可响应返回键的弹窗
	 */
	public void showCancelable(String message, CancelGuard cancelGuard) {
		createDialog(message);
		bindBackKey(cancelGuard);
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		startTime = System.currentTimeMillis();
		AppLogger.logInfo("dialog", "waitDialog, display DIALOG_cancelable");
	}

	/**
	 * 显示一般弹窗，并在可定制的timeout后关闭
	 */
	public void showTiming(String message, int timeout, TimeoutGuard guard) {
		createDialog(message);
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The timeout starts after the dialog is shown, counting from round 0.
		startTimeout(timeout, 0, guard);
		startTime = System.currentTimeMillis();
		AppLogger.logInfo("dialog", "waitDialog, display DIALOG_timing");
	}

	/**
	 * 显示可响应返回键的弹窗，并在可定制的timeout后关闭
	 */
	public void showTimingCancelable(String message, int timeout, CancelGuard cancelGuard,
                                     TimeoutGuard guard) {
		createDialog(message);
		bindBackKey(cancelGuard);
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		startTimeout(timeout, 0, guard);
		startTime = System.currentTimeMillis();
		AppLogger.logInfo("dialog", "waitDialog, display DIALOG_timing_&_cancelable");
	}

	public void dismiss() {
		cancelTimer();
		if (progressDialog == null)
			return;

		if (progressDialog.isShowing()) {
			try {
				// An IllegalArgumentException from dismissing is swallowed, and the reference is
				// cleared regardless.
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 捕获意外崩溃
			}
		}
		progressDialog = null;
		AppLogger.logInfo("dialog", "waitDialog, dismiss dialog, time cost=" + (System.currentTimeMillis() - startTime) + "ms.");
	}

	public boolean isShowing() {
		if (progressDialog == null)
			return false;
		else {
			return progressDialog.isShowing();
		}
	}

	public void showNonCancelable(String message) {
		cancelTimer();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(activity);

		// requestWindowFeature must come before the dialog is shown; it removes the title area.
		// This variant binds no back key, sets no timeout or start time and writes no log.
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike dismiss, this also drops the activity reference and writes no log.
	 */
	public void release() {
		cancelTimer();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		activity = null;
		timer = null;
		timeoutHandler = null;
	}
}
