/*
 * Shows the extra actions for one contact (share name card, black list, report, with delete
 * hidden) and keeps them in step with server data. setUserId picks the contact. onResume redraws
 * from the cached SettingItem and then asks for fresh details. The handler for message 2 fills
 * friendData, marks it loaded with setSelected(true) and redraws. Clicks queue tasks through the
 * activity, and the black-list and report replies come back on handlers 26 and 25. friendData is
 * the state every path reads; the handlers and refreshViews return early while it is null.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.reportViolation.ReportViolationActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.list.BlackListManager;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.processPM.GroupSettingProcess;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.serialization.ReportData;
import com.selnotec.main.serialization.selectMember.transponder.ShareFriendItem;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.widget.CommonViewRL;

/**
 * 联系人详细信息更多操作界面
 */

public class FriendDetailMoreView extends BaseView implements View.OnClickListener {
    // SettingItem数据
    private SettingItem friendData; //用户详细信息数据封装
    /**
     * Hidden on every refreshViews call.
     */
    private CommonViewRL deleteView; //删除联系人
    /**
     * Its checked state mirrors friendData.isVisible() on each refresh and is overwritten by a
     * successful handler-26 reply; a click asks for the opposite of this state.
     */
    private CommonViewRL blacklistView; //随时可检测用户是否添加/移除黑名单的
    private CommonViewRL reportView;
    /**
     * Shown only while friendData.isVisible() is true.
     */
    private TextView blacklistHintText;
    //关系，0：非好友关系
    private int relationType;
    /**
     * Set when the detail reply reports a min count of 103; while true it hides the share entry.
     */
    private boolean isSpecialUser = false;
    private CommonViewRL shareNameCardView = null;

    /**
     * Only sets the layout; views are looked up in onCreateView, so the view fields stay null
     * until then.
     */
    public FriendDetailMoreView(){
        setLayoutRes(R.layout.friend_detail_more_view);
    }

    /**
     * Attaches the hosting activity at once, so activity is available before onCreateView and
     * before any handler runs.
     */
    public static  FriendDetailMoreView newInstance(final BaseActivity activity){
        FriendDetailMoreView instance = new FriendDetailMoreView();
        instance.attachActivity(activity);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle state){
        super.onCreateView(inflater, container, state);

        // All four entries share this class as click listener, and onClick tells them apart by
        // view id.
        shareNameCardView = (CommonViewRL) rootView.findViewById(R.id.cvShareNameCardToColleagues);
        deleteView = (CommonViewRL) rootView.findViewById(R.id.cvDelete);
        blacklistView = (CommonViewRL) rootView.findViewById(R.id.cvAddToBlackList);
        reportView = (CommonViewRL) rootView.findViewById(R.id.cvReportViolation);
        blacklistHintText = (TextView) rootView.findViewById(R.id.tvAddedToBlackListHint);

        blacklistView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        shareNameCardView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws first from whatever data is cached so the screen is consistent before the reply
        // arrives; refreshViews itself returns when friendData is null.
        refreshViews();

        if(friendData == null){
            return;
        }

        // 发送消息，请求好友的详细信息
        ObjectInfoMessage objInfoPM = ObjectInfoMessage.createWithTextAndFlag(
                0,
                friendData.getKey(),true);
        // The reply is handled by the handler for message 2 with sub-command 3, which matches
        // entries against this key.
        activity.addTask(objInfoPM);
    }

