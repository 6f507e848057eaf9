/*
 * Hosts the message confirmation screen as a two-page tab pager, one MsgConfirmChildView per page,
 * with tab titles that carry a confirmed and an unconfirmed count. onCreateView sets up the pager
 * and starts both titles at 0; each child later calls updateConfirmedCount or
 * updateUnconfirmedCount with the size it received. When the reusable view resumes, it sends a
 * MessageAckPacket request built from the group key and chat sequence in the activity's intent.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.MsgConfirmActivity;
import com.selnotec.main.adapter.ViewPagerAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.processPM.MessageAckPacket;
import com.selnotec.main.widget.TabViewPager;

import java.util.LinkedList;
import java.util.List;

@ViewLayoutId(R.layout.view_msg_confirm)
@SuppressLint("ValidFragment")
public class MsgConfirmView extends BaseView implements ViewPagerAdapter.ItemViewFactory {
    private TabViewPager viewPager = null;
    private ViewPagerAdapter pagerAdapter = null;
    private MsgConfirmActivity confirmActivity = null;
    /**
     * Titles indexed by tab position, 0 confirmed and 1 unconfirmed; they are built in
     * onCreateView, so the update methods need that to have run first.
     */
    private List<String> tabTitles;

    public static MsgConfirmView newInstance(BaseActivity activity) {
        MsgConfirmView confirmView =new MsgConfirmView();
        confirmView.attachActivity(activity);
        return confirmView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        confirmActivity = (MsgConfirmActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        viewPager = (TabViewPager) rootView.findViewById(R.id.tab_viewpager);
        pagerAdapter = new ViewPagerAdapter();
        List<String> pageKeys = createPageKeys();
        pagerAdapter.setData(pageKeys, this);
        viewPager.setAdapter(pagerAdapter);

        tabTitles = CollectionUtils.toList(activity.getResources().getString(R.string.confirmed_with_num,0),
                activity.getResources().getString(R.string.unconfirm_with_num,0));
        viewPager.updateTabs(tabTitles);
        return rootView;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        if (isReusable()){
            String groupId = confirmActivity.getIntent().getStringExtra(MsgConfirmActivity.KEY_HASH_KEY);
            int chatSeq = confirmActivity.getIntent().getIntExtra(MsgConfirmActivity.KEY_CHAT_SEND_ID,0);
            // The request is sent only when both extras are present: an empty group key or a
            // sequence of 0, the default, skips it.
            if (!TextUtils.isEmpty(groupId) && chatSeq != 0){
                MessageAckPacket cmd = MessageAckPacket.create(1);
                cmd.setHashKeyAt(0,groupId);
                cmd.setChatSeq(0,chatSeq);
                activity.addTask(cmd);
            }        }
    }

    /**
     * Two keys, "0" and "1", give the pager its two pages in the same order as the tab titles.
     */
    private static List<String> createPageKeys() {
        List<String> pageKeys = new LinkedList<>();
        pageKeys.add(String.valueOf(0));
        pageKeys.add(String.valueOf(1));
        return pageKeys;
    }

    //type: 0=答复确认, 1=未确认
    @Override
    public BaseView createView(int position, Object param) {
        // The page position doubles as the tab type, so page 0 shows confirmed users and page 1
        // unconfirmed ones.
        int type = position;
        return MsgConfirmChildView.newInstance(this, type);
    }

    public void updateConfirmedCount(int confirmedSize) {
        // Rewrites only the first title, e.g. a size of 4 formats confirmed_with_num with 4, then
        // pushes both titles to the pager again.
        tabTitles.set(0,activity.getResources().getString(R.string.confirmed_with_num,confirmedSize));
        viewPager.updateTabs(tabTitles);
    }

    public void updateUnconfirmedCount(int unconfirmSize) {
        tabTitles.set(1,activity.getResources().getString(R.string.unconfirm_with_num,unconfirmSize));
        viewPager.updateTabs(tabTitles);
    }
}
