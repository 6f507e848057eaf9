package com.selnotec.main.view;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.CCExpListView;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.adapter.ChatMsgAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.chatMsg.TextSelection;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.processPM.RecordQueryMessage;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.widget.CCResizeLayout;
import com.selnotec.main.widget.bar.ChatFootBar;
import com.selnotec.main.widget.menu.optionmenu.MsgLongClickMenu;
import com.yun.qiao.iminc.R;

/**
 * The chat screen's view: the messages of the current chat (ChatMsgAdapter over the groups of
 * ChatMsgManager2) above the input bar (ChatFootBar). Pulling at the top loads older messages.
 */
@ViewLayoutId(R.layout.chat_view)
public class ChatView extends BaseView {

    /** The scroll state of the message list (AbsListView.OnScrollListener.SCROLL_STATE_*). */
    public static int chatViewListScrollState = 0;

    /** Receives the result of a voice to text request (JSON text). */
    public interface PathCallback {
        void onPath(String response);
    }

    private static PathCallback pathCallback = null;

    private ChatActivity chatActivity = null;
    private CCResizeLayout resizeLayout = null;
    private CCExpListView listView = null;
    private ProgressBar loadingView = null;
    private ChatMsgAdapter adapter = null;
    private ChatFootBar footBar = null;
    private MsgLongClickMenu optionMenu = null;
    private boolean interceptTouch = false;
    private boolean busy = false;
    private boolean lastItemVisible = false;

    public static ChatView newInstance(ChatActivity activity) {
        ChatView view = new ChatView();
        view.attachActivity(activity);
        return view;
    }

    public static void registerPathCallback(PathCallback callback) {
        pathCallback = callback;
    }

