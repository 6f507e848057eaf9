/*
 * Shows the discussion-group list for a DisGroupActivity and shows or hides an empty-state hint
 * based on the server's answer. attachActivity takes the app's DisGroupCreateManager, builds a
 * GroupAdapter over it and makes that adapter the manager's listener, so the list follows the
 * manager's data until onReleaseView clears the listener. Each resume queues an
 * EnterpriseGroupProcess with sub-command 13, and the command-4 handler set up in
 * registerCallbacks reads the group count from the answer to toggle the hint. Tapping a row opens
 * that group's chat, and the toolbar item starts creating a new discussion group.
 */
package com.selnotec.main.view.group;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.DisGroupActivity;
import com.selnotec.main.adapter.group.GroupAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.list.DisGroupCreateManager;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.serialization.selectMember.CreateDisGroupItem;
import com.selnotec.main.view.BaseView;

//与创建讨论组有关的界面
public class DisGroupView extends BaseView {
    private static int layoutId = R.layout.discuss_group_layout;

    private DisGroupActivity disGroupActivity= null;

    private ListView listView= null;

    private GroupAdapter adapter;//适配器

    private RelativeLayout hintLayout= null;

    private DisGroupCreateManager groupData= null;

	public DisGroupView()
    {
        setLayoutRes(layoutId);
    }

    /**
     * attachActivity must run before onCreateView, because onCreateView uses the adapter built
     * there.
     */
    public static DisGroupView create(BaseActivity activity)
    {
        DisGroupView view= new DisGroupView();

        view.attachActivity(activity);

        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);

        // The cast assumes the host is a DisGroupActivity; any other BaseActivity throws
        // ClassCastException here.
        disGroupActivity= (DisGroupActivity)activity;

        groupData= disGroupActivity.getMainApp().getDisGroupCreateManager();

        adapter= new GroupAdapter(disGroupActivity,groupData);

        // The adapter stays registered as the manager's listener until onReleaseView calls
        // clearListener.
        groupData.setListener(adapter);
    }

    @Override
    public void onResumeView() {
        super.onResumeView();

        // The answer to sub-command 13 arrives through the command-4 handler in registerCallbacks,
        // which sets the hint visibility.
        EnterpriseGroupProcess pm = EnterpriseGroupProcess.ofSubCmd(13);

        disGroupActivity.addTask(pm);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView= super.onCreateView(inflater, container, savedInstanceState);

        listView= (ListView)rootView.findViewById(R.id.lv_discuss_group);

        hintLayout= (RelativeLayout)rootView.findViewById(R.id.rl_hint_of_null);

        adapter.setListView(listView);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatisticsHelper.reportCount(10125,0);
                // The click position indexes the manager's discussion groups directly, the same
                // manager the adapter is built on.
                ActivitySwitcher.switchToChatItem(disGroupActivity,groupData.getDisGroup(position));
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id= item.getItemId();

        // Every id falls through to return true, so the event is reported as handled even when
        // neither branch matches.
        if (id== android.R.id.home)
        {
            disGroupActivity.onBackClicked();
        }
        else if (id== R.id.item_first)
        {
            StatisticsHelper.reportCount(10126,0);
            disGroupActivity.getMainApp().getDisGroupCreateManager().createDisGroup(disGroupActivity,new CreateDisGroupItem());
        }

        return true;
    }

    @Override
    protected void registerCallbacks() {
        // The manager registers its own handlers on the activity before this view adds its
        // command-4 listener.
        activity.getMainApp().getDisGroupCreateManager().registerHandlers(activity);
        registerHandler(4, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {

                EnterpriseGroupProcess pm = EnterpriseGroupProcess.fromBundle(msg.getData());

                // Command 4 carries other sub-commands too; only the sub-13 answer changes the
                // hint.
                if(pm.getSubCMD()==13){
                    int normalGroupNum = pm.getGroupSize();//获得群的数量

                    // A count of 3 hides the hint (GONE); a count of 0 shows it (VISIBLE).
                    int hintvisibility = normalGroupNum > 0 ? View.GONE : View.VISIBLE;

                    hintLayout.setVisibility(hintvisibility);
                }

            }
        });

    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();

        // groupData is set only in attachActivity, so the null check covers a view released
        // without being attached.
        if(groupData!=null){
            groupData.clearListener();
        }

    }
}
