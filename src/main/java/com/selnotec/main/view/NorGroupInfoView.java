/*
 * Displays and edits the details of one normal group: its header, member grid, notice,
 * introduction, personal remark, pinned state, message setting, and actions such as quit, delete
 * messages, share and report. The host creates the view through newInstance, which wires the
 * member adapter and manager to the activity, and sets the target with setGroupHashKey.
 * onCreateView finds the views and hides the content behind a loading spinner. onResumeView and
 * onResume then queue requests through addTask. The listeners added in registerCallbacks receive
 * the answers by command number and fill groupData and the views. groupData stays null until the
 * first matching group item is bound, so most click handlers check it, usually through
 * checkGroupUnavailable, before reading it.
 */
package com.selnotec.main.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.NorGroupInfoActivity;
import com.selnotec.main.activity.reportViolation.ReportViolationActivity;
import com.selnotec.main.adapter.GroupMemberAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CallStateUtil;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.imageEngine.ImageEngine;
import com.selnotec.main.misc.messaging.ToastHelper;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.MemberListManager;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.processPM.GroupApplyPM;
import com.selnotec.main.processPM.NetChatPasswordPM;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.processPM.RecentPM;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.serialization.ReportData;
import com.selnotec.main.serialization.selectMember.NormalGroupAddMemberItem;
import com.selnotec.main.serialization.selectMember.transponder.ShareNorGroupItem;
import com.selnotec.main.viewData.ItemRow;
import com.selnotec.main.viewData.MsgHintUtil;
import com.selnotec.main.viewData.TimeLabel;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.AdjustHeightGridView;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.bubble.BubblePopup;
import com.selnotec.main.widget.newDialog.ButtonOrientation;
import com.selnotec.main.widget.newDialog.CommonDialog;

/**
 * groupInfoActivity serves as the typed host and as the marker that an activity is attached;
 * onReleaseView clears it, and several callbacks test it before use.
 */
public class NorGroupInfoView extends BaseView {
    private NorGroupInfoActivity groupInfoActivity;

    /**
     * Cached row for the group. It is null until bindGroupData handles an item whose text equals
     * groupHashKey, and it is nulled again by setGroupHashKey and onReleaseView. Handlers either
     * check it or run after checkGroupUnavailable.
     */
    private ItemRow groupData;
    /**
     * Key of the displayed group. ChatTarget.parseId turns it into the numeric id that most
     * requests carry, and parseHashKeyInto splits it into a type and an id.
     */
    private String groupHashKey;

    private RelativeLayout contentContainer;
    private ImageView groupHeadImage;
    private TextView groupNameText;
    private TextView groupIdText;

    private RelativeLayout chatImageLayout;
    private RelativeLayout webFileLayout;
    private RelativeLayout searchChatMsgLayout;
    private RelativeLayout groupMemberInfoLayout;
    private TextView memberNumberText;

    private RelativeLayout loadingLayout;
    private RelativeLayout normalMemberLayout;
    private AdjustHeightGridView memberGridView;
    private MemberListManager memberManager;
    private GroupMemberAdapter memberListAdapter;

    private RelativeLayout materialLayout;
    private TextView materialContentText;

    private RelativeLayout introduceLayout;
    private TextView introduceContentText;

    private CommonViewRL remarkItem;
    private CommonViewRL managerItem;
    private CommonViewRL statisticItem;
    private CommonViewRL qrCodeItem;
    private CommonViewRL shareCardItem;
    private CommonViewRL topSessionItem;
    // -1: unknown/pending, 0 : chat object is not in top, 1: is in top.
    private int topSessionState = -1;
    private CommonViewRL msgSettingItem;
    private CommonViewRL belongItem;
    private CommonViewRL deleteAllMsgItem;
    private CommonViewRL thoroughDeleteItem;

    private LinearLayout joinGroupLayout;
    private Button joinGroupButton;
    private CommonViewRL quitGroupItem;
    /**
     * Cached label for the belongs-to row. Empty means unresolved, so bindGroupData either derives
     * it or asks for it with requestBelongLabel. setGroupHashKey resets it.
     */
    private String belongText = "";
    /**
     * Set by the host through setRole. Values 1 and 2 block editing the remark, notice and
     * introduction with a hint, and the value is passed unchanged to the member and manager
     * screens.
     */
    private byte role;

    public NorGroupInfoView() {
        setLayoutRes(R.layout.normal_group_info);

        // The manager and adapter are built before any activity exists, so attachActivity can
        // connect them later without rebuilding them.
        memberManager = new MemberListManager(1);
        memberListAdapter = new GroupMemberAdapter(memberManager);
    }

