/*
 * Friend verification screen. bindData builds a SettingItem from the key, digit id, avatar URL and
 * remark, shows the name and id, queues an object-info request for the key and loads the avatar. A
 * handler registered for command 2 fills in the head URL, name and digit id when a sub-command 3
 * reply lists the same key, then loads the avatar again. The button queues a SearchMembersPacket
 * with the trimmed verify text and closes the screen, and the delete icon clears the text.
 * bindData writes to widgets, so onCreateView must run before it.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.SearchMembersPacket;
import com.selnotec.main.utils.EditTextUtils;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.viewData.UserViewData;

/**
 * 发送好友验证
 */
public class SendFriendVerifyView extends BaseView implements View.OnClickListener {
    private static final String TAG = "SendFriendVerifyView";

    private ImageView avatarView;
    private TextView nameView;
    private TextView digitIdView;
    private EditText verifyMsgEdit;
    private ImageView deleteView;
    private Button operationButton;

    /**
     * Shared by bindData, the reply handler and the send button; it stays null until bindData, and
     * the handler ignores replies until then.
     */
    private SettingItem friendData;

    /**
     * 构造函数
     */
    public SendFriendVerifyView() {
        setLayoutRes(R.layout.act_send_verify);
    }

    /**
     * 创建默认的 SendFriendVerifyView 视图
     *
     * @param activity 视图关联的 Activity
     * @return 创建的 SendFriendVerifyView 对象
     */
    public static SendFriendVerifyView create(final BaseActivity activity) {
        final SendFriendVerifyView sendFriendVerifyView = new SendFriendVerifyView();
        sendFriendVerifyView.attachActivity(activity);

        return sendFriendVerifyView;
    }

    /**
     * 准备联系人数据
     *
     * @param key    键
     * @param url    头像地址
     * @param digit  数字ID
     * @param remark 联系人备注名
     */
    public void bindData(final String key, final String url, final String digit, final String remark) {
        // 创建 好友名片视图数据
        friendData = new SettingItem(key);
        // 设置好友数字ID
        friendData.setTitle(activity.getStringRes(R.string.inc_app_digit_id) + digit);
        // 设置头像地址
        friendData.setMemo(url);
        // 设置备注
        friendData.setDisplayText(remark);

        nameView.setText(friendData.getLabel());
        digitIdView.setText(friendData.getTitle());

        // The request is only queued here, so refreshView loads the avatar from the data known
        // now; the handler reloads it once the reply arrives.
        requestFriendInfo();

        refreshView();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 获取控件
        avatarView = (ImageView) rootView.findViewById(R.id.iv_head);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        digitIdView = (TextView) rootView.findViewById(R.id.tv_digit_id);
        verifyMsgEdit = (EditText) rootView.findViewById(R.id.et_verify_msg);
        // 获取控件

        EditTextUtils.setupInput(verifyMsgEdit);

        deleteView = (ImageView) rootView.findViewById(R.id.iv_del);
        operationButton = (Button) rootView.findViewById(R.id.btn_operation);

        return rootView;
    }

    /**
     * 显示时处理事件
     */
    @Override
    public void onShow() {
        super.onShow();

        final UserViewData currentUser = activity.getMainApp().getUserViewData();
        if (currentUser != null) {
            // The message starts with the hint text followed by the current user's label; if there
            // is no current user, the field keeps its existing text.
            verifyMsgEdit.setText(activity.getStringRes(R.string.apply_detail_hint) + currentUser.getLabel());
            // 将光标挪至末尾
            verifyMsgEdit.setSelection(verifyMsgEdit.getText().toString().length());
        }

        // Listeners are set on every onShow; setting the same listener again replaces the earlier
        // one.
        deleteView.setOnClickListener(this);
        operationButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_del:
                verifyMsgEdit.setText("");

                break;
            case R.id.btn_operation:
                // friendData is read without a null check, so bindData must have run before the
                // button is pressed.
                final SearchMembersPacket packet = SearchMembersPacket.createWithPrompt(2, friendData.getKey());

                // 朋友圈 sp map: (uid, source)
                packet.setAddSpHashKey(null);
                // 朋友圈 sp map: (uid, source)

                // 前台验证
                packet.setNeedCheckOut(true);
                // 前台验证

                // 加好友暗号
                packet.setAnswer(verifyMsgEdit.getText().toString().trim());
                // 加好友暗号
                activity.addTask(packet);
                activity.showMessage(activity.getStringRes(R.string.the_require_information_has_been_sent_please_wait));

                // The confirmation shows and the screen closes right after queuing; no reply is
                // awaited.
                activity.onBackClicked();

                break;
            default:
                break;
        }
    }

    /**
     * 注册必须回调, 回调包含自定义数据
     */
    @Override
    protected void registerCallbacks() {
        // 注册 对象信息命令消息处理器
        activity.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(final Message msg) {
                // The bundle is parsed before the friendData check, so replies that arrive before
                // bindData are parsed and then dropped.
                final ObjectInfoMessage objectInfoMsg = ObjectInfoMessage.fromBundle(msg.getData());

                if (friendData == null) {
                    return;
                }

                switch (objectInfoMsg.getSubCMD()) {
                    case 3:
                        // getLevel gives the object count. Each index from 0 to count-1 whose text
                        // equals the key updates friendData, so several matches each apply in
                        // turn.
                        final int objCount = objectInfoMsg.getLevel();

                        // 遍历对象
                        for (int i = 0; i < objCount; i++) {
                            // 判断是否包含此对象
                            if (objectInfoMsg.getText(i).equals(friendData.getKey())) {
                                // The name comes from getImageUrl(i) and the digit id from
                                // getUrl(i); the head URL comes from getIconUrl(i).
                                final String name = objectInfoMsg.getImageUrl(i);
                                final String digitId = objectInfoMsg.getUrl(i);

                                // 设置数据
                                friendData.setHeadUrl(objectInfoMsg.getIconUrl(i));
                                friendData.setLabel2(digitId);
                                friendData.setDisplayText(name);
                                // 更新头像
                                refreshView();

                                AppLogger.logTrace("QiSH", TAG + "(onBackGroundMsg): " + name + "/" + digitId);
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void requestFriendInfo() {
        // Queues command text 5 for the friend key; the reply is handled by the command-2 handler
        // registered above.
        final ObjectInfoMessage msg = ObjectInfoMessage.createWithText(5, friendData.getKey());
        activity.addTask(msg);
    }

    /**
     * 更新 好友头像
     */
    private void refreshView() {
        friendData.loadImage(activity, avatarView);
    }
}
