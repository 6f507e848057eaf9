/*
 * Shows the detail screen of one discussion group, identified by hashKey: name, member grid with
 * add and delete cells, member count, message-receive setting, topping toggle, and links to
 * images, files, message search, delete-all and exit. onResumeView reads the topping state from
 * the recent manager once hashKey is set, and queues a CreateGroupProcess with sub-command 6.
 * Replies reach the handlers registered for commands 13, 2, 1 and 53, which fill the members,
 * name, flag and topping state. The content container stays invisible until a command 2,
 * sub-command 3 reply for this hashKey arrives. memberKeys is kept in the same order as
 * memberManager, so an index found in memberKeys removes the matching member from the manager.
 */
package com.selnotec.main.view;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.DisGroupDetailActivity;
import com.selnotec.main.activity.SendFriendApplyActivity;
import com.selnotec.main.adapter.MemberGridAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.DisGroupMemberManager;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.processPM.NetChatPasswordPM;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.RecentPM;
import com.selnotec.main.serialization.selectMember.DisGroupAddMemberItem;
import com.selnotec.main.viewData.MsgHintUtil;
import com.selnotec.main.viewData.TimeLabel;
import com.selnotec.main.widget.AdjustHeightGridView;
import com.selnotec.main.widget.checkbox.BaseImageCheckBox;
import com.selnotec.main.widget.checkbox.ItemSelectedImageCheckBox;
import com.selnotec.main.widget.checkbox.OnCheckChangeListener;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.ArrayList;

public class DisGroupDetailView extends BaseView {
	private DisGroupDetailActivity detailActivity = null;
	private String hashKey;
	private DisGroupMemberManager memberManager = null;
	private MemberGridAdapter memberAdapter = null;
	private ArrayList<String> memberKeys = null;
	/**
	 * Stays -1 until a command 2 reply supplies the receive setting; the message-setting row
	 * ignores clicks while it is -1.
	 */
	private int flag = -1;
	private TextView nameView = null;
	private RelativeLayout nameLayout = null;
	private Button exitButton = null;
	private AdjustHeightGridView memberGrid = null;
	private RelativeLayout membersLayout = null;
	private RelativeLayout msgSettingLayout = null;
	private TextView msgSettingText = null;
	private TextView memberCountView = null;
	private LinearLayout contentContainer = null;
	private RelativeLayout chatImagesLayout = null;
	private RelativeLayout chatFilesLayout = null;
	private RelativeLayout searchChatMsgLayout = null; // 搜索聊天消息
	private RelativeLayout toppingLayout = null;
	private ItemSelectedImageCheckBox toppingCheckBox = null;
	/**
	 * -1 means unknown or an update in flight, 0 means not topped, 1 means topped. Checkbox
	 * changes are refused while it is negative.
	 */
	private int toppingState = -1;

	public DisGroupDetailView() {
		setLayoutRes(R.layout.disgroup_detail_page);

		// The manager and adapter are built here, before attachActivity runs, because
		// attachActivity calls memberAdapter.attach and onCreateView wires them to the grid.
		memberKeys = new ArrayList<String>();
		memberManager = new DisGroupMemberManager();
		memberAdapter = new MemberGridAdapter(memberManager);
	}

