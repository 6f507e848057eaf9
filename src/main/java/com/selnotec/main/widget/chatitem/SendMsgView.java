/*
 * Renders a row for a message the current user sent. It holds the avatar, time, name and role in
 * multi-party chats, and the body in one of four sub-holders. It also shows the quoted-audio strip
 * and the send state: a progress bar, progress text, a cancel icon and a fail icon. initViews
 * finds the views once and registers the progress view with the adapter; initListeners wires the
 * avatar, cancel, resend and quote-audio handlers, which act on the inherited msg field.
 * renderContent picks and binds the body, then updates the send-state widgets from getSendingState
 * and queues a sender info request when needed.
 */
package com.selnotec.main.widget.chatitem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.adapter.ChatMsgAdapter;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.audio.VoiceSpanHelper;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.widget.PhotoProgressView;
import com.selnotec.main.widget.RecordTranslate.AudioPlayingView;
import com.selnotec.main.widget.bar.ChatFootBar;
import com.selnotec.main.widget.menu.ResendMenu;
import com.selnotec.main.widget.menu.WebFileMenu2;

/**
 * 聊天界面，发送文本内容的列表子View类
 */
public class SendMsgView extends MsgViewHolder {

	/**用于显示的容器*/
	private RelativeLayout sendLayout = null;
	/**用于显示的容器*/
	private RelativeLayout headContainer = null;
	/**用于显示的控件*/
	private ImageView headView = null;
	/**用于显示的控件*/
	private TextView timeView = null;
	/**用于显示的控件*/
	private TextView nameView = null;
	/**用于显示的控件*/
	private TextView typeView = null;
	/**
	 * Holds the name and role labels and is hidden outside multi-party chats.
	 */
	private RelativeLayout nameLayout;//头像、时间、消息类型、昵称布局
	/**消息发送进度*/
	private TextView progressText=null;
	/**消息发送进度条*/
	private ProgressBar sendingBar = null;
	/**取消发送信息*/
	private ImageView cancelIcon = null;
	/**用于显示的控件*/
	private ImageView failIcon = null;
	/**引用类消息语音时长描述*/
	private TextView audioLenView = null;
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
	/**引用消息的音频播放布局*/
	private AudioPlayingView audioView = null;
	/**引用消息的分隔线*/
	private View recordLine = null;

	/**
	 * initViews must run first, because initListeners attaches handlers to the views it looks up.
	 */
	SendMsgView(BaseActivity activity, ChatMsgAdapter adapter, View v) {
		super(activity, adapter, v, 1);
		initViews();
		initListeners();
	}

	private void initViews() {
		this.sendLayout = (RelativeLayout) itemView.findViewById(R.id.msg_send);
		this.headContainer = (RelativeLayout) itemView.findViewById(R.id.head_container_send);
		this.headView = (ImageView) itemView.findViewById(R.id.head_send);
		this.timeView = (TextView) itemView.findViewById(R.id.time_send);
		this.nameLayout = (RelativeLayout) itemView.findViewById(R.id.rlNameSend);
		this.nameView = (TextView) itemView.findViewById(R.id.name_send);
		this.recordLine = itemView.findViewById(R.id.sendRecordMsgLine);
		this.audioView = (AudioPlayingView) itemView.findViewById(R.id.recordMsgLayout);
		this.typeView = (TextView) itemView.findViewById(R.id.tvSendType);
		this.progressText = (TextView) itemView.findViewById(R.id.tv_progress);
		this.sendingBar = (ProgressBar) itemView.findViewById(R.id.sending);
		this.cancelIcon = (ImageView) itemView.findViewById(R.id.cancelSendIv);
		this.failIcon = (ImageView) itemView.findViewById(R.id.send_fail);
		this.audioLenView = (TextView) itemView.findViewById(R.id.textView_audio_len_send);
		View textItemView = itemView.findViewById(R.id.msg_item_text_send);
		View webfileItemView = itemView.findViewById(R.id.msg_item_webfile_send);
		View locationItemView = itemView.findViewById(R.id.msg_item_location_send);
		View imageItemView = itemView.findViewById(R.id.msg_item_image_send);
		this.progressView = (PhotoProgressView) itemView.findViewById(R.id.snapProgressSend);
		this.textItem = new TextMsgHolder(activity, adapter, textItemView, 1);
		this.webfileItem = new FileMsgHolder(activity, webfileItemView, 1);
		this.locationItem = new LocationMsgHolder(activity, locationItemView, 1);
		this.imageItem = new ImageMsgHolder(activity, imageItemView, 1);

		// The adapter receives this row's progress view, as on the received side.
		adapter.addProgressView(this.progressView);
	}

