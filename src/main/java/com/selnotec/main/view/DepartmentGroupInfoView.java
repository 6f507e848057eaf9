/*
 * Shows one department group's details and actions: its name, id, material text, member count,
 * member grid, pin-to-top switch, message setting, clear history, thorough delete and join.
 * create() attaches the activity and wires the member manager and adapter together, and
 * onCreateView binds the widgets and hides the content behind a loading view. onResumeView and
 * onResume queue requests through hostActivity.addTask, and replies come back through the handlers
 * registered in registerCallbacks, keyed by command number. Those handlers fill departmentData,
 * the member grid and topSessionState. setHashKey must be called before requests go out, because
 * every request is built from hashKey; onReleaseView drops the view references afterwards.
 */
package com.selnotec.main.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.DepartmentGroupInfoActivity;
import com.selnotec.main.activity.MsgReceiveSettingActivity;
import com.selnotec.main.adapter.GroupMemberAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.imageEngine.ImageEngine;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.MemberListManager;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.NetChatPasswordPM;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.processPM.RecentPM;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.MsgHintUtil;
import com.selnotec.main.viewData.TimeLabel;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.AdjustHeightGridView;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.newDialog.ButtonOrientation;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class DepartmentGroupInfoView extends BaseView
{
	/**
	 * Set once by attachActivity and nulled in onReleaseView, so handlers and refreshMemberNum
	 * check it before use.
	 */
	private DepartmentGroupInfoActivity hostActivity = null;
	/**
	 * Built lazily in updateDepartmentInfo from the first info reply that matches hashKey, and
	 * dropped by setHashKey when the key changes. Most click handlers do nothing while it is null.
	 */
	private GroupNode departmentData = null;
	/**
	 * Identifies the target: ChatTarget.parseId turns it into the numeric parameter for packets,
	 * and it is compared with the text of each info reply.
	 */
	private String hashKey = null;

	private View container = null;				// 全局容器
	// 基本信息 --------------------------------------------------
	private ImageView headImage = null;			// 部门头像
	private TextView nameText = null;			// 部门名称
	private TextView idText = null;				//  部门号
	// 聊天图片, 文件
	private RelativeLayout chatImageLayout = null;	// 聊天图片
	private RelativeLayout webFileLayout = null;	// 文件
	private RelativeLayout searchMsgLayout = null;
	// 成员信息
	private RelativeLayout memberLayout = null;							// 成员
	private TextView memberNumText = null;								// 成员数量
	private RelativeLayout loadingLayout = null;
	private RelativeLayout memberListLayout = null;
	private AdjustHeightGridView memberGrid = null;
	private MemberListManager memberData = null;
	private GroupMemberAdapter memberAdapter = null;
	// 材料 -----------------------------------------------------
	private RelativeLayout materialLayout = null;						// 材料
	private TextView materialText = null;								// 材料内容
	private CommonViewRL departmentManagerView = null;
	// 设置, 消息, 清空 --------------------------------------------
	private CommonViewRL topSessionView = null;		// 置顶会话
	/**
	 * Set to -1 after each pin or unpin request, so further clicks only show "please wait" until
	 * the reply handled under command 1 sets it to 0 or 1 again.
	 */
	private int topSessionState = -1;				// -1, 设置中, 1 置顶, 0 取消置顶
	private CommonViewRL msgSettingView = null;		// 消息提示设置
	private CommonViewRL deleteAllMsgView = null;
	private CommonViewRL thoroughDeleteView = null;
	private LinearLayout joinGroupLayout = null; 	// 加入部门视图
	private Button joinGroupButton = null;

	/**
	 * Member manager and adapter are created once here and reused across view recreation. They get
	 * the activity only in attachActivity.
	 */
	public DepartmentGroupInfoView()
	{
		setLayoutRes(R.layout.department_group_info);
		memberData = new MemberListManager(2);
		memberAdapter = new GroupMemberAdapter(memberData);
	}

	/**
	 * Attaching right after construction matters because onCreateView dereferences hostActivity.
	 */
	public static DepartmentGroupInfoView create(DepartmentGroupInfoActivity activity)
	{
		DepartmentGroupInfoView view = new DepartmentGroupInfoView();
		view.attachActivity(activity);

		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		// Only the first attach takes effect; a later call, even with another activity, is
		// ignored, so super and the adapter are attached once.
		if (hostActivity != null)
			return;

		hostActivity = (DepartmentGroupInfoActivity)activity;
		super.attachActivity(activity);
		memberAdapter.attach(activity);
		// 设置
		memberData.setActivity(hostActivity);
		memberData.setAdapter(memberAdapter);
	}

	@Override
	public boolean handleKey(int key)
	{
		// True only once info has loaded and the department's extra value, set from the reply's
		// slot, equals key; before loading it is always false. For example, extra 42 with key 42
		// gives true.
		return (departmentData != null && departmentData.getExtra() == key);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// 全局容器
		this.container = rootView.findViewById(R.id.rl_container);
		// 部门图像
		headImage = (ImageView)rootView.findViewById(R.id.iv_head);
		// A default rounded head image is shown before any department data arrives.
		ImageEngine img = hostActivity.getMainApp().getImageEngine();
		img.setRoundedDrawable(hostActivity, hostActivity.getResources().getDrawable(R.drawable.head_cogroup), headImage);
		// 部门名称
		nameText = (TextView)rootView.findViewById(R.id.tv_name);
		// 部门id
		idText = (TextView)rootView.findViewById(R.id.tv_id);
		// 聊天图片
		chatImageLayout = (RelativeLayout)rootView.findViewById(R.id.rl_chat_image);
		// 文件
		webFileLayout = (RelativeLayout)rootView.findViewById(R.id.rl_webFile_list);
		searchMsgLayout = (RelativeLayout)rootView.findViewById(R.id.rl_search_chat_msg);
		// 成员
		memberLayout = (RelativeLayout)rootView.findViewById(R.id.rl_coGroup_member);
		// 计数
		memberNumText = (TextView)rootView.findViewById(R.id.tv_coGroup_member_num);
		// 加载
		loadingLayout = (RelativeLayout)rootView.findViewById(R.id.rl_pb_loading);
		// 网格
		memberListLayout = (RelativeLayout)rootView.findViewById(R.id.rl_department_group_member);
		memberGrid = (AdjustHeightGridView)rootView.findViewById(R.id.gv_department_group_member);
		memberGrid.setAdapter(memberAdapter);
		// A transparent selector hides the press highlight on grid items; any tap on them opens
		// the full member list anyway.
		memberGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		memberGrid.setFocusable(false);
		// 材料
		materialLayout = (RelativeLayout)rootView.findViewById(R.id.rl_coGroup_material);
		materialText = (TextView)rootView.findViewById(R.id.tv_coGroup_material);
		departmentManagerView = (CommonViewRL)rootView.findViewById(R.id.cvDepartmentManager);
		// 功能
		topSessionView = (CommonViewRL)rootView.findViewById(R.id.cvTopSession);					//会话
		msgSettingView = (CommonViewRL)rootView.findViewById(R.id.cvCoGroupMsgSetting);				// 设置
		deleteAllMsgView = (CommonViewRL)rootView.findViewById(R.id.cvDeleteAllMsg);				// 清空
		thoroughDeleteView = (CommonViewRL)rootView.findViewById(R.id.cvThoroughDelete);			// 彻底删除
		// 用户类型为 1 时显示彻底删除
		if (activity.getMainApp().getUserViewData().isAdmin())
			thoroughDeleteView.setVisibility(View.VISIBLE);
		// 加入部门按钮
		joinGroupLayout = (LinearLayout)rootView.findViewById(R.id.ll_join_group);
		joinGroupButton = (Button)rootView.findViewById(R.id.btn_join_group);
		joinGroupLayout.setVisibility(View.GONE);
		// 初始状态
		clearTopSessionChecked();
		// 监听
		bindListeners();
		// 隐藏全部, 显示加载
		this.container.setVisibility(View.INVISIBLE);
		// The container stays invisible until a matching info reply arrives under command 2. The
		// loading view stays until a member reply (command 11, sub 6) arrives while online.
		loadingLayout.setVisibility(View.VISIBLE);
		memberListLayout.setVisibility(View.GONE);

		return rootView;
	}

	/**
	 * The switch starts unchecked while topSessionState is still -1, so clicks are refused until a
	 * state is known.
	 */
	private void clearTopSessionChecked()
	{
		topSessionView.setIsChecked(false);
	}

	/**
	 * Must run after every view field is found, since each listener is set on a field that is
	 * dereferenced here.
	 */
	private void bindListeners()
	{
		chatImageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hashKey is read at click time, so a later setHashKey is honoured without
				// rebinding.
				ActivitySwitcher.switchToChatImageWithStat(hostActivity, hashKey);
			}
		});
		webFileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitySwitcher.switchToWebFileList(hostActivity, hashKey, 2);
			}
		});
		searchMsgLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Search first sends a password check (sub command 4). The reply under command 53
				// chooses between opening the search and opening verification.
				AppLogger.logFatal("SearchChatMsg", "DepartmentGroupInfoView, hashKey= " + hashKey);
				NetChatPasswordPM pm = NetChatPasswordPM.forSubCmd(4);
				activity.addTask(pm);
			}
		});
		memberLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The member list is opened with the name currently shown in nameText.
				if (hostActivity.getMainApp().getUserViewData() == null)
					return;
				StatisticsHelper.reportCount(10154, 0);
				ActivitySwitcher.switchToGroupMemberNamed(hostActivity, hashKey, getName2(), false);
			}
		});
		memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> appParent, View appView, int position, long id)
			{
				if (memberData == null)
					return;
				ActivitySwitcher.switchToGroupMemberNamed(hostActivity, hashKey, getName2(), false);
			}
		});
		memberGrid.setOnTouchBlankPositionListener(new AdjustHeightGridView.OnTouchBlankPositionListener()
		{
			// Per-listener flag: once a touch of kind 2 has been seen, kind 1 no longer opens the
			// member list for the life of this listener. The method always returns false.
			boolean blankHandled = false;

			@Override
			public boolean onTouchBlank(int which)
			{
				// 出现过 2 之后不再响应 1
				if (which == 2)
				{
					blankHandled = true;
				}

				if (!blankHandled && which == 1)
					ActivitySwitcher.switchToGroupMemberNamed(hostActivity, hashKey, getName2(), false);
				return false;
			}
		});
		// 置顶会话
		topSessionView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A negative state means a previous request has no reply yet or no state has been
				// loaded.
				if (topSessionState < 0) {
					hostActivity.showMessageRes(R.string.please_wait);
					return;
				}

				if (TextUtils.isEmpty(hashKey) == false)
				{
					RecentPM pm;
					// Sub command 9 is sent when the department is not pinned, after checking that
					// the recent list can take another pinned item; sub command 10 is sent when it
					// is pinned.
					if (topSessionState == 0)
					{
						// 判断是否能置顶
						if (hostActivity.getMainApp().getRecentManager().canAddTopping() == false) {
							hostActivity.showMessageRes(R.string.max_setup_top_objects);
							return ;
						}

						pm = RecentPM.forSubCmd(9);
					} else {
						pm = RecentPM.forSubCmd(10);
					}

					pm.setObjHashKey(0, hashKey);
					hostActivity.addTask(pm);
					// Blocks repeat clicks until the command 1 reply reports the new pinned state.
					topSessionState = -1;
				}
				else
				{
					hostActivity.showMessageRes(R.string.user_data_is_error);
				}
			}
		});
		// 设置
		msgSettingView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The message setting screen needs the current hint flag, which only exists after
				// info has loaded.
				if (departmentData == null)
				{
					return;
				}

				ActivitySwitcher
						.builderFor(MsgReceiveSettingActivity.class)
						.putString3("hashkey", hashKey)
						.putInt2("msg_hint_flag", departmentData.getMsgHintFlag())
						.start(hostActivity);
			}
		});
		joinGroupButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (hashKey == null)
					return;

				// A network state of 0 is treated as offline, as in updateLoadingState.
				if (hostActivity.getMainApp().getNetworkMonitor().getState() == 0)
				{
					hostActivity.showMessage(hostActivity.getResources().getString(R.string.net_error_please_check));
					return;
				}
				// 加入部门
				ProcessPacket req = ProcessPacket.createMemberQuery(11);
				req.setParam1(ChatTarget.parseId(hashKey));
				hostActivity.addTask(req);
			}
		});

		// 材料
		materialLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (departmentData != null)
				{
					// Management access uses the same role test (3 or 4) that shows the department
					// manager row in updateDepartmentInfo.
					boolean isManageAccess = departmentData.getChildIndex() == 3
							|| departmentData.getChildIndex() == 4;

					StatisticsHelper.reportCount(10188, 0);
					ActivitySwitcher.switchToModifyCoGroupMaterial(hostActivity, departmentData.getKey(),
							departmentData.getNote(), isManageAccess,
							1, departmentData.getExtra());
				}
			}
		});
		// 部门管理
		departmentManagerView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (departmentData == null)
					return;
				StatisticsHelper.reportCount(10186, 0);
				// Passes the index, disabled, hidden and sort-key values that updateDepartmentInfo
				// copied from the info reply.
				ActivitySwitcher.switchToDepartmentGroupManager(hostActivity, departmentData.getIndex(),
						departmentData.isDisabled(), departmentData.isHidden(), departmentData.getSortKey());

			}
		});
		// 清空所有聊天记录
		deleteAllMsgView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The network is checked before the dialog is shown, so the confirm button is only
				// reached while online.
				if (hostActivity.getMainApp().getNetworkMonitor().getState() == 0)
				{
					hostActivity.showMessageRes(R.string.net_error_please_check);
					return;
				}

				StatisticsHelper.reportCount(10155, 0);
				showDeleteAllMsgDialog();
			}
		});
		thoroughDeleteView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// On confirm, sends chat sub command 88 with the numeric id parsed from hashKey
				// and a sub count of 4. Its result is shown by the command 7 handler. Both buttons
				// return true.
				new CommonDialog.Builder(activity)
						.setCancelType(2)
						.setTitle(activity.getString(R.string.thorough_clear_msg_title, "该部门"))
						.setMessageRes(R.string.thorough_clear_cogroup_content)
						.setButtonOrientation(ButtonOrientation.HORIZONTAL)
						.setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener()
						{
							@Override
							public boolean onClick(CommonDialog dialog)
							{
								ChatRequest request = ChatRequest.newBySubCmd(88);
								request.setBatchOriString(ChatTarget.parseId(hashKey));
								request.setSubCount(4);
								activity.addTask(request);
								return true;
							}
						})
						.setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
							@Override
							public boolean onClick(CommonDialog dialog) {
								return true;
							}
						})
						.show();
			}
		});

	}

	/**
	 * Clear-history confirmation. Unlike the thorough delete, this request (sub command 73)
	 * carries the full hashKey string rather than the parsed id.
	 */
	private void showDeleteAllMsgDialog()
	{
		new CommonDialog.Builder(hostActivity)
				.setCancelType(2)
				.setTitle(String.format(hostActivity.getStringRes(R.string.confirm_delete_chat_object_all_msg), hostActivity.getStringRes(R.string.this_department)))
				.setMessageRes(R.string.delete_hint)
				.setConfirmButtonRes(R.string.delete_all, new CommonDialog.ButtonClickListener()
				{
					@Override
					public boolean onClick(CommonDialog dialog)
					{
						ChatRequest cr = ChatRequest.newBySubCmd(73);
						cr.setPlainText(hashKey);
						hostActivity.addTask(cr);
						return true;
					}
				})
				.setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
					@Override
					public boolean onClick(CommonDialog dialog) {
						return true;
					}
				})
				.show();
	}

	@Override
	public void onResumeView()
	{
		super.onResumeView();

		// On a reused view, department info is requested again by hashKey. Members and group info
		// are re-requested on every resume.
		if (isReusable())
		{
			// 请求部门信息
			ObjectInfoMessage objMsg = ObjectInfoMessage.createWithText(0, hashKey);
			hostActivity.addTask(objMsg);
		}
		// 更新网络加载状态
		updateLoadingState();
		// 请求部门信息刷新
		requestGroupInfo();
	}

    /**
     * hashKey is split into a type and an id. Type 3 sends a member query 7 and type 1 a type-one
     * request 7; any other type sends nothing. For example, ids {3, 42} send a member query with
     * param1 42.
     */
    @Override
	public void onResume()
	{
		super.onResume();
        int[] ids = new int[2];
        ChatTarget.parseHashKeyInto(getHashKey(), ids);
        ProcessPacket req = null;
        //获取信息请求
        if(ids[0] == 3)
            req = ProcessPacket.createMemberQuery(7);
        else if(ids[0] == 1)
            req = ProcessPacket.createRequestTypeOne(7);
        if(req != null)
        {
            req.setParam1(ids[1]);
            req.setFlag7(true);
            activity.addTask(req);
        }

	}

	/**
	 * Offline, the loading view is shown and the grid hidden, with no request sent. Online, a
	 * member fetch (sub 6) is sent, and its reply in the command 11 handler hides the loading
	 * view.
	 */
	private void updateLoadingState()
	{
		// 未连接网络
		if (hostActivity.getMainApp().getNetworkMonitor().getState() == 0)
		{
			loadingLayout.setVisibility(View.VISIBLE);
			memberListLayout.setVisibility(View.GONE);
		}
		else
		{
			// 请求成员
			ProcessPacket pp = ProcessPacket.createMemberFetch(6);
			pp.setParam1(ChatTarget.parseId(hashKey));
			hostActivity.addTask(pp);
		}
	}

	/**
	 * Full info fetch (sub 28) for the parsed id, flagged with flag7 like the request in onResume.
	 */
	private void requestGroupInfo()
	{
		// 请求全部信息
		ProcessPacket pp = ProcessPacket.createMemberFetch(28);
		pp.setParam1(ChatTarget.parseId(hashKey));
		pp.setFlag7(true);
		hostActivity.addTask(pp);
	}

	/**
	 * Always returns true, consuming every menu item; only the home item acts, by going back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// 返回上一层
		if (item.getItemId() == android.R.id.home)
		{
			hostActivity.onBackClicked();
		}
		return true;
	}

	@Override
	protected void registerCallbacks()
	{
		// Only the thorough-delete result (sub 88) is reported; other chat replies are ignored.
		registerHandler(7, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				ChatRequest cr = ChatRequest.fromBundle(msg.getData());
				// 删除聊天记录结果
				if(cr.getSubCMD() == 88)
				{
					if(cr.getResult() == true)
						activity.showMessageRes(R.string.delete_success);
					else
						activity.showMessageRes(R.string.delete_fail);
				}
			}
		});

		registerHandler(53, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				NetChatPasswordPM pm = NetChatPasswordPM.fromBundle(msg.getData());

				// Verify state 1 opens the search with verification and 0 opens roaming
				// verification, both with the checked members; other states do nothing.
				if (pm.getSubCMD() == 4)
				{
					int state = pm.getVerifyState();

					if (state == 1)
					{
							ActivitySwitcher.searchChatMsgWithVerify(hostActivity, hashKey, memberData.getCheckedMembers());
					}
					else if (state == 0)
					{
							ActivitySwitcher.switchToRoamVerify(hostActivity, hashKey, memberData.getCheckedMembers());
					}
				}
			}
		});

		registerHandler(2, new CmdRouter.CmdListener()
		{
			// 其他对象信息
			@Override
			public void onMessage(Message msg)
			{
				ObjectInfoMessage objMsg = ObjectInfoMessage.fromBundle(msg.getData());

				// The level is used as the entry count. The first entry whose text equals hashKey
				// and whose sub command is 3 reveals the container and fills the department data;
				// the loop stops there.
				int count = objMsg.getLevel();
				if (hashKey == null || count <= 0)
					return;

				for (int i = 0; i < count; ++i)
				{
					// 显示视图
					if (hashKey.equals(objMsg.getText(i)) && objMsg.getSubCMD() == 3)
					{
						container.setVisibility(View.VISIBLE);
						updateDepartmentInfo(objMsg, i);
						break;
					}
				}

				if (memberData == null)
					return;

				// Members are updated from every info reply that has entries, whether or not a
				// department entry matched.
				memberData.updateMembers(objMsg);
			}
		});
		registerHandler(11, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				ProcessPacket pp = ProcessPacket.fromBundle(msg.getData());
				int subCmd = pp.getSubCMD();

				switch (subCmd)
				{
					case 4:
					{
						// Applied only when param1 equals the loaded department's index, as
						// checked in updateMemberSetting.
						updateMemberSetting(pp.getParam1(), pp.isFlag3(), pp.getParam2());
						break;
					}
					case 6:
					{
						if (memberData == null)
							return;
						// 更新成员
						memberData.refreshData(pp);
						// 解除加载
						if (hostActivity == null)
							return;
						// 更新网络加载状态
						if (hostActivity.getMainApp().getNetworkMonitor().getState() != 0)
						{
							// The loading view is removed only while online; offline it stays,
							// matching updateLoadingState.
							loadingLayout.setVisibility(View.GONE);
							memberListLayout.setVisibility(View.VISIBLE);
						}
						break;
					}
					case 8:
					{
						if (pp.isFlag5())
						{
							memberData.refreshCoGroupMembers(pp);
						}
						break;
					}
					case 29:
					{
						// A non-positive count is ignored and leaves the label unchanged;
						// otherwise it is stored and shown, so 12 becomes "12人".
						int count = pp.getValue37();
						if (count <= 0)
							return;
						// 更新成员总数
						if (departmentData != null)
							departmentData.setViewType(count);
						setMemberNum(count);
						break;
					}
				}
			}
		});

		registerHandler(8, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				if (hostActivity == null)
					return;

				ProcessMessage pm = ProcessMessage.fromBundle(msg.getData());
				int subCMD = pm.getSubCMD();

				// 更新成员数量限制
				if(subCMD == 25)
				{
					UserViewData userData = activity.getMainApp().getUserViewData();
					if(userData == null)
					{
						AppLogger.logFatal("debugTest", "CoGroupInfoView, SUB_UPDATE_COMPANY_LIMIT, userViewData is null");
						return ;
					}

					// Contact and group limits are copied per key, then the member row visibility
					// is re-evaluated against the new group limit.
					int count = pm.getLimitCount();
					for(int i = 0; i < count; ++i)
					{
						int key = pm.getLimitKey(i);
						userData.setContactsLimit(key, pm.getContactsLimit(i));
						userData.setCoGroupLimit(key, pm.getCoGroupLimit(i));
					}

					AppLogger.logFatal("debugTest", "CoGroupInfoView, contactLimit received, " + count);
					// 更新计数
					refreshMemberNum();
				}
			}
		});

		registerHandler(1, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg)
			{
				// Exits early after release, when hashKey and the views have been nulled.
				if (hashKey == null || topSessionView == null)
					return ;

				RecentPM pm = RecentPM.fromBundle(msg.getData());

				switch (pm.getSubCMD())
				{
					case 0:
					case 1:
					{
						int size = pm.getListSize();
						// This local variable hides the field, so the field is reached through
						// DepartmentGroupInfoView.this.
						String hashKey;
						boolean flag;
						for (int i = 0; i < size; ++i)
						{
							// 查找
							hashKey = pm.getObjHashKey(i);

							if (TextUtils.isEmpty(DepartmentGroupInfoView.this.hashKey) == false && DepartmentGroupInfoView.this.hashKey.equals(hashKey))
							{
								// Any positive topping index means pinned. If no entry matches,
								// the state is left as it was.
								topSessionState = pm.getToppingIndex(i) > 0 ? 1 : 0;
								break;
							}
						}
						// 更新状态
						flag = topSessionState > 0;
						// A state of -1 (still waiting) shows as unchecked.
						topSessionView.setIsChecked(flag);
						break;
					}
				}
			}
		});
	}

	@Override
	public void onShow()
	{
		super.onShow();

		if (hostActivity == null)
		{
			AppLogger.logError("DepartmentGroupInfoView, initData, Activity is null.");
			return;
		}

		// Runs before the texts are cleared. It returns early and logs if no department data has
		// loaded yet.
		refreshMemberNum();

		// Texts are blanked until the next info reply fills them, so getName2 returns an empty
		// string until then.
		nameText.setText("");
		materialText.setText("");
		memberNumText.setText("");
		idText.setText("");

		// Looks up this department's entry in the recent list by hashKey. Its unread flag is what
		// sets the initial pinned state below.
		TimeLabel stamp = hostActivity.getMainApp().getRecentManager().getItem(hostActivity.getMainApp().getRecentManager().indexOf(hashKey));

		// 置顶会话
		topSessionState = (stamp != null && stamp.hasUnread()) ? 1 : 0;
		topSessionView.setIsChecked(topSessionState > 0);
	}

	/**
	 * A new non-null key different from the loaded department's key drops departmentData, so the
	 * next matching reply builds a fresh node. A null key keeps the old data.
	 */
	public void setHashKey(String hashKey)
	{
		this.hashKey = hashKey;

		if (this.hashKey != null && departmentData != null && !departmentData.getKey().equals(this.hashKey))
		{
			departmentData = null;
		}
	}

	public String getHashKey()
	{
		return hashKey;
	}

	/**
	 * Writes the department id into idText. The value -1 is skipped and leaves the previous text.
	 */
	private void getHeadLoader(int id)
	{
		if (id == -1)
			return;
		// 设置部门id
		idText.setText(String.valueOf(id));
	}

	/**
	 * Reads the name from the label rather than from departmentData, so it is empty before info
	 * loads.
	 */
	public String getName2()
	{
		return nameText.getText().toString();
	}

	private void setName(String name)
	{
		nameText.setText(name);
	}

	/**
	 * Empty or null material shows the placeholder string instead.
	 */
	private void setMaterialText(String content)
	{
		if (TextUtils.isEmpty(content))
			materialText.setText(hostActivity.getStringRes(R.string.no_department_material_for_moment));
		else
			materialText.setText(content);
	}

	/**
	 * -1 clears the label; any other value gets the 人 suffix, for example 5 gives "5人".
	 */
	private void setMemberNum(int count)
	{
		if (count == -1)
			memberNumText.setText("");
		else
			memberNumText.setText(count + "人");
	}

	/**
	 * Needs departmentData to be non-null; both callers guarantee this.
	 */
	private void setMsgHintFlag(int flag)
	{
		departmentData.setMsgHintFlag(flag);
		msgSettingView.setRightContentText(MsgHintUtil.getHintText(flag));
	}

	/**
	 * The node is created from the entry's height on the first call only; later calls overwrite
	 * its fields in place.
	 */
	private void updateDepartmentInfo(ObjectInfoMessage objMsg, int which)
	{
		if (departmentData == null)
		{
			departmentData = new GroupNode(objMsg.getHeight(which));
		}

		// 角色
		int childIndex = objMsg.getPriority(which);
		departmentData.setChildIndex(childIndex);

		// 名称
		String str;
		str = objMsg.getTitle(which);
		departmentData.setLabel(str);
		setName(str);

		// 部门号
		if (departmentData.getType() == 3)
			getHeadLoader(departmentData.getIndex());
		// 材料
		str = objMsg.getCaption(which);
		departmentData.setNote(str);
		setMaterialText(str);
		// 角色为 3 或 4 时显示部门管理
		departmentManagerView.setVisibility((childIndex == 3 ||
				childIndex == 4) ? View.VISIBLE : View.GONE);

		// 设置
		departmentData.setDisabled(objMsg.isChecked(which));
		departmentData.setHidden(objMsg.isPinned(which));
		departmentData.setSortKey(objMsg.getColor(which));
		// 消息
		int msgHintFlag = objMsg.getWeight(which);
		departmentData.setMsgHintFlag(msgHintFlag);
		// The flag is stored twice, once directly and once in setMsgHintFlag, which also updates
		// the setting row text.
		setMsgHintFlag(msgHintFlag);
		// 部门id
		departmentData.setExtra(objMsg.getSlot(which));
		// 刷新成员入口
		refreshMemberNum();
	}

	/**
	 * Replies for other groups, or arriving before info has loaded, are ignored.
	 */
	private void updateMemberSetting(int cogroup, boolean notAlert, int msgHintFlag)
	{
		if (departmentData == null || departmentData.getIndex() != cogroup)
			return;

		departmentData.setLoading(notAlert);
		departmentData.setMsgHintFlag(msgHintFlag);
		setMsgHintFlag(msgHintFlag);
	}

	/**
	 * Controls only whether the member row is visible; the count text is set elsewhere.
	 */
	private void refreshMemberNum()
	{
		if (hostActivity == null)
		{
			AppLogger.logError("DepartmentGroupInfoView, refreshCoGroupMemberNum, Act is null.");
			return;
		}

		if (departmentData == null)
		{
			AppLogger.logFatal("debugTest", "DepartmentGroupInfoView(refreshCoGroupMemberNum) :depart data is null");
			return;
		}

		MainApp app = hostActivity.getMainApp();

		// -2 is kept when there is no user data, so the row is hidden while online.
		int culledCount = -2;

		UserViewData userData = app.getUserViewData();

		if (userData != null)
			culledCount = userData.getCoGroupLimit(departmentData.getExtra(), hostActivity);
		int visibility;
		// The row shows for a limit of 0 or 1, or whenever offline. For example, limit 2 while
		// online hides it.
		if (culledCount == 1
				|| culledCount == 0
				|| app.getNetworkMonitor().getState() == 0)	// 0, 1 和无网络
		{
			visibility = View.VISIBLE;
		}
		else
		{
			visibility = View.GONE;
		}
		memberLayout.setVisibility(visibility);
	}

	/**
	 * References are dropped so the released view holds no widgets. memberData is only reset,
	 * since it was built in the constructor and is reused.
	 */
	@Override
	public void onReleaseView()
	{
		super.onReleaseView();

		hostActivity = null;
		departmentData = null;
		hashKey = null;
		rootView = null;

		headImage = null;
		nameText = null;
		idText = null;
		container = null;

		departmentManagerView = null;
		topSessionView = null;
		materialLayout = null;
		materialText = null;
		memberLayout = null;
		memberNumText = null;
		loadingLayout = null;
		memberListLayout = null;
		memberGrid = null;
		msgSettingView = null;
		joinGroupLayout = null;
		joinGroupButton = null;
		chatImageLayout = null;
		webFileLayout = null;
		searchMsgLayout = null;
		deleteAllMsgView = null;

		memberData.reset();
	}
}
