/*
 * Lists the ordinary groups the user has joined and lets the user search, join or create groups.
 * attachActivity takes the app's GroupListManager and builds two GroupSectionAdapters: one over
 * the joined groups, shown in this view's RecyclerView, and one over the search results, handed to
 * the activity. The manager reports changes through two named listeners, "notify_normal" and
 * "notify_normal_search". These are bound in onCreateView and removed by the same names in
 * onReleaseView. Each resume requests the group list with sub-command 12, and the command-4
 * handler shows the empty hint unless some returned group id is positive. Creating a group is a
 * chain of requests: the menu can send sub-command 21, its answer sends 22, and a positive answer
 * to 22 opens the create screen.
 */
package com.selnotec.main.view.group;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.NormalGroupActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.adapter.expandable.BaseExpandableAdapter;
import com.selnotec.main.adapter.group.GroupSectionAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.list.GroupListManager;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.processPM.SearchPM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.ItemRow;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.menu.expandmenu.ListMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.ArrayList;

public class NormalGroupView extends BaseView {

	private static int layoutId= R.layout.normal_group_layout;

	private NormalGroupActivity normalGroupActivity= null;

	private WaitDialog searchBar= null;

	private RecyclerView recyclerView;//已加入的群

	private RelativeLayout hintLayout= null;//提示布局

	private GroupSectionAdapter joinedAdapter= null;//已加入群的适配器

	private GroupSectionAdapter searchAdapter= null;//搜索群的适配器

	private GroupListManager groupData= null;

	/**
	 * Holds the latest search text; a request is sent only while it is non-empty.
	 */
	private String searchKeyword= "";

	private int state=0;
	public NormalGroupView()
	{
		setLayoutRes(layoutId);
	}

	public static NormalGroupView create(BaseActivity activity)
	{
		NormalGroupView view= new NormalGroupView();

		view.attachActivity(activity);

		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);

		normalGroupActivity= (NormalGroupActivity)activity;
		groupData= normalGroupActivity.getMainApp().getGroupListManager();

		// Each adapter is given one of the manager's lists: joined groups here and search results
		// below.
		joinedAdapter= new GroupSectionAdapter(normalGroupActivity,groupData.getNormalGroups());

		searchAdapter= new GroupSectionAdapter(normalGroupActivity,groupData.getSearchGroups());



	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView= super.onCreateView(inflater, container, savedInstanceState);

		recyclerView= (RecyclerView) rootView.findViewById(R.id.normal_group_listview);

		recyclerView.setLayoutManager(new LinearLayoutManager(normalGroupActivity));

		recyclerView.setAdapter(joinedAdapter);

		// With no item animator, single-row updates from onItemChanged redraw without
		// RecyclerView's default change animation.
		recyclerView.setItemAnimator(null);

		// The search adapter is shown by the activity's search UI, not by this view's
		// RecyclerView.
		normalGroupActivity.setAdapter(searchAdapter);

		hintLayout= (RelativeLayout)rootView.findViewById(R.id.rl_hint_of_null);

		// the manager fills the joined groups from the list's answer (4 sub 12)
		groupData.registerHandlers(normalGroupActivity);

		// Listeners are bound last because they reference the adapters and the manager, which must
		// already be set.
		bindListeners();

