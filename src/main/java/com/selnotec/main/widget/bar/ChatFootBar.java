/*
 * Drives the chat screen's bottom input bar. It finds the bar's views inside the chat view and
 * sends most control clicks through one shared listener, which applies a state gate, a freeze
 * check and a restricted-user check before changing the input mode. setMode is the hub: it stores
 * inputMode, restyles the record/send button and swaps the function area between keyboard,
 * emoticon panel, tool grid, voice recording and SMS entry. The tool grid is built once from the
 * session key into a full list and a compact list, and currentToolItems points at one of them, so
 * later edits from server config change whichever list it aliases. Drafts, mention spans and the
 * recent-photo shortcut read and write the edit text, and release nulls the views, so no other
 * method can run after it.
 */
package com.selnotec.main.widget.bar;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norraVik.widget.GifView;
import com.jallenia.videolib.util.DeviceUtils;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.chatMsg.MsgCopyMgr.BaseCopyMgr;
import com.selnotec.main.chatMsg.SpanData.ReferenceSpanData;
import com.selnotec.main.chatMsg.TextSelection;
import com.selnotec.main.chatMsg.data.ReadDelayConfig;
import com.selnotec.main.chatMsg.segment.MentionParser;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.environment.EmoticonPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.AssetListUtil;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.MediaListCache;
import com.selnotec.main.misc.PhoneHelper;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.ServerUrls;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.audio.AudioPlayer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.GuideBubbleManager;
import com.selnotec.main.objmgr.list.ImageSelectState;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.FileUploadProcess;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.serialization.location.ShareLocationItem;
import com.selnotec.main.utils.PermissionRequester;
import com.selnotec.main.view.ChatView;
import com.selnotec.main.viewData.RecordInfo;
import com.selnotec.main.viewData.MentionText;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.actions.DefaultImageOpt;
import com.selnotec.main.viewData.actions.SendImageOption;
import com.selnotec.main.viewData.mediadata.ImageItem;
import com.selnotec.main.viewData.mediadata.ImageSelectHandle;
import com.selnotec.main.viewData.mediadata.MediaBucket;
import com.selnotec.main.viewData.mediadata.MediaItem;
import com.selnotec.main.viewData.options.ExtendedPickerOptions;
import com.selnotec.main.widget.CCEditText;
import com.selnotec.main.widget.GridItem;
import com.selnotec.main.widget.ImageTextButton;
import com.selnotec.main.widget.RecordTranslate.RecordingLayout;
import com.selnotec.main.widget.ccenum.BooleanExtended;
import com.selnotec.main.widget.emoticon.EmoticonPanel;
import com.selnotec.main.widget.emoticon.listener.EmoticonActionListener;
import com.selnotec.main.widget.newDialog.CommonDialog;

import zallarix.com.permissionmodule.PermissionCallback;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 聊天窗口底部的输入操作栏
 */
public class ChatFootBar {

	/**
	 * Set from the root view's context in the constructor; stays null when the chat view has no
	 * view, in which case the constructor returns before anything else is wired.
	 */
	private ChatActivity activity = null;
	private ChatView chatView;
	private View rootView;

	private RelativeLayout inputBar = null;

	private ImageTextButton recordButton = null;
	private ImageButton faceButton = null;
	private ImageButton toolButton = null;
	private ImageView toolRedDot = null;
	private TextView smsLength = null;

	private RelativeLayout fastPhotoSend = null;
	private ImageButton fastPhotoButton = null;
	/**
	 * Absolute gap in milliseconds between the newest gallery image's time and now, written by
	 * RecentImageHelper.hasRecentImage; setMode(2) delays the shortcut by 800 ms when this is
	 * under 1500.
	 */
	private long imageTimeOffset;

	private RecordingLayout recordingLayout = null;

	private TextView snapChatSettings = null;
	private CCEditText editText = null;
	private LinearLayout functionLayout = null;
	private EmoticonPanel emoticonView;
	/**
	 * Last emoticon tab the user picked; it is passed to each new EmoticonPanel so reopening the
	 * panel restores that tab.
	 */
	private int emoticonGroup;
	private FaceAdapter panel = null;
	private ToolAdapter toolGrid = null;

	private RelativeLayout notReadLayout = null;
	private RelativeLayout facePreviewLayout = null;
	private TextView faceSignText = null;
	private GifView gifView = null;

	private CommonDialog dialog = null;

	private RecentImageHelper recentImageHelper = null;

	/**
	 * Gate read by the click listener: 1 blocks every click, 2 blocks tool, face and
	 * record-with-empty-text, 3 blocks tool and record-with-empty-text, 4 blocks only
	 * record-with-empty-text. 5 hides the face button for good.
	 */
	private int state = 0;

	/**
	 * toolItems holds the one-to-one chat tools and compactToolItems the group tools;
	 * currentToolItems is an alias of one of them, not a copy, so adding or removing through it
	 * changes that list.
	 */
	private ArrayList<GridItem> toolItems = null;
	private ArrayList<GridItem> compactToolItems = null;
	private ArrayList<GridItem> currentToolItems = null;

	/**
	 * When non-zero, a finished voice recording is not sent; only setRecordState writes it.
	 */
	private int recordState = 0;

	/**
	 * Null whenever the read-delay tool is not in the grid; setSnapChatVisible uses null versus
	 * non-null to tell whether it must insert or remove the item.
	 */
	private ToolBarItem snapChatItem = null;

	/**
	 * Current input mode, as listed on setMode; -1 means the panel is collapsed, which is also the
	 * starting value.
	 */
	private int inputMode = -1;
	private boolean sendEnabled = true;

	/**
	 * Turned on only by setState(5) and never turned off, so after that resetPanel and setMode
	 * leave the face button hidden.
	 */
	private boolean faceButtonHidden = false;

	private RecordingLayout.RecordingLayoutListener recordingListener;

	/* 表情预览动画 */
	private static boolean animating;

