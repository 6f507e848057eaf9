/*
 * Shows and edits the management settings of one normal group. Each click handler flips its switch
 * on screen first and then queues a request packet with `groupActivity.addTask`, tagged with
 * `groupId`. `onResumeView` requests the current settings, the group's info and, when needed, the
 * member ids. The handlers set up in `registerCallbacks` then redraw the labels and switches from
 * the replies. The setters for id, name, role, mode and status must run before `onResumeView`,
 * because every request and visibility rule reads those fields. `onCreateView` must also have
 * bound the widgets before any of this runs.
 */
package com.selnotec.main.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.NormalGroupManagerActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.messaging.ToastHelper;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.processPM.GroupApplyPM;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.serialization.selectDepartment.SelectNormalGroupMemberAutoItem;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.bubble.BubblePopup;
import com.selnotec.main.widget.divider.DividerLinearLayout;
import com.selnotec.main.widget.menu.optionmenu.ReadStatusMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.ArrayList;

/**
 * 普通群管理设置。
 */
@ViewLayoutId(R.layout.act_normal_group_manager)
public class NormalGroupManagerView extends BaseView {

    /**
     * The owning activity, set in `attachActivity`. It queues every outgoing packet and supplies
     * strings, network state and the app object.
     */
    private NormalGroupManagerActivity groupActivity = null;
    private TextView autoAddHintText = null;
    private TextView openGroupHintText = null;
    private TextView quitAndDisbandText = null;
    private TextView viewRecordsHintText = null;

    private CommonViewRL modifyNameItem = null;
    private CommonViewRL privateChatItem = null;

    private CommonViewRL transferHostItem = null;
    private CommonViewRL managerLogItem = null;

    private CommonViewRL remarkInGroupItem = null;
    private CommonViewRL openGroupInfoItem = null;
    private CommonViewRL enterGroupCheckItem = null;
    private CommonViewRL autoAddMemberItem = null;
    private CommonViewRL onlyHostCanSpeakItem = null;
    private CommonViewRL newMemberHintItem = null;

    private CommonViewRL displayNewMemberItem = null;
    private CommonViewRL specialGroupItem = null;

    private DividerLinearLayout chatRecordsSettingLayout = null;
    private CommonViewRL allowHostViewRecordsItem = null;
    private CommonViewRL allowManagerViewRecordsItem = null;
    private CommonViewRL allowMemberViewRecordsItem = null;

    /**
     * Current member ids for the auto-add picker. It stays null until a sub-command 16 reply with
     * a nonzero size arrives, and `updateSelectedCount` shows 0 while it is null.
     */
    private ArrayList<Integer> memberIds;
    /**
     * Checked before renaming: 1 and 2 each block the rename dialog with a toast. Any other value
     * allows it.
     */
    private byte groupStatus;

    /**
     * Mirrors flag 85 from the settings reply. The read-status menu uses it to preselect 1 (true)
     * or 0 (false) and to ignore a choice equal to the current one.
     */
    private boolean specialGroupEnabled = false;

    private int groupId = 0;
    /**
     * With the default of 2, `onResumeView` hides the auto-add item and its hint and skips the
     * member id request. Any other value shows both and fetches the member ids.
     */
    private int autoAddMode = 2;
    /**
     * Only the value 4 has meaning here: it shows transfer host, manager log, the chat record
     * settings and the quit/disband text.
     */
    private int groupRole = 0;

    /**
     * Stored as the verify type, which is also the dialog index, because the dialog items are
     * listed in the same order as the cases in `updateEnterVerifyType`.
     */
    private int enterVerifyType = 0;  //0,1,2
    /**
     * Held in the reply's encoding (1 inner, 2 not open, 3 outside), which differs from the
     * dialog's item order. See the mapping in the open-info click handler.
     */
    private int openInfoType = 1;  //1,2,3
    /**
     * Shown on the rename item, prefilled in the rename dialog, compared against the new input,
     * and inserted into the quit confirmation title. It is replaced by text 25 of each settings
     * reply.
     */
    private String groupName = "";

    /**
     * Attaches the activity at construction so that `groupActivity` is non-null before
     * `onCreateView` and the click handlers use it.
     */
    public static NormalGroupManagerView newInstance(NormalGroupManagerActivity activity) {
        NormalGroupManagerView view = new NormalGroupManagerView();
        view.attachActivity(activity);
        return view;
    }

