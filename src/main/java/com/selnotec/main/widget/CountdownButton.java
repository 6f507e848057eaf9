/*
 * Turns a button into a countdown: startCountdown disables it and shows the remaining count plus a
 * suffix, a background loop thread posts a tick message every 21 iterations, and the handler
 * decrements and redraws until zero, when the loop is stopped and the idle text returns.
 */
package com.selnotec.main.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.selnotec.main.misc.BaseLoopThread;

/**
 * 按钮，显示倒计时.
 */
public class CountdownButton {
    private Button button = null;
    private int count = 0;
    private String idleText = null;
    private String countSuffix = null;
    private BaseLoopThread timer = null;
    private Handler handler = null;
    private int tickCount = 0;
    private int textColor = 0;

    public CountdownButton(Button button, String idleText, String countSuffix, int textColor) {
        this.button = button;
        this.idleText = idleText;
        this.countSuffix = countSuffix;
        this.textColor = textColor;

        // Bound to the constructing thread's looper, so ticks sent from the loop thread are
        // applied on that thread; the count is floored at 0 before redrawing.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                count--;
                if (count < 0) {
                    count = 0;
                }
                updateView();
                return true;
            }
        });
    }

    public Button getButton() {
        return button;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.button.setOnClickListener(listener);
    }

    private void updateView() {
        if (this.button == null) {
            return;
        }

        // Zero stops the loop from inside the handler, e.g. startCountdown(3) with suffix "s"
        // shows "3s", "2s", "1s", then the idle text with the button enabled again.
        if (this.count < 1) {
            stopCountdown();

            this.button.setEnabled(true);
            this.button.setText(this.idleText);
        } else {
            this.button.setEnabled(false);
            this.button.setText(this.count + this.countSuffix);
        }
        this.button.setTextColor(this.textColor);
    }

    public void startCountdown(int count) {
        this.count = count;
        updateView();

        if (count <= 0) {
            return;
        }

        // A second start while a loop runs only resets the count and text; the existing loop keeps
        // ticking with its current tickCount.
        if (this.timer != null) {
            return;
        }
        this.timer = new BaseLoopThread(false) {
            @Override
            protected void onLoopStart() {
            }

            @Override
            protected boolean runOnce() {
                // tickCount climbs from 0 to 20 and the message goes out on the following
                // iteration, so each decrement takes 21 iterations at the interval of 50 set
                // below.
                if (tickCount < 20) {
                    tickCount += 1;
                } else {
                    handler.sendEmptyMessage(0);
                    tickCount = 0;
                }
                return true;
            }

            @Override
            protected void onLoopFinish() {
            }
        };

        this.timer.setInterval(50);
        this.timer.start();
    }

    public void stopCountdown() {
        if (this.timer == null) {
            return;
        }

        this.timer.stopAndJoin();
        if (this.handler != null) {
            // Drops any tick still queued so it cannot decrement the count after the stop.
            this.handler.removeCallbacksAndMessages(null);
        }
        this.timer = null;
        this.tickCount = 0;
    }
}