    @Override
    public void attachActivity(BaseActivity act) {
        super.attachActivity(act);
        chatActivity = (ChatActivity) act;
        ChatMsgManager2 manager = act.getMainApp().getChatMessageManager();
        View root = getView();
        resizeLayout = (CCResizeLayout) root.findViewById(R.id.chat_root);
        listView = (CCExpListView) root.findViewById(R.id.chat_list);
        loadingView = (ProgressBar) root.findViewById(R.id.chat_loading);
        if (adapter == null) {
            adapter = new ChatMsgAdapter(act);
        }
        adapter.setListView(listView);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                long pos = listView.getExpandableListPosition(position);
                if (ExpandableListView.getPackedPositionType(pos) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    return false;
                }
                Object item = adapter.getChild(ExpandableListView.getPackedPositionGroup(pos),
                        ExpandableListView.getPackedPositionChild(pos));
                if (!(item instanceof ChatMsgViewData)) {
                    return false;
                }
                showOptionMenu((ChatMsgViewData) item, null);
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                chatViewListScrollState = scrollState;
                if (scrollState == SCROLL_STATE_IDLE && listView.getFirstVisiblePosition() == 0
                        && adapter.getItemCount() > 0 && adapter.startRefresh()) {
                    adapter.requestMoreMessages();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        manager.setChatActHashCode(act.hashCode());
        manager.setAdapter(adapter);
        manager.registerMsgHandlers(act);
        if (footBar == null) {
            footBar = new ChatFootBar(this);
            // after the manager's: an object's data (2 sub 3) has given the chat its name then, where
            // the chat opened without one (from a notification: the service sends the chat's own)
            registerHandler(2, new CmdRouter.CmdListener() {
                @Override
                public void onMessage(Message msg) {
                    refreshHeader();
                }
            });
            // the operate right answered (after BaseActivity keeps it; the tools asked it when built): the tools
            // follow it, Send file with them
            registerHandler(8, new CmdRouter.CmdListener() {
                @Override
                public void onMessage(Message msg) {
                    if (ProcessMessage.fromBundle(msg.getData()).getSubCMD() == 30) {
                        footBar.initToolItems();
                    }
                }
            });
        }
    }

    @Override
    protected void registerCallbacks() {
        // once: ChatActivity attaches its view twice (newInstance, then restoreLoginState)
        if (footBar != null) {
            return;
        }
        // The members chosen on the @ list go into the input (ChatRequest.dispatchToActivity).
        registerHandler(7, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ChatRequest packet = ChatRequest.fromBundle(msg.getData());
                if (packet.getSubCMD() == 60 && footBar != null) {
                    footBar.insertSpans(packet);
                }
            }
        });
        registerHandler(61, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                if (pathCallback != null) {
                    pathCallback.onPath(RecordQueryMessage.fromBundle(msg.getData()).getResultString());
                }
            }
        });
    }

    public ChatFootBar getFootBar() {
        return footBar;
    }

    public String getHashKey() {
        return activity.getMainApp().getChatMessageManager().getSessionKey();
    }

    /** The title bar's button opens the chat's details. */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.id.item_first) {
            // a group's chat opens the group's own details (as the web files screen picks them by type)
            int type = com.selnotec.main.objects.ChatTarget.parseType(getHashKey());
            if (type == 1) {
                com.selnotec.main.activity.ActivitySwitcher.switchToNorGroupInfo(activity, getHashKey());
            } else if (type == 2) {
                com.selnotec.main.activity.ActivitySwitcher.switchToDisGroupDetail(activity, getHashKey());
            } else {
                com.selnotec.main.activity.ActivitySwitcher.switchToChatDetail(activity,
                        activity.getMainApp().getChatMessageManager().getChatName(), getHashKey());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The title: the chat's name. */
    public void refreshHeader() {
        String name = activity.getMainApp().getChatMessageManager().getChatName();
        chatActivity.setTitleText(TextUtils.isEmpty(name) ? "" : name);
    }

    /**
     * The messages the manager holds for the current chat are shown; a screen that opens on them (the chat
     * already current: preSwitchToChat asks no jump of the service) or asked to (auto scroll) shows the newest.
     */
    public void initLocalData() {
        ChatMsgManager2 manager = activity.getMainApp().getChatMessageManager();
        boolean opening = adapter.getMsgCollection() != manager.getCurrentMsgList();
        adapter.reloadMessages();
        if (opening || manager.isAutoScroll()) {
            adapter.jumpToLastDelayed(true);
        }
        refreshHeader();
    }

    public void refreshAdapterData() {
        adapter.notifyDataSetChanged();
    }

    public void setAdapterRefreshing(boolean refreshing) {
        if (refreshing) {
            adapter.startRefresh();
        } else {
            adapter.finishRefresh(false);
            // The "new messages" hint's tap: the list goes to its newest row and the hint goes.
            adapter.jumpToLast(true, 0);
            resetScrollFlag();
        }
    }

    public void setListVisible(boolean visible) {
        listView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** The input bar shows again (after a snapchat message or a restart). */
    public void refreshChatBar() {
        footBar.refreshMode();
        refreshHeader();
    }

    public void refreshBottomBar() {
        footBar.setSnapChatVisible(activity.getMainApp().getChatMessageManager().isSnapchatMode());
    }

    /** Back from a hidden (snapchat) state: the list and input show the chat again. */
    public void onSendMsgFail() {
        ChatMsgManager2 manager = activity.getMainApp().getChatMessageManager();
        manager.setTempHidden(false);
        setListVisible(true);
        setBarVisible(false);
        adapter.notifyDataSetChanged();
    }

    /** A message was sent again from its menu: the list goes to its end. */
    public void onSendMsgSuccess(ChatMsgViewData message) {
        adapter.jumpToLast(true, 0);
    }

    /** Closes an open face, tool or record panel; false when none was open. */
    public boolean dismissChatBarIfShown() {
        if (footBar != null && footBar.isPanelShown()) {
            footBar.setMode(-1);
            return true;
        }
        return false;
    }

    public TextSelection getChatBarItem() {
        return footBar.getDraft();
    }

    public void setChatBarItem(TextSelection item) {
        footBar.setDraft(item);
    }

    /** Hides (true) or shows the input bar. */
    public void setBarVisible(boolean hide) {
        getView().findViewById(R.id.chat_foot).setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /** The "new messages" hint shows while the last message is out of sight. */
    public void setLastItemVisible(boolean visible) {
        lastItemVisible = visible;
        footBar.setNotReadVisible(visible);
    }

    public void resetScrollFlag() {
        lastItemVisible = false;
        footBar.setNotReadVisible(false);
    }

    public boolean isResizeLayoutShown() {
        return resizeLayout.isSoftInputShown();
    }

    public void setInterceptTouch(boolean intercept) {
        interceptTouch = intercept;
        listView.setEnabled(!intercept);
    }

    public void setBackEnabled(boolean enabled) {
        chatActivity.setLeftIconVisible(enabled);
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
        showLoading(busy);
    }

    public void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** While a panel of the foot bar (height dp) opens, the list keeps its newest row in sight delay ms on. */
    public void setLoading(boolean loading, int height, int delay) {
        if (loading) {
            adapter.jumpToLast(true, delay);
        }
    }

    /** The first count avatars of the chat's members are loaded for the list. */
    public void getHeadLoader(int count) {
        adapter.notifyDataSetChanged();
    }

    public void hideKeyboardPanel() {
        footBar.setMode(-1);
    }

    public void stopVoiceRecognition() {
        if (footBar != null && footBar.isRecording()) {
            footBar.finishRecord();
        }
    }

    /** Recording was cancelled: the input shows again. */
    public void cancelSend() {
        stopVoiceRecognition();
        footBar.setMode(-1);
    }

    /** The menu of a message (copy, forward, recall, delete...), with link when one was pressed. */
    public void showOptionMenu(ChatMsgViewData message, String link) {
        dismissOptionMenu();
        optionMenu = MsgLongClickMenu.create(chatActivity, message, link, true);
        optionMenu.show();
    }

    public void dismissOptionMenu() {
        if (optionMenu != null) {
            optionMenu.dismiss();
            optionMenu = null;
        }
    }

    /** The chat screen goes to the background or closes. */
    public void onLeave() {
        dismissOptionMenu();
        stopVoiceRecognition();
        footBar.hideSoftInput();
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();
        // the chat is released when the user leaves it (back: release on switch out); a screen closed under
        // a new one of its chat (clearStack, then preSwitchToChat: the picture flows) leaves it to that one
        if (activity.isReleaseOnSwitchOut()) {
            activity.getMainApp().getChatMessageManager().releaseAllResource(activity.hashCode());
        }
        adapter.release();
    }
}
