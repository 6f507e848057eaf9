/*
 * Span on a burn-after-reading message. While the guide is due, a tap shows an explanation dialog
 * and marks the guide shown; otherwise it passes the message id to notifyBGSnapChat.
 */
package com.selnotec.main.chatMsg.span;

import android.text.TextPaint;
import android.view.View;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.widget.SnapchatDialog;

/**
 * 阅后即焚Span
 */
public class SnapchatSpan extends ActionSpan {
    private String messageId;

    public SnapchatSpan(MainApp app, String msgId) {
        super(app);
        messageId = msgId;
        setListener(new OnSpanClickListener() {
            @Override
            public void onSpanClick(View view) {
                BaseActivity act = SnapchatSpan.this.app.getActivityStackManager().getTopActivity();
                // A null activity is only logged; execution continues, and the null is passed to
                // the guide manager.
                if (act == null) {
                    AppLogger.logError("snapChat", "CCSnapchatClickableSpan act null");
                }
                // A tap that shows the dialog does not notify. Once the guide manager stops
                // reporting the guide as needed, taps go straight to notify.
                if (app.getGuideBubbleManager().isNeedShowGuide(act, "snap_chat_dialog")) {
                    SnapchatDialog.show(SnapchatSpan.this.app.getActivityStackManager().getTopActivity(), messageId);
                    app.getGuideBubbleManager().setShownGuideBubble(act, "snap_chat_dialog");
                } else {
                    app.getChatMessageManager().notifyBGSnapChat(messageId);
                }
            }
        });
    }

    /**
     * 更新显示属性
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        // Only the underline is turned off; the colour is left unchanged.
        ds.setUnderlineText(false);
    }
}