	private void initListeners() {
		this.headContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatMsgManager2 msgManager = activity.getMainApp().getChatMessageManager();
				// The counter is reported before the user's own information screen opens with the
				// chat name and session key.
				StatisticsHelper.reportCount(10210, 0);
				ActivitySwitcher.switchToMyInformationWithFields(activity, msgManager.getChatName(), msgManager.getSessionKey());
			}
		});
		this.headContainer.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (msg != null) {
					activity.getMainApp().getChatMessageManager().sendSharedResource(activity, msg.getSenderUid());
				}
				return true;
			}
		});
		cancelIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling works only inside ChatActivity. The chat view's cancelSend runs
				// first, then the short-video upload cancel.
				if (!(activity instanceof ChatActivity)) {
					return;
				}
				ChatActivity chatActivity = (ChatActivity) activity;
				if (chatActivity.getChatView() != null) {
					chatActivity.getChatView().cancelSend();
				}
				// Only exactly one short-video id that is positive has its upload cancelled. No ids,
				// several ids or a non-positive id skip it.
				int eid = (msg.getShortVideoIds().size() == 1) ? msg.getShortVideoIds().get(0) : -1;
				if (eid > 0) {
					activity.getMainApp().getShortVideoManager().cancelUpload(activity, eid);
				}
			}
		});
		failIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (msg == null) {
					return;
				}
				// Resend requires a bound message, a ChatActivity and a freeze status of 0;
				// otherwise the tap is ignored.
				if (!(activity instanceof ChatActivity)) {
					return;
				}
				if (ChatFootBar.checkFreezeStatus(activity) != 0) {
					return;
				}
				ChatActivity chatActivity = (ChatActivity) activity;
				if (chatActivity.getChatView() != null) {
					chatActivity.getChatView().cancelSend();
				}
				// Insert indexes 0, 3, 4 and 5 open the resend menu. Indexes 1 and 2 open the file
				// menu for the local file key. Any other value does nothing.
				switch (msg.getInsertIndex()) {
					case 0:
					case 3:
					case 4:
					case 5:
						ResendMenu.create(activity, msg);
						break;
					case 1:
					case 2:
						WebFileMenu2.create(activity, msg.getLocalFileKey(), false);
						break;
					default:

				}
			}
		});

		audioView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		// The text holder is the starting choice, so types not matched below need no default
		// branch.
		MsgItemHolder showItem = this.textItem;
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
		}
		// Each sub-holder is shown only if chosen, so a reused row hides what the previous message
		// showed.
		this.textItem.setVisible(showItem == this.textItem);
		this.webfileItem.setVisible(showItem == this.webfileItem);
		this.locationItem.setVisible(showItem == this.locationItem);
		this.imageItem.setVisible(showItem == this.imageItem);
		if (msg.isPlaying()) {
			this.progressView.setProgress(msg.getPlayProgress());
		}
		int sendState = msg.getSendingState();
		this.progressView.setTag((msg.isPlaying()) ? msg : null);
		// Progress is hidden in sending states 1 and 3, even while playing. For example, state 3
		// while playing gives GONE, and the fail icon shows instead.
		this.progressView.setVisibility((msg.isPlaying() && !CommonUtils.containsValue(sendState, new int[]{1, 3})) ? View.VISIBLE : View.GONE);
		// 对于引用类型消息，显示语音时长
		this.audioLenView.setText("");
		// Read state 1 takes precedence over the quote subtitle, after the label is cleared for
		// reuse.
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
		showItem.bind(msg);


		ChatMsgManager2 msgManager = activity.getMainApp().getChatMessageManager();
		HeadViewData viewData = msgManager.getUserViewData(this.msg.getSenderUid());
		// When the session id parses to 5 and the sender is the current user, a fixed drawable
		// replaces the loaded avatar.
		if (ChatTarget.parseId(msgManager.getSessionKey()) == 5 && this.msg.getSenderUid() == activity.getMainApp().getUserViewData().getIndex()) {
			headView.setImageDrawable(activity.getResources().getDrawable(R.drawable.head_phone));
		} else {
			viewData.loadImage(activity, headView);
		}
		this.timeView.setText(this.msg.getFormattedTime());

		// INVISIBLE below keeps the name row's space in one-to-one chats.
		final boolean isMultiChat = msgManager.isMultiChat();
		if (isMultiChat) {
			this.nameLayout.setVisibility(View.VISIBLE);
			String name = msgManager.getDisplayNameWithFlags(activity, this.msg.getSenderUid(), false, false);
			// the user's name (label) when no remark, group remark or title names her, as the received row does
			this.nameView.setText(TextUtils.isEmpty(name) ? viewData.getLabel() : name);
			msgManager.setTextForRole(this.msg.getSenderUid(), typeView);
		} else {
			this.nameLayout.setVisibility(View.INVISIBLE);
		}

		// Example: state 1, unread, with short-video ids shows the bar, the cancel icon and the
		// progress text. State 3 shows only the fail icon.
		this.sendingBar.setVisibility((!this.msg.isRead() && sendState == 1) ? View.VISIBLE : View.GONE);
		this.cancelIcon.setVisibility((this.msg.hasShortVideoIds() && sendState == 1) ? View.VISIBLE : View.GONE);
		this.failIcon.setVisibility((sendState == 3) ? View.VISIBLE : View.GONE);

		// Progress text appears only in sending state 1, and its text is set only then.
		boolean showProgress = (sendState == 1);
		progressText.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		if (showProgress) {
			progressText.setText(this.msg.getSenderId());
		}

		// markDirty before queueing limits this to one request while the sender's view data stays
		// dirty.
		if (!viewData.isSelected() && !viewData.isDirty()) {
			viewData.markDirty();
			activity.addTask(ObjectInfoMessage.createWithTextAndFlag(5, viewData.getKey(), true));
		}
	}

	@Override
	public void setVisible(boolean v) {
		// Hides the whole sent-row container, not just its content.
		sendLayout.setVisibility((v) ? View.VISIBLE : View.GONE);
	}
}
