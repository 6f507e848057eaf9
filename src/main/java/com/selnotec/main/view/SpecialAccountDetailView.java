/*
 * Shows the details of one chat target, identified by talkerId: avatar, name, a service text line,
 * and rows for chat images, the offline list, downloaded files, pinning and clearing history.
 * onCreateView binds the widgets and shows a progress layout. Each onResumeView builds a fresh
 * chatObject and queues an info request through the activity. The reply on handler 2 runs
 * refreshUI, which fills the widgets and reveals the content. Pin state lives in toppingState: it
 * is read from the recent manager, updated by recent-list messages on handler 1, and held at -1
 * while a pin change is pending.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SpecialAccountDetailActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.imageEngine.ImageEngine;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.RecentPM;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.viewData.TimeLabel;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.checkbox.BaseImageCheckBox;
import com.selnotec.main.widget.checkbox.ItemSelectedImageCheckBox;
import com.selnotec.main.widget.checkbox.OnCheckChangeListener;
import com.selnotec.main.widget.newDialog.CommonDialog;

@SuppressLint("ValidFragment")
public class SpecialAccountDetailView  extends BaseView {
	/**
	 * Set by attachActivity and cleared in onReleaseView. The message handlers test it for null
	 * because messages can arrive after release.
	 */
	private SpecialAccountDetailActivity detailActivity = null;
	/**
	 * Built in onResumeView and dereferenced by refreshUI and refreshAvatar, so resume must run
	 * before an info reply arrives. showDeleteDialog returns early while it is null.
	 */
	private HeadViewData chatObject = null;
	private LinearLayout containerLayout = null;
	private RelativeLayout progressLayout = null;
	/** 头像 */
	private ImageView avatarView = null;
	/** 名字 */
	private TextView nameView = null;
	private TextView officialLogoView = null;
	/** 服务消息控件 */
	private RelativeLayout serviceMsgLayout = null;
	private TextView serviceMsgView = null;
	private RelativeLayout chatImagesLayout = null;
	/** 离线列表 */
	private RelativeLayout offlineListLayout = null;
	private RelativeLayout downedFilesLayout = null;
	private RelativeLayout toppingTalkerLayout = null;
	/** 置顶会话开关 */
	private ItemSelectedImageCheckBox toppingCheckBox = null;
	/** 清空聊天记录 */
	private RelativeLayout deleteAllMsgLayout = null;
	/** 会话Id */
	private String talkerId = "";
	/** 置顶状态：-1 等待结果，0 未置顶，1 已置顶 */
	private int toppingState = -1;
	private WaitDialog callback = null ;

	/**
	 * The layout resource is chosen here and inflated by the base class in onCreateView. Use
	 * newInstance so an activity is attached before any view code runs.
	 */
	public SpecialAccountDetailView() {
		super();
		setLayoutRes(R.layout.service_account_detail_view);
	}

	public static SpecialAccountDetailView newInstance(SpecialAccountDetailActivity activity){
		SpecialAccountDetailView fragment = new SpecialAccountDetailView();
		fragment.attachActivity(activity);
		return fragment;
	}

	public void setTalkerId(String id)
	{
		talkerId = id;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState );
		progressLayout = (RelativeLayout)rootView.findViewById(R.id.rl_progress);
		containerLayout = (LinearLayout)rootView.findViewById(R.id.rl_container);
		avatarView = (ImageView)rootView.findViewById(R.id.iv_head);
		nameView = (TextView)rootView.findViewById( R.id.tv_name );
		officialLogoView = (TextView)rootView.findViewById(R.id.tv_official_logo);
		serviceMsgLayout = (RelativeLayout)rootView.findViewById( R.id.rl_service_msg );
		serviceMsgView = (TextView)rootView.findViewById(R.id.tv_service_msg);
		chatImagesLayout = (RelativeLayout)rootView.findViewById( R.id.rl_chat_images );
		offlineListLayout = (RelativeLayout)rootView.findViewById( R.id.rl_offline_list );
		downedFilesLayout = (RelativeLayout)rootView.findViewById(R.id.rl_downed_files);
		toppingTalkerLayout = (RelativeLayout)rootView.findViewById( R.id.rl_topping_talker );
		toppingCheckBox = (ItemSelectedImageCheckBox)rootView.findViewById( R.id.cb_topping_talker );
		deleteAllMsgLayout = (RelativeLayout)rootView.findViewById( R.id.rl_delete_all_msg );
		// Returns at once if setTalkerId has not been called yet. The onResumeView call repeats
		// this work once the id is known.
		refreshTopping();
		bindClickListeners();

		// The content stays hidden behind the progress layout until an info reply with sub-command
		// 3 matches talkerId.
		containerLayout.setVisibility(View.INVISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		return rootView;
	}

	/**
	 * Derives the pin state from the recent manager's item at talkerId's index; a missing item
	 * counts as unpinned (0). It can show the offline-list row, but it never hides it.
	 */
	private void refreshTopping() {
		if(null == talkerId || talkerId.equals(""))
			return;
		MainApp appEngine = detailActivity.getMainApp();
		TimeLabel toppingObj = appEngine.getRecentManager().getItem(appEngine.getRecentManager().indexOf(talkerId));
		// A pinned item gives 1 and a checked box; an absent or unpinned item gives 0.
		toppingState = ((null == toppingObj || !toppingObj.isPinned())?0:1);
		toppingCheckBox.setChecked(toppingState == 1);
		BaseViewData viewData = appEngine.getViewDataMgr().getViewData(talkerId);
		SettingItem settingItem = viewData instanceof SettingItem ? (SettingItem) viewData : null;
		if(null == settingItem)
			return;
	
			// The row becomes visible for a SettingItem whose index is 5, or for any enabled
			// SettingItem. refreshUI may later set it back to GONE.
			if(settingItem.getIndex() == 5)
				offlineListLayout.setVisibility(View.VISIBLE);
			else if(settingItem.isEnabled())
				offlineListLayout.setVisibility(View.VISIBLE);
	};

	private void bindClickListeners() {

		chatImagesLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitySwitcher.switchToChatImageWithStat( detailActivity,talkerId );
			}
		});

		offlineListLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				ActivitySwitcher.switchToWebFileList(detailActivity, talkerId,1);
			}
		});
		downedFilesLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitySwitcher.switchToFileSelect(detailActivity, 1,2,detailActivity.getMainApp().getPathConfig().getDirPath("U_DOWNLOAD"), 
        				detailActivity.getStringRes(R.string.downloaded_file),detailActivity.getMainApp().getPathConfig().getDirPath("U_DOWNLOAD"));
			}
		});

		toppingTalkerLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row taps are routed through the checkbox so that one listener handles both the
				// row and the box.
				toppingCheckBox.performClick();
			}
		});
		toppingCheckBox.setOnCheckChangeListener( new OnCheckChangeListener() {
			@Override
			public void onCheckChanged(BaseImageCheckBox checkBox, boolean isChecked) {
				// -1 means an earlier pin request is still unanswered. The box is flipped back by
				// setting it to !isChecked, and the user is asked to wait.
				if ( toppingState < 0 ) {
					detailActivity.showMessage(detailActivity.getStringRes( R.string.please_wait ) );
					toppingCheckBox.setChecked(!isChecked);
					return;
				}
				if (!TextUtils.isEmpty(talkerId)) {
					RecentPM request = null;
					// When unpinned, sub-command 9 is sent, but only if the recent manager reports
					// room for another pinned item. Otherwise sub-command 10 is sent.
					if (toppingState == 0) {
						boolean canAdd = detailActivity.getMainApp().getRecentManager().canAddTopping();
						if (!canAdd) {
							detailActivity.showMessage(detailActivity.getStringRes( R.string.max_setup_top_objects ));
							toppingCheckBox.setChecked(!isChecked);
							return;
						}
						request = RecentPM.forSubCmd(9);
					} else {
						request = RecentPM.forSubCmd(10);
					}
					request.setObjHashKey(0, talkerId);
					detailActivity.addTask(request);
					// The state stays -1 until a recent-list message on handler 1 reports this
					// talker's pin index.
					toppingState = -1;
				} else {
					detailActivity.showMessage(detailActivity.getStringRes(R.string.user_data_is_error));
					toppingCheckBox.setChecked(!isChecked);
				}
			}
		} );

		deleteAllMsgLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A network state of 0 stops the confirmation dialog from opening.
				if(detailActivity.getMainApp().getNetworkMonitor().getState() == 0){
					detailActivity.showMessageRes(R.string.net_error_please_check);
					return;
				}
				showDeleteDialog();
			}
		});
	}
	/**
	 * The dialog opens only for index 5 or for an enterprise owner or super-admin index; any other
	 * target returns silently. An empty label falls back to a generic "this object" string.
	 */
	private void showDeleteDialog(){
		if(null == chatObject)
			return;
		
		String objName = null;

		if(chatObject.getIndex() == 5)
			objName = detailActivity.getStringRes(R.string.my_computer);
		else if(detailActivity.getMainApp().isEnterpriseOwner(chatObject.getIndex())
			|| detailActivity.getMainApp().isEnterpriseSuperAdmin(chatObject.getIndex()))
			objName = chatObject.getLabel();
		else
			return;
		
		if(TextUtils.isEmpty(objName))
			objName = detailActivity.getStringRes(R.string.this_object);
		new CommonDialog.Builder(detailActivity)
		.setCancelType(2)
		.setTitle(String.format(detailActivity.getStringRes(R.string.confirm_delete_chat_object_all_msg), objName))
		.setMessageRes(R.string.delete_hint)
		.setConfirmButtonRes(R.string.delete_all, new CommonDialog.ButtonClickListener()
		{
			
			@Override
			public boolean onClick(CommonDialog dialog)
			{
				// On confirm, queues ChatRequest sub-command 73 with talkerId as its plain text.
				// Both button listeners return true.
				ChatRequest request = ChatRequest.newBySubCmd(73);
				request.setPlainText( talkerId );
				detailActivity.addTask(request);
				return true;
			}
		}).setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener()
		{
			
			@Override
			public boolean onClick(CommonDialog dialog)
			{
				return true;
			}
		})
		.show();
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// Re-attaching the same activity is a no-op, so the base attach does not run twice.
		if ( detailActivity == activity )
			return;
		super.attachActivity(activity);
		detailActivity = (SpecialAccountDetailActivity)activity;
	}

	@Override
	protected void registerCallbacks() {

		// Scans the first level entries for one whose text equals talkerId, and handles only the
		// first match. Sub-command 3 reveals the content and fills it. Any other sub-command ends
		// the scan without changes.
		registerHandler( 2, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				final ObjectInfoMessage object = ObjectInfoMessage.fromBundle(msg.getData());
				
				final int level = object.getLevel();
				for ( int i = 0; i < level; i++ ) {
					// talkerId starts as "" rather than null, so equals is never called on null
					// here unless setTalkerId was given null.
					if (!talkerId.equals(object.getText(i)) || detailActivity == null)
						continue;
					switch ( object.getSubCMD() ) {
					case 3:
						progressLayout.setVisibility(View.INVISIBLE);
						containerLayout.setVisibility(View.VISIBLE);
						refreshUI( object, i );
						return;
					default:
						break;
					}
					break;
				}
			}
		});
		
		// Login sub-command 9 for this talker dismisses the wait dialog, if one is set, and
		// switches to the main screen.
		registerHandler(6, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				if (detailActivity == null){
					return;
				}
				
				LoginRequest request = LoginRequest.fromBundle(msg.getData());
				int cmd = request.getSubCMD();
				switch(cmd)
				{
				case 9:
					if(request.getHashKey().equals(talkerId))
					{
						if(null != callback)
							callback.dismiss();
						ActivitySwitcher.switchToMainDefault(detailActivity);
					}
					break;
				default:break;
				}

			}
		});
		
		// Sub-commands 0 and 1 carry a recent list. For example, if talkerId sits at i=1 with a
		// pin index of 2, toppingState becomes 1 and the box is checked. If no entry matches,
		// toppingState keeps its value, so a pending -1 stays -1 and the box is set unchecked.
		registerHandler(1, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				if (detailActivity == null)
					return;
				RecentPM recentPM = RecentPM.fromBundle(msg.getData());
				int subCmd = recentPM.getSubCMD();
				switch (subCmd) {
				case 0:
				case 1:{
					int size = recentPM.getListSize();
					for ( int i = 0; i < size; ++i ) {
						String hashKey = recentPM.getObjHashKey(i);
						if ( !TextUtils.isEmpty(talkerId) && talkerId.equals(hashKey)) {
							toppingState = (recentPM.getToppingIndex(i) > 0 ? 1 : 0);
							break;
						}
					}
					toppingCheckBox.setChecked(toppingState == 1);
				}
				break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * An item height of 5 marks the "my computer" case. That case uses a fixed name string, shows
	 * the downloads and offline rows, and hides the logo. Any other target uses its title and
	 * hides both rows.
	 */
	private void refreshUI(ObjectInfoMessage object, int index) {
		
		int height = object.getItemHeight(index);
		boolean  _isMyCompute = (5 == height)? true : false;
		boolean _isEnterpriseOwner = detailActivity.getMainApp().isEnterpriseOwner(chatObject.getIndex());
		boolean _isEnterpriseSuperAdmin = detailActivity.getMainApp().isEnterpriseSuperAdmin(chatObject.getIndex());
		String name = null;
		if ( _isMyCompute ){
			nameView.setText(detailActivity.getStringRes( R.string.my_computer ));
			downedFilesLayout.setVisibility(View.VISIBLE);
			offlineListLayout.setVisibility(View.VISIBLE);
			officialLogoView.setVisibility(View.GONE);
		}
		else{
			name = object.getTitle(index);
			nameView.setText(name);
			downedFilesLayout.setVisibility(View.GONE);
			offlineListLayout.setVisibility(View.GONE);
		}
		int screenWidth = ScreenInfo.getScreenWidth();
		// For enterprise owners and super-admins the name is capped at 3/5 of the screen width; a
		// 1080 px screen gives 648 px. The logo then shows only if name is non-empty, and name
		// stays null in the "my computer" case.
		if( _isEnterpriseOwner || _isEnterpriseSuperAdmin){
			nameView.setMaxWidth(screenWidth*3/5);
			if(!TextUtils.isEmpty(name))
				officialLogoView.setVisibility(View.VISIBLE);
			else
				officialLogoView.setVisibility(View.GONE);
		}else{
			nameView.setMaxWidth(Integer.MAX_VALUE);
			officialLogoView.setVisibility(View.GONE);
		}
		boolean _isServiceAccount = object.isHidden(index);
		
		String sign = object.getName(index);
		
		AppLogger.logFatal("realTimeVoice ", "测试 SpecialAccountDetailView(refreshUI) : _isServiceAccount=" + _isServiceAccount);
		
		// The service text is picked in order: height 6 gives a fixed string, height 0 gives
		// another fixed string, then the hidden flag uses getName as the text. If none apply, the
		// row is hidden.
		if(object.getHeight(index) == 6){
						serviceMsgLayout.setVisibility(View.VISIBLE);
			serviceMsgView.setText(R.string.service_introduction_of_office_assistant);
		}else if(object.getHeight(index) == 0){
						serviceMsgLayout.setVisibility(View.VISIBLE);
			serviceMsgView.setText(R.string.system_message_signature);
		}else if( _isServiceAccount ){
						serviceMsgLayout.setVisibility(View.VISIBLE);
			serviceMsgView.setText(sign);
		}else{
						serviceMsgLayout.setVisibility(View.GONE);
		}
		// These fields feed refreshAvatar right after, and the label feeds the delete dialog's
		// title. In the "my computer" case the label is null.
		chatObject.setLabel(name);
		chatObject.setSubtitle(object.getUrl(index));
		chatObject.setTitle(object.getImageUrl(index));
		chatObject.setMemo(object.getIconUrl(index));
		chatObject.setServiceAccount(_isServiceAccount);
		chatObject.setPlaceholderId(object.getSortOrder(index));
		
		AppLogger.logFatal("debugTest", "SpecialAccountDetailView,refreshUI, " + chatObject.getHeadUrl());
		
		// The chat-images row shows only for one exact item-height value or for "my computer".
		boolean canSeeImage = (object.getItemHeight(index) == 694038984) ||
				_isMyCompute;
		chatImagesLayout.setVisibility(canSeeImage ? View.VISIBLE : View.GONE );
		// The clear-history row is visible only for "my computer" or an enterprise owner.
		deleteAllMsgLayout.setVisibility( (!_isMyCompute && !_isEnterpriseOwner)? View.GONE : View.VISIBLE );
		refreshAvatar();
	}

	/**
	 * The status icon is built from chatObject's fields, and super-admin status is passed as the
	 * aggregation flag. A non-null icon goes through applyDrawable. setImageDrawable always runs,
	 * so a null icon clears the avatar.
	 */
	private void refreshAvatar() {
		final ImageEngine imageEngine = detailActivity.getMainApp().getImageEngine();
		boolean isAggregation = detailActivity.getMainApp().isEnterpriseSuperAdmin(chatObject.getIndex());
		Drawable drawable = imageEngine.getStatusIcon(
				chatObject.getType(), chatObject.getIndex(), chatObject.isCustomized(), chatObject.getPlaceholderId(),isAggregation);

		if (drawable != null) {
				imageEngine.applyDrawable(avatarView, ImageView.ScaleType.FIT_CENTER, drawable);
		}
		avatarView.setImageDrawable(drawable);
	}

	@Override
	public void onResumeView() {
		super.onResumeView();

		if (TextUtils.isEmpty(talkerId))
			return;

		// A new HeadViewData on each resume discards fields from the last reply, and the info
		// request below fills them again.
		chatObject = new HeadViewData(talkerId);
		
		refreshTopping();
		requestAccountInfo();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item triggers back navigation. True is returned for every item.
		if (item.getItemId() == android.R.id.home) {
			detailActivity.onBackClicked();
		}
		return true;
	}

	private void requestAccountInfo() {
		// Queues an info request for talkerId; its reply comes back through the handler registered
		// with id 2.
		ObjectInfoMessage message = ObjectInfoMessage.createWithText(5, talkerId);
		detailActivity.addTask( message );
	}


	@Override
	public void onReleaseView() {
		// Drops every widget and activity reference. The handlers' null checks on detailActivity
		// stop late messages from touching released views.
		super.onReleaseView();
		detailActivity = null;
		chatObject	= null;
		containerLayout = null;
		progressLayout = null;
		avatarView = null;
		nameView = null;
		serviceMsgLayout = null;
		serviceMsgView = null;
		chatImagesLayout = null;
		offlineListLayout = null;
		downedFilesLayout = null;
		toppingTalkerLayout = null;
		toppingCheckBox = null;
		callback = null;
		deleteAllMsgLayout = null;
	}
}
