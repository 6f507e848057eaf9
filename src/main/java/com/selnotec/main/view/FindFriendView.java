/*
 * Runs the find-friend screen: a search box, a list of recommended people filled by a
 * FriendDataManager, and an add-staff button offered when a search finds nothing. User actions
 * queue request packets on the FindFriendActivity through addTask. Replies arrive through the
 * handlers for commands 3 and 15 registered here, and through the data manager's count listener.
 * The searching flag and one shared WaitDialog tie these together: searching blocks repeat
 * searches, and results, timeouts or setWaiting(false) clear it. attachActivity must run before
 * onCreateView, because the adapter it builds is bound to the list there.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.FindFriendActivity;
import com.selnotec.main.adapter.RecommendFriendAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.FriendDataManager;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.processPM.GroupSettingProcess;
import com.selnotec.main.processPM.SearchMembersPacket;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class FindFriendView extends BaseView
{
    /**
     * Refreshed in onShow from hasNoEnterprise(). When true, no recommendation request is sent,
     * row taps do nothing and the add-staff button stays hidden.
     */
    private boolean restricted = false;
    /**
     * True while a search or follow request is waiting for a reply. The search button ignores taps
     * while it is set.
     */
    private boolean searching = false;

    /**
     * Shared by the search wait and the add wait. showSearchingDialog creates a new instance each
     * time, while setWaiting creates one only when none exists.
     */
    private WaitDialog progressDialog = null;

    /**
     * The signed-in user's data from MainApp, re-read on each onShow. hasAddableMember and
     * showMemberPicker read it, and null there means the data has not loaded.
     */
    private UserViewData memberList = null;

    /**
     * When set before the view is created, initSearchState fills the box and searches at once.
     * Null or empty loads recommendations instead.
     */
    private String searchKeyword = null;

    private ListView recommendList = null;
    private RecommendFriendAdapter friendAdapter = null;

    private TextView searchButton = null;
    private TextView addStaffButton = null;

    private ImageView clearButton = null;

    private EditText searchInput = null;

    private RelativeLayout noResultLayout = null;
    private FindFriendActivity findFriendActivity = null;
    private FriendDataManager friendDataSource = null;

    public FindFriendView()
    {
        // Created here so that attachActivity can pass it to the adapter and register its message
        // handlers.
        friendDataSource = new FriendDataManager();
        setLayoutRes(R.layout.find_friend_search);

        searching = false;
    }

    public static FindFriendView create(BaseActivity activity)
    {
        FindFriendView findFriendView = new FindFriendView();
        findFriendView.attachActivity(activity);
        return findFriendView;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // The cast requires the host to be a FindFriendActivity; any other BaseActivity throws
        // ClassCastException.
        findFriendActivity = (FindFriendActivity) activity;

        friendAdapter = new RecommendFriendAdapter(activity, friendDataSource, new RecommendFriendAdapter.OnFollowClickListener() {
            @Override
            public void onFollowClick(int position)
            {
                // While the network is not ready, a follow tap sends nothing and shows no dialog.
                if (!findFriendActivity.isNetworkReady())
                    return;

                UserViewData userViewData = FindFriendView.this.activity.getMainApp().getUserViewData();

                // Missing user data counts as type 0, which passes the restriction check below.
                int sp = (userViewData == null ? 0 : userViewData.getType());
                // restricted account states get the appeal dialog instead of a friend request
                if (sp == 1 || sp == 2 || sp == 3)
                {
                    CommonDialog.showAppealDialog(FindFriendView.this.activity);
                    return;
                }

                // Setting searching together with the wait dialog blocks the search button until
                // the command 15 reply, setWaiting(false) or the 5000 ms timeout clears it.
                searching = true;
                setWaiting(true);

                // The target key is built from type 0 and the tapped list position.
                SearchMembersPacket searchMembersPacket = SearchMembersPacket.createWithPrompt(1,
                        ChatTarget.makeHashKey(0, position));
                findFriendActivity.addTask(searchMembersPacket);
            }
        });
        // The data manager registers its own handlers on the activity, apart from the ones in
        // registerCallbacks.
        friendDataSource.registerMessageHandlers(activity);

        super.attachActivity(activity);
    }

    @Override
    public void onShow()
    {
        super.onShow();
        // Re-read on every show, so the add-staff check and the member picker use current data and
        // permissions.
        memberList = findFriendActivity.getMainApp().getUserViewData();
        restricted = (findFriendActivity.getMainApp().hasNoEnterprise());
    }

    public void setSearchKeyword(String keyword)
    {
        this.searchKeyword = keyword;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        searchInput = (EditText) rootView.findViewById(R.id.et_text);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_delete);
        searchButton = (TextView) rootView.findViewById(R.id.tv_search);
        noResultLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_result);

        addStaffButton = (TextView) rootView.findViewById(R.id.tv_add_staff);
        recommendList = (ListView) rootView.findViewById(R.id.recommend_list);

        // friendAdapter comes from attachActivity, so that call must come before view creation.
        recommendList.setAdapter(friendAdapter);
        friendAdapter.setListView(recommendList);
        // Listeners are bound before initSearchState. A search started from a preset keyword then
        // already has its count listener and text watcher in place.
        bindListeners();

        initSearchState();
        return rootView;
    }

    private void bindListeners()
    {
        // A full data change redraws the whole list. A single-item change asks the adapter to
        // refresh only the entry with that label.
        friendDataSource.setListener("1", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean atBottom)
            {
                friendAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int position, int count, String label)
            {
                friendAdapter.postRefresh(label);
            }
        });
        friendDataSource.setCountListener(new FriendDataManager.CountListener() {
            @Override
            public void onCountChanged(int count)
            {
                // Each count report ends the current search: it clears searching, dismisses the
                // dialog and picks between the list and the no-result panel.
                searching = false;
                if (progressDialog != null)
                    progressDialog.dismiss();

                if (count == 0)
                {
                    noResultLayout.setVisibility(View.VISIBLE);
                    recommendList.setVisibility(View.GONE);
                    // With zero results, add-staff shows only for unrestricted accounts where at
                    // least one member key passes isPermissionTrue.
                    addStaffButton.setVisibility((!restricted && hasAddableMember()) ? View.VISIBLE : View.GONE);
                }
                else
                {
                    noResultLayout.setVisibility(View.GONE);
                    recommendList.setVisibility(View.VISIBLE);
                }
            }
        });


        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any edit hides both the list and the no-result panel until the next count report
                // shows one of them.
                noResultLayout.setVisibility(View.GONE);
                recommendList.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The clear icon is shown only while the box holds text.
                clearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
            }
        });


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Taps are ignored while a request is waiting, so repeated taps do not queue
                // duplicate searches.
                if (searching)
                    return;
                search(searchInput.getText().toString());
            }
        });

        addStaffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The picker may skip its dialog and call this listener directly when exactly one
                // permitted member exists.
                showMemberPicker(activity.getStringRes(R.string.select_add_enterprise), new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int targetId)
                    {
                        ActivitySwitcher.switchToAddStaffByInput(activity, -1, targetId, null,
                                1);
                    }
                });
            }
        });

        recommendList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Kept up to date by onScroll. It is true only while the last row is fully reached.
            private boolean atBottom = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Every scroll state change closes the soft keyboard.
                findFriendActivity.closeSoftInput(searchInput);
                if (friendAdapter != null)
                {
                    // Fetching is allowed when scrolling stops, or on a fling that starts with the
                    // last row already visible. Touch scrolling, or a fling mid-list, suppresses
                    // fetches. The list is redrawn only when fetching resumes.
                    boolean isFlying = ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING && atBottom) ||
                            scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                    friendAdapter.setSuppressFetch(!isFlying);
                    if (isFlying)
                    {
                        friendAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount)
            {
                // Example: with 20 items, 12 visible from index 8 gives 8 + 12 = 20, so the list
                // is at the bottom; starting at index 7 it is not. An empty list never counts as
                // at the bottom.
                if (totalItemCount == 0 || firstVisibleItem + visibleItemCount != totalItemCount)
                {
                    atBottom = false;
                    return;
                }
                // Reaching the bottom lifts fetch suppression at once, even in the middle of a
                // scroll.
                friendAdapter.setSuppressFetch(false);
                atBottom = true;
            }
        });

        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Restricted accounts cannot open any entry.
                if (!restricted)
                {
                    // The key is read from the data manager's current list, so positions must
                    // match what the adapter shows.
                    String chatKey = friendDataSource.currentList().getAt(position).getKey();

                    // type 99 is the user's own entry
                    if (ChatTarget.parseType(chatKey) == 99)
                    {
                        ActivitySwitcher.switchToMyInformation(findFriendActivity);
                    }
                    else
                    {
                        ActivitySwitcher.switchToFriendDetail(findFriendActivity, chatKey);
                    }
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Emptying the text also triggers the text watcher, which hides the clear icon and
                // the no-result panel.
                searchInput.setText("");
                recommendList.setVisibility(View.GONE);
            }
        });

    }

    private void initSearchState()
    {
        searchInput.setHint(activity.getStringRes(R.string.search_by_id_phone_nick));
        // With no keyword, unrestricted users request recommendations with a GroupSettingProcess
        // of sub-command 0, and restricted users get an empty screen. With a keyword, the box is
        // filled, the cursor is placed at its end and the search runs at once.
        if (searchKeyword == null || "".equals(searchKeyword))
        {
            if (!restricted)
            {
                GroupSettingProcess request = GroupSettingProcess.ofSubCmd(0);
                findFriendActivity.addTask(request);
            }
        }
        else
        {
            searchInput.setText(searchKeyword);
            searchInput.setSelection(searchKeyword.length());
            search(searchKeyword);
        }
    }

    private void search(String keyword)
    {
        // Keywords under two characters only show a message: "a" is rejected and "ab" is sent. The
        // check uses raw length, so two spaces also pass.
        if (keyword.length() < 2)
        {
            findFriendActivity.showMessage(findFriendActivity.getStringRes(R.string.input_too_short));
        }
        else
        {
            // The data manager's mode is switched before the request goes out, so the replies it
            // handles are read in that mode.
            friendDataSource.setMode(2);
            searching = true;
            findFriendActivity.closeSoftInput(searchInput);
            sendSearchRequest(keyword);
            // Each search makes a fresh WaitDialog, replacing any earlier reference in
            // progressDialog.
            showSearchingDialog();
        }
    }

    private void sendSearchRequest(String keyword)
    {
        SearchMembersPacket searchOtherRequest = SearchMembersPacket.createWithSubCmd(0);
        searchOtherRequest.setSearchString(keyword);
        findFriendActivity.addTask(searchOtherRequest);
    }

    private void showSearchingDialog()
    {
        progressDialog = new WaitDialog(findFriendActivity);
        // After 5000 ms, a still-set searching flag shows a runtime error. Otherwise, a network
        // monitor state of 0 shows a network error. Either way searching is cleared, and returning
        // true lets the dialog close.
        progressDialog.showTimed(findFriendActivity.getStringRes(R.string.is_sending_request), 5000,
                new WaitDialog.TimeoutCallback() {
                    @Override
                    public boolean shouldDismiss()
                    {
                        if (searching)
                        {
                            findFriendActivity.showMessage(findFriendActivity.getStringRes(R.string.find_friend_runtime_error));
                        }
                        else if (findFriendActivity.getMainApp().getNetworkMonitor().getState() == 0)
                        {
                            findFriendActivity.showMessage(findFriendActivity.getStringRes(R.string.net_error_please_check));
                        }
                        searching = false;
                        return true;
                    }
                });
    }


    private boolean hasAddableMember()
    {
        // Returns true at the first member key whose permission is true. It returns false when
        // data is missing, empty or none qualifies.
        if (memberList == null || memberList.getDayCount() == 0)
            return false;

        for (int i = 0; i < memberList.getDayCount(); i++)
        {
            int userId = memberList.getDayKeys().get(i);

            if (memberList.isPermissionTrue(userId))
                return true;
        }
        return false;
    }

    private void showMemberPicker(String prompt, final CommonDialog.IndexListener indexListener)
    {
        // Null data shows a loading message, and zero entries show a no-limit message. A single
        // entry calls the listener directly only if it has permission; otherwise nothing happens.
        if (memberList == null)
        {
            findFriendActivity.showMessage(findFriendActivity.getStringRes(R.string.the_data_is_loading_please_wait));
            return;
        }
        else if (memberList.getDayCount() == 0)
        {
            findFriendActivity.showMessage(findFriendActivity.getStringRes(R.string.no_limit_add_staff));
            return;
        }
        else if (memberList.getDayCount() == 1)
        {
            int userId = memberList.getDayKeys().get(0);

            if (memberList.isPermissionTrue(userId))
            {
                indexListener.onIndexSelected(userId);
            }
            return;
        }

        // Collects only permitted members, in key order. If exactly one remains it is chosen
        // without a dialog; otherwise the list dialog opens with whatever was collected.
        HashList<Integer, String> memberItems = new HashList<>();

        for (int i = 0; i < memberList.getDayKeys().size(); i++)
        {
            int userId = memberList.getDayKeys().get(i);

            if (memberList.isPermissionTrue(userId))
            {
                memberItems.putLast(userId, memberList.getDayName(userId));
            }
        }

        if (memberItems.size() == 1)
        {
            indexListener.onIndexSelected(memberItems.keyAt(0));
        }
        else
        {
            new CommonDialog.Builder(activity).setCancelType(2)
                    .setTitle(prompt).setTitleColor(R.color.click_blue)
                    .setListItems(memberItems)
                    .setIndexListener(indexListener).show();
        }
    }

    @Override
    public void onResumeView()
    {
        super.onResumeView();
    }

    @Override
    protected void registerCallbacks()
    {
        // Only sub-command 1 is handled. It ends the wait, confirms the new contact and opens
        // switchToChangeFriendSp with the friend key (type 0) and the group key (type 100).
        registerHandler(3, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg)
            {
                FriendSpMessage friendSpPacket = FriendSpMessage.fromBundle(msg.getData());
                if (friendSpPacket.getSubCMD() == 1)
                {
                    int from = friendSpPacket.getFriendId();

                    // Replies for ids the data manager does not hold are dropped, so any wait
                    // dialog is left to its timeout.
                    if (!friendDataSource.containsFriend(from))
                        return;

                    int groupId = friendSpPacket.getAddIdSp();
                    setWaiting(false);
                    findFriendActivity.showMessage(findFriendActivity.getStringRes(R.string.added_contact));

                    ActivitySwitcher.switchToChangeFriendSp(ChatTarget.makeHashKey(0, from),
                            ChatTarget.makeHashKey(100, groupId), findFriendActivity, true);
                }
            }
        });


        // Command 15 carries search-packet replies. Sub-command 1 reports an add result, 2 a
        // service result code and 3 a failure with a prompt.
        registerHandler(15, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg)
            {
                SearchMembersPacket packetSearch = SearchMembersPacket.fromBundle(msg.getData());
                switch (packetSearch.getSubCMD())
                {
                    case 1:
                    {
                        int userId = packetSearch.getVmod();
                        String name = packetSearch.getHashKey();
                        String countryCode = packetSearch.getAddSpHashKey();
                        String fixedPhone = packetSearch.getQuestion();

                        // A user id of 0 leaves searching set and the dialog showing, but
                        // handleAddResult still runs with it.
                        if (userId != 0)
                        {
                            searching = false;
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        }

                        FriendDataManager.handleAddResult(activity, userId, name, countryCode, fixedPhone);
                    }
                    break;
                    case 2:
                    {
                        // Code 7 opens the appeal dialog, and 8 shows a toast through the
                        // application context. Code 9 shows a message only while this activity is
                        // in front. Any other non-zero code shows a generic failure only while in
                        // front, and 0 shows nothing.
                        byte state = packetSearch.getServiceResult();
                        switch (state)
                        {
                            case 7:
                                CommonDialog.showAppealDialog(activity);
                                break;
                            case 8:
                                Toast.makeText(MainApp.getInstance(), R.string.account_exception_cannot_add, Toast.LENGTH_SHORT).show();
                                break;
                            case 9:
                                if (activity.isCurrentActivity())
                                    activity.showMessageRes(R.string.friend_company_not_allow_add);
                                break;
                            default:
                                if (activity.isCurrentActivity())
                                {
                                    if (state != 0)
                                        activity.showMessageRes(R.string.add_failure);
                                }
                        }
                    }
                    break;
                    case 3:
                    {
                        // The wait ends first. The server's prompt is shown, or a local text when
                        // it is empty. Code 7 opens the appeal dialog instead.
                        setWaiting(false);
                        int retCode =packetSearch.getFailCode();
                        String text = packetSearch.getFailPromptMessage();

                        if (TextUtils.isEmpty(text))
                            text = findFriendActivity.getStringRes(R.string.fail_to_add_friend);

                        if (retCode == 7)
                        {
                            CommonDialog.showAppealDialog(activity);
                        }
                        else
                        {
                            findFriendActivity.showMessage(text);
                        }
                    }
                    break;
                }
            }
        });
    }

    private void setWaiting(boolean waiting)
    {
        if (waiting)
        {
            // Reuses an existing dialog, which may be the one showSearchingDialog created.
            if (progressDialog == null)
                progressDialog = new WaitDialog(findFriendActivity);

            // The cancel callback always returns false. After 5000 ms the timeout shows an
            // add-timeout message, clears searching and returns true.
            progressDialog.showTimedCancelable(findFriendActivity.getStringRes(R.string.please_wait), 5000,
                    new WaitDialog.CancelCallback() {
                        @Override
                        public boolean shouldCancel()
                        {
                            return false;
                        }
                    }, new WaitDialog.TimeoutCallback() {
                        @Override
                        public boolean shouldDismiss()
                        {
                            findFriendActivity.showMessage(findFriendActivity.getStringRes(R.string.add_friend_timeout));
                            searching = false;
                            return true;
                        }
                    });
        }
        else
        {
            // searching is cleared even when no dialog was ever created.
            searching = false;
            if (progressDialog == null)
                return;
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    }

    public void clearSearchText()
    {
        // searchInput is assigned only in onCreateView, so calling this earlier throws
        // NullPointerException.
        searchInput.setText("");
    }
}
