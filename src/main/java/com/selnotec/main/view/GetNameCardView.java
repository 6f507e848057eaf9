/*
 * Lets the user pick contacts or groups and send them as a name card into one chat, identified by
 * targetId. The constructor builds a FriendSpManager selector and two tree views over it. It also
 * registers selector listeners that use adapter and cardActivity, so attachActivity must run
 * before they fire. onCreateView adds two tabs whose pages come from createView, then wires the
 * selection, confirm, search and item-click callbacks on the activity. Confirm builds a
 * ChatRequest from the selector's summary and queues it, at most one send per elapsed second.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.GetNameCardActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.activity.base.BaseActivityWithSelection;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.MemberSearchRecyclerAdapter;
import com.selnotec.main.adapter.ViewPagerAdapter;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.chatMsg.MessageQueue;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.FriendSpManager;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.processPM.SearchPM;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.GroupItem;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.TabViewPager;

public class GetNameCardView extends BaseView implements ViewPagerAdapter.ItemViewFactory {
    public GetNameCardView(){
        setLayoutRes(R.layout.get_name_card);

        // selector holds the picked items and the search results and is shared by both trees, the
        // search adapter and the send path.
        selector = new FriendSpManager();
        personTree = NameCardSelectTreeView.create(selector);
        groupTree = NameCardGroupSelectTreeView.create(this, selector.getTransponderSps());

        registerListeners();
    }

    private void registerListeners(){
        // A "1/" change refreshes the person tree. A "3/" change refreshes the search list and
        // hides results, and its item change scrolls to a member. A "2/" change lets the activity
        // prepare a refresh.
        selector.setListener("1/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean hasMoreData) {
                personTree.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int operation, int index, String key) {
            }
        });

        selector.setListener("3/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean changed) {
                adapter.notifyDataSetChanged();
                cardActivity.hideResults();
            }

            @Override
            public void onItemChanged(int start, int end, String data) {
                adapter.scrollToMember(data);
            }
        });

        selector.setListener("2/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean changed) {
                cardActivity.canPrepareRefresh();
            }

            @Override
            public void onItemChanged(int start, int end, String data) {
            }
        });
    }

    public static GetNameCardView newInstance(BaseActivity activity){
        GetNameCardView view = new GetNameCardView();

        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);

        // The cast throws ClassCastException for any host other than GetNameCardActivity.
        // currentUser may be null, which sendNameCard turns into sender id -1.
        cardActivity = (GetNameCardActivity)activity;
        currentUser = cardActivity.getMainApp().getUserViewData();

        personTree.bindActivity(cardActivity);
        groupTree.setActivity(cardActivity);

        // The adapter must exist before onCreateView, because bindActivityCallbacks attaches the
        // item click listener to it.
        adapter = new MemberSearchRecyclerAdapter(cardActivity, selector);
        cardActivity.setAdapter(adapter);

        selector.registerMessageHandlers(cardActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        super.onCreateView(inflater, container, state);

        personTree.createView(inflater);
        groupTree.createView(inflater);

        tabViewPager = (TabViewPager)rootView.findViewById(R.id.tabViewPager);
        final HashList<Integer, String> tabData = createTabs();
        pagerAdapter = new ViewPagerAdapter();
        // Keys 0 and 1 become the page keys passed back to createView, and the values become the
        // tab titles in the same order.
        pagerAdapter.setData(tabData.keys(), this);

        tabViewPager.setAdapter(pagerAdapter);
        tabViewPager.updateTabs(tabData.values());

        bindActivityCallbacks();
        return rootView;
    }

    private HashList<Integer, String> createTabs(){
        HashList<Integer, String > data = new HashList<>();

        GetNameCardActivity activity = this.cardActivity;
        data.putLast(0, activity.getStringRes(R.string.name_card_person));
        data.putLast(1, activity.getStringRes(R.string.name_card_group));

        return data;
    }

    @Override
    public void onShow() {
        super.onShow();

        // Hands the selector's current picks to the activity each time the view is shown.
        cardActivity.setSelectedItems(selector.getSpItems());
    }

    @Override
    public void onResumeView() {
        // A view that is not reusable skips the reload and the member query.
        if(!isReusable()){
            return;
        }

        selector.requestTransponderList(cardActivity);

        // 判断用户和转发人员是否为公司同事
        int array[] = ChatTarget.parseHashKey(targetId);
        if(array[0] != 0){
            return;
        }
        ProcessPacket ProcessMemberQuery = ProcessPacket.createMemberQuery(35);
        ProcessMemberQuery.setValue42(1);
        ProcessMemberQuery.setValue43(0, array[1]);

        cardActivity.addTask(ProcessMemberQuery);
    }

    // 处理界面事件
    private void bindActivityCallbacks(){
        cardActivity.showEnterpriseTip(30);

        // 处理选择事件
        cardActivity.setSelectionInterceptor(new BaseActivityWithSelection.SelectionInterceptor() {
            @Override
            public boolean onBeforeSelect(BaseViewData target, boolean isSelect, boolean canSpItemSelect) {
                // When the third argument is true, the selection is refused with a message that
                // includes the activity's maximum count. Items failing canSelect are also refused.
                // An accepted item first refreshes all tabs and notifies the selector.
                if (canSpItemSelect) {
                    GetNameCardActivity activity = GetNameCardView.this.cardActivity;
                    activity.showMessage(String.format(activity.getStringRes(R.string.once_max_send_name_card)
                            , activity.getMaxSelectionCount()));
                    return false;
                }

                if(!canSelect(target)){
                    return false;
                }

                selector.refreshAllTabs();
                selector.onSpItemChanged(target);

                return true;
            }
        });

        // 确定按钮
        cardActivity.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes after the click whether or not the network was ready and
                // whether or not sendNameCard sent anything.
                if(cardActivity.isNetworkReady()) {
                    sendNameCard();
                }

                cardActivity.onBackClicked();
            }
        });

        // 搜索框文字变化和清空事件
        cardActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence sequence, int start, int before, int count) {
                // Empty text clears the search results and hides them; any other text is sent as a
                // keyword search.
                if (TextUtils.isEmpty(sequence.toString())) {
                    selector.clearFriendSps();
                    cardActivity.hideResults();
                    return;
                }

                searchByKeyword(sequence.toString());
            }

            @Override
            public void onSearchCleared() {
                selector.clearFriendSps();
                adapter.notifyDataSetChanged();
            }
        });

        // 绑定条目点击事件
        adapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                GetNameCardActivity activity = GetNameCardView.this.cardActivity;
                // The position indexes into selector.getFriendSps(), so the adapter must list
                // items in that same order.
                activity.toggleItem((BaseViewData)selector.getFriendSps().getAt(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                cardActivity.onBackClicked();
                break;
            case R.id.item_first:
                selector.clearFriendSps();
                // Clears old results before entering search mode.
                cardActivity.enterSearch();

                break;
        }

        return true;
    }

    // 成员选择的限制逻辑：非公开群不允许选择
    private boolean canSelect(BaseViewData item){
        // Only groups are checked: a group whose getMemberCount() is not 3 is refused with the
        // not-public message, and every other item passes.
        if(item instanceof GroupItem){
            GroupItem group = (GroupItem)item;
            if (group.getMemberCount() != 3) {
                cardActivity.showMessageRes(R.string.group_not_public);
                return false;
            }
        }

        return true;
    }

    private void sendNameCard(){
        ChatRequest request = ChatRequest.forTarget(targetId);
        // -1 stands as the sender id when no user data is loaded.
        int fromId = currentUser != null ? currentUser.getIndex() : -1;

        long curTime = TimeUtil.getElapsedSeconds();

        // With cmdDelay 100, a send at 100 is refused, while one at 101 goes ahead and stores 101.
        // cmdDelay starts at 0, so the first send passes once the clock reaches 1.
        if(curTime - cmdDelay < 1) {
            cardActivity.showMessage(cardActivity.getStringRes(R.string.please_slow_send_speed));
            return;
        }
        cmdDelay = curTime;

        // 设置名片信息
        ChatMsgViewData msg = new ChatMsgViewData(cardActivity.getMainApp());

        msg.setSenderUid(fromId);
        msg.setReadOnly(true);
        // The message text is the selector's summary of all picked items, so one message carries
        // every chosen card.
        msg.setPlainText(selector.buildSpSummary());

        ChatMsgManager2 chatManager = cardActivity.getMainApp().getChatMessageManager();
        // In snapchat mode the message is marked with setPlaying(true) and carries the store's
        // delay, as a string, in its sender id.
        if (chatManager.isSnapchatMode()) {
            msg.setPlaying(true);
            msg.setSenderId(String.valueOf(chatManager.getSnapChatStore().getDelay()));
        }

        int cmdValue = 0;
        // Index 0 gets the message date, formatted as yyyy.MM.dd and passed through
        // MessageQueue.parseDigits. The count is then set to 1, and the message goes in at index 0
        // before pack.
        request.addIndexedInt(cmdValue++, MessageQueue.parseDigits(TimeUtil.formatSeconds(
                msg.getMsgTime(), "yyyy.MM.dd")));

        cmdValue = 1;
        request.setCount(cmdValue++);

        int i = 0;
        request.setMessage(i++, msg);

        request.pack();

        cardActivity.addTask(request);
    }

    public FriendSpManager getSelector(){
        return selector;
    }

    // 根据关键字查找内容
    private void searchByKeyword(final String text){
        // Sub-command 5 keyword search with setMyDeviceNeed(false).
        final SearchPM searchPM = SearchPM.forSubCmd(5);
        searchPM.setSearchString(text);
        searchPM.setMyDeviceNeed(false);
        cardActivity.addTask(searchPM);
    }

    public void setTargetId(final String targetId){
        this.targetId = targetId;
    }

    @Override
    protected void registerCallbacks() {
        super.registerCallbacks();

        this.registerHandler(11, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessPacket pcPM = ProcessPacket.fromBundle(msg.getData());

                int subCMD = pcPM.getSubCMD();
                switch (subCMD) {
                    // Reply to the member query from onResumeView: each returned id is compared
                    // with the target's parsed id, and a match is only logged.
                    case 35:
                        if(currentUser == null){
                            return;
                        }

                        int cnt = pcPM.getValue42();
                        int id = ChatTarget.parseId(targetId);

                        for (int k = 0; k < cnt; k++) {
                            int TrasmitId = pcPM.getValue43(k);
                            // 判断用户是否为公司同事
                            if (id == TrasmitId) {
                                AppLogger.logVerbose("zxr GetNameCardView(onBackGroundMsg) : "
                                        + "isInSameCompany="+isInSameCompany);
                            }
                        }

                        break;
                }
            }
        });
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();

        // Resets the app's image list manager when this view is released.
        activity.getMainApp().getImageListManager().reset();
    }

    @Override
    public BaseView createView(int position, Object key) {
        // Keys are the Integer tab keys from createTabs; any other key gets a transparent
        // placeholder view.
        switch ((Integer)key) {
            case 0:
                return personTree;
            case 1:
                return groupTree;
        }

        return create(activity, R.layout.act_transparent);
    }

    private GetNameCardActivity cardActivity = null;
    /**
     * Chat hash key for the destination; setTargetId must run before onResumeView and sendNameCard
     * parse it.
     */
    private String targetId = null;
    private boolean isInSameCompany = true;
    private UserViewData currentUser = null;
    /**
     * Elapsed-second time of the last accepted send.
     */
    private long cmdDelay = 0;

    private NameCardSelectTreeView personTree = null;
    private NameCardGroupSelectTreeView groupTree = null;
    private FriendSpManager selector = null;
    private MemberSearchRecyclerAdapter adapter = null;

    private TabViewPager tabViewPager = null;
    private ViewPagerAdapter pagerAdapter = null;
}
