/*
 * Shows a group's name, id and default icon, with a button to join it. setGroupInfo must be called
 * before onCreateView, because the labels are filled only there. A click opens the appeal dialog,
 * sends a join packet directly for join mode 0, or opens the verification screen. A direct join's
 * reply comes back on the handler for message 11, which shows the appeal dialog or an error text,
 * or opens the group chat and closes this screen.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.GroupJoinDetailActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class GroupJoinDetailView extends BaseView {
    public GroupJoinDetailView(){
        setLayoutRes(R.layout.act_join_group_detail);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);

        // The cast throws ClassCastException for any host other than GroupJoinDetailActivity.
        groupActivity = (GroupJoinDetailActivity)activity;
    }

    public void setGroupInfo(int groupId, final String groupName, int joinMethod){
        this.groupId = groupId;
        this.groupName = groupName;
        this.joinMode = joinMethod;
    }

    public static GroupJoinDetailView newInstance(final BaseActivity activity){
        GroupJoinDetailView instance = new GroupJoinDetailView();
        instance.attachActivity(activity);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle state){
        super.onCreateView(inflater, container, state);

        TextView nameTv = (TextView) rootView.findViewById(R.id.nameTv);
        nameTv.setText(groupName);
        TextView groupIdTv = (TextView) rootView.findViewById(R.id.idTv);
        groupIdTv.setText(String.valueOf(groupId));

        ImageView headIv = (ImageView)rootView.findViewById(R.id.headIv);
        headIv.setImageResource(R.drawable.head_norgroup);

        joinButton = (Button) rootView.findViewById(R.id.joinBtn);
        setupJoinButton();

        return rootView;
    }

    private void setupJoinButton(){
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserViewData meData = activity.getMainApp().getUserViewData();
                // A missing user counts as type 0 and goes on to join; types 1, 2 and 3 get the
                // appeal dialog instead.
                int loginState = meData == null? 0 : meData.getType();

                if(loginState == 1 || loginState == 2
                        || loginState == 3) {
                    CommonDialog.showAppealDialog(activity);
                }else{
                    if(joinMode == 0) {
                        // Sub-command 11 carries the group id and an empty text; the reply is
                        // filtered by the same sub-command and id below.
                        ProcessPacket addGroupPacket = ProcessPacket.createRequestTypeOne(11);
                        addGroupPacket.setParam1(groupId);
                        addGroupPacket.setText24("");
                        groupActivity.addTask(addGroupPacket);
                    }else{
                        // Any nonzero join mode goes through the verification screen, with empty
                        // extra strings.
                        ActivitySwitcher.switchToAddNorGroupVerify(groupActivity, groupId, "", "");
                    }
                }
            }
        });
    }

    @Override
    protected void registerCallbacks() {
        this.registerHandler(11, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
               ProcessPacket pcPM = ProcessPacket.fromBundle(msg.getData());

                if (pcPM.getSubCMD() != 11){
                    return;
                }

                // 如果不是当前的Activity不执行下面操作
                if(!groupActivity.isCurrentActivity()){
                    return;
                }

                int targetId = pcPM.getParam1();
                if(targetId != groupId){
                    return;
                }

                // Code 7 shows the appeal dialog, and another nonzero code with text shows that
                // text. The else branch is reached by 0 and by a nonzero code without text.
                if (pcPM.getValue12() == 7) {
                    CommonDialog.showAppealDialog(activity);
                }else if(pcPM.getValue12() != 0
                        && !TextUtils.isEmpty(pcPM.getText48()) ){
                    groupActivity.showMessage(pcPM.getText48());
                }else{
                    ActivitySwitcher.preSwitchToChat(groupActivity, ChatTarget.makeHashKey(1
                            , targetId), "");

                    // After the chat switch starts, the activity is removed from the stack manager
                    // before going back.
                    groupActivity.getMainApp().getActivityStackManager().removeActivity(groupActivity);
                    groupActivity.onBackPressed();
                }
            }
        });
    }

    private GroupJoinDetailActivity groupActivity = null;
    private Button joinButton = null;
    private int groupId = 0;
    private String groupName = null;
    private int joinMode = 0;
}