    /**
     * Binds every widget, then sets the group name label, the special-group visibility, the click
     * listeners and the guide tip. The default read-status label shows until a settings reply
     * replaces it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        enterGroupCheckItem = rootView.findViewById(R.id.cvEnterGroupCheck);
        openGroupInfoItem = rootView.findViewById(R.id.cvOpenGroupInfo);
        openGroupHintText = rootView.findViewById(R.id.tv_open_group_hint);
        autoAddMemberItem = rootView.findViewById(R.id.cvAutoAddGroupMember);
        autoAddHintText = rootView.findViewById(R.id.tv_auto_add_group_member_hint);
        transferHostItem = rootView.findViewById(R.id.cvTransferHost);
        managerLogItem = rootView.findViewById(R.id.cvManagerLog);
        modifyNameItem = rootView.findViewById(R.id.cvModifyName);
        // Uses whatever name `setGroupName` stored before the view was created. The settings reply
        // overwrites it later.
        modifyNameItem.setRightContentText(groupName);
        quitAndDisbandText = rootView.findViewById(R.id.tv_quit_and_disband);
        remarkInGroupItem = rootView.findViewById(R.id.cvRemarkInGroup);
        privateChatItem = rootView.findViewById(R.id.cvPrivateChat);
        newMemberHintItem = rootView.findViewById(R.id.displayNewGroupMemberHint);
        onlyHostCanSpeakItem = rootView.findViewById(R.id.cvOnlyHostOrMangerCanSpeak);
        displayNewMemberItem = rootView.findViewById(R.id.displayNewGroupMember);
        specialGroupItem = rootView.findViewById(R.id.cvSpecialGroup);
        chatRecordsSettingLayout = rootView.findViewById(R.id.dll_group_manager_chat_records_setting);
        viewRecordsHintText = rootView.findViewById(R.id.tv_view_char_records_hint);
        allowHostViewRecordsItem = rootView.findViewById(R.id.cvAllowHostCanViewChatRecords);
        allowManagerViewRecordsItem = rootView.findViewById(R.id.cvAllowManagerCanViewChatRecords);
        allowMemberViewRecordsItem =  rootView.findViewById(R.id.cvAllowOrdinaryMemberCanViewChatRecords);

        UserViewData userData = groupActivity.getMainApp().getUserViewData();
        // When there is no user data, the special-group item keeps the visibility given in the
        // layout.
        if (userData != null) {
            specialGroupItem.setVisibility(userData.isFlagP() ? View.VISIBLE : View.GONE);
        }

        bindClickListeners();
        showGuideTip();
        // 设置默认读、说状态
        specialGroupItem.setRightContentText(R.string.group_all_can_read);

        return rootView;
    }

    /**
     * Returning early for the same activity avoids repeating the base attach and the cast when
     * `newInstance` and a later caller pass the same activity.
     */
    @Override
    public void attachActivity(BaseActivity activity) {
        if (groupActivity == activity)
            return;
        super.attachActivity(activity);
        groupActivity = (NormalGroupManagerActivity) activity;
    }