	/**
	 * Looks up every view, registers the hash-key and page listeners with the chat message
	 * manager, and builds the tool lists. initToolItems reads the current session key, so the
	 * manager must already hold the session when this runs.
	 */
	public ChatFootBar(ChatView chatView) {
		this.chatView = chatView;
		rootView = chatView.getView();
		if (rootView == null) {
			return;
		}
		// The cast needs the root view to have been inflated with a ChatActivity context; any
		// other context throws ClassCastException here.
		this.activity = (ChatActivity) rootView.getContext();

		// init view
		inputBar = (RelativeLayout) rootView.findViewById(R.id.input_bar);
		smsLength = (TextView) rootView.findViewById(R.id.sms_lenth);
		recordButton = (ImageTextButton) rootView.findViewById(R.id.record_button);
		faceButton = (ImageButton) rootView.findViewById(R.id.face);
		toolButton = (ImageButton) rootView.findViewById(R.id.tool);
		toolRedDot = (ImageView) rootView.findViewById(R.id.toolRedIv);

		fastPhotoSend = (RelativeLayout) rootView.findViewById(R.id.fast_photo_send);
		fastPhotoButton = (ImageButton) rootView.findViewById(R.id.fast_photo);
		snapChatSettings = (TextView) rootView.findViewById(R.id.snapchatSettingsTv);
		editText = (CCEditText) rootView.findViewById(R.id.edit_msg);
		functionLayout = (LinearLayout) rootView.findViewById(R.id.function);
		notReadLayout = (RelativeLayout) rootView.findViewById(R.id.not_read);
		facePreviewLayout = (RelativeLayout) rootView.findViewById(R.id.rl_face_preview);
		faceSignText = (TextView) rootView.findViewById(R.id.tv_face_sign);
		gifView = (GifView) rootView.findViewById(R.id.gifview_image);

		// 设置 hashkey 监听
		ChatMsgManager2 copyManager= activity.getMainApp().getChatMessageManager();
		// Inserted text goes in at the cursor, face codes in the field are then redrawn as images,
		// and the keyboard is opened 80 ms later through a delayed post rather than at once.
		copyManager.setHashKeyListener(new ChatMsgManager2.HashKeyListener() {
			@Override
			public void onInsertText(String inputText) {
				// editText is null after release; this check keeps a late callback from failing.
				if(editText == null){
					return;
				}
				int index = editText.getSelectionStart();
				Editable editable = editText.getEditableText();
				editable.insert(index, inputText);
				activity.getMainApp().getChatMessageManager().getCopyManager().getFaceCopyMgr().refreshFaces(editText, activity);
				activity.postDelayedOnView(new Runnable() {
					@Override
					public void run() {
						showSoftInput();
					}
				}, 80);
			}
		});

		recordingLayout = (RecordingLayout) rootView.findViewById(R.id.recordLayout);
		recordingListener = new RecordingLayout.RecordingLayoutListener() {
			@Override
			public void onCancel() {
				// Cancelling only stops the recording layout; nothing is sent.
				recordingLayout.stopRecord();
			}

			@Override
			public void onRecordResult(String translation, String filePath) {
				// 冻结社区禁言|冻结操作频率受限时不允许发送语音
				int freezeCode = ChatFootBar.checkFreezeStatus(activity);
				// A frozen or rate-limited community drops the recording with a message; returning
				// here also skips the posted stopRecord below.
				if (freezeCode != 0) {
					activity.showMessage(activity.getStringRes(freezeCode));
					return;
				}
				// The file is sent only while recordState is 0, with its length from AudioPlayer
				// and the translation text; a file that does not exist shows the send-failure
				// message instead.
				if (recordState == 0) {
					if (FileUtil.fileExists(filePath)) {
						activity.getMainApp().getChatMessageManager().sendFile(activity, filePath, AudioPlayer.getDurationSeconds(filePath), translation);
					} else {
						activity.showMessageRes(R.string.send_record_fail);
					}
				}
				// stopRecord is queued on the layout rather than called directly, so it runs after
				// this callback has returned.
				recordingLayout.post(new Runnable() {
					@Override
					public void run() {
						recordingLayout.stopRecord();
					}
				});
			}

			@Override
			public void onSendText(String text) {
				activity.getMainApp().getChatMessageManager().sendText(activity, text);
				recordingLayout.post(new Runnable() {
					@Override
					public void run() {
						recordingLayout.stopRecord();
					}
				});
			}

			@Override
			public void onRecordingChanged(boolean isDisplay) {
				AppLogger.logTrace("footbar_dev", "ChatFootBar:changeMenuDisplay:253:isDisplay=" + isDisplay);
				// The record button shows the inputting drawable while the recording layout is
				// displayed and goes back to the rec drawable when it closes.
				recordButton.setBackgroundResource(isDisplay ? R.drawable.audio_inputing : R.drawable.rec);

				// 录音中的时候, 禁用输入框和相关按钮
				inputBar.setClickable(!isDisplay);
				// Every flag below takes the negation of isDisplay, so closing the recording
				// layout undoes exactly what opening it did.
				editText.setClickable(!isDisplay);
				editText.setFocusable(!isDisplay);
				editText.setFocusableInTouchMode(!isDisplay);
				editText.setEnabled(!isDisplay);
				faceButton.setClickable(!isDisplay);
				toolButton.setClickable(!isDisplay);

				chatView.setInterceptTouch(!isDisplay);
				// Menu item 1 and the back action stay disabled for the whole recording so the
				// user cannot leave the screen mid-recording.
				activity.getMenuHelper().setItemEnabled(1, !isDisplay);
				chatView.setBackEnabled(!isDisplay);
			}
		};
		recordingLayout.setListener(recordingListener);

		recentImageHelper = new RecentImageHelper();
		setNotReadVisible(false);

		smsLength.setVisibility(View.GONE);

		// One listener serves the record, face, tool, edit text, unread and read-delay views; the
		// gates below run in order, and the first that matches ends the click.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Worked case: in state 2 with an empty field, tapping record returns at the
				// second gate; once there is text, the same tap passes and goes on to send.
				if (state == 1) {
					return;
				}

				if (state == 2 && (v == toolButton || v == faceButton || (v == recordButton && editText.getText().length() == 0))) {
					return;
				}

				if (state == 3 && (v == toolButton || (v == recordButton && editText.getText().length() == 0))) {
					return;
				}

				if (state == 4 && v == recordButton && (editText.getText().length() == 0)) {
					return;
				}

				// 冻结社区禁止以下操作
				if (v != faceButton && v != editText) {
					// Face and edit-text clicks skip the freeze check, so a user in a frozen
					// community can still type and pick emoticons; every other control returns
					// with the freeze message.
					int code = checkFreezeStatus(activity);
					if (code != 0) {
						activity.showMessage(activity.getStringRes(code));
						return;
					}
				}

				// For a user whose type is 2, record, face and tool open a dialog whose confirm
				// button opens browser page type 18, and the click does nothing else.
				UserViewData mine = activity.getMainApp().getUserViewData();
				if (mine != null && mine.getType() == 2
						&& (v == recordButton || v == faceButton || v == toolButton)) {
					new CommonDialog.Builder(activity).setCancelType(2)
							.setTitleRes(R.string.operation_frequent_functional_prohibition)
							.setConfirmButtonResColor(R.string.appeal, R.color.scan_blue, new CommonDialog.ButtonClickListener() {
								@Override
								public boolean onClick(final CommonDialog dialog) {
									ActivitySwitcher.switchToWebBrowserType(activity, 18, false);
									return true;
								}
							}).show();
					return;
				}

				if (v == recordButton) {
					onRecordButtonClick();
				} else if (v == faceButton) {
					onFaceButtonClick();
				} else if (v == toolButton) {
					onToolButtonClick();
				} else if (v == notReadLayout) {
					boolean isInFilterType = activity.getMainApp().getChatMessageManager().isInFilterType();
					String hashKey = activity.getMainApp().getChatMessageManager().getSessionKey();
					AppLogger.logVerbose("officeAssistant, ChatFootBar, isInFilterType= " + isInFilterType + ", hashKey= " + hashKey);
					if (ChatTarget.parseId(hashKey) == 6 && !isInFilterType) {
						activity.getMainApp().getChatMessageManager().setInFilterType(true);
						activity.getMainApp().getChatMessageManager().requestBGFilterRoam(activity, null, false, true);
					}
					chatView.setAdapterRefreshing(false);
				} else if (v == editText) {
					// Tapping the field moves to keyboard mode except in SMS mode, where mode 4
					// already manages the keyboard.
					if (state != 1) {
						if (inputMode != 4)
							setMode(0);
					} else {
						setMode(-1);
					}
				} else if (v == snapChatSettings) {
					showReadDelayDialog();
				} else {
					handleOtherClick();
				}
			}
		};

		recordButton.setOnClickListener(listener);
		faceButton.setOnClickListener(listener);
		toolButton.setOnClickListener(listener);
		editText.setOnClickListener(listener);
		notReadLayout.setOnClickListener(listener);
		snapChatSettings.setOnClickListener(listener);
		// The edit text gets a reference back to this bar so it can call the public methods here.
		editText.setChatFootBar(this);

		initToolItems();

		// Snap-chat state changes from the manager restyle the bar, and a failed setting only
		// shows a toast.
		activity.getMainApp().getChatMessageManager().setPageListener(new ChatMsgManager2.PageListener() {
			@Override
			public void onSnapChatStateChanged() {
				refreshSnapChatBar();
			}

			@Override
			public void onSnapChatSetFailed() {
				activity.showMessageRes(R.string.deal_fail_please_try_letter);
			}
		});
	}

	/**
	 * 设置当前状态
	 */
	public void setState(int state) {
		// Returns at once when the value is unchanged, so calling it again does not reset the
		// panel. State 3 keeps an open emoticon panel (inputMode 1) and closes any other panel.
		// State 5 cannot be undone because faceButtonHidden is never cleared.
		if(this.state == state){
			return;
		}

		this.state = state;

		switch (state) {
		case 0:
			editText.setChatAble(true);
			break;
		case 1:
			editText.setChatAble(false);
			resetPanel();
			break;
		case 2:
			editText.setChatAble(true);
			resetPanel();
			break;
		case 3:
			editText.setChatAble(true);
			if (inputMode != 1) {
				resetPanel();
			}
			break;
		case 4:
			editText.setChatAble(true);
			break;
		case 5:
			faceButtonHidden = true;
			faceButton.setVisibility(View.GONE);
			editText.setSupportSendPattern(false);
			setMode(0);
			break;
		default:
			break;
		}
	}

	/**
	 * 加载底部的各种选项：拍照,视频,文件...
	 */
	public void initToolItems() {
		// Splits the session key into a type and a target id and fills both lists from them.
		// Worked case for type 1: the compact list becomes photo, take photo, conference, file,
		// card, location, while the full list holds only photo and take photo because call, card,
		// location, file and read-delay need type 0.
		toolItems = new ArrayList<GridItem>();
		compactToolItems = new ArrayList<GridItem>();
		// The full list is current until switchToolSet says otherwise.
		currentToolItems = toolItems;

		final MainApp mainApp = activity.getMainApp();
		final ChatMsgManager2 chatMsgManager = mainApp.getChatMessageManager();
		final String hashKey = chatMsgManager.getSessionKey();
		// With an empty session key both lists stay empty, the fast-photo button gets no listener
		// and the red dot is not refreshed.
		if (TextUtils.isEmpty(hashKey)) {
			AppLogger.logFatal("debugTest", "ChatFootBar(initToolItems) :hashKey is null");
			return;
		}
		// parseHashKey is read as type at index 0 and target id at index 1; every branch below
		// keys off these two values.
		final int[] info = ChatTarget.parseHashKey(hashKey);
		final int type = info[0];
		final int targetId = info[1];

		fastPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored path only gates the click; the image actually previewed is the first
				// entry of the media cache's latest bucket.
				String path = recentImageHelper.getLatestImagePath();
				if (path == null || path.equals("")) {
					return;
				}

				MediaListCache cache = MediaListCache.getInstance();
				cache.init(activity.getApplicationContext());
				MediaBucket images = cache.getLatestMedia(0, true);
				if (images == null || images.getImageList() == null) {
					return;
				}
				// Each tool that leaves this screen sets pending index 5 on the manager, and the
				// selection state is released and bound to this session's key and name before the
				// picker opens.
				chatMsgManager.setPendingIndex(5);
				String hashKey = chatMsgManager.getSessionKey();
				String chatName = chatMsgManager.getChatName();
				ImageSelectState dataStore = activity.getMainApp().getImageSelectState();
				dataStore.release();
				dataStore.setPaths(hashKey, chatName);

				final SendImageOption imageClick = new SendImageOption();
				imageClick.setMediaList(new ImageSelectHandle());
				((ExtendedPickerOptions)imageClick.getUiParams()).setAllowOriginal(false);
				// Only one item, index 0, is preselected, and the preview opens at that index with
				// original-size sending turned off just above.
				MediaItem item = (MediaItem) images.getImageList().get(0);
				imageClick.getMediaList().addSelectingItem(item);
				ActivitySwitcher.switchToPhotoPreviewFromSelect(activity, imageClick, 0);
			}
		});

		// Photo and take-photo go into both lists, so every chat type has at least these two tools
		// when the session key is present.
		final ToolBarItem photoItem = new ToolBarItem(activity.getString(R.string.photo), R.drawable.tool_pic, new ToolAdapter.ToolClickListener() {
			@Override
			public void onToolClick(ToolBarItem item) {
				// 埋点
				StatisticsHelper.reportCount(10236, 0);
				recentImageHelper.hideFastPhoto();

				chatMsgManager.setPendingIndex(5);
				String hashKey = chatMsgManager.getSessionKey();
				String chatName = chatMsgManager.getChatName();
				ImageSelectState dataStore = mainApp.getImageSelectState();
				dataStore.release();
				dataStore.setPaths(hashKey, chatName);

				SendImageOption imageClick = new SendImageOption();
				ActivitySwitcher.switchToPhotoAlbum(activity, imageClick);
			}
		});
		toolItems.add(photoItem);
		compactToolItems.add(photoItem);

		ToolBarItem tackPhotoItem = new ToolBarItem(activity.getString(R.string.take_photo_or_video), R.drawable.tool_photo,
				mainApp.getGuideBubbleManager().isNeedShowGuide(activity, "short_video"),
				new ToolAdapter.ToolClickListener() {
					@Override
					public void onToolClick(ToolBarItem item) {
						// While the short-video guide is pending, the first tap marks it shown,
						// clears the highlight and refreshes the grid and the red dot; the
						// permission request still follows on the same tap.
						if (item.isSelected()) {
							mainApp.getGuideBubbleManager().setShownGuideBubble(activity, "short_video");
							item.deselect();
							if (toolGrid != null) {
								toolGrid.refresh();
							}
							refreshToolRedDot();
						}
						// Both audio and camera permission are asked together; denial does nothing
						// and no rationale is shown.
						PermissionRequester.requestPermissions(activity, new String[] { android.Manifest.permission.RECORD_AUDIO,
								android.Manifest.permission.CAMERA }, new PermissionCallback() {
							@Override
							public void onGranted() {
								// Support is false without a camera, and when EGL reports a
								// pending error the recorder check is skipped and support stays
								// false, so the no-camera message shows.
								boolean isSupport = false;
								if (!DeviceUtils.hasCamera()) {
									isSupport = false;
								} else {
									if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
										isSupport = cain.camera.record.recorder.RecorderSupport.isSupported();
									}
								}
								if (isSupport) {
									// 埋点
									StatisticsHelper.reportCount(10233, 0);
									recentImageHelper.hideFastPhoto();
									String chatName = chatMsgManager.getChatName();
									String hashKey = chatMsgManager.getSessionKey();
									mainApp.getImageSelectState().setPaths(hashKey, chatName);
									ActivitySwitcher.switchToTakePhotoOrRecord(activity,new DefaultImageOpt());
									// Here the pending index is set after the switch call rather
									// than before it.
									chatMsgManager.setPendingIndex(5);
								} else {
									activity.showMessageRes(R.string.current_device_not_have_camera);
								}
							}

							@Override
							public void onDenied() {
							}

							@Override
							public boolean onShowRationale(String[] permissionRefusedName) {
								return false;
							}
						}, "");

					}
				});
		toolItems.add(tackPhotoItem);
		compactToolItems.add(tackPhotoItem);

		if (type == 0) {
			// 视频语音
			boolean isSending = targetId == 5;
			// The call tool is added only to the full list, for an enabled friend whose target id
			// is not 5.
			SettingItem item = mainApp.getFriendListManager().getFriend(targetId);
			boolean valid = item != null ? item.isEnabled() : false;
			if (valid && !isSending) {
				ToolBarItem voiceItem = new ToolBarItem(activity.getString(R.string.real_time_call), R.drawable.tool_rtv, new ToolAdapter.ToolClickListener() {
							@Override
							public void onToolClick(ToolBarItem item) {
								startCall(hashKey, chatMsgManager);
							}
						});
				toolItems.add(voiceItem);
			}
		}

		if (type == 1 || type == 3 || type == 2) {
			// 群组电话会议
			final String currentHashKey = hashKey;
			// Conference sits only in the compact list, for types 1, 2 and 3, and joins channel
			// type 1 on the captured key.
			ToolBarItem conferenceItem = new ToolBarItem(activity.getString(R.string.rtv_conference), R.drawable.tool_rtv_conf,
					new ToolAdapter.ToolClickListener() {
						@Override
						public void onToolClick(ToolBarItem item) {
							// 埋点
							StatisticsHelper.reportCount(10226, 0);
							recentImageHelper.hideFastPhoto();
							activity.getMainApp().getRtvStateMgr().joinRTVChannel(activity, currentHashKey, 1);
							chatMsgManager.setPendingIndex(5);
						}
					});
			compactToolItems.add(conferenceItem);
		}

		ToolBarItem fileItem = new ToolBarItem(activity.getString(R.string.send_file), R.drawable.tool_file, new ToolAdapter.ToolClickListener() {
			@Override
			public void onToolClick(ToolBarItem item) {
				// Files cannot be sent in snap-chat mode; the tool shows a message and stops.
				if (chatMsgManager.isSnapchatMode()) {
					activity.showMessageRes(R.string.snap_chat_cannot_send_file);
					return;
				}

				// 埋点
				StatisticsHelper.reportCount(10227, 0);
				String chatName = chatMsgManager.getChatName();
				String hashKey = chatMsgManager.getSessionKey();
				MainApp mainApp = activity.getMainApp();
				// Selection state is released and rebound to this session before the file picker
				// opens.
				mainApp.getImageSelectState().release();
				mainApp.getImageSelectState().setPaths(hashKey, chatName);

				chatMsgManager.setPendingIndex(5);
				ActivitySwitcher.switchToLocalFile(activity, 0);
			}
		});
		// The full list gets the file tool only for a one-to-one chat whose target is neither the
		// fixed id shown nor an enterprise super admin or owner.
		if (targetId != 694038984 && type == 0 && !mainApp.isEnterpriseSuperAdmin(targetId) && !mainApp.isEnterpriseOwner(targetId)) {
			toolItems.add(fileItem);
		}
		// Group types get the file tool in the compact list regardless of those target checks.
		if (type == 3 || type == 1 || type == 2) {
			compactToolItems.add(fileItem);
		}

		ToolBarItem cardItem = new ToolBarItem(activity.getString(R.string.get_card), R.drawable.tool_card, new ToolAdapter.ToolClickListener() {
			@Override
			public void onToolClick(ToolBarItem item) {
				// 埋点
				StatisticsHelper.reportCount(10229, 0);
				// Network state 0 is handled as offline: the card picker is not opened and a
				// network error shows.
				if (activity.getMainApp().getNetworkMonitor().getState() != 0) {
					chatMsgManager.setPendingIndex(5);
					ActivitySwitcher.switchToGetNameCard(activity, hashKey);
				} else {
					activity.showMessage(activity.getStringRes(R.string.net_error_please_check));
				}
			}
		});

		ToolBarItem locationItem = new ToolBarItem(activity.getString(R.string.location), R.drawable.tool_location, new ToolAdapter.ToolClickListener() {
			@Override
			public void onToolClick(ToolBarItem item) {
				// 埋点
				StatisticsHelper.reportCount(10228, 0);
				if (activity.getMainApp().getNetworkMonitor().getState() != 0) {
					chatMsgManager.setPendingIndex(5);
					// The location share carries the current snap-chat delay when that mode is on,
					// otherwise -1.
					int storeID = -1;
					if (chatMsgManager.isSnapchatMode()) {
						storeID = chatMsgManager.getSnapChatStore().getDelay();
					}
					ActivitySwitcher.switchToShareLocation(activity, new ShareLocationItem(hashKey, storeID));
				} else {
					activity.showMessage(activity.getStringRes(R.string.net_error_please_check));
				}
			}
		});

		if (type == 0) {
			SettingItem item = mainApp.getFriendListManager().getFriend(targetId);
			// Card and location join the full list only for an enabled friend other than target 5;
			// the read-delay tool also needs the user to have the setting for that friend's index.
			if (item != null && item.isEnabled() && targetId != 5) {
				toolItems.add(cardItem);
				toolItems.add(locationItem);
				if (activity.getMainApp().getUserViewData() != null && activity.getMainApp().getUserViewData().hasSetting(item.getIndex())) {
					initSnapChatItem();
					toolItems.add(snapChatItem);
				}
			}
		}
		// Runs even when no read-delay tool was built, so the bar matches the manager's current
		// snap-chat mode.
		refreshSnapChatBar();
		// Types 1, 2 and 3 add the same two items; any other type leaves the compact list as built
		// above.
		switch (type) {
		case 1:
			compactToolItems.add(cardItem);
			compactToolItems.add(locationItem);
			break;
		case 2:
			compactToolItems.add(cardItem);
			compactToolItems.add(locationItem);
			break;
		case 3:
			compactToolItems.add(cardItem);
			compactToolItems.add(locationItem);
			break;
		default:
			break;
		}
		UserViewData userViewData = mainApp.getUserViewData();
		if (userViewData != null) {
			// A failed operate check takes the file tool out of both lists; remove works by
			// reference and does nothing when the item was never added.
			if (!userViewData.checkOperate(activity)) {
				toolItems.remove(fileItem);
				compactToolItems.remove(fileItem);
			}
		}

		// The tool-button dot reflects the guides that are still pending.
		refreshToolRedDot();
	}

	/**
	 * Disables menu item 0, then offers keys 0 and 2; the chosen key is passed straight to
	 * joinRTVChannel as the channel type.
	 */
	private void startCall(final String hashKey, ChatMsgManager2 chatMsgManager) {
		recentImageHelper.hideFastPhoto();
		activity.getMenuHelper().setItemEnabled(0, false);
		HashList<Integer, String> items = new HashList<>();
		items.putLast(0, activity.getStringRes(R.string.real_time_call));
		items.putLast(2, activity.getStringRes(R.string.video_call));
		new CommonDialog.Builder(activity).setCancelType(2)
				.setListItems(items)
				.setIndexListener(new CommonDialog.IndexListener() {
					@Override
					public void onIndexSelected(int index) {
						if (index == 0) {
							StatisticsHelper.reportCount(10232, 0);
						} else if (index == 2) {
							StatisticsHelper.reportCount(10231, 0);
						}
						activity.getMainApp().getRtvStateMgr().joinRTVChannel(activity, hashKey, index);
					}
				}).show();
		// The pending index is set as soon as the dialog is shown, before the user chooses.
		chatMsgManager.setPendingIndex(5);
	}

	/**
	 * The red-dot flag is captured once at creation, so a tap clears the guide only if it was
	 * pending when the item was built; every tap then toggles snap-chat mode.
	 */
	private void initSnapChatItem() {
		final MainApp mainApp = activity.getMainApp();
		final boolean redDot = mainApp.getGuideBubbleManager().isNeedShowGuide(activity, "snap_chat_red_pot");
		snapChatItem = new ToolBarItem(activity.getString(R.string.snapchat), R.drawable.tool_snapchat, redDot, new ToolAdapter.ToolClickListener() {
			@Override
			public void onToolClick(ToolBarItem item) {
				// 埋点
				StatisticsHelper.reportCount(10224, 0);
				if (redDot) {
					mainApp.getGuideBubbleManager().setShownGuideBubble(activity, "snap_chat_red_pot");
					snapChatItem.deselect();
					if (toolGrid != null) {
						toolGrid.refresh();
					}
				}
				refreshToolRedDot();
				resetSnapChatMode();
			}
		});
	}

	/**
	 * 切换阅后即焚模式
	 */
	private void resetSnapChatMode() {
		// Toggles snap-chat mode, then restyles the bar and the record button for the new mode.
		final ChatMsgManager2 chatMsgManager = activity.getMainApp().getChatMessageManager();
		chatMsgManager.toggleSnapchatMode();
		refreshSnapChatBar();

		updateRecordButton(inputMode);

		// Only turning the mode on changes the input mode: SMS mode goes to keyboard when the
		// resize layout is shown and collapses otherwise, and any other mode goes to keyboard.
		// Turning it off keeps the current mode.
		if (chatMsgManager.isSnapchatMode()) {
			if (inputMode == 4) {
				if (chatView.isResizeLayoutShown()) {
					setMode(0);
				} else {
					setMode(-1);
				}
			} else {
				setMode(0);
			}
		}
	}

	/**
	 * Recording mode switches back to keyboard. SMS mode sends as SMS when there is text and warns
	 * when empty. Otherwise text is sent normally, and an empty field starts recording.
	 */
	private void onRecordButtonClick() {
		if (inputMode == 3) {
			setMode(0);
		} else if (inputMode == 4) {
			if (editText.hasTextContent()) {
				editText.send(true);
			} else {
				activity.showMessage(activity.getStringRes(R.string.metion_not_allow_send_empty_sms));
			}
		} else {
			if (editText.hasTextContent()) {
				editText.send(false);
			} else {
				MainApp mainApp = activity.getMainApp();
				int hostId = ChatTarget.parseId(mainApp.getChatMessageManager().getSessionKey());
				// In a super admin's chat an empty field never enters recording; the button only
				// shows the send label.
				if (mainApp.isEnterpriseSuperAdmin(hostId)) {
					recordButton.setText(R.string.send);
				} else {
					setMode(3);
				}
			}
		}
	}

	/**
	 * Toggles between emoticon panel and keyboard.
	 */
	private void onFaceButtonClick() {
		if (inputMode == 1) {
			setMode(0);
		} else {
			setMode(1);
		}
	}

	/**
	 * An open tool panel collapses and hides the photo shortcut; SMS mode is left for keyboard or
	 * collapsed depending on the resize layout; any other mode opens the tool panel.
	 */
	private void onToolButtonClick() {
		if (inputMode == 2) {
			recentImageHelper.hideFastPhoto();
			setMode(-1);
		} else if (inputMode == 4) {
			if (chatView.isResizeLayoutShown()) {
				setMode(0);
			} else {
				setMode(-1);
			}
		} else {
			setMode(2);
		}
	}

	public void hideFastPhoto() {
		recentImageHelper.hideFastPhoto();
	}

	/** 点击阅后即焚设置 */
	private void showReadDelayDialog() {
		// Looks up the current delay among the options and preselects that row; a negative result
		// falls back to row 0.
		final HashList options = ReadDelayConfig.getOptions();
		int cur = options.valueIndex(Integer.valueOf(activity.getMainApp().getChatMessageManager().getSnapChatStore().getDelay()));
		if (cur < 0) {
			cur = 0;
		}
		new CommonDialog.Builder(activity)
				.setSelectedItem(cur, (String[]) options.values().toArray(new String[0]))
				.setSelectionListener(new CommonDialog.SelectionListener() {
					@Override
					public void onSelectionChanged(int[] selection) {
						// Only the first selected row is used. Key -1 turns snap-chat mode off;
						// any other key is sent as a type 3 settings request when the network
						// check passes, and the label is not changed here.
						int index = selection[0];
						int time = (Integer) options.keyAt(index);
						if (time == -1) {
							resetSnapChatMode();
						} else if (activity.checkNetwork(true)) {
							SettingsProcessMessage request = SettingsProcessMessage.create(3);
							request.setValue11(time);
							activity.addTask(request);
						}
					}
				}).show();
	}

	/**
	 * Snap-chat mode gets the orange background, the delay label and the snap hint; otherwise the
	 * hint is cleared and the background is white. The settings label is visible only in that
	 * mode.
	 */
	private void refreshSnapChatBar() {

		ChatMsgManager2 chatMsgManager = activity.getMainApp().getChatMessageManager();
		boolean snapMode = chatMsgManager.isSnapchatMode();
		if (snapMode) {
			inputBar.setBackgroundResource(R.drawable.inputbar_snapchat_bg);
			snapChatSettings.setText(chatMsgManager.getSnapChatStore().getDelayLabel());
			editText.setHint(R.string.send_snap_chat_to_other);
		} else {
			editText.setHint("");
			inputBar.setBackgroundColor(activity.getColorRes(R.color.background_white));
		}
		// The read-delay tool is tinted orange while the mode is on, when that tool exists.
		if (snapChatItem != null) {
			snapChatItem.setNormalColor(chatMsgManager.isSnapchatMode() ? R.color.snapchat_msg_background_orange : R.color.tool_bar_normal);
		}
		snapChatSettings.setVisibility(snapMode ? View.VISIBLE : View.GONE);
		if (toolGrid != null) {
			toolGrid.refresh();
		}
	}

	/**
	 * Lets callers restyle the button after the edit text changes without changing the mode.
	 */
	public void refreshRecordButton() {
		updateRecordButton(inputMode);
	}

	/**
	 * Any click that is none of the known views just closes the panel.
	 */
	private void handleOtherClick() {
		resetPanel();
	}

	public void hideSoftInput() {
		activity.closeSoftInput(editText);
	}

	/**
	 * Height is given in dp and converted to pixels; 0 collapses the area and the panels use 220.
	 */
	private void setFunctionHeight(int height) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) functionLayout.getLayoutParams();
		lp.height = ScreenInfo.dpToPx(height, activity);
		functionLayout.setLayoutParams(lp);
	}

	/**
	 * 由表情名中的数字得到统计事件 id
	 */
	private int getEmoticonStatId(String image) {
		// Strips every non-digit and adds the number to 10300. Worked case: a name with digits 012
		// gives 12 and id 10312. No digits gives 10300, and a digit run too long for an int
		// throws, which is caught and also gives 10300.
		String text = image;
		Pattern p = Pattern.compile("[^0-9]");
		Matcher m = p.matcher(text);
		text = m.replaceAll("");
		text = text.trim();
		if (TextUtils.isEmpty(text)) {
			return 10300;
		}
		int result = 0;
		try {
			int number = Integer.valueOf(text);
			result = number + 10300;
		} catch (Exception e) {
			return 10300;
		}
		return result;
	}

	/**
	 * The flag doubles as show/hide: false hides the preview and returns, true loads and plays the
	 * GIF next to the touched sticker.
	 */
	private void showFacePreview(final String image, String title, int x, int y, boolean anim) {

		if (facePreviewLayout == null) {
			return;
		}
		// Visibility is set before the asset loads, so when opening the asset fails the layout
		// stays visible without a new image.
		facePreviewLayout.setVisibility(anim ? View.VISIBLE : View.GONE);
		if (!anim) {
			return;
		}

		final InvalidateHandler handler = new InvalidateHandler(this);
		String ninepatchname = ServerUrls.defaultFacePath(image);

		InputStream istr = null;
		try {
			istr = activity.getAssets().open(ninepatchname);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The GIF is scaled to 90 % of the screen's picture scale.
		gifView.setScale(ScreenInfo.getPicScale() * 0.9f);
		gifView.setGifImage(istr);
		gifView.setPause(false);
		gifView.play();

		// A background thread wakes every 66 ms and posts one message while animating is true; the
		// handler then draws the next frame on the thread that built it. The flag is read only
		// after each sleep.
		new Thread() {
			public void run() {
				while (true) {
					SystemClock.sleep(66);
					if (!animating) {
						return;
					}
					Message msg = handler.obtainMessage();
					handler.sendMessage(msg);
				}
			}
		}.start();

		faceSignText.setText(title);
		// Margins are copied from the current layout params and placed at the touch point, 20 px
		// above y.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(facePreviewLayout.getLayoutParams());
		params.setMargins(x, y - 20, 0, 0);
		facePreviewLayout.setLayoutParams(params);
	}

	/**
	 * Holds the bar through a WeakReference so queued frame messages do not keep it alive.
	 */
	static class InvalidateHandler extends Handler {
		private WeakReference<ChatFootBar> ref;

		InvalidateHandler(ChatFootBar barReference) {
			ref = new WeakReference<>(barReference);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ChatFootBar barReference = ref.get();
			// Once the bar has been collected, the queue is emptied so no further frames are
			// handled.
			if (barReference == null) {
				removeCallbacksAndMessages(null);
				return;
			}

			// gifView is null after release; frames that arrive after that are dropped.
			if (barReference.gifView == null) {
				return;
			}

			barReference.gifView.invalidate();
			barReference.gifView.nextFrame();
		}
	}

	/**
	 * Static, so one flag is shared by every bar; setting it to false ends the frame thread at its
	 * next wake-up.
	 */
	public static void setAnimating(boolean animating) {
		ChatFootBar.animating = animating;
	}

	// 快捷发图：相册中最近的一张图片
	private class RecentImageHelper {
		/**
		 * Seeded from the manager's pending image, so a photo already offered is not offered again
		 * when the bar is rebuilt for the same chat.
		 */
		private ImageItem latestImage;
		/**
		 * Auto-hide goes through the main-looper handler, so the views are always touched on the
		 * UI thread.
		 */
		private final Runnable hideRunnable = new Runnable() {
			@Override
			public void run() {
				Message hideMessage = handler.obtainMessage();
				handler.sendMessage(hideMessage);
			}
		};

		/**
		 * Reads recentImageHelper from the outer bar and does nothing once release has nulled it.
		 */
		private Handler handler = new Handler(activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (recentImageHelper != null)
					recentImageHelper.hideFastPhoto();
			}
		};

		RecentImageHelper() {
			latestImage = activity.getMainApp().getChatMessageManager().getPendingImage();

		}

		/**
		 * True only when the newest gallery image differs from the one last seen and is at most 30
		 * seconds old.
		 */
		boolean hasRecentImage() {
			ImageItem newImage = queryLatestImage(activity);
			AppLogger.logInfo("ChatFootBar, 检查快捷发图1, newImage, " + newImage);
			if (newImage == null) {
				return false;
			}

			// The new image is stored and handed to the manager even when it is too old, so the
			// same image never counts as recent later.
			if (latestImage == null || latestImage.getMediaPath() == null || !latestImage.getMediaPath().equals(newImage.getMediaPath())) {
				latestImage = newImage;
				activity.getMainApp().getChatMessageManager().setPendingImage(latestImage);
				// The stored time is in seconds and is multiplied by 1000. Worked case: an image
				// 12 s old gives 12000, which passes; one 45 s old gives 45000, which fails.
				imageTimeOffset = Math.abs(latestImage.getAddTime() * 1000 - System.currentTimeMillis());

				AppLogger.logInfo("ChatFootBar, 检查快捷发图2, thumb =" + newImage.getThumbnailPath() + ", image=" + newImage.getMediaPath() + ", timeOffset="
						+ imageTimeOffset + ", dateAdded=" + latestImage.getAddTime());
				return imageTimeOffset <= 30000L;
			}
			return false;
		}

		/**
		 * Returns null for a null context, a null cursor or an empty gallery.
		 */
		private ImageItem queryLatestImage (Context context) {
			if (context == null) {
				return null;
			}
			// Rows are sorted newest first by DATE_ADDED, so only the first row is read.
			Cursor mediaCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (mediaCursor == null) {
				return null;
			}

			ImageItem image = null;
			if (mediaCursor.moveToNext()) {
				image = new ImageItem();

				// The time comes from DATE_MODIFIED and the path from DATA; no thumbnail path is
				// set, so showFastPhoto falls back to the media path for images found here.
				image.setAddTime(mediaCursor.getLong(mediaCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)));
				image.setMediaPath(mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
			}
			mediaCursor.close();
			return image;
		}

		/**
		 * Shows the shortcut with the image's thumbnail and queues an auto-hide after 10 seconds.
		 */
		void showFastPhoto() {
			if (latestImage == null) {
				return;
			}

			// An empty thumbnail falls back to the image path, and the shortcut is skipped when
			// the path equals the caption stored in the image selection state.
			String thumbnail = latestImage.getThumbnailPath();
			String image = latestImage.getMediaPath();
			if (thumbnail == null || thumbnail.equals("")) {
				thumbnail = image;
			}

			// 如果界面缓存中的路径和新路径相同，则不显示快捷发图按钮
			if (image.equals(activity.getMainApp().getImageSelectState().getCaption())) {
				return;
			}

			MainApp.getInstance().getImageEngine().loadUriHead(activity, fastPhotoButton, Uri.parse("file://" + thumbnail));
			fastPhotoSend.setVisibility(View.VISIBLE);

			int hideTime = 10000;
			fastPhotoSend.postDelayed(hideRunnable, hideTime);
		}

		/**
		 * Removing the queued runnable stops a later auto-hide from firing after the view was
		 * already hidden.
		 */
		void hideFastPhoto() {
			fastPhotoSend.setVisibility(View.GONE);
			fastPhotoSend.removeCallbacks(hideRunnable);
		}

		/**
		 * Null when nothing has been found yet or after clearImage.
		 */
		String getLatestImagePath() {
			return latestImage == null ? null : latestImage.getMediaPath();
		}

		void clearImage() {
			latestImage = null;
		}
	}

	// 刷新底部工具包内内容
	private void refreshToolItems(boolean force) {
		// The adapter is created on first use, and that first call always forces a full load of
		// the current list.
		if (toolGrid == null) {
			toolGrid = new ToolAdapter(activity);
			force = true;
		}
		toolGrid.setTools(currentToolItems, force);
		toolGrid.refresh();
	}

	public void resetPanel() {
		// 回复短信的模式下不接受软键盘等的隐藏
		if (inputMode == 4) {
			// SMS mode is left alone so hiding the keyboard or a panel elsewhere does not drop it.
			return;
		}

		// Emoticon, tool and mode-5 states collapse to -1, while keyboard (0) and recording (3)
		// keep their value.
		if (CommonUtils.containsValue(inputMode, 2, 1, 5)) {
			inputMode = -1;
		}

		// Icons go back to their defaults and the function area is emptied; the face button is
		// shown again unless state 5 hid it.
		setFunctionHeight(0); // 重置

		if (!activity.getMainApp().getChatMessageManager().isSnapchatMode()) {
			editText.setHint("");
		}

		toolButton.setImageResource(R.drawable.cc_chat_tool_expand_bg);
		if (!faceButtonHidden) {
			faceButton.setVisibility(View.VISIBLE);
			faceButton.setImageResource(R.drawable.cc_chat_face_bg);
		}

		functionLayout.removeAllViews();

		recentImageHelper.hideFastPhoto();
	}

	/**
	 * Counts emoticon, tool and recording as panels; keyboard and SMS modes are not.
	 */
	public boolean isPanelShown() {
		return inputMode == 1 || inputMode == 3 || inputMode == 2;
	}

	/**
	 * Hidden during construction and shown by outside callers.
	 */
	public void setNotReadVisible(boolean visible) {
		notReadLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only moves the alias; the grid is not refreshed here, so the change appears on the next
	 * refreshToolItems.
	 */
	public void switchToolSet(int type) {
		if (type == 0) {
			currentToolItems = toolItems;
		} else {
			currentToolItems = compactToolItems;
		}
	}

	/**
	 * VOIP hidden and snap chat use obj config
	 */
	public void updateToolsVoip(ObjectInfoMessage svrConfigCache, int id) {
		// No config or no tool list means nothing to change.
		if (svrConfigCache == null) {
			return;
		}
		if (currentToolItems == null) {
			return;
		}
		boolean hidden = svrConfigCache.isHidden(id);
		boolean refresh = false;
		// SMS state trims the grid to the two image tools; otherwise a hidden flag removes the
		// first tool whose drawable is the VOIP one.
		if (state == 4) {
			keepOnlyImageTools();
		} else if (hidden) {
			for (int i = 0; i < currentToolItems.size(); i++) {
				GridItem item = currentToolItems.get(i);
				if (item instanceof ToolBarItem && ((ToolBarItem) item).getPosition() == R.drawable.tool_voip) {
					currentToolItems.remove(i);
					refresh = true;
					break;
				}
			}
		}
		// A true result means setSnapChatVisible already rebuilt the grid, so this refreshes only
		// when it did not and an item was removed.
		boolean result = refreshVoipTool(svrConfigCache, id);
		if (!result && refresh) {
			refreshToolItems(true);
		}
	}

	/**
	 * refresh snap chat item
	 */
	private boolean refreshVoipTool(ObjectInfoMessage snapChatConfig, int id) {
		// The read-delay tool is shown when the config owner is "0", the entry is enabled, and at
		// least one of its sub-values gives the user a TRUE modify permission.
		MainApp mainApp = activity.getMainApp();
		UserViewData mine = mainApp.getUserViewData();
		boolean snapCanVisible = false;
		if (mine != null && currentToolItems != null && "0".equals(snapChatConfig.getOwner(id)) && snapChatConfig.isEnabled(id)) {
			int size = snapChatConfig.getCapacity(id);
			// Stops at the first sub-value that grants the permission; if none does, the tool is
			// hidden.
			for (int i = 0; i < size; i++) {
				BooleanExtended value = mine.getModifyPermission(snapChatConfig.getSubValue(id, i));
				if (value == BooleanExtended.TRUE) {
					snapCanVisible = true;
					break;
				}
			}
			return setSnapChatVisible(snapCanVisible);
		} else {
			return false;
		}
	}

	/**
	 * The dot shows when the snap-chat guide is pending and that tool exists, or when the
	 * short-video guide is pending.
	 */
	private void refreshToolRedDot() {
		MainApp mainApp = activity.getMainApp();
		GuideBubbleManager store = mainApp.getGuideBubbleManager();
		boolean redDot = (snapChatItem != null && store.isNeedShowGuide(activity, "snap_chat_red_pot"))
				|| store.isNeedShowGuide(activity, "short_video");
		toolRedDot.setVisibility(redDot ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns true only when the tool was actually added or removed and the grid rebuilt.
	 */
	public boolean setSnapChatVisible(boolean isShow) {
		if (!isShow && activity.getMainApp().getChatMessageManager().isSnapchatMode()) {
			resetSnapChatMode();
		}

		// Hiding while snap-chat mode is on first turns the mode off; a request that already
		// matches the current state returns false.
		boolean exist = !(snapChatItem == null);
		if (isShow == exist) {
			return false;
		}
		if (isShow) {// if true but not exist,should display and insert
			initSnapChatItem();
			// With 8 or more tools the item goes in at index 7; otherwise it is appended. Worked
			// case: 5 tools puts it at index 5, 9 tools puts it at index 7, eighth place.
			if (currentToolItems.size() >= 8) {
				currentToolItems.add(7, snapChatItem);
			} else {
				currentToolItems.add(snapChatItem);
			}
		} else {// if false and exist then remove and release snap chat item
			// Removed from both the current list and the full list, since the two may be different
			// lists.
			currentToolItems.remove(snapChatItem);
			toolItems.remove(snapChatItem);
			snapChatItem = null;
		}
		refreshToolRedDot();
		refreshToolItems(true);
		return true;
	}

	/**
	 * Removes every tool whose drawable is not the photo or take-photo icon; grid items that are
	 * not ToolBarItems are kept.
	 */
	public void keepOnlyImageTools() {
		boolean refresh = false;
		int i = 0;
		while (i < currentToolItems.size()) {
			GridItem item = currentToolItems.get(i);
			if (item instanceof ToolBarItem) {
				int position = ((ToolBarItem) item).getPosition();
				if (position != R.drawable.tool_pic && position != R.drawable.tool_photo) {
					currentToolItems.remove(i);
					refresh = true;
					// The index does not advance after a removal because the next item has shifted
					// into this slot.
					continue;
				}
			}
			i++;
		}
		if (refresh) {
			refreshToolItems(true);
		}
	}

	/**
	 * Carries both the live editable, with its spans, and a plain tag text made by processText,
	 * plus the current selection.
	 */
	public TextSelection getDraft() {
		String draftTag = processText(editText.getText().toString());
		return new TextSelection(editText.getEditableText(), draftTag, editText.getSelectionStart(), editText.getSelectionEnd());
	}

	/**
	 * Face codes are converted to spans and the cursor is placed at the end of the content.
	 */
	public TextSelection buildDraft(String content) {
		SpannableString text = new SpannableString(content);
		ChatMsgManager2 chatMsgManager = activity.getMainApp().getChatMessageManager();
		SpannableString spannable = chatMsgManager.getCopyManager().getFaceCopyMgr().convertFaces(text, activity);
		return new TextSelection(new SpannableStringBuilder(spannable), content, content.length());
	}

	/**
	 * A null draft empties the field.
	 */
	public void setDraft(TextSelection input) {
		if (input == null) {
			editText.setText("");
			return;
		}

		String cur = editText.getEditableText().toString();
		String draft = input.getText();
		// A draft equal to the field text is left alone, so the cursor and spans are kept; an
		// empty draft clears any existing text.
		if (!TextUtils.isEmpty(draft)) {
			if (!draft.equals(cur)) {
				// 输入框不为空, 先清空之前的内容
				if (!TextUtils.isEmpty(cur)) {
					editText.setText("");
				}

				// The draft flag is raised before the append so the edit text can treat the change
				// as a draft load.
				editText.setIsSettingDraft(true);
				Editable editable = editText.getEditableText();

				SpannableString text = new SpannableString(input.getText());
				ChatMsgManager2 chatMsgManager = activity.getMainApp().getChatMessageManager();
				SpannableString spannable = chatMsgManager.getCopyManager().getFaceCopyMgr().convertFaces(text, activity);

				editable.append(spannable);

				// Copy limits are applied with null stats after the draft is appended.
				editText.applyCopyLimits((BaseCopyMgr.CopyStats) null);
			}
		} else if (!TextUtils.isEmpty(cur)) {
			editText.setText("");
		}
	}

	/**
	 * Text that is only spaces, tabs and newlines becomes empty; image tags become the photo label
	 * in brackets, sticker tags become the expression label in brackets, and remaining face tags
	 * are handled by AssetListUtil.
	 */
	private String processText(String text) {

		// 检查内容为空
		String withoutSpaces = text.replace("\n", "").replace(" ", "").replace("\t", "");
		// Worked case: a field holding two spaces and a newline becomes "" here, so the draft text
		// is empty.
		if (withoutSpaces.equals("")) {
			text = "";
		}

		// 将如果存在图片的，替换为 [图片]
		String replace = activity.getStringRes(R.string.photo);
		text = text.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", "[" + replace + "]");

		// 将表情替换为 [表情]
		replace = activity.getStringRes(R.string.my_face_expression);
		text = text.replaceAll("@!#21&[\\w\\$\\#\\=\\%\\-]+#!@", "[" + replace + "]");

		text = AssetListUtil.replaceFaceTags(activity, text, false);

		return text;
	}

	/**
	 * Does nothing when the request has no names; otherwise it collapses the panel, then inserts
	 * one mention span per name at the cursor.
	 */
	public void insertSpans(ChatRequest request) {

		// 获取EditText可编辑文本内容
		Editable editable = editText.getEditableText();

		// 增加@信息
		ArrayList<String> atNames = request.getAtNames();
		if (atNames == null) {
			return;
		}
		int atCount = atNames.size();
		if (atCount < 1) {
			return;
		}

		boolean fromAtButton = request.isFromAtView();

		// The panel collapses before any text is touched.
		setMode(-1);

		// 如果 @ 是通过点击'@'按钮得到，需要删除输入框中已有的 '@'
		int position = editText.getSelectionStart();
		// Worked case: field "hi @" with the cursor at 4 and the request from the @ button: the
		// '@' at index 3 is deleted and the first mention goes in at 3.
		if (fromAtButton && position > 0 && position <= editable.length()) {
			if (editable.charAt(position - 1) == '@') {
				editable.delete(position - 1, position);
			}
		}

		ArrayList<String> atIds = request.getAtIds();
		// Each name needs an id at the same index in getAtIds.
		for (int i = 0; i < atCount; i++) {
			String atName = atNames.get(i);
			// The wrapped id text is what goes into the field, while the name is stored as the
			// span's reference id.
			String text = MentionText.wrap(atIds.get(i));
			int insertPosition = editText.getSelectionStart();

			ReferenceSpanData refData = new ReferenceSpanData();
			refData.setLocalFlag(true);
			refData.setRefId(atName);
			refData.setText(text);
			refData.setRefType(MentionParser.colorBlack);
			refData.setRange(0, text.length());
			SpannableString tmp = new SpannableString(text);
			refData.applySpan(activity.getMainApp(), tmp);
			// The span data is registered with the manager under its text before the text goes
			// into the field.
			activity.getMainApp().getChatMessageManager().putEmoticon(text, refData);
			editable.insert(insertPosition, tmp);
			// Moving the cursor past each insert makes the next mention land after the previous
			// one.
			editText.setSelection(insertPosition + tmp.length());
		}

		// 保存 TextSelection
		ChatMsgManager2 copyMgr = activity.getMainApp().getChatMessageManager();
		// The session's stored selection, when there is one, gets the new editable, the tag text
		// and the cursor so it matches the field.
		TextSelection selection = copyMgr.getDataInfo(copyMgr.getSessionKey());
		if (selection != null) {
			String inputText = editText.getText().toString();
			String copyText = processText(inputText);
			selection.setTextAndTag(editText.getEditableText(), copyText);
			selection.setSelection(editText.getSelectionStart());
		}
	}

	// 显示软键盘
	private void showSoftInput() {
		// Restores touch focus that the panel modes turned off, then opens the keyboard.
		editText.setFocusableInTouchMode(true);
		activity.showSoftInput(editText);
	}

	/**
	 * Clears focus first, then hides the keyboard.
	 */
	public void clearInputFocus() {
		editText.clearFocus();
		hideSoftInput();
	}

	/**
	 * 用于提供录制状态的返回.
	 */
	public boolean isRecording() {
		// recordingLayout is null after release.
		return recordingLayout.isRecording();
	}

	/**
	 * Ends the recording through the layout.
	 */
	public void finishRecord() {
		recordingLayout.finishRecord();
	}

	/**
	 * The counter shows only in SMS mode once the field has three or more lines.
	 */
	public void updateSmsCount(int count) {
		if (inputMode == 4 && editText.getLineCount() >= 3) {
			smsLength.setVisibility(View.VISIBLE);
			// Below 500 the count is shown in black; from 500 up it shows 500 minus the count in
			// red. Worked case: 499 shows 499, and 520 shows -20.
			if (count < 500) {
				smsLength.setText(String.valueOf(count));
				smsLength.setTextColor(activity.getColorRes(R.color.black));
			} else {
				smsLength.setText(String.valueOf(500 - count));
				smsLength.setTextColor(activity.getColorRes(R.color.red));
			}
		} else {
			smsLength.setVisibility(View.GONE);
		}
	}

	/**
	 * Styles the button for the given mode without changing inputMode.
	 */
	private void updateRecordButton(int mode) {
		switch (mode) {
		// Recording mode shows the write icon so the next tap goes back to the keyboard.
		case 3:
			recordButton.setText("");
			recordButton.setTextBackgroundResource(R.drawable.cc_chat_write_bg);
			break;
		case 4:
			recordButton.setText(R.string.send);
			recordButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
			recordButton.setTextBackgroundResource(R.drawable.cc_btn_light_blue);
			break;
		// With text the button reads send, in orange on a snap background when snap-chat mode is
		// on. Without text a super admin chat still shows send; otherwise the label clears and the
		// rec drawable returns unless a recording is running.
		default:
			if (editText.hasTextContent()) {
				recordButton.setText(R.string.send);
				if (activity.getMainApp().getChatMessageManager().isSnapchatMode()) {
					recordButton.setTextColor(ContextCompat.getColor(activity, R.color.snapchat_msg_background_orange));
					recordButton.setTextBackgroundResource(R.drawable.cc_btn_snapchat_while);
					break;
				}
				recordButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
				recordButton.setTextBackgroundResource(R.drawable.cc_btn_light_light_blue);
				break;
			}
			MainApp mainApp = activity.getMainApp();
			if (mainApp.isEnterpriseSuperAdmin(ChatTarget.parseId(mainApp.getChatMessageManager().getSessionKey()))) {
				recordButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
				recordButton.setTextBackgroundResource(R.drawable.cc_btn_light_light_blue);
				recordButton.setText(R.string.send);
				return;
			}
			recordButton.setText("");
			if (!isRecording()) {
				recordButton.setBackgroundResource(R.drawable.rec);
			}
			break;
		}
	}

	/**
	 * A non-zero value stops the next finished recording from being sent.
	 */
	public void setRecordState(int state) {
		this.recordState = state;
	}

	public int getRecordState() {
		return recordState;
	}

	/**
	 * 设置按钮区域内容: -1/5 收起, 0 键盘, 1 表情, 2 工具, 3 录音, 4 短信
	 */
	public void setMode(int mode) {
		// The button is restyled for the requested mode before anything else, even when a branch
		// below stops early.
		updateRecordButton(mode);

		// inputMode holds the new mode from here on, including when a branch below only hides the
		// keyboard.
		int old = inputMode;
		inputMode = mode;
		AppLogger.logDebug("ChatFootBar setMode : " + mode);

		// Entering or leaving SMS mode recounts its length, so the counter appears or hides at
		// once.
		if (old == 4 || inputMode == 4) {
			int length = editText.getTextLenIfSmsMode();
			updateSmsCount(length);
		}

		// -1 and 5 hide the keyboard and collapse; 0 opens the keyboard and collapses the panel.
		switch (mode) {
		case -1:
		case 5:
			hideSoftInput();
			resetPanel();
			break;
		case 0:
			showSoftInput();
			resetPanel();
			break;
		case 1:
			recentImageHelper.hideFastPhoto();

			// When the keyboard is up, the first call only closes it and the panel is not built.
			if (editText.isFocused() && chatView.isResizeLayoutShown()) {
				hideSoftInput();// 只关闭软键盘
				AppLogger.logDebug("ChatFootBar hideInputMethod");
				break;
			}

			editText.setHint("");
			setFunctionHeight(220);
			functionLayout.removeAllViews();

			editText.setFocusableInTouchMode(false);
			toolButton.setImageResource(R.drawable.cc_chat_tool_expand_bg);
			if (!faceButtonHidden) {
				faceButton.setVisibility(View.VISIBLE);
				faceButton.setImageResource(R.drawable.cc_chat_write_bg);
			}

			// A new emoticon panel is built each time the mode opens, keeping the last chosen tab.
			initEmoticonPanel(); // 更新面板
			functionLayout.addView(emoticonView.getView());

			animateLayout();

			break;
		case 2:
			// Recent images younger than 1500 ms are shown 800 ms later; older ones at once.
			if (recentImageHelper.hasRecentImage()) {
				if (imageTimeOffset < 1500) {
					// 延后显示快捷发图
					activity.postDelayedOnView(new Thread(new Runnable() {
						@Override
						public void run() {
							if (activity != null && recentImageHelper != null)
								recentImageHelper.showFastPhoto();
						}
					}), 800);
				} else {
					recentImageHelper.showFastPhoto();
				}

			}

			// When the keyboard is up, the first call only closes it and the grid is not built.
			if (chatView.isResizeLayoutShown()) {
				hideSoftInput();// 只关闭键盘
				break;
			}

			editText.setHint("");
			toolButton.setImageResource(R.drawable.cc_chat_tool_collapse_bg);
			if (!faceButtonHidden) {
				faceButton.setVisibility(View.VISIBLE);
				faceButton.setImageResource(R.drawable.cc_chat_face_bg);
			}

			// 关闭键盘
			hideSoftInput();
			setFunctionHeight(220);
			functionLayout.removeAllViews();
			editText.setFocusableInTouchMode(false);
			refreshToolItems(false);
			functionLayout.addView(toolGrid.getRootView());

			animateLayout();

			break;
		case 3:
			recentImageHelper.hideFastPhoto();

			// When the keyboard is up, the first call only closes it.
			if (editText.isFocused() && chatView.isResizeLayoutShown()) {
				hideSoftInput();// 只关闭软键盘
				break;
			}

			// 判断电话状态
			if (PhoneHelper.getCallState(activity) == TelephonyManager.CALL_STATE_OFFHOOK) {
				// Recording is refused during a phone call or while the RTV state is not -1.
				activity.showMessage(activity.getString(R.string.rtv_opp_gsm_offhook));
				break;
			}
			if (activity.getMainApp().getRtvStateMgr().getRtvState() != -1) {
				activity.showMessage(activity.getString(R.string.rtv_speaking_realtime_voice));
				break;
			}

			editText.setHint("");
			toolButton.setImageResource(R.drawable.cc_chat_tool_expand_bg);
			if (!faceButtonHidden) {
				faceButton.setVisibility(View.VISIBLE);
				faceButton.setImageResource(R.drawable.cc_chat_face_bg);
			}
			// 关闭软键盘
			hideSoftInput();
			editText.setFocusableInTouchMode(false);

			animateLayout();

			// The cache hook runs before the permission request.
			activity.getMainApp().getMiscCache().onActivityResume(activity);

			// After audio permission is granted, recording starts, a type 34 login request is
			// queued, and the panel collapses to -1; denial does nothing.
			PermissionRequester.requestPermissions(activity, new String[]{android.Manifest.permission.RECORD_AUDIO},
					new PermissionCallback() {
						@Override
						public void onGranted() {
							recordingLayout.startRecord();
							LoginRequest request = LoginRequest.create(34);
							activity.addTask(request);
							setMode(-1);
						}

						@Override
						public void onDenied() {
						}

						@Override
						public boolean onShowRationale(String[] permissionRefusedName) {
							return false;
						}
					}, "");

			break;
		case 4:
			recentImageHelper.hideFastPhoto();
			toolButton.setImageResource(R.drawable.cc_chat_tool_sms_bg);
			faceButton.setVisibility(View.GONE);
			// SMS mode turns snap-chat mode off first, then builds the hint from the session type:
			// the chat name for type 0, a group label for types 1 to 3.
			ChatMsgManager2 copyManager = activity.getMainApp().getChatMessageManager();
			if (copyManager.isSnapchatMode()) {
				resetSnapChatMode();
			}

			String prompt = activity.getString(R.string.send_sms);
			int hashType = ChatTarget.parseHashKey(copyManager.getSessionKey())[0];
			switch (hashType) {
			case 0:
				prompt += copyManager.getChatName();
				break;
			case 1:
				prompt += activity.getString(R.string.normal_group_member_list);
				break;
			case 2:
				prompt += activity.getString(R.string.to_disgroup_member);
				break;
			case 3:
				prompt += activity.getString(R.string.department_group_member);
				break;
			default:
				break;
			}
			editText.setHint(prompt);

			// The keyboard opens 80 ms later, and only if the mode is still SMS by then.
			activity.postDelayedOnView(new Runnable() {
				@Override
				public void run() {
					if (inputMode == 4) {
						showSoftInput();
					}
				}
			}, 80);

			// SMS entry uses no panel, so the area collapses.
			setFunctionHeight(0);
			functionLayout.removeAllViews();

			break;
		default:
			break;
		}
	}

	/**
	 * Tab groups are 0 and 2, with 1 between them only when emoji are enabled in the emoticon
	 * preferences.
	 */
	private void initEmoticonPanel() {
		ArrayList<Integer> groups = new ArrayList<Integer>();
		groups.add(0);
		final boolean emoji = EmoticonPrefs.getInstance(activity).isEmojiEnabled();
		if (emoji)
			groups.add(1);
		groups.add(2);

		// Emoticon status items, when present, are queued in one upload request; with none,
		// sub-command 1 is queued instead.
		HashList<String, RecordInfo> statusList = activity.getMainApp().getStatusManager().getEmoticonMap();
		if (statusList != null && statusList.size() > 0) {
			FileUploadProcess request = FileUploadProcess.ofUploadItemList(new java.util.LinkedList<RecordInfo>(statusList.values()));
			activity.addTask(request);
		} else {
			FileUploadProcess request = FileUploadProcess.ofSubCmd1();
			activity.addTask(request);
		}
		emoticonView = new EmoticonPanel(activity, emoticonGroup, groups);

		emoticonView.setListener(new EmoticonActionListener() {

			// The chosen tab is saved so the next panel opens on it.
			@Override
			public void onTabSelected(int group) {
				emoticonGroup = group;
			}

			@Override
			public void onEmoticonPicked(View view, int emoticon, CharSequence emotionCode, String emotionName) {
				// statistics
				StatisticsHelper.reportCount(getEmoticonStatId(emotionName), 0);
				// insert emotion
				int index = editText.getSelectionStart();
				// The picked code is inserted at the cursor, and a statistics count is reported
				// for it first.
				Editable editable = editText.getEditableText();
				editable.insert(index, emotionCode);
			}

			@Override
			public void onEmoticonLongClick(View view) {
				ActivitySwitcher.switchToEmoticonManager(activity, emoji);
			}

			@Override
			public void onEmoticonClick(View view) {
				editText.sendBackspace();
			}

			@Override
			public void onStickerClick(String sticker, int x, int y, boolean isLong) {
				// Every "png" in the sticker name becomes "gif" to find the animated asset; the
				// long-press flag decides show or hide.
				String gifSticker = sticker.replace("png", "gif");
				showFacePreview(gifSticker, AssetListUtil.getFaceText(activity, AssetListUtil.extractNumber(sticker)), x, y, isLong);
			}
		});
	}

	/**
	 * Calls setLoading 17 times, with offsets 50, 75 and on up to 450, each with height 220.
	 */
	private void animateLayout() {
		for (int i = 50; i < 451; i = i + 25) {
			chatView.setLoading(true, 220, i);
		}
	}

	public void loadHeader() {
		chatView.getHeadLoader(50);
	}

	public int getMode() {
		return inputMode;
	}

	/**
	 * Re-applies the current mode so views and keyboard match it again.
	 */
	public void refreshMode() {
		AppLogger.logDebug("ChatFootBar setCurMode : " + inputMode);
		setMode(inputMode);
	}

	public void resetMode() {
		setMode(-1);
	}

	/**
	 * True only in mode 4.
	 */
	public boolean isSmsMode() {
		return inputMode == 4;
	}

	public boolean isSendEnabled() {
		return sendEnabled;
	}

	/**
	 * Only stores the flag; nothing in this class reads it except isSendEnabled.
	 */
	public void setSendEnabled(boolean enable) {
		sendEnabled = enable;
	}

	/**
	 * 判断当前社区是否可以正常操作
	 *
	 * @return 0 不需要提示 其他值为需要提示的id
	 */
	public static int checkFreezeStatus(BaseActivity activity) {
		// Returns a string resource id, or 0 when no warning is needed; only types 1 and 3 can
		// warn.
		int ret = 0;
		MainApp mainApp = activity.getMainApp();
		ChatMsgManager2 chatMsgManager = mainApp.getChatMessageManager();
		String hashKey = chatMsgManager.getSessionKey();
		// An empty session key counts as not frozen.
		if (TextUtils.isEmpty(hashKey)) {
			return 0;
		}
		int type = ChatTarget.parseType(hashKey);
		if (type == 3 || type == 1) {
			int hostId = chatMsgManager.getGroupHostId();
			UserViewData viewData = mainApp.getUserViewData();
			// Chat mode 1 means the whole enterprise is frozen, and that check comes before the
			// user's own status.
			if (chatMsgManager.getChatMode() == 1) {
				ret = R.string.this_enterprise_is_freeze;
			} else {
				// A human status of 1 for the group host gives the unfreeze-you message.
				if (viewData != null && viewData.getHumanStatus(hostId) == 1) {
					// 判当前用户是否被封
					ret = R.string.enterprise_admin_unfreeze_you;
				} else {
					// A manager that is still loading gives the department or normal group freeze
					// message, by type.
					if (chatMsgManager.isLoading()) {
						ret = type == 3 ? R.string.freeze_department_group_please_check : R.string.freeze_normal_group_please_check;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Order matters: listeners are detached before their owners are released, and views are nulled
	 * last. activity is not cleared, so static checks through it still work.
	 */
	public void release() {
		if (panel != null) {
			panel.release();
		}
		if (toolGrid != null) {
			toolGrid.release();
		}
		if (recentImageHelper != null) {
			recentImageHelper.clearImage();
		}
		if (recordingLayout != null) {
			// The listener is removed before the layout is released so a late result cannot call
			// back into this bar.
			recordingLayout.setListener(null);
			recordingLayout.release();
			recordingLayout = null;
		}
		if (recordingListener != null) {
			recordingListener = null;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (editText != null) {
			editText.release();
		}
		if (emoticonView != null) {
			emoticonView.release();
		}
		// The page and hash-key listeners are cleared so the message manager stops calling into
		// this released bar.
		if (activity != null && activity.getMainApp().getChatMessageManager() != null) {
			activity.getMainApp().getChatMessageManager().setPageListener(null);
			activity.getMainApp().getChatMessageManager().setHashKeyListener(null);
		}
		// currentToolItems aliases one of the other two lists, so clearing it clears that list a
		// second time.
		toolItems.clear();
		compactToolItems.clear();
		currentToolItems.clear();

		editText = null;
		panel = null;
		toolGrid = null;
		recentImageHelper = null;
		chatView = null;
		rootView = null;

		inputBar = null;
		recordButton = null;
		faceButton = null;
		toolButton = null;
		smsLength = null;

		fastPhotoSend = null;
		fastPhotoButton = null;

		notReadLayout = null;
		facePreviewLayout = null;
		faceSignText = null;
		faceSignText = null;
		// The GIF view is released before it is nulled, so its frames stop and any queued frame
		// message is dropped.
		if (gifView != null) {
			gifView.release();
			gifView = null;
		}
		dialog = null;

		toolItems = null;
		compactToolItems = null;
		currentToolItems = null;
	}
}