	public static DisGroupDetailView create(BaseActivity activity) {
		DisGroupDetailView view = new DisGroupDetailView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// Only the first attach takes effect; any later activity is ignored, including a different
		// one.
		if (detailActivity != null) {
			return;
		}

		detailActivity = (DisGroupDetailActivity) activity;
		memberAdapter.attach(activity);
		super.attachActivity(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		contentContainer = (LinearLayout) rootView.findViewById(R.id.rl_container);

		memberGrid = (AdjustHeightGridView) rootView.findViewById(R.id.gridview_disgroup_member_items);
		nameView = (TextView) rootView.findViewById(R.id.tv_disgroup_name);
		nameLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_disgroup_name);
		nameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitySwitcher.switchToModifyDisgroupName(detailActivity, hashKey, getGroupName());
			}
		});
		msgSettingText = (TextView) rootView.findViewById(R.id.tv_msg_setting);
		msgSettingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_msg_setting);
		msgSettingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag == -1) {
					return;
				}

				if (detailActivity.getMainApp().getNetworkMonitor().getState() == 0) {
					detailActivity.showMessage(detailActivity.getStringRes(R.string.net_error_please_check));
					return;
				}

				ActivitySwitcher.switchToMsgReceiveSetting(detailActivity, hashKey, flag);
			}
		});
		exitButton = (Button) rootView.findViewById(R.id.btn_exit_disgroup);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detailActivity.getMainApp().getNetworkMonitor().getState() == 0) {
					detailActivity.showMessage(detailActivity.getStringRes(R.string.net_error_please_check));
					return;
				}

				// Sub-command 5 asks to leave the group; the command 13 handler goes to the main
				// screen when case 5 comes back.
				CreateGroupProcess process = CreateGroupProcess.ofSubCmdWithHashKey(5, hashKey);
				detailActivity.addTask(process);
			}
		});

		memberManager.setActivity(detailActivity);
		memberManager.setAdapter(memberAdapter);
		memberGrid.setAdapter(memberAdapter);

		memberGrid.setSelector(new ColorDrawable(0));
		memberGrid.setFocusable(false);

		membersLayout = (RelativeLayout) rootView.findViewById(R.id.rl_members);
		// Tapping the members header turns the manager's loaded flag off and redraws the grid.
		// Long-pressing any cell turns it on.
		membersLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (memberManager.isLoaded()) {
					memberManager.setLoaded(false);
					memberAdapter.notifyDataSetChanged();
				}
			}
		});

		memberGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!memberManager.isLoaded()) {
					memberManager.setLoaded(true);
					memberAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});

		memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid holds the members at positions 0 to count-1, then the add cell at
				// count, then the delete cell at count+1. With 4 members, position 4 opens member
				// selection and position 5 toggles the loaded flag.
				if (position == memberManager.getCount()) {
					// add
					ActivitySwitcher.switchToSelectMember(activity, new DisGroupAddMemberItem(hashKey,
							memberManager.getMemberIds()));
				} else if (position == memberManager.getCount() + 1) {
					// delete
					memberManager.setLoaded(!memberManager.isLoaded());
					memberAdapter.notifyDataSetChanged();
				} else {
					// This local hashKey is the tapped member's key and hides the group's field
					// inside this block.
					String hashKey = memberManager.getMember(position).getKey();
					int uid = ChatTarget.parseId(hashKey);
				    // Nothing opens while the user's view data is null. A tap on the current user
				    // opens their own information, and a tap on anyone else opens friend detail
				    // with the apply source recorded.
				    if(detailActivity.getMainApp().getUserViewData() != null) { //允许在讨论组内查看自己的信息
				    	if(ChatTarget.parseId(detailActivity.getMainApp().getUserViewData().getKey()) == uid){
				    		ActivitySwitcher.switchToMyInformation(detailActivity);
				    	} else {
				    		MainApp.getInstance().appFlags = SendFriendApplyActivity.APPLY_SOURCE_4;
				    		ActivitySwitcher.switchToFriendDetail(detailActivity, hashKey);
				    	}
				    }
				}
			}
		});

		memberCountView = (TextView) rootView.findViewById(R.id.tv_disgroup_member_count);
		// Hidden until a command 13, sub-command 1 member list arrives and getHeadLoader fills in
		// the text.
		memberCountView.setVisibility(View.INVISIBLE);

		chatImagesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_chat_images);
		chatImagesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hashKey != null && !hashKey.equals("")) {
					ActivitySwitcher.switchToChatImage(detailActivity, hashKey);
				}
			}
		});

		chatFilesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_chat_files);
		chatFilesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitySwitcher.switchToWebFileList(detailActivity, hashKey, 3);
			}
		});


        searchChatMsgLayout = (RelativeLayout)rootView.findViewById(R.id.rl_search_chat_msg);
		searchChatMsgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    AppLogger.logFatal("SearchChatMsg", "DisGroupDetailView, hashKey= " + hashKey);
                // Search first sends a sub-command 4 verification request. The command 53 handler
                // then opens either the search screen or the verify screen, depending on the
                // reply.
                NetChatPasswordPM netManaChat = NetChatPasswordPM.forSubCmd(4);
                activity.addTask(netManaChat);
			}
		});

		// 聊天话题置顶选项
		toppingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_topping_talker);
		toppingCheckBox = (ItemSelectedImageCheckBox) rootView.findViewById(R.id.cb_topping_talker);
		toppingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the row forwards to the checkbox, so both go through the same change
				// listener.
				toppingCheckBox.performClick();
			}
		});
		toppingCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {
			@Override
			public void onCheckChanged(BaseImageCheckBox checkBox, boolean bChecked) {
				if (toppingState < 0) {
					detailActivity.showMessage(detailActivity.getStringRes(R.string.please_wait));
					// Reverting the checkbox keeps it matching toppingState while that state is
					// unknown.
					toppingCheckBox.setChecked(!bChecked);
					return;
				}

				if (!TextUtils.isEmpty(hashKey)) {
					RecentPM process;
					// State 0 adds a topping (sub-command 9) only while the recent manager
					// allows more; otherwise sub-command 10 removes it.
					if (toppingState == 0) {
						// Adding a topping depends on canAddTopping. When the limit is reached, a
						// message is shown and the checkbox is reverted, so no request is sent.
						if (detailActivity.getMainApp().getRecentManager().canAddTopping()) {
							process = RecentPM.forSubCmd(9);
						} else {
							detailActivity.showMessage(detailActivity.getStringRes(R.string.max_setup_top_objects));
							toppingCheckBox.setChecked(!bChecked);
							return;
						}
					} else {
						process = RecentPM.forSubCmd(10);
					}
					process.setObjHashKey(0, hashKey);
					detailActivity.addTask(process);
					// Setting the state back to -1 refuses further toggles until a command 1 reply
					// or the next onResumeView sets it again.
					toppingState = -1;
				} else {
					detailActivity.showMessage(detailActivity.getStringRes(R.string.user_data_is_error));
					toppingCheckBox.setChecked(!bChecked);
				}
			}
		});

		RelativeLayout deleteAllLayout = (RelativeLayout) rootView.findViewById(R.id.rl_delete_all_msg);
		deleteAllLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (detailActivity.getMainApp().getNetworkMonitor().getState() == 0) {
					detailActivity.showMessageRes(R.string.net_error_please_check);
					return;
				} else {
					StatisticsHelper.reportCount(10159, 0);
					showDeleteAllDialog();
				}
			}
		});

		contentContainer.setVisibility(View.INVISIBLE);

		return rootView;
	}

	private void showDeleteAllDialog() {
		new CommonDialog.Builder(detailActivity)
				.setCancelType(2)
				.setTitle(String.format(detailActivity.getStringRes(R.string.confirm_delete_chat_object_all_msg),
						detailActivity.getStringRes(R.string.this_dis_group)))
				.setMessageRes(R.string.delete_hint)
				.setConfirmButtonRes(R.string.delete_all, new CommonDialog.ButtonClickListener() {
					@Override
					public boolean onClick(CommonDialog dialog) {
						// Sub-command 73 carries the group's hashKey as plain text to delete all
						// of its messages.
						ChatRequest request = ChatRequest.newBySubCmd(73);
						request.setPlainText(hashKey);

						detailActivity.addTask(request);
						return true;
					}
				}).setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
					@Override
					public boolean onClick(CommonDialog dialog) {
						return true;
					}
				}).show();
	}

	@Override
	public void onResumeView() {
		super.onResumeView();

		// Without a hashKey there is nothing to query, so no topping state is loaded and no
		// request is queued.
		if (hashKey == null || hashKey.length() == 0) {
			return;
		}

		loadToppingState();

		CreateGroupProcess process = CreateGroupProcess.ofSubCmdWithHashKey(6, hashKey);
		detailActivity.addTask(process);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			detailActivity.onBackClicked();
		}
		return true;
	}

	private void loadToppingState() {
		// Looks up the recent item for hashKey. A missing item gives state 0, an item with
		// hasUnread() true gives 1, and anything else gives 0. The checkbox follows that state.
		TimeLabel timeLabel = detailActivity.getMainApp().getRecentManager().getItem(detailActivity.getMainApp().getRecentManager().indexOf(hashKey));
		toppingState = timeLabel != null && timeLabel.hasUnread() ? 1 : 0;
		toppingCheckBox.setChecked(toppingState != 0);
	}

	public void setHashKey(String hashKey) {
		this.hashKey = hashKey;
	}

	private void refreshNameText() {
		if (msgSettingText != null) {
			// Shows the hint text for the current receive flag in the message-setting row.
			msgSettingText.setText(MsgHintUtil.getHintText(flag));
		}
	}

	/**
	 * Formats the member-count line. A negative count is treated as 0, and the remaining room is
	 * 50 minus the count, never below 0. For example, 12 members gives 12 and 38, and 60 gives 60
	 * and 0.
	 */
	private void getHeadLoader(int group_id) {
		if (group_id < 0) {
			group_id = 0;
		}
		// a discussion group holds at most 50 members
		int ms = 50 - group_id;
		ms = ms >= 0 ? ms : 0;

		String text = detailActivity.getStringRes(R.string.disgroup_member_count_hint_1) + group_id
				+ detailActivity.getStringRes(R.string.disgroup_member_count_hint_2) + ms
				+ detailActivity.getStringRes(R.string.disgroup_member_count_hint_3);

		memberCountView.setText(text);
	}

	public String getGroupName() {
		return nameView.getText().toString();
	}

	@Override
	protected void registerCallbacks() {
        registerHandler(53, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
                NetChatPasswordPM processPacket = NetChatPasswordPM.fromBundle(msg.getData());
                if (processPacket.getSubCMD() == 4) {
                    int verify_state = processPacket.getVerifyState();
                    if (verify_state == 1) {
                        // A verify state of 1 opens search directly and 0 opens verification, both
                        // with the current member list. Any other value does nothing.
                        ActivitySwitcher.searchChatMsgWithVerify(detailActivity, hashKey, memberManager.getMemberList());
                    } else if (verify_state == 0) {
                        ActivitySwitcher.switchToRoamVerify(detailActivity, hashKey, memberManager.getMemberList());
                    }
                }
			}
		});

		registerHandler(13, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				CreateGroupProcess packet = CreateGroupProcess.fromBundle(msg.getData());
				// Packets for another group, or any packet arriving before hashKey is set, are
				// ignored.
				if (hashKey == null || !hashKey.equals(packet.getHashKey())) {
					return;
				}

				switch (packet.getSubCMD()) {
				case 4:
					String delHashKey = packet.getSingleHashKey();
					if (memberKeys.contains(delHashKey)) {
						// The index is read before removal, so the same position is removed from
						// memberManager and both lists stay aligned.
						int index = memberKeys.indexOf(delHashKey);
						memberKeys.remove(delHashKey);
						memberManager.removeMemberAt(index);
					}
					break;
				case 3:
					String addedHashKey = packet.getSingleHashKey();
					// A key already present is skipped, so a repeated add notice leaves memberKeys
					// unchanged. A new key is passed to memberManager.onMemberDelete.
					if (!memberKeys.contains(addedHashKey)) {
						memberKeys.add(addedHashKey);

						memberManager.onMemberDelete(addedHashKey);
					}
					break;
				case 1:
					// A full list replaces every key, resets the manager, shows the count view and
					// formats it from the reported member count.
					memberKeys.clear();
					int memberCount = packet.getMemberNum();
					for (int i = 0; i < memberCount; ++i) {
						memberKeys.add(packet.getMemberName(i));
					}

					memberManager.setMembers(memberKeys);
					memberCountView.setVisibility(View.VISIBLE);

					getHeadLoader(memberCount);
					break;
				case 0:
					String name = packet.getName();
					nameView.setText(name);
					break;
				case 11:
					String errString = packet.getErrorDesc();
					detailActivity.showMessage(errString);
					break;
				case 5:
					ActivitySwitcher.switchToMainDefault(detailActivity);
					break;
				default:
					break;
				}
			}
		});

		registerHandler(2, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				ObjectInfoMessage process = ObjectInfoMessage.fromBundle(msg.getData());

				// Only the first entry is compared with hashKey. A match sets the name and receive
				// flag, refreshes the hint and reveals the content.
				if (process.getSubCMD() == 3 && process.getLevel() > 0
						&& process.getText(0).equals(hashKey)) {
					nameView.setText(process.getTitle(0));
					flag = process.getWeight(0);
					AppLogger.logInfo("讨论组测试, sub_update, name=" + process.getTitle(0) + ", flag=" + flag);
					refreshNameText();

					contentContainer.setVisibility(View.VISIBLE);
				}
			}
		});

		registerHandler(1, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				RecentPM process = RecentPM.fromBundle(msg.getData());

				int sub_cmd = process.getSubCMD();
				switch (sub_cmd) {
				case 0:
				case 1:
					// Sub-commands 0 and 1 scan the recent list for this group. A topping index
					// above 0 means topped. If the group is absent, toppingState is left
					// unchanged, so a pending -1 still shows as unchecked.
					int listLen = process.getListSize();
					for (int i = 0; i < listLen; ++i) {
						String tmkHashKey = process.getObjHashKey(i);
						// An empty hashKey skips every entry, so the loop never matches.
						if (TextUtils.isEmpty(hashKey)) {
							continue;
						}

						if (hashKey.equals(tmkHashKey)) {
							toppingState = process.getToppingIndex(i) > 0 ? 1 : 0;
							break;
						}
					}

					toppingCheckBox.setChecked(toppingState > 0);
					break;
				default:
					break;
				}
			}
		});

		// The member manager registers its own handlers on the same activity, alongside the ones
		// above.
		memberManager.registerHandlers((BaseActivity) detailActivity);
	}

	/**
	 * Removes only from memberKeys and updates the count text; memberManager is not changed here.
	 */
	public void removeMemberKey(String hashKey) {
		if (memberKeys.contains(hashKey)) {
			memberKeys.remove(hashKey);
			getHeadLoader(memberKeys.size());
		}
	}
}