    /**
     * Shows a one-time bubble next to the private chat item, only while the guide manager says the
     * guide keyed "guide_ban_chat0" still needs to be shown.
     */
    private void showGuideTip() {
        if (!groupActivity.getMainApp().getGuideBubbleManager().isNeedShowGuide(groupActivity, "guide_ban_chat0")) {
            return;
        }

        // 给主线程传递消息再执行
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable runs 50 ms later, so the activity may have been cleared by then. In
                // that case nothing is shown.
                if (groupActivity == null)
                    return;
                // Marks the guide as shown before the bubble appears, so it is not offered again
                // even if showing it fails.
                groupActivity.getMainApp().getGuideBubbleManager().setShownGuideBubble(groupActivity, "guide_ban_chat0");
                BubblePopup.ArrowPointProvider provider = new BubblePopup.ArrowPointProvider() {
                    @Override
                    public void computeArrowPoint(Rect bounds, Point point) {
                        // Puts the arrow 80 dp in from the left edge of the anchor's bounds, on
                        // its bottom edge. For bounds left = 0, that gives x = dpToPx(80) and y =
                        // bounds.bottom.
                        point.x = bounds.left + ScreenInfo.dpToPx(80.0F, groupActivity);
                        point.y = bounds.bottom;
                    }
                };
                BubblePopup.createFromResource(groupActivity, R.string.forbid_private_chat,
                        privateChatItem, provider).show();
            }
        }, 50);
    }

    private void bindClickListeners() {
        managerLogItem.setOnClickListener((view) -> {
             ActivitySwitcher.switchToManagerLog(groupActivity, groupId);
        });
        // Flips the switch, then sends sub-command 49 with flag 61 set to the new checked state.
        // The settings reply reads flag 61 back into the same switch.
        newMemberHintItem.setOnClickListener((view) -> {
            newMemberHintItem.setIsChecked(!newMemberHintItem.isChecked());
            ProcessPacket processPacket =
                    ProcessPacket.createRequestTypeOne(49);
            processPacket.setParam1(groupId);
            processPacket.setFlag61(newMemberHintItem.isChecked());
            groupActivity.addTask(processPacket);
        });
        enterGroupCheckItem.setOnClickListener((view) -> {
            StatisticsHelper.reportCount(10169, 0);
            // Preselects the current verify type. Choosing an item sends sub-command 21 with the
            // chosen index as value 33, but it leaves the label and field unchanged until
            // `updateEnterVerifyType` runs from a settings reply.
            int[] currentIds = new int[]{enterVerifyType};
            String[] items = new String[]{
                    groupActivity.getStringRes(R.string.allow_anyone),
                    groupActivity.getStringRes(R.string.need_id_verify_to_enter),
                    groupActivity.getStringRes(R.string.not_allow_anyone)};

            new CommonDialog.Builder(groupActivity)
                    .setCancelType(2)
                    .setTitleRes(R.string.apply_norgroup_type)
                    .setSingleChoice(currentIds, items, 0)
                    .setSelectionListener(new CommonDialog.SelectionListener() {
                        @Override
                        public void onSelectionChanged(int[] ids) {

                            int verifyType = ids[0];

                            ProcessPacket processPacket =
                                    ProcessPacket.createRequestTypeOne(21);
                            processPacket.setParam1(groupId);
                            processPacket.setValue33(verifyType);
                            groupActivity.addTask(processPacket);
                        }
                    }).show();
        });

        openGroupInfoItem.setOnClickListener((view) -> {
            StatisticsHelper.reportCount(10170, 0);

            int mode;
            int[] currentIds;
            // Converts the stored type to a dialog index: 1 becomes 1 (inner), 2 becomes 2 (not
            // open), and 3 or any other value becomes 0 (outside).
            switch (openInfoType) {
                case 1:
                    mode = 1;
                    break;
                case 2:
                    mode = 2;
                    break;
                case 3:
                    mode = 0;
                    break;
                default:
                    mode = 0;
                    break;
            }

            currentIds = new int[]{mode};
            String[] items = new String[]{groupActivity.getStringRes(R.string.open_for_outside),
                    groupActivity.getStringRes(R.string.open_for_inner),
                    groupActivity.getStringRes(R.string.not_open)};
            new CommonDialog.Builder(groupActivity)
                    .setCancelType(2)
                    .setTitleRes(R.string.open_group_info)
                    .setSingleChoice(currentIds, items, 0)
                    .setSelectionListener(new CommonDialog.SelectionListener() {
                        @Override
                        public void onSelectionChanged(int[] ids) {
                            // The reverse of the mapping above. For example, picking index 0
                            // (outside) sends value 32 = 3. An index outside 0 to 2 would send 0.
                            int mode = 0;
                            switch (ids[0]) {
                                case 0:
                                    mode = 3;
                                    break;
                                case 1:
                                    mode = 1;
                                    break;
                                case 2:
                                    mode = 2;
                                    break;
                            }

                            ProcessPacket processPacket =
                                    ProcessPacket.createRequestTypeOne(22);
                            processPacket.setParam1(groupId);
                            processPacket.setValue32(mode);

                            groupActivity.addTask(processPacket);
                        }
                    }).show();
        });

        autoAddMemberItem.setOnClickListener((view) -> {
            StatisticsHelper.reportCount(10172, 0);

            // Lets the picker be confirmed with no members selected. It opens with the current
            // auto-add mode and `memberIds`, which can still be null before the member reply
            // arrives.
            boolean isSelectNone = true;
            SelectNormalGroupMemberAutoItem item = new SelectNormalGroupMemberAutoItem(autoAddMode, memberIds);
            item.setNorGroupId(groupId);
            item.setMaxSelectMode(-1);
            item.setAllowSelectNone(isSelectNone);
            ActivitySwitcher.switchToSelectDepartment(groupActivity, item);
        });

        transferHostItem.setOnClickListener((view) -> {
            StatisticsHelper.reportCount(10171, 0);

            // Builds the same key as `getGroupHashKey` (type 1 plus the group id). The flag opens
            // the member list in transfer-host mode.
            String key = ChatTarget.makeHashKey(1, groupId);
            ActivitySwitcher.switchToGroupMember(groupActivity, key, true /* 转让群主 */);
        });
        modifyNameItem.setOnClickListener((view) -> {
            // Status 1 shows the banned-group hint and status 2 shows the awaiting-approval hint.
            // Neither reports the statistic nor opens the dialog.
            if (groupStatus == 1) {
                // 已被封禁危险群
                ToastHelper.showMessageRes(MainApp.getInstance(), R.string.group_banned_hint);
                return;
            } else if (groupStatus == 2) {
                // 待超管确认群
                ToastHelper.showMessageRes(MainApp.getInstance(), R.string.group_approve_hint);
                return;
            }
            StatisticsHelper.reportCount(10173, 0);

            // 显示修改组名界面
            showModifyNameDialog();
        });

        onlyHostCanSpeakItem.setOnClickListener((view) -> {
            // When the network is not ready the tap is ignored entirely, so the switch never flips
            // without a request being sent. The same guard is used by the other toggles below.
            if (!groupActivity.isNetworkReady())
                return;
            StatisticsHelper.reportCount(10168, 0);

            // The switch changes immediately. Flag 34 in the next settings reply resets it to the
            // stored value.
            boolean onlyHostSpeak = !onlyHostCanSpeakItem.isChecked();
            onlyHostCanSpeakItem.setIsChecked(onlyHostSpeak);
            sendOnlyHostCanSpeak(groupId, onlyHostSpeak);
        });

        // 设置已读状态
        specialGroupItem.setOnClickListener((view) -> {
        // Opens the read-status menu preselected from `specialGroupEnabled`. Picking the value
        // already in force does nothing.
        ReadStatusMenu.create(groupActivity, specialGroupEnabled ? 1 : 0,
                new ReadStatusMenu.ReadStatusListener() {
                    @Override
                    public void onSelected(int value) {
                        if (value == (specialGroupEnabled ? 1 : 0)) {
                            return;
                        }

                        // Going back to 0 (everyone can read) first asks for confirmation. The
                        // button labelled confirm sends the change and closes the dialog. Choosing
                        // 1 sends at once.
                        if (value == 0) {
                            new CommonDialog.Builder(groupActivity)
                                    .setTitleRes(R.string.are_you_confirm_change)
                                    .setMessageRes(R.string.after_change_everyone_can_read)
                                    .setCancelButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener() {
                                        @Override
                                        public boolean onClick(CommonDialog dialog) {
                                            sendSpecialGroupSetting(value);
                                            return true;
                                        }
                                    })
                                    .setTipRes(R.string.cancel)
                                    .show();
                        } else {
                            sendSpecialGroupSetting(value);
                        }
                    }
                });
    });
        // 显示新人
        displayNewMemberItem.setOnClickListener((view) -> {
            if (!groupActivity.isNetworkReady())
                return;
            // The switch is inverted against the sent flag: checking it sends `isOpen` = false.
            // `setDisplayNewMemberChecked` applies the same inversion to flag 63.
            boolean isChecked = !displayNewMemberItem.isChecked();
            displayNewMemberItem.setIsChecked(isChecked);
            boolean isOpen = !isChecked;
            sendDisplayNewMember(groupId, isOpen);
        });

        privateChatItem.setOnClickListener((view) -> {
            if (!groupActivity.isNetworkReady())
                return;
            StatisticsHelper.reportCount(10167, 0);

            // `sendPrivateChat` inverts this value, so a checked switch sends flag 51 = false.
            // `setPrivateChatChecked` reverses that when a reply arrives.
            boolean isChecked = !privateChatItem.isChecked();
            privateChatItem.setIsChecked(isChecked);

            sendPrivateChat(groupId, isChecked);
        });

        quitAndDisbandText.setOnClickListener((view) -> {
            // The title is built as prefix + group name + suffix, and only the name is colored.
            // For example, a 10-character prefix and the name "Team" color the range 10 to 14.
            String first = groupActivity.getStringRes(R.string.you_will_exit_normal_group);
            String middle = groupName;
            String last = groupActivity.getStringRes(R.string.dismiss_normal_group_delete_chat_record);
            String content = first + middle + last;
            SpannableString s = new SpannableString(content);
            int color = ContextCompat.getColor(groupActivity, R.color.background_head_bar);
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            s.setSpan(span, first.length(), first.length() + middle.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            new CommonDialog.Builder(groupActivity)
                    .setCancelType(1)
                    .setTitleSpan(s)
                    .setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            // The network is checked when confirm is pressed. The dialog closes
                            // whether or not the quit request was sent.
                            if (groupActivity.isNetworkReady()) {
                                sendQuitGroup(groupId);
                            }
                            return true;  // 直接关闭
                        }
                    }).setCancelButton(new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            return true;  // 直接关闭
                        }
                    }).show();
        });

        remarkInGroupItem.setOnClickListener((view) -> {
            if (!groupActivity.isNetworkReady())
                return;
            StatisticsHelper.reportCount(10166, 0);

            // Checked here means flag 59 = false. `setRemarkInGroupChecked` maps flag 59 back the
            // same inverted way.
            boolean isChecked = !remarkInGroupItem.isChecked();
            remarkInGroupItem.setIsChecked(isChecked);

            ProcessPacket processPacket =
                    ProcessPacket.createRequestTypeOne(45);
            processPacket.setParam1(groupId);
            processPacket.setFlag59(!isChecked);

            groupActivity.addTask(processPacket);
        });

        // The three chat-record switches each flip and send their own sub-command with one flag.
        // The settings reply restores all three together through `setViewRecordsChecked`.
        allowHostViewRecordsItem.setOnClickListener(view -> {
            if (!groupActivity.isNetworkReady())
                return;
            StatisticsHelper.reportCount(10465, 0);

            boolean isChecked = !allowHostViewRecordsItem.isChecked();
            allowHostViewRecordsItem.setIsChecked(isChecked);

            sendHostViewRecords(groupId, isChecked);
        });

        allowManagerViewRecordsItem.setOnClickListener(view -> {
            if (!groupActivity.isNetworkReady())
                return;
            StatisticsHelper.reportCount(10466, 0);

            boolean isChecked = !allowManagerViewRecordsItem.isChecked();
            allowManagerViewRecordsItem.setIsChecked(isChecked);

            sendManagerViewRecords(groupId, isChecked);
        });

        allowMemberViewRecordsItem.setOnClickListener(view -> {
            if (!groupActivity.isNetworkReady())
                return;

            StatisticsHelper.reportCount(10467, 0);

            boolean isChecked = !allowMemberViewRecordsItem.isChecked();
            allowMemberViewRecordsItem.setIsChecked(isChecked);

            sendMemberViewRecords(groupId, isChecked);
        });
    }

    /**
     * Sub-command 59 carries the host-view flag 86. The manager and member variants below use
     * 60/87 and 61/88.
     */
    private void sendHostViewRecords(int groupId, boolean isChecked) {
        ProcessPacket processPacket =
                ProcessPacket.createRequestTypeOne(59);
        processPacket.setParam1(groupId);
        processPacket.setFlag86(isChecked);

        groupActivity.addTask(processPacket);
    }

    private void sendManagerViewRecords(int groupId, boolean isChecked) {
        ProcessPacket processPacket =
                ProcessPacket.createRequestTypeOne(60);
        processPacket.setParam1(groupId);
        processPacket.setFlag87(isChecked);

        groupActivity.addTask(processPacket);
    }

    private void sendMemberViewRecords(int groupId, boolean isChecked) {
        ProcessPacket processPacket =
                ProcessPacket.createRequestTypeOne(61);
        processPacket.setParam1(groupId);
        processPacket.setFlag88(isChecked);

        groupActivity.addTask(processPacket);
    }

    // 标记已读状态
    private void sendSpecialGroupSetting(int value) {
        GroupApplyPM groupApplyPM = GroupApplyPM.create(16);
        groupApplyPM.setId(groupId);
        groupApplyPM.setSpecialGroupType(value);
        groupActivity.addTask(groupApplyPM);
    }

    /**
     * Rename dialog limited to 15 characters and prefilled with the current name.
     */
    private void showModifyNameDialog() {
        new CommonDialog.Builder(groupActivity)
                .setCancelType(0)
                .setTitleRes(R.string.modify_group_name)
                .setInputHint(R.string.please_input_group_name, groupName, InputFilters.maxLengthFilter(15), null)
                .setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        String newName = dialog.getInputText();
                        // Returning false keeps the dialog open when the input is empty or the
                        // network is not ready. An unchanged name closes it without sending
                        // sub-command 39.
                        if (TextUtils.isEmpty(newName)) {
                            groupActivity.showMessageRes(R.string.empty_input);
                            return false; // 不能直接关闭
                        }
                        if (!groupActivity.isNetworkReady())
                            return false;

                        if (newName.equals(groupName))
                            return true;

                        ProcessPacket processPacket =
                                ProcessPacket.createRequestTypeOne(39);
                        processPacket.setParam1(groupId);
                        processPacket.setText25(newName);

                        groupActivity.addTask(processPacket);
                        return true;  // 直接关闭
                    }
                }).setBottomTipRes(R.string.cancel).show();
    }

    /**
     * The setters below only store values. They take effect at the next `onResumeView`, or
     * wherever the stored field is read.
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Chat target key of type 1 for this group, the same key used for the object info request and
     * for member navigation.
     */
    public String getGroupHashKey() {
        return ChatTarget.makeHashKey(1, groupId);
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupRole(int role) {
        groupRole = role;
    }

    public void setAutoAddMode(int autoAddMode) {
        this.autoAddMode = autoAddMode;
    }

    public void setGroupStatus(byte groupStatus) {
        this.groupStatus = groupStatus;
    }

    /**
     * When the view is reusable, it requests the group settings (sub-command 20, answered on
     * channel 11) and the group's object info (answered on channel 2). Visibility is then
     * recomputed from the role and the auto-add mode.
     */
    @Override
    public void onResumeView() {
        if (isReusable()) {
            // 请求群设置，更新界面状态
            ProcessPacket processPacket =
                    ProcessPacket.createRequestTypeOne(20);
            processPacket.setParam1(groupId);
            groupActivity.addTask(processPacket);

            // 请求群信息
            ObjectInfoMessage om = ObjectInfoMessage.createWithText(0,
                    ChatTarget.makeHashKey(1, groupId));
            groupActivity.addTask(om);
        }

        // 请求当前群员ID
        if (autoAddMode != 2) {
            EnterpriseGroupProcess groupProcess =
                    EnterpriseGroupProcess.ofSubCmd(16);
            groupProcess.setGroupId(0, groupId);
            groupActivity.addTask(groupProcess);
        }

        transferHostItem.setVisibility(groupRole == 4 ? View.VISIBLE : View.GONE);
        managerLogItem.setVisibility(groupRole == 4 ? View.VISIBLE : View.GONE);
        chatRecordsSettingLayout.setVisibility(groupRole == 4 ? View.VISIBLE : View.GONE);
        viewRecordsHintText.setVisibility(groupRole == 4 ? View.VISIBLE : View.GONE);
        // For example, `autoAddMode` 2 gives `autoInvite` = 1, which hides the hint and the item.
        // Mode 0 gives 0, which shows both.
        int autoInvite = autoAddMode == 2 ? 1 : 0;
        autoAddHintText.setVisibility(autoInvite != 0 ? View.GONE : View.VISIBLE);
        autoAddMemberItem.setVisibility(autoInvite != 0 ? View.GONE : View.VISIBLE);

        updateSelectedCount();
    }

    /**
     * Negative values are ignored. A value outside 0 to 2 clears the label but is still stored and
     * later preselected in the dialog.
     */
    private void updateEnterVerifyType(int verifyType) {
        if (verifyType < 0)
            return;

        String text = "";
        switch (verifyType) {
            case 0:
                text = groupActivity.getStringRes(R.string.allow_anyone);
                break;
            case 1:
                text = groupActivity.getStringRes(R.string.need_id_verify_to_enter);
                break;
            case 2:
                text = groupActivity.getStringRes(R.string.not_allow_anyone);
                break;
        }

        enterGroupCheckItem.setRightContentText(text);
        enterVerifyType = verifyType;
    }

    /**
     * Negative values are ignored. An unknown positive value blanks both the label and the hint,
     * is still stored, and maps to dialog index 0.
     */
    private void updateOpenInfoType(int openInfoType) {
        if (openInfoType < 0)
            return;

        String text = "";
        String hint = "";
        switch (openInfoType) {
            case 1:
                text = groupActivity.getStringRes(R.string.open_for_inner);
                hint = groupActivity.getStringRes(R.string.allow_inner_staff_to_search);
                break;
            case 2:
                text = groupActivity.getStringRes(R.string.not_open);
                hint = groupActivity.getStringRes(R.string.nobody_can_search);
                break;
            case 3:
                text = groupActivity.getStringRes(R.string.open_for_outside);
                hint = groupActivity.getStringRes(R.string.allow_other_staff_to_search);
                break;
            default:
                break;
        }

        openGroupInfoItem.setRightContentText(text);
        openGroupHintText.setText(hint);
        this.openInfoType = openInfoType;
    }

    /**
     * Fills the "n selected" label with the member count, using 0 while `memberIds` is null.
     */
    private void updateSelectedCount() {
        autoAddMemberItem.setRightContentText(String.format(
                groupActivity.getStringRes(R.string.already_selected_n),
                memberIds == null ? 0 : memberIds.size()));
    }

    private void setOnlyHostCanSpeakChecked(boolean isChecked) {
        onlyHostCanSpeakItem.setIsChecked(isChecked);
    }

    /**
     * The reply reports "hide", so the switch shows the opposite: hide = true leaves private chat
     * unchecked.
     */
    private void setPrivateChatChecked(boolean hide) {
        privateChatItem.setIsChecked(!hide);
    }

    /**
     * Shows the opposite of flag 63, matching the inverted value sent by the display-new-member
     * handler.
     */
    private void setDisplayNewMemberChecked(boolean isChecked) {
        displayNewMemberItem.setIsChecked(!isChecked);
    }

    private void setRemarkInGroupChecked(boolean hide) {
        remarkInGroupItem.setIsChecked(!hide);
    }

    /**
     * Only role 4 sees the quit/disband text. This runs from the object info handler, with the
     * role set through `setGroupRole`.
     */
    private void updateQuitButton(int role) {
        quitAndDisbandText.setVisibility(role == 4 ? View.VISIBLE : View.GONE);
    }

    // 是否展示新成员
    private void sendDisplayNewMember(int groupId, boolean isOpen) {
        ProcessPacket processPacket =
                ProcessPacket.createRequestTypeOne(52);
        processPacket.setParam1(groupId);
        processPacket.setFlag63(isOpen);

        groupActivity.addTask(processPacket);
    }

    /**
     * Sends sub-command 38 with flag 51 as the negation of the switch state.
     */
    private void sendPrivateChat(int groupId, boolean isPrivateChat) {
        ProcessPacket processPacket =
                ProcessPacket.createRequestTypeOne(38);
        processPacket.setParam1(groupId);
        processPacket.setFlag51(!isPrivateChat);

        groupActivity.addTask(processPacket);
    }

    private void sendOnlyHostCanSpeak(int groupId, boolean onlyHostSpeak) {
        ProcessPacket processPacket =
                ProcessPacket.createRequestTypeOne(23);
        processPacket.setParam1(groupId);
        processPacket.setFlag34(onlyHostSpeak);

        groupActivity.addTask(processPacket);
    }

    /**
     * Queues sub-command 24 for the group. Nothing on screen changes here.
     */
    private void sendQuitGroup(int groupId) {
        ProcessPacket processPacket =
                ProcessPacket.createRequestTypeOne(24);
        processPacket.setParam1(groupId);

        groupActivity.addTask(processPacket);
    }

    /**
     * Listens on channels 2 (object info), 11 (group settings replies) and 4 (member ids). Replies
     * for other groups are skipped only on channel 2, by comparing ids.
     */
    @Override
    protected void registerCallbacks() {
        this.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                // The count of entries is read from `getLevel`, and the id of each entry from
                // `getHeight(idx)`. Only the first entry matching `groupId` is looked at.
                ObjectInfoMessage om = ObjectInfoMessage.fromBundle(msg.getData());
                int objCount = om.getLevel();
                if (objCount <= 0)
                    return;

                // 读取各对象信息
                for (int idx = 0; idx < objCount; idx++) {
                    if (groupId != om.getHeight(idx))
                        continue;
                    // Sub-command 3 of object info is the only one that refreshes the quit button.
                    if (om.getSubCMD() == 3) {
                        updateQuitButton(groupRole);
                    }
                    break;
                }
            }
        });

        this.registerHandler(11, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessPacket processPacket = ProcessPacket.fromBundle(msg.getData());
                int subCmd = processPacket.getSubCMD();

                switch (subCmd) {
                    case 20:  // 群管理信息
                        // Flag 31 false means failure: text 52 is shown and nothing is updated.
                        if (!processPacket.isFlag31()) {
                            groupActivity.showMessage(processPacket.getText52());
                        } else {
                            int enterVerifyType = processPacket.getValue33();
                            int openInfo = processPacket.getValue32();
                            boolean onlyHostSpeak = processPacket.isFlag34();

                            // Each settings reply rewrites every control from its values, which
                            // overrides any optimistic toggle made since the last reply.
                            groupName = processPacket.getText25();
                            modifyNameItem.setRightContentText(groupName);

                            updateEnterVerifyType(enterVerifyType);
                            updateOpenInfoType(openInfo);
                            setOnlyHostCanSpeakChecked(onlyHostSpeak);

                            setPrivateChatChecked(processPacket.isFlag51());

                            setDisplayNewMemberChecked(processPacket.isFlag63());
                            setRemarkInGroupChecked(processPacket.isFlag59());
                            // 特殊状态
                            boolean special = processPacket.isFlag85();
                            // Flag 85 true shows the "only owner and managers send read" label,
                            // and false shows "everyone can read".
                            specialGroupEnabled = special;
                            specialGroupItem.setRightContentText(
                                    !special ? R.string.group_all_can_read : R.string.only_group_owner_manager_send_read);

                            boolean autoAddHint = processPacket.isFlag61();
                            newMemberHintItem.setIsChecked(autoAddHint);

                            boolean allowHostViewRecords = processPacket.isFlag86();
                            boolean allowMgrViewRecords = processPacket.isFlag87();
                            boolean allowMemViewRecords = processPacket.isFlag88();
                            setViewRecordsChecked(allowHostViewRecords, allowMgrViewRecords, allowMemViewRecords);
                        }
                        break;
                    case 27:
                        // On a failed sub-command 27 reply, an empty text 52 falls back to the
                        // generic modify-failed string.
                        if (!processPacket.isFlag31()) {
                            String info = processPacket.getText52();
                            if (TextUtils.isEmpty(info)) {
                                info = groupActivity.getStringRes(R.string.modify_fail);
                            }
                            groupActivity.showMessage(info);
                        }
                        break;
                }
            }
        });

        this.registerHandler(4, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseGroupProcess groupProcess = EnterpriseGroupProcess.fromBundle(msg.getData());
                // Rebuilds the member list from the reply. The list is created only when the reply
                // has members, so a reply of size 0 with no list yet leaves it null and the label
                // at 0.
                if (groupProcess.getSubCMD() == 16) {
                    int groupSize = groupProcess.getGroupSize();
                    if (groupSize > 0 && memberIds == null) {
                        memberIds = new ArrayList<>();
                    }
                    if (memberIds != null) {
                        memberIds.clear();
                    }

                    for (int idx = 0; idx < groupSize; idx++) {
                        memberIds.add(groupProcess.getMemberValue(idx));
                    }
                    updateSelectedCount();
                }

            }
        });
    }

    /**
     * Sets each chat-record switch directly from flags 86, 87 and 88 without inversion.
     */
    private void setViewRecordsChecked(boolean allowHostViewRecords, boolean allowMgrViewRecords, boolean allowMemViewRecords) {
        allowHostViewRecordsItem.setIsChecked(allowHostViewRecords);
        allowManagerViewRecordsItem.setIsChecked(allowMgrViewRecords);
        allowMemberViewRecordsItem.setIsChecked(allowMemViewRecords);
    }
}
