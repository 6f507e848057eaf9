/*
 * Builds the form for creating a normal group: name, introduction, category (groupBelong), join
 * check, openness, read type and, optionally, hand-picked members. Click handlers and menu
 * callbacks write the choices into fields. The send item in onOptionsItemSelected then passes them
 * all to sendCreateGroup and opens a timed waiting dialog. Replies come through handlers for
 * commands 8, 23 and 41: command 8 stores per-category create limits and may pick a category,
 * command 23 reports the create result, and command 41 opens a web page requested from the limit
 * dialog. The selected-member list is exchanged with the app's group-create manager, copied in on
 * resume and released after a successful create.
 */
package com.selnotec.main.view.group;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.CreateNormalGroupActivity;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.adapter.group.SelectGroupAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.GroupApplyPM;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.serialization.selectMember.CreateNormalGroupItem;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.widget.ListViewForSv;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.newDialog.CommonDialog;
import com.selnotec.main.widget.ccenum.BooleanExtended;
import com.selnotec.main.widget.checkbox.ItemSelectedImageCheckBox;
import com.selnotec.main.widget.menu.optionmenu.GroupBelongMenu;
import com.selnotec.main.widget.menu.optionmenu.NorgroupTypeMenu;
import com.selnotec.main.widget.menu.optionmenu.ReadStatusMenu;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen class for the create form; it handles its own row clicks and keeps every form choice in
 * plain int fields until send.
 */
@ViewLayoutId(R.layout.create_normal_group_layout)
public class CreateNormalGroupView extends BaseView implements View.OnClickListener {

	private CreateNormalGroupActivity groupActivity = null;

	private WaitDialog waitingDialog = null;

	private int groupType = 0;
	/**
	 * Stays -1 until a category is chosen, and send refuses to go on while it is -1; category 2
	 * gets only two openness choices and hides the auto-add row.
	 */
	private int groupBelong = -1;// group属于的类型
	/**
	 * One of 0, 1 or 2, the codes updateIdentifyType turns into labels.
	 */
	private int enterCheck = 1;// 默认该群进入类型验证
	/**
	 * Holds 3 (open outside), 1 (open inside) or 2 (not open), as written by setOpenType.
	 */
	private int openProperty = 2;// 默认不展示
	private TextView tvOpenProperty;
	private EditText etGroupName;
	private EditText etIntroduce;
	private TextView tvIntroduceSize;
	private ImageButton ibDelete;
	private TextView tvIdentifyType;
	private TextView tvGroupBelong;
	private RelativeLayout rlAutoAddMember;
	private ItemSelectedImageCheckBox cbAutoAddMember;
	private RelativeLayout rlSelectedItem;
	private RelativeLayout rlEnterCheck;
	private RelativeLayout rlGroupBelong;
	private RelativeLayout rlOpenProperty;
	// 群类别
	private RelativeLayout rlSpecialGroup;
	private TextView tvSpecialGroup;
	/**
	 * 0 means all members can read, 1 means only owner and managers; set from ReadStatusMenu.
	 */
	private int specialGroupType = 0;

	private SelectGroupAdapter adapter;

	private TextView tvBottomHint;

	/**
	 * The adapter is built on this same list, so clear/addAll changes what the list view shows;
	 * releaseSelectedItems sets it to null, which is why later uses check for null.
	 */
	private LinkedList<GroupNode> selectedMembers = new LinkedList<GroupNode>();

	public static CreateNormalGroupView newInstance(BaseActivity activity) {
		CreateNormalGroupView view = new CreateNormalGroupView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity act) {
		// The cast requires the host to be a CreateNormalGroupActivity; the adapter is made here
		// so it exists before onCreateView attaches it to the list.
		groupActivity = (CreateNormalGroupActivity) act;
		adapter = new SelectGroupAdapter(groupActivity, selectedMembers);
		super.attachActivity(act);
	}

	/**
	 * Only stores the value in groupType.
	 */
	public void getHeadLoader(int type) {
		groupType = type;
	}

