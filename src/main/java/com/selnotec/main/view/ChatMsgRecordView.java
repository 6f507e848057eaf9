/*
 * Shows the message history of one chat session as an expandable list and fetches older or newer
 * messages from the backend when the user drags past the top or bottom. The static factory and
 * attachActivity must run before onCreateView, because the view lookups bind the adapter built
 * there. Scrolling starts a pull through beginPullRefresh, pullToRefresh and requestMessages.
 * resetPull ends the pull, either from a 6-second timeout or when called from outside.
 * Long-pressing a message opens a menu, and multi-select mode shows a bottom bar that quotes,
 * copies, forwards, saves as memo or deletes the cached selection. onReleaseView detaches the
 * listeners and nulls every held reference.
 */
package com.selnotec.main.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.CCExpListView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatMsgRecordActivity;
import com.selnotec.main.adapter.ChatMsgRecordAdapter;
import com.selnotec.main.chatMsg.ChatMsgGroupList;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.chatMsg.ChatMsgRecordManager;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CCTransmit;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ImageUtil;
import com.selnotec.main.misc.MessageCopyHelper;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.misc.audio.VoiceSpanHelper;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.serialization.selectMember.transponder.TransponderMsgItem;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.menu.ChatMsgRecordMenu;
import com.selnotec.main.widget.newDialog.ButtonOrientation;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.ArrayList;

/**
 * Implements the voice-span listener so that span changes only trigger an adapter refresh in
 * onSpanChanged.
 */
public class ChatMsgRecordView extends BaseView implements VoiceSpanHelper.ViewListener {

    /**
     * Same object as the base activity, cast to the concrete type in attachActivity; it is null
     * after onReleaseView, so callbacks that arrive later must not touch it.
     */
    private ChatMsgRecordActivity activity = null;
    private CCExpListView listView = null;

    /**
     * Holds the session key, the sequence bounds and the cache of selected messages; most handlers
     * in this class read their data from it.
     */
    private ChatMsgRecordManager recordModel = null;
    /**
     * Reassigned from recordModel.getMsgGroups() before each use, so it is never read as a
     * separate copy of the groups.
     */
    private ChatMsgGroupList msgQuery = null;
    private ChatMsgRecordAdapter adapter = null;

    /**
     * Created on the main looper in initData; its messages carry an "index" extra that is turned
     * into a list selection.
     */
    private Handler handler = null;
    private Runnable scrollRunnable = null;
    /**
     * Posted on the list with a 6000 ms delay at each pull start; it calls resetPull so the list
     * cannot stay stuck in the pulling state if no reply arrives.
     */
    private Runnable timeoutRunnable = null;

    private LinearLayout menuLayout = null;

    private TextView quoteButton = null;
    private TextView copyButton = null;
    private TextView transmitButton = null;
    private TextView memoButton = null;
    private TextView deleteButton = null;
    private TextView thoroughDeleteButton = null;

    private String fingerPrint = null;

    /**
     * 0 when idle and 1 while a request is outstanding; beginPullRefresh does nothing unless it is
     * 0, and resetPull sets it back to 0.
     */
    private int pullState = 0;
    /**
     * Last scroll state seen by onScrollStateChanged; the next call and onScroll both compare
     * against it.
     */
    private int scrollState = 0;

    /**
     * Set to 1 by the scroll listener just before a pull begins and cleared only by resetPull, so
     * one gesture cannot start a second pull.
     */
    private int pullingFlag = 0;
    // 0表示往下拉，1表示往上拉
    private int pullDirection = -1;
    /**
     * Number of cached messages before a pull toward older messages; resetPull uses the difference
     * to keep the reading position.
     */
    private int countBeforePull = 0;

    private RelativeLayout watermarkLayout = null;


    /**
     * Only selects the layout; the model, adapter and listeners are created in attachActivity and
     * onCreateView.
     */
    public ChatMsgRecordView() {
        setLayoutRes(R.layout.chat_msg_record_view);
    }


