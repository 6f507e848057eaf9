/*
 * Shows recently chatted friends in a ListView, plus entry rows that hand other source types to a
 * shared SelectMemberFG. newInstance stores the FG and attaches the activity, which creates the
 * adapter. A parent later calls onCreateView, which finds the views, registers the key 1 listener,
 * sets up the entry rows and attaches the adapter. Loads start through refreshByType with key 1
 * and come back through that listener, which toggles the list and the empty view.
 */
package com.selnotec.main.view.selectObject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SelectMemberActivity;
import com.selnotec.main.adapter.member.MemberListAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;

/**
 * 选择成员界面-最近聊天好友
 */
@ViewLayoutId(R.layout.act_select_member_from_recently)
public class SelectMemberFromRecentlyView extends BaseView implements View.OnClickListener {
    private SelectMemberFG memberFG;
    private SelectMemberActivity activity;

    private MemberListAdapter adapter = null;
    private ListView listView = null;
    private View emptyView = null;
    private TextView hintView = null;

    public static SelectMemberFromRecentlyView newInstance(BaseActivity activity,
                                                           SelectMemberFG memberFG) {
        SelectMemberFromRecentlyView instance = new SelectMemberFromRecentlyView();
        // memberFG must be set before attachActivity, which passes it to the MemberListAdapter; in
        // the reverse order the adapter would get null.
        instance.memberFG = memberFG;

        instance.attachActivity(activity);
        return instance;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.activity = (SelectMemberActivity)activity;
        // The adapter is created here rather than in onCreateView, so it exists as soon as
        // newInstance returns.
        adapter = new MemberListAdapter(activity, 1, memberFG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The three views are looked up first because both init methods use them; the adapter is
        // attached last.
        listView = (ListView)rootView.findViewById(R.id.recentlyLv);
        emptyView = rootView.findViewById(R.id.noRecentlyTv);
        hintView = (TextView)rootView.findViewById(R.id.recentlyHintTv);

        initListeners();
        initFilterLayouts();

        listView.setAdapter(adapter);

        return rootView;
    }

    private void initFilterLayouts() {
        final RelativeLayout friendSpLayout = (RelativeLayout)rootView.findViewById(R.id.rl_friend_sp);
        final RelativeLayout contactLayout = (RelativeLayout)rootView.findViewById(R.id.rl_company_contact);
        final RelativeLayout groupLayout = (RelativeLayout)rootView.findViewById(R.id.groupRl);

        // Each entry row is shown only if memberFG offers that view type. For example, without
        // GROUP the group row is GONE.
        friendSpLayout.setVisibility(memberFG.containsViewType(SelectMemberFG.ViewType.FRIEND_SP) ? View.VISIBLE : View.GONE);
        contactLayout.setVisibility(memberFG.containsViewType(SelectMemberFG.ViewType.COMPANY_CONTACT) ? View.VISIBLE : View.GONE);
        groupLayout.setVisibility(memberFG.containsViewType(SelectMemberFG.ViewType.GROUP) ? View.VISIBLE : View.GONE);

        friendSpLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);

        // When the config turns recent chats off, the hint, empty view and list are all hidden,
        // leaving only the entry rows.
        if (!memberFG.getSelectConfig().mIsDisplayRecently) {
            hintView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        memberFG.setListener(
                String.valueOf(1),
                new DataChangeListener() {
            @Override
            public void onDataChanged(boolean isSuccess) {
                adapter.notifyDataSetChanged();
                // Visibility changes only while recent chats are displayed, so a list hidden in
                // initFilterLayouts stays hidden. Success shows the list; failure shows the empty
                // view instead.
                if (memberFG.getSelectConfig().mIsDisplayRecently) {
                    emptyView.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
                    listView.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onItemChanged(int i, int j, String varyMsg) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Clicks are passed by position under the same key 1 used for loading.
                memberFG.clickItem(activity, 1, position);
            }
        });
    }

    @Override
    public void onResumeView() {
        // Friend data that is already loaded is only redrawn. Otherwise a load starts, and its
        // result arrives through onDataChanged.
        if (memberFG.hasFriendDataLoaded()) {
            adapter.notifyDataSetChanged();
        } else {
            memberFG.refreshByType(activity, 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_friend_sp:
            // Each row hands its type to memberFG instead of changing pages here.
            memberFG.switchViewType(SelectMemberFG.ViewType.FRIEND_SP);
            break;
        case R.id.rl_company_contact:
            memberFG.switchViewType(SelectMemberFG.ViewType.COMPANY_CONTACT);
            break;
        case R.id.groupRl:
            memberFG.switchViewType(SelectMemberFG.ViewType.GROUP);
            break;
        default:
            break;
        }
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();

        // Only attachActivity creates the adapter, so once it is released here, reusing this
        // instance needs attachActivity again.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

        memberFG = null;
        activity = null;
    }

}
