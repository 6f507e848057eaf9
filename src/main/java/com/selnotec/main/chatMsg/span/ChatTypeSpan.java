/*
 * Span for a chat type code. Tapped inside ChatActivity, it joins the current session's real-time
 * channel in a mode chosen from the type, and its text is drawn white without underline.
 */
package com.selnotec.main.chatMsg.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.view.View;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.core.MainApp;

/**
 * 聊天类别Span
 */
public class ChatTypeSpan extends ActionSpan {
    private int type;

    public ChatTypeSpan(MainApp app, int tmpType) {
        super(app);
        type = tmpType;
        setListener(new OnSpanClickListener() {
            @Override
            public void onSpanClick(View view) {
                BaseActivity act = ChatTypeSpan.this.app.getActivityStackManager().getTopActivity();
                // Exact class check, so subclasses of ChatActivity and every other screen are
                // ignored.
                if (act == null || act.getClass() != ChatActivity.class) {
                    return;
                }

                String chatId = ChatTypeSpan.this.app.getChatMessageManager().getSessionKey();
                // Types -1 to 7, 16, 17 and 18 join with mode 0, and types 19 to 29 with mode 2.
                // Others, such as 10, do nothing. Since onClick drops -1, a tap never reaches here
                // with -1.
                if ((type >= -1 && type <= 7) || type == 16 || type == 17 || type == 18) {
                    ChatTypeSpan.this.app.getRtvStateMgr().joinRTVChannel(act, chatId, 0);
                }
                if (type >= 19 && type <= 29) {
                    ChatTypeSpan.this.app.getRtvStateMgr().joinRTVChannel(act, chatId, 2);
                }
            }
        });
    }

    /**
     * 点击响应动作
     */
    @Override
    public void onClick(View widget) {
        if (type > -1) {
            super.onClick(widget);
        }
    }

    /**
     * 更新显示属性
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.WHITE);
        ds.setUnderlineText(false);
    }
}