	public void setBelongId(int id) {
		groupBelong = id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		etIntroduce = (EditText) rootView.findViewById(R.id.etGroupIntroduce);
		// Caps the introduction at 200 characters, the same bound shown by the "/200" counter.
		etIntroduce.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
		tvIntroduceSize = (TextView) rootView.findViewById(R.id.tvIntroduceSize);

		tvBottomHint = (TextView) rootView.findViewById(R.id.bottom_hint);
		ibDelete = (ImageButton) rootView.findViewById(R.id.ib_delete);
		tvOpenProperty = (TextView) rootView.findViewById(R.id.openPropertyTv);
		tvIdentifyType = (TextView) rootView.findViewById(R.id.tv_identify_type);
		tvGroupBelong = (TextView) rootView.findViewById(R.id.tv_group_belong);
		rlAutoAddMember = (RelativeLayout) rootView.findViewById(R.id.rl_auto_add_memeber);
		etGroupName = (EditText) rootView.findViewById(R.id.et_create_group_name);
		rlGroupBelong = (RelativeLayout) rootView.findViewById(R.id.rl_group_belong);
		cbAutoAddMember = (ItemSelectedImageCheckBox) rootView.findViewById(R.id.tb_auto_add_memeber);
		rlEnterCheck = (RelativeLayout) rootView.findViewById(R.id.rl_enter_group_check);
		rlOpenProperty = (RelativeLayout) rootView.findViewById(R.id.groupOpenPropertyRl);
		rlSelectedItem = (RelativeLayout) rootView.findViewById(R.id.rl_create_group_selected_item);
		rlSpecialGroup = (RelativeLayout) rootView.findViewById(R.id.specialGroupRl);
		tvSpecialGroup = (TextView) rootView.findViewById(R.id.specialGroupTv);
		TextView tvGroupNameHint = (TextView) rootView.findViewById(R.id.tv_create_group_name_hint);
		ListViewForSv lvSelect = (ListViewForSv) rootView.findViewById(R.id.lv_create_group_selected_item);
		lvSelect.setAdapter(adapter);
		// The hint names 15 characters, the limit the name watcher enforces.
		tvGroupNameHint.setText(String.format(groupActivity.getStringRes(R.string.group_name_max_limit_hint), 15));
		// Must run after the views are found, since it writes tvGroupBelong and rlAutoAddMember.
		pickGroupBelong();

		setListeners();

		return rootView;
	}

	/** The group's category: chosen at once when only one may take a new group. */
	private void pickGroupBelong() {
		// Without user data nothing is chosen and the special-group row keeps its layout
		// visibility.
		UserViewData userViewData = groupActivity.getMainApp().getUserViewData();
		if (userViewData != null) {
			// 群类别入口是否可见
			rlSpecialGroup.setVisibility(userViewData.isFlagP() ? View.VISIBLE : View.GONE);
			int groupBelongId = 0;
			String groupBelongName = null;
			int canCreateSize = 0;
			// 只有一个可建群的分类时直接选中它
			for (DayViewData day : userViewData.getDayValues()) {
				BooleanExtended canCreate = userViewData.getCreateGroupLimit(groupActivity, day.getDayNumber());
				if (canCreate != BooleanExtended.TRUE) continue;
				canCreateSize++;
				// Breaking before the assignment keeps the first match's id and name, but they are
				// applied only when the count ends at exactly 1.
				if (canCreateSize > 1) break;
				groupBelongId = day.getDayNumber();
				groupBelongName = day.getDetailTitle();
			}
			if (canCreateSize == 1) {
				groupBelong = groupBelongId;
				tvGroupBelong.setText(groupBelongName);
				rlAutoAddMember.setVisibility(groupBelong == 2 ? View.GONE : View.VISIBLE);
			}

		}
	}

	@Override
	public void onShow() {
		// Makes option-menu item 0 visible whenever this view is shown.
		groupActivity.getMenuHelper().setItemVisible(0, true);
	}

