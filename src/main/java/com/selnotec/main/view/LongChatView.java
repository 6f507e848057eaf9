package com.selnotec.main.view;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.yun.qiao.iminc.R;

/**
 * One long chat message on a page of its own: its whole text with its spans (faces, images,
 * links), which open as they do in the chat.
 */
@ViewLayoutId(R.layout.long_chat_view)
public class LongChatView extends BaseView {

    /** A span shown on this page: told once that it is opened from here. */
    public interface ActionListener {
        void onAction();
    }

    private ChatMsgViewData message = null;

    public static LongChatView create(BaseActivity activity, ChatMsgViewData message) {
        LongChatView view = new LongChatView();
        view.message = message;
        view.attachActivity(activity);
        TextView text = (TextView) view.getView().findViewById(R.id.long_chat_text);
        text.setText(message.buildSpannedText(true));
        text.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    public ChatMsgViewData getMessage() {
        return message;
    }
}
