/*
 * Runs a group member screen: members appear in an expandable list fed by a GroupMemberManager,
 * while a second adapter over the same manager is handed to the hosting activity and driven by
 * search text. attachActivity must run before onCreateView, because it sets activity20 and creates
 * that second adapter, which onCreateView passes to the activity. Member taps become a profile
 * visit, an action menu or a host-transfer confirmation, depending on the manager's sort type, the
 * group type and the viewer's rank. Requests go out as packets queued on the activity, and replies
 * come back through the handler for command 11, which updates the manager, the toolbar items and
 * the list. onDestroyView releases and nulls the shared manager and adapter.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.GroupMemberActivity;
import com.selnotec.main.activity.SendFriendApplyActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.adapter.CogroupMemberAdapter;
import com.selnotec.main.adapter.CogroupMemberAdapter2;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.messaging.ToastHelper;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.GroupMemberManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.processPM.SearchPM;
import com.selnotec.main.serialization.ReportState;
import com.selnotec.main.serialization.selectMember.NormalGroupAddMemberItem;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.ItemRow;
import com.selnotec.main.viewData.LevelItem;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;

@ViewLayoutId(R.layout.act_group_member)
public class GroupMemberView extends BaseView {

    /**
     * Menu keys stored in the HashList and passed back unchanged to onIndexSelected, so they must
     * stay distinct. SOURCE retention keeps the annotation out of the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface KEY {
        int MORE_INFORMATION = 0;
        int MODIFY_REMARK = 1;
        int SET_MANAGER = 2;
        int CANCEL_MANAGER = 3;
        int REMOVE_FROM_GROUP = 4;
        int BAN_SPEAK = 5;
    }

    /**
     * The base activity cast to GroupMemberActivity. It is set in attachActivity and nulled in
     * onDestroyView, so a callback that arrives after destruction would dereference null here.
     */
    private GroupMemberActivity activity20 = null;

    private ProgressBar loadingBar = null;

    private ExpandableListView listView = null;

    private CogroupMemberAdapter adapter = null;

    /**
     * Counter used by toggleRefreshFlag; it only ever holds 0, 1 or 2.
     */
    private int refreshToggle = 0;

    /**
     * Shared by both adapters and by every handler. Fields initialise in textual order, so this
     * must stay above expandableAdapter, which receives it at construction.
     */
    private GroupMemberManager dataManager = new GroupMemberManager();

    private CogroupMemberAdapter2 expandableAdapter = new CogroupMemberAdapter2(dataManager);

    /**
     * Set only through setGroupKey and read only in openMemberProfile. Every other method reads
     * the key from dataManager into a local variable that shadows this field.
     */
    private String groupKey;

    /**
     * Values 1 and 2 block opening your own profile and editing remarks, each showing its own
     * hint; any other value, including the default 0, allows both.
     */
    private byte groupStatus;

    public static GroupMemberView create(GroupMemberActivity activity) {
        GroupMemberView view = new GroupMemberView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // The cast throws ClassCastException if a different BaseActivity is attached.
        activity20 = (GroupMemberActivity) activity;
        super.attachActivity(activity);
        expandableAdapter.setActivity(activity);
        // Built here rather than as a field initialiser because its constructor needs the typed
        // activity.
        adapter = new CogroupMemberAdapter(activity20, dataManager);
        dataManager.registerMessageHandlers(activity20);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // These lookups read rootView, so they must follow the super call.
        loadingBar = (ProgressBar) rootView.findViewById(R.id.progressBar_loading);

        listView = (ExpandableListView) rootView.findViewById(R.id.elv_cogroup_member);
        // A null indicator removes the default expand arrow; the groups are kept expanded by
        // expandAllGroups in any case.
        listView.setGroupIndicator(null);
        listView.setAdapter(expandableAdapter);
        expandableAdapter.setListView(listView);

        activity20.setAdapter(adapter);

        // Title and listeners are set up once per created view, so a sort type or group key set on
        // the manager after this point does not change the title.
        updateTitle();

        setupListeners();

        return rootView;
    }

    /**
     * Picks the toolbar title. For example, sort type 1 always gives the transfer-host title;
     * otherwise a key whose parsed type is 1 gives the normal group title, and any other type
     * gives the department title. An empty key leaves the title unchanged.
     */
    private void updateTitle() {
        String groupKey = dataManager.getGroupKey();
        if (TextUtils.isEmpty(groupKey)) {
            return;
        }
        // determine the group type
        if (dataManager.getSortType() == 1) {
            activity20.setTitle(R.string.transfer_host);
        } else {
            if (ChatTarget.parseType(groupKey) == 1) {
                activity20.setTitle(R.string.normal_group_member_list);
            } else {
                activity20.setTitle(R.string.department_group_member);
            }
        }
    }

    /**
     * Needs listView to be non-null, so it runs only from onCreateView after the lookups. The
     * manager listeners are registered under the keys "1/" and "2/".
     */
    private void setupListeners() {
        dataManager.setListener("1/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean listChanged) {
                if (expandableAdapter != null) {
                    expandableAdapter.notifyDataSetChanged();
                    // The groups are expanded again only when listChanged is false.
                    if (!listChanged) {
                        expandableAdapter.expandAllGroups();
                    }
                }
            }

            @Override
            public void onItemChanged(int count, int itemPosition, String hashKey) {

            }
        });

        // Routes manager changes to the activity-hosted adapter: whole-data changes hide the
        // activity's results, and single-item changes refresh one row by position.
        dataManager.setListener("2/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean listChanged) {
                activity20.hideResults();
            }

            @Override
            public void onItemChanged(int count, int itemPosition, String hashKey) {
                adapter.notifyItemChanged(itemPosition);
            }
        });

        activity20.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence newText, int start, int before, int count) {
                String key = newText.toString();
                // An empty query returns here, so clearing the text leaves the last filter key in
                // place.
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                String groupKey = dataManager.getGroupKey();
                // The type stays 0 when the key is empty, so neither branch below builds a
                // request; the filter key is still set, but only an error is logged.
                int groupType = 0;
                if (!TextUtils.isEmpty(groupKey)) {
                    groupType = ChatTarget.parseType(groupKey);
                }

                SearchPM pm = null;
                // Type 1 searches with sub-command 8. Type 3 uses sub-command 3 with personal-name
                // search turned off.
                if (groupType == 1) {
                    pm = SearchPM.forSubCmd(8);
                } else if (groupType == 3) {
                    pm = SearchPM.forSubCmd(3);
                    pm.setSearchByPersonalName(false);
                }

                if (dataManager != null) {
                    dataManager.setFilterKey(key);
                }

                if (pm != null) {
                    pm.setSearchString(key);

                    pm.setObjectHashKey(groupKey);
                    activity20.addTask(pm);
                } else {
                    AppLogger.logError("GroupMemberView, searchPM is null. groupHashKey= " + groupKey);
                }
            }

            @Override
            public void onSearchCleared() {
            }
        });

        adapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (dataManager == null) {
                    return;
                }
                // The click position indexes directly into the manager's member map, so the
                // adapter rows must follow the map's order.
                LevelItem member = dataManager.getMemberMap().getAt(position);
                if (member == null) {
                    return;
                }
                onMemberClicked(member);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group click, so the list's default collapse/expand
                // toggle never runs and groups stay open.
                return true;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A null child is logged and the click is still consumed.
                LevelItem member = (LevelItem) expandableAdapter.getChild(groupPosition, childPosition);
                String testGroupManager = "testGroupManager, GroupMemberView, viewData= ";
                testGroupManager += member == null ? "null" : "not null";
                if (member == null) {
                    AppLogger.logVerbose(testGroupManager);
                    return true;
                }
                onMemberClicked(member);
                return true;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Decision order: empty key, then transfer mode (sort type 1), then group type 3, then type 1
     * viewers without admin rank, then your own entry, then the menu. For example, in a type 3
     * group, a viewer without admin rank whose group node is hidden gets no response at all, while
     * an admin opens the profile. No type 3 tap reaches the menu.
     */
    private void onMemberClicked(@NonNull LevelItem member) {

        String groupKey = dataManager.getGroupKey();
        if (TextUtils.isEmpty(groupKey)) {
            return;
        }
        // After parsing, slot 0 holds the group type (compared with 1 and 3) and slot 1 holds the
        // numeric id.
        int[] groupData = new int[2];
        ChatTarget.parseHashKeyInto(groupKey, groupData);
        if (dataManager.getSortType() == 1) {
            // In transfer mode, tapping your own entry does nothing and flagged members are
            // refused with a message; anyone else gets the confirmation dialog.
            if (member.getIndex() == dataManager.getSelectedIndex()) {
                return;
            }
            if (dataManager.isMemberFlagged(member.getIndex())) {
                activity20.showMessageRes(R.string.this_member_ban_can_not_change);
                return;
            }
            showTransferDialog(member);
            return;
        }
        if (groupData[0] == 3) {
            GroupNode groupNode = (GroupNode) activity20.getMainApp().getFriendGroupManager().getItem(ChatTarget.parseId(dataManager.getGroupKey()));
            boolean isHaveInfo = groupNode != null && !groupNode.isHidden();
            if (!dataManager.isAdminRank()) {
                if (isHaveInfo) {
                    openMemberProfile(member, true, false);
                }
                return;
            } else {
                openMemberProfile(member, true, false);
                return;
            }
        } else if (groupData[0] == 1) {
            ItemRow row = activity20.getMainApp().getGroupListManager().findMember(ChatTarget.parseId(dataManager.getGroupKey()));
            // Viewers of type 1 groups who lack admin rank see the profile only if the group list
            // has an expanded row for this id. Admins fall through to the menu below, and so do
            // types other than 1 and 3.
            boolean isNorInfo = row != null && row.isExpanded();
            if (!dataManager.isAdminRank()) {
                if (isNorInfo) {
                    openMemberProfile(member, true, false);
                }
                return;
            }
        }
        // build a menu
        HashList<Integer, String> menuItems = new HashList<>();
        // Your own entry never gets a menu. It opens your profile with chat enabled unless the
        // group status blocks it.
        if (member.getIndex() == dataManager.getSelectedIndex()) {
            if (groupStatus == 1) {
                ToastHelper.showMessageRes(MainApp.getInstance(), R.string.group_banned_hint);
                return;
            } else if (groupStatus == 2) {
                ToastHelper.showMessageRes(MainApp.getInstance(), R.string.group_approve_hint);
                return;
            }
            openMemberProfile(member, true, true);
            return;
        }
        menuItems.putLast(KEY.MORE_INFORMATION, activity.getStringRes(R.string.more_information));
        menuItems.putLast(KEY.MODIFY_REMARK, activity.getStringRes(R.string.edit_his_remark));
        // Insertion order is the menu order. The host's entry gets only the first two items.
        if (member.getIndex() == dataManager.getHostId()) {
            showMemberMenu(member, menuItems);
            return;
        }
        // Worked cases: a chair (level 2) gets more info, remark, cancel manager, remove. A banned
        // ordinary member gets more info, remark, remove, release ban. An unbanned ordinary member
        // gets more info, remark, set manager, remove, ban.
        boolean isBanned = dataManager.isMemberFlagged(member.getIndex());
        boolean isChair = member.getLevel() == 2;
        if (isChair) {
            menuItems.putLast(KEY.CANCEL_MANAGER, activity.getStringRes(R.string.cancel_manager));
        } else if (!isBanned) {
            menuItems.putLast(KEY.SET_MANAGER, activity.getStringRes(R.string.set_to_manager));
        }
        menuItems.putLast(KEY.REMOVE_FROM_GROUP, activity.getStringRes(R.string.remove_from_group));
        if (!isChair) {
            int call = isBanned ? R.string.release_ban : R.string.ban_group_speaking;
            menuItems.putLast(KEY.BAN_SPEAK, activity.getStringRes(call));
        }
        showMemberMenu(member, menuItems);
    }

    private void showMemberMenu(@NonNull final LevelItem member, final HashList<Integer, String> menuItems) {
        new CommonDialog.Builder(activity)
                .setCancelType(2).setListItems(menuItems)
                .setIndexListener(new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int keyIndex) {
                        // keyIndex is the KEY value stored with the chosen entry, not its row
                        // position.
                        switch (keyIndex) {
                        case KEY.MORE_INFORMATION:
                            openMemberProfile(member, true, true);
                            break;
                        case KEY.MODIFY_REMARK:
                            if (groupStatus == 1) {
                                ToastHelper.showMessageRes(MainApp.getInstance(), R.string.group_banned_hint);
                                return;
                            } else if (groupStatus == 2) {
                                ToastHelper.showMessageRes(MainApp.getInstance(), R.string.group_approve_hint);
                                return;
                            }
                            // The remark dialog is pre-filled with the stored member name, or with
                            // the item label when that name is empty.
                            String name = dataManager.getMemberName(member.getIndex());
                            if (TextUtils.isEmpty(name)) {
                                name = member.getLabel();
                            }
                            GroupMemberManager.showEditRemarkDialog(activity20, dataManager.getGroupKey(), member.getIndex(), name);
                            break;
                        case KEY.SET_MANAGER:
                            setManager(member);
                            break;
                        case KEY.CANCEL_MANAGER:
                            cancelManager(member);
                            break;
                        case KEY.REMOVE_FROM_GROUP:
                            GroupMemberManager.showRemoveMemberDialog(activity20, dataManager.getGroupKey(), member.getIndex());
                            break;
                        case KEY.BAN_SPEAK:
                            // Without a network the choice is dropped silently. banMember reads
                            // the current flag at send time, so the same key both bans and
                            // releases.
                            if (!activity20.isNetworkReady()) return;
                            banMember(member.getIndex());
                            break;
                        default:
                            break;
                        }
                    }
                }).show();
    }

    /**
     * Colours only the member name inside the sentence. With a prefix of length 10 and the name
     * "Ann", the span covers characters 10 to 13, exclusive at both ends.
     */
    private void showTransferDialog(@NonNull final LevelItem member) {
        String name = member.getLabel();
        String transferTxt = activity20.getStringRes(R.string.transfer_host_to);
        String becomeTxt = activity20.getStringRes(R.string.you_will_become_normal_member);
        String content = transferTxt + name + becomeTxt;
        SpannableString transferContent = new SpannableString(content);
        transferContent.setSpan(new ForegroundColorSpan(
                ContextCompat.getColor(activity20, R.color.background_head_bar)),
                transferTxt.length(), transferTxt.length() + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        new CommonDialog.Builder(activity20).setCancelType(1)
                .setTitleSpan(transferContent).setConfirmButtonRes(R.string.transfer, new CommonDialog.ButtonClickListener() {
            @Override
            public boolean onClick(CommonDialog dialog) {
                if (!activity20.isNetworkReady()) return true;
                transferHost(member.getIndex());
                return true;
            }
        }).setCancelButton(new CommonDialog.ButtonClickListener() {

            @Override
            public boolean onClick(CommonDialog dialog) {
                return true;
            }
        }).show();
    }

    /**
     * Sub-command 25 carries the group id and the new host's index. Its reply is handled under
     * case 25, and only while in transfer mode.
     */
    private void transferHost(int newHostId) {
        ProcessPacket packet = ProcessPacket.createRequestTypeOne(25);
        packet.setParam1(ChatTarget.parseId(dataManager.getGroupKey()));
        packet.setValue35(newHostId);
        activity20.addTask(packet);
    }

    private void banMember(int memberId) {
        boolean isBanned = dataManager.isMemberFlagged(memberId);
        ProcessPacket packet = ProcessPacket.createRequestTypeOne(51);
        packet.setParam1(ChatTarget.parseId(dataManager.getGroupKey()));
        packet.setValue57(0, memberId);
        // Sends the opposite of the current flag, so a flagged member is released and an unflagged
        // one is banned.
        packet.setFlag62(0, !isBanned);
        activity20.addTask(packet);
    }

    /**
     * Your own entry goes to your own information screen. Anyone else gets a detail screen keyed
     * by the member key, carrying the group key, a display name (the remark, or the label when
     * empty), whether chat is shown, and whether the member is the host.
     */
    private void openMemberProfile(@NonNull LevelItem member, boolean showMoreInfo, boolean showChat) {
        if (member.getIndex() == dataManager.getSelectedIndex()) {
            ActivitySwitcher.switchToMyInformation(activity20);
        } else {
            ReportState state = new ReportState(member.getKey());
            if (showMoreInfo) {
                state.setLevel(1);
                state.setSummary(dataManager.getGroupKey());
                String remark = dataManager.getMemberName(member.getIndex());
                state.setTag(TextUtils.isEmpty(remark) ? member.getLabel() : remark);
                state.setVisible(showChat);
                boolean isAdmin = member.getIndex() == dataManager.getHostId();
                state.setEnabled(isAdmin);
                state.setPinned(true);
                // Stores this view's groupKey field, not the manager's key, so it is null if
                // setGroupKey was never called.
                MainApp.getInstance().dataDir = groupKey;
                MainApp.getInstance().appFlags = SendFriendApplyActivity.APPLY_SOURCE_3;
            }
            ActivitySwitcher.openFriendDetail(activity20, state);
        }
    }

    /**
     * Sub-command 18 with value 2 asks for manager rank; cancelManager sends the same request with
     * 0. A non-zero result code in the reply shows a failure message.
     */
    private void setManager(@NonNull LevelItem member) {
        String groupKey = dataManager.getGroupKey();
        if (TextUtils.isEmpty(groupKey)) {
            return;
        }
        LinkedList<Integer> memberIds = new LinkedList<>();
        memberIds.add(member.getIndex());
        ProcessPacket packet = ProcessPacket.createRequestTypeOne(18);
        packet.setValue29(2);
        int[] groupData = new int[2];
        ChatTarget.parseHashKeyInto(groupKey, groupData);
        packet.setParam1(groupData[1]);
        packet.setIdList(memberIds);
        activity20.addTask(packet);
    }

    private void cancelManager(@NonNull LevelItem member) {
        String groupKey = dataManager.getGroupKey();
        if (TextUtils.isEmpty(groupKey)) {
            return;
        }
        ProcessPacket packet = ProcessPacket.createRequestTypeOne(18);
        packet.setValue29(0);
        int[] groupData = new int[2];
        ChatTarget.parseHashKeyInto(groupKey, groupData);
        LinkedList<Integer> memberIds = new LinkedList<>();
        memberIds.add(member.getIndex());
        packet.setParam1(groupData[1]);
        packet.setIdList(memberIds);
        activity20.addTask(packet);
    }

    /**
     * With an empty group key nothing is requested. For a type 1 group on a reusable view, it
     * shows the loading bar, queues the info request, an object info message and commands 47 and
     * 50, and may then queue the info request again through the toggle.
     */
    @Override
    public void onResumeView() {
        super.onResumeView();

        String groupKey = dataManager.getGroupKey();
        if (TextUtils.isEmpty(groupKey)) {
            return;
        }

        int[] groupData = new int[2];
        ChatTarget.parseHashKeyInto(groupKey, groupData);
        if (isReusable()) {
            loadingBar.setVisibility(View.VISIBLE);
            requestGroupInfo(groupData[0], groupData[1]);
            if (groupData[0] == 1) {
                activity20.addTask(ObjectInfoMessage.createWithText(0, groupKey));
                ProcessPacket.sendCmd47(activity20, groupData[1]);
                ProcessPacket.sendCmd50(activity20, groupData[1]);
            }
        }

        // The first resume sees the counter at 0 and requests again; the second sees 1 and skips.
        // The pattern alternates from there.
        if (toggleRefreshFlag()) {
            requestGroupInfo(groupData[0], groupData[1]);
        }
    }

    // true on every other call
    private boolean toggleRefreshFlag() {
        // Sequence: 0 returns true and leaves 1; 1 returns false and leaves 2; the modulo folds 2
        // back to 0 on the next call. The counter therefore never grows without bound.
        refreshToggle %= 2;
        return refreshToggle++ == 0;
    }

    /**
     * Returns the manager's sort type, where 1 means transfer mode, or 0 once the manager has been
     * released.
     */
    public int getRole() {
        if (dataManager != null) {
            return dataManager.getSortType();
        }
        return 0;
    }

    public void setSelectedIndex(int index) {
        dataManager.setSelectedIndex(index);
    }

    public void search(String hashkey) {
        dataManager.onMemberDelete(hashkey);
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setGroupStatus(byte status) {
        this.groupStatus = status;
    }

    /**
     * Only true has an effect: it switches the manager into transfer mode (sort type 1). The title
     * reflects that only if it happens before onCreateView.
     */
    public void notifyDataChanged(boolean limitCallBack) {
        if (limitCallBack) {
            dataManager.setSortType(1);
        }
    }

    /**
     * Type 3 groups use a member query and type 1 groups a type-one request, both with sub-command
     * 7. Any other type sends nothing.
     */
    private void requestGroupInfo(int objectId, int id) {
        ProcessPacket packet = null;
        if (objectId == 3) {
            packet = ProcessPacket.createMemberQuery(7);
        } else if (objectId == 1) {
            packet = ProcessPacket.createRequestTypeOne(7);
        }
        if (packet != null) {
            packet.setParam1(id);
            packet.setFlag7(true);
            activity20.addTask(packet);
        }
    }

    @Override
    protected void registerCallbacks() {
        // Packets whose first parameter does not match the id in the manager's key are ignored, so
        // replies for other groups never touch this list.
        registerHandler(11, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                if (dataManager == null) {
                    return;
                }
                ProcessPacket packet = ProcessPacket.fromBundle(msg.getData());
                int id = packet.getParam1();
                String groupKey = dataManager.getGroupKey();
                if (groupKey == null || ChatTarget.parseId(groupKey) != id) {
                    return;
                }
                switch (packet.getSubCMD()) {
                case 8:
                    if (packet.isFlag5()) {
                        loadingBar.setVisibility(View.GONE);
                        if (dataManager.getSortType() != 1) {
                            // The && binds tighter than ||, so menu item 1 is shown when either
                            // the type is 1 with value 4, or the value is 3 with any type. Outside
                            // transfer mode, every other combination hides it.
                            if (packet.getType() == 1 && packet.getValue26() == 4
                                    || packet.getValue26() == 3) {
                                activity20.launchProxy().setItem(1, true, R.drawable.btn_menu);
                            } else {
                                activity20.launchProxy().setItemVisible(1, false);
                            }
                        }
                    }
                    ItemRow row = activity20.getMainApp().getGroupListManager().findMember(ChatTarget.parseId(dataManager.getGroupKey()));
                    boolean isNorGroupInfo = row != null && row.isExpanded();
                    GroupNode groupNode = (GroupNode) activity20.getMainApp().getFriendGroupManager().getItem(ChatTarget.parseId(dataManager.getGroupKey()));
                    // Menu item 0 is enabled if either the group list manager has an expanded row or the
                    // friend group manager holds a group node that is not hidden for this id.
                    boolean isHaveGroupInfo = isNorGroupInfo || groupNode != null && !groupNode.isHidden();
                    activity20.launchProxy().setItemVisible(0, isHaveGroupInfo);
                    // The packet is applied first, then the adapter is refreshed and all groups
                    // expanded, so new members appear expanded.
                    dataManager.applyGroupPacket(packet, true);
                    if (expandableAdapter != null) {
                        expandableAdapter.notifyDataSetChanged();
                        expandableAdapter.expandAllGroups();
                    }
                    break;
                case 18:
                    if (packet.getValue12() != 0) {
                        activity20.showMessageRes(R.string.modify_fail);
                    }
                    break;
                case 25:
                    boolean isSuccess = packet.getValue12() == 0;
                    // Outside transfer mode this reply is ignored. In transfer mode, success opens
                    // the group info screen and closes this one, and the reply text is shown
                    // whether or not the transfer succeeded.
                    if (dataManager.getSortType() == 1) {
                        if (isSuccess) {
                            ActivitySwitcher.switchToNorGroupInfo(activity20, groupKey);
                            activity20.onBackPressed();
                        }
                        activity20.showMessage(packet.getText48());
                    }
                    break;
                case 43:
                    String notifyMsg = packet.getValue82();
                    // The notice text is shown only while this activity is the current one.
                    if (activity.isCurrentActivity()) {
                        activity20.showMessage(notifyMsg);
                    }
                    break;
                case 46:
                    String msg2 = packet.getText48();
                    AppLogger.logFatal("debugTest", "GroupMemberView,onBackGroundMsg, " + msg2);
                    if (!TextUtils.isEmpty(msg2)) {
                        activity20.showMessage(msg2);
                    }
                    break;
                default:
                    break;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // release runs on the adapter before the reference is dropped. The manager is reset and
        // then nulled, which the null checks in the click and message handlers guard against.
        super.onDestroyView();
        activity20 = null;
        if (expandableAdapter != null) {
            expandableAdapter.release();
        }
        expandableAdapter = null;
        if (dataManager != null) {
            dataManager.onReset();
        }
        dataManager = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every id, including unhandled ones, so no menu item falls through to
        // other handlers.
        switch (item.getItemId()) {
        case R.id.item_first:
            StatisticsHelper.reportCount(10189, 0);
            activity20.enterSearch();
            break;
        case R.id.item_second:
            StatisticsHelper.reportCount(10183, 0);
            ActivitySwitcher.switchToSelectMember(activity20, new NormalGroupAddMemberItem(dataManager.getGroupKey()));
            break;
        case android.R.id.home:
            // Empties the member map before leaving through the activity's back handling.
            dataManager.getMemberMap().clear();
            activity20.onBackClicked();
            break;
        default:
            break;
        }
        return true;
    }
}
