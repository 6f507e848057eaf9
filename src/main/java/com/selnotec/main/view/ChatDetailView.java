/*
 * Shows the settings page for one chat target, picked by hashKey: a header with avatar and name, a
 * pin toggle, a key-attention switch, links to images, files and message search, delete actions
 * and a report menu entry. Nearly every action and refresh is a request queued with addTask, and
 * the reply comes back through a handler registered by command number in registerCallbacks, which
 * then updates the views. hashKey, contact and topState are shared between the click handlers and
 * the reply handlers. The view must be attached to a ChatDetailActivity, as newInstance does, and
 * given a key with setHashKey before onResumeView, or nothing is loaded. onReleaseView nulls
 * chatActivity, and most handlers check it so replies that arrive late are ignored.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatDetailActivity;
import com.selnotec.main.activity.reportViolation.ReportViolationActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.processPM.NetChatPasswordPM;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.RecentPM;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.serialization.ReportData;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.viewData.TimeLabel;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.checkbox.BaseImageCheckBox;
import com.selnotec.main.widget.checkbox.ItemSelectedImageCheckBox;
import com.selnotec.main.widget.checkbox.OnCheckChangeListener;
import com.selnotec.main.widget.newDialog.ButtonOrientation;
import com.selnotec.main.widget.newDialog.CommonDialog;

@SuppressLint("ValidFragment")
public class ChatDetailView extends BaseView {

	/**
	 * The same activity as the base class's activity, held as its ChatDetailActivity type; it is
	 * null after onReleaseView.
	 */
	private ChatDetailActivity chatActivity = null;
	/**
	 * Rebuilt from hashKey on each onResumeView, then filled by command-2 replies; null until the
	 * first resume with a non-empty key.
	 */
	private SettingItem contact = null;
	private RelativeLayout progressLayout = null;
	private ScrollView contentScroll = null;
	private RelativeLayout headLayout = null;
	private ImageView headImage = null;
	private TextView nameText = null;

	private ConstraintLayout picAndFileLayout = null;
	private TextView chatImagesText = null;
	private TextView offlineListText = null;
	private TextView searchMsgText = null;

	private RelativeLayout toppingTalkerLayout = null;
	private ItemSelectedImageCheckBox toppingCheckBox = null;
	private RelativeLayout keyAttentionLayout = null;
	private ImageButton keyAttentionButton = null;

	//底部的删除当前所有记录布局
	private RelativeLayout deleteAllMsgLayout = null;

	private RelativeLayout thoroughDeleteLayout;

	/**
	 * Starts empty; the empty value makes onResumeView and refreshChatState return early, so
	 * nothing is loaded or requested.
	 */
	private String hashKey = "";

	//置顶聊天
	private int topState = -1;

	/**
	 * Set by every command-3 sub 8 reply, whichever friend it is for, and passed on when the page
	 * opens the change-friend screen.
	 */
	private String spHashKey = null;
	private String spName = null;
	//如果这个用户当前已经被找到的服务商
	private String foundSpHashKey = null;
	/**
	 * Set only when the sub 8 reply says a match was found; otherwise both found fields are
	 * cleared to null.
	 */
	private String foundSpName = null;

	/**
	 * Dismissed on a friend-added or command-6 sub 9 reply; it is only dismissed here and never
	 * created.
	 */
	private WaitDialog addFriendCallback = null;

	private boolean addingFriend;

	public ChatDetailView(){
		setLayoutRes(R.layout.chat_detail_view);
		addingFriend = false;
	}

	public static ChatDetailView newInstance(ChatDetailActivity activity){
		ChatDetailView v = new ChatDetailView();
		v.attachActivity(activity);
		return v;
	}

	public void setHashKey(String key){
		hashKey = key;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The base class inflates the layout set in the constructor into rootView, which every
		// findViewById below depends on.
		super.onCreateView(inflater, container, savedInstanceState);

		progressLayout = rootView.findViewById(R.id.rl_progress);
		// The progress area stays up and the content stays hidden until a command-2 sub 3 reply
		// for this key arrives.
		progressLayout.setVisibility(View.VISIBLE);

		contentScroll = rootView.findViewById(R.id.sv_container);
		contentScroll.setVisibility(View.INVISIBLE);

		headLayout = rootView.findViewById(R.id.rl_head);
		headImage = rootView.findViewById(R.id.iv_head);
		nameText = rootView.findViewById(R.id.tv_name);
		picAndFileLayout = rootView.findViewById(R.id.clPicAndFile);
		chatImagesText = rootView.findViewById(R.id.tvChatImages);
		offlineListText = rootView.findViewById(R.id.tvOfflineList);
		searchMsgText = rootView.findViewById(R.id.tvSearchChatMsg);

		toppingTalkerLayout = rootView.findViewById(R.id.rl_topping_talker);
		toppingCheckBox = rootView.findViewById(R.id.cb_topping_talker);
		keyAttentionLayout = rootView.findViewById(R.id.rl_key_attention);
		keyAttentionButton = rootView.findViewById(R.id.ib_key_attention);

		deleteAllMsgLayout = rootView.findViewById(R.id.rl_delete_all_msg);
		thoroughDeleteLayout = rootView.findViewById(R.id.rlThoroughDelete);
		UserViewData user = activity.getMainApp().getUserViewData();
		// The thorough-delete row is shown only for a user of type 1; for any other type it keeps
		// its layout visibility.
		if(user.getType() == 1){
			thoroughDeleteLayout.setVisibility(View.VISIBLE);
		}

		// Runs before onResumeView has built contact, so at this point it only sets the pin state
		// and the file section.
		refreshChatState();

		bindClickListeners();

		return rootView;
	}

	/**
	 * 刷新聊天状态
	 */
	private void refreshChatState(){
		if(TextUtils.isEmpty(hashKey)){
			return;
		}
		MainApp app = chatActivity.getMainApp();
		int labelPos = app.getRecentManager().indexOf(hashKey);
		TimeLabel tl = labelPos < 0 ? null : app.getRecentManager().getItem(labelPos);
		// First value comes from the navigation label: 1 only when a label exists and isPinned()
		// is true, else 0. This makes the state known, so toggling is allowed before any
		// recent-list reply arrives.
		topState = (tl != null && tl.isPinned()) ? 1 : 0;

		toppingCheckBox.setChecked(topState == 1);

		// The friend list is looked up by the id parsed from hashKey, not by the whole key.
		SettingItem item = app.getFriendListManager().getFriend(ChatTarget.parseId(hashKey));
		if(item == null){
			//有可能没有加载
			return;
		}

		UserViewData user = app.getUserViewData();
		// checkUnset is called here only after the friend was found; it is skipped when the friend
		// lookup returns null.
		if(user != null){
			user.checkUnset(activity);
		}

		// The images/files section is shown for an item with index 5 or one that is enabled; it is
		// never hidden here, only in bindContactView.
		if(item.getIndex() == 5 || item.isEnabled()){
			picAndFileLayout.setVisibility(View.VISIBLE);
		}
	}

	private void bindClickListeners(){

		thoroughDeleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CommonDialog.Builder(activity)
						.setCancelType(2)
						.setTitle(activity.getString(R.string.thorough_clear_msg_title,
								contact.getLabelValue()))
						.setMessageRes(R.string.thorough_clear_friend_content)
						.setButtonOrientation(ButtonOrientation.HORIZONTAL)
						.setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener() {
							@Override
							public boolean onClick(CommonDialog dialog) {
								// Sub-command 88 carries the parsed id and delete mode 1; the
								// command-7 handler shows success or failure for it.
								ChatRequest req = ChatRequest.newBySubCmd(88);
								req.setBatchOriString(ChatTarget.parseId(hashKey));
								req.setDeleteMode(1);
								activity.addTask(req);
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
		headLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Counts the tap with the statistics helper before opening the friend detail
				// screen; bindContactView turns this row's clicks off for some contacts.
				StatisticsHelper.reportCount(10199, 0);
				ActivitySwitcher.switchToFriendDetail(activity, hashKey);
			}
		});
		chatImagesText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivitySwitcher.switchToChatImageWithStat(chatActivity, hashKey);
			}
		});
		offlineListText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivitySwitcher.switchToWebFileList(chatActivity, hashKey, 0);
			}
		});
		searchMsgText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppLogger.logFatal("SearchChatMsg", "ChatDetailView, hashKey= "+hashKey);
				//先查询保密对话的状态，结果在回调中处理
				NetChatPasswordPM pm = NetChatPasswordPM.forSubCmd(4);
				// The reply arrives on command 53, where the verify state decides which screen
				// opens: a password screen or the search screen.
				activity.addTask(pm);
			}
		});

		toppingTalkerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps on the whole row go through the checkbox, so the change listener below
				// handles both the row and the box.
				toppingCheckBox.performClick();
			}
		});
		toppingCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {
			@Override
			public void onCheckChanged(BaseImageCheckBox imageCheckBox, boolean isChecked){
				//如果当前状态还未知，就不允许执行改变选中的操作
				if (topState < 0){
					chatActivity.showMessage(chatActivity.getStringRes(R.string.please_wait));
					toppingCheckBox.setChecked(!isChecked);
					return;
				}
				if(!TextUtils.isEmpty(hashKey))
				{
					RecentPM pm;
					// State 0 asks to pin (sub 9) and state 1 asks to unpin (sub 10); the
					// requested change follows the stored state, not isChecked.
					if (topState == 0)
					{
						//如果需要设置超过最大，就操作失败
						if (!chatActivity.getMainApp().getRecentManager().canAddTopping()) {
							chatActivity.showMessage(chatActivity.getStringRes(R.string.max_setup_top_objects));
							toppingCheckBox.setChecked(!isChecked);
							return;
						}
						pm = RecentPM.forSubCmd(9);
					}
					else
					{
						pm = RecentPM.forSubCmd(10);
					}
					// Slot 0 of the request holds this chat's key; the whole key is sent, not the
					// parsed id.
					pm.setObjHashKey(0, hashKey);
					chatActivity.addTask(pm);
					// Marks the state unknown until a command-1 sub 0 or 1 reply listing this key
					// sets it again, so repeated taps meanwhile are refused.
					topState = -1;
				}
				else
				{
					chatActivity.showMessage(chatActivity.getStringRes(R.string.user_data_is_error));
					toppingCheckBox.setChecked(!isChecked);
				}

			}
		});

		keyAttentionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(contact == null){
					return;
				}
				MainApp myApp = chatActivity.getMainApp();
				// State 0 from the network monitor blocks the request and shows the network error
				// message.
				if(myApp.getNetworkMonitor().getState() == 0){
					chatActivity.showMessage(chatActivity.getStringRes(R.string.net_error_please_check));
					return;
				}

				FriendSpMessage pm = FriendSpMessage.createWithSubCmd(13);
				pm.setFriendId(ChatTarget.parseId(hashKey));
				// Sends the opposite of the current flag: a checked contact sends 0 and an
				// unchecked one sends 1; the button image changes only when new contact info
				// arrives.
				pm.setFriendIsPush((byte)(contact.isChecked() ? 0 : 1));
				chatActivity.addTask(pm);
			}
		});

		deleteAllMsgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network ready the tap does nothing here.
				if (chatActivity.isNetworkReady()) {
					confirmDeleteAll();
				}
			}
		});
	}

	/**
	 * 删除所有记录之前，先确认一次
	 */
	private void confirmDeleteAll(){
		if (contact == null) {
			return;
		}
		// getLabel is empty until a contact reply has been bound; the title then uses the generic
		// this-object text.
		final String name = contact.getLabel();
		new CommonDialog.Builder(chatActivity)
				.setCancelType(2)
				.setTitle(String.format(chatActivity.getStringRes(R.string.confirm_delete_chat_object_all_msg),
						TextUtils.isEmpty(name) ? chatActivity.getStringRes(R.string.this_object) : name))
				.setMessageRes(R.string.delete_hint)
				.setConfirmButtonRes(R.string.delete_all, new CommonDialog.ButtonClickListener() {
					@Override
					public boolean onClick(CommonDialog dialog) {
						//发送消息，批量删除记录
						ChatRequest pm = ChatRequest.newBySubCmd(73);
						// Unlike the thorough delete, sub-command 73 sends the whole hashKey as
						// plain text rather than the parsed id.
						pm.setPlainText(hashKey);
						chatActivity.addTask(pm);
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
	public void attachActivity(BaseActivity activity){
		// Attaching the same activity again does nothing, so the base class sees a repeated call
		// only once.
		if(chatActivity == activity){
			return;
		}
		super.attachActivity(activity);
		// The cast throws ClassCastException for any BaseActivity that is not a
		// ChatDetailActivity.
		this.chatActivity = (ChatDetailActivity)activity;
	}

	@Override
	protected void registerCallbacks(){

		registerHandler(7, new CmdRouter.CmdListener(){
			@Override
			public void onMessage(Message msg){
				ChatRequest pm = ChatRequest.fromBundle(msg.getData());
				// Only sub-command 88, the thorough delete, is reported here; other command-7
				// replies are ignored.
				if(pm.getSubCMD() == 88){
					if(pm.getResult()){
						activity.showMessageRes(R.string.delete_success);
					}else{
						activity.showMessageRes(R.string.delete_fail);
					}
				}
			}
		});
		registerHandler(53, new CmdRouter.CmdListener(){
			@Override
			public void onMessage(Message msg){
				NetChatPasswordPM pm = NetChatPasswordPM.fromBundle(msg.getData());
				if(pm.getSubCMD() == 4){
					final int state = pm.getVerifyState();
					if(state == 1){
						final MainApp app = activity.getMainApp();
						final int lockState = app.getLockState();
						// A verify state of 1 needs a password: a lock state of 5 or more opens
						// the code-verify screen, and a lower one opens the plain password screen.
						// Other verify states do nothing.
						if(lockState >= 5){
							ActivitySwitcher.switchToRoamPasswordCodeVerify(chatActivity, hashKey);
						}else{
							ActivitySwitcher.switchToRoamPasswordVerify(chatActivity, hashKey);
						}
					}else if(state == 0){
						ActivitySwitcher.switchToSearchChatMsg(chatActivity, hashKey);
					}
				}
			}
		});
		registerHandler(2, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				ObjectInfoMessage pm = ObjectInfoMessage.fromBundle(msg.getData());
				// getLevel gives the number of entries in the reply; only the first entry whose
				// text equals hashKey is used, then the loop stops.
				final int len = pm.getLevel();
				for (int i = 0; i < len; i++)
				{
					if (hashKey.equals(pm.getText(i)))
					{
						if(chatActivity == null){
							//已经退出了活动
							return;
						}
						// Only sub 3 replies fill the page; a matching entry of any other sub
						// still ends the loop without changes.
						if (pm.getSubCMD() == 3) {
							progressLayout.setVisibility(View.INVISIBLE);
							contentScroll.setVisibility(View.VISIBLE);
							// updateContactInfo runs first so contact.isChecked is current when
							// bindContactView picks the key-attention image.
							updateContactInfo(pm, i);
							bindContactView(pm, i);
						}
						break;
					}
				}
			}
		});
		registerHandler(3, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				if(chatActivity == null){
					return;
				}

				FriendSpMessage pm = FriendSpMessage.fromBundle(msg.getData());
				switch (pm.getSubCMD())
				{
					case 3 :
					{
						// Sub 3 and sub 1 for this friend both fetch provider and contact info
						// again; the friend is matched by building a type-0 hash key from its id.
						if(ChatTarget.makeHashKey(0, pm.getFriendId()).equals(hashKey)){
							//刷新全部数据
							requestAllInfo();
						}
						break;
					}
					case 1 :
					{
						if(ChatTarget.makeHashKey(0, pm.getFriendId()).equals(hashKey))
						{
							// addingFriend is cleared before the switch, so a second sub 1 reply
							// only refreshes the data.
							if (addingFriend)
							{
								addingFriend = false;
								if(addFriendCallback != null) {
									addFriendCallback.dismiss();
								}
								chatActivity.showMessage(chatActivity.getStringRes(R.string.added_contact));

								//添加成功，就进入设置服务商的界面
								ActivitySwitcher.switchToChangeFriendSp(hashKey, spHashKey, chatActivity, true);
							}
							requestAllInfo();
						}
						break;
					}
					case 8:
					{
						spHashKey = pm.getSpHashKey();
						spName = pm.getOneSpName();
						boolean foundIt = pm.isFoundSp();

						// Example: a reply with found set copies the provider key and name into
						// the found fields; without it they become null while spHashKey and spName
						// still update.
						foundSpHashKey = foundIt ? spHashKey : null;
						foundSpName = foundIt ? spName : null;
						AppLogger.logDebug("FriendDetailView, getFriendSp, sphk="+spHashKey +", spName="+spName+", foundIt="+foundIt);
						break;
					}
					case 7 :{
						// Sub 7 for this friend fetches only the provider info again, not the
						// contact info.
						if(ChatTarget.makeHashKey(0, pm.getFriendId()).equals(hashKey)){
							requestSpInfo();
						}
						break;
					}
				}
			}
		});
		registerHandler(6, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				if(chatActivity == null){
					return;
				}

				LoginRequest pm = LoginRequest.fromBundle(msg.getData());
				switch (pm.getSubCMD()){
					case 9 :{
						// A matching sub 9 reply closes any pending dialog and returns to the main
						// screen.
						if(pm.getHashKey().equals(hashKey)){
							addingFriend = false;
							if(addFriendCallback != null){
								addFriendCallback.dismiss();
							}
							ActivitySwitcher.switchToMainDefault(chatActivity);
						}
						break;
					}
				}
			}
		});
		registerHandler(1, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				RecentPM pm = RecentPM.fromBundle(msg.getData());
				switch (pm.getSubCMD()){
					case 0 :
					case 1:
					{
						// Scans the recent list for this key; an entry with a topping index above
						// 0 is pinned, e.g. index 2 gives topState 1 and index 0 gives 0.
						final int len = pm.getListSize();
						boolean isToping = false;
						String key;
						int topIndex;
						for(int i = 0; i < len; i++){
							key = pm.getObjHashKey(i);
							if(!TextUtils.isEmpty(hashKey) && hashKey.equals(key)){
								topIndex = pm.getToppingIndex(i);
								if(topIndex > 0){
									isToping = true;
								}
								topState = isToping ? 1 : 0;
								break;
							}
						}
						// If the key is not in the list, topState keeps its old value, including
						// -1, and the checkbox is set from it as it stands.
						toppingCheckBox.setChecked(topState == 1);
						break;
					}
				}
			}
		});
		registerHandler(25, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				SettingsProcessMessage pm = SettingsProcessMessage.fromBundle(msg.getData());
				final int sub = pm.getSubCMD();
				if(sub == 12){
					//正确获取了举报状态，就进行相应的进入动作
					if(!activity.isCurrentActivity()){
						AppLogger.logInfo("debugTest", "ChatDetailView,SUB_CHECK_REPORT_STATE, not current activity");
						return;
					}
					if(contact == null){
						return;
					}
					final int canReport = pm.getInt("/21");
					final String message = pm.getString("/22");
					// A value of 0 under "/21" allows reporting and opens the report screen with
					// the contact's type, index, label and subtitle; any other value only shows
					// the "/22" text when it is non-empty.
					if(canReport == 0){
						ReportData data = new ReportData(contact.getType(), contact.getIndex());
						data.setName(contact.getLabel());
						data.setDigitId(contact.getSubtitle());
						ActivitySwitcher.builderFor(ReportViolationActivity.class)
								.putSerializable2(ReportViolationActivity.reportDataKey, data)
								.start(activity);
					}else {
						//显示提示
						if (!TextUtils.isEmpty(message)) {
							activity.showMessage(message);
						}
					}
				}
			}
		});
	}

	private void updateContactInfo(ObjectInfoMessage pm, int index){
		if (contact == null || pm == null)
		{
			return;
		}

		// Nothing is updated unless the entry's text equals the contact's key.
		if (!pm.getText(index).equals(contact.getKey())){
			return;
		}
		contact.setSubtitle(pm.getUrl(index));
		contact.setTitle(pm.getImageUrl(index));
		contact.setMemo(pm.getIconUrl(index));
		// A weight of exactly 1 marks the contact checked, and the same weight is also stored as
		// its order.
		contact.setChecked(pm.getWeight(index) == 1);
		contact.setOrder(pm.getWeight(index));
		contact.setMode(pm.getTier(index));
	}

	private void bindContactView(ObjectInfoMessage pm, int index){
		int score = pm.getScore(index);
		// The group test compares the entry's min count with 0x67; a group header is not clickable
		// and hides the images/files section.
		boolean isGroup = (pm.getMinCount(index) == 0x67);
		contact.setLabel(pm.getTitle(index));
		contact.setDisplayText(pm.getNickname(index));
		contact.setCustomText(pm.getRemark(index));

		// The name is read after label, display and custom text are set, so it reflects this
		// reply's values.
		String name = contact.getLabelValue();

		contact.setSubtitle(pm.getUrl(index));
		contact.setTitle(pm.getImageUrl(index));
		contact.setMemo(pm.getIconUrl(index));
		contact.setFlagged(pm.isHidden(index));
		contact.setSortOrder(pm.getSortOrder(index));

		contact.loadImage(chatActivity, headImage);

		// A score of 0x0c turns off header clicks and adds the leave-job suffix to the name,
		// whatever the group test gives.
		if(score == 0x0c){
			//离职的人不可以点击
			headLayout.setClickable(false);
			name+="("+chatActivity.getStringRes(R.string.leave_job)+")";
		}else{
			if(isGroup){
				headLayout.setClickable(false);
			}else{
				headLayout.setClickable(true);
			}
		}

		nameText.setText(name);

		if(!isGroup){
			picAndFileLayout.setVisibility(View.VISIBLE);
		}else{
			picAndFileLayout.setVisibility(View.GONE);
		}

		// The image follows contact.isChecked, which updateContactInfo has just set from the
		// reply's weight.
		if(contact.isChecked()){
			keyAttentionButton.setImageDrawable(chatActivity.getResources().getDrawable(R.drawable.check));
		}else{
			keyAttentionButton.setImageDrawable(chatActivity.getResources().getDrawable(R.drawable.uncheck));
		}
	}
	@Override
	public void onResumeView(){
		super.onResumeView();

		if(TextUtils.isEmpty(hashKey)){
			//数据还未初始化好
			return;
		}
		// A fresh item drops the data from any earlier reply; checkReportState and the delete
		// dialogs see empty fields until the next contact reply.
		contact = new SettingItem(hashKey);

		refreshChatState();

		//拉取最新数据
		requestAllInfo();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			case android.R.id.home:
				//左上的返回按钮
				chatActivity.onBackClicked();
				break;
			case R.id.item_first :
				//举报按钮
				checkReportState();
				break;
		}
		// Returns true for every item, including ones not handled in the switch.
		return true;
	}

	/**
	 * 检查用户是否可以举报
	 */
	private void checkReportState(){
		// The label and subtitle are filled only by a bound contact reply, so the check fails
		// until the page has loaded.
		if(contact == null || TextUtils.isEmpty(contact.getLabel()) || TextUtils.isEmpty(contact.getSubtitle())){
			activity.showMessageRes(R.string.data_is_initing);
			return;
		}
		if(!activity.isNetworkReady()){
			return;
		}
		StatisticsHelper.reportCount(10443, 0);

		SettingsProcessMessage pm = SettingsProcessMessage.create(12);
		// The contact key goes under "/19"; the answer comes back as command 25 sub 12.
		pm.setString("/19", contact.getKey());
		activity.addTask(pm);
	}

	//更新联系人
	private void requestContactInfo(){
		// The reply comes back as command 2, where sub 3 fills the page for the entry that matches
		// hashKey.
		ObjectInfoMessage pm = ObjectInfoMessage.createWithText(5, hashKey);
		chatActivity.addTask(pm);
	}

	private void requestSpInfo(){
		FriendSpMessage pm = FriendSpMessage.createWithSubCmd(8);
		// The reply comes back as command 3 sub 8, which stores the provider key and name.
		pm.setFriendId(ChatTarget.parseId(hashKey));
		chatActivity.addTask(pm);
	}

	private void requestAllInfo(){
		requestSpInfo();
		requestContactInfo();
	}

	@Override
	public void onReleaseView(){
		super.onReleaseView();
		// Handlers that check chatActivity ignore replies after this; hashKey, topState and the
		// provider fields are kept.
		chatActivity = null;
		contact = null;
		progressLayout = null;
		contentScroll = null;
		headLayout = null;
		headImage = null;
		nameText = null;

		picAndFileLayout = null;
		chatImagesText = null;
		offlineListText = null;
		searchMsgText = null;

		toppingTalkerLayout = null;
		toppingCheckBox = null;
		keyAttentionLayout = null;
		keyAttentionButton = null;
		deleteAllMsgLayout = null;
		addFriendCallback = null;
	}
}
