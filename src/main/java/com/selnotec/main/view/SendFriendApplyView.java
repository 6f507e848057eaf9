/*
 * Form that sends a friend request for one contact. The activity first fills the contact name,
 * user id, source, source type and remark through the setters. The contact row opens a screen for
 * changing the friend circle selection, using the current user id and source. The first menu item
 * checks the network, queues a SearchMembersPacket that carries the typed message and the stored
 * fields, and closes the screen. setUserIdAndSendRequest also queues a FriendSpMessage for that
 * user when isReusable() is true.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SendFriendApplyActivity;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.processPM.SearchMembersPacket;

/**
 * 发送好友申请的内容
 */

public class SendFriendApplyView extends BaseView {
    /**
     * Set by attachActivity through a cast; create accepts any BaseActivity, but only a
     * SendFriendApplyActivity passes the cast.
     */
    private SendFriendApplyActivity applyActivity = null;
    /**
     * 显示联系人名字
     */
    private TextView contactSpView = null;
    private RelativeLayout contactSpLayout = null;
    private EditText applyMsgEdit = null;

    private String contactName;
    private String userId;
    /**
     * Used twice: as the add-sp hash key in the request packet and as an argument when the contact
     * row is clicked.
     */
    private String source;
    private String remark;
    /**
     * sourceType and remark are stored only to be copied into the request packet.
     */
    private byte sourceType;

    /**
     * 构造函数
     */
    public SendFriendApplyView() {
        setLayoutRes(R.layout.send_friend_apply);
    }

    /**
     * 创建默认的 SendFriendApplyView
     *
     * @param activity 发送好友申请的 Activity
     * @return 创建的 SendFriendApplyView 对象
     */
    public static SendFriendApplyView create(final BaseActivity activity) {
        final SendFriendApplyView sendFriendApplyView = new SendFriendApplyView();
        sendFriendApplyView.attachActivity(activity);

        return sendFriendApplyView;
    }

    /**
     * View 创建时被调用
     *
     * @param inflater           创建视图时使用的 LayoutInflater
     * @param container          父视图, 可能为 null
     * @param savedInstanceState 先前保存的状态
     * @return View 的根视图
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        contactSpView = (TextView) rootView.findViewById(R.id.tv_contact_sp);
        contactSpLayout = (RelativeLayout) rootView.findViewById(R.id.rl_contact_sp);
        applyMsgEdit = (EditText) rootView.findViewById(R.id.et_input_apply_msg);

        // contactName holds whatever was set before creation; setContactName rewrites this text
        // later in the same "name >" form.
        contactSpView.setText(contactName + " >");

        contactSpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换到 选择朋友圈经营者
                ActivitySwitcher.switchToChangeFriendSpFromVerify(userId, source, applyActivity);
            }
        });

        return rootView;
    }

    @Override
    public void attachActivity(final BaseActivity activity) {
        // Re-attaching the same activity returns early, so super.attachActivity does not run twice
        // for it.
        if (this.applyActivity == activity) {
            return;
        }

        super.attachActivity(activity);

        this.applyActivity = (SendFriendApplyActivity) activity;
    }

    /**
     * 设置联系人名字并更新 textView
     *
     * @param contactName 联系人名字
     */
    public void setContactName(final String contactName) {
        this.contactName = contactName;
        // Needs onCreateView to have run first, because contactSpView is assigned there.
        this.contactSpView.setText(this.contactName + " >");
    }

    /**
     * 设置联系人ID, 并发送请求
     *
     * @param userId 联系人ID
     */
    public void setUserIdAndSendRequest(final String userId) {
        this.userId = userId;

        // userId is stored either way; the FriendSpMessage with sub-command 8 is queued only when
        // isReusable() returns true.
        if (isReusable()) {
            final FriendSpMessage msg = FriendSpMessage.createWithSubCmd(8);
            msg.setFriendId(ChatTarget.parseId(this.userId));
            applyActivity.addTask(msg);
        }
    }

    /**
     * 设置通过什么资源方式查找到的
     *
     * @param sourceType 资源方式
     */
    public void setSourceType(final byte sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * 设置备注
     *
     * @param remark 备注
     */
    public void setRemark(final String remark) {
        this.remark = remark;
    }

    /**
     * 设置 source
     *
     * @param source source
     */
    public void setSource(final String source) {
        this.source = source;
    }

    /**
     * 菜单项被选择时调用
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_first:
                // 向朋友发送申请
                final String applyMsg = applyMsgEdit.getText().toString();

                // 查看网络连接是否OK
                if (applyActivity.getMainApp().getNetworkMonitor().getState() != 3) {
                    applyActivity.showMessage(applyActivity.getStringRes(R.string.net_error_please_check));

                    return false;
                }
                // 发送好友申请
                final SearchMembersPacket packet = SearchMembersPacket.createWithPrompt(2, userId);

                // 朋友圈 sp map: (uid, source)
                packet.setAddSpHashKey(source);
                // 朋友圈 sp map: (uid, source)

                // 前台验证
                packet.setNeedCheckOut(true);
                // 前台验证

                // 加好友暗号
                packet.setAnswer(applyMsg);
                // 加好友暗号

                // 加好友资源
                packet.setFriendResource(sourceType);
                // 加好友资源

                // 好友资源备注
                packet.setFriendResourceGroupName(remark);
                // 好友资源备注

                applyActivity.addTask(packet);

                // The screen closes as soon as the packet is queued; this view handles no reply.
                applyActivity.onBackClicked();

                break;
            case android.R.id.home:
                applyActivity.onBackClicked();

                break;
            default:
                break;
        }

        // Returns true for the handled ids and for the default case.
        return true;
    }

    /**
     * 注册回调函数
     */
    @Override
    protected void registerCallbacks() {
    }
}
