/*
 * Renders a received-message row. It holds the sender's avatar and time, the name and role in
 * multi-party chats, and the body in one of four sub-holders. It also shows a quoted-audio strip,
 * playback progress and an unread marker. initViews finds the views once and registers the
 * progress view with the adapter; initListeners then wires the avatar tap, the avatar long-press
 * and quote-audio playback. The listeners read the inherited msg field, so they act on whichever
 * message was bound last. Each render also queues an info request for the sender when that
 * sender's view data is neither selected nor dirty.
 */
package com.selnotec.main.widget.chatitem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SendFriendApplyActivity;
import com.selnotec.main.adapter.ChatMsgAdapter;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.audio.VoiceSpanHelper;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.serialization.ReportState;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.viewData.ItemRow;
import com.selnotec.main.viewData.MonthViewData;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.PhotoProgressView;
import com.selnotec.main.widget.RecordTranslate.AudioPlayingView;

/**
 * 聊天界面接收文本信息的列表子View类
 */
public class ReceiveMsgView extends MsgViewHolder {

	/**用于显示的容器*/
	private RelativeLayout recContainer = null;
	/**用于显示的容器*/
	private RelativeLayout headContainer = null;
	//头像、时间、消息类型、昵称布局容器
	private RelativeLayout nameLayout;
	/**用于显示的控件*/
	private ImageView headView = null;
	/**用于显示的控件*/
	private TextView timeView = null;
	/**用于显示的控件*/
	private TextView nameView = null;
	/**用于显示的控件*/
	private TextView typeView = null;
	/**用于显示的控件，是引用消息时显示的消息时长描述，非语音波形*/
	private TextView audioLenView = null;
	/**用于显示的item，是引用消息时，显示的语音消息波形*/
	private AudioPlayingView audioView = null;
	/**
	 * Unread marker for quote messages, driven by changeFlag in renderContent.
	 */
	private ImageView unreadView = null;
	/**引用消息的分隔线*/
	private View recordLine = null;
	/**用于显示的item*/
	private TextMsgHolder textItem = null;
	/**用于显示的item*/
	private FileMsgHolder webfileItem = null;
	/**用于显示的item*/
	private LocationMsgHolder locationItem = null;
	/**用于显示的item*/
	private ImageMsgHolder imageItem = null;
	/**播放过程显示*/
	private PhotoProgressView progressView = null;

	/**
	 * initViews must run first, because initListeners attaches handlers to headContainer and
	 * audioView, which it looks up.
	 */
	ReceiveMsgView(BaseActivity activity, ChatMsgAdapter adapter, View v) {
		super(activity, adapter, v, 2);
		initViews();
		initListeners();
	}

	private void initViews() {
		this.recContainer = (RelativeLayout) itemView.findViewById(R.id.msg_rec);
		this.headContainer = (RelativeLayout) itemView.findViewById(R.id.head_container_rec);
		this.recordLine = itemView.findViewById(R.id.recRecordMsgLine);
		this.audioView = (AudioPlayingView) itemView.findViewById(R.id.recordMsgLayoutRec);
		this.headView = (ImageView) itemView.findViewById(R.id.head_rec);
		this.timeView = (TextView) itemView.findViewById(R.id.time_rec);
		this.nameLayout = (RelativeLayout) itemView.findViewById(R.id.rlNameRec);
		this.nameView = (TextView) itemView.findViewById(R.id.name_rec);
		this.typeView = (TextView) itemView.findViewById(R.id.tvRecType);
		this.audioLenView = (TextView) itemView.findViewById(R.id.textView_audio_len_rec);
		this.unreadView = (ImageView) itemView.findViewById(R.id.imageView_unread);
		View textItemView = itemView.findViewById(R.id.msg_item_text_rec);
		View webfileItemView = itemView.findViewById(R.id.msg_item_webfile_rec);
		View locationItemView = itemView.findViewById(R.id.msg_item_location_rec);
		View imageItemView = itemView.findViewById(R.id.msg_item_image_rec);
		this.progressView = (PhotoProgressView) itemView.findViewById(R.id.snapProgressRec);
		this.textItem = new TextMsgHolder(activity, adapter, textItemView, 0);
		this.webfileItem = new FileMsgHolder(activity, webfileItemView, 0);
		this.locationItem = new LocationMsgHolder(activity, locationItemView, 0);
		this.imageItem = new ImageMsgHolder(activity, imageItemView, 0);

		// The adapter receives this row's progress view. renderContent later tags it with the
		// playing message, or with null when nothing is playing.
		adapter.addProgressView(this.progressView);
	}

