package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.adapter.ViewPagerAdapter;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.objmgr.list.ReadStateManager;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.TabViewPager;

import java.util.LinkedList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MsgReadStateView extends BaseView implements ViewPagerAdapter.ItemViewFactory {

    private ReadStateManager readStateManager = null;
    private TabViewPager viewPager = null;
    private ViewPagerAdapter pagerAdapter = null;

    {
        setLayoutRes(R.layout.layout_msg_read_state);
    }

    public static MsgReadStateView newInstance(BaseActivity activity) {
        MsgReadStateView view = new MsgReadStateView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The manager comes from the app's object manager. onReleaseView clears it.
        readStateManager = this.activity.getMainApp().getChatMessageManager().getObjectMgr();
    }

    /**
     * Needs attachActivity to have run, since readStateManager is null until then.
     */
    public void markRead(String msgId, String groupId) {
        readStateManager.requestReadState(activity, msgId, groupId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        viewPager = (TabViewPager) rootView.findViewById(R.id.tab_viewpager);
        pagerAdapter = new ViewPagerAdapter();
        List<String> pageKeys = new LinkedList<>();
        // Two pages, "unread" then "read"; the title order in refreshTabTitles follows this order.
        pageKeys.add("unread");
        pageKeys.add("read");
        pagerAdapter.setData(pageKeys, this);
        viewPager.setAdapter(pagerAdapter);

        loadReadStates();
        updateTitle();
        return rootView;
    }

    private void loadReadStates() {
        // The listener key "all" must match the removeListener call in onReleaseView.
        readStateManager.setListener("all", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean isFinal) {
                refreshTabTitles();
            }

            @Override
            public void onItemChanged(int type, int position, String list) {
            }
        });
    }

    /**
     * Throws ClassCastException unless the host activity is a BaseActivityWithToolBar.
     */
    private void updateTitle() {
        if (activity == null) {
            return;
        }
        ((BaseActivityWithToolBar) activity).setTitleText(activity.getStringRes(R.string.msg_read_state));
        refreshTabTitles();
    }

    private void refreshTabTitles() {
        if (activity == null) {
            return;
        }
        // The count is added only to the unread title and only when it is above 0. For example, 3
        // unread gives the unread label plus " (3)", while 0 gives the plain label.
        int unreadCount = readStateManager.getReadList("unread").size();
        String unread = activity.getStringRes(R.string.unread);
        if (unreadCount > 0) {
            unread += " (" + unreadCount + ")";
        }
        String read = activity.getStringRes(R.string.has_read);
        List<String> titles = CollectionUtils.toList(unread, read);
        viewPager.updateTabs(titles);
    }

    @Override
    public BaseView createView(int position, Object param) {
        // param must be a String: it is cast and passed on as the message id.
        String msgId = (String) param;
        return MsgReadStateListView.newInstance(activity, msgId);
    }

    @Override
    public void onResumeView() {
        if (pagerAdapter == null || viewPager == null) {
            return;
        }
        int index = viewPager.getCurrentItem();
        BaseView view = pagerAdapter.getViewAt(index);
        if (view != null) {
            view.onResumeView();
        }
    }

    @Override
    public void onReleaseView() {
        // The listener is removed with the same "all" key it was added with, and then the
        // manager's data is cleared on leaving.
        if (readStateManager != null) {
            readStateManager.removeListener("all");
            readStateManager.clear();
            readStateManager = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter.releaseViews();
            pagerAdapter = null;
        }
        viewPager = null;
        super.onReleaseView();
    }

    @Override
    protected void registerCallbacks() {
        activity.getMainApp().getChatMessageManager().getObjectMgr().registerHandlers(activity);
    }
}