    public static NorGroupInfoView newInstance(NorGroupInfoActivity activity) {
        NorGroupInfoView view = new NorGroupInfoView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Only the first attach takes effect; a second call returns before touching the adapter,
        // even with another activity. Once onReleaseView has nulled the field, a new host can
        // attach.
        if (groupInfoActivity != null) {
            return;
        }
        groupInfoActivity = (NorGroupInfoActivity) activity;
        super.attachActivity(activity);

        memberListAdapter.attach(activity);
        memberManager.setActivity(groupInfoActivity);
        memberManager.setAdapter(memberListAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView comes from the base class, which inflates the layout chosen in the constructor,
        // so the super call must come before any findViewById.
        super.onCreateView(inflater, container, savedInstanceState);

        contentContainer = (RelativeLayout) rootView.findViewById(R.id.rl_container);
        groupHeadImage = (ImageView) rootView.findViewById(R.id.iv_group_head);
        ImageEngine imageEngine = groupInfoActivity.getMainApp().getImageEngine();
        // The header always starts with the default rounded group image; nothing here loads
        // another picture into it.
        imageEngine.setRoundedDrawable(groupInfoActivity,
                ContextCompat.getDrawable(groupInfoActivity, R.drawable.head_norgroup), groupHeadImage);

        groupNameText = (TextView) rootView.findViewById(R.id.tv_group_name);
        groupIdText = (TextView) rootView.findViewById(R.id.tv_group_id);
        chatImageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_chat_image);
        webFileLayout = (RelativeLayout) rootView.findViewById(R.id.rl_webFile_list);
        searchChatMsgLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search_chat_msg);
        groupMemberInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_group_member_info);
        memberNumberText = (TextView) rootView.findViewById(R.id.tv_group_member_number);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pb_loading);
        normalMemberLayout = (RelativeLayout) rootView.findViewById(R.id.rl_normal_group_member);
        memberGridView = (AdjustHeightGridView) rootView.findViewById(R.id.gv_normal_group_member);
        memberGridView.setAdapter(memberListAdapter);
        // A transparent selector and no focus stop the grid from drawing its own highlight or
        // taking focus; taps still reach the item listener.
        memberGridView.setSelector(new ColorDrawable(0));
        memberGridView.setFocusable(false);

        materialLayout = (RelativeLayout) rootView.findViewById(R.id.rl_group_material);
        materialContentText = (TextView) rootView.findViewById(R.id.tv_group_material_content);
        introduceLayout = (RelativeLayout) rootView.findViewById(R.id.rl_group_introduce);
        introduceContentText = (TextView) rootView.findViewById(R.id.tv_group_introduce_content);

        remarkItem = (CommonViewRL) rootView.findViewById(R.id.cvMyGroupRemark);

        managerItem = (CommonViewRL) rootView.findViewById(R.id.cvGroupManager);
        statisticItem = (CommonViewRL) rootView.findViewById(R.id.cvGroupStatistic);
        qrCodeItem = (CommonViewRL) rootView.findViewById(R.id.cvQrCode);
        shareCardItem = (CommonViewRL) rootView.findViewById(R.id.cvShareGroupCard);
        topSessionItem = (CommonViewRL) rootView.findViewById(R.id.cvTopSession);
        msgSettingItem = (CommonViewRL) rootView.findViewById(R.id.cvGroupMsgSetting);
        belongItem = (CommonViewRL) rootView.findViewById(R.id.cvGroupBelong);

        deleteAllMsgItem = (CommonViewRL) rootView.findViewById(R.id.cvDeleteAllMsg);
        thoroughDeleteItem = (CommonViewRL) rootView.findViewById(R.id.cvThoroughDelete);
        UserViewData userViewData = activity.getMainApp().getUserViewData();
        // The thorough-delete row is shown only when user data exists and its offset is 1.
        // Otherwise it keeps the visibility set in the layout.
        if(userViewData != null && userViewData.getOffset()==1) {
            thoroughDeleteItem.setVisibility(View.VISIBLE);
        }
        joinGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_join_group);
        joinGroupButton = (Button) rootView.findViewById(R.id.btn_join_group);
        // The join area is hidden here, and no other code in this view makes it visible again.
        joinGroupLayout.setVisibility(View.GONE);
        quitGroupItem = (CommonViewRL) rootView.findViewById(R.id.cvQuitGroup);

        bindClickListeners();

        // INVISIBLE keeps the layout space while the content waits for handler 2 to bind the
        // group. The spinner stays up until a sub-command 5 member reply arrives while the network
        // is up.
        contentContainer.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        normalMemberLayout.setVisibility(View.GONE);

        return rootView;
    }

    private boolean checkGroupUnavailable() {
        // The checks run in order and stop at the first failure, and each failure shows its own
        // message. The null check must come first because the later branches read groupData and
        // the user data. For example, a group with status 1 shows the freeze message, and the
        // per-depth human status is never read.
        if (groupData == null || groupInfoActivity.getMainApp().getUserViewData() == null) {
            groupInfoActivity.showMessage(groupInfoActivity.getStringRes(R.string.data_is_initing));
            return true;
        } else if (groupData.getStatus() == 1) {
            groupInfoActivity.showMessage(groupInfoActivity.getStringRes(R.string.fail_this_enterprise_is_freeze));
            return true;
        } else if (groupInfoActivity.getMainApp().getUserViewData().getHumanStatus(groupData.getDepth()) == 1) {
            groupInfoActivity.showMessage(groupInfoActivity.getStringRes(R.string.fail_enterprise_admin_unfreeze_you));
            return true;
        }
        return false;
    }

    /**
     * Called once from onCreateView after every view is found. The listeners read the fields when
     * clicked, so they see the groupData and groupHashKey current at that moment.
     */
    private void bindClickListeners() {
        quitGroupItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new CommonDialog.Builder(groupInfoActivity)
                        .setCancelType(1)
                        .setTitleRes(R.string.sure_exit_normal_group)
                        .setMessageRes(R.string.exit_normal_group_content)
                        .setConfirmButtonRes(R.string.exit_normal_group, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                // The quit request is only queued here. Its outcome arrives in
                                // handler 23 with sub-command 2, which leaves this screen.
                                StatisticsHelper.reportCount(10164, 0);

                                quitGroup();
                                return true;
                            }
                        })
                        .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                return true;
                            }
                        })
                        .show();
            }
        });

        chatImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.switchToChatImageWithStat(groupInfoActivity, groupHashKey);
            }
        });

        webFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.switchToWebFileList(groupInfoActivity, groupHashKey, 4);
            }
        });

        searchChatMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.logFatal("SearchChatMsg", "NorGroupInfoView, hashKey= " + groupHashKey);
                // Search does not open a screen directly. It queues a sub-command 4 check, and
                // handler 53 opens the close-friend screen or the set-code screen depending on the
                // verify state that comes back.
                NetChatPasswordPM netChat = NetChatPasswordPM.forSubCmd(4);
                activity.addTask(netChat);
            }
        });

        groupMemberInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkGroupUnavailable()) {
                    return;
                }
                ActivitySwitcher.switchToGroupMemberNamedStatus(groupInfoActivity, groupHashKey, getGroupName(),
                        false, role);
            }
        });

        memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (checkGroupUnavailable()) {
                    return;
                }

                // For group types 3 and 4, the last cell opens the add-member picker. For example,
                // with a member count of 6 and type 3, position 5 opens the picker, and positions
                // 0 to 4 open the member list. For any other type, every cell opens the member
                // list.
                if (position == memberManager.getMemberCount() - 1
                        && (memberManager.getGroupType() == 3
                            || memberManager.getGroupType() == 4)) {
                    ActivitySwitcher.switchToSelectMember(activity, new NormalGroupAddMemberItem(groupHashKey));
                } else {
                    ActivitySwitcher.switchToGroupMemberNamedStatus(groupInfoActivity, groupHashKey, getGroupName(),
                            false, role);
                }
            }
        });

        // once position 2 has been reported, touches on the blank area are ignored
        memberGridView.setOnTouchBlankPositionListener(new AdjustHeightGridView.OnTouchBlankPositionListener() {
            boolean touched = false;

            @Override
            public boolean onTouchBlank(int position) {
                // Of the blank-area positions, only 1 navigates, and only while the flag is still
                // false; every other position does nothing here. The listener returns false in
                // every case.
                switch (position) {
                    case 2:
                        touched = true;
                        break;
                }

                if (!touched) {
                    switch (position) {
                        case 1:
                            ActivitySwitcher.switchToGroupMemberWithStatus(groupInfoActivity, groupHashKey, false, role);
                            break;
                    }
                }


                return false;
            }
        });

        remarkItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remark, notice and introduction rows share this role gate: role 1 shows the
                // banned hint, role 2 shows the approval hint, and only other roles go on.
                if (getRole() == 1) {
                    ToastHelper.showMessageRes(MainApp.getInstance(), R.string.group_banned_hint);
                } else if (getRole() == 2) {
                    ToastHelper.showMessageRes(MainApp.getInstance(), R.string.group_approve_hint);
                } else {
                    StatisticsHelper.reportCount(10179, 0);
                    showRemarkDialog();
                }
            }
        });

        managerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkGroupUnavailable()) {
                    return;
                }

                StatisticsHelper.reportCount(10174, 0);
                // checkGroupUnavailable has already ensured that groupData is non-null, so its
                // index, level, label and depth can be read directly for the manager screen.
                ActivitySwitcher.switchToNormalGroupManager(groupInfoActivity, groupData.getIndex(), groupData.getLevel(), groupData.getLabel(),groupData.getDepth(), role);
            }
        });

        statisticItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkGroupUnavailable()) {
                    return;
                }

                ActivitySwitcher.switchToGroupWeb(groupInfoActivity, ChatTarget.parseId(groupHashKey));
            }
        });

        qrCodeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsHelper.reportCount(10175, 0);
                ActivitySwitcher.switchToQRCodeGroupInfo(groupInfoActivity, groupHashKey);
            }
        });

        shareCardItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // memberManager is assigned in the constructor and not reassigned in this view.
                // Its user rank is the group kind stored by bindGroupData, and sharing the card is
                // allowed only when that value is 3.
                if (memberManager == null) {
                    return;
                }
                int groupType = memberManager.getUserRank();
                if (groupType != 3) {
                    groupInfoActivity.showMessage(groupInfoActivity.getStringRes(R.string.not_allow_to_share_normal_group_card));
                } else {
                    StatisticsHelper.reportCount(10165, 0);
                    ActivitySwitcher.switchToSelectMember(groupInfoActivity,
                            new ShareNorGroupItem(groupData.getIndex(), groupData.getLabel()));
                }
            }
        });

        topSessionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.logVerbose("NorGroupInfoView, click top talker, m_isTopSession:" + topSessionState);
                // State -1 means a change is pending or no state is known yet. State 0 sends
                // sub-command 9 to pin, after checking that the recent list has room. State 1
                // sends sub-command 10 to unpin.
                if (topSessionState < 0) {
                    groupInfoActivity.showMessageRes(R.string.please_wait);
                } else if (!TextUtils.isEmpty(groupHashKey)) {
                    RecentPM recentPM;
                    if (topSessionState == 0) {
                        if (!groupInfoActivity.getMainApp().getRecentManager().canAddTopping()) {
                            groupInfoActivity.showMessageRes(R.string.max_setup_top_objects);
                            return;
                        }
                        recentPM = RecentPM.forSubCmd(9);
                    } else {
                        recentPM = RecentPM.forSubCmd(10);
                    }
                    recentPM.setObjHashKey(0, groupHashKey);
                    groupInfoActivity.addTask(recentPM);
                    // The state goes back to pending right after sending, so repeated taps show
                    // the wait message until handler 1 reports the new pinned state.
                    topSessionState = -1;
                } else {
                    groupInfoActivity.showMessageRes(R.string.user_data_is_error);
                }
            }
        });

        msgSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkGroupUnavailable()) {
                    return;
                }

                // A network state of 0 is treated as offline. The message setting screen gets the
                // group key and the current setting index.
                int networkStatus = groupInfoActivity.getMainApp().getNetworkMonitor().getState();
                if (networkStatus == 0) {
                    groupInfoActivity.showMessage(groupInfoActivity.getStringRes(R.string.net_error_please_check));
                } else {
                    ActivitySwitcher.switchToMsgReceiveSetting(groupInfoActivity, groupHashKey, groupData.getSelectedIndex());
                }
            }
        });

        joinGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupHashKey == null) {
                    return;
                }

                int networkStatus = groupInfoActivity.getMainApp().getNetworkMonitor().getState();
                if (networkStatus == 0) {
                    groupInfoActivity.showMessage(groupInfoActivity.getResources().getString(R.string.net_error_please_check));
                } else {
                    // The join request is a member query with sub-command 11 that carries only the
                    // group id parsed from the key.
                    ProcessPacket memberQuery = ProcessPacket.createMemberQuery(11);
                    memberQuery.setParam1(ChatTarget.parseId(groupHashKey));
                    groupInfoActivity.addTask(memberQuery);
                }
            }
        });

        materialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getRole() == 1) {
                    ToastHelper.showMessageRes(MainApp.getInstance(), R.string.group_banned_hint);
                } else if (getRole() == 2) {
                    ToastHelper.showMessageRes(MainApp.getInstance(), R.string.group_approve_hint);
                } else if (!checkGroupUnavailable()) {
                    StatisticsHelper.reportCount(10177, 0);
                    boolean canModify;
                    // Only levels 3 and 4 may edit, the same levels that show the manager and
                    // statistic rows. The editor gets the notice with mode 0, while the
                    // introduction row below passes its hint with mode 3.
                    if (groupData.getLevel() == 3 || groupData.getLevel() == 4) {
                        canModify = true;
                    } else {
                        canModify = false;
                    }

                    ActivitySwitcher.switchToModifyCoGroupMaterial(groupInfoActivity, groupData.getKey(),
                            groupData.getNotice(), canModify, 0, groupData.getDepth());
                }
            }
        });

        introduceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getRole() == 1) {
                    ToastHelper.showMessageRes(MainApp.getInstance(), R.string.group_banned_hint);
                } else if (getRole() == 2) {
                    ToastHelper.showMessageRes(MainApp.getInstance(), R.string.group_approve_hint);
                } else if (!checkGroupUnavailable()) {
                    boolean canModify;
                    if (groupData.getLevel() == 3 || groupData.getLevel() == 4) {
                        canModify = true;
                    } else {
                        canModify = false;
                    }

                    ActivitySwitcher.switchToModifyCoGroupMaterial(groupInfoActivity, groupData.getKey(),
                            groupData.getHint(), canModify, 3, groupData.getDepth());
                }
            }
        });

        thoroughDeleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommonDialog.Builder(activity)
                        .setCancelType(2)
                        .setTitle(activity.getString(R.string.thorough_clear_msg_title, "\u8be5\u7fa4"))
                        .setMessageRes(R.string.thorough_clear_normal_group_content)
                        .setButtonOrientation(ButtonOrientation.HORIZONTAL)
                        .setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                // Sub-command 88 carries the parsed group id and a sub count of 2.
                                // Handler 7 shows the success or failure message for this same
                                // sub-command.
                                ChatRequest request = ChatRequest.newBySubCmd(88);
                                request.setSubMode(ChatTarget.parseId(groupHashKey));
                                request.setSubCount(2);
                                activity.addTask(request);
                                return true;
                            }
                        })
                        .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                return true;
                            }
                        })
                        .show();
            }
        });

        deleteAllMsgItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete-all needs the network before the dialog opens. Its sub-command 73 request
                // carries the raw hash key as plain text, unlike the id sent for sub-command 88.
                int networkStatus = groupInfoActivity.getMainApp().getNetworkMonitor().getState();
                if (networkStatus == 0) {
                    groupInfoActivity.showMessageRes(R.string.net_error_please_check);
                } else {
                    showDeleteAllMsgDialog();
                }
            }
        });
    }

    private void showRemarkDialog() {
        // Both early returns exit without a message of their own. A member may set a remark only
        // if the group allows member remarks or the level is 3 or 4.
        if (groupData== null){
            return;
        }
        if(!groupInfoActivity.isNetworkReady()){
            return;
        }

        if(!groupData.isMemberRemarkAllowed() && !CommonUtils.containsValue(groupData.getLevel(),
                new int[]{3, 4})) {
            groupInfoActivity.showMessageRes(R.string.group_not_allow_group_member_set_group_remark);
            return;
        }
        new CommonDialog.Builder(groupInfoActivity)
                .setCancelType(2)
                .setTitleRes(R.string.modify_my_remark_in_group)
                .setInputHint(R.string.please_input_my_remark_in_group, groupData.getTag(),
                        InputFilters.maxLengthFilter(30), null)
                .setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        StatisticsHelper.reportCount(10178, 0);
                        String inputRemark = dialog.getInputText();
                        // The network is checked again on confirm because it may have dropped
                        // while the dialog was open, and this path returns false instead of true.
                        // An unchanged remark sends nothing.
                        if(!groupInfoActivity.isNetworkReady()){
                            return false;
                        }
                        if(inputRemark.equals(groupData.getTag())){ //与原来一致，取消
                            return true;
                        }
                        modifyMemberRemark(inputRemark);
                        return true;
                    }
                })
                .setBottomTipRes(R.string.cancel)
                .show();
    }

    private void modifyMemberRemark(String remark) {
        // The key must split into type 1. For example, a key that parses to {1, 12345} sends
        // request 42 with param 12345, one name entry and the new remark. Any other type returns
        // without sending.
        if (TextUtils.isEmpty(groupHashKey)) {
            AppLogger.logFatal("debugTest", "GroupMemberView(preModifyMemberGroupRemark) :dialog dismiss,group hashKey is error ");
            return;
        }
        int[] idRet = new int[2];
        ChatTarget.parseHashKeyInto(groupHashKey, idRet);
        if (idRet[0] != 1) {
            return;
        }

        ProcessPacket creator = ProcessPacket.createRequestTypeOne(42);
        creator.setParam1(idRet[1]);
        creator.setCount27(1);
        creator.setName58(0, remark);
        groupInfoActivity.addTask(creator);
    }

    private void showDeleteAllMsgDialog() {
        new CommonDialog.Builder(groupInfoActivity)
                .setCancelType(2)
                .setTitle(String.format(groupInfoActivity.getStringRes(R.string.confirm_delete_chat_object_all_msg), groupInfoActivity.getStringRes(R.string.this_normal_group)))
                .setMessageRes(R.string.delete_hint)
                .setConfirmButtonRes(R.string.delete_all, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        ChatRequest request = ChatRequest.newBySubCmd(73);
                        request.setPlainText(groupHashKey);
                        groupInfoActivity.addTask(request);
                        return true;
                    }
                })
                .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        return true;
                    }
                })
                .show();

    }

    @Override
    public void onResumeView() {
        super.onResumeView();

        // Object info is requested only while no group is bound. The member list and group info
        // are requested on every resume, and the manager row's red point follows the guide flag.
        if (groupData == null) {
            groupInfoActivity.addTask(ObjectInfoMessage.createWithText(5, groupHashKey));
        }

        requestMemberList();
        requestGroupInfo();
        managerItem.setRedPointHintVisible(groupInfoActivity.getMainApp().getGuideBubbleManager().isNeedShowGuide(groupInfoActivity,
                "guide_ban_chat0"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The member status query is repeated on every resume, separately from the requests made
        // in onResumeView.
        requestMemberStatus();
    }

    private void requestMemberStatus() {
        // Key type 3 uses member query 7 and key type 1 uses type-one request 7. Both set flag7
        // and the parsed id, and any other key type sends nothing.
        int[] idRet = new int[2];
        ChatTarget.parseHashKeyInto(getGroupHashKey(), idRet);
        ProcessPacket creator = null;
        if (idRet[0] == 3) {
            creator = ProcessPacket.createMemberQuery(7);
        } else if (idRet[0] == 1) {
            creator = ProcessPacket.createRequestTypeOne(7);
        }
        if (creator != null) {
            creator.setParam1(idRet[1]);
            creator.setFlag7(true);
            activity.addTask(creator);
        }
    }

    @Override
    public boolean handleKey(int depth){
        // The view accepts a depth only when its bound group has that depth, so it accepts nothing
        // before the first bind.
        return groupData != null && groupData.getDepth() == depth;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                groupInfoActivity.closeActivity();
                break;

            case R.id.item_second:
                openChatSettings();
                break;
        }

        return true;
    }

    private void openChatSettings() {
        // With no data a message is shown, and when the network is not ready nothing is sent.
        // Otherwise settings sub-command 12 carries the group key under "/19", and handler 25
        // treats sub-command 12 as the report-state answer.
        if (groupData == null) {
            activity.showMessageRes(R.string.data_is_initing);
        } else if (!activity.isNetworkReady()) {
        } else {
            SettingsProcessMessage chatSettings = SettingsProcessMessage.create(12);
            chatSettings.setString("/19", groupData.getKey());
            activity.addTask(chatSettings);
        }
    }

    @Override
    protected void registerCallbacks() {
        // Each listener is registered under a command number, rebuilds its message from the bundle
        // and acts on the sub-command. Command 7 only reports the result of the thorough delete.
        registerHandler(7, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ChatRequest chatRequest = ChatRequest.fromBundle(msg.getData());
                if (chatRequest.getSubCMD() == 88) {
                    if (chatRequest.getResult()) {
                        activity.showMessageRes(R.string.delete_success);
                    } else {
                        activity.showMessageRes(R.string.delete_fail);
                    }
                }
            }
        });

        registerHandler(53, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                NetChatPasswordPM netChat = NetChatPasswordPM.fromBundle(msg.getData());
                if (netChat.getSubCMD() == 4) {
                    int verify = netChat.getVerifyState();
                    if (verify == 1) {
                        ActivitySwitcher.switchToSetCloseFriend(groupInfoActivity);
                    } else if (verify == 0) {
                        ActivitySwitcher.switchToSetCode(groupInfoActivity, memberManager.getUserRank());
                    }
                }
            }
        });

        registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage info = ObjectInfoMessage.fromBundle(msg.getData());
                int count = info.getLevel();

                // The item count is read from the level field. For sub-command 3, a type-1 item
                // whose text equals the key shows the content and binds the group, then the loop
                // stops, so type-105 items after the match are not read. A type-105 item whose
                // height equals the bound depth fills the belongs-to row.
                if (groupHashKey == null || count <= 0) {
                    return;
                }

                if (info.getSubCMD() == 3) {
                    for (int i = 0; i < count; i++) {
                        int itemType = info.getItemWidth(i);
                        if (itemType == 1) {
                            if (groupHashKey.equals(info.getText(i))) {
                                contentContainer.setVisibility(View.VISIBLE);
                                bindGroupData(info, i);
                                break;
                            }
                        } else if (itemType == 105) {
                            if (groupData != null && info.getItemHeight(i) == groupData.getDepth()) {
                                belongText = info.getTitle(i);
                                belongItem.setRightContentText(belongText);
                            }
                        }
                    }
                    if (memberManager == null) {
                        return;
                    }
                    // The member list is updated from every sub-command 3 message, whether or not
                    // the loop found the group.
                    memberManager.updateMembers(info);
                }
            }
        });

        registerHandler(11, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessPacket processPacket = ProcessPacket.fromBundle(msg.getData());
                switch (processPacket.getSubCMD()) {
                    case 8:
                        if (processPacket.isFlag5()) {
                            memberManager.refreshCoGroupMembers(processPacket);
                        }
                        break;
                    case 20:
                        // Sub-command 20 updates both the notice and the introduction from a
                        // single reply, and only when flag31 is set.
                        if (processPacket.isFlag31()) {
                            String intro = processPacket.getText6();
                            setNoticeText(intro); //群公告
                            intro = processPacket.getText83();
                            setIntroduceText(intro); //群简介
                        }

                        break;
                    case 27:
                        if (processPacket.isFlag31()) {
                            String errorMessage = processPacket.getText52();
                            if (TextUtils.isEmpty(errorMessage)) {
                                errorMessage = groupInfoActivity.getStringRes(R.string.modify_fail);
                            }
                            groupInfoActivity.showMessage(errorMessage);
                        }
                        break;
                    case 29:
                        // Sub-command 29 ignores counts of 0 or less. Otherwise it stores the
                        // count in groupData when bound and shows it, for example 8 as the
                        // n-people text.
                        int count = processPacket.getValue37();
                        if (count <= 0) {
                            return;
                        }
                        if (groupData != null) {
                            groupData.setSortIndex(count);
                        }
                        setMemberCount(count);
                        break;
                    case 4:
                        setMemberState(processPacket.getParam1(), processPacket.getParam2());
                        break;
                    case 5:
                        if (memberManager == null) {
                            return;
                        }
                        // Member data is refreshed even while offline, but the spinner is swapped
                        // for the grid only when the activity exists and the network state is not
                        // 0.
                        memberManager.refreshData(processPacket);

                        if (groupInfoActivity == null || groupInfoActivity.getMainApp().getNetworkMonitor().getState() == 0) {
                            return;
                        }
                        loadingLayout.setVisibility(View.GONE);
                        normalMemberLayout.setVisibility(View.VISIBLE);
                        break;
                    case 43:
                        String message = processPacket.getValue82();
                        if (activity.isCurrentActivity()) {
                            activity.showMessage(message);
                        }
                        break;
                }
            }
        });

        registerHandler(1, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                RecentPM recentPM = RecentPM.fromBundle(msg.getData());
                switch (recentPM.getSubCMD()) {
                    case 0:
                    case 1:
                        // Sub-commands 0 and 1 scan the recent list for this group, and a topping
                        // index above 0 means pinned. If the group is not in the list, the state
                        // keeps its value, including -1 after a tap.
                        int count = recentPM.getListSize();
                        for (int i = 0; i < count; i++) {
                            String hashKey = recentPM.getObjHashKey(i);
                            if (!TextUtils.isEmpty(groupHashKey) && groupHashKey.equals(hashKey)) {
                                int toppingIndex = recentPM.getToppingIndex(i);
                                topSessionState = toppingIndex > 0 ? 1 : 0;
                                break;
                            }
                        }
                        AppLogger.logVerbose("NorGroupInfoView, RecentlyPM.SUB_INSERT or SUB_DELETE, m_isTop:" + topSessionState);
                        if (topSessionItem != null) {
                            topSessionItem.setIsChecked(topSessionState > 0);
                        }
                        break;
                }
            }
        });

        registerHandler(23, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                GroupApplyPM apply = GroupApplyPM.fromBundle(msg.getData());
                switch (apply.getSubCMD()) {
                    case 1:
                        // An apply failure is shown only for this group and a non-zero option.
                        // Sub-command 2 opens the main screen and then closes this one with
                        // onBackPressed.
                        if (groupData != null && apply.getId() == groupData.getIndex() && apply.getApplyOpt() != 0) {
                            String failReason = apply.getFailReason();
                            activity.showMessage(failReason);
                        }
                        break;
                    case 2:
                        if (groupInfoActivity.getMainApp().getActivityStackManager().hasActivity(NorGroupInfoActivity.class.getName())) {
                            ActivitySwitcher.switchToMainDefault(groupInfoActivity);
                        } else {
                            ActivitySwitcher.switchToMainPage(groupInfoActivity, 0);
                        }
                        groupInfoActivity.onBackPressed();
                        break;
                }
            }
        });

        registerHandler(41, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseProcess enterpriseProcess = EnterpriseProcess.fromBundle(msg.getData());

                switch (enterpriseProcess.getSubCMD()) {
                    case 12:
                        if (groupData != null) {
                            // Only status changes for the group's own depth are stored. A status
                            // of 1 then makes checkGroupUnavailable show the freeze message.
                            if (enterpriseProcess.getRegion() != groupData.getDepth()) {
                                break;
                            }
                            AppLogger.logVerbose("ysz NorGroupInfoView change eid=" + enterpriseProcess.getRegion() + " status=" + (int) enterpriseProcess.getStatus());
                            groupData.setStatus(enterpriseProcess.getStatus());
                        }
                        break;
                }
            }
        });

        registerHandler(25, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                SettingsProcessMessage reportStateMsg = SettingsProcessMessage.fromBundle(msg.getData());
                switch (reportStateMsg.getSubCMD()) {
                    case 12:
                        // The reply is ignored unless this activity is in front. State 0 opens the
                        // report screen with the group's type, index and label, and any other
                        // state shows the returned message when it is not empty.
                        if (!activity.isCurrentActivity()) {
                            AppLogger.logInfo("debugTest", "NorGroupInfoView,SUB_CHECK_REPORT_STATE, not current activity");
                            return;
                        }
                        if (groupData != null) {
                            int state = reportStateMsg.getInt("/21");
                            String message = reportStateMsg.getString("/22");
                            if (state == 0) {
                                ReportData reportData = new ReportData(groupData.getType(),
                                        groupData.getIndex());
                                reportData.setName(groupData.getLabel());

                                ActivitySwitcher.builderFor(ReportViolationActivity.class)
                                        .putSerializable2(ReportViolationActivity.reportDataKey, reportData)
                                        .start(activity);
                            } else if (!TextUtils.isEmpty(message)) {
                                activity.showMessage(message);
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onShow(){
        super.onShow();
        if (groupInfoActivity == null) {
            AppLogger.logError("NormalGroupInfoView, initData, Activity is null.");
            return;
        }

        // The texts are cleared so the values of a previous group are not shown before the new
        // replies arrive.
        groupNameText.setText("");
        materialContentText.setText("");
        introduceContentText.setText("");
        memberNumberText.setText("");
        groupIdText.setText("");

        // The pinned state starts as 1 when the recent entry at the group's index exists and
        // reports hasUnread, and as 0 otherwise, so the pending -1 is cleared.
        TimeLabel navTopTag = groupInfoActivity.getMainApp().getRecentManager().getItem(groupInfoActivity.getMainApp().getRecentManager().indexOf(groupHashKey));
        topSessionState = navTopTag != null && navTopTag.hasUnread() ? 1 : 0;
        topSessionItem.setIsChecked(topSessionState != 0);
    }

    public void setGroupHashKey(String hashKey) {
        // Clearing groupData and belongText makes the next bind rebuild the row and the belongs-to
        // label for the new key.
        this.groupHashKey = hashKey;
        groupData = null;
        belongText = "";
    }

    public String getGroupHashKey() {
        return groupHashKey;
    }

    public void setRole(byte mRole) {
        this.role = mRole;
    }

    public byte getRole() {
        return role;
    }

    private void getHeadLoader(int sn) {
        // -1 clears the id line. Any other value is formatted into the group-id string, for
        // example 2048 with that resource.
        if (sn == -1) {
            groupIdText.setText("");
        } else {
            groupIdText.setText(String.format(activity.getStringRes(R.string.group_id_n), sn));
        }
    }

    public String getGroupName() {
        return groupNameText.getText().toString();
    }

    private void setGroupName(String name) {
        groupNameText.setText(name);
    }

    private void setNoticeText(String noticeText) {
        // Empty text shows the no-notice placeholder, but only the view changes, not groupData.
        if (TextUtils.isEmpty(noticeText)) {
            materialContentText.setText(groupInfoActivity.getStringRes(R.string.no_group_notice_for_moment));
        } else {
            materialContentText.setText(noticeText);
        }
    }

    private void setIntroduceText(String introduceText) {
        // Only non-empty text is stored as the hint, so an empty reply leaves the previous hint
        // for the introduction editor.
        if (TextUtils.isEmpty(introduceText)) {
            introduceContentText.setText(groupInfoActivity.getStringRes(R.string.no_group_introduce_for_moment));
        } else {
            if (groupData != null) {
                groupData.setHint(introduceText);
            }
            introduceContentText.setText(introduceText);
        }
    }

    private void setMemberCount(int count) {
        // -1 blanks the count, while any other value, including 0, goes through the n-people
        // format.
        memberNumberText.setText(count == -1 ? "" : String.format(groupInfoActivity.getStringRes(R.string.n_people), count));
    }

    private void setMsgSetting(int msgSetting) {
        // This reads groupData without a null check, so callers bind or check first.
        groupData.setSelectedIndex(msgSetting);
        msgSettingItem.setRightContentText(MsgHintUtil.getHintText(msgSetting));
    }

    //绑定小组的信息,ObjectInfoMessage和index对应的群/标签
    private void bindGroupData(ObjectInfoMessage infoMessage, int index) {
        if (groupData == null) {
            // The row is created once from the id parsed from the item's text; later binds update
            // the same row.
            groupData = new ItemRow(ChatTarget.parseId(infoMessage.getText(index)));
        }
        int groupType = infoMessage.getPriority(index);
        boolean inSwitchState = CallStateUtil.isActiveState(groupType);
        boolean isClosed = infoMessage.isArchived(index);
        boolean isClosedOrInSwitch = isClosed || inSwitchState;
        // When the group is neither archived nor in an active call state, checked members are
        // cleared and the member info row is hidden. In either of those states the row is shown.
        if (!isClosedOrInSwitch) {
            memberManager.clearChecked();
        }
        groupMemberInfoLayout.setVisibility(isClosedOrInSwitch ? View.VISIBLE : View.GONE);

        groupData.setLevel(groupType);

        groupData.setLabel(infoMessage.getTitle(index));
        setGroupName(infoMessage.getTitle(index));
        if (groupData.getType() == 1) {
            getHeadLoader(groupData.getIndex());
        }

        groupData.setTag(infoMessage.getTag(index));
        groupData.setSortIndex(infoMessage.getStatus(index));
        remarkItem.setRightContentText(groupData.getTag());

        int depth = infoMessage.getSlot(index);
        groupData.setDepth(depth);

        UserViewData offsetData = activity.getMainApp().getUserViewData();
        {   //所属：
            // The label is derived only while the cache is empty. Depth 2 gives the personal
            // string, and other depths use the user data's title for that depth. If it is still
            // empty, a type-105 label is requested, and handler 2 fills it in.
            if (offsetData != null && TextUtils.isEmpty(belongText)) {
                belongText = depth == 2 ? activity.getStringRes(R.string.personal)
                        : offsetData.getDayTitle(depth);
            }
            if (!TextUtils.isEmpty(belongText)) {
                belongItem.setRightContentText(belongText);
            } else {
                requestBelongLabel(depth);
            }
        }

        groupData.setStatus(infoMessage.getMode(index));

        groupData.setNotice(infoMessage.getCaption(index));
        setNoticeText(infoMessage.getCaption(index));

        setIntroduceText(infoMessage.getOwner(index));

        groupData.setSelectedIndex(infoMessage.getWeight(index));
        setMsgSetting(infoMessage.getWeight(index));

        // Group types 3 and 4 show the manager and statistic rows. Type 4 also hides the quit row,
        // while every other type shows it.
        managerItem.setVisibility(groupType == 3 || groupType == 4);
        statisticItem.setVisibility(groupType == 3 || groupType == 4);
        memberManager.setGroupType(groupType);

        if (groupType == 4) {
            quitGroupItem.setVisibility(View.GONE);
        } else {
            quitGroupItem.setVisibility(View.VISIBLE);
        }

        //bind user-rank
        int endTime = infoMessage.getKind(index);
        // The group's open type (kept as its data type): 3, open to outsiders, shows the QR code
        // row, and the share-card click also requires it.
        memberManager.setUserRank(endTime);
        // The guide bubble is shown only once: the return skips it when the flag says it is no
        // longer needed. It is posted 50 ms later and exits if the host was released meanwhile.
        // Its arrow x is the popup centre minus 15 dp; with left 100, right 300 and 30 px for 15
        // dp, x is 170.
        if (endTime == 3) {
            qrCodeItem.setVisibility(View.VISIBLE);

            if (!groupInfoActivity.getMainApp().getGuideBubbleManager().isNeedShowGuide(groupInfoActivity, "3/")) {
                return;
            }
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (groupInfoActivity == null) {
                        return;
                    }
                    groupInfoActivity.getMainApp().getGuideBubbleManager().setShownGuideBubble(groupInfoActivity, "3/");
                    BubblePopup popup = BubblePopup.createFromResource(groupInfoActivity, R.string.scan_code_add_group, qrCodeItem,
                            new BubblePopup.ArrowPointProvider() {
                                @Override
                                public void computeArrowPoint(Rect popupRect, Point result) {
                                    result.x = ((popupRect.left + popupRect.right) / 2 - ScreenInfo
                                            .dpToPx(15.0F, groupInfoActivity));
                                    result.y = popupRect.top;
                                }
                            });

                    popup.setArrowMarginLeft(ScreenInfo.dpToPx(15.0F, groupInfoActivity));
                    popup.setArrowDirection(1);
                    popup.show();
                }
            }, 50);
        } else {
            qrCodeItem.setVisibility(View.GONE);
        }
    }

    //请求标签信息
    private void requestBelongLabel(int depth) {
        // The label request uses a key built from type 105 and the depth, and handler 2 matches
        // the answer through the item height.
        ObjectInfoMessage requestLabelMessage = ObjectInfoMessage.createWithText(5,
                ChatTarget.makeHashKey(105, depth));
        groupInfoActivity.addTask(requestLabelMessage);
    }

    //请求群成员信息
    private void requestMemberList() {
        int connStatus = groupInfoActivity.getMainApp().getNetworkMonitor().getState();
        // While offline, no request is sent and the spinner replaces the grid. Otherwise type-one
        // request 5 asks for the members, and its reply is handled as sub-command 5.
        if (connStatus == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            normalMemberLayout.setVisibility(View.GONE);
        } else {
            ProcessPacket creator = ProcessPacket.createRequestTypeOne(5);
            creator.setParam1(ChatTarget.parseId(groupHashKey));
            groupInfoActivity.addTask(creator);
        }
    }

    //请求群信息
    private void requestGroupInfo() {
        // Group info uses type-one request 28 with flag7 set, and it is sent on every resume.
        ProcessPacket creator = ProcessPacket.createRequestTypeOne(28);
        creator.setParam1(ChatTarget.parseId(groupHashKey));
        creator.setFlag7(true);
        groupInfoActivity.addTask(creator);
    }

    private void quitGroup() {
        ProcessPacket creator = ProcessPacket.createRequestTypeOne(26);
        creator.setParam1(ChatTarget.parseId(groupHashKey));
        groupInfoActivity.addTask(creator);
    }

    private void setMemberState(int groupId, int msgSetting) {
        // A message-setting update is applied only when it names the bound group's id.
        if (groupData != null && groupData.getIndex() == groupId) {
            groupData.setSelectedIndex(msgSetting);
            setMsgSetting(msgSetting);
        }
    }

    @Override
    public void onReleaseView() {
        // The references are nulled so that a released view holds no views or host. memberManager
        // is reset rather than nulled because it was built in the constructor, and the null host
        // lets attachActivity accept a new activity.
        super.onReleaseView();
        groupInfoActivity = null;
        groupData = null;
        groupHashKey = null;
        rootView = null;
        groupHeadImage = null;
        groupNameText = null;
        groupIdText = null;
        contentContainer = null;
        topSessionItem = null;
        materialLayout = null;
        materialContentText = null;
        introduceLayout = null;
        introduceContentText = null;
        groupMemberInfoLayout = null;
        memberNumberText = null;
        loadingLayout = null;
        normalMemberLayout = null;
        memberGridView = null;
        msgSettingItem = null;
        joinGroupLayout = null;
        joinGroupButton = null;
        chatImageLayout = null;
        webFileLayout = null;
        searchChatMsgLayout = null;
        managerItem = null;
        shareCardItem = null;
        deleteAllMsgItem =null;
        memberManager.reset();
    }
}