	private void initListeners() {
		this.headContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap before any message is bound does nothing.
				if (msg == null) {
					return;
				}
				int uid = msg.getSenderUid();
				// Taps on the avatars of these two sender uids are ignored.
				if (uid == 694038984 || uid == 30) {
					return;
				}
				ChatMsgManager2 msgManager = activity.getMainApp().getChatMessageManager();
				String chatKey = msgManager.getSessionKey();
				String chatName = msgManager.getChatName();
				HeadViewData viewData = msgManager.getUserViewData(uid);
				// Senders 5 and 0, and senders whose view data is selected, open the
				// special-account detail for the current session instead of a profile.
				if (uid == 5 || uid == 0 || (viewData != null && ((viewData.getPlaceholderId() == 1 && viewData.isSelected()) || viewData.isSelected()))) {
					ActivitySwitcher.switchToSpecialAccountDetail(activity, chatKey, chatName);
					return;
				}
				// In a type 1 session, a member who is found but not expanded lets the tap
				// continue only at level 3 or 4. A member who is missing or expanded always lets
				// it continue.
				boolean isSingle = (ChatTarget.parseType(chatKey) == 1);
				if (isSingle) {
					ItemRow ir = activity.getMainApp().getGroupListManager().findMember(ChatTarget.parseId(chatKey));
					if (ir != null && !ir.isExpanded()) {
						if (ir.getLevel() == 4 || ir.getLevel() == 3) {
						} else {
							return;
						}
					}
				}
				// In a type 3 session the same gate applies to the group node: a hidden node lets
				// the tap continue only when its child index is 3 or 4.
				boolean isGroup = (ChatTarget.parseType(chatKey) == 3);
				if (isGroup) {
					GroupNode gn = activity.getMainApp().getFriendGroupManager().getViewItem(activity.getMainApp().getFriendGroupManager().getPosition(ChatTarget.parseId(chatKey)));
					if (gn != null && gn.isHidden()) {
						if (gn.getChildIndex() == 4 || gn.getChildIndex() == 3) {
						} else {
							return;
						}
					}
				}

				// The report object is keyed by the sender uid combined with type 0.
				ReportState rs = new ReportState(ChatTarget.makeHashKey(0, uid));
				boolean showSetting = false;
				// showSetting stays false unless the sender's view data is a SettingItem that is
				// checked.
				if (viewData instanceof SettingItem) {
					showSetting = ((SettingItem) viewData).isChecked();
				}
				// Only single-chat taps fill the summary (session key), the tag (display name) and
				// two flags. Visible depends on the current user's index, or -1 when no user is
				// loaded; enabled is set when the sender is the group host.
				if (isSingle) {
					rs.setLevel(1);
					rs.setSelected(true);
					rs.setSummary(chatKey);
					rs.setTag(msgManager.getDisplayNameWithFlags(activity, uid, true, false));
					UserViewData user = activity.getMainApp().getUserViewData();
					rs.setVisible(msgManager.isAdminOrHost((user != null) ? user.getIndex() : -1));
					rs.setEnabled(uid == msgManager.getGroupHostId());
					// The app-wide source fields are written only while debugEnabled is false, and
					// here they are written before the switch.
					if (!MainApp.getInstance().debugEnabled) {
						MainApp.getInstance().appFlags = SendFriendApplyActivity.APPLY_SOURCE_3;
						MainApp.getInstance().dataDir = chatName;
					}
					ActivitySwitcher.switchToFriendDetailCancellable(activity, rs, showSetting);
				} else {
					// For other sessions the switch happens first. appFlags then becomes source 4
					// for type 2 sessions, or the default otherwise.
					ActivitySwitcher.switchToFriendDetailCancellable(activity, rs, showSetting);
					if (!MainApp.getInstance().debugEnabled) {
						MainApp.getInstance().appFlags = (ChatTarget.parseType(chatKey) == 2) ? SendFriendApplyActivity.APPLY_SOURCE_4 : SendFriendApplyActivity.APPLY_SOURCE_DEFAULT;
					}
				}
				// The flag is cleared after every tap that gets this far, so the next tap writes
				// the source fields again.
				MainApp.getInstance().debugEnabled = false;
			}
		});

		this.headContainer.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The long-press is consumed even when no message is bound, so no tap follows it.
				if (msg != null) {
					activity.getMainApp().getChatMessageManager().sendSharedResource(activity, msg.getSenderUid());
				}
				return true;
			}
		});

		audioView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback start and stop, as reported by clickPlayAudio, drive the animation of
				// the quoted-audio strip.
				VoiceSpanHelper.PlaybackListener playlistener = new VoiceSpanHelper.PlaybackListener() {
					@Override
					public void onStart() {
						audioView.startPlaying();
					}

					@Override
					public void onStop() {
						audioView.stopPlaying();
					}
				};
				activity.getMainApp().getMiscCache().clickPlayAudio(msg.getMsgId(), msg.getQuoteTitle(), msg.getPendingCount(), playlistener);
			}
		});
	}

	@Override
	protected void renderContent(ChatMsgViewData msg) {
		if (msg == null) {
			return;
		}
		MsgItemHolder showItem;
		// Type 9 is location, type 5 is file, and type 3 is an image only when it is a single
		// image. Everything else goes to the text holder.
		switch (msg.getMsgType()) {
		case 9:
			showItem = this.locationItem;
			break;
		case 3:
			if (msg.isSingleImageMsg()) {
				//图片
				showItem = this.imageItem;
			} else {
				//表情（暂未）
				showItem = this.textItem;
			}
			break;
		case 5:
			showItem = this.webfileItem;
			break;
		default:
			showItem = this.textItem;
		}
		// An unplayed audio message always goes to the text holder, whatever its type, and gets
		// mode 3 below.
		if (msg.isUnplayedAudio()) {
			showItem = textItem;
		}
		this.textItem.setVisible(showItem == this.textItem);
		this.webfileItem.setVisible(showItem == this.webfileItem);
		this.locationItem.setVisible(showItem == this.locationItem);
		this.imageItem.setVisible(showItem == this.imageItem);
		// The mode is changed only when the text holder is shown, so other types leave its last
		// mode as it was.
		if (showItem == this.textItem) {
			this.textItem.setDisplayMode((msg.isUnplayedAudio()) ? 3 : 0);
		}
		showItem.bind(msg);
		// Progress is written only while playing. The tag is cleared otherwise, so the progress
		// view does not keep a message that is no longer playing.
		if (msg.isPlaying()) {
			this.progressView.setProgress(msg.getPlayProgress());
		}
		this.progressView.setTag((msg.isPlaying()) ? msg : null);
		this.progressView.setVisibility((msg.isPlaying()) ? View.VISIBLE : View.GONE);

		ChatMsgManager2 msgManager = activity.getMainApp().getChatMessageManager();
		// The avatar comes from the sender's view data, which the check at the end of this method
		// also reads.
		MonthViewData viewData = msgManager.getUserViewData(this.msg.getSenderUid());
		viewData.loadImage(activity, headView);
		this.timeView.setText(this.msg.getFormattedTime());

		final boolean isMultiChat = msgManager.isMultiChat();
		if (isMultiChat) {
			this.nameLayout.setVisibility(View.VISIBLE);
			String name = msgManager.getDisplayNameWithFlags(activity, this.msg.getSenderUid(), false, false);
			// the sender's name (label) when no remark, group remark or title names him, as the read-state list does
			this.nameView.setText(TextUtils.isEmpty(name) ? viewData.getLabel() : name);
			msgManager.setTextForRole(this.msg.getSenderUid(), typeView);
		} else {
			// INVISIBLE keeps the name row's space, so one-to-one rows keep the same spacing as
			// multi-party rows.
			this.nameLayout.setVisibility(View.INVISIBLE);
		}

		// 对于引用类型消息，显示语音时长或者短信提示文字
		this.audioLenView.setText("");
		// The label is cleared first so a reused row keeps no old text. Read state 1 then takes
		// precedence over the quote subtitle.
		if (msg.getReadState() == 1) {
			audioLenView.setText(activity.getStringRes(R.string.simple_sms));
		} else if (msg.isQuoteMsg()) {
			this.audioLenView.setText(this.msg.getQuoteSubtitle());
		}
		
		// The audio strip and its divider appear together, and only for a titled message with a
		// non-empty quote subtitle.
		if (msg.isTitledMsg() && !TextUtils.isEmpty(this.msg.getQuoteSubtitle())) {
			this.audioView.setVisibility(View.VISIBLE);
			recordLine.setVisibility(View.VISIBLE);
		} else {
			this.audioView.setVisibility(View.GONE);
			recordLine.setVisibility(View.GONE);
		}

		// Example: a quote message that is not visible and not unplayed audio shows the marker; if
		// it is unplayed audio, the marker is hidden.
		boolean changeFlag = this.msg.isQuoteMsg() && !msg.isVisible() && !msg.isUnplayedAudio();
		unreadView.setVisibility((changeFlag) ? View.VISIBLE : View.GONE);

		// markDirty comes before queueing, so later binds of the same sender queue nothing while
		// the view data stays dirty.
		if (!viewData.isSelected() && !viewData.isDirty()) {
			viewData.markDirty();
			activity.addTask(ObjectInfoMessage.createWithTextAndFlag(5, viewData.getKey(), true));
		}
	}

	@Override
	public void setVisible(boolean v) {
		// Hides the whole received-row container, not just its content.
		recContainer.setVisibility((v) ? View.VISIBLE : View.GONE);
	}

}
