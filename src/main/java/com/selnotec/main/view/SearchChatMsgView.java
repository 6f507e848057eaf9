/*
 * Runs a search screen for the chat messages of one session. The user either types a keyword and
 * taps search, or picks an entry from the chat-object list that is filtered as they type. Each new
 * search releases the old results in SearchResultManager, shows a waiting dialog, arms a
 * three-minute fallback on timeoutHandler and queues a SearchPM task through the activity.
 * Reaching the end of the result list calls loadMore, which asks for the next page from the
 * session's start sequence; isRefreshing and isPullRefreshing keep page loads from overlapping.
 * finishRefresh ends any search or page load, and the command handlers react to memo, state and
 * settings replies.
 */
package com.selnotec.main.view;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SearchChatMsgActivity;
import com.selnotec.main.adapter.SearchChatMsgAdapter;
import com.selnotec.main.adapter.SearchChatObjectAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ImageUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.SearchResultManager;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.SearchPM;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.processPM.StateMessage;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.DateLabelViewData;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.menu.ChatMsgMenu;

/**
 * Search chat message view
 */
@ViewLayoutId(R.layout.search_chat_msg_view)
public class SearchChatMsgView extends BaseView {

    /**
     * Typed reference to the hosting activity, set in attachActivity and cleared in onReleaseView.
     * Tasks, messages, string lookups and soft-input control all go through it.
     */
    private SearchChatMsgActivity activity50 = null;

    private EditText searchEdit = null;
    private ImageButton deleteButton = null;
    private TextView searchButton = null;
    private ListView resultList = null;
    private ListView objectList = null;
    private TextView noMatchText = null;
    private ImageView refreshIcon = null;
    /**
     * Posted by loadMore with a 180000 ms delay; if no reply has ended the load by then, it calls
     * finishRefresh.
     */
    private Runnable timeoutRunnable = null;
    /**
     * Created in initState on the main looper. Besides receiving the fallback message, it holds
     * both delayed runnables, so removeCallbacksAndMessages(null) on it cancels every pending
     * timeout at once.
     */
    private Handler timeoutHandler = null;
    /**
     * Posted by both search actions with a 180000 ms delay. It sends an empty message to
     * timeoutHandler, which hides the searching dialog.
     */
    private Runnable scrollTimeoutRunnable = null;

    /**
     * Holds the keyword, target key, start sequence and results of the current search;
     * resultAdapter reads its rows from it.
     */
    private SearchResultManager searchSession = null;
    private SearchChatMsgAdapter resultAdapter = null;
    private SearchChatObjectAdapter objectAdapter = null;
    private ChatMsgMenu contextMenu = null;
    private WaitDialogManager loadingDialog = null;

    private Animation refreshAnimation = null;
    /**
     * Scroll state from the previous onScrollStateChanged call, so the listener can detect a
     * change from touch scroll to idle or fling.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * 1 while a page requested by loadMore is pending, otherwise 0. finishRefresh and each new
     * search reset it to 0.
     */
    private int isRefreshing = 0;
    /**
     * Set to 1 when scrolling reaches the end of the list. While it is 1, a state-3 message
     * re-sends the paged request.
     */
    private int isPullRefreshing = 0;
    /**
     * Row count recorded by loadMore, so finishRefresh can scroll to the first row that was added.
     */
    private int listCountBeforeRefresh = 0;
    /**
     * Sent as the SearchPM search type: 1 for a typed keyword, 2 when the keyword is a chat
     * object's id or index.
     */
    private int searchType = 1;
    /**
     * -1 means no target; searchMessages sets it when the search is opened for a given target.
     */
    private int searchTargetId = -1;
    private RelativeLayout rootLayout = null;

    /**
     * Taken from the application's head view list in initState. It may be null, in which case the
     * chat-object list is never shown.
     */
    private UniqueList<HeadViewData> allItems = null;
    /**
     * The same list instance is passed to objectAdapter. filterObjects fills it in place, and
     * adapter positions map straight onto it.
     */
    private UniqueList<HeadViewData> filteredItems = null;

    public static SearchChatMsgView create(BaseActivity activity) {
        SearchChatMsgView view = new SearchChatMsgView();
        view.attachActivity(activity);

        return view;
    }

