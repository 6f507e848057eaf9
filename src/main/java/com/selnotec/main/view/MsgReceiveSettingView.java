/*
 * Shows the message-receive setting screen for one chat target. The screen has four option rows,
 * each with a check image keyed by receive type 0, 1, 2 or 4, plus a head image and hint views
 * that preview how new messages will look. The owning activity supplies the target id and the
 * current type. setTargetId must be called before onCreateView for the head image to appear, and
 * setReceiveType before onResumeView for the right option to be checked. A row click queues a
 * packet with the new type, moves the check image and refreshes the hints, unless the network
 * state is 0 or the type is unchanged.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.MsgReceiveSettingActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.imageEngine.ImageEngine;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.viewData.MsgHintUtil;

public class MsgReceiveSettingView extends BaseView implements View.OnClickListener {

    /**
     * Set by the cast in attachActivity; used for the network monitor, the image engine, messages
     * and the task queue.
     */
    private MsgReceiveSettingActivity settingActivity;
    private String targetId = null;
    /**
     * -1 means no type has been set. No option view is keyed by -1, so none is checked, and
     * updateHintViews leaves the three hint views as they are.
     */
    private int receiveType = -1;
    /**
     * Maps a receive-type code to that row's check image. Only keys 0, 1, 2 and 4 are put; there
     * is no entry for 3.
     */
    private HashList<Integer, ImageView> optionViews = null;
    private TextView notReadNumView = null;
    private TextView notReadHintView = null;
    private ImageView newMsgHintView = null;
    private ImageView headView = null;
    private ImageView msgHintFlagView = null;

    public MsgReceiveSettingView() {
        super();
        this.settingActivity = null;
        setLayoutRes(R.layout.act_msg_receive_setting);
    }

    public static MsgReceiveSettingView create(BaseActivity activity) {
        MsgReceiveSettingView view = new MsgReceiveSettingView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Throws ClassCastException if the activity is not a MsgReceiveSettingActivity.
        this.settingActivity = (MsgReceiveSettingActivity) activity;
        super.attachActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        msgHintFlagView = (ImageView) rootView.findViewById(R.id.iv_msg_hint_flag);
        newMsgHintView = (ImageView) rootView.findViewById(R.id.iv_new_msg_hint);
        headView = (ImageView) rootView.findViewById(R.id.iv_head);
        notReadNumView = (TextView) rootView.findViewById(R.id.tv_not_read_num);
        notReadHintView = (TextView) rootView.findViewById(R.id.tv_not_read_num_hint);

        // Created once and kept, so a second onCreateView reuses the same map and puts the same
        // four keys again.
        if(optionViews == null){
            optionViews = new HashList<>();
        }
        // The keys here must match the codes used in onClick and updateHintViews.
        optionViews.putLast(0,(ImageView) rootView.findViewById(R.id.iv_receive_and_remind));
        optionViews.putLast(1,(ImageView) rootView.findViewById(R.id.iv_more_attention));
        optionViews.putLast(2,(ImageView) rootView.findViewById(R.id.iv_not_receive_not_remind));
        optionViews.putLast(4,(ImageView) rootView.findViewById(R.id.iv_receive_not_remind));

        rootView.findViewById(R.id.rl_receive_and_remind).setOnClickListener(this);
        rootView.findViewById(R.id.rl_more_attention).setOnClickListener(this);
        rootView.findViewById(R.id.rl_not_receive_not_remind).setOnClickListener(this);
        rootView.findViewById(R.id.rl_receive_not_remind).setOnClickListener(this);

        // Must run after headView is found above.
        initHeadImage();

        return rootView;
    }

    /**
     * Picks a group head drawable by the type parsed from targetId and rounds it through the image
     * engine. For example, type 2 gives head_disgroup. An empty id, any other type, or a null
     * rounded drawable falls through and hides headView.
     */
    private void initHeadImage(){
        AppLogger.logFatal("debugTest", "MsgReceiveSettingView(initHeadDrawable) : " + targetId  );
        if(!TextUtils.isEmpty(targetId)){
            int targetType = ChatTarget.parseType(targetId);
            int id = 0;
            switch (targetType){
                case 1:
                    id = R.drawable.head_norgroup;
                    break;
                case 2:
                    id = R.drawable.head_disgroup;
                    break;
                case 3:
                    id = R.drawable.head_cogroup;
                    break;
            }
            AppLogger.logFatal("debugTest", "MsgReceiveSettingView(initHeadDrawable) 2: " + id  );
            if(id != 0){
                ImageEngine engine = settingActivity.getMainApp().getImageEngine();
                RoundedBitmapDrawable drawable = engine.toRounded(settingActivity, settingActivity.getResources().getDrawable(id));
                if(drawable != null){
                    headView.setVisibility(View.VISIBLE);
                    headView.setImageDrawable(drawable);
                    return;
                }
            }
        }
        // INVISIBLE rather than GONE keeps the head's space in the layout.
        headView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResumeView() {
        super.onResumeView();

        // Only a reusable view restores the checked option and the hints; otherwise resume does
        // nothing more here.
        if(isReusable()){

            if(optionViews != null){
                // With receiveType still -1, get returns null and nothing is shown.
                ImageView view = optionViews.get(receiveType);
                if(view != null){
                    view.setVisibility(View.VISIBLE);
                }
            }

            updateHintViews();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_receive_and_remind:
                setTypeAndUpdate(0);
                break;
            case R.id.rl_more_attention:
                setTypeAndUpdate(1);
                break;
            case R.id.rl_not_receive_not_remind:
                setTypeAndUpdate(2);
                break;
            case R.id.rl_receive_not_remind:
                setTypeAndUpdate(4);
                break;
            default:
                break;
        }
    }

    /**
     * A repeated click on the checked row returns early, so no duplicate packet is sent.
     */
    private void setTypeAndUpdate(int type){
        if(optionViews == null || receiveType == type){
            return;
        }
        // State 0 is treated as offline: a message is shown, nothing is sent, and receiveType
        // stays as it was.
        if(settingActivity.getMainApp().getNetworkMonitor().getState() == 0){
            settingActivity.showMessage(settingActivity.getStringRes(R.string.net_error_please_check));
            return;
        }
        // The packet pairs targetId with 3 and carries the new type as param2. The screen updates
        // right after queuing and does not wait for a reply.
        ProcessPacket packet = ProcessPacket.createFromPair(targetId, 3);
        packet.setParam2(type);
        AppLogger.logFatal("debugTest", "MsgReceiveSettingView(setTypeAndUpdate) : " + targetId + " , " + receiveType + " , " + type);
        settingActivity.addTask(packet);

        // This still reads the old receiveType, so the assignment below must stay after both
        // lookups or the old check would never be hidden.
        ImageView view = optionViews.get(receiveType);
        if(view != null){
            view.setVisibility(View.GONE);
        }
        view = optionViews.get(type);
        if(view != null){
            view.setVisibility(View.VISIBLE);
        }
        receiveType = type;
        updateHintViews();
    }

    /**
     * Sets the flag icon for the type, then shows only the hint view that fits. For type 4 the
     * new-message dot and the hint text show while the count is hidden; for 2 all three are
     * hidden; for 0 or 1 only the count shows.
     */
    private void updateHintViews(){
        msgHintFlagView.setImageResource(MsgHintUtil.getHintIcon(receiveType));
        // Any other value, such as -1, leaves visibilities untouched.
        switch (receiveType){
            case 2:
                newMsgHintView.setVisibility(View.GONE);
                notReadNumView.setVisibility(View.GONE);
                notReadHintView.setVisibility(View.GONE);
                break;
            case 4:
                newMsgHintView.setVisibility(View.VISIBLE);
                notReadNumView.setVisibility(View.GONE);
                notReadHintView.setVisibility(View.VISIBLE);
                break;
            case 0:
            case 1:
                newMsgHintView.setVisibility(View.GONE);
                notReadNumView.setVisibility(View.VISIBLE);
                notReadHintView.setVisibility(View.GONE);
                break;
        }
    }

    public void setTargetId(String id){
        this.targetId = id;
    }

    public void setReceiveType(int type){
        this.receiveType = type;
    }
}
