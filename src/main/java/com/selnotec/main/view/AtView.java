/*
 * Lists a group's members so the user can pick one member, or several when select-all is on, and
 * with selectMode 2 passes the picked keys to ActivitySwitcher.switchToConferenceCalling.
 * attachActivity builds one AtFunctionFG holding member, selection and search data, plus two
 * adapters over it: memberAdapter drives the ListView with its letter side bar and pinned section
 * header, and searchAdapter drives the activity's search results. bindListeners routes clicks,
 * search text, select-all and confirm presses into AtFunctionFG and the activity's selection API,
 * and AtFunctionFG's change callbacks refresh the adapters. onResumeView requests group info
 * behind a loading dialog that the command 11 handler hides once a matching reply reports at least
 * one member.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.AtActivity;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.activity.base.BaseActivityWithSelection;
import com.selnotec.main.adapter.AtMemberAdapter;
import com.selnotec.main.adapter.AtMemberAdapter2;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.list.AtFunctionFG;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.MentionText;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.bar.SideBar;

import java.util.ArrayList;

public class AtView extends BaseView {
    private AtActivity atActivity = null;
    private AtFunctionFG memberManager = null;

    private AtMemberAdapter memberAdapter = null;
    private AtMemberAdapter2 searchAdapter = null;
    private ListView listView = null;
    private WaitDialog loadingDialog = null;

    private SideBar sideBar;
    private LinearLayout topLayout;
    private TextView topChar;

    /**
     * Set by onScroll when the last row is visible; onScrollStateChanged reads it to decide
     * whether a fling leaves rows checkable.
     */
    private boolean scrollLocked = false;
    /**
     * Starts at -1 so the first onScroll call always repositions and refreshes the pinned header.
     */
    private int lastFirstVisible = -1;
    /**
     * Must be set through setSelectMode before onCreateView, which hands it to memberAdapter;
     * value 2 sends on confirm, forces select-all on resume, caps picks at 8 and disables menu
     * item 1 after loading.
     */
    private int selectMode = 0;

    public AtView() {
        setLayoutRes(R.layout.act_at);
    }

    /**
     * Attaching here registers the command handler through registerCallbacks before the fragment
     * is shown.
     */
    public static AtView create(AtActivity act) {
        AtView ret = new AtView();
        ret.attachActivity(act);
        return ret;
    }

    @Override
    public void attachActivity(BaseActivity act) {
        // The super call runs registerCallbacks before memberManager exists; the registered
        // listener touches memberManager only when a message arrives.
        super.attachActivity(act);
        atActivity = (AtActivity) act;

        memberManager = new AtFunctionFG(atActivity.getStringRes(R.string.all_members));
        memberManager.registerMessageHandlers(atActivity);
        // Both adapters read the same AtFunctionFG, so a selection change is visible in the list
        // and in the search results.
        memberAdapter = new AtMemberAdapter(atActivity, memberManager);
        searchAdapter = new AtMemberAdapter2(atActivity, memberManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle bundle) {
        super.onCreateView(inflater, vg, bundle);

        // 初始化界面控件
        listView = (ListView) rootView.findViewById(R.id.lv_list);
        sideBar = (SideBar) rootView.findViewById(R.id.side_bar);
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_layout);
        topChar = (TextView) rootView.findViewById(R.id.top_char);
        sideBar.setTextView((TextView) rootView.findViewById(R.id.dialog));
        // The side bar stays hidden until onLettersChanged reports at least one letter, and the
        // header until onScroll shows it.
        sideBar.setVisibility(View.INVISIBLE);
        topLayout.setVisibility(View.GONE);
        atActivity.setAdapter(searchAdapter);
        listView.setAdapter(memberAdapter);
        memberAdapter.setListView(listView);
        memberAdapter.setSelectMode(selectMode);
        // The activity's selected items are backed by the manager's member map, whose values are
        // removed wholesale when select-all turns on.
        atActivity.setSelectedItems(memberManager.getMemberList());
        // Must run after the views above are found, since the listeners dereference listView,
        // sideBar, topLayout and topChar.
        bindListeners();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns true for every item, so the activity never handles these menu items itself.
        if (id == android.R.id.home) {
            atActivity.onBackClicked();
        } else {
            switch (id) {
                case R.id.item_first:
                    atActivity.enterSearch();
                    break;

                case R.id.item_second: {
                    // toggleSelectAll returns the new select-all state; turning it on empties the
                    // activity's selection of the current members and relabels menu item 1 as
                    // cancel.
                    boolean select = memberManager.toggleSelectAll();
                    atActivity.setSelectedLayoutVisible(select);
                    if (select) {
                        atActivity.removeItems(new ArrayList<>(memberManager.getMemberList().values()));
                    }
                    atActivity.launchProxy().setItem(1, false, select ? R.string.cancel : R.string.multiple_choose);
                    memberAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        return true;
    }

    private void bindListeners() {
        // Listener "1/" refreshes the main list and "2/" the search list; onItemChanged refreshes
        // the entry for the given key.
        memberManager.setListener("1/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean bAdd) {
                memberAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int type, int index, String key) {
                memberAdapter.search(key);
            }
        });

        memberManager.setListener("2/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean bAdd) {
                searchAdapter.notifyDataSetChanged();
                // Search results arrive here asynchronously after sendSearchRequest, so result
                // visibility is updated from the new item count.
                atActivity.setResultsVisible(searchAdapter.getItemCount());
            }

            @Override
            public void onItemChanged(int type, int index, String key) {
                searchAdapter.postKeyword(key);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions resolve through getSelected and search positions through
                // getSearchResult; onMemberClicked ignores a null result.
                onMemberClicked(memberManager.getSelected(position));
            }
        });

        searchAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onMemberClicked(memberManager.getSearchResult(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        atActivity.setSelectionInterceptor(new BaseActivityWithSelection.SelectionInterceptor() {
            @Override
            public boolean onBeforeSelect(BaseViewData item, boolean willSelect, boolean isFull) {
                // A full selection vetoes the change with a message; otherwise the item's muted
                // flag is flipped, both adapters refresh its key, and true lets selection proceed.
                // The cast assumes every item is a MentionText.
                if (isFull) {
                    atActivity.showMessage(atActivity.getStringRes(R.string.select_more_member));
                    return false;
                }

                final String key = item.getKey();
                MentionText memberItem = (MentionText) item;
                memberItem.setMuted(!memberItem.isMuted());
                memberAdapter.search(key);
                searchAdapter.postKeyword(key);
                return true;
            }
        });

        atActivity.setSelectionCallback(new BaseActivityWithSelection.SelectionCallback() {
        });

        atActivity.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 2 confirm sends the picked members; otherwise confirmSelection runs with
                // no single item.
                if (selectMode == 2)
                    sendSelectedMembers();
                else
                    memberManager.confirmSelection(atActivity, null);
            }
        });

        atActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
                String searchText = s.toString();
                // Empty text clears the search and shows results by the remaining count; other
                // text starts a request whose results come back through the "2/" listener.
                if (TextUtils.isEmpty(searchText)) {
                    memberManager.clearSearch();
                    atActivity.setResultsVisible(searchAdapter.getItemCount());
                } else {
                    memberManager.sendSearchRequest(atActivity, searchText);
                }
            }

            @Override
            public void onSearchCleared() {
                memberManager.clearSearch();
                atActivity.hideResultsAnimated(false);
            }
        });

        atActivity.setSearchVisibilityListener(new BaseActivityWithSearchToolbar.SearchVisibilityListener() {
            @Override
            public void onSearchVisibilityChanged(boolean visible) {
                // The side bar is hidden while search is open and reshown 100 ms after it closes;
                // the runnable rechecks sideBar because onReleaseView may null it meanwhile.
                if (sideBar == null)
                    return;
                if (visible) {
                    sideBar.setVisibility(View.GONE);
                } else {
                    final Runnable showSideBar = new Runnable() {
                        @Override
                        public void run() {
                            if (sideBar != null)
                                sideBar.show();
                        }
                    };
                    atActivity.postDelayedOnView(showSideBar, 100L);
                }
            }
        });

        memberManager.setSelectionListener(new AtFunctionFG.SelectionListener() {
            @Override
            public void onLettersChanged(ArrayList<Character> letters) {
                sideBar.setShowLetters(letters);
                sideBar.setVisibility(letters.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(char letter) {
                // getPositionForSection returns -1 when no row starts with that letter, and the
                // list is not moved.
                int position = memberAdapter.getPositionForSection(letter);
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (memberAdapter != null) {
                    // Rows are checkable only while scrolling and not in a fling at the list end:
                    // IDLE gives false, TOUCH_SCROLL true, FLING true unless scrollLocked. A false
                    // result also redraws the list.
                    boolean checkable = (scrollState != SCROLL_STATE_FLING || !scrollLocked) && scrollState != SCROLL_STATE_IDLE;
                    memberAdapter.setCheckable(checkable);
                    AppLogger.logInfo("AtView, scrollState=" + scrollState + ", locked=" + scrollLocked);
                    if (!checkable) {
                        memberAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is visible when first plus visible equals total, e.g. 40 + 10 = 50,
                // which locks scrolling and makes rows uncheckable; an empty list never locks.
                if (totalItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    memberAdapter.setCheckable(false);
                    scrollLocked = true;
                } else {
                    scrollLocked = false;
                }

                // 判断分类栏是否可以显示
                int section = memberAdapter.getSectionForPosition(firstVisibleItem);
                // The section is the letter code of the first visible row; the next section's
                // start position decides when the header is pushed up.
                int nextSectionPosition = memberAdapter.getPositionForSection(section + 1);
                // On a new first row, or at the top, the header margin resets; it is hidden for
                // the '@' section or when nothing is selected, otherwise it shows the section
                // letter.
                if (firstVisibleItem != lastFirstVisible || firstVisibleItem == 0) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                    params.topMargin = 0;
                    topLayout.setLayoutParams(params);
                    char letter = (char) section;
                    if (letter == '@' || memberManager.getSelectedCount() < 1) {
                        topLayout.setVisibility(View.GONE);
                    } else {
                        topLayout.setVisibility(View.VISIBLE);
                        topChar.setText(String.valueOf(letter));
                    }
                }

                // 判断分类栏和列表第1项重叠的位置
                if (nextSectionPosition == firstVisibleItem + 1) {
                    // When the next section starts on the second visible row, the header shifts up
                    // by how far the first row's bottom is above the header height: height 40,
                    // bottom 25 gives topMargin -15. Once the bottom reaches the header height,
                    // the margin is reset to 0.
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = topLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            topLayout.setLayoutParams(params);
                        } else {
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                topLayout.setLayoutParams(params);
                            }
                        }
                    }
                }
                lastFirstVisible = firstVisibleItem;
            }
        });
    }

    /**
     * Does nothing with an empty selection and shows a message when the network state is 0;
     * otherwise the key of each picked member is collected in map order.
     */
    private void sendSelectedMembers() {
        if (memberManager.getMemberList().size() < 1)
            return;

        ArrayList<String> GIDList = new ArrayList<>();
        if (atActivity.getMainApp().getNetworkMonitor().getState() == 0) {
            atActivity.showMessage(atActivity.getStringRes(R.string.net_error_can_not_use_rtv));
            return;
        }
        for (MentionText item : memberManager.getMemberList().values()) {
            GIDList.add(item.getKey());
        }
        ActivitySwitcher.switchToConferenceCalling(atActivity, GIDList);
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        if (selectMode == 2 && !memberManager.isSelectAll()) {
            memberManager.toggleSelectAll();
            atActivity.removeItems(new ArrayList<>(memberManager.getMemberList().values()));
        }
        atActivity.setSelectedLayoutVisible(memberManager.isSelectAll());
        if (isReusable()) {
            memberManager.requestGroupInfo(atActivity);
            showLoading(true);
        }
    }

    private void showLoading(boolean show) {
        // The dialog is created lazily and never shown twice. After 60000 ms the timeout callback
        // warns when the network state is 0 and returns true to dismiss.
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new WaitDialog(atActivity);
            }
            if (loadingDialog.isShowing())
                return;
            loadingDialog.showTimed(atActivity.getStringRes(R.string.company_contacts_loading), 60000, new WaitDialog.TimeoutCallback() {
                @Override
                public boolean shouldDismiss() {
                    if (atActivity.getMainApp().getNetworkMonitor().getState() == 0) {
                        atActivity.showMessage(atActivity.getStringRes(R.string.net_error_please_check));
                    }
                    return true;
                }
            });
        } else {
            // Hiding is a no-op when the dialog was never created or is not showing.
            if (loadingDialog == null)
                return;
            if (!loadingDialog.isShowing())
                return;
            loadingDialog.dismiss();
        }
    }

    /**
     * Sets the key that matchesHashKey checks, so the command 11 handler reacts only to replies
     * for this key.
     */
    public void filterMembers(String key, int keySource) {
        memberManager.setHashKey(key, keySource);
    }

    public void setLocked(boolean locked) {
        memberManager.setMultiSelect(locked);
    }

    public void setSelectMode(int mode) {
        selectMode = mode;
    }

    /**
     * Null items and items with an empty label are ignored. Without select-all, a click confirms
     * that single member at once. With it, index 5 is skipped and other items toggle, with the
     * target state the inverse of their muted flag.
     */
    private void onMemberClicked(MentionText item) {
        if (item == null)
            return;
        final String label = item.getLabel();
        if (TextUtils.isEmpty(label))
            return;

        if (!memberManager.isSelectAll()) {
            memberManager.confirmSelection(atActivity, item);
            return;
        }

        int index = item.getIndex();
        if (index == 5)
            return;

        setMemberChecked(item, !item.isMuted());
    }

    private void setMemberChecked(MentionText item, boolean checked) {
        // In mode 2, checking skips the member whose index equals the current user's, and stops
        // with a message once the member map already holds 8 entries.
        if (checked && selectMode == 2) {
            if (item.getIndex() == atActivity.getMainApp().getUserViewData().getIndex())
                return;

            int count = memberManager.getMemberList().size();
            if (count == 8) {
                activity.showMessage(activity.getStringRes(R.string.max_select) + "8" + activity.getStringRes(R.string.ge));
                return;
            }
        }

        // Unchecking and non-mode-2 picks reach the activity's toggle without either check.
        atActivity.toggleItem(item);
    }

    @Override
    public void onReleaseView() {
        // Hiding the dialog below does not use atActivity, so nulling it first is harmless.
        // Adapters are released before the manager they read, and super runs last.
        atActivity = null;

        if (loadingDialog != null) {
            showLoading(false);
            loadingDialog = null;
        }
        listView = null;
        sideBar = null;
        topLayout = null;
        topChar = null;
        scrollLocked = false;
        lastFirstVisible = -1;

        if (memberAdapter != null) {
            memberAdapter.release();
            memberAdapter = null;
        }
        if (searchAdapter != null) {
            searchAdapter.release();
            searchAdapter = null;
        }
        if (memberManager != null) {
            memberManager.release();
            memberManager = null;
        }
        super.onReleaseView();
    }

    @Override
    protected void registerCallbacks() {
        // Acts only on sub-command 36 replies whose type and first parameter match the hash key.
        // When the two counts sum to at least 1, loading ends and menu item 1 is enabled, except
        // in mode 2.
        registerHandler(11, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessPacket pcgPacket = ProcessPacket.fromBundle(msg.getData());
                if (pcgPacket.getSubCMD() == 36
                        && memberManager.matchesHashKey(pcgPacket.getType(), pcgPacket.getParam1())) {
                    int count = pcgPacket.getCount21() + pcgPacket.getCount46();
                    if (count >= 1) {
                        showLoading(false);
                        if (selectMode == 2) {
                            atActivity.launchProxy().setItemEnabled(1, false);
                        } else {
                            atActivity.launchProxy().setItemEnabled(1, true);
                        }
                    }
                }
            }
        });
    }
}
