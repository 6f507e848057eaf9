/*
 * Runs the conference-call screen: it shows who is in the call, sends the user's button actions to
 * the shared real-time-voice state manager, and redraws itself from the command messages that come
 * back. attachActivity must run before onCreateView, because it sets the activity, the state
 * manager, the handler and the listeners that later code reads without null checks. The create
 * factory guarantees that order. Per-call values such as the RTV state, the mode and the member
 * list live in the state manager, not in this view, so they outlive the screen. A timer thread and
 * asynchronous callbacks reach the UI only through the handler. onReleaseView sets the handler to
 * null so that messages arriving late are dropped.
 */
package com.selnotec.main.view.realtimevoice;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.realtimevoice.RTVConferenceCallingActivity;
import com.selnotec.main.adapter.RtvMemberGridAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TipManager;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.processPM.SpeakingPM;
import com.selnotec.main.realTimeVoice.RTVStateMgr;
import com.selnotec.main.state.StateListener;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.ItemBadge;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.WaveAnimator;
import com.selnotec.main.widget.WaveView;
import com.selnotec.main.widget.rtv.buttons.RTVBottomButtons;
import com.selnotec.main.widget.rtv.buttons.RTVButtonListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RTVConferenceCallingView extends BaseView {
  private ImageView backImage = null;
  private GridView callingGrid = null;
  private TextView hintText = null;
  private TextView callHintText = null;
  private TextView nameText = null;
  private ImageView signalImage = null;
  private ImageView headImage = null;
  private TextView signalHintText = null;
  private Drawable dotDrawable = null;
  private RTVBottomButtons bottomButtons = null;
  /**
   * Wraps the state manager's member list, which is keyed by member hash key. Items are refreshed
   * one at a time through sendMessage(key, type).
   */
  private RtvMemberGridAdapter listAdapter = null;

  private boolean isMuted = false; /* 当前麦克风的状态, true 静音 */
  private boolean isMicOn = false; /* 揚声器的状态, true 免提开启 */
  private boolean isRecording = false; /* 当前录音的状态 true 正在录音 */
  /**
   * Caller name from a speaking sub-command 1. It is kept so that the feedback screen can be
   * opened when the call ends.
   */
  private String callerName = null;
  private Handler handler = null;
  private Timer recordTimer = null;
  private RTVStateMgr callManager = null;
  /**
   * Created in attachActivity only when the RTV state is 1. It is filled in later by the command-2
   * listener when info for its key arrives.
   */
  private SettingItem memberData = null;
  private TipManager hintController = null;
  private RTVConferenceCallingActivity conferenceActivity = null;
  private StateListener stateListener = null;

  /**
   * Attaching before returning ensures that callManager and conferenceActivity exist before
   * onCreateView uses them.
   */
  public static RTVConferenceCallingView create(BaseActivity activity){
    RTVConferenceCallingView view = new RTVConferenceCallingView();
    view.attachActivity(activity);
    return view;
  }

  public RTVConferenceCallingView(){
    setLayoutRes(R.layout.rtv_conference_calling);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    // Entering the screen clears the hide flag. The refuse and finish buttons set it back to true
    // just before leaving.
    callManager.setHideAlertWindow(false);
    backImage = (ImageView)rootView.findViewById(R.id.backIv);
    hintText = (TextView)rootView.findViewById(R.id.tv_hint);
    nameText = (TextView)rootView.findViewById(R.id.tv_name);
    headImage = (ImageView)rootView.findViewById(R.id.iv_head);
    callingGrid = (GridView)rootView.findViewById(R.id.gv_list);
    signalImage = (ImageView)rootView.findViewById(R.id.signalIv);
    callHintText = (TextView)rootView.findViewById(R.id.callHintTv);
    signalHintText = (TextView)rootView.findViewById(R.id.signalHintTv);
    bottomButtons = (RTVBottomButtons)rootView.findViewById(R.id.bottomButtons);
    WaveAnimator waveAnimator = new WaveAnimator((WaveView)rootView.findViewById(R.id.waveView));
    waveAnimator.start();
    // The red dot is shared by the record-blink handler, which changes its alpha to make it flash.
    dotDrawable = ContextCompat.getDrawable(conferenceActivity, R.drawable.dot_red);
    listAdapter = new RtvMemberGridAdapter(conferenceActivity, callingGrid, callManager.getMemberList());
    callingGrid.setAdapter(listAdapter);

    setupListeners();

    // A state of -1 means there is no call to show, so the screen leaves at once. The views are
    // still set up, so the code after this point does not crash.
    if (callManager.getRtvState() == -1){
      conferenceActivity.onBackClicked();
    }
    updateViewVisibility();
    // Mode 2 means the permission check has not run yet, and mode 0 means it is in progress. The
    // buttons stay disabled until handler message 1 with arg1 == 1 enables them.
    if (callManager.getMode() == 2 ||
            callManager.getMode() == 0){
      bottomButtons.setAllBtnEnable(false);
    }
    return rootView;
  }

  private void setupListeners(){
    backImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        conferenceActivity.onBackClicked();
      }
    });

    bottomButtons.setClickListener(new RTVButtonListener() {
      @Override
      public void onMuteClick() {
        // The new mute value goes out as the second flag of sub-command 0. The user's own grid
        // badge is updated right away rather than waiting for a sync.
        isMuted = !isMuted;
        RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(0);
        pm.setSecondFlag(isMuted);
        conferenceActivity.addTask(pm);
        refreshMuteState(isMuted);
        // A tip is shown only when muting, not when unmuting.
        if (isMuted) {
          hintController.createPresetTip(3).show();
        }
      }

      @Override
      public void onMicClick() {
        isMicOn = !isMicOn;
        // Sub-command 3 carries the toggled value in the first flag. Preset tip 4 appears only
        // when the value becomes true.
        RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(3);
        pm.setFirstFlag(isMicOn);
        conferenceActivity.addTask(pm);
        if (isMicOn) {
          hintController.createPresetTip(4).show();
        }
      }

      @Override
      public void onRefuseClick() {
        // Sub-command 5 with mode 2 is what the refuse button sends. Accept sends mode 1 and
        // finish sends mode 3.
        RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(5);
        pm.setMode((byte) 2);
        conferenceActivity.addTask(pm);
        callManager.setHideAlertWindow(true);
        conferenceActivity.onBackClicked();
      }

      @Override
      public void onRecordClick() {
        isRecording = !isRecording;
        RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(32);
        // The ack flag carries start (true) or stop (false), and the message is queued with
        // priority 1.
        pm.setAckFlag(isRecording);
        pm.setPriority(1);
        // A note label is attached only when starting. In state 1 it is the other member's label;
        // otherwise it is the user's own label, or an empty string if there is no user data.
        if (isRecording) {
          String label = "";
          if (callManager.getRtvState() == 1) {
            label = memberData.getLabel();
          } else {
            UserViewData user = conferenceActivity.getMainApp().getUserViewData();
            if (user != null) {
              label = user.getLabel();
            }
          }
          pm.setNote(label);
        }
        conferenceActivity.addTask(pm);
        // Starts or stops the one-second blink timer to match the new recording state.
        updateRecordTimer();
      }

      @Override
      public void onAcceptClick() {
        // A network state of 0 blocks accepting. The user sees a message and nothing is sent or
        // changed.
        if (conferenceActivity.getMainApp().getNetworkMonitor().getState() == 0) {
          String msg = conferenceActivity.getStringRes(R.string.fail_to_connect_net);
          conferenceActivity.showMessage(msg);
          return;
        }

        RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(5);
        pm.setMode((byte) 1);
        conferenceActivity.addTask(pm);
        callManager.setInRtv(true);
        // Accept is disabled after one press so that mode 1 is not sent twice. The volume keys
        // then control the voice-call stream.
        bottomButtons.setAcceptBtnEnable(false);
        conferenceActivity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
      }

      @Override
      public void onFinishClick() {
        RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(5);
        pm.setMode((byte) 3);
        conferenceActivity.addTask(pm);
        // Unlike refuse, finish also clears all call data in the state manager before leaving.
        callManager.setHideAlertWindow(true);
        callManager.cleanAllData();
        conferenceActivity.onBackClicked();
      }
    });
  }

  private void refreshMuteState(boolean flag){
    UserViewData user = conferenceActivity.getMainApp().getUserViewData();
    if (user != null) {
      String key = user.getKey();
      // The user's own entry is found by the user's key in the member list. Badge 3 marks muted
      // and badge 1 marks unmuted. If either the user or the entry is missing, nothing changes.
      ItemBadge userItem = callManager.getMemberList().get(key);
      if (userItem != null) {
        byte state = flag ? (byte) 3 : (byte) 1;
        userItem.setBadge(state);
        listAdapter.sendMessage(userItem.getKey(), 1);
      }
    }
  }

  /**
   * While recording, exactly one timer is running, because any earlier timer is cancelled before a
   * new one is created. It posts message 0 at once and then every 1000 ms. The posting goes
   * through the handler because TimerTask runs off the UI thread.
   */
  private void updateRecordTimer(){
    if (isRecording) {
      if (recordTimer != null) {
        recordTimer.cancel();
      }
      recordTimer = new Timer();
      recordTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          // The handler is null after onReleaseView, so ticks that fire after release are dropped.
          if (handler != null){
            handler.obtainMessage(0).sendToTarget();
          }
        }
      }, 0, 1000);
    } else {
      if (recordTimer != null) {
        recordTimer.cancel();
      }
      recordTimer = null;
    }
  }

  @Override
  public void onResumeView() {
    // In state 1 the screen needs the chat hash key. Without it the screen leaves. With it, it
    // requests object info for that key, which the command-2 listener later uses to fill
    // memberData.
    if (callManager.getRtvState() == 1){
      String key = callManager.getChatHashKey();
      if (TextUtils.isEmpty(key)) {
        conferenceActivity.onBackClicked();
        return;
      }
      ObjectInfoMessage infoPM = ObjectInfoMessage.createWithText(5, key);
      conferenceActivity.addTask(infoPM);

      // Until that reply comes, whatever memberData already holds is shown.
      if (memberData != null) {
        memberData.loadImage(conferenceActivity, headImage);
        nameText.setText(memberData.getLabel());
      }
    }
  }

  @Override
  public void onResume() {
    // Sub-command 22 is queued on every resume, before the base class resumes.
    RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(22);
    activity.addTask(pm);
    super.onResume();
  }

  @Override
  public void onStop() {
    // On stop, the state manager shows its floating window with type 1.
    callManager.showFloatWindow(1);
    super.onStop();
  }

  @Override
  public void attachActivity(BaseActivity _activity){
    // Attaching the same activity again returns early, so listeners, handlers and the permission
    // check are not registered or run twice.
    if (conferenceActivity == _activity){
      return;
    }
    // The cast fails for any activity that is not an RTVConferenceCallingActivity.
    conferenceActivity = (RTVConferenceCallingActivity)_activity;
    callManager = conferenceActivity.getMainApp().getRtvStateMgr();
    // The member list and the speaking states come through the state manager's handlers.
    callManager.registerMsgHandlers(conferenceActivity);
    // The same key is passed to removeListener in onReleaseView.
    callManager.setListener("notify_rtv_calling_list",
            new ConfirmDialogs.DataChangeListener() {
      @Override
      public void onDataChanged(boolean flag) {
        if (listAdapter != null) {
          listAdapter.notifyDataSetChanged();
        }
      }
      @Override
      public void onItemChanged(int operation, int index, String key){
        if (listAdapter != null) {
          listAdapter.sendMessage(key, 1);
        }
      }
    });

    hintController = new TipManager(conferenceActivity, new TipManager.Callback() {
      @Override
      public void onTipShown(int level, String message) {
        // Only level-0 tips are written into hintText. Dismissing any tip hides it with INVISIBLE,
        // so the layout keeps its space.
        if (level == 0 && hintText != null){
          hintText.setVisibility(View.VISIBLE);
          hintText.setText(message);
        }
      }
      @Override
      public void onTipDismissed() {
        if (hintText != null) {
          hintText.setVisibility(View.INVISIBLE);
        }
      }
    });

    stateListener = new StateListener() {
      @Override
      public void onStateChanged(int _oldState, int _newState) {
        AppLogger.logDebug("realTimeVoice" + "  OnStateChange " + " _oldState=" + _oldState + ", _newState=" + _newState);
        if (hintController == null){
          return;
        }
        // Network state 0 shows preset tip 1, and network state 3 dismisses the persistent tip.
        // Other states change nothing.
        if (_newState == 0) {
          hintController.createPresetTip(1).show();
        } else if (_newState == 3){
          hintController.dismissPersistent();
        }
      }
    };

    // what 0: blink the record dot; what 1: permission check result in arg1
    handler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        switch (msg.what){
          case 0:
            // One blink lights the dot at full alpha and hides it 300 ms later. With the 1000 ms
            // timer, the dot is visible for 300 ms of each second.
            callHintText.setCompoundDrawablePadding(15);
            dotDrawable.setAlpha(255);
            callHintText.setCompoundDrawablesWithIntrinsicBounds(dotDrawable, null, null ,null);
            callHintText.postDelayed(new Runnable() {
              @Override
              public void run() {
                dotDrawable.setAlpha(0);
                callHintText.setCompoundDrawablesWithIntrinsicBounds(dotDrawable, null, null ,null);
              }
            }, 300);
            break;

          case 1:
            // conferenceActivity is null after onReleaseView, so a permission result that arrives
            // late is ignored.
            if (conferenceActivity == null){
              return false;
            }
            switch (msg.arg1){
              // arg1 == 2 is a failed permission check and goes to the exit dialog. The mode is
              // then set to msg.what, which is 1 in this branch.
              case 2:
                handleRemoteExit();
                callManager.setMode(msg.what);
                break;

              case 1:
                // In state 0 this sends member operation 1 with every key currently in the member
                // list. In state 1 it sends the operation with a null list. In other states
                // nothing is sent, but the buttons are still enabled.
                if (callManager.getRtvState() == 0) {
                  ArrayList list = new ArrayList<>(callManager.getMemberList().keys());
                  callManager.sendMemberOpCmd(conferenceActivity, 1, 0, list);
                } else if (callManager.getRtvState() == 1) {
                  callManager.sendMemberOpCmd(conferenceActivity, 1, 1, null);
                }
                bottomButtons.setAllBtnEnable(true);
                callManager.setMode(msg.what);
                break;
            }
            break;
        }
        return false;
      }
    });

    // Passed to removeListener in onReleaseView before conferenceActivity is set to null.
    conferenceActivity.getMainApp().getNetworkMonitor().addListener(stateListener);
    // State 2 skips the permission check, and so does any mode other than 2, because
    // checkPermission returns early for those.
    if (callManager.getRtvState() != 2) {
      checkPermission();
    }

    if (callManager.getRtvState() == 1 && memberData == null){
      String key = callManager.getChatHashKey();
      memberData = new SettingItem(key);
    }
    // The base attach runs last, after every field it might use has been set.
    super.attachActivity(_activity);
  }

  private void updateViewVisibility() {
    // State 1 shows the single-person layout: head image and name, with the grid hidden and button
    // layout 1. State 2 also shows the signal icon and hint.
    headImage.setVisibility(callManager.getRtvState() == 1 ? View.VISIBLE : View.GONE);
    callingGrid.setVisibility(callManager.getRtvState() == 1 ? View.GONE : View.VISIBLE);
    nameText.setVisibility(callManager.getRtvState() == 1 ? View.VISIBLE : View.GONE);
    bottomButtons.setLayoutMode(callManager.getRtvState() == 1 ? 1 : 0);
    signalImage.setVisibility(callManager.getRtvState() == 2 ? View.VISIBLE : View.GONE);
    signalHintText.setVisibility(callManager.getRtvState() == 2 ? View.VISIBLE : View.GONE);
    hintText.setVisibility(View.INVISIBLE);

    // States other than 0, 1 and 2 keep whatever hint text was there before.
    switch(callManager.getRtvState()) {
      case 1:
        callHintText.setText(R.string.invite_you_join_rtv_meeting);
        break;

      case 2:
        callHintText.setText(R.string.rtv_connecting);
        break;

      case 0:
        callHintText.setText(R.string.wait_other_join_conference);
        break;
    }
  }

  private void checkPermission() {
    // Setting mode to 0 before the check starts makes any further call return early while the
    // result is pending.
    if (callManager.getMode() != 2) {
      return;
    }
    callManager.setMode(0);
    long size = conferenceActivity.getMainApp().getPathConfig().getAvailableSpace();
    AppLogger.logDebug("realTimeVoice" + " rtv checkPermission _freeSize = " + size);
    // With at least 1024 units of free space, the asynchronous check runs and maps its result to
    // arg1 1 (passed) or 2 (failed). With less space, arg1 1 is posted directly, skipping the
    // check.
    if (size >= 1024) {
      callManager.checkPermission(conferenceActivity, new RTVStateMgr.ResultCallback() {
        @Override
        public void onCheckResult(boolean flag) {
          if (handler != null) {
            int mode = flag ? 1 : 2;
            handler.obtainMessage(1, mode, 0).sendToTarget();
          }
        }
      });
    } else {
      // Unlike the callback path, this line does not check the handler for null. It relies on
      // attachActivity having created the handler earlier.
      handler.obtainMessage(1, 1, 0).sendToTarget();
    }
  }

  private void handleRemoteExit(){
    // Handles a permission result of false by sending sub-command 5: mode 2 in state 2 and mode 3
    // in state 1. In both cases all data is then cleared. A result of true clears data only in
    // state 0. The screen leaves in every case.
    callManager.showRecordPermissionDialog(conferenceActivity, new RTVStateMgr.PermissionCallback() {
      @Override
      public void onResult(boolean flag) {
        if (!flag) {
          if (callManager.getRtvState() == 2) {
            RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(5);
            pm.setMode((byte) 2);
            conferenceActivity.addTask(pm);
          } else if (callManager.getRtvState() == 1) {
            RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(5);
            pm.setMode((byte) 3);
            conferenceActivity.addTask(pm);
          }
          callManager.cleanAllData();
        } else {
          if (callManager.getRtvState() == 0) {
            callManager.cleanAllData();
          }
        }
        conferenceActivity.onBackClicked();
      }
    });
  }

  /**
   * Maps a signal level to an icon: 0–5 gives state1, 6–12 gives state2 (12 matches this branch
   * first), and 13–20 gives state3. Negative levels or levels above 20 keep the state1 default.
   * For example, level 15 shows rtv_state3.
   */
  private void getHeadLoader(int level) {
    int resID = R.drawable.rtv_state1;
    if (level >= 0 && level < 6) {
      resID = R.drawable.rtv_state1;
    } else if (level >= 6 && level <= 12){
      resID = R.drawable.rtv_state2;
    } else if (level >= 12 && level <= 20){
      resID = R.drawable.rtv_state3;
    }
    signalImage.setImageResource(resID);
  }
  @Override
  public void onReleaseView(){
    if (stateListener != null){
      // This runs before conferenceActivity is set to null, because it needs the activity to reach
      // the network monitor.
      conferenceActivity.getMainApp().getNetworkMonitor().removeListener(stateListener);
      stateListener = null;
    }
    conferenceActivity = null;
    callManager.removeListener("notify_rtv_calling_list");
    listAdapter.release();
    // Setting the handler to null drops timer ticks and permission results that arrive after
    // release. The timer itself is cancelled next.
    handler = null;
    if (recordTimer != null) {
      recordTimer.cancel();
      recordTimer = null;
    }
    if (hintController != null) {
      hintController.release();
      hintController = null;
    }
    super.onReleaseView();
  }

  @Override
  protected void registerCallbacks() {
    // Command 14 carries real-time-voice sub-commands from the other side and from the service.
    conferenceActivity.registerHandler(14, new CmdRouter.CmdListener() {
      @Override
      public void onMessage(Message message) {
        RealTimeVoicePM pm = RealTimeVoicePM.fromBundle(message.getData());
        int cmd = pm.getSubCMD();

        switch (cmd){
          case 2:
            // On call end, the feedback screen opens only if the user-setting flag is set and a
            // caller name was received. Data is cleared and the activity closes either way.
            if (conferenceActivity.getMainApp().isUserSettingFlagFour()
                    && !TextUtils.isEmpty(callerName)) {
              ActivitySwitcher.switchToRTVFeedback(conferenceActivity,
                      1,
                      callerName);
            }
            callManager.cleanAllData();
            conferenceActivity.closeActivity();
            break;

          case 7:
            // Moves the manager from state 1 to state 2 and redraws the layout, which shows the
            // connecting text and the signal icon.
            conferenceActivity.getMainApp().getRtvStateMgr().setRTVState(1, 2);
            updateViewVisibility();
            break;

          case 8:
            handleRemoteExit();
            break;

          case 9:
            String remind = pm.getLabel();
            // An empty or null label clears the persistent tip. Any other label is shown as a
            // message and raises preset tip 0.
            if (remind == null || remind.equals("")) {
              hintController.dismissPersistent();
            } else {
              conferenceActivity.showMessage(remind);
              hintController.createPresetTip(0).show();
            }
            break;

          case 35:
            // Recording stopped elsewhere, so the local flag, the blink timer and the button are
            // reset to match.
            isRecording = false;
            updateRecordTimer();
            bottomButtons.setIsRecordPress(isRecording);
            break;

          case 10:
            // A full state sync: mute comes from the second flag and mic from the first. Recording
            // counts as on whenever the summary is non-empty.
            isMuted = pm.isSecondFlag();
            isMicOn = pm.isFirstFlag();
            bottomButtons.setIsMutePress(isMuted);
            bottomButtons.setIsMicPress(isMicOn);
            refreshMuteState(isMuted);
            isRecording = !TextUtils.isEmpty(pm.getSummary());
            updateRecordTimer();
            bottomButtons.setIsRecordPress(isRecording);
            break;
        }
      }
    });

    conferenceActivity.registerHandler(42, new CmdRouter.CmdListener() {
      @Override
      public void onMessage(Message message) {
        SpeakingPM speakingPM = SpeakingPM.fromBundle(message.getData());
        int cmd = speakingPM.getSubCMD();
        switch (cmd){
          case 0:
            // Signal levels are drawn only while connecting (state 2). They are ignored otherwise.
            if (callManager.getRtvState() == 2) {
              int level = speakingPM.getValueThree();
              getHeadLoader(level);
            }
            break;

          case 1:
            callerName = speakingPM.getToken();
            callHintText.setText(callerName);
            break;

          case 2:
            int count = speakingPM.getSpeakingNumber();
            for (int i = 0; i  < count; i++) {
              // Each speaking uid is turned into a member key of type 0 and marked with adapter
              // message type 2.
              String key = ChatTarget.makeHashKey(0, speakingPM.getSpeakingUid(i));
              if (listAdapter != null) {
                listAdapter.sendMessage(key, 2);
              }
            }
            break;
        }
      }
    });

    conferenceActivity.registerHandler(2, new CmdRouter.CmdListener() {
      @Override
      public void onMessage(Message message) {
        ObjectInfoMessage infoPM = ObjectInfoMessage.fromBundle(message.getData());
        int subCMD = infoPM.getSubCMD();
        // The entry count comes from getLevel. The loop stops at the first entry whose key matches
        // memberData. Only sub-command 3 copies that entry's fields, marks it selected and reloads
        // the head image and name.
        int count = infoPM.getLevel();
        for (int i = 0; i < count; i++) {
          String key = infoPM.getText(i);
          if (memberData != null && memberData.getKey().equals(key)) {
            if (subCMD == 3) {
              memberData.setLabel(infoPM.getTitle(i));
              memberData.setCustomText(infoPM.getRemark(i));
              memberData.setUrl(infoPM.getUrl(i));
              memberData.setTitle(infoPM.getImageUrl(i));
              memberData.setMemo(infoPM.getIconUrl(i));
              memberData.setLabel2(infoPM.getName(i));
              memberData.setPosition(infoPM.getOrder(i));
              memberData.setSelected(true);
              memberData.loadImage(conferenceActivity, headImage);
              nameText.setText(memberData.getLabelValue());
            }
            break;
          }
        }
      }
    });
  }
}
