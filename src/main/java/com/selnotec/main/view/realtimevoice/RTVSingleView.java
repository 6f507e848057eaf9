/*
 * Runs the screen for a one-to-one real-time voice call. It inflates the calling layout and wires
 * the back arrow and bottom buttons to RealTimeVoicePM commands queued through the activity. It
 * updates the UI from routed messages for contact info (id 2), call events (id 14) and speaking
 * levels (id 42). Timer threads and async callbacks never touch views directly; they post numbered
 * messages to the view's Handler, which updates the signal icon, applies permission results,
 * blinks the record dot and hangs up. Call state lives in the shared RTVStateMgr, so
 * attachActivity must set voiceManager before onCreateView runs, and release() undoes the
 * listeners and timers.
 */
package com.selnotec.main.view.realtimevoice;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.realtimevoice.RTVSingleActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TipManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.processPM.SpeakingPM;
import com.selnotec.main.realTimeVoice.RTVStateMgr;
import com.selnotec.main.state.StateListener;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.widget.WaveAnimator;
import com.selnotec.main.widget.WaveView;
import com.selnotec.main.widget.newDialog.CommonDialog;
import com.selnotec.main.widget.rtv.buttons.RTVBottomButtons;
import com.selnotec.main.widget.rtv.buttons.RTVButtonListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RTVSingleView extends BaseView
{
	private RTVSingleActivity rtvActivity                = null;
	private TextView          nameView                   = null;
	private TextView          hintView                   = null;
	private ImageView         headView                   = null;
	private ImageView         backView                   = null;
	private ImageView         signalView                 = null;
	private TextView          callHintView               = null;
	private TextView          signalHintView             = null;
	private WaveAnimator      waveController             = null;
	private RTVBottomButtons bottomButtons             = null;
	/**
	 * Local toggle states; button clicks flip them, and sub-command 10 from the service overwrites
	 * them.
	 */
	private boolean           isMuted                    = false;
	private boolean           isMicOn                    = false;
	private boolean           isRecording                = false;
	/**
	 * Hash key of the other party, taken from voiceManager; it matches contact-info replies and is
	 * the single member sent after permission is granted.
	 */
	private String            partnerId         = "";
	private Drawable          dotDrawable                = null;
	private RTVStateMgr voiceManager                 = null;
	private SettingItem       partnerData      = null;
	/**
	 * Non-null only while recording; it fires every second to blink the red dot.
	 */
	private Timer             recordTimer                = null;
	/**
	 * One-shot 1.5 s hangup timer; the null checks before scheduling keep at most one pending, and
	 * handler case 3, event 4 or release() clear it.
	 */
	private Timer             hangupTimer                = null;
	private TipManager hintController             = null;
	private StateListener     stateListener  = null;
	private Handler           handler;


	public RTVSingleView()
	{
		setLayoutRes(R.layout.rtv_calling);
		// Handles what timers and async callbacks post; returning false lets Handler's own
		// handleMessage run as well.
		handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 0:
					{
						// The 42 handler posts the audio level in arg2 (arg1 holds the speaking
						// flag); passing false means the 255 early return in updateSignal never
						// applies here.
						int values1 = msg.arg2;
						updateSignal(values1, false);
						break;
					}

					// 当检测到是否有权限，type=1有权限，type=2无权限
					case 1:
					{
						// obj is the boxed Boolean posted by checkPermission; true maps to mode 1
						// and false to mode 2, which setMode stores below.
						boolean hasPermission = (Boolean) msg.obj;
						int type = hasPermission ? 1 : 2;
						if (type == 1)
						{
							// Re-enables the buttons that checkPermission disabled while the check
							// ran.
							bottomButtons.setAllBtnEnable(true);
							ArrayList<String> members = new ArrayList<>();
							members.add(partnerId);
							// arg1: the call's state when the check began (the service's answer to the
							// init request may have set another since).
							voiceManager
									.sendMemberOpCmd(rtvActivity, 0, msg.arg1, members);
						}
						else if (type == 2)
						{
							requestCallPermission();
						}
						voiceManager.setMode(type);
						AppLogger.logDebug("realTimeVoice  RealTimeVoiceView m_isHavePermission=" + type);
						break;
					}

					// 录音时闪烁红点
					case 2:
					{
						// With the timer's 1000 ms period, each tick shows the dot at full alpha
						// and hides it after 300 ms: 300 ms on, 700 ms off.
						callHintView.setCompoundDrawablePadding(15);
						dotDrawable.setAlpha(255);
						callHintView.setCompoundDrawablesWithIntrinsicBounds(dotDrawable, null, null, null);
						callHintView.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								dotDrawable.setAlpha(0);
								callHintView.setCompoundDrawablesWithIntrinsicBounds(dotDrawable, null, null,
										null);
							}
						}, 300);
						break;
					}
					case 3:
					{
						// Posted by the hangup timer 1.5 s after a call failure; clearing
						// hangupTimer afterwards lets a later failure schedule a new one.
						rtvActivity.setReleaseOnSwitchOut(true);
						finishCall();
						hangupTimer = null;
						break;
					}
				}
				return false;
			}
		});
	}


	public static RTVSingleView create(BaseActivity activity)
	{
		RTVSingleView info = new RTVSingleView();

		info.attachActivity(activity);

		return info;
	}


	@Override
	public void onResume()
	{
		// Queues sub-command 22 each time the view resumes, before the base class resumes.
		RealTimeVoicePM msg = RealTimeVoicePM.forSubCmd(22);
		activity.addTask(msg);
		super.onResume();
	}


	@Override
	public void onStop()
	{
		voiceManager.showFloatWindow(0);
		super.onStop();
	}


	@Override
	public void attachActivity(BaseActivity activity)
	{
		// Re-attaching the same activity would register a second network listener and TipManager,
		// so it returns early.
		if (rtvActivity == activity)
		{
			return;
		}

		rtvActivity = (RTVSingleActivity) activity;
		voiceManager = rtvActivity.getMainApp().getRtvStateMgr();
		// Network state 0 disables answering and shows preset tip 1; state 3 re-enables it and
		// clears the persistent tip; other states change nothing. After release() hintController
		// is null, so the listener does nothing.
		stateListener = new StateListener()
		{
			@Override
			public void onStateChanged(int _oldState, int _newState)
			{
				AppLogger.logDebug("realTimeVoice  OnStateChange  _oldState=" + _oldState + ", _newState=" + _newState);
				if (hintController == null) return;
				if (_newState == 0)
				{
					bottomButtons.setAcceptBtnEnable(false);
					hintController.createPresetTip(1).show();
				}
				else if (_newState == 3)
				{
					bottomButtons.setAcceptBtnEnable(true);
					hintController.dismissPersistent();
				}
			}
		};
		rtvActivity.getMainApp().getNetworkMonitor().addListener(stateListener);

		// Only level-0 tips reach hintView; dismissal hides it as INVISIBLE, which keeps its
		// layout space.
		hintController = new TipManager(rtvActivity, new TipManager.Callback()
		{
			@Override
			public void onTipShown(int _level, String _text)
			{
				if (_level == 0 && hintView != null)
				{
					hintView.setVisibility(View.VISIBLE);
					hintView.setText(_text);
				}
			}


			@Override
			public void onTipDismissed()
			{
				if (hintView != null)
				{
					hintView.setVisibility(View.INVISIBLE);
				}
			}
		});

		// An empty key closes the screen and leaves partnerData null; super.attachActivity still
		// runs in both cases.
		partnerId = voiceManager.getChatHashKey();
		if (TextUtils.isEmpty(partnerId))
		{
			rtvActivity.closeActivity();
		}
		else
		{
			partnerData = new SettingItem(partnerId);
			// Requests the partner's profile; the reply arrives through handler 2, which fills
			// partnerData.
			rtvActivity.addTask(ObjectInfoMessage.createWithText(0, partnerId));
		}
		super.attachActivity(activity);
	}


	@Override
	public void onResumeView()
	{
		super.onResumeView();
		// Mode 1 means the permission check passed; answering stays disabled once onAcceptClick
		// has set the in-call flag, so resuming after accepting cannot accept twice.
		if (voiceManager.getMode() == 1)
		{
			AppLogger.logInfo("realTimeVoice ", "RealTimeVoiceView(onShow) : m_isCalled =" + voiceManager
					.isInRtv());
			if (voiceManager.isInRtv())
			{
				bottomButtons.setAcceptBtnEnable(false);
			}
			else
			{
				bottomButtons.setAcceptBtnEnable(true);
			}
		}
	}


	/**
	 * Maps the call state to a layout: states 0 and 2 use button layout 0, and state 1 uses layout
	 * 1 with the name label. State 2 also reveals the back arrow, signal icon and signal hint. Any
	 * other state leaves the UI unchanged.
	 */
	public void updateLayoutMode()
	{
		switch (voiceManager.getRtvState())
		{
			case 0:
				rtvActivity.getMainApp().getMiscCache().onActivityResume(rtvActivity);
				bottomButtons.setLayoutMode(0);
				break;
			case 1:
				bottomButtons.setLayoutMode(1);
				callHintView.setText(R.string.rtv_name);
				break;
			case 2:
				hintView.setText("");
				backView.setVisibility(View.VISIBLE);
				signalView.setVisibility(View.VISIBLE);
				signalHintView.setVisibility(View.VISIBLE);
				bottomButtons.setLayoutMode(0);
				rtvActivity.getMainApp().getMiscCache().onActivityResume(rtvActivity);
				break;
			default:
				break;
		}
	}


	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		// Views are looked up before bindClickListeners and checkPermission, which use them.
		// checkPermission reads the call state before sendInitRequest, whose answer may change it.
		// The -1 check closes the screen only after setup.
		super.onCreateView(inflater, container, savedInstanceState);

		voiceManager.setHideAlertWindow(false);
		nameView = (TextView) rootView.findViewById(R.id.name);
		headView = (ImageView) rootView.findViewById(R.id.head);
		backView = (ImageView) rootView.findViewById(R.id.backIv);
		callHintView = (TextView) rootView.findViewById(R.id.callHintTv);
		hintView = (TextView) rootView.findViewById(R.id.hintTv);
		signalView = (ImageView) rootView.findViewById(R.id.signalIv);
		signalHintView = (TextView) rootView.findViewById(R.id.signalHintTv);
		bottomButtons = (RTVBottomButtons) rootView.findViewById(R.id.bottomButtons);
		waveController = new WaveAnimator((WaveView) rootView.findViewById(R.id.waveView));
		waveController.start();
		dotDrawable = ContextCompat.getDrawable(rtvActivity, R.drawable.dot_red);
		bindClickListeners();
		checkPermission();
		sendInitRequest();

		if (voiceManager.getRtvState() == -1)
		{
			rtvActivity.closeActivity();
		}

		return rootView;
	}


	private void sendInitRequest()
	{
		// Sub-command 36 is the init request sent once per view creation.
		RealTimeVoicePM msg = RealTimeVoicePM.forSubCmd(36);
		rtvActivity.addTask(msg);
	}


	private void bindClickListeners()
	{
		backView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finishCall();
			}
		});

		bottomButtons.setClickListener(new RTVButtonListener()
		{
			@Override
			public void onMuteClick()
			{
				// The new state is sent as the second flag; tip 3 shows only when mute turns on.
				isMuted = !isMuted;
				StatisticsHelper.reportCount(10205, 0);
				RealTimeVoicePM msg = RealTimeVoicePM.forSubCmd(0);
				msg.setSecondFlag(isMuted);
				rtvActivity.addTask(msg);
				if (isMuted)
				{
					hintController.createPresetTip(3).show();
				}
			}


			@Override
			public void onMicClick()
			{
				// Same pattern with the first flag; tip 4 shows only when the mic turns on.
				isMicOn = !isMicOn;
				StatisticsHelper.reportCount(10204, 0);
				RealTimeVoicePM msg = RealTimeVoicePM.forSubCmd(3);
				msg.setFirstFlag(isMicOn);
				rtvActivity.addTask(msg);
				if (isMicOn)
				{
					hintController.createPresetTip(4).show();
				}
			}


			@Override
			public void onFinishClick()
			{
				// Mode 2 on sub-command 5 ends the call. The toast depends on the state: 2 gives
				// stop_calling, 0 gives already_cancel, and others show none.
				RealTimeVoicePM msg = RealTimeVoicePM.forSubCmd(5); // close
				msg.setMode((byte) 2);
				rtvActivity.addTask(msg);
				if (voiceManager.getRtvState() == 2)
				{
					rtvActivity.showMessageRes(R.string.stop_calling);
				}
				else if (voiceManager.getRtvState() == 0)
				{
					rtvActivity.showMessageRes(R.string.already_cancel);
				}
				voiceManager.setHideAlertWindow(true);

				finishCall();
			}


			@Override
			public void onRecordClick()
			{
				// 点击录音键
				isRecording = !isRecording;
				// Sub-command 32 carries the new recording state in the ack flag; only a start
				// carries the partner's label as a note.
				StatisticsHelper.reportCount(10203, 0);
				RealTimeVoicePM msg = RealTimeVoicePM.forSubCmd(32);
				msg.setPriority(0);
				msg.setAckFlag(isRecording);
				if (isRecording)
				{
					msg.setNote(partnerData.getLabel());
				}
				rtvActivity.addTask(msg);
				updateRecordTimer();
			}


			@Override
			public void onAcceptClick()
			{
				// With network state 0 nothing is sent and the button stays enabled.
				if (rtvActivity.getMainApp().getNetworkMonitor().getState() == 0)
				{
					rtvActivity.showMessage(rtvActivity.getStringRes(R.string.fail_to_connect_net));
					return;
				}
				//接听电话
				RealTimeVoicePM msg = RealTimeVoicePM.forSubCmd(5);//accept
				msg.setMode((byte) 1);
				rtvActivity.addTask(msg);
				// Setting the in-call flag before disabling accept keeps onResumeView from
				// re-enabling it; volume keys then control the voice-call stream.
				voiceManager.setInRtv(true);
				bottomButtons.setAcceptBtnEnable(false);
				callHintView.setText(R.string.rtv_connecting);
				rtvActivity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			}


			@Override
			public void onRefuseClick()
			{
				// Mode 3 on sub-command 5 rejects the incoming call.
				RealTimeVoicePM msg = RealTimeVoicePM.forSubCmd(5); // reject
				msg.setMode((byte) 3);
				rtvActivity.addTask(msg);
				rtvActivity.showMessageRes(R.string.refused);
				voiceManager.setHideAlertWindow(true);
				rtvActivity.setReleaseOnSwitchOut(true);
				finishCall();
			}
		});
	}


	/**
	 * Starts or stops the red-dot blink to match isRecording. An existing timer is cancelled first
	 * so only one schedule runs. Delay 0 makes the first blink immediate. The timer thread posts
	 * message 2 because it cannot touch views.
	 */
	private void updateRecordTimer()
	{
		if (isRecording)
		{
			if (recordTimer != null)
			{
				recordTimer.cancel();
			}
			recordTimer = new Timer();
			recordTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					handler.obtainMessage(2).sendToTarget();
				}
			}, 0, 1000);
		}
		else
		{
			if (recordTimer != null)
			{
				recordTimer.cancel();
			}
			recordTimer = null;
		}
	}


	// 查询当前是否有通话权限
	private void checkPermission()
	{
		// The check runs only when the mode is 2 and the call state is 0 or 1. Setting mode 0
		// first keeps a second call from starting another check until the result sets mode 1 or 2.
		boolean newState = voiceManager.getMode() == 2;
		boolean isPermitted = voiceManager.getRtvState() == 1 || voiceManager
				.getRtvState() == 0;
		if (isPermitted && newState)
		{
			voiceManager.setMode(0);
			bottomButtons.setAllBtnEnable(false);
			// Compared with 1024 below: at 1024 or more the manager checks asynchronously, and
			// below that the result is posted as true at once.
			long freeBytes = activity111Storage();
			//空间充足时检查权限，否则直接视为有权限
			AppLogger.logInfo("realTimeVoice ", "RTVSingleView(checkPermission) :freeSize = " + freeBytes);
			// Captured before the async check so the result carries the state the check began in
			// (arg1).
			final int state = voiceManager.getRtvState();
			if (freeBytes >= 1024L)
			{
				voiceManager.checkPermission(rtvActivity, new RTVStateMgr
						.ResultCallback()
				{
					@Override
					public void onCheckResult(boolean hasPermission)
					{
						// The callback may come back on another thread, so it only posts to the
						// handler.
						if (handler != null)
						{
							handler.obtainMessage(1, state, 0, hasPermission).sendToTarget();
						}
					}
				});
			}
			else
			{
				handler.obtainMessage(1, state, 0, true).sendToTarget();
			}
		}
	}


	private long activity111Storage()
	{
		return rtvActivity.getMainApp().getPathConfig().getAvailableSpace();
	}


	// 请求通话权限，根据结果挂断或退出界面
	private void requestCallPermission()
	{
		// The dialog's result decides the path. When not allowed, sub-command 5 is sent with mode
		// 3 if the state is 1 and mode 2 otherwise. When allowed, finishCall runs. Either way the
		// manager's data is cleared afterwards.
		voiceManager.showRecordPermissionDialog(rtvActivity,
				new RTVStateMgr.PermissionCallback()
				{
					@Override
					public void onResult(boolean isAllowed)
					{
						if (!isAllowed)
						{
							RealTimeVoicePM msg = RealTimeVoicePM.forSubCmd(5); // reject call or close
							if (voiceManager.getRtvState() == 1)
							{
								msg.setMode((byte) 3);
							}
							else
							{
								msg.setMode((byte) 2);
							}
							rtvActivity.addTask(msg);
						}
						else
						{
							finishCall();
						}
						voiceManager.cleanAllData();
					}
				});
	}


	/**
	 * Ranges: 0–5 show rtv_state1 plus preset tip 2; 6–12 show rtv_state2; 13–20 show rtv_state3,
	 * since 12 already matched the earlier branch; negatives and values above 20 show rtv_state1
	 * without a tip. Example: 12 gives rtv_state2 and 21 gives rtv_state1.
	 */
	private void updateSignal(int _signal, boolean _isOppSignal)
	{
		if (_signal == 255 && _isOppSignal)
		{
			AppLogger.logError("RealTimeVoiceViewgetOppRtvRes 255!");
			return;
		}
		if (_signal >= 0 && _signal < 6)
		{
			signalView.setImageResource(R.drawable.rtv_state1);
			hintController.createPresetTip(2).show();
		}
		else if (_signal >= 6 && _signal <= 12)
		{
			signalView.setImageResource(R.drawable.rtv_state2);
		}
		else if (_signal >= 12 && _signal <= 20)
		{
			signalView.setImageResource(R.drawable.rtv_state3);
		}
		else
		{
			signalView.setImageResource(R.drawable.rtv_state1);
		}
	}


	/**
	 * Each resource is nulled after it is released, so repeated calls do nothing; a null
	 * hintController also silences the network listener and the TipManager checks elsewhere.
	 */
	public void release()
	{
		if (stateListener != null)
		{
			rtvActivity.getMainApp().getNetworkMonitor().removeListener(stateListener);
			stateListener = null;
		}
		if (waveController != null)
		{
			waveController.stop();
			waveController = null;
		}
		if (hintController != null)
		{
			hintController.release();
			hintController = null;
		}
		if (recordTimer != null)
		{
			recordTimer.cancel();
			recordTimer = null;
		}
		if (hangupTimer != null)
		{
			hangupTimer.cancel();
			hangupTimer = null;
		}
	}


	/**
	 * Opens the activity's recent intent, or the main screen when there is none, and then closes
	 * this screen with onBackPressed.
	 */
	public void finishCall()
	{
		Intent intent = rtvActivity.getRecentIntent();
		if (null == intent)
		{
			// 无法取得最近的intent信息时，直接切换至主界面
			ActivitySwitcher.switchToMainDefault(rtvActivity);
		}
		else
		{
			rtvActivity.startSlideActivity(intent);
		}
		rtvActivity.onBackPressed();
	}


	private void updateUserInfo()
	{
		// partnerData only gets a title from a contact-info reply, so both title and subtitle
		// being null means no reply has arrived yet; the default head image and an empty name are
		// shown.
		if (partnerData.getSubtitle() == null && partnerData.getTitle() == null)
		{ // 尚未加载过数据
			headView.setImageResource(R.drawable.cc_chamfer);
			nameView.setText("");
		}
		else
		{
			partnerData.loadImage(rtvActivity, headView);
			nameView.setText(partnerData.getLabelValue());
		}
	}


	@Override
	protected void registerCallbacks()
	{
		// Searches the count entries for partnerId; when i reaches count the reply is about
		// someone else and is ignored. Only sub-command 3 updates partnerData.
		rtvActivity.registerHandler(2, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message _msg)
			{
				ObjectInfoMessage msg = ObjectInfoMessage.fromBundle(_msg.getData());
				int count = msg.getLevel();
				int i = 0;
				for (i = 0; i < count; i++)
				{
					if (msg.getText(i).equals(partnerId))
					{
						break;
					}
				}
				if (i < count)
				{
					if (msg.getSubCMD() == 3)
					{
						if (partnerData == null) return;
						partnerData.setLabel(msg.getTitle(i));
						partnerData.setCustomText(msg.getRemark(i));
						partnerData.setUrl(msg.getUrl(i));
						partnerData.setTitle(msg.getImageUrl(i));
						partnerData.setMemo(msg.getIconUrl(i));
						partnerData.setOrder(msg.getOrder(i));
						partnerData.setLabel2(msg.getName(i));
						partnerData.setLoaded(true);
						updateUserInfo();
					}
				}
			}
		});

		// Call events from the service, dispatched by sub-command.
		rtvActivity.registerHandler(14, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message _msg)
			{
				RealTimeVoicePM msg = RealTimeVoicePM.fromBundle(_msg.getData());
				String lab = null;
				switch (msg.getSubCMD())
				{
					case 2:
					{
						lab = msg.getLabel();
						// This label opens a dialog whose confirm button opens web page type 18;
						// dismissing it schedules the same 1.5 s hangup as other failures.
						if (lab != null && lab.equals("record_fail_need_appeal"))
						{
							voiceManager.resetState();
							CommonDialog mDialogCanUse = new CommonDialog.Builder(activity)
									.setCancelType(2)
									.setTitleRes(R.string.operation_frequent_functional_prohibition)
									.setConfirmButtonResColor(R.string.appeal, R.color.scan_blue, new CommonDialog.ButtonClickListener()
									{
										@Override
										public boolean onClick(CommonDialog dialog)
										{
											ActivitySwitcher.switchToWebBrowserType(activity, 18, false);
											return true;
										}
									})
									.create();

							mDialogCanUse.setOnDismissListener(new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dl)
								{
									if (hangupTimer == null)
									{
										hangupTimer = new Timer();
										hangupTimer.schedule(new TimerTask()
										{
											@Override
											public void run()
											{
												handler.obtainMessage(3).sendToTarget();
											}
										}, 1500);
									}
								}
							});
							mDialogCanUse.show();
						}
						else
						{
							// Any other failure shows a non-empty label as a toast and a tip,
							// resets the manager and hangs up after 1.5 s unless a hangup is
							// already pending.
							if (lab != null && !lab.equals(""))
							{
								rtvActivity.showMessage(lab);
								hintController.createTip(lab, Integer.MAX_VALUE, -1).show();
							}
							voiceManager.resetState();
							if (hangupTimer == null)
							{
								hangupTimer = new Timer();
								hangupTimer.schedule(new TimerTask()
								{
									@Override
									public void run()
									{
										handler.obtainMessage(3).sendToTarget();
									}
								}, 1500);
							}
						}
						break;
					}
					case 8:
					{
						requestCallPermission();
						break;
					}
					// 显示提示信息
					case 9:
					{
						lab = msg.getLabel();
						if (lab != null && !lab.equals(""))
						{
							rtvActivity.showMessage(lab);
							hintView.setText(lab);
							hintView.setVisibility(View.VISIBLE);
							break;
						}
						hintView.setText("");
						hintView.setVisibility(View.INVISIBLE);
						break;
					}
					// 设置信息
					case 10:
					{
						// Syncs the toggles from the service; recording counts as on when the
						// summary is non-empty, and updateRecordTimer starts or stops the blink to
						// match.
						isMuted = msg.isSecondFlag();
						isMicOn = msg.isFirstFlag();
						bottomButtons.setIsMutePress(isMuted);
						bottomButtons.setIsMicPress(isMicOn);
						isRecording = !TextUtils.isEmpty(msg.getSummary());
						updateRecordTimer();
						bottomButtons.setIsRecordPress(isRecording);
						break;
					}
					case 4:
					{
						int type = msg.getPriority();
						int state = msg.getIndex();
						AppLogger.logTrace("RTVSingleView", "onBackGroundMsg: type: "
								+ type + " state: " + state);
						// Priority carries the type and index the state; state 1 while a hangup is
						// pending cancels the timer and finishes at once instead of waiting. The
						// layout is refreshed for the new state in every case.
						voiceManager.setRTVState(type, state);
						if (state == 1 && hangupTimer != null)
						{
							hangupTimer.cancel();
							hangupTimer = null;
							rtvActivity.setReleaseOnSwitchOut(true);
							finishCall();
						}
						updateLayoutMode();
						break;
					}
					// 录音结束
					case 35:
					{
						// Stops the blink and releases the record button when the service reports
						// that recording has ended.
						isRecording = false;
						updateRecordTimer();
						bottomButtons.setIsRecordPress(isRecording);
						break;
					}
					// set channel name
					case 29:
					{
						voiceManager.setChannelName(msg.getTag());
						break;
					}
				}
			}
		});

		rtvActivity.registerHandler(42, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message _msg)
			{
				SpeakingPM msg = null;
				msg = SpeakingPM.fromBundle(_msg.getData());
				switch (msg.getSubCMD())
				{
					case 0:
						// Levels are forwarded only in state 2, the state in which
						// updateLayoutMode shows the signal icon.
						if (voiceManager.getRtvState() == 2)
						{
							int isSpeaking = msg.getValueThree();
							int audioLevel = msg.getValueTwo();
							handler.obtainMessage(0, isSpeaking, audioLevel).sendToTarget();
						}
						break;
					// 显示通话提示文字
					case 1:
						// The token becomes the call hint text.
						String name = msg.getToken();
						callHintView.setText(name);
						break;
				}
			}
		});
	}
}
