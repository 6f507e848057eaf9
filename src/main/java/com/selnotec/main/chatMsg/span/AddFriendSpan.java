/*
 * Span over a user in a chat. A tap opens the signed-in user's own profile when the index matches
 * this user id; otherwise it opens the friend detail screen for that user, tagged with the current
 * session.
 */
package com.selnotec.main.chatMsg.span;

import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.SendFriendApplyActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.serialization.ReportState;

public class AddFriendSpan extends ActionSpan {
    public AddFriendSpan(MainApp app, int userId) {
        super(app);
        setListener(new OnSpanClickListener() {
            @Override
            public void onSpanClick(View view) {
                // Key is "0&" followed by the user id, so user 42 gives "0&42".
                String key = "0&" + userId;
                String chatId = AddFriendSpan.this.app.getChatMessageManager().getSessionKey();
                String chatName = AddFriendSpan.this.app.getChatMessageManager().getChatName();

                if (app.getUserViewData().getIndex() == userId) {
                    ActivitySwitcher.switchToMyInformationFromApp(app, chatId, chatName);
                } else {
                    ReportState data = new ReportState(key);
                    // The report is marked selected only when the session key is non-empty, and
                    // that key also becomes its summary.
                    data.setSelected(!TextUtils.isEmpty(chatId));
                    data.setSummary(chatId);
                    // Records the apply-source constant in the shared app flags before the detail
                    // screen is opened.
                    MainApp.getInstance().appFlags =
                            SendFriendApplyActivity.APPLY_SOURCE_5;
                    ActivitySwitcher.openFriendDetail(app.getActivityStackManager().getTopActivity(), data);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    /**
     * Unlike ClickableSpan's default, no link colour or underline is applied.
     */
    @Override
    public void updateDrawState(TextPaint textPaint) {
        // 不修改文字样式
    }
}