	private void setListeners() {
		etIntroduce.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Live counter, for example "37/200" after 37 characters.
				tvIntroduceSize.setText(s.length() + "/200");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		rlSpecialGroup.setOnClickListener(this);

		ibDelete.setOnClickListener(this);
		rlSelectedItem.setOnClickListener(this);
		cbAutoAddMember.setOnClickListener(this);
		rlEnterCheck.setOnClickListener(this);
		rlGroupBelong.setOnClickListener(this);
		rlOpenProperty.setOnClickListener(this);
		etGroupName.addTextChangedListener(new TextWatcher() {
			private CharSequence preString;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Captures the text before each edit; afterTextChanged checks its length.
				preString = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the name has text.
				ibDelete.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
				int inputStart = etGroupName.getSelectionStart();
				int inputEnd = etGroupName.getSelectionEnd();
				// Over 15 characters it shows the limit hint and deletes from one before the
				// selection start to the selection end. A single character typed at position 16
				// leaves selection 16..16, so delete(15,16) removes it; setTextKeepState keeps the
				// cursor.
				if (preString.length() > 15) {
					groupActivity.showFormattedMessage(R.string.group_name_max_limit_hint, new Object[]{15});
					s.delete(inputStart - 1, inputEnd);
					etGroupName.setTextKeepState(s);
				}
			}

		});

	}

	/**
	 * Codes other than 0, 1 and 2 leave the label empty.
	 */
	private void updateIdentifyType(int identifyType) {
		String identityTypeStr = "";
		switch (identifyType) {
			case 0:
				identityTypeStr = groupActivity.getStringRes(R.string.allow_anyone);
				break;
			case 1:
				identityTypeStr = groupActivity.getStringRes(R.string.need_id_verify_to_enter);
				break;
			case 2:
				identityTypeStr = groupActivity.getStringRes(R.string.not_allow_anyone);
				break;
		}
		tvIdentifyType.setText(identityTypeStr);
	}

	@Override
	public void onResumeView() {
		super.onResumeView();
		// Picks up members chosen on the selection screen. A null result leaves the current list
		// as it is, for example after returning without a choice, since the manager was cleared
		// before that screen opened.
		LinkedList<GroupNode> allItems = groupActivity.getMainApp().getDisGroupCreateManager().getSelectedMembers();
		if (allItems != null) {
			selectedMembers.clear();
			selectedMembers.addAll(allItems);
		}
		if (adapter != null) {
			// Needed because the adapter reads the shared list directly.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Empties the list, drops the field and clears the manager's copy. Later send and auto-add
	 * paths then skip their member work through their null checks.
	 */
	public void releaseSelectedItems() {
		if (selectedMembers != null) {
			selectedMembers.clear();
			selectedMembers = null;
			activity.getMainApp().getDisGroupCreateManager().setSelectedMembers(null);
		}
	}

	/**
	 * Keeps one reusable dialog. Showing first dismisses any open one, then shows it for 8000 ms:
	 * cancelling leaves the activity and timing out shows a no-reply message. Passing false only
	 * dismisses it.
	 */
	private void showWaitingDialog(boolean bShow) {
		if (bShow) {
			if (waitingDialog == null) {
				waitingDialog = new WaitDialog(groupActivity);
			}
			if (waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
			String waitMsg = groupActivity.getStringRes(R.string.create_group_waiting);
			waitingDialog.showTimedCancelable(waitMsg, 8000, new WaitDialog.CancelCallback() {
				@Override
				public boolean shouldCancel() {
					groupActivity.onBackClicked();
					return true;
				}
			}, new WaitDialog.TimeoutCallback() {
				@Override
				public boolean shouldDismiss() {
					groupActivity.showMessage(groupActivity.getStringRes(R.string.server_no_reply));
					return true;
				}
			});
		} else {
			if (waitingDialog == null) return;
			if (waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
		}
	}

	/**
	 * Each handler decodes msg.getData() into its process message type and ignores the
	 * sub-commands it does not know.
	 */
	@Override
	protected void registerCallbacks() {
		// the answer to getCreateGroupLimit's question (sub-command 33): whether a category may take a new group
		groupActivity.registerHandler(8, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				ProcessMessage pm = ProcessMessage.fromBundle(msg.getData());
				UserViewData userViewData = groupActivity.getMainApp().getUserViewData();
				if (pm.getSubCMD() != 33 || userViewData == null)
					return;
				// Stores only the first limit entry; if no category is chosen yet and that entry
				// is 1, it re-runs the pick, which may now find exactly one allowed category.
				userViewData.setCreateGroupLimit(pm.getLimitKey(0), BooleanExtended.getBooleanExtended(pm.getLimitAt(0)));
				if (groupBelong == -1 && pm.getLimitAt(0) == 1)
					pickGroupBelong();
			}
		});
		groupActivity.registerHandler(23, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				GroupApplyPM pm = GroupApplyPM.fromBundle(msg.getData());
				// Only sub-command 1, the create result, is handled; the waiting dialog is closed
				// first in every outcome.
				switch (pm.getSubCMD()) {
					case 1: {
						showWaitingDialog(false);
						int id = pm.getId();
						byte groupApplyOpt = pm.getApplyOpt();
						int createNormalGroupType = pm.getCreateNormalGroupType();
						int failStatus = pm.getFailStatus();
						// Apply option 0 is success. Only create type 0 then opens the new group's
						// chat, using the id and the name still in the field, and releases the
						// members.
						if (groupApplyOpt == 0) {
							switch (createNormalGroupType) {
								case 0: {

									String key = ChatTarget.makeHashKey(1, id);
									groupActivity.showMessage(groupActivity.getStringRes(R.string.add_group_mebmer_success));
									ActivitySwitcher.preSwitchToChat(groupActivity, key, etGroupName.getText().toString());
									releaseSelectedItems();
								}
								break;
							}
						} else {
							String failReason = "";
							// Failure handling. Option 2 means no right to create. For type 0 the
							// server reason is used: status 727 opens the limit dialog, 731 opens
							// the appeal dialog, and any other status with an empty reason falls
							// back to a generic text. Type 1 falls back to the add-member failure
							// text.
							if (groupApplyOpt == 2) {
								failReason = groupActivity.getStringRes(R.string.has_not_limit_to_create_norgroup);
							} else if (createNormalGroupType == 0) {
								failReason = pm.getFailReason();
								if (failStatus == 727) {
									showLimitDialog(failReason);
								} else if (failStatus == 731) {
									CommonDialog.showAppealDialog(activity);
								} else if (TextUtils.isEmpty(failReason)) {
									failReason = groupActivity.getStringRes(R.string.create_fail);
								}
							} else if (createNormalGroupType == 1) {
								String tempFailReason = pm.getFailReason();
								failReason = TextUtils.isEmpty(tempFailReason) ? groupActivity.getStringRes(R.string.add_group_mebmer_fail) : tempFailReason;
							}
							//0727状态码不做Toast弹出
							if (!TextUtils.isEmpty(failReason) && failStatus != 727) {
								groupActivity.showMessage(failReason);
							}
						}
					}
					break;
				}
			}
		});
		// Handles the reply to the sub-command 16 request sent from the limit dialog.
		registerHandler(41, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				EnterpriseProcess pm = EnterpriseProcess.fromBundle(msg.getData());
				if (pm.getSubCMD() == 16) {
					String retString = pm.getReturnString();
					AppLogger.logTrace("dev_trace", "EnterpriseStatusView:onBackGroundMsg:238:retString=" + retString);
					try {
						JSONObject ret = new JSONObject(retString);
						// optInt returns 0 for a missing key, so a reply without "result" takes
						// the same branch as result 0.
						int resultCode = ret.optInt("result");
						if (resultCode == 0) {
							String url = ret.optString("url");

							ActivitySwitcher.switchToWebBrowser(activity, url, "",
									16, false, false);
						}
					} catch (JSONException e) {
						AppLogger.logError("dev_trace", "EnterpriseStatusView:onBackGroundMsg:247:retString=" + retString);
						e.printStackTrace();
					}
					// Runs after both the parse and the error path, so the dialog closes either
					// way.
					showWaitingDialog(false);
				}
			}
		});
	}

	/**
	 * An empty reason is replaced with the default size-limit text. Every button path returns
	 * true.
	 */
	private void showLimitDialog(String failReason) {
		if (TextUtils.isEmpty(failReason)) {
			failReason = groupActivity.getStringRes(R.string.norgroup_size_max_limit);
		}
		new CommonDialog.Builder(groupActivity).setCancelType(2).setMessageText(failReason)
				.setConfirmButtonRes(R.string.ok, new CommonDialog.ButtonClickListener() {
					@Override
					public boolean onClick(CommonDialog dlg) {
						UserViewData userViewData = MainApp.getInstance().getUserViewData();
						if (userViewData == null) {
							AppLogger.logError("dev_trace", "EnteredEnterpriseFG:isNeedVerifyEnterprise:183:userViewData == null!");
							return true;
						}
						// The request goes out only when the chosen category exists and its day
						// number equals the user's offset; otherwise OK just closes the dialog.
						DayViewData dayView = userViewData.getDay(groupBelong);
						if (dayView == null) return true;
						int loginEid = userViewData.getOffset();
						if (dayView.getDayNumber() != loginEid) return true;
						// Sends the category's note, title and description as sub-command 16, the
						// sub-command the command-41 handler acts on.
						EnterpriseProcess pm = EnterpriseProcess.ofSubCmd(16);
						pm.setSubtitle(dayView.getDetail().getNote());
						pm.setTitle(dayView.getDetail().getTitle());
						pm.setExtra(dayView.getDetail().getDescription());
						activity.addTask(pm);
						return true;
					}
				})
				.show();
	}

	/**
	 * Returns true for every item, handled or not.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				groupActivity.onBackClicked();
			}
			return true;
			case R.id.item_first: {
				MainApp mainApp = groupActivity.getMainApp();
				// 判断网络是否连接
				if (mainApp.getNetworkMonitor().getState() == 0) {
					groupActivity.showMessage(groupActivity.getStringRes(R.string.net_error_please_check));
				} else {
					String groupName = etGroupName.getText().toString();
					String introduce = "";
					// After releaseSelectedItems the list is null, and send then does nothing.
					if (selectedMembers != null) {
						// 如果分组类型为空
						if (this.groupBelong == -1) {
							groupActivity.showMessageRes(R.string.please_choose_group_belong);
							return true;
						} else if (!groupName.equals("")) {
							UserViewData userViewData = activity.getMainApp().getUserViewData();
							// User types 1 to 3 get the appeal dialog instead of a create request;
							// missing user data counts as type 0.
							int vipCenterPermit = userViewData == null ? 0 : userViewData.getType();
							if (vipCenterPermit == 1 ||
									vipCenterPermit == 2 ||
									vipCenterPermit == 3) {
								CommonDialog.showAppealDialog(activity);
							} else {
								introduce = etIntroduce.getText().toString();
								// Sends every form choice together with the current member list;
								// the waiting dialog then waits for the command-23 reply.
								groupActivity.getMainApp().getGroupListManager().sendCreateGroup(groupActivity, groupName, "", enterCheck, openProperty, selectedMembers, groupBelong, introduce, specialGroupType);
								showWaitingDialog(true);
							}
						} else {
							groupActivity.showMessage(groupActivity.getStringRes(R.string.please_input_group_name));
						}
					}
				}
			}
			return true;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.groupOpenPropertyRl: {
				// 自建群（groupBelong == 2）只有两个选项
				String[] openPropertyArray;
				int[] current;
				int currentSub;
				// The checked index comes from openProperty. With two options 3→0 and 2→1; with
				// three 3→0, 1→1 and 2→2. An unmatched value, such as 1 under category 2, gives 0.
				if (groupBelong == 2) {
					openPropertyArray = new String[2];
					openPropertyArray[0] = groupActivity.getStringRes(R.string.open_to_other_hint);
					openPropertyArray[1] = groupActivity.getStringRes(R.string.not_open_and_nobody_can_search);
					currentSub = 0;
					switch (openProperty) {
						case 2:
							currentSub = 1;
							break;
						case 3:
							currentSub = 0;
							break;
					}
					current = new int[]{currentSub};
				} else {
					openPropertyArray = new String[3];
					openPropertyArray[0] = groupActivity.getStringRes(R.string.open_to_other_hint);
					openPropertyArray[1] = groupActivity.getStringRes(R.string.open_to_inner_allow_search);
					openPropertyArray[2] = groupActivity.getStringRes(R.string.not_open_and_nobody_can_search);
					currentSub = 0;
					switch (openProperty) {
						case 1:
							currentSub = 1;
							break;
						case 2:
							currentSub = 2;
							break;
						case 3:
							currentSub = 0;
							break;
					}
					current = new int[]{currentSub};
				}

				new CommonDialog.Builder(groupActivity).setCancelType(2)
						.setTitleRes(R.string.open_group_info).setSingleChoice(current, openPropertyArray, 0)
						.setSelectionListener(new CommonDialog.SelectionListener() {
							@Override
							public void onSelectionChanged(int[] selections) {
								// The menu index becomes a setOpenType code. For three options
								// they match; for category 2 index 1 maps to 2 (not open), and
								// index 0 gives open outside in both lists.
								int sub = selections[0];
								if (groupBelong == 2 && sub == 1) {
									// 自建群的第二项对应不公开
									sub = 2;
								}
								setOpenType(sub);
							}
						})
						.show();
			}
			break;
			// 群类别选择
			case R.id.specialGroupRl:
				groupActivity.closeSoftInput(etGroupName);
				// Only selections 0 and 1 have labels; the chosen value is stored either way.
				ReadStatusMenu.create(groupActivity, specialGroupType, new ReadStatusMenu.ReadStatusListener() {
					@Override
					public void onSelected(int selectedItem) {
						specialGroupType = selectedItem;
						switch (selectedItem) {
							case 0://全体成员可以读
								tvSpecialGroup.setText(R.string.group_all_can_read);
								break;
							case 1://仅群主和管理员可发、可读
								tvSpecialGroup.setText(R.string.only_group_owner_manager_send_read);
								break;
						}
					}
				});
				break;

			case R.id.ib_delete:
				// The name watcher then hides this button, because the text is empty.
				etGroupName.setText("");
				break;
			case R.id.rl_enter_group_check:
				groupActivity.closeSoftInput(etGroupName);
				// Stores the chosen join check and refreshes its label.
				NorgroupTypeMenu.show(groupActivity, enterCheck, new NorgroupTypeMenu.TypeSelectListener() {
					@Override
					public void onSelect(int flag) {
						enterCheck = flag;
						updateIdentifyType(enterCheck);
					}
				});
				break;
			case R.id.rl_group_belong:
				UserViewData userViewData = groupActivity.getMainApp().getUserViewData();
				// The category menu opens only when user data reports multiple users; otherwise
				// the click is ignored.
				if (userViewData == null || !userViewData.hasMultipleUsers()) return;
				groupActivity.closeSoftInput(etGroupName);
				GroupBelongMenu.show(groupActivity, groupBelong, new GroupBelongMenu.GroupSelectListener() {
					@Override
					public void onSelect(int newBelongId, String groupBelongName) {
						AppLogger.logVerbose("dev CreateNormalGroupMainView(onSelected) : eid=" + newBelongId + " name=" + groupBelongName);
						// A non-2 category for which checkEnterpriseAccess returns true is
						// rejected, and nothing changes.
						if (newBelongId != 2 && groupActivity.getMainApp().checkEnterpriseAccess(newBelongId)) {
							AppLogger.logVerbose("dev CreateNormalGroupMainView(onSelected) : inivaid");
							return;
						}
						// A new category resets openness: category 2 becomes not open, any other
						// becomes open inside.
						if (newBelongId == 2) {
							setOpenType(2);
						} else {
							setOpenType(1);
						}
						tvGroupBelong.setText(groupBelongName);
						rlAutoAddMember.setVisibility(newBelongId == 2 ? View.GONE : View.VISIBLE);
						// 若分类更改且自动加好友已开启，则关闭自动加好友
						if (groupBelong != newBelongId && cbAutoAddMember.isChecked()) {
							cbAutoAddMember.performClick();
						}
						groupBelong = newBelongId;
					}
				});
				break;
			case R.id.rl_create_group_selected_item:
				// 清除原先保存的成员信息，带上所属分类与已选成员进入选择界面
				groupActivity.getMainApp().getDisGroupCreateManager().setSelectedMembers(null);
				// Hands the category and current members to the selection screen; its result is
				// read back in onResumeView.
				CreateNormalGroupItem snapshotItem = new CreateNormalGroupItem(groupBelong, selectedMembers);
				ActivitySwitcher.switchToSelectDepartment(activity, snapshotItem);
				break;
			case R.id.tb_auto_add_memeber:
				// Reads the state before flipping it. Turning the option on shows the member row
				// and hint; turning it off clears the selected members and hides both.
				boolean checked = cbAutoAddMember.isChecked();
				if (!checked) {
					rlSelectedItem.setVisibility(View.VISIBLE);
					groupActivity.closeSoftInput(etGroupName);
					tvBottomHint.setVisibility(View.VISIBLE);
				} else {
					if (selectedMembers != null) {
						selectedMembers.clear();
					}
					rlSelectedItem.setVisibility(View.GONE);
					tvBottomHint.setVisibility(View.GONE);
				}
				cbAutoAddMember.setChecked(!checked);
				break;

		}
	}

	/**
	 * Codes 0, 1 and 2 map to openProperty 3, 1 and 2 with matching labels; any other code changes
	 * nothing.
	 */
	private void setOpenType(int checkType) {
		switch (checkType) {
			case 0:
				openProperty = 3;
				tvOpenProperty.setText(R.string.open_for_outside);
				break;
			case 1:
				openProperty = 1;
				tvOpenProperty.setText(R.string.open_for_inner);
				break;
			case 2:
				openProperty = 2;
				tvOpenProperty.setText(R.string.not_open);
				break;
		}
	}

}
