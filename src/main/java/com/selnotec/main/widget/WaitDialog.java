/*
 * Manages one progress dialog at a time for an activity. Each show variant replaces any earlier
 * dialog and can add a back-key handler, a timeout timer, or both. On a timeout, a java.util.Timer
 * thread posts to a Handler on the main looper, which asks the TimeoutCallback whether to dismiss.
 * If the answer is no, the timer restarts with a higher count for as long as canRepeat allows.
 * dismiss stops the timer, closes the dialog and logs the time since the last show; the handler
 * reference is compared on each timeout so that stale timeouts are ignored.
 */
package com.selnotec.main.widget;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;

import java.util.Timer;
import java.util.TimerTask;

/************************************************************
 * 各个页面的等待动画, 各个页面来调用, 基本都一样的方法.
 ************************************************************/
public class WaitDialog  {
    
    /**
     * Returns true to close the dialog on timeout; returning false keeps it open and may restart
     * the timer.
     */
    public interface TimeoutCallback {
        boolean shouldDismiss();
    }
    
    /**
     * Returns true to let the back key close the dialog.
     */
    public interface CancelCallback {
        boolean shouldCancel();
    }
    
    private BaseActivity activity = null;
    private ProgressDialog dialog = null;
    /**
     * Time of the last show call, used only in the duration logged by dismiss.
     */
    private long startTime = 0;
    private int maxRepeat = 0;
    private Timer timer = null;
    /**
     * The current timer's handler; it also serves as the token that marks a timeout message as
     * current.
     */
    private Handler handler = null;
    
    public WaitDialog(BaseActivity activity) {
        this.activity = activity;
    }
    
    /**
     * 当前超时次数是否可以继续.
     * @param curCount
     * @return
     */
    private boolean canRepeat(int curCount) {
        // A negative maxRepeat allows unlimited restarts. For example, with maxRepeat 3, timeouts
        // at counts 0, 1 and 2 restart the timer; at count 3 it stops and the dialog stays open.
        // With the initial value 0 there is no restart at all.
        return (maxRepeat < 0) || (curCount < maxRepeat);
    }
    
    /**
     * 真正创建一个Dialog的方法.
     * *
     * @param message
     */
    private void createDialog(final String message) {
        // Only one dialog is kept; an earlier one is dismissed, and its timer is cancelled
        // here.
        cancelTimer();
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(activity);
        dialog.setTitle(activity.getStringRes(R.string.please_wait));
        dialog.setMessage(message);
    }
    
    /**
     * 设置对话框取消后的一个监听;
     * @param cancelCallback
     */
    private void setCancelListener(final CancelCallback cancelCallback) {
        if (dialog == null) {
            return;
        }
        // The back key is always consumed, even when the callback refuses, so the dialog's own
        // cancel-on-back never runs; other keys pass through.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    boolean dismiss = cancelCallback == null || cancelCallback.shouldCancel();
                    if (dismiss) {
                        WaitDialog.this.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
    }
    
    /**
     * 开始一个超时计时器.
     * *
     * @param delay : 超时时间, 单位是ms.
     * @param curCount : 当前超时的次数, 用于记录分析.
     * @param timeoutCallback
     */
    private void startTimer(final int delay, final int curCount, final TimeoutCallback timeoutCallback) {
        cancelTimer();
        // A delay of zero or less means no timeout, but any earlier timer has still been cancelled
        // above.
        if (delay <= 0) {
            return;
        }
        timer = new Timer();
        // The Timer task runs on a background thread, so the callback and dismiss are routed to
        // the main looper.
        handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // A message from a handler that has since been replaced or cleared belongs
                        // to a cancelled timer and is ignored.
                        if (this != WaitDialog.this.handler) {
                            break;
                        }
                        // A finishing activity always closes the dialog; with no callback, the
                        // first timeout closes it.
                        boolean dismiss = activity.isFinishing() || (timeoutCallback == null || timeoutCallback.shouldDismiss());
                        AppLogger.logInfo("dialog", "waitDialog, timeout, dismiss=" + dismiss + ", curCount=" + curCount + ", repeating=" + maxRepeat);
                        if (dismiss) {
                            WaitDialog.this.dismiss();
                        } else if (canRepeat(curCount)) {
                            // The restart creates a fresh timer and handler, so messages from the
                            // old handler fail the identity check.
                            startTimer(delay, curCount + 1, timeoutCallback);
                        }
                        break;
                }
            }
        };
        // Captures the handler that is current at scheduling time, so the message goes to that
        // handler even if the field changes later.
        final Handler taskHandler = handler;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // cancelTimer clears handler, so a timeout sent after cancellation reaches a
                // handler that is no longer current and is ignored.
                if (taskHandler != null) {
                    taskHandler.sendEmptyMessage(0);
                }
            }
        }, delay);
    }
    
    /**
     * 取消本次的一个Timer.
     */
    private void cancelTimer() {
        if (timer == null) {
            return;
        }
        // cancel stops a task that has not run yet; clearing handler makes any message already
        // posted stale.
        timer.cancel();
        timer = null;
        handler = null;
    }
    
    /**
     * 不能被取消的弹出dialog状态， 只能通过方法手动cancel, 或者用户主动finish掉页面.
     * *
     * @param message
     */
    public void show(final String message) {
        createDialog(message);
        dialog.show();
        startTime = System.currentTimeMillis();
        AppLogger.logInfo("waitDialog, display DIALOG_simgle");
    }
    
    /**
     * 点击取消等待，后续显示页面，弹出dialog状态，可以被取消.
     *
     * @param message
     * @param cancelCallback
     */
    public void show(final String message, final CancelCallback cancelCallback) {
        createDialog(message);
        setCancelListener(cancelCallback);
        dialog.show();
        startTime = System.currentTimeMillis();
        AppLogger.logInfo("waitDialog, display DIALOG_cancelable");
    }

    /**
     * 该dialog会自动在经历一段时间后消失的.
     * @param message
     * @param time : 经过多久时间
     * @param timeoutCallback
     */
    public void showTimed(final String message, final int time, final TimeoutCallback timeoutCallback) {
        createDialog(message);
        dialog.show();
        // The timer starts only after the dialog is shown.
        startTimer(time, 0, timeoutCallback);
        startTime = System.currentTimeMillis();
        AppLogger.logInfo("waitDialog, display DIALOG_timing");
    }

    /**
     * 显示一个带有自动消失时间，及随时能被用户取消的Dialog框;
     * @param message
     * @param time
     * @param cancelCallback
     * @param timeoutCallback
     */
    public void showTimedCancelable(final String message, final int time, final CancelCallback cancelCallback, final TimeoutCallback timeoutCallback) {
        createDialog(message);
        setCancelListener(cancelCallback);
        dialog.show();
        startTimer(time, 0, timeoutCallback);
        startTime = System.currentTimeMillis();
        AppLogger.logInfo("waitDialog, display DIALOG_timing_&_cancelable");
    }

    /**
     * 消除当前的dialog框.
     */
    public void dismiss() {
        cancelTimer();
        if (dialog == null) {
            return;
        }
        // Any exception from dismiss is swallowed, so the reference is still cleared and the log
        // is still written.
        try {
            dialog.dismiss();
        }catch (Exception exception) {
            // do nothing;
        }
        dialog = null;
        AppLogger.logInfo("waitDialog, dismiss dialog, time cost=" + (System.currentTimeMillis() - startTime) + "ms.");
    }
    
    /**
     * False when no dialog exists, including after dismiss.
     */
    public boolean isShowing() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }
}