    /**
     * 创建实例并与activity绑定
     * @param activity 传入activity实例
     * @return 传出本实例
     */
    public static ChatMsgRecordView create(BaseActivity activity) {
        // The fields start empty; attachActivity fills the model and adapter that onCreateView
        // needs later.
        ChatMsgRecordView v = new ChatMsgRecordView();
        v.attachActivity(activity);
        return v;
    }


    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);

        // Throws ClassCastException if the activity passed in is not a ChatMsgRecordActivity.
        this.activity = (ChatMsgRecordActivity)activity;
        // 创建及初始化成员变量
        recordModel = new ChatMsgRecordManager();
        // The model keeps a reference back to this view so it can call refresh, resetPull or
        // notifyDataChanged when data arrives.
        recordModel.setRecordView(this);
        recordModel.registerMsgListeners(activity);

        // The adapter and the model share one recordModel, so selection changes made through the
        // model appear on the next notifyDataSetChanged.
        adapter = new ChatMsgRecordAdapter(this.activity, recordModel);
        msgQuery = new ChatMsgGroupList();
		
		// Registered under a fixed key that onReleaseView removes; the adapter null check covers a
		// callback that arrives after release.
		this.activity.getMainApp().getWebFileListManager().setListener("notify_msg_record", new ConfirmDialogs.DataChangeListener(){
			@Override
			public void onDataChanged(boolean success)
			{
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}

			@Override
			public void onItemChanged(int type, int sort, String key) {
			}
		});
		
		// Same pattern as above for short-video updates, removed under the same key in
		// onReleaseView.
		this.activity.getMainApp().getShortVideoManager().setListener("video_notify_msg_record", new ConfirmDialogs.DataChangeListener() {
			@Override
			public void onDataChanged(boolean b) {
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}

			@Override
			public void onItemChanged(int type, int sort, String key) {
			}
		});
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The lookups below all read rootView after the base call.
        super.onCreateView(inflater, container, savedInstanceState);

        // 消息记录列表
        listView = (CCExpListView) rootView.findViewById(R.id.rec_pull_list);
        // Passing null removes the default expand/collapse arrow from the group rows.
        listView.setGroupIndicator(null);

        menuLayout = (LinearLayout)rootView.findViewById(R.id.multiple_menu);

        transmitButton = (TextView)rootView.findViewById(R.id.multiple_transmit);
        copyButton = (TextView)rootView.findViewById(R.id.multiple_copy);
        quoteButton = (TextView)rootView.findViewById(R.id.multiple_quote);
        memoButton = (TextView)rootView.findViewById(R.id.multiple_memo);
        thoroughDeleteButton = (TextView)rootView.findViewById(R.id.multiple_thorough_delete);
        deleteButton = (TextView)rootView.findViewById(R.id.multiple_delete);

        // The adapter receives the list before it is installed as that list's adapter.
        adapter.setListView(listView);
        watermarkLayout = (RelativeLayout)rootView.findViewById(R.id.invisibleWaterMarkRl);

        listView.setAdapter(adapter);

        // initData must run before setupListeners, because a pull started by scrolling needs
        // timeoutRunnable, and resetPull needs handler.
        initData();
        setupListeners();

        return rootView;
    }

	@Override
	public void onResumeView()
	{
		super.onResumeView();
		// Makes the same call as attachListener.
		activity.getMainApp().getMiscCache().onActivityResume(activity);
	}

    public boolean isReady() {
        // Returns false before attachActivity and after onReleaseView, because recordModel is null
        // then.
        return (recordModel != null && recordModel.isReady());
    }

    private void initData() {
        // The session key is split into a type at index 0 and an id at index 1. Type 3 takes its
        // title from the friend-group label, type 0 from the friend's label value, and any other
        // type uses the current chat name.
        int[] hashInfo = ChatTarget.parseHashKey(recordModel.getSessionKey());
        String hashExplain;

        int targetType = hashInfo[0];
        if (targetType == 3) {

            GroupNode gNoe = activity.getMainApp().getFriendGroupManager().getViewItem(activity.getMainApp().getFriendGroupManager().getPosition(hashInfo[1]));
            hashExplain = gNoe.getLabel();

        } else if (targetType == 0) {

            SettingItem item = activity.getMainApp().getFriendListManager().getFriend(hashInfo[1]);
            hashExplain = item.getLabelValue();

        } else {

            hashExplain = activity.getMainApp().getChatMessageManager().getChatName();
        }

        activity.setTitleText(hashExplain);

        // A message with index 0 selects row 0, and any larger index n selects n-1; for example,
        // scrollToBottom on a 10-row list sends 10 and selects row 9, the last one.
        handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (listView != null) {
                    int toScrollPos = msg.getData().getInt("index");

                    if (toScrollPos > 0) {
                        listView.setSelection(toScrollPos - 1);
                    } else {
                        listView.setSelection(toScrollPos);
                    }
                }
            }
        };

        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                resetPull();
            }
        };

        UserViewData mine = activity.getMainApp().getUserViewData();
        if (mine != null) {
            // The watermark is drawn from the user's name and is only applied when a drawable is
            // returned.
            BitmapDrawable drawable = ImageUtil.createWatermarkDrawable(mine.getName(), true);
            if (drawable != null) {
                watermarkLayout.setBackgroundDrawable(drawable);
            }
        }
    }


    private void setupListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // True from touch-scroll until idle; a fling after a touch keeps it true, so onScroll
            // keeps tracking offsets while the list coasts.
            private boolean scrolling;

            private int lastFirstPosition;
            private int lastTop;
            private int lastBottom;
            private int lastHeight;
            // Sum of the per-frame deltas since the finger went down: positive means content moved
            // down (pulling at the top), negative means it moved up.
            private int accumulatedOffset;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // An empty list returns before scrollState is stored, so the field keeps its
                // earlier value.
                if(view.getCount()==0){
                    return;
                }

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {

                        scrolling = false;

                        break;
                    }

                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {

                        // Records the first child's geometry as the baseline that onScroll
                        // compares against.
                        View firstChild = view.getChildAt(0);
                        lastFirstPosition = view.getFirstVisiblePosition();
                        lastTop = firstChild.getTop();
                        lastBottom = firstChild.getBottom();
                        lastHeight = firstChild.getHeight();
                        scrolling = true;
                        accumulatedOffset = 0;

                        break;
                    }

                    default: {

                        break;
                    }
                }

                // Fires when the finger lifts, that is when the previous state was touch-scroll
                // and the new one is idle or fling, and no pull is already running.
                if (ChatMsgRecordView.this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        && (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                || scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING)
                        && pullingFlag==0 && listView != null) {

                    // 如果未连接到后台，以下逻辑不能执行
                    if (activity.getMainApp().getNetworkMonitor().getState() != 0) {
                        AppLogger.logFatal("SearchChatMsg",
                                "ChatMsgRecordView, onScrollStateChanged, position= "
                                        + listView.getFirstVisiblePosition()
                                        + ", hashKey= " + recordModel.getSessionKey()
                                        + ", count= " + listView.getCount());

                        // The top check comes first, so when a short list shows both its first and
                        // last rows, only older messages are requested.
                        if ((listView.getFirstVisiblePosition()==0)) {
                            pullingFlag = 1;
                            beginPullRefresh(0);
                        } else if ((listView.getLastVisiblePosition()==listView.getCount()-1)) {
                            pullingFlag = 1;
                            beginPullRefresh(1);
                        }
                    } else {
                        activity.showMessage(activity.getString(R.string.fail_to_connect_net_please_try_again));
                    }
                }

                // Stored after the checks above so that they compare the previous state with the
                // new one.
                ChatMsgRecordView.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Empty lists and movement outside a gesture are ignored, and so is a frame with
                // no laid-out child.
                if (totalItemCount == 0) {

                    return ;
                }

                if (!scrolling) {

                    return ;
                }

                View firstChild = view.getChildAt(0);
                if (firstChild==null) {
                    return ;
                }

                int top = firstChild.getTop();
                int bottom = firstChild.getBottom();
                int height = firstChild.getHeight();

                int deltaY;
                // Compares the new first child with the old one. Example: old top -80 with height
                // 100 means the old bottom was at 20; if the next item is now first with top -5,
                // deltaY = -5 - 20 = -25, an upward move. When the first item is unchanged, only
                // the bottom edges are compared.
                if (firstVisibleItem > lastFirstPosition) {

                    deltaY = top - (lastTop + lastHeight);

                } else if (firstVisibleItem < lastFirstPosition) {

                    deltaY = bottom - (lastBottom - lastHeight);

                } else {
                    deltaY = bottom - lastBottom;
                }

                accumulatedOffset += deltaY;

                // Also starts a pull while the finger is still moving, based on direction: net
                // downward movement at row 0 loads older messages, and net upward movement at the
                // last row loads newer ones.
                if (ChatMsgRecordView.this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && pullingFlag==0) {
                    // 在顶部继续下拉，加载较旧的消息
                    if ((accumulatedOffset > 0) && (firstVisibleItem==0)) {
                        pullingFlag = 1;
                        beginPullRefresh(0);
                    }
                    // 在底部继续上拉，加载较新的消息
                    else if ((accumulatedOffset < 0)
                            && (listView.getLastVisiblePosition()==listView.getCount()-1)) {
                        pullingFlag = 1;
                        beginPullRefresh(1);
                    }
                }

                // The baseline moves forward every frame, so each delta covers only the change
                // since the previous frame.
                lastFirstPosition = firstVisibleItem;
                lastTop = top;
                lastBottom = bottom;
                lastHeight = height;
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is decoded as a packed position to find the group and child indices of
                // the pressed message.
                int groupPos = ExpandableListView.getPackedPositionGroup(id);
                int childPos = ExpandableListView.getPackedPositionChild(id);

                ChatMsgViewData item = recordModel.getMsgGroups().getGroup(groupPos).getItemAt(childPos);

                if (item != null && item.canCopy()) {
                    // The menu opens only for messages that can be copied; returning false leaves
                    // the event unconsumed.
                    ChatMsgRecordMenu.create(activity, activity.getChatMsgRecordView(), item);
                }

                return false;
            }
        });

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consumes group clicks so that tapping a header never collapses or expands its
                // group.
                return true;
            }
        });

        quoteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sends one request listing every selected message id, then copies the quote text
                // built in mode 2 with a trailing newline.
                HashList<String, ChatMsgViewData> entries = recordModel.getOrCreateMsgCache();

                ChatRequest b = ChatRequest.newBySubCmd(69);
                int entryNumber = entries.size();
                b.setRawCount(entryNumber);
                for (int i = 0; i < entryNumber; ++i) {

                    b.setStr(i, entries.getAt(i).getMsgId());
                }
                activity.addTask(b);

                String quote_msg = MessageCopyHelper.getMessagesCopyText(activity, entries, 2);

                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(quote_msg + "\n");

                activity.showMessage(activity.getStringRes(R.string.the_quoted_msg_has_been_copied_to_clipboard));

                hideSelectionMenu();
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String str = MessageCopyHelper.getMessagesCopyText(activity,
                        recordModel.getOrCreateMsgCache(), 0);

                // When no text can be copied, the message is shown and the selection menu stays
                // open.
                if (str.length() == 0) {
                    activity.showMessage(activity.getString(R.string.pure_image_dialog_cannot_copy));
                } else {
                    ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(str);

                    activity.showMessage(activity.getString(R.string.the_copied_msg_has_been_copied_to_clipboard));

                    hideSelectionMenu();
                }
            }
        });

        transmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Collects the ids of the selected messages in cache order.
                ArrayList<String> fingerPrinters = new ArrayList<String>();

                HashList<String, ChatMsgViewData> msgData = recordModel.getOrCreateMsgCache();
                int size = msgData.size();
                for (int i = 0; i < size; i++) {
                    fingerPrinters.add(msgData.getAt(i).getMsgId());
                }

                CCTransmit transmitData = TransponderMsgItem.getMsgTransmit(
                        recordModel.getSessionKey(), fingerPrinters, null, 1);

                TransponderMsgItem transit;
                // With exactly one selection, the message itself is passed along with the transmit
                // data; otherwise only the data is passed.
                if (size == 1) {
                    transit = TransponderMsgItem.getTransponderMsgItem(
                            activity, transmitData, msgData.getAt(0));
                } else {
                    transit = TransponderMsgItem
                            .getTransponderMsgItem(activity, transmitData);
                }

                ActivitySwitcher.switchToSelectMember(activity, transit);

                hideSelectionMenu();
            }
        });

        memoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MemorandumPM pMsg = MemorandumPM.getMemoPM(26);

                HashList<String, ChatMsgViewData> pureChatMsgItemData = recordModel.getOrCreateMsgCache();
                // Sorts the cache in place by time, so the ids are added to the memo request in
                // chronological order.
                sortMessages(pureChatMsgItemData);

                int memoNumber = 0;
                String hashKey;

                hashKey = recordModel.getSessionKey();

                // memoNumber is the fixed index 0, so a single session key is set for the whole
                // memo.
                pMsg.setHashKey(memoNumber, hashKey);

                pMsg.setMemoNum(pureChatMsgItemData.size());

                // The loop bound equals the selection size set on the line above.
                for (int i = 0; i < pMsg.getMemoNum(); ++i) {
                    pMsg.setFingerPrinter(i, pureChatMsgItemData.getAt(i).getMsgId());
                }

                activity.addTask(pMsg);

                hideSelectionMenu();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a ready network the handler returns before any dialog is built.
                if (!activity.isNetworkReady()) {
                    return;
                }

                CommonDialog.Builder builder = new CommonDialog.Builder(activity)
                        .setCancelType(2)
                        .setTitleRes(R.string.confirm_delete_selected_msg)
                        .setMessageRes(R.string.delete_hint)
                        .setButtonOrientation(ButtonOrientation.HORIZONTAL)
                        .setConfirmButtonRes(R.string.delete, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                        // The confirm button deletes with false; the extra button below passes
                        // true for the option that also covers loaded files.
                        recordModel.sendAll(activity, false);
                        hideSelectionMenu();
                        return true;
                    }
                }).setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        return true;
                    }
                });

                // When processAny returns true, a third button is added and the buttons switch to
                // vertical layout.
                if (recordModel.processAny(activity)) {
                    builder.setNeutralButtonRes(R.string.delete_msg_and_loaded_file, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            recordModel.sendAll(activity, true);
                            hideSelectionMenu();
                            return true;
                        }
                    }).setButtonOrientation(ButtonOrientation.VERTICAL);
                }

                builder.show();
            }
        });
    }


    /***********************************************************************
     *
     * 功能描述: 对所有选中的消息进行排序
     *
     * 参数说明: pureChatMsgItemData
     *
     * 返   回: 无
     *
     *************************************************************************/
    private void sortMessages(HashList<String, ChatMsgViewData> pureChatMsgItemData) {

        // Sorts the map's values in place using each message's time comparison.
        pureChatMsgItemData.sortByValue(new ObjectComparator<ChatMsgViewData>() {
            @Override
            public int compare(ChatMsgViewData lc, ChatMsgViewData rc) {
                return lc.compareByTime(rc);
            }
        });
    }


    /**
     * 更新显示的消息记录
     */
    public void refresh() {

        // Reloads the adapter from the model's current groups and shares the same group list with
        // the chat message manager.
        msgQuery = recordModel.getMsgGroups();

        adapter.reloadMessages();

        activity.getMainApp().getChatMessageManager().setTempMsgList(msgQuery);
    }


    /**
     * 通知View消息更新
     */
    public void notifyDataChanged() {

        // Reads the field once into a local so that the null check and the call use the same
        // reference.
        ChatMsgRecordAdapter adapter = this.adapter;

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    /**
     * 开始拉取更新信息
     * @param direction
     */
    private void beginPullRefresh(int direction) {

        // Ignored while a pull is active, so repeated triggers during one request do nothing.
        if (pullState == 0) {
            msgQuery = recordModel.getMsgGroups();

            pullDirection = direction;
            // Stored so that resetPull can measure how many messages the pull added.
            int oldChildSize = recordModel.countCachedMsgs();

            countBeforePull = oldChildSize;

            pullState = 1;

            // An extra group is added at the top or bottom so the list shows a row while loading;
            // resetPull removes both. When pulling downward, the list also jumps to its last row.
            if (direction==0) {
                msgQuery.getOrCreateGroup(19690101);
                adapter.notifyDataSetChanged();
            } else if (direction==1) {
                msgQuery.getOrCreateGroup(99999998);
                adapter.notifyDataSetChanged();
                listView.setSelection(listView.getCount() - 1);
            }

            // If no response resets the pull within 6000 ms, the timeout does it.
            listView.postDelayed(timeoutRunnable, 6000);

            pullToRefresh(direction);
        }
    }

    /**
     * 开始拉取更新
     * @param direction
     * @return
     */
    private boolean pullToRefresh(int direction) {

        AppLogger.logFatal("SearchChatMsg",
                "ChatMsgRecordView, pullToRefresh, direction= " + direction
                        + ", minSeq= " + recordModel.getMinSeq() + ", maxSeq= " + recordModel.getMaxSeq());

        // Older messages are requested from the lowest known sequence and newer ones from the
        // highest. The method always returns true.
        if (direction==0) {
            requestMessages(direction, recordModel.getMinSeq());
        } else if (direction==1) {
            requestMessages(direction, recordModel.getMaxSeq());
        }

        return true;
    }


    /**
     * 向后台请求消息
     *
     * @param direction
     * @param seq
     */
    private void requestMessages(int direction, int seq) {

        ChatRequest b = null;

        // Both directions send the session key and sequence with only the sub-command changed;
        // callers pass only 0 or 1.
        if (direction==0) {
            b = ChatRequest.newBySubCmd(66);
            b.setPlainText(recordModel.getSessionKey());
            b.setServiceId(0, seq);
        } else if (direction==1) {
            b = ChatRequest.newBySubCmd(67);
            b.setPlainText(recordModel.getSessionKey());
            b.setServiceId(0, seq);
        }

        activity.addTask(b);
    }


    /**
     * 重置拉取更新的状态，并更新消息在View上的显示
     */
    public void resetPull() {

        // Can be called by the timeout or by the model after release, so a null model ends the
        // call.
        if (recordModel == null) {

            return ;
        }

        msgQuery = recordModel.getMsgGroups();

        // Removes the extra groups added by beginPullRefresh, for both directions, whichever one
        // was used.
        msgQuery.removeGroup(19690101);
        msgQuery.removeGroup(99999998);
        adapter.notifyDataSetChanged();

        // 下拉加载较旧消息后，停留在之前的位置
        if ((pullState == 1 || pullingFlag==1)
                && (pullDirection == 0)) {

            // Keeps the reading position after older messages arrive: with 20 messages before and
            // 35 after, toPos is 15, so the selection moves down by the 15 new rows. The count
            // covers cached messages only, not group header rows.
            int childSize = recordModel.countCachedMsgs();
            int toPos = childSize - countBeforePull;

            if (toPos > 0) {
                listView.setSelection(toPos);
            }
        }

        pullState = 0;
        pullingFlag = 0;

        // Drops pending scroll messages and the timeout so that neither acts after the reset.
        handler.removeCallbacksAndMessages(null);
        listView.removeCallbacks(timeoutRunnable);
    }


    /**
     * 延迟滚动到指定位置
     *
     * @param position 目标位置
     */
    public void showLoadFailed() {
        // Only shows the download-failure message; the doc comment above describes getHeadLoader
        // below.
        activity.showMessageRes(R.string.download_fail);
    }

    /**
     * Waits 50 ms before sending the position to the handler, which then selects position-1, or 0
     * when the position is 0.
     */
    public void getHeadLoader(int position) {
        if (listView != null) {
            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        Message msg = handler.obtainMessage(position);
                        Bundle bd = new Bundle();
                        bd.putInt("index", position);
                        msg.setData(bd);
                        handler.sendMessage(msg);
                    }
                }
            };

            listView.postDelayed(scrollRunnable, 50);
        }
    }


    /**
     * 到底部
     */
    public void scrollToBottom() {
        if (listView != null) {
            // Passing the row count makes the handler select count-1, the last row.
            int count = listView.getCount();
            getHeadLoader(count);
        }
    }


    /**
     * 多选的情况下，显示底部按钮
     * @param item
     */
    public void showSelectionMenu(ChatMsgViewData item) {
        // The item is added to the cache before the buttons are evaluated, because every allMatch
        // check reads that cache.
        recordModel.setSelectMode(true);
        // 显示可用按钮
        menuLayout.setVisibility(View.VISIBLE);
        // 选择消息
        recordModel.cacheMsg(item);
        // menu更新
        thoroughDeleteButton.setVisibility(recordModel.allMatch(14) ? View.VISIBLE : View.GONE);
        // Each button is enabled only when every cached message satisfies the code it is tested
        // with.
        updateMenuState();
        // 界面更新
        adapter.notifyDataSetChanged();
    }


    /**
     * 隐藏多选模式的底部菜单
     */
    public void hideSelectionMenu() {

        // Clears the selection before leaving select mode, so the adapter redraws without any
        // checked rows.
        recordModel.clearMsgCache();
        recordModel.setSelectMode(false);

        menuLayout.setVisibility(View.GONE);

        adapter.notifyDataSetChanged();
    }


    /**
     * 更新多选菜单的状态
     */
    public void updateMenuState() {

        transmitButton.setEnabled(recordModel.allMatch(3));
        copyButton.setEnabled(recordModel.allMatch(1));
        quoteButton.setEnabled(recordModel.allMatch(0));
        memoButton.setEnabled(recordModel.allMatch(7));
        deleteButton.setEnabled(recordModel.allMatch(6));
        thoroughDeleteButton.setEnabled(recordModel.allMatch(14));
    }


    /**
     * 设置指纹
     * @param printer
     */
    public void setFingerPrint(String printer) {
        // Logs before the null check, and forwards the value to the model only once the model
        // exists.
        fingerPrint = printer;
        AppLogger.logFatal("SearchChatMsg", "ChatMsgRecordView, fingerPrint= "
                + fingerPrint + ", fg= " + recordModel);

        if (recordModel != null) {
            recordModel.setFingerPrint(fingerPrint);
        }
    }


    /**
     * 加载指纹
     * @param fingerprint
     */
    public void loadFingerPrint(String fingerprint) {
        // For types 1 and 3 a settings request with sub-command 9 is also sent; its reply is
        // handled by the code-25 callback, which may change the list background.
        recordModel.loadFingerPrint(fingerprint);

        if (ChatTarget.parseType(fingerprint) == 1 || ChatTarget.parseType(fingerprint) == 3) {
            SettingsProcessMessage message = SettingsProcessMessage
                    .create(9);
            message.setText18(fingerprint);
            activity.addTask(message);
        }
    }


    /**
     * 获得指纹
     * @return
     */
    public String getFingerPrint() {
        return fingerPrint;
    }


    public void attachListener() {
        // Makes the same cache call as onResumeView.
        activity.getMainApp().getMiscCache().onActivityResume(activity);
    }


    @Override
    public void registerEvents() {
        ChatMsgRecordAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // The face animation starts 500 ms later. The field is read again at that point because
            // onReleaseView may have cleared it.
            if (this.adapter.getItemCount() > 0) {
                activity.postDelayedOnView(new Runnable() {

                    @Override
                    public void run() {
                        ChatMsgRecordAdapter a = ChatMsgRecordView.this.adapter;
                        if (a != null)
                            activity.getMainApp().getGifManager().startFaceAnimation(a);
                    }
                }, 500L);
            }
        }
    }


    @Override
    protected void registerCallbacks() {
        // Shows the memo toast only when sub-command 1 succeeds, the memo was added here and this
        // activity is on top of the stack.
        registerHandler(22,
                new CmdRouter.CmdListener() {
                    @Override
                    public void onMessage(Message msg) {
                        MemorandumPM pmMemo = MemorandumPM.genProcessMsg(msg.getData());
                        if (pmMemo.getSubCMD() == 1 && pmMemo.getResult()) {
                            if (pmMemo.isCCAddMemo()) {
                                if (activity.getMainApp().getActivityStackManager().isTopActivity(activity)) {
                                    activity.showMemoSuccessToast(pmMemo.getMemoID(0));
                                }
                            }
                        }
                    }
                });
        // Acts only on replies to the settings request whose key matches this session, and
        // replaces the list background only when a non-empty value yields a drawable.
        registerHandler(25, new CmdRouter.CmdListener() {

            @Override
            public void onMessage(Message msg) {
                SettingsProcessMessage pm = SettingsProcessMessage.fromBundle(msg.getData());
                if (pm.getSubCMD() == 9) {
                    String hashKey = pm.getText18();
                    String background = pm.getText19();
                    if (recordModel.getSessionKey().equals(hashKey)) {
                        BitmapDrawable changeBG = null;
                        if (!TextUtils.isEmpty(background)) {
                            changeBG = ImageUtil.createWatermarkDrawable(background, false);
                        }

                        if (changeBG != null) {
                            listView.setBackgroundDrawable(changeBG);
                        }
                    }
                }
            }

        });
    }


    @Override
    public void onReleaseView() {
        // The listeners are removed while activity is still set, because the manager lookups go
        // through it.
        super.onReleaseView();

        activity.getMainApp().getChatMessageManager().setMsgUpdateListener((ChatMsgManager2.MsgUpdateListener)null);
		activity.getMainApp().getWebFileListManager().removeListener("notify_msg_record");
		activity.getMainApp().getShortVideoManager().removeListener("video_notify_msg_record");

        activity = null;

        if (recordModel != null) {
            // Releases the model's cache before dropping the reference.
            recordModel.clearMsgCacheAndRelease();
        }
        recordModel = null;

        if (adapter != null) {
            adapter.release();
        }
        adapter = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        // The timeout is removed before the list reference is cleared; after this, resetPull
        // returns early because recordModel is null.
        if (listView != null) {
            listView.removeCallbacks(timeoutRunnable);
        }
        listView = null;
        scrollRunnable = null;
        timeoutRunnable = null;

        transmitButton = null;
        copyButton = null;
        quoteButton = null;
        memoButton = null;

        menuLayout = null;
        fingerPrint = null;
        msgQuery = null;
    }


    @Override
    public void onSpanChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