    /**
     * 设置用户Id
     * @param userId 用户Id
     */
    public void setUserId(String userId){
        // Setting the same id again keeps the loaded fields and the loaded flag; a new id starts a
        // fresh, unloaded SettingItem.
        if(this.friendData == null || friendData.getKey().equals(userId) == false){
            friendData = new SettingItem(userId);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cvShareNameCardToColleagues:
                // In this view isSelected is set only by the detail handler, so until the first
                // reply arrives the share action shows a loading hint.
                if(!friendData.isSelected()) {
                    activity.showMessageRes(R.string.the_data_is_loading_please_wait);
                    return;
                }

                // A true isVisible flag, the same one shown as the black-list check, blocks
                // sharing with a black-list message; otherwise sharing needs a network state other
                // than 0.
                if(friendData.isVisible()){
                    activity.showMessageRes(R.string.send_msg_fail_hint_for_black_list);
                }else if(activity.getMainApp().getNetworkMonitor().getState() != 0){
                    StatisticsHelper.reportCount(10195, 0);

                    // ShareFriendItem carries the index and both labels to the member picker.
                    ActivitySwitcher.switchToSelectMember(activity,
                            new ShareFriendItem(friendData.getIndex(),friendData.getLabel(),friendData.getLabel2()));
                }else{
                    activity.showMessageRes(R.string.net_error_please_check);
                }
                break;
            case R.id.cvDelete:
                if(activity.getMainApp().getNetworkMonitor().getState() == 0){
                    activity.showMessageRes(R.string.net_error_please_check);
                }

                if(friendData == null){
                    activity.showMessageRes(R.string.act_exception_please_try_letter);
                    return;
                }

                // Sub-command 3 with the contact's index as the id to delete; this method changes
                // no local state.
                FriendSpMessage deleteFriend = FriendSpMessage.createWithSubCmd(3);
                deleteFriend.setDelIdFn(friendData.getIndex());
                activity.addTask(deleteFriend);
                break;
            case R.id.cvAddToBlackList:
                if(friendData == null){
                    return;
                }

                // Asks for the opposite of the current check; onClick does not change the
                // checkbox, which is set by the matching sub-command-8 reply on handler 26.
                BlackListManager.setBlackListedFor(activity, this.friendData, !this.blacklistView.isChecked());
                break;
            case R.id.cvReportViolation:
                openReportViolation();
                break;
        }
    }