		return rootView;
	}

	@Override
	public void onResumeView() {
		super.onResumeView();

		//获取普通群列表
		EnterpriseGroupProcess pm= EnterpriseGroupProcess.ofSubCmd(12);

		// The answer is handled in case 12 of the command-4 handler in registerCallbacks.
		normalGroupActivity.addTask(pm);
	}

	@Override
	public View getView() {
		return rootView;
	}

	private void bindListeners()
	{
		normalGroupActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
			@Override
			public void onSearchTextChanged(CharSequence text,int start, int before, int count) {
				searchKeyword= text.toString();

				// Each non-empty change sends a fresh sub-11 SearchPM with the whole text, so
				// typing "ab" sends "a" and then "ab". Emptied text sends nothing.
				if (!TextUtils.isEmpty(searchKeyword))
				{
					SearchPM pm= SearchPM.forSubCmd(11);

					pm.setSearchString(searchKeyword);

					normalGroupActivity.addTask(pm);
				}
			}

			@Override
			public void onSearchCleared() {
			}
		});

		//点击群开始聊天
		joinedAdapter.setItemClickListener(new BaseExpandableAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View itemView, int viewMode, int childPosition, Object child) {

				// Rows that are not ItemRow ignore clicks.
				if(child instanceof ItemRow)
				{
					// Only taps in the joined list report statistic 10128; taps in the search list
					// open the chat without it.
					StatisticsHelper.reportCount(10128,0);

					ActivitySwitcher.switchToChatItem(normalGroupActivity,(ItemRow)child);

				}
			}

			@Override
			public boolean onItemLongClick(View itemView, int viewMode, int childPosition, Object child) {

				// Returning false leaves long presses unconsumed.
				return false;
			}
		});


		searchAdapter.setItemClickListener(new BaseExpandableAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View itemView, int viewMode, int childPosition, Object child) {
				if(child instanceof ItemRow)
				{
					ActivitySwitcher.switchToChatItem(normalGroupActivity,(ItemRow)child);

				}

			}

			@Override
			public boolean onItemLongClick(View itemView, int viewMode, int childPosition, Object child) {
				return false;
			}
		});

		groupData.setListener("notify_normal",new ConfirmDialogs.DataChangeListener() {
			@Override
			public void onDataChanged(boolean empty) {


				// Every change reloads the whole joined list. The empty flag is ignored here
				// because the hint is driven by the sub-12 answer instead.
				joinedAdapter.reload(false);
			}

			@Override
			public void onItemChanged(int result, int reqId, String sid) {

				// Only the row identified by result and request id is updated, not the whole list.
				joinedAdapter.updateItem(result, reqId);

			}
		});

		groupData.setListener("notify_normal_search",new ConfirmDialogs.DataChangeListener() {
			@Override
			public void onDataChanged(boolean empty) {
				// The activity receives the size of the search-result list rather than the empty
				// flag.
				normalGroupActivity.setResultsVisible(groupData.getSearchGroups().size());

			}

			@Override
			public void onItemChanged(int result, int reqId, String sid) {

			}
		});
	}

	@Override
	protected void registerCallbacks() {
		registerHandler(4, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {

				EnterpriseGroupProcess pm = EnterpriseGroupProcess.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
					case 12:
						int normalGroupNum = pm.getGroupSize();//获得当前群的数量
						int status = 0;
						// The loop stops at the first positive id. With ids {0, 0} or no groups,
						// status stays 0 and the hint shows; with ids {0, 57}, status becomes 1
						// and the hint hides.
						for (int i = 0; i < normalGroupNum; i++) {
							int groupID = pm.getGroupId(i);//获得每个群的groupID
							if (groupID > 0) {
								status = 1;
								break;
							}
						}
						int hintvisibility = status == 1 ? View.GONE : View.VISIBLE;
						hintLayout.setVisibility(hintvisibility);
						break;
					case 21:
						// This is the answer to the sub-21 request from the create menu. Personal
						// accounts get an error; other accounts go on to the sub-22 permission
						// check.
						boolean b = pm.isPersonalAccount();
						if (b) {
							normalGroupActivity.showMessageRes(R.string.norgroup_create_error_not_in_enterprise);
						} else {
							EnterpriseGroupProcess ss = EnterpriseGroupProcess.ofSubCmd(22);
							normalGroupActivity.addTask(ss);
						}
						break;
					case 22:
						// Only a positive answer to sub-command 22 opens the create-group screen;
						// otherwise a no-permission message is shown.
						boolean bb = pm.canCreateNorGroup();
						if (bb) {
							StatisticsHelper.reportCount(10130,0);
							ActivitySwitcher.switchToCreateNormalGroup(normalGroupActivity);
						} else {
							normalGroupActivity.showMessageRes(R.string.norgroup_create_error_not_have_power);
						}
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id= item.getItemId();

		if(id==android.R.id.home)
		{//返回键
			// Before going back, the search adapter is reloaded with false.
			searchAdapter.reload(false);

			normalGroupActivity.onBackClicked();
		}
		else
		{
			switch (id)
			{
                case R.id.item_first:{
                    StatisticsHelper.reportCount(10131,0);
                    normalGroupActivity.enterSearch();
                } break;
                case R.id.item_second:{
                    ArrayList<Integer> valueIds=new ArrayList<>();
                    ArrayList<Integer> iconIds=new ArrayList<>();
                    valueIds.add(R.string.select_group);
                    valueIds.add(R.string.create_group);
                    iconIds.add(R.drawable.menu_add_group);
                    iconIds.add(R.drawable.menu_create_group);
                    // Builds a two-entry popup anchored to the toolbar. Entry 0 joins an existing
                    // group and entry 1 creates one, matching the order of the ids added above.
                    new ListMenu.Builder()
                            .setValueIds(valueIds)
                            .setIconIds(iconIds)
                            .setClickListener(new ListMenu.ItemClickListener() {
                                @Override
                                public boolean onItemClick(int index) {
                                    // Unless the network monitor reports state 3, both entries
                                    // only show a wait message. Returning true still marks the
                                    // click handled.
                                    if (normalGroupActivity.getMainApp().getNetworkMonitor().getState() != 3) {
                                        normalGroupActivity.showMessageRes(R.string.msg_loading_please_hold_on);
                                        return true;
                                    }
                                    if (index == 0) {
                                        StatisticsHelper.reportCount(10129,0);
                                        ActivitySwitcher.switchToAddNorGroup(normalGroupActivity, "");
                                    } else if (index == 1) {
                                        UserViewData data= activity.getMainApp().getUserViewData();

                                        // When no UserViewData is available, the type counts as 0,
                                        // which takes the sub-21 request path.
                                        int userType= data==null?0:data.getType();

                                        // User types 1, 2 and 3 get the appeal dialog instead of
                                        // the sub-21 request.
                                        if(!(userType==1 || userType==2 || userType==3)){
                                            EnterpriseGroupProcess ss = EnterpriseGroupProcess.ofSubCmd(21);
                                            normalGroupActivity.addTask(ss);
                                        }else {
                                            CommonDialog.showAppealDialog(activity);
                                        }
                                    }
                                    return true;
                                }
                            })
                            .build(normalGroupActivity, normalGroupActivity.getToolbar());
                } break;
			}
		}
		// Every menu id, handled or not, is reported as consumed.
		return true;
	}

	@Override
	public void onReleaseView() {
		super.onReleaseView();

		// The names must match those passed to setListener in bindListeners, or the listeners stay
		// registered.
		if(groupData!=null){
			groupData.removeListener("notify_normal");

			groupData.removeListener("notify_normal_search");
		}
	}
}
