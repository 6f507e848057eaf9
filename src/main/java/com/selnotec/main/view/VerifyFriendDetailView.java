package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.processPM.GroupSettingProcess;
import com.selnotec.main.viewData.VerifyReplyData;

/**
 * The detail of one friend request, from the friend list of the verify screen: who asked, when
 * and with what words, with admit and reject. The detail (26, sub-command 9) adds the request's
 * own text and the friends the two share; the answer (26, sub-command 4) closes the screen.
 */
public class VerifyFriendDetailView extends BaseView {
    private VerifyReplyData applyData = null;

    public VerifyFriendDetailView() {
        setLayoutRes(R.layout.verify_norgroup_detail);
    }

    public static VerifyFriendDetailView newInstance(BaseActivity activity) {
        VerifyFriendDetailView view = new VerifyFriendDetailView();
        view.attachActivity(activity);
        return view;
    }

    /** Takes the request with this id from the shared verify list and asks for its detail. */
    public void loadApply(int applyId) {
        applyData = activity.getMainApp().getVerifyMemberManager().getMembers().get(applyId);
        GroupSettingProcess pm = GroupSettingProcess.ofSubCmd(9);
        pm.setValueOne(0, applyId);
        activity.addTask(pm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (applyData == null) {
            return rootView;
        }
        applyData.loadImage(activity, (ImageView) rootView.findViewById(R.id.iv_head));
        ((TextView) rootView.findViewById(R.id.tv_user_name)).setText(applyData.getLabel());
        ((TextView) rootView.findViewById(R.id.tv_apply_time)).setText(TimeUtil.formatSeconds(applyData.getReplyTime(), "yyyy.MM.dd"));
        ((TextView) rootView.findViewById(R.id.tv_apply_info)).setText(applyData.getReplyText());
        View.OnClickListener decide = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte admit = v.getId() == R.id.admit ? (byte) 1 : (byte) 0;
                activity.getMainApp().getVerifyMemberManager().sendVerifyDecision(activity, applyData, admit);
            }
        };
        rootView.findViewById(R.id.admit).setOnClickListener(decide);
        rootView.findViewById(R.id.reject).setOnClickListener(decide);
        return rootView;
    }

    @Override
    protected void registerCallbacks() {
        registerHandler(26, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                GroupSettingProcess reply = GroupSettingProcess.fromBundle(msg.getData());
                if (applyData == null || rootView == null) {
                    return;
                }
                switch (reply.getSubCMD()) {
                    case 9: {
                        if (!TextUtils.isEmpty(reply.getTextEighteen())) {
                            ((TextView) rootView.findViewById(R.id.tv_apply_info)).setText(reply.getTextEighteen());
                        }
                        // The shared friends, by name, one line.
                        StringBuilder names = new StringBuilder();
                        for (int i = 0; i < reply.getValueTwo(); i++) {
                            if (names.length() > 0) names.append(", ");
                            names.append(reply.getTextFourteen(i));
                        }
                        ((TextView) rootView.findViewById(R.id.tv_group_name)).setText(names.toString());
                        break;
                    }
                    case 4:
                        if (reply.getFid(0) == applyData.getReplyCode()) {
                            activity.onBackClicked();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
