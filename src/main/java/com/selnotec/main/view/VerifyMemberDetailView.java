package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.processPM.StaffManageMessage;
import com.selnotec.main.viewData.VerifyReplyData;

/**
 * The detail of one application to join the enterprise, from the list of the verify-member
 * screen: who applied, to which enterprise, when and why, with admit and reject. The answer (31,
 * sub-command 9) closes the screen.
 */
public class VerifyMemberDetailView extends BaseView {
    private VerifyReplyData applyData = null;

    public VerifyMemberDetailView() {
        setLayoutRes(R.layout.verify_norgroup_detail);
    }

    public static VerifyMemberDetailView newInstance(BaseActivity activity) {
        VerifyMemberDetailView view = new VerifyMemberDetailView();
        view.attachActivity(activity);
        return view;
    }

    /** Takes the application with this id from the shared verify-member list. */
    public void loadApply(int applyId) {
        applyData = activity.getMainApp().getVerifyMemberManager().getMembers().get(applyId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (applyData == null) {
            return rootView;
        }
        applyData.loadImage(activity, (ImageView) rootView.findViewById(R.id.iv_head));
        ((TextView) rootView.findViewById(R.id.tv_user_name)).setText(applyData.getLabel());
        ((TextView) rootView.findViewById(R.id.tv_group_name)).setText(applyData.getExtra());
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
        registerHandler(31, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                StaffManageMessage reply = StaffManageMessage.fromBundle(msg.getData());
                if (reply.getSubCMD() == 9 && applyData != null && reply.getApplyId(0) == applyData.getCount()) {
                    activity.onBackClicked();
                }
            }
        });
    }
}