    /**
     * Casts the activity to SearchChatMsgActivity, so a host of any other type fails here. It
     * creates the search session and registers it with the activity before the result adapter is
     * built on top of it. It creates filteredItems before objectAdapter so that both share one
     * list.
     */
    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);

        this.activity50 = (SearchChatMsgActivity) activity;
        this.searchSession = new SearchResultManager();
        this.searchSession.registerListeners(activity);
        this.resultAdapter = new SearchChatMsgAdapter(this.activity50, this.searchSession);

        this.filteredItems = new UniqueList<>();
        this.objectAdapter = new SearchChatObjectAdapter(this.activity, this.filteredItems);
    }

    /**
     * initState runs before setListeners. Because of this, the text that initState may place in
     * the search box is set before the TextWatcher is attached, and it does not trigger object
     * filtering.
     */
    @Override // 初始化
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.searchEdit = rootView.findViewById(R.id.et_search_edit);
        this.deleteButton = rootView.findViewById(R.id.ib_search_delete);
        this.searchButton = rootView.findViewById(R.id.tv_search);
        this.resultList = rootView.findViewById(R.id.lv_result_list);
        this.objectList = rootView.findViewById(R.id.lv_object_list);
        this.noMatchText = rootView.findViewById(R.id.tv_no_match_result);
        this.refreshIcon = rootView.findViewById(R.id.iv_refresh);
        this.rootLayout = rootView.findViewById(R.id.invisibleWaterMarkRl);

        this.resultList.setAdapter(this.resultAdapter);
        this.objectList.setAdapter(this.objectAdapter);

        this.initState();
        this.setListeners();

        return this.rootView;
    }

    /**
     * Home queues chat sub-command 65 and then goes back. The method returns true for every item,
     * so every menu selection is treated as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ChatRequest req = ChatRequest.newBySubCmd(65);
            this.activity50.addTask(req);
            this.activity50.onBackClicked();
        }
        return true;
    }

    private void initState() {
        // Only the first entry of the shared head view list is used, and only when that entry is
        // itself a UniqueList. Any other value leaves allItems null.
        UniqueList<Object> handed = this.activity.getMainApp().getHeadViewList();
        Object heads = handed.size() > 0 ? handed.first() : null;
        this.allItems = heads instanceof UniqueList ? (UniqueList<HeadViewData>) heads : null;

        // 当前用户的水印背景
        UserViewData user = this.activity.getMainApp().getUserViewData();
        if (null != user) {
            // The background is replaced only when a drawable could be created; otherwise the
            // layout keeps its current background.
            BitmapDrawable bitmapDrawable = ImageUtil.createWatermarkDrawable(user.getName(), true);
            if (null != bitmapDrawable) {
                this.rootLayout.setBackgroundDrawable(bitmapDrawable);
            }
        }

        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                SearchChatMsgView.this.finishRefresh();
            }
        };

        // Because the handler is bound to the main looper, the dialog is dismissed on the UI
        // thread even though the message comes from a delayed runnable. Clearing all callbacks
        // afterwards also cancels a pending timeoutRunnable.
        this.timeoutHandler = new Handler(this.activity50.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                SearchChatMsgView.this.showSearchingDialog(false);
                SearchChatMsgView.this.timeoutHandler.removeCallbacksAndMessages(null);
            }
        };

        this.scrollTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (SearchChatMsgView.this.timeoutHandler != null)
                    SearchChatMsgView.this.timeoutHandler.sendMessage(SearchChatMsgView.this.timeoutHandler.obtainMessage());
            }
        };

        // searchType is 2 here only when searchMessages was called with a target before the view
        // was created. In that case the box is filled with the target's display name, the cursor
        // is moved to the end, and the keyboard is closed 200 ms later.
        if (this.searchType == 2) {
            String targetName = this.activity.getMainApp().getChatMessageManager().getDisplayNameWithFlags(this.activity, this.searchTargetId, false, false);
            if (!TextUtils.isEmpty(targetName)) {
                this.searchEdit.setText(targetName);
                this.searchEdit.setSelection(this.searchEdit.getText().length());

                this.searchEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SearchChatMsgView.this.activity50.closeSoftInput(SearchChatMsgView.this.searchEdit);
                    }
                }, 200);
            }
        }
    }

    private void setListeners() {
        // 搜索
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A network state of 0 is treated as offline, and the search is refused with a
                // message. The same check is repeated before opening a result and before loading
                // more.
                final String keyWord = SearchChatMsgView.this.searchEdit.getText().toString();
                if (SearchChatMsgView.this.activity50.getMainApp().getNetworkMonitor()
                        .getState() == 0) {
                    SearchChatMsgView.this.activity50.showMessage(SearchChatMsgView.this.activity50.getString(R.string.fail_to_connect_net_please_try_again));
                } else if (TextUtils.isEmpty(keyWord)) { // 提示输入
                    SearchChatMsgView.this.activity50.showMessage(SearchChatMsgView.this.activity50.getString(R.string.please_enter_keyword));
                } else {
                    // Results take the place of the chat-object list while the search runs.
                    SearchChatMsgView.this.resultList.setVisibility(View.VISIBLE);
                    SearchChatMsgView.this.objectList.setVisibility(View.GONE);

                    SearchChatMsgView.this.showSearchingDialog(true);
                    // 180000 ms is three minutes. After that, scrollTimeoutRunnable hides the
                    // dialog if nothing else has.
                    SearchChatMsgView.this.timeoutHandler.postDelayed(SearchChatMsgView.this.scrollTimeoutRunnable, 180000L);

                    // Old results are dropped and the adapter is told before the new request goes
                    // out, so stale rows are not shown. The flags are reset so the first page is
                    // not blocked by an earlier load.
                    SearchChatMsgView.this.searchSession.release();
                    SearchChatMsgView.this.resultAdapter.notifyDataSetChanged();
                    SearchChatMsgView.this.isRefreshing = 0;
                    SearchChatMsgView.this.isPullRefreshing = 0;

                    SearchChatMsgView.this.searchSession.setKeyword(keyWord);
                    SearchChatMsgView.this.activity50.closeSoftInput(SearchChatMsgView.this.searchEdit);
                    SearchChatMsgView.this.searchEdit.setSelection(keyWord.length());

                    // A typed search always uses type 1 and drops any target id set by
                    // searchMessages.
                    SearchChatMsgView.this.searchType = 1;
                    SearchChatMsgView.this.searchTargetId = -1;

                    // Integer.MAX_VALUE as the start sequence, with clear set to true, asks for
                    // the first page and replaces existing results.
                    SearchChatMsgView.this.requestSearch(keyWord, Integer.MAX_VALUE, true);
                }
            }
        });

        // 选择聊天对象
        this.objectList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HeadViewData viewData = SearchChatMsgView.this.filteredItems.get(position);

                // 根据选中的聊天对象查
                SearchChatMsgView.this.resultList.setVisibility(View.VISIBLE);
                SearchChatMsgView.this.objectList.setVisibility(View.GONE);

                SearchChatMsgView.this.showSearchingDialog(true);
                // The keyword sent is the decimal text of the selected item's index, and the
                // search runs as type 2. For example, index 42 is sent as "42".
                String keyWord = String.valueOf(viewData.getIndex());

                SearchChatMsgView.this.timeoutHandler.postDelayed(SearchChatMsgView.this.scrollTimeoutRunnable, 180000L);

                SearchChatMsgView.this.searchSession.release();
                SearchChatMsgView.this.resultAdapter.notifyDataSetChanged();
                SearchChatMsgView.this.isRefreshing = 0;
                SearchChatMsgView.this.isPullRefreshing = 0;

                SearchChatMsgView.this.searchSession.setKeyword(keyWord);
                SearchChatMsgView.this.activity50.closeSoftInput(SearchChatMsgView.this.searchEdit);

                SearchChatMsgView.this.searchType = 2;
                SearchChatMsgView.this.searchTargetId = -1;

                SearchChatMsgView.this.requestSearch(keyWord, Integer.MAX_VALUE, true);
            }
        });

        // 输入变化时过滤聊天对象
        this.searchEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Empty input hides both lists and the delete button. Non-empty input may show the
                // chat-object list, depending on the type parsed from the session's target key.
                if (!TextUtils.isEmpty(s)) {
                    String searchText = s.toString();
                    // 按会话类型决定是否显示聊天对象列表

                    switch (ChatTarget.parseType(SearchChatMsgView.this.searchSession.getTargetKey())) {
                        // Only for target types 1, 2 and 3 is the chat-object list offered, and
                        // only when allItems has entries; it then replaces the result list.
                        case 1:
                        case 2:
                        case 3:
                            if (SearchChatMsgView.this.allItems == null || SearchChatMsgView.this.allItems.size() <= 0) {
                                SearchChatMsgView.this.objectList.setVisibility(View.GONE);
                            } else {
                                SearchChatMsgView.this.objectList.setVisibility(View.VISIBLE);
                                SearchChatMsgView.this.resultList.setVisibility(View.GONE);

                                SearchChatMsgView.this.filterObjects(searchText);

                                if (null != SearchChatMsgView.this.objectAdapter) {
                                    SearchChatMsgView.this.objectAdapter.notifyDataSetChanged();
                                }
                            }
                            break;
                        default:
                            SearchChatMsgView.this.objectList.setVisibility(View.GONE);
                            break;
                    }

                    // The delete button is shown for any non-empty input, whatever the target
                    // type.
                    SearchChatMsgView.this.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    SearchChatMsgView.this.objectList.setVisibility(View.GONE);
                    SearchChatMsgView.this.resultList.setVisibility(View.GONE);

                    SearchChatMsgView.this.deleteButton.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // 清除输入条件
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides both lists and the delete
                // button. The keyboard is then reopened so the user can type again.
                SearchChatMsgView.this.searchEdit.setText("");
                SearchChatMsgView.this.activity50.showSoftInput(SearchChatMsgView.this.searchEdit);
            }
        });

        // 点击消息条目，跳转到消息记录的指定消息
        this.resultList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (SearchChatMsgView.this.activity50.getMainApp().getNetworkMonitor()
                        .getState() == 0) {
                    SearchChatMsgView.this.activity50.showMessage(SearchChatMsgView.this.activity50.getString(R.string.fail_to_connect_net_please_try_again));
                } else {
                    SearchChatMsgView.this.activity50.closeSoftInput(SearchChatMsgView.this.searchEdit);

                    // Rows of the result list are cast to DateLabelViewData; rows that are null,
                    // or that have no source message, are ignored.
                    final DateLabelViewData labelViewData = (DateLabelViewData) SearchChatMsgView.this.resultList.getItemAtPosition(position);

                    if (null != labelViewData) {
                        ChatMsgViewData chatMsgData = labelViewData.getSource();

                        if (null != chatMsgData) {
                            String targetKey = SearchChatMsgView.this.searchSession.getTargetKey();

                            AppLogger.logFatal("SearchChatMsg", "SearchChatMsgView, hashKey= " + targetKey + ", serviceID= " + chatMsgData.getMsgSeq() +
                                    ", fingerPrint= " + chatMsgData.getMsgId() + ", dataHashKey= " + labelViewData.getKey());

                            // Three chat tasks are queued in order: 58 without data, then 66 and
                            // 67, each carrying the target key and the message sequence. The chat
                            // record screen is then opened at the message id.
                            ChatRequest req = ChatRequest.newBySubCmd(58);
                            SearchChatMsgView.this.activity50.addTask(req);

                            req = ChatRequest.newBySubCmd(66);
                            req.setPlainText(targetKey);
                            req.setServiceId(0, chatMsgData.getMsgSeq());
                            SearchChatMsgView.this.activity50.addTask(req);

                            req = ChatRequest.newBySubCmd(67);
                            req.setPlainText(targetKey);
                            req.setServiceId(0, chatMsgData.getMsgSeq());
                            SearchChatMsgView.this.activity50.addTask(req);

                            ActivitySwitcher.switchToChatMsgRecord(SearchChatMsgView.this.activity50, chatMsgData.getMsgId(), targetKey);
                        }
                    }
                }
            }
        });

        // 显示上下文菜单
        this.resultList.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds a ChatMsgMenu for the pressed message. The method returns true even when
                // no menu was built, so a long press never also produces a click.
                DateLabelViewData labelViewData = (DateLabelViewData) SearchChatMsgView.this.resultList.getItemAtPosition(position);

                if (null != labelViewData) {
                    ChatMsgViewData chatMsgData = labelViewData.getSource();

                    if (null != chatMsgData) {
                        SearchChatMsgView.this.contextMenu = ChatMsgMenu.create(SearchChatMsgView.this.activity50, chatMsgData);
                    }
                }

                return true;
            }
        });

        // 加载更多
        this.resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Per-gesture tracking state. It is taken from the first visible child when a touch
            // scroll starts, and it is updated on each onScroll.
            private boolean bScrollDirectionChecking = false;
            private int firstVisibleIndex = 0;
            private int lastTop = 0;
            private int lastBottom = 0;
            private int itemHeight = 0;
            private int totalMove = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state closes the soft keyboard before any other check, even
                // on an empty list.
                SearchChatMsgView.this.activity50.closeSoftInput(SearchChatMsgView.this.searchEdit);

                if (view.getCount() == 0)
                    return;

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // OnScrollListener.SCROLL_STATE_IDLE
                        this.bScrollDirectionChecking = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        // At the start of a touch scroll, the position and size of the first
                        // visible child are recorded, and totalMove starts again from 0.
                        View c = view.getChildAt(0);
                        this.firstVisibleIndex = view.getFirstVisiblePosition();
                        this.lastTop = c.getTop();
                        this.lastBottom = c.getBottom();
                        this.itemHeight = c.getHeight();
                        this.bScrollDirectionChecking = true;
                        this.totalMove = 0;
                        break;
                }

                // When a touch scroll ends in idle or fling, another page is loaded if no pull
                // load is running and the last row is visible. For example, with 20 rows and last
                // visible position 19, 19 + 1 == 20, so loadMore runs.
                if (SearchChatMsgView.this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
                    if (SearchChatMsgView.this.isPullRefreshing == 0 && SearchChatMsgView.this.resultList != null) {
                        if (SearchChatMsgView.this.activity50.getMainApp().getNetworkMonitor()
                                .getState() == 0) {
                            SearchChatMsgView.this.activity50.showMessage(SearchChatMsgView.this.activity50.getString(R.string.fail_to_connect_net_please_try_again));
                        } else if (SearchChatMsgView.this.resultList.getLastVisiblePosition() + 1 == SearchChatMsgView.this.resultList.getCount()) {
                            AppLogger.logInfo("SearchChatMsgView onScrollStateChanged PullEnd");
                            SearchChatMsgView.this.isPullRefreshing = 1;

                            String keyword = SearchChatMsgView.this.searchSession.getKeyword();
                            SearchChatMsgView.this.loadMore(keyword);
                        }
                    }
                }

                // Saved only after the transition check, so the check above compares the previous
                // state with the new one.
                SearchChatMsgView.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Movement is tracked only after a touch scroll has started, and tracking stops
                // when the list becomes idle.
                if (totalItemCount == 0 || !this.bScrollDirectionChecking) {
                    return;
                }

                View c = view.getChildAt(0);

                if (c == null) {
                    return;
                }

                int top = c.getTop();
                int bottom = c.getBottom();
                int height = c.getHeight();

                // totalMove adds up how far the first child moved. When the first index changes,
                // the saved edge is shifted by one item height. For example, with height 100 and
                // old top 0, a new first child at top -20 gives lastTop 100 and adds -120. A
                // negative total means the content moved up, toward the end of the list.
                if (firstVisibleItem > this.firstVisibleIndex) {
                    this.lastTop += this.itemHeight;
                    this.totalMove += (top - this.lastTop);
                } else if (firstVisibleItem < this.firstVisibleIndex) {
                    this.lastBottom -= this.itemHeight;
                    this.totalMove += (bottom - this.lastBottom);
                } else {
                    this.totalMove += (bottom - this.lastBottom);
                }

                // While the list is still moving, an upward total with the last row visible starts
                // a page load. It uses the same offline and isPullRefreshing checks as
                // onScrollStateChanged.
                if (SearchChatMsgView.this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (this.totalMove < 0) {
                        if (SearchChatMsgView.this.isPullRefreshing == 0) {
                            if (SearchChatMsgView.this.activity50.getMainApp().getNetworkMonitor()
                                    .getState() == 0) {
                                SearchChatMsgView.this.activity50.showMessage(SearchChatMsgView.this.activity50.getString(R.string.fail_to_connect_net_please_try_again));
                            } else if (SearchChatMsgView.this.resultList.getLastVisiblePosition() + 1 == SearchChatMsgView.this.resultList.getCount()) {
                                AppLogger.logInfo("SearchChatMsgView onScroll PullEnd");
                                SearchChatMsgView.this.isPullRefreshing = 1;

                                String keyword = SearchChatMsgView.this.searchSession.getKeyword();
                                SearchChatMsgView.this.loadMore(keyword);
                            }
                        }
                    }
                }

                // Saved as the baseline for the next onScroll delta.
                this.lastTop = top;
                this.lastBottom = bottom;
                this.itemHeight = height;
                this.firstVisibleIndex = firstVisibleItem;
            }
        });
    }

    /**
     * Rebuilds filteredItems in place from allItems. An item is kept when its label, label value,
     * subtitle or head URL contains the text as a case-sensitive substring. The else-if chain adds
     * each item at most once. It is only called when allItems is non-null and not empty.
     */
    private void filterObjects(String searchText) {
        this.filteredItems.clear();
        for (int i = 0; i < this.allItems.size(); i++) {
            HeadViewData item = this.allItems.get(i);
            if (null == item)
                continue;

            if (!TextUtils.isEmpty(item.getLabel()) && item.getLabel().contains(searchText)) {
                this.filteredItems.add(item);
            } else if (!TextUtils.isEmpty(item.getLabelValue()) && item.getLabelValue().contains(searchText)) {
                this.filteredItems.add(item);
            } else if (!TextUtils.isEmpty(item.getSubtitle()) && item.getSubtitle().contains(searchText)) {
                this.filteredItems.add(item);
            } else if (!TextUtils.isEmpty(item.getHeadUrl()) && item.getHeadUrl().contains(searchText)) {
                this.filteredItems.add(item);
            }
        }
    }

    /**
     * Do search
     *
     * @param hashKey    session hash key
     * @param targetId   target id
     */
    public void searchMessages(String hashKey, int targetId) {
        // The session is given the hash key first, then an object-info task is queued for the same
        // key.
        this.searchSession.onMemberDelete(hashKey);

        this.activity50.addTask(ObjectInfoMessage.createWithText(0, hashKey));

        int sessionType = ChatTarget.parseType(hashKey);

        // For session types 1 and 3, settings sub-command 9 is requested for the key. The reply
        // comes back through the handler for command 25, which may set the result list background.
        if (sessionType == 1 || sessionType == 3) {
            SettingsProcessMessage msg = SettingsProcessMessage.create(9);

            msg.setText19(hashKey);

            this.activity.addTask(msg);
        }

        // Request to search
        if (targetId != -1) {
            this.searchType = 2;
            this.searchTargetId = targetId;

            String keyword = String.valueOf(targetId);

            this.searchSession.setKeyword(keyword);
            this.requestSearch(keyword, Integer.MAX_VALUE, true);
        } else {
            this.searchType = 1;
        }
    }

    /**
     * Send request to search
     *
     * @param keyword 关键字
     * @param clear   exist data
     */
    private void requestSearch(String keyword, int startMsgId, boolean clear) {
        SearchPM pm = SearchPM.forSubCmd(9);
        int[] intArray = new int[2];
        // The session's target key is parsed into [type, id]: the first value becomes the object
        // type and the second the target id.
        String hashKey = this.searchSession.getTargetKey();

        ChatTarget.parseHashKeyInto(hashKey, intArray);

        // 类型 1 与 3 互换
        if (intArray[0] == 1) {
            intArray[0] = 3;
        } else if (intArray[0] == 3) {
            intArray[0] = 1;
        }

        pm.setSearchType(this.searchType);
        pm.setObjectType(intArray[0]);
        // Time type 0 and target type 4 are fixed for every request made here; only the search
        // type, target, keyword, start sequence and clear flag vary.
        pm.setTimeType(0);
        pm.setTargetType(4);
        pm.setTargetId(intArray[1]);
        pm.setSearchString(keyword);
        pm.setStartSeq(startMsgId);
        pm.setClearSearchResult(clear);

        AppLogger.logFatal("SearchChatMsg", "SearchChatMsgView, hashKey= " + hashKey + ", searchType= " + intArray[0] + ", targetType= " + intArray[1] + ", searchKey= " + keyword + ", startSeq= " + Integer.MAX_VALUE);
        this.activity50.addTask(pm);
    }

    /**
     * Load more history records.
     */
    private void loadMore(String mSearchText) {
        // Does nothing while a page is already pending. Otherwise it records the row count, shows
        // and spins the refresh icon, arms timeoutRunnable for 180000 ms and asks for results from
        // the session's start sequence. clear is false, so the new rows are appended.
        if (this.isRefreshing == 0) {
            this.isRefreshing = 1;
            this.listCountBeforeRefresh = this.resultList.getCount();

            this.refreshIcon.setVisibility(View.VISIBLE);
            this.initRefreshAnimation();
            this.startRefreshAnimation();

            this.timeoutHandler.postDelayed(this.timeoutRunnable, 180000L);

            AppLogger.logInfo("SearchChatMsg", "SearchChatMsgView, onPullRefresh mHashKey= " + this.searchSession.getTargetKey() + ", lastMsgServerId= " + this.searchSession.getStartSeq());

            this.requestSearch(mSearchText, this.searchSession.getStartSeq(), false);
        }
    }

    private void initRefreshAnimation() {
        // The animation is built once and reused for every later load.
        if (this.refreshAnimation != null) {
            return;
        }

        this.refreshIcon.setScaleType(ImageView.ScaleType.MATRIX);

        final Matrix matrix = new Matrix();
        this.refreshIcon.setImageMatrix(matrix);

        // Two full turns, 720 degrees, about the icon's centre in 1000 ms. The linear interpolator
        // and infinite restart keep the speed constant until clearAnimation.
        this.refreshAnimation = new RotateAnimation(0, 2 * 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        LinearInterpolator lin = new LinearInterpolator();
        this.refreshAnimation.setInterpolator(lin);

        this.refreshAnimation.setDuration(1000);
        this.refreshAnimation.setRepeatCount(Animation.INFINITE);
        this.refreshAnimation.setRepeatMode(Animation.RESTART);
    }

    private void startRefreshAnimation() {
        if (this.refreshAnimation == null)
            return;

        this.refreshIcon.startAnimation(this.refreshAnimation);
    }

    private void stopRefreshAnimation() {
        if (this.refreshAnimation == null)
            return;

        this.refreshIcon.clearAnimation();
    }

    /**
     * Called on a reply or by timeoutRunnable. It hides the dialog and the spinner and refreshes
     * the rows. The no-match text appears only when the session has no results and no chat objects
     * matched.
     */
    public void finishRefresh() {
        if (null != this.searchSession) {
            this.showSearchingDialog(false);

            boolean showNoMatchView = this.searchSession.resultCount() <= 0 && this.filteredItems.size() == 0;

            this.noMatchText.setVisibility((
                    showNoMatchView)
                    ? View.VISIBLE : View.GONE);

            this.stopRefreshAnimation();
            this.refreshIcon.setVisibility(View.GONE);

            this.resultAdapter.notifyDataSetChanged();

            // After a page load that added rows, the list scrolls to the first new row. For
            // example, 20 rows before and 35 after gives 15 new rows, and the list scrolls to
            // position 20.
            if (this.isRefreshing == 1 || this.isPullRefreshing == 1) {
                int newMsgCount = this.resultList.getCount() - this.listCountBeforeRefresh;

                if (newMsgCount > 0) {
                    this.resultList.smoothScrollToPosition(this.listCountBeforeRefresh);
                }
            }

            this.isRefreshing = 0;
            this.isPullRefreshing = 0;

            this.resultList.removeCallbacks(this.timeoutRunnable);
            // Clearing timeoutHandler cancels both timeoutRunnable, posted there by loadMore, and
            // scrollTimeoutRunnable, so neither fires after the search has ended.
            this.timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    public void refreshResultAdapter() {
        if (null != this.resultAdapter) {
            this.resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A single WaitDialogManager is created on first use and reused. A dialog that is already
     * showing is dismissed before it is shown again.
     */
    private void showSearchingDialog(boolean show) {
        if (show) {
            if (this.loadingDialog == null) {
                this.loadingDialog = new WaitDialogManager(this.activity50);
            }

            if (this.loadingDialog.isShowing())
                this.loadingDialog.dismiss();

            // Both guards leave the screen through onBackClicked and return true. Cancelling just
            // goes back, while the timed stop first shows the search-timeout message.
            this.loadingDialog.showTimingCancelable(this.activity50.getStringRes(R.string.is_searching), 10000, new WaitDialogManager.CancelGuard() {
                @Override
                public boolean canCancel() {
                    SearchChatMsgView.this.activity50.onBackClicked();
                    return true;
                }
            }, new WaitDialogManager.TimeoutGuard() {
                @Override
                public boolean canStop() {
                    SearchChatMsgView.this.activity50.showMessage(SearchChatMsgView.this.activity50.getStringRes(R.string.search_chat_msg_timeout));
                    SearchChatMsgView.this.activity50.onBackClicked();

                    return true;
                }
            });
        } else {
            if (null == this.loadingDialog) {
                return;
            }

            if (this.loadingDialog.isShowing())
                this.loadingDialog.dismiss();
        }
    }

    @Override
    protected void registerCallbacks() {
        // Memo replies with sub-command 1 that succeeded and are CC add-memo results show a toast.
        // The toast appears only while this activity is on top of the activity stack.
        this.registerHandler(22, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message m) {
                MemorandumPM processMsg = MemorandumPM.genProcessMsg(m.getData());

                if (processMsg.getSubCMD() != 1)
                    return;

                if (processMsg.getResult() && processMsg.isCCAddMemo()) {
                    if (SearchChatMsgView.this.activity50.getMainApp().getActivityStackManager().isTopActivity(SearchChatMsgView.this.activity50)) {
                        SearchChatMsgView.this.activity50.showMemoSuccessToast(processMsg.getMemoID(0));
                    }
                }
            }
        });

        this.registerHandler(12, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message m) {
                StateMessage msg = StateMessage.fromBundle(m.getData());

                AppLogger.logFatal("SearchChatMsg", "SearchChatMsgView, state= " + msg.getState() +
                        ", mScrollRefreshState= " + SearchChatMsgView.this.isPullRefreshing + ", lastMsgServerID= " + SearchChatMsgView.this.searchSession.getStartSeq());

                // State 3 re-sends the paged request from the session's current start sequence,
                // but only while a pull load is pending.
                if (msg.getState() == 3) {
                    if (SearchChatMsgView.this.isPullRefreshing == 1) {
                        SearchChatMsgView.this.requestSearch(SearchChatMsgView.this.searchSession.getKeyword(), SearchChatMsgView.this.searchSession.getStartSeq(), false);
                    }
                }
            }
        });

        this.registerHandler(25, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message m) {
                SettingsProcessMessage settingsProcessMessage = SettingsProcessMessage.fromBundle(m.getData());

                switch (settingsProcessMessage.getSubCMD()) {
                    case 9:
                        String targetKey = settingsProcessMessage.getText19();

                        String newBgImg = settingsProcessMessage.getText18();

                        // Applies only to replies for the session's own target key. The watermark
                        // is built from text 18 with false as its second argument, whereas the
                        // user watermark in initState passes true.
                        if (SearchChatMsgView.this.searchSession.getTargetKey().equals(targetKey)) {
                            BitmapDrawable drawable = null;
                            if (!TextUtils.isEmpty(newBgImg)) {
                                drawable = ImageUtil.createWatermarkDrawable(newBgImg, false);
                            }

                            if (null != drawable) {
                                SearchChatMsgView.this.resultList.setBackgroundDrawable(drawable);
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override // 释放资源
    public void onReleaseView() {
        // Clears the session and detaches and releases the result adapter and dialog. All pending
        // handler callbacks are removed, so neither delayed runnable can touch the view after
        // release.
        super.onReleaseView();

        this.activity50 = null;

        if (null != this.searchSession) {
            this.searchSession.clear();
        }

        this.searchSession = null;
        this.searchEdit = null;
        this.deleteButton = null;
        this.searchButton = null;
        if (null != this.resultList) {
            this.resultList.setAdapter(null);
        }

        this.resultList = null;
        this.noMatchText = null;
        this.refreshIcon = null;

        if (null != this.resultAdapter) {
            this.resultAdapter.release();
        }

        this.resultAdapter = null;
        if (null != this.loadingDialog) {
            this.loadingDialog.release();
        }

        this.loadingDialog = null;
        if (null != this.timeoutHandler) {
            this.timeoutHandler.removeCallbacksAndMessages(null);
        }

        this.timeoutHandler = null;
        if (null != this.contextMenu) {
            this.contextMenu.clearMsg();
        }

        this.contextMenu = null;
        this.scrollTimeoutRunnable = null;
        this.timeoutRunnable = null;
        this.searchTargetId = -1;
    }
}
