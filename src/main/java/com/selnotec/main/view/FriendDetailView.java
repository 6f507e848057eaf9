/*
 * Shows one contact's detail page and keeps it in sync with replies to the requests it sends. On
 * resume, refreshFriendData queues an sp-info request and a base-info request through
 * detailActivity.addTask. The command handlers set up in registerCallbacks parse each reply and
 * update the shared fields (friendInfo, friendItem, the sp strings, addFriendPending). The content
 * stays hidden behind a progress layout until a cmd 2 sub 3 reply for this friend's key reveals it
 * and calls bindFriendInfo, which fills friendItem and builds one tab per enterprise entry.
 * attachActivity must run before setFriendInfo, and onReleaseView clears the fields that most
 * handlers check before acting.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.FriendDetailActivity;
import com.selnotec.main.activity.reportViolation.ReportViolationActivity;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.environment.PhoneNumberPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.BlackListManager;
import com.selnotec.main.objmgr.list.FriendDataManager;
import com.selnotec.main.objmgr.list.GroupMemberManager;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.processPM.GroupSettingProcess;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.processPM.SearchMembersPacket;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.serialization.ReportData;
import com.selnotec.main.serialization.ReportState;
import com.selnotec.main.serialization.selectMember.CreateDisGroupItem;
import com.selnotec.main.serialization.selectMember.transponder.ShareFriendItem;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.ccenum.BooleanExtended;
import com.selnotec.main.widget.divider.DividerLinearLayout;
import com.selnotec.main.widget.menu.optionmenu.PhoneMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FriendDetailView extends BaseView {
	/**
	 * Typed view of the attached activity. It is set in attachActivity and cleared in
	 * onReleaseView, and several handlers return early when it is null.
	 */
	private FriendDetailActivity detailActivity = null;
	/**
	 * Built in setFriendInfo from the friend's key and filled by bindFriendInfo. Its selected flag
	 * turns true only after the first bind, and its visible flag drives the black list row and
	 * hint.
	 */
	private SettingItem friendItem = null;
	private byte flag;
	/**
	 * The friend being shown: title is its hash key, level 1 marks a member opened from a group
	 * whose hash key is in summary, and tag holds the group remark.
	 */
	private ReportState friendInfo;
	private LinearLayout container = null;
	private RelativeLayout progressLayout = null;
	private ImageView headImage = null;
	private TextView nameText = null, userIdText = null, phoneText = null, nicknameText = null;
	private CommonViewRL groupRemarkItem = null, remarkNameItem = null, remarkDetailItem = null,
			remarkAddPicItem = null, settingRemarkItem = null;
	private MaterialTabHost tabHost = null;
	private DividerLinearLayout contentDivider = null;
	private CommonViewRL staffNameItem = null, staffDepartmentItem = null, staffJobItem = null, workPhoneItem = null,
			workMailItem = null, workSignatureItem = null;
	private RelativeLayout addToFriendSpLayout = null;
	private CommonViewRL contactSpItem = null, removeFromGroupItem = null, deleteItem = null,
			shareNameCardItem = null;
	private LinearLayout bottomsLayout = null;
	private Button createGroupButton = null;
	private Button sendMsgButton = null, addFriendButton = null, realTimeTalkButton = null;
	private CommonViewRL blackListItem;
	private TextView blackListHint;
	/**
	 * Enterprise key of each tab mapped to that tab's department strings. bindFriendInfo appends
	 * to it, and the department row looks it up with selectedOptionKey.
	 */
	private HashList<Integer, String[]> tabOptions = null;
	private UserViewData sharedDataMgr;
	private WaitDialog requestDialog = null;
	/**
	 * spHash and spName come from the cmd 3 sub 8 reply. The found copies are filled only when
	 * that reply reports a found sp and are null otherwise; the contact-sp row does nothing while
	 * they are null.
	 */
	private String spHash = null, spName = null, foundSpHash = null, foundSpName = null;
	private String extraInfo = null;
	/**
	 * selectedTabIndex persists across rebinds so the same tab stays selected. relationFlag is the
	 * packet score, where 0 enables the delete row, the contact-sp row and, for non-colleagues,
	 * the message and talk buttons. selectedOptionKey stays -1 until a tab is chosen.
	 */
	private int selectedTabIndex = 0, relationFlag, selectedOptionKey = -1;
	/**
	 * True from the moment a friend request is sent until a reply or the dialog timeout clears it,
	 * so a second request is refused while it is set.
	 */
	private boolean addFriendPending;

	public FriendDetailView() {
		super();
		// The layout id must be set before onCreateView, because the superclass inflates rootView
		// from it.
		setLayoutRes(R.layout.friend_detail_view);
		addFriendPending = false;
	}

	/**
	 * The activity is attached at creation, so detailActivity exists before setFriendInfo, which
	 * may queue a packet through it.
	 */
	public static FriendDetailView newInstance(FriendDetailActivity activity) {
		FriendDetailView fragment = new FriendDetailView();
		fragment.attachActivity(activity);
		return fragment;
	}

	private String getNameText() {
		return nameText.getText().toString();
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	public void setExtraInfo(String extra) {
		extraInfo = extra;
	}

	public ReportState getFriendInfo() {
		return friendInfo;
	}

	/**
	 * The info is always stored. When friendItem already has the same key, the method returns
	 * early so the group request is not re-sent and the already bound friendItem is kept. For a
	 * level-1 friend it queues request 48 with the group id as param1 and the member id in value
	 * slot 0; the cmd 11 sub 48 handler applies the pin flag from the reply.
	 */
	public void setFriendInfo(ReportState info) {
		this.friendInfo = info;
		if (friendItem != null && friendItem.getKey().equals(info.getTitle()))
			return;
		if (friendInfo.getLevel() == 1) {
			ProcessPacket getPacket = ProcessPacket.createRequestTypeOne(48);
			int[] idInfo = new int[2];
			// parseHashKeyInto puts the id part of a key in idInfo[1]; the cmd 11 handler compares
			// idInfo[0] with 1 to tell a group key.
			ChatTarget.parseHashKeyInto(friendInfo.getSummary(), idInfo);
			getPacket.setParam1(idInfo[1]);
			ChatTarget.parseHashKeyInto(friendInfo.getTitle(), idInfo);
			getPacket.setValue57(0, idInfo[1]);
			detailActivity.addTask(getPacket);
		}
		friendItem = new SettingItem(info.getTitle());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is read right after this call, so the superclass call must come first.
		super.onCreateView(inflater, container, savedInstanceState);
		this.container = (LinearLayout) rootView.findViewById(R.id.rl_container);
		progressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_progress);

		this.headImage = (ImageView) rootView.findViewById(R.id.iv_head);
		blackListHint = (TextView) rootView.findViewById(R.id.tvAddedToBlackListHint);
		this.nameText = (TextView) rootView.findViewById(R.id.nameTv);
		this.userIdText = (TextView) rootView.findViewById(R.id.userIDTv);
		this.phoneText = (TextView) rootView.findViewById(R.id.userPhoneTv);
		this.nicknameText = (TextView) rootView.findViewById(R.id.nameTv2);
		this.groupRemarkItem = (CommonViewRL) rootView.findViewById(R.id.cvGroupRemark);
		this.remarkNameItem = (CommonViewRL) rootView.findViewById(R.id.cvRemarkName);
		this.remarkDetailItem = (CommonViewRL) rootView.findViewById(R.id.cvRemarkDetail);
		this.remarkAddPicItem = (CommonViewRL) rootView.findViewById(R.id.cvRemarkAddPic);
		this.settingRemarkItem = (CommonViewRL) rootView.findViewById(R.id.cvSettingRemarkInfo);
		this.staffNameItem = (CommonViewRL) rootView.findViewById(R.id.cvStaffName);
		this.staffDepartmentItem = (CommonViewRL) rootView.findViewById(R.id.cvStaffDepartment);
		this.staffJobItem = (CommonViewRL) rootView.findViewById(R.id.cvStaffJob);
		this.workPhoneItem = (CommonViewRL) rootView.findViewById(R.id.cvWorkPhone);
		this.workMailItem = (CommonViewRL) rootView.findViewById(R.id.cvWorkMail);
		this.workSignatureItem = (CommonViewRL) rootView.findViewById(R.id.cvWorkSignature);
		this.bottomsLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottoms);
		this.sendMsgButton = (Button) rootView.findViewById(R.id.btn_send_msg);
		this.addFriendButton = (Button) rootView.findViewById(R.id.rl_add_friend);
		this.realTimeTalkButton = (Button) rootView.findViewById(R.id.btn_real_time_talk);
		this.createGroupButton = (Button) rootView.findViewById(R.id.btn_create_discuss_group);
		this.tabHost = (MaterialTabHost) rootView.findViewById(R.id.enterpriseContainerMth);
		this.contentDivider = (DividerLinearLayout) rootView.findViewById(R.id.dll_content_first);
		this.addToFriendSpLayout = (RelativeLayout) rootView.findViewById(R.id.rl_add_to_friend_sp);
		this.contactSpItem = (CommonViewRL) rootView.findViewById(R.id.cvContactSp);
		this.removeFromGroupItem = (CommonViewRL) rootView.findViewById(R.id.cvRemoveFromGroup);
		this.deleteItem = (CommonViewRL) rootView.findViewById(R.id.cvDelete);
		this.shareNameCardItem = (CommonViewRL) rootView.findViewById(R.id.cvShareNameCardToColleagues);
		// The guards run in order. First, data must be bound (friendItem is selected only after
		// bindFriendInfo). Second, the visible flag blocks sharing with the black-list message.
		// Third, a network state of 0 counts as offline. The share item carries the index, the
		// display name (label) and the digit id (label2).
		shareNameCardItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!friendItem.isSelected()){
					activity.showMessageRes(R.string.the_data_is_loading_please_wait);
					return;
				}
				if(friendItem.isVisible()){
					activity.showMessageRes(R.string.send_msg_fail_hint_for_black_list);
					return;
				}
				if(activity.getMainApp().getNetworkMonitor().getState()!=0){
					StatisticsHelper.reportCount(10195, 0);
					ActivitySwitcher.switchToSelectMember(activity, new ShareFriendItem(friendItem.getIndex(),friendItem.getLabel(),friendItem.getLabel2()));
				}else{
					activity.showMessageRes(R.string.net_error_please_check);
				}
			}
		});
		blackListItem = (CommonViewRL) rootView.findViewById(R.id.cvAddToBlackList);
		// The inverse of the current check state is requested. The row itself is re-checked only
		// when the cmd 26 sub 8 reply arrives with result 0.
		blackListItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (friendItem == null)
					return;
				BlackListManager.setBlackListedFor(activity, friendItem, !blackListItem.isChecked());
			}
		});

		setupListeners();
		// Listeners are attached first. preInitUI then hides rows for special accounts, and the
		// content stays invisible with the progress shown until the base-info reply binds it.
		preInitUI();
		this.container.setVisibility(View.INVISIBLE);
		this.progressLayout.setVisibility(View.VISIBLE);
		this.tabHost.setTextColor(detailActivity.getColorRes(R.color.brush_blue));
		this.tabHost.setPrimaryColor(detailActivity.getColorRes(R.color.white));
		this.tabHost.setAccentColor(detailActivity.getColorRes(R.color.brush_blue));
		return rootView;
	}

	private void setupListeners() {
		// Shared by all four remark rows; each opens the remark editor for the friend's key.
		View.OnClickListener remarkClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsHelper.reportCount(10197, 0);
				ActivitySwitcher.switchToModifyFriendRemarkWithKey(activity, friendInfo.getTitle());
			}
		};
		this.settingRemarkItem.setOnClickListener(remarkClickListener);
		this.remarkNameItem.setOnClickListener(remarkClickListener);
		this.remarkDetailItem.setOnClickListener(remarkClickListener);
		this.remarkAddPicItem.setOnClickListener(remarkClickListener);
		this.nameText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Copies the displayed name, which is the remark when one is set. Returning true
				// consumes the long click even when no clipboard service is available.
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					ClipData clip = ClipData.newPlainText(null, nameText.getText());
					clipboard.setPrimaryClip(clip);
					activity.showMessageRes(R.string.name_already_copy);
				}
				return true;
			}
		});
		this.userIdText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The id text is the digit-id prefix followed by the id (see bindFriendInfo), so
				// replacing the prefix copies only the id: prefix + "12345" copies "12345". Empty
				// text copies nothing.
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				CharSequence userId = userIdText.getText();
				if (clipboard != null && !TextUtils.isEmpty(userId)) {
					String prefix = activity.getStringRes(R.string.inc_app_digit_id);
					ClipData clip = ClipData.newPlainText(null, userId.toString().replace(prefix, ""));
					clipboard.setPrimaryClip(clip);
					activity.showMessageRes(R.string.duo_yi_id_already_copy);
				}
				return true;
			}
		});
		this.groupRemarkItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Editing is allowed only for a level-1 member with a non-empty group key whose
				// friendInfo is visible.
				if (friendInfo.getLevel() != 1)
					return;
				String groupHash = friendInfo.getSummary();
				if (TextUtils.isEmpty(groupHash))
					return;
				if (!friendInfo.isVisible()) {
					return;
				}
				GroupMemberManager.showEditRemarkDialog(detailActivity, groupHash,
						ChatTarget.parseId(friendInfo.getTitle()), friendInfo.getTag());
			}
		});
		this.createGroupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only network state 3 is accepted here. Any other state, or a missing friendInfo,
				// shows the loading message instead.
				if (detailActivity.getMainApp().getNetworkMonitor().getState() != 3
						|| friendInfo == null) {
					detailActivity.showMessage(detailActivity.getStringRes(R.string.msg_loading_please_hold_on));
					return;
				}
				detailActivity.getMainApp().getDisGroupCreateManager().createDisGroup(
						detailActivity, 
						new CreateDisGroupItem(
								friendInfo.getTitle()));
			}
		});

		staffDepartmentItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the department array of the currently selected tab, found by its
				// enterprise key.
				ActivitySwitcher.switchToReviewDepartment(detailActivity,
						tabOptions.get(selectedOptionKey));
			}
		});
		workPhoneItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = workPhoneItem.getRightContent();
				// Empty text or the "-" placeholder opens no phone menu.
				if (TextUtils.isEmpty(phone) || "-".equals(phone))
					return;
				PhoneMenu.create(detailActivity, phone, nameText.getText().toString(), 0);
			}
		});
		workSignatureItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String signature = workSignatureItem.getRightContent();
				ActivitySwitcher.switchToFriendSignature(detailActivity, signature);
			}
		});
		this.sendMsgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainApp mainApp = detailActivity.getMainApp();
				ChatMsgManager2 chatMan = mainApp.getChatMessageManager();
				// The pending index is reset to 0 before the null check, so it is reset even when
				// nothing else happens.
				chatMan.setPendingIndex(0);
				if (friendInfo == null) {
					return;
				}
				StatisticsHelper.reportCount(10190, 0);
				boolean sameChat = friendInfo.getTitle().equals(chatMan.getSessionKey());
				MainApp.getInstance().debugEnabled = true;
				ActivitySwitcher.preSwitchToChat(detailActivity, friendInfo.getTitle(), getNameText());

				// When the app has pending users, this detail screen is closed after the chat is
				// opened.
				if (mainApp.getPendingUserCount() > 0) {
					detailActivity.closeActivity();
				}
			}
		});
		this.realTimeTalkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The option keys 0 and 2 are what onIndexSelected receives and what is passed on
				// to joinRTVChannel: 0 reports 10192 and 2 reports 10191.
				HashList<Integer, String> options = new HashList<Integer, String>();
				options.putLast(0, detailActivity.getStringRes(R.string.real_time_call));
				options.putLast(2, detailActivity.getStringRes(R.string.video_call));
				new CommonDialog.Builder(detailActivity)
				.setCancelType(2)
				.setListItems(options)
				.setIndexListener(new CommonDialog.IndexListener() {

					@Override
					public void onIndexSelected(int index) {
						if(index == 0){
							StatisticsHelper.reportCount(10192, 0);
						}else if(index == 2){
							StatisticsHelper.reportCount(10191, 0);
						}
						detailActivity.getMainApp().getRtvStateMgr().joinRTVChannel(detailActivity, friendInfo.getTitle(), index);
					}
				}).show();
			}
		});
		this.headImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivitySwitcher.switchToHeadPhotoPreview(detailActivity, friendItem);
			}
		});
		this.removeFromGroupItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a level-1 member with a non-empty group key can be removed, and the member
				// id is parsed from the friend's key.
				if (friendInfo.getLevel() != 1)
					return;
				String groupHash = friendInfo.getSummary();
				if (TextUtils.isEmpty(groupHash))
					return;
				GroupMemberManager.showRemoveMemberDialog(detailActivity, groupHash,
						ChatTarget.parseId(friendInfo.getTitle()));
			}
		});
		this.deleteItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteConfirm();
			}
		});
		// One listener serves both the add-to-sp layout and the add button.
		final View.OnClickListener addFriendListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addFriend();
			}
		};
		this.addToFriendSpLayout.setOnClickListener(addFriendListener);
		this.addFriendButton.setOnClickListener(addFriendListener);
		this.contactSpItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (foundSpName == null || foundSpHash == null || friendInfo == null) {
					return;
				}
				ActivitySwitcher.switchToChangeFriendSp(friendInfo.getTitle(), foundSpHash, detailActivity, false);
			}
		});
	}

	private void addFriend() {
		// addFriend runs only when the network is ready. A user type of 1, 2 or 3 gets the appeal
		// dialog instead of a request.
		if (!detailActivity.isNetworkReady())
			return;
		int type = 0;
		UserViewData data = activity.getMainApp().getUserViewData();
		if (data != null) {
			type = data.getType();
		}
		if (type == 1 || type == 2 || type == 3) {
			CommonDialog.showAppealDialog(activity);
			return;
		}
		// The add button's tag counts a pending unblock: the checkFriendAllowed callback sets it
		// to 1 and sendAddFriendRequest resets it to 0. With the visible flag set, a tag of 1 or 2
		// means an unblock is still in flight, so the click only shows a wait message.
		if (friendItem.isVisible()) {
			Object tag = addFriendButton.getTag();
			int count = 0;
			if(tag instanceof Integer){
				count = (int) tag;
			}
			if (count > 0 && count < 3) {
				activity.showMessageRes(R.string.web_app_requesting_please_wait);
				return;
			}
		}
		// When checkFriendAllowed returns true, the request is sent at once. Otherwise the
		// callback marks the tag, and the cmd 26 sub 8 handler sends the request once a success
		// reply arrives.
		if (FriendDataManager.checkFriendAllowed(activity, friendItem, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addFriendButton.setTag(1);
			}
		})) {
			sendAddFriendRequest();
		}
	}

	private void sendAddFriendRequest() {
		// The tag is cleared first so a later cmd 26 success does not send a second request.
		addFriendButton.setTag(0);
		if (addFriendPending) {
			detailActivity.showMessageRes(R.string.requesting_add_friend);
			return;
		}
		StatisticsHelper.reportCount(10193, 0);
		FriendDataManager.sendFriendRequest(activity, friendInfo.getTitle());
		addFriendPending = true;
		requestDialog = new WaitDialog(detailActivity);
		// The wait dialog gets 5000 ms. If no reply has cleared addFriendPending by then, the
		// timeout shows a runtime error, clears the flag and returns true.
		requestDialog.showTimed(detailActivity.getStringRes(R.string.sending_add_friend), 5000,
				new WaitDialog.TimeoutCallback() {

					@Override
					public boolean shouldDismiss() {
						if (addFriendPending) {
							detailActivity.showMessageRes(R.string.add_friend_runtime_error);
						}
						addFriendPending = false;
						return true;
					}
				});
	}

	private void showDeleteConfirm() {
		new CommonDialog.Builder(detailActivity).
		setMessageRes(R.string.confirm_delete_this_contact).
		setConfirmButtonRes(R.string.delete, new CommonDialog.ButtonClickListener() {

			@Override
			public boolean onClick(CommonDialog dlg) {
				// Returns true on both paths. Without network nothing is sent; otherwise a sub 3
				// FriendSpMessage carries the friend id, and the cmd 3 sub 3 reply triggers a
				// refresh.
				if(!activity.isNetworkReady()){
					return true;
				}
				StatisticsHelper.reportCount(10194, 0);
				FriendSpMessage packet = FriendSpMessage.createWithSubCmd(3);
				packet.setDelIdFn(ChatTarget.parseId(friendInfo.getTitle()));
				activity.addTask(packet);
				return true;
			}
		}).
		setBottomTipRes(R.string.cancel).
		show();
	}

	/**
	 * The name is chosen in this order: foundSpName, then spName only if the friend list manager has no sp
	 * name for this id, then the link-man string. So when the store has a name but nothing was
	 * found, the label falls through to link-man.
	 */
	private void refreshSpInfo() {
		// The method is also reached from the cmd 3 sub 8 handler, which can run before the views
		// exist, hence the contactSpItem check.
		if (friendInfo == null || contactSpItem == null)
			return;
		String nameSp = foundSpName;
		// Example: with foundSpName null, spName "Sales" and no group found for the id, the label
		// reads "Sales". If a group is found, it reads the link-man string.
		if ((nameSp == null || nameSp.equals(""))
				&& detailActivity.getMainApp().getFriendListManager().getGroupOf(ChatTarget.parseId(friendInfo.getTitle())) == null) {
			nameSp = spName;
		}
		if (nameSp == null || nameSp.equals("")) {
			nameSp = detailActivity.getStringRes(R.string.link_man);
		}
		AppLogger.logFatal("realTimeVoice ", "测试 FriendDetailView(refreshUIFriendSp) : mhash=" + spHash);
		this.contactSpItem.setRightContentText(nameSp);
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// Re-attaching the same activity returns early, so tabOptions and sharedDataMgr are not
		// reset. A different activity gets a fresh tabOptions.
		if (detailActivity == activity)
			return;
		super.attachActivity(activity);
		this.detailActivity = (FriendDetailActivity) activity;
		// The current user's own view data, later compared with friendItem to decide whether the
		// two share an enterprise.
		sharedDataMgr = detailActivity.getMainApp().getUserViewData();
		tabOptions = new HashList<>();
	}

	@Override
	protected void registerCallbacks() {
		// Each registerHandler call ties a command number to a listener. Command 15 has two
		// listeners: the first handles sub commands 1 and 3, the second handles sub command 2.
		activity.getMainApp().getDisGroupCreateManager().registerHandlers(activity);
		registerHandler(41, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				EnterpriseProcess packet = EnterpriseProcess.fromBundle(msg.getData());
				// An enterprise sub 17 message reloads both the sp info and the base info.
				if (packet.getSubCMD() == 17) {
					refreshFriendData();
				}
			}
		});
		registerHandler(2, new CmdRouter.CmdListener() {

			@Override
			public void onMessage(Message msg) {
				ObjectInfoMessage packet = ObjectInfoMessage.fromBundle(msg.getData());
				if (detailActivity == null || friendInfo == null) {
					return;
				}
				if (packet.getSubCMD() == 3) {
					// A reply can carry several entries. Every entry whose text equals this
					// friend's key reveals the content and is bound.
					for (int i = 0, N = packet.getLevel(); i < N; ++i) {
						if (friendInfo.getTitle().equals(packet.getText(i))) {
							progressLayout.setVisibility(View.INVISIBLE);
							container.setVisibility(View.VISIBLE);
							bindFriendInfo(packet, i);
						}
					}
				}
			}
		});
		registerHandler(26, new CmdRouter.CmdListener() {

			@Override
			public void onMessage(Message msg) {
				if (detailActivity == null || friendInfo == null) {
					AppLogger.logVerbose("FriendDetailView,AddFriendPM: no data");
					return;
				}
				GroupSettingProcess pm = GroupSettingProcess.fromBundle(msg.getData());
				// A sub 8 reply for this friend's index reports a black-list change. On result 0,
				// a tag above 0 left by the addFriend callback sends the pending friend request,
				// and the check row takes flag 13. Any other result shows a failure message.
				if (pm.getSubCMD() == 8) {
					int gid = pm.getFid(0);
					if (friendItem.getIndex() == gid) {
						if (pm.getResult() == 0) {
							Object tag = addFriendButton.getTag();
							if(tag instanceof Integer){
								if((int)tag > 0){
									sendAddFriendRequest();
								}
							}
							boolean add = pm.isFlagThirteen(0);
							blackListItem.setIsChecked(add);
						} else {
							activity.showMessageRes(R.string.fail_to_opt);
						}
					}
				}
			}
		});
		registerHandler(15, new CmdRouter.CmdListener() {

			@Override
			public void onMessage(Message msg) {
				if (detailActivity == null || friendInfo == null) {
					AppLogger.logVerbose("FriendDetailView,AddFriendPM: no data");
					return;
				}
				SearchMembersPacket pm = SearchMembersPacket.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
				case 1:
					// A non-zero vmod ends the pending request and closes the wait dialog. With
					// vmod 0 the dialog stays up until another reply or the timeout. In both cases
					// handleAddResult receives vmod and the current sp data.
					int vmod = pm.getVmod();
					pm.getQuestion();
					if (vmod != 0) {
						addFriendPending = false;
						if (requestDialog != null) {
							requestDialog.dismiss();
						}
					}
					FriendDataManager.handleAddResult(activity, vmod, friendInfo.getTitle(), spHash,
							spName);
					break;
				case 3:
					// A failure counts only while a request is pending and only when its key
					// matches this friend. Fail code 7 opens the appeal dialog; otherwise the
					// server prompt is shown, or a default message when the prompt is empty.
					if (addFriendPending
							&& pm.getHashKey().equals(friendInfo.getTitle())) {
						addFriendPending = false;
						if (requestDialog != null) {
							requestDialog.dismiss();
						}
						int failCode = pm.getFailCode();
						String msgContent = pm.getFailPromptMessage();
						if(TextUtils.isEmpty(msgContent)){
							msgContent = detailActivity.getStringRes(R.string.fail_to_add_friend);
						}
						if(failCode == 7){
							CommonDialog.showAppealDialog(activity);
						}else{
							detailActivity.showMessage(msgContent);
						}
					}
					break;
				default:
					break;
				}
			}
		});
		registerHandler(3, new CmdRouter.CmdListener() {

			@Override
			public void onMessage(Message msg) {
				if(detailActivity == null||friendInfo == null){
					return;
				}
				FriendSpMessage pm = FriendSpMessage.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
				case 1:
					// The key is rebuilt with type 0 from the friend id, so that it compares equal
					// to friendInfo's title.
					String id = ChatTarget.makeHashKey(0, pm.getFriendId());
					if(!id.equals(friendInfo.getTitle()))
						return;
					// The confirmation and the sp editor appear only for a request this view sent;
					// a refresh follows either way.
					if (addFriendPending) {
						addFriendPending = false;
						if (requestDialog != null) {
							requestDialog.dismiss();
						}
						detailActivity.showMessage(detailActivity.getStringRes(R.string.added_contact));
						ActivitySwitcher.switchToChangeFriendSp(friendInfo.getTitle(), spHash, detailActivity, true);

					}
					refreshFriendData();
					break;
				case 3:
					String fid = ChatTarget.makeHashKey(0, pm.getDelIdFn());
					if(fid.equals(friendInfo.getTitle())){
						refreshFriendData();
					}
					break;
				case 8:
					spHash = pm.getSpHashKey();
					spName = pm.getOneSpName();
					// The found fields copy the reply only when it reports a found sp. Otherwise
					// they are cleared, which both changes the label chosen by refreshSpInfo and
					// disables the contact-sp row.
					boolean isFound = pm.isFoundSp();
					foundSpHash = isFound ? spHash : null;
					foundSpName = isFound ? spName : null;
					refreshSpInfo();
					AppLogger.logDebug("FriendDetailView, getFriendSp, sphk=" + spHash + ", spName=" + spName
							+ ", foundIt=" + isFound);
					break;
				default:
					break;
				}
			}
		});
		registerHandler(6, new CmdRouter.CmdListener() {

			@Override
			public void onMessage(Message msg) {
				if (detailActivity == null || friendInfo == null) {
					return;
				}
				LoginRequest pm = LoginRequest.fromBundle(msg.getData());
				// A sub 9 message for this friend's key ends any pending request and leaves for
				// the main screen.
				if (pm.getSubCMD() == 9) {
					String hashKey = pm.getHashKey();
					if (friendInfo.getTitle().equals(hashKey)) {
						addFriendPending = false;
						if (requestDialog != null) {
							requestDialog.dismiss();
						}
						ActivitySwitcher.switchToMainDefault(detailActivity);
					}
				}
			}
		});
		registerHandler(11, new CmdRouter.CmdListener() {

			@Override
			public void onMessage(Message msg) {
				ProcessPacket pm = ProcessPacket.fromBundle(msg.getData());
				if (friendInfo == null) {
					return;
				}
				if (friendInfo.getLevel() != 1) {
					return;
				}
				// Acts only for a level-1 friend whose group key parses to type 1 with the same id
				// as the reply's param1.
				String groupHashKey = friendInfo.getSummary();
				if (TextUtils.isEmpty(groupHashKey)) {
					return;
				}
				int[] groupId = new int[2];
				ChatTarget.parseHashKeyInto(groupHashKey, groupId);
				if (groupId[0] != 1) {
					// not group chat
					return;
				}
				if (groupId[1] != pm.getParam1()) {
					// wrong group id
					return;
				}
				switch (pm.getSubCMD()) {
				case 8:
					// if the member no longer appears in the group's member
					// lists, clear its group remark
					if (pm.isFlag7()) {
						int groupCount = pm.getCount8();
						ChatTarget.parseHashKeyInto(friendInfo.getTitle(),
								groupId);
						boolean removeMe = true;
						// Example: with member id 42 and id lists {1, 2} and {42}, the second list
						// matches, so removeMe stays false and the remark is kept.
						for (int i = 0; i < groupCount; i++) {
							int[] members = pm.getIds11(i);
							for (int id : members) {
								if (groupId[1] == id) {
									removeMe = false;
									break;
								}
							}
							if (!removeMe)
								break;
						}
						if (removeMe) {
							friendInfo.setSummary(null);
							friendInfo.setTag("");
							updateGroupRemarkView();
						}
					}
					break;
				case 44:
					// The reply lists member ids with names. The first id equal to this member's
					// id sets the group remark and redraws it.
					int groupMemberCount = pm.getCount27();
					boolean refresh = false;
					ChatTarget.parseHashKeyInto(friendInfo.getTitle(), groupId);
					int memberId = groupId[1];
					for (int i = 0; i < groupMemberCount; i++) {
						if (memberId == pm.getValue57(i)) {
							friendInfo.setTag(pm.getName58(i));
							refresh = true;
							break;
						}
					}
					if (refresh) {
						updateGroupRemarkView();
					}
					break;
				case 48:
					int friendId = pm.getValue57(0);
					ChatTarget.parseHashKeyInto(friendInfo.getTitle(),
							groupId);
					if (friendId != groupId[1])
						return;
					boolean pin = pm.isFlag41();
					// The view is redrawn only when setPinned returns true.
					if (friendInfo.setPinned(pin)) {
						updateGroupRemarkView();
					}
					break;

				default:
					break;
				}
			}
		});
		registerHandler(15, new CmdRouter.CmdListener() {

			@Override
			public void onMessage(Message msg) {
				SearchMembersPacket pm = SearchMembersPacket.fromBundle(msg.getData());
				if (pm.getSubCMD() == 2) {
					// Result 0 shows nothing. Toasts use the application instance, so they appear
					// even when this screen is not current, while results 9 and the default branch
					// show messages only on the current screen.
					byte result = pm.getServiceResult();
					AppLogger.logInfo("onBackGroundMsg: =" + result);
					switch (result) {
					case 4:
						Toast.makeText(MainApp.getInstance(), R.string.can_not_add_friend_hint, Toast.LENGTH_SHORT).show();
						break;
					case 5:
						Toast.makeText(MainApp.getInstance(), R.string.add_friend_max_num_hint, Toast.LENGTH_SHORT).show();
						break;
					case 6:
						Toast.makeText(MainApp.getInstance(), R.string.can_not_add_friend_by_this_way, Toast.LENGTH_SHORT).show();
						break;
					case 7:
						CommonDialog.showAppealDialog(activity);
						break;
					case 8:
						Toast.makeText(MainApp.getInstance(), R.string.account_exception_cannot_add, Toast.LENGTH_SHORT).show();
						break;
					case 9:
						if (activity.isCurrentActivity()) {
							activity.showMessageRes(R.string.friend_company_not_allow_add);
						}
						break;
					default:
						if (activity.isCurrentActivity() && result != 0) {
							activity.showMessageRes(R.string.add_failure);
						}
						break;
					}
				}

			}
		});
		registerHandler(25, new CmdRouter.CmdListener() {

			@Override
			public void onMessage(Message msg) {
				SettingsProcessMessage pm = SettingsProcessMessage.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
				case 12:

					// The reply to sendUpdateRequest is ignored unless this screen is current and
					// a friendItem exists.
					if (!activity.isCurrentActivity()) {
						AppLogger.logInfo("debugTest", "ChatDetailView,SUB_CHECK_REPORT_STATE, not current activity");
						return;
					}
					if (friendItem == null) {
						return;
					}

					// An int of 0 under "/21" opens the report screen with the friend's type,
					// index, name and digit id. Any other value shows the string under "/22" when
					// it is non-empty.
					int blocked = pm.getInt("/21");
					String message = pm.getString("/22");
					if (blocked == 0) {
						ReportData data = new ReportData(friendItem.getType(), friendItem.getIndex());
						data.setName(friendItem.getLabel());
						data.setDigitId(friendItem.getLabel2());
						ActivitySwitcher.builderFor(ReportViolationActivity.class)
								.putSerializable2(ReportViolationActivity.reportDataKey, data).start(activity);
					} else {
						if (!TextUtils.isEmpty(message)) {
							activity.showMessage(message);
						}
					}
					break;
				default:
					break;
				}
			}
		});
	}

	private void bindFriendInfo(ObjectInfoMessage packet, int index) {
		PhoneNumberPrefs prefs = PhoneNumberPrefs.getInstance(activity);
		// The stored enterprise id list is a JSON array of integers. When nothing is stored, Gson
		// yields null, which the tab loop checks for.
		String enterpriseData = prefs.getEnterpriseId();
		Gson gson = new Gson();
		ArrayList<Integer> groupIds = gson.fromJson(enterpriseData, new TypeToken<ArrayList<Integer>>() {
		}.getType());
		relationFlag = packet.getScore(index);
		boolean notSelected = false;
		// notSelected is true when the packet total is 0; the send button is shown only in that
		// case and only when friendItem is not pinned.
		if (packet.getTotal(index) == 0)
			notSelected = true;
		boolean special = packet.getMinCount(index) == 103;
		// A hidden entry or a min count of 103 sets noPhone, which hides the gender icon, id,
		// phone, signature and talk button.
		boolean noPhone = packet.isHidden(index) || special;
		int myComputer = 5;
		boolean isMyComputer = (myComputer == packet.getItemHeight(index));
		boolean isOfficeAssistant = packet.getHeight(index) == 6;
		if (isMyComputer) {
			nameText.setText(detailActivity.getStringRes(R.string.my_computer));
		} else {
			int gender = packet.getBadgeCount(index);
			Drawable drawable = null;
			if (gender == 1) {
				drawable = ContextCompat.getDrawable(activity,R.drawable.man);
			} else if (gender == 2) {
				drawable = ContextCompat.getDrawable(activity,R.drawable.woman);
			}
			if(noPhone){
				drawable = null;
			}
			nameText.setCompoundDrawablePadding(15);
			nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

			// The delete row is shown only when relationFlag is 0.
			deleteItem.setVisibility(relationFlag == 0);
			boolean showHide = activity.getMainApp().getFriendListManager()
					.getItem(ChatTarget.parseId(friendInfo.getTitle())).isEnabled();
			// The add-to-sp row is hidden when noPhone is set, when relationFlag is 0, or when the
			// friend list manager's item is enabled.
			boolean isMe = noPhone || relationFlag == 0 || showHide;
			addToFriendSpLayout.setVisibility(isMe ? View.GONE : View.VISIBLE);
			contactSpItem.setVisibility(!noPhone && relationFlag == 0);
			String remark = packet.getRemark(index);
			String name = packet.getTitle(index);
			boolean isName = true;
			// A non-empty remark becomes the main name, with the original name shown after a
			// nickname prefix. Without a remark, the plain name is used and the remark-setting row
			// is offered instead.
			if (!TextUtils.isEmpty(remark)) {
				nameText.setText(remark);
				nicknameText.setText(activity.getStringRes(R.string.nickname) + name);
				nicknameText.setVisibility(View.VISIBLE);
				remarkNameItem.setVisibility(View.VISIBLE);
				remarkNameItem.setRightContentText(remark);
				isName = false;
			} else {
				nameText.setText(name);
				nicknameText.setVisibility(View.GONE);
				remarkNameItem.setVisibility(View.GONE);
			}
			settingRemarkItem.setVisibility(isName);
		}
		updateGroupRemarkView();
		if (noPhone) {
			userIdText.setVisibility(View.GONE);
			phoneText.setVisibility(View.GONE);
		}
		// The prefix added here is what the id long-click strips again.
		userIdText.setText(activity.getStringRes(R.string.inc_app_digit_id) + packet.getNickname(index));
		String workSignature = packet.getNote(index);
		if (noPhone) {
			workSignatureItem.setVisibility(View.GONE);
		} else {
			workSignatureItem.setVisibility(View.VISIBLE);
		}
		// My-computer and office-assistant entries show fixed signature strings in place of the
		// packet note.
		if(isMyComputer){
			workSignatureItem.setRightContentText(R.string.my_computer_signature);
		}else if(isOfficeAssistant){
			workSignatureItem.setRightContentText(R.string.service_introduction_of_office_assistant);
		}else{
			workSignatureItem.setRightContentText(workSignature);
		}
		bottomsLayout.setVisibility(View.VISIBLE);
		addFriendButton.setVisibility(View.GONE);
		if (noPhone) {
			realTimeTalkButton.setVisibility(View.GONE);
		} else {
			realTimeTalkButton.setVisibility(View.VISIBLE);
		}
		if (notSelected && !friendItem.isPinned()) {
			sendMsgButton.setVisibility(View.VISIBLE);
		} else {
			sendMsgButton.setVisibility(View.GONE);
		}
		// This copy into friendItem is what the share, report, avatar and black-list code read.
		// setSelected(true) marks the data as bound for the share guard.
		this.friendItem.setLabel2(packet.getNickname(index));
		this.friendItem.setLabel(packet.getTitle(index));
		this.friendItem.setSubtitle(packet.getUrl(index));
		this.friendItem.setTitle(packet.getImageUrl(index));
		this.friendItem.setMemo(packet.getIconUrl(index));
		this.friendItem.setPinned(packet.isHidden(index));
		this.friendItem.setMaxValue(packet.getSortOrder(index));
		this.friendItem.setChecked(packet.getWeight(index) == 1);
		this.friendItem.setOrder(packet.getWeight(index));

		this.friendItem.setMode(packet.getTier(index));
		this.friendItem.setVisible(packet.isAllowed(index));
		this.friendItem.setSelected(true);
		blackListItem.setIsChecked(this.friendItem.isVisible());
		blackListHint.setVisibility(this.friendItem.isVisible() ? View.VISIBLE : View.INVISIBLE);
		loadAvatar();
		// Without the primary flag, the method stops here, so the remark details, tabs, phone line
		// and staff rows keep their earlier state.
		if (!packet.getPrimaryFlag())
			return;
		if (!isMyComputer) {
			// my computer has not these info
			String avatar = packet.getAvatar(index);
			ArrayList<String> imgs = packet.getMembers(index);
			if (!TextUtils.isEmpty(avatar)) {
				remarkDetailItem.setRightContentText(avatar);
				remarkDetailItem.setVisibility(View.VISIBLE);
			} else {
				remarkDetailItem.setVisibility(View.GONE);
			}
			if (imgs != null && imgs.size() > 0) {
				remarkAddPicItem.setRightContentText(activity.getStringRes(R.string.in_all) + imgs.size()
						+ activity.getStringRes(R.string.zhang));
				remarkAddPicItem.setVisibility(View.VISIBLE);
			} else {
				remarkAddPicItem.setVisibility(View.GONE);
			}
		}
		int count = packet.getCapacity(index);
		boolean hasM = count > 0;
		// Tabs are rebuilt each bind. A saved selectedTabIndex beyond the new count falls back to
		// 0: for example, index 2 with only 2 tabs becomes 0.
		tabHost.removeAllViews();
		if (selectedTabIndex >= count) {
			selectedTabIndex = 0;
		}
		boolean isStaff = true;
		int selected = 0;
		for (int i = 0; i < count; ++i) {
			int key = packet.getSubValue(index, i);
			// selected counts tabs whose enterprise key is also in the user's own stored ids; the
			// phone line needs at least one.
			if (groupIds != null && groupIds.contains(key))
				++selected;
			final String loc = packet.getSubTitle(index, i);
			final String username = packet.getSubDetail(index, i);
			final String detail = packet.getSubNote(index, i);
			final String notifyLabel = packet.getSubLabel(index, i);
			int count2 = packet.getSubCount(index, i);
			final boolean showDepartment = packet.getPairFlag(index, i);
			String[] departments = new String[count2];
			for (int k = 0; k < count2; ++k) {
				departments[k] = packet.getTripleText(index, i, k);
			}
			final String depart = TextUtils.join(" | ", departments);
			tabOptions.putLast(key, departments);
			if (i == selectedTabIndex) {
				// Argument order maps department, job, the sub detail as the work phone, the sub
				// note as the mail, and the sub label as the staff name.
				setWorkInfo(depart, loc, username, detail, notifyLabel, showDepartment);
				setFlagVisibility(key);
				isStaff = showDepartment;
				selectedOptionKey = key;
			}
			final int index0 = i;
			final int key2 = key;
			tabHost.addTab(tabHost.newTab()
					.setText(packet.getSubText(index, i))
					.setTabListener(new MaterialTabListener() {

						@Override
						public void onTabSelected(MaterialTab tab) {
							// Tapping a tab repeats the selected-tab work for that tab and stores
							// its index so the next rebind keeps it.
							selectedTabIndex = index0;
							tabHost.setSelectedNavigationItem(tab.getPosition());
							setWorkInfo(depart, loc, username, detail, notifyLabel, showDepartment);
							setFlagVisibility(key2);
							selectedOptionKey = key2;
						}

						@Override
						public void onTabReselected(MaterialTab arg0) {
						}

						@Override
						public void onTabUnselected(MaterialTab arg0) {
						}
					}));
			// Each tab's enterprise goes into the person's days, which sharesDayWith compares with
			// the user's own enterprises.
			friendItem.getOrCreateDay(packet.getSubValue(index, i));
		}
		// The phone line appears only when preferences allow it and the two share an enterprise.
		// An empty note shows the no-phone string instead of a number.
		if (prefs.isSeePhone() && (selected >= 1)) {
			phoneText.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(packet.getNote(index))) {
				phoneText.setText(activity.getStringRes(R.string.inc_app_phone_no));
			} else {
				phoneText.setText(activity.getStringRes(R.string.inc_app_phone) + packet.getNote(index));
			}
		} else {
			phoneText.setVisibility(View.GONE);
		}
		tabHost.setSelectedNavigationItem(selectedTabIndex);
		// notifyDataSetChanged runs only when at least one tab was added.
		if (hasM)
			tabHost.notifyDataSetChanged();

		// Sharing an enterprise shows the work section, with the department row following the
		// selected tab's flag. Otherwise the section is hidden, and messaging and calls are
		// enabled only when relationFlag is 0.
		boolean visible = sharedDataMgr != null && sharedDataMgr.sharesDayWith(friendItem);
		if (visible) {
			setStaffVisibility(true, isStaff);
		} else {
			setStaffVisibility(false, false);
			this.sendMsgButton.setEnabled(relationFlag == 0);
			this.realTimeTalkButton.setEnabled(relationFlag == 0);
		}
	}

	private void updateGroupRemarkView() {
		// Only level-1 friends have group rows. Both rows hide when the friend is not pinned or
		// the group key is empty, for example after the cmd 11 sub 8 handler clears it.
		if (friendInfo.getLevel() != 1)
			return;
		if (!friendInfo.isPinned() || TextUtils.isEmpty(friendInfo.getSummary())) {
			groupRemarkItem.setVisibility(false);
			removeFromGroupItem.setVisibility(false);
		} else {
			groupRemarkItem.setVisibility(true);
			groupRemarkItem.setRightContentText(friendInfo.getTag());
			// The edit arrow follows the visible flag, and removal is offered only when the friend
			// is visible and not enabled.
			groupRemarkItem.setRightArrowVisible(friendInfo.isVisible());
			removeFromGroupItem.setVisibility(friendInfo.isVisible() && !friendInfo.isEnabled());
		}
	}

	private void loadAvatar() {
		if (friendItem == null) {
			return;
		}
		// Index 5 gets a bundled drawable drawn with radius 0; every other index loads its own
		// image through friendItem.
		if (friendItem.getIndex() == 5) {
			detailActivity.getMainApp().getImageEngine().setRoundedDrawableWithRadius(detailActivity, 
				    detailActivity.getResources().getDrawable(
				    								R.drawable.protal),
				    headImage, 
				    0);
		} else {
			friendItem.loadImage(detailActivity, headImage);
		}
	}

	private void setWorkInfo(String staffDepartment, String job, String phone, String mail, String staffName,
			boolean isStaff) {
		staffDepartmentItem.setRightContentText(staffDepartment);
		// An empty job or mail shows "--". The department row's visibility set here can be
		// overridden later by setStaffVisibility.
		staffJobItem.setRightContentText(TextUtils.isEmpty(job) ? "--" : job);
		workPhoneItem.setRightContentText(phone);
		workMailItem.setRightContentText(TextUtils.isEmpty(mail) ? "--" : mail);
		staffNameItem.setRightContentText(staffName);
		staffDepartmentItem.setVisibility(isStaff);
	}

	/**
	 * The first flag shows or hides the whole work section, tab host and divider included. The
	 * department row also needs the second flag. The work phone row is left to setFlagVisibility.
	 */
	private void setStaffVisibility(boolean isStaff, boolean isStaff2) {
		tabHost.setVisibility(isStaff ? View.VISIBLE : View.GONE);
		contentDivider.setVisibility(isStaff ? View.VISIBLE : View.GONE);
		staffNameItem.setVisibility(isStaff);
		staffDepartmentItem.setVisibility(isStaff && isStaff2);
		staffJobItem.setVisibility(isStaff);
		workMailItem.setVisibility(isStaff);
	}

	private void setFlagVisibility(int index) {
		// The work phone row appears only when the two share an enterprise and the user's setting
		// for this tab's key is exactly TRUE; any other value hides it.
		boolean isStaff = (sharedDataMgr != null && sharedDataMgr.sharesDayWith(friendItem));
		boolean hasPhone = isStaff && sharedDataMgr.getShowEmailLimit(index) == BooleanExtended.TRUE;
		workPhoneItem.setVisibility(hasPhone);
	}

	@Override
	public void onResumeView() {
		super.onResumeView();
		// Every resume re-hides the rows for special accounts and requests fresh sp and base info.
		preInitUI();
		refreshFriendData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			detailActivity.onBackClicked();
			break;
		case R.id.item_first:
			sendUpdateRequest();
			break;
		}
		// Every item id counts as handled, including ids matched by neither case.
		return true;
	}

	private void sendUpdateRequest() {
		// The name and digit id must already be bound by bindFriendInfo. Otherwise a still-loading
		// message is shown and no request is sent.
		if (friendItem == null || TextUtils.isEmpty(friendItem.getLabel()) || TextUtils.isEmpty(friendItem.getLabel2())) {
			activity.showMessageRes(R.string.data_is_initing);
			return;
		}
		if(!activity.isNetworkReady()){
			return;
		}
		StatisticsHelper.reportCount(10443, 0);
		// Sub 12 carries the friend's key under "/19"; the cmd 25 sub 12 handler acts on the
		// reply.
		SettingsProcessMessage packet = SettingsProcessMessage.create(12);
		packet.setString("/19", friendItem.getKey());
		activity.addTask(packet);
	}

	private void preInitUI() {
		if (friendInfo == null) {
			AppLogger.logInfo("FriendDetailView,preInitUI: no friend data ");
			return;
		}
		// The friend list manager's record for this id supplies the index and visible flag checked
		// below.
		SettingItem differ = detailActivity.getMainApp().getFriendListManager().getFriend(ChatTarget.parseId(friendInfo.getTitle()));
		// The sp label is refreshed before the null check, so it is set even when the friend list manager
		// has no item for this id.
		refreshSpInfo();
		if (differ == null)
			return;
		// Index 5 (my computer) or a service account hides the id, phone, group button, gender icon
		// and work rows before any reply arrives.
		if (differ.getIndex() == 5 || differ.isVisible()) {
			userIdText.setVisibility(View.GONE);
			phoneText.setVisibility(View.GONE);
			createGroupButton.setVisibility(View.GONE);
			nameText.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
			staffNameItem.setVisibility(View.GONE);
			staffDepartmentItem.setVisibility(View.GONE);
			staffJobItem.setVisibility(View.GONE);
			workPhoneItem.setVisibility(View.GONE);
			workMailItem.setVisibility(View.GONE);
		}
	}

	private void requestBaseInfo() {
		// Queues an ObjectInfoMessage with sub command 5 for this friend's key. bindFriendInfo
		// runs from cmd 2 sub 3 messages that carry the same key.
		ObjectInfoMessage packet = ObjectInfoMessage
				.createWithTextAndFlag(5, friendInfo.getTitle(), true);
		detailActivity.addTask(packet);
	}

	private void requestSpInfo() {
		// The cmd 3 sub 8 handler stores the sp data from the reply and refreshes the label.
		FriendSpMessage packet = FriendSpMessage.createWithSubCmd(8);
		packet.setFriendId(ChatTarget.parseId(friendInfo.getTitle()));
		detailActivity.addTask(packet);
	}

	private void refreshFriendData() {
		// Does nothing without a friend; otherwise the sp request is queued before the base-info
		// request.
		if (friendInfo == null)
			return;
		requestSpInfo();
		requestBaseInfo();
	}

	@Override
	public void onReleaseView() {
		super.onReleaseView();
		// After these fields are cleared, handlers that check detailActivity, friendInfo or
		// friendItem return without acting.
		this.detailActivity = null;
		this.friendInfo = null;
		this.friendItem = null;
		this.requestDialog = null;
	}

	public void showCancellationHint(boolean b) {
		// Shows the cancellation message only when the argument is true.
		if (b)
			activity.showMessageRes(R.string.this_user_cancellation);
	}

}
