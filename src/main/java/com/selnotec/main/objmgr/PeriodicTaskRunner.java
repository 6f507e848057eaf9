/*
 * Runs a once-per-second progress refresh for a chat adapter on the main thread. scheduleRefresh
 * starts the loop, and each handled message calls updateProgressViews and queues the next one,
 * until cancel empties the queue.
 */
package com.selnotec.main.objmgr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selnotec.main.adapter.ChatMsgAdapter;

/**
 * 定时任务执行器
 */
public class PeriodicTaskRunner {
    private Handler handler = null;

    public PeriodicTaskRunner() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof ChatMsgAdapter) {
                    ChatMsgAdapter adapter = (ChatMsgAdapter) msg.obj;
                    adapter.updateProgressViews();
                    // A fresh message is obtained because the one being handled is recycled by the
                    // looper once handleMessage returns.
                    msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = adapter;
                    handler.sendMessageDelayed(msg, 1000L);
                }
            }
        };
    }

    /**
     * 安排刷新视图
     * @param adapter   适配器
     */
    public void scheduleRefresh(ChatMsgAdapter adapter) {
        // While the loop runs, a message with what 5 is normally queued, so later calls are
        // ignored, even with a different adapter.
        if (handler.hasMessages(5)) {
            return;
        }
        Message.obtain(handler, 5, adapter).sendToTarget();
    }

    /**
     * 取消所有已安排的任务
     */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