    // 私聊投诉
    private void openReportViolation(){
        // Both labels must be present because the report handler copies them into ReportData as
        // name and digit id.
        if(friendData == null || TextUtils.isEmpty(friendData.getLabel())
                || TextUtils.isEmpty(friendData.getLabel2())){
            activity.showMessageRes(R.string.data_is_initing);
            return;
        }

        // Returns without a message from this method when the network is not ready.
        if(!activity.isNetworkReady()) {
            return;
        }

        // 上传投诉举报统计次数
        StatisticsHelper.reportCount(10442, 0);

        // 获取个人投诉信息
        SettingsProcessMessage spPM = SettingsProcessMessage.create(12);
        // 需要投诉的用户Id
        spPM.setString("/19", friendData.getKey());
        activity.addTask(spPM);
    }
    @Override
    protected void registerCallbacks() {
        // Black-list reply: only sub-command 8 is handled, and only when the first fid equals the
        // contact's index, so replies for other users are ignored.
        this.registerHandler(26, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                GroupSettingProcess groupSPM = GroupSettingProcess.fromBundle(msg.getData());

                int subCMD = groupSPM.getSubCMD();
                if(friendData == null){
                    return;
                }

                switch (subCMD){
                    case 8:
                        int spId = groupSPM.getFid(0);
                        if(friendData.getIndex() == spId){
                            if(groupSPM.getResult() == 0){
                                boolean isInBlackList = groupSPM.isFlagThirteen(0);
                                // Only the checkbox changes here; friendData keeps its old flag
                                // until the next detail reply.
                                blacklistView.setIsChecked(isInBlackList);
                            }else{
                                activity.showMessageRes(R.string.fail_to_opt);
                            }
                        }
                        break;
                }
            }
        });

        // 接收举报请求结果
        this.registerHandler(25, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                SettingsProcessMessage spPM = SettingsProcessMessage.fromBundle(msg.getData());
                final int subCMD = spPM.getSubCMD();
                // Ignores other sub-commands and any reply that arrives before a contact is set.
                if(subCMD != 12
                        || friendData == null){
                    return;
                }

                // A value of 0 under "/21" opens the report screen; any other value shows the
                // "/22" text if it is non-empty and otherwise shows nothing.
                int isSuccessful = spPM.getInt("/21");
                String errorMsg = spPM.getString("/22");

                if(isSuccessful == 0){
                    // 开始投诉,打开投诉界面
                    ReportData reportData = new ReportData(friendData.getType(),
                            friendData.getIndex());
                    reportData.setName(friendData.getLabel());
                    reportData.setDigitId(friendData.getLabel2());

                    ActivitySwitcher.builderFor(ReportViolationActivity.class)
                            .putSerializable2(ReportViolationActivity.reportDataKey, reportData)
                            .start(activity);
                }else if(!TextUtils.isEmpty(errorMsg)){
                    activity.showMessage(errorMsg);
                }
            }
        });

        // 接收个人具体信息
        this.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage objInfoPM = ObjectInfoMessage.fromBundle(msg.getData());
                // Only sub-command 3 carries the detail list. getLevel gives the entry count and
                // each entry is matched against the contact key, so a batch for several users
                // updates only this one.
                if (objInfoPM.getSubCMD() == 3
                        && friendData != null) {

                    String friendId = friendData.getKey();

                    int count = objInfoPM.getLevel();
                    for (int k = 0; k < count; k++) {
                        if (friendId.equals(objInfoPM.getText(k))) {
                            friendData.setSubtitle(objInfoPM.getTitle(k)); //个人签名
                            friendData.setCustomText(objInfoPM.getRemark(k));
                            friendData.setDisplayText(objInfoPM.getNickname(k));
                            friendData.setMemo(objInfoPM.getIconUrl(k));
                            friendData.setMinValue(objInfoPM.getScore(k));
                            friendData.setVisible(objInfoPM.isAllowed(k));
                            friendData.setPinned(objInfoPM.isHidden(k));
                            // relationType takes the same score as setMinValue; 0 marks a
                            // non-contact and lets refreshViews show the share entry.
                            relationType = objInfoPM.getScore(k);

                            int minCnt = objInfoPM.getMinCount(k);
                            isSpecialUser = (minCnt == 103);
                            // Labels are added only when the reply's primary flag is set; each
                            // sub-value (k, l) for l below getCapacity(k) goes through
                            // getOrCreateDay.
                            if (objInfoPM.getPrimaryFlag()) { // 打标签
                                int labelCount = objInfoPM.getCapacity(k);
                                for (int l = 0; l < labelCount; l++) {
                                    friendData.getOrCreateDay(objInfoPM.getSubValue(k, l));
                                }
                            }

                            // Marks the data loaded, which unlocks the share action, then redraws.
                            friendData.setSelected(true);
                            refreshViews();
                        }
                    }
                }
            }
        });
    }

    private void refreshViews(){
        if(friendData == null){
            return;
        }

        // The delete entry is hidden on every redraw.
        deleteView.setVisibility(false);
        blacklistView.setIsChecked(friendData.isVisible());
        blacklistHintText.setVisibility(friendData.isVisible()? View.VISIBLE : View.GONE);

        // Pinned or special users never see the share entry. Otherwise, relationType 0 shows it;
        // relationType 2 with getDayCount() 0 hides it, and relationType 2 with one label shows
        // it.
        boolean isHideFlag = friendData.isPinned() || isSpecialUser;
        shareNameCardView.setVisibility(!isHideFlag && (relationType == 0  //非联系人
                || friendData.getDayCount() > 0));  //联系人
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // 点击返回键时回到上一级
            case android.R.id.home:
                activity.onBackClicked();
                AppLogger.logTrace("KLMo", "FriendDetailMoreView(onOptionsItemSelected): !!!");
                break;
        }

        // Returns true for every item, so no menu item is passed on to other handlers.
        return true;
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();
        // Drops the activity reference after the base release, so nothing in this view may use
        // activity afterwards.
        activity = null;
    }
}
