/*
 * Hosts the short voice-recording panel: it shows an AudioRecordingView, drives a RecordEngine,
 * and switches its buttons through the recording, review, voice-to-text and send states.
 * startRecord checks storage and network, creates the engine and starts both the engine and the
 * waveform; the waveform's per-second callback drives the countdown and ends recording at 60
 * seconds. The engine calls back through onFinish, onError and onAudioData. Audio data is wrapped
 * in a RecordQueryMessage and queued on the hosting activity, and the text result arrives through
 * the ChatView path callback, which fills the editable text field. Outward events go to
 * RecordingLayoutListener, and stopRecord or release tear the engine down.
 */
package com.selnotec.main.widget.RecordTranslate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.messaging.ToastHelper;
import com.selnotec.main.misc.audio.AudioPlayer2;
import com.selnotec.main.processPM.RecordQueryMessage;
import com.selnotec.main.view.ChatView;
import com.selnotec.main.widget.AnimationHelper;
import com.selnotec.main.widget.RecordTranslate.callback.RecordEngine;
import com.selnotec.main.widget.RecordTranslate.callback.RecordEngineCallback;
import com.selnotec.main.widget.RecordTranslate.engine.AndroidRecordEngine;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//短期录音
public class RecordingLayout extends RelativeLayout implements RecordEngineCallback {

    /**
     * Set to null by release; onError treats the null as a sign that the layout was released.
     */
    private AudioRecordingView recordingView;

    private TextView timeTv,sendTv,retryTv
            ,cancelTv,voiceToTextTv,sendVoiceTv,sendTextTv,editTv;
    private ProgressBar loadingBar;
    private EditText hintEditText;

    /**
     * Kept so that a second permission error while the dialog is showing does not open another
     * one.
     */
    private CommonDialog dialog = null;
    private RecordingLayoutListener listener = null;
    /**
     * Non-null from startRecord until reset; while it exists, startRecord does not start a second
     * session.
     */
    private RecordEngine recorder;
    /**
     * Updated only from the waveform's second callback, so it counts seconds of waveform time.
     */
    private int recordSeconds = 0;  //已经录音的时长
    /**
     * Holds a finished recording's path when no listener is set; only onError clears it, deleting
     * its file.
     */
    private String pendingPath = null;
    private Context context;

    public RecordingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Children are inflated into this layout itself, which is what lets the findViewById calls
        // below find them.
        if(inflater!=null) {
            inflater.inflate(R.layout.record_menu_expand,this);
        }

        timeTv = (TextView) findViewById(R.id.timeTv);
        hintEditText = (EditText) findViewById(R.id.hintTv);
        sendTv = (TextView) findViewById(R.id.sendTv);
        retryTv = (TextView) findViewById(R.id.retryTv);
        cancelTv = (TextView) findViewById(R.id.cancelTv);
        recordingView = (AudioRecordingView) findViewById(R.id.recordingLayout);

        voiceToTextTv = (TextView) findViewById(R.id.voiceToTextTv);
        sendVoiceTv = (TextView) findViewById(R.id.sendVoiceTv);
        sendTextTv = (TextView) findViewById(R.id.sendTextTv);
        editTv = (TextView) findViewById(R.id.editTv);
        loadingBar = (ProgressBar) findViewById(R.id.record_loading);
        initViews();
    }

    //开始录音
    public void startRecord() {
        // Refuses to start when available storage is below 1024, in the units getAvailableSpace
        // reports.
        if (MainApp.getInstance().getPathConfig().getAvailableSpace() < 1024L) {
            ToastHelper.showMessageRes(MainApp.getInstance(),R.string.not_enough_space_for_audio);
            return;
        }

        // Without a network the method returns silently, with no message shown.
        if (!MainApp.getInstance().isNetworkConnected()) {
            return;
        }

        // A live recorder means a session is already open, so repeated calls neither animate in
        // nor notify again.
        if (recorder == null) {
            AnimationHelper.animateIn(context,this,null);
            if (listener != null) {
                listener.onRecordingChanged(true);
            }

            recorder = new AndroidRecordEngine();
            // This layout is the engine's callback, so onFinish, onError and onAudioData come back
            // here.
            recorder.init(context,this);
            startTranslate();
        }
    }

    public void stopRecord() {
        AnimationHelper.animateOut(context,this,null);
        if (listener != null) {
            listener.onRecordingChanged(false);
        }
        // reset releases and clears the recorder, so the next startRecord opens a fresh session.
        reset();
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    private void initViews() {
        //设置监听
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            @SuppressLint("NonConstantResourceId")
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.sendTv:
                        // Tapping done swaps the done button for the voice-to-text and send-voice
                        // choices, then stops recording.
                        timeTv.setVisibility(GONE);
                        sendTv.setVisibility(View.GONE);

                        voiceToTextTv.setVisibility(VISIBLE);
                        sendVoiceTv.setVisibility(VISIBLE);

                        finishRecord();
                        break;
                    case R.id.voiceToTextTv:
                        voiceToText();
                        // The spinner is hidden again only by the path callback, when result is
                        // 0 or the response cannot be read.
                        loadingBar.setVisibility(VISIBLE);
                        break;
                    case R.id.sendVoiceTv:
                        sendVoice();
                        break;
                    case R.id.sendTextTv:
                        String text = hintEditText.getText().toString();
                        // Empty text only shows a toast; the panel stays as it is.
                        if(TextUtils.isEmpty(text))
                        {
                            Toast.makeText(MainApp.getInstance().getApplicationContext(), "文字不能为空", Toast.LENGTH_SHORT).show();
                        }else{
                            onTextSubmit(text);
                        }
                        break;
                    case R.id.retryTv:
                        //重新录
                        startTranslate();
                        break;
                    case R.id.cancelTv:
                        if(listener != null) {
                            // Cancel only notifies the listener; nothing here stops the recording.
                            listener.onCancel();
                        }
                        break;
                }
            }
        };

        sendTv.setOnClickListener(clickListener);
        retryTv.setOnClickListener(clickListener);
        cancelTv.setOnClickListener(clickListener);
        voiceToTextTv.setOnClickListener(clickListener);
        sendVoiceTv.setOnClickListener(clickListener);
        sendTextTv.setOnClickListener(clickListener);

        recordingView.setRecordingUpdateCallback(new AudioRecordingView.RecordingUpdateCallback() {
            @Override
            public void onSecondChanged(int second) {
                recordSeconds = second;
                // The countdown appears after 50 seconds, e.g. at second 55 the hint shows 60 - 55
                // = 5.
                if(recordSeconds > 50) {
                    timeTv.setVisibility(VISIBLE);
                    String recordTimeHint = String.format(context.getResources().getString(R.string.record_time_hint),
                            60 - recordSeconds);
                    timeTv.setText(recordTimeHint);
                }

                // The 60-second cap is fixed here, separate from the view's duration attribute;
                // with the default 60 s and 2 slots per second, second 60 arrives as the slot
                // index passes the last slot.
                if(recordSeconds >= 60) {
                    //停止录音
                    finishRecord();
                    // The posted click runs the done-button branch on a later UI pass, swapping
                    // the buttons as a tap would and calling finishRecord again.
                    sendTv.post(new Runnable() {
                        @Override
                        public void run() {
                            sendTv.performClick();
                        }
                    });
                }
            }

            @Override
            public void onDotChanged(int dot) {
                if(recorder != null) {
                    // The new slot's height comes from the engine's current volume, which the view
                    // clamps to 0.5..10.
                    recordingView.setDotAmplitude(dot, recorder.getVolume());
                }
            }
        });

        hintEditText.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String waringText = context.getResources().getString(R.string.type_max_num)+"500"+
                        context.getResources().getString(R.string.max_word);
                // Text over 500 characters is cut back to 500; the setText re-enters this watcher
                // with exactly 500 characters, so it does not loop.
                if(editable.toString().length() > 500){
                    ToastHelper.showMessage(MainApp.getInstance(),waringText);
                    hintEditText.setText(editable.toString().substring(0, 500));
                }
            }

        });

        //设置录音翻译回调
        ChatView.registerPathCallback(new ChatView.PathCallback() {
            @Override
            public void onPath(String response) {
                try {
                    // Expected shape: result, desc, and a data object with code, msg and text; a
                    // missing key throws and lands in the catch, which hides the spinner and shows retry.
                    JSONObject json = new JSONObject(response);
                    int result = json.getInt("result");
                    String desc = json.getString("desc");
                    JSONObject ret = json.getJSONObject("data");
                    // Only result 0 changes the panel; any other result shows a toast and leaves
                    // the spinner and buttons as they were.
                    if (result == 0) {
                        if (ret != null) {
                            // View changes are posted so they run on the UI thread, whichever
                            // thread delivered the response.
                            loadingBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingBar.setVisibility(INVISIBLE);
                                }
                            });

                            voiceToTextTv.post(new Runnable() {
                                @Override
                                public void run() {
                                    voiceToTextTv.setVisibility(GONE);
                                }
                            });

                            recordingView.post(new Runnable() {
                                @Override
                                public void run() {
                                    recordingView.setVisibility(GONE);
                                }
                            });

                            int code = ret.getInt("code");
                            String msg = ret.getString("msg");
                            final String text = ret.getString("text");
                            // Code 200000 is success: the recognised text goes into the field,
                            // which becomes editable, and send-text appears. Any other code shows
                            // the failure label and retry.
                            if(code==200000) {
                                //成功
                                hintEditText.post(new Runnable() {
                                    @SuppressLint("SetTextI18n")
                                    @Override
                                    public void run() {
                                        hintEditText.setText(text);
                                        hintEditText.setEnabled(true);
                                        hintEditText.setFocusable(true);
                                        hintEditText.setFocusableInTouchMode(true);
                                    }
                                });

                                sendTextTv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendTextTv.setVisibility(VISIBLE);
                                    }
                                });

                                editTv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        editTv.setVisibility(VISIBLE);
                                    }
                                });
                            }else{
                                editTv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        editTv.setVisibility(VISIBLE);
                                        editTv.setText("转文字失败");
                                        editTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.translate_fail, 0, 0, 0);
                                        editTv.setCompoundDrawablePadding(20);
                                    }
                                });

                                retryTv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        retryTv.setVisibility(VISIBLE);
                                    }
                                });
                            }
                        }
                    } else {
                        //服务器异常
                        Toast.makeText(MainApp.getInstance().getApplicationContext(), "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any parse failure, such as a missing key or a response that is not JSON,
                    // hides the spinner and offers retry.
                    e.printStackTrace();
                    loadingBar.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingBar.setVisibility(INVISIBLE);
                            retryTv.setVisibility(VISIBLE);
                        }
                    });
                }
            }
        });
    }

    public void finishRecord() {
        // recordSeconds reaches 1 only after dotsPerSecond slots, so stopping within the first
        // second tears the whole session down instead of keeping it for review.
        if (recordSeconds < 1) {
            ToastHelper.showMessageRes(MainApp.getInstance(),R.string.record_duration_too_short);
            stopRecord();
        } else {
            if (recordingView != null) {
                // Freezes the waveform and stops the engine but keeps it, so sendVoice and
                // voiceToText can still use the recording.
                recordingView.stopRecording();
            }
            if (recorder != null) {
                recorder.stop();
            }
        }
    }

    //发送录音
    public void sendVoice() {
        // Does nothing once reset has cleared the recorder.
        if (recorder != null) {
            recorder.finishRecording();
        }
    }

    //转文字
    public void voiceToText() {
        // Does nothing once reset has cleared the recorder.
        if(recorder != null) {
            recorder.sendAudio();
        }
    }

    private void reset() {
        AppLogger.logTrace("mirror_zh", "RecordingLayout:onDestroy:234:");
        // Clears session data and the engine; button visibility is left as is and is set again by
        // showSendingState on the next start.
        recordSeconds = 0;
        hintEditText.setText("");
        hintEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        timeTv.setVisibility(GONE);
        if (recorder != null) {
            // Nulling the recorder is what lets startRecord create a new one.
            recorder.release();
            recorder = null;
        }

        if(recordingView != null) {
            recordingView.stopRecording();
        }
    }

    public void release() {
        // After this the layout cannot record again, because the waveform view is gone, and
        // onError ignores later engine errors.
        reset();

        if(recordingView != null) {
            recordingView.release();
            recordingView = null;
        }
    }

    //将页面置为最初始状态
    private void showSendingState() {
        // Sets the panel up for an active recording: only the waveform and done button show, and
        // the text field is cleared and locked until a transcript arrives.
        loadingBar.setVisibility(INVISIBLE);
        timeTv.setVisibility(GONE);
        voiceToTextTv.setVisibility(GONE);
        sendVoiceTv.setVisibility(GONE);
        sendTextTv.setVisibility(GONE);
        retryTv.setVisibility(GONE);
        editTv.setVisibility(INVISIBLE);
        recordingView.setVisibility(VISIBLE);

        sendTv.setVisibility(View.VISIBLE);
        hintEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        hintEditText.setEnabled(false);
        hintEditText.setFocusable(false);
        hintEditText.setFocusableInTouchMode(false);
        hintEditText.setText("");
        sendTv.setText(R.string.speak_done);
    }

    public void setListener(RecordingLayoutListener listener) {
        this.listener = listener;
    }

    //用程序控制，开始是时转文字录音
    private void startTranslate() {
        showSendingState();
        recordingView.startRecording();

        // instanceof is false for a null recorder, so this also guards the retry path after a
        // reset.
        if(recorder instanceof AndroidRecordEngine) {
            recorder.start(AudioPlayer2.getAudioRecordPath());
        }
    }

    //-----------------------RecordEngineCallback-----------------------------------------------
    @Override
    public void onFinish(String path) {
        AppLogger.logTrace("mirror_zh", "RecordingLayout:getRecord:306:path" + path);
        // The listener gets an empty translation text along with the path.
        if(listener != null) {
            listener.onRecordResult("", path);
        }
        else {
            pendingPath = path;
        }
    }


    @Override
    public void onError(int errorCode) {
        // A released layout ignores engine errors.
        if(recordingView == null) {
            return;
        }

        // Error code 1 shows the no-permission dialog; other codes go straight to the cleanup
        // below.
        if(errorCode == 1) {
            //无权限
            final BaseActivity activity = MainApp.getInstance()
                    .getActivityStackManager().getTopActivity();
            // With no top activity the method returns here, before the file cleanup and stopRecord
            // below.
            if(activity == null) {
                return;
            }

            // A new dialog is built only if none is showing, so repeated errors don't stack
            // dialogs.
            if(dialog == null || !dialog.isShowing()) {
                dialog = new CommonDialog.Builder(activity)
                        .setCancelType(0)
                        .setMessageRes(R.string.has_no_permission_to_record)
                        .setConfirmButtonRes(R.string.settings, new CommonDialog.ButtonClickListener(){

                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                // Both buttons return true; this confirm button opens the system
                                // settings screen.
                                Intent localIntent = new Intent("android.settings.SETTINGS"); //设置
                                activity.startActivity(localIntent);
                                return true;
                            }
                        })
                        .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                return true;
                            }
                        }).show();
            }
        }
        // The pending recording is discarded on any error that reaches this point.
        FileUtil.deleteFile(pendingPath);
        pendingPath = null;

        // stopRecord is posted to the view's queue rather than called directly, so the teardown
        // and its animation run on the UI thread after this callback returns.
        post(new Runnable() {
            @Override
            public void run() {
                stopRecord();
            }
        });
    }

    @Override
    //分包发送语音数据
    public void onAudioData(String audioBase64) {
        RecordQueryMessage recordQueryMessage;
        Map<String, Object> packetData = new HashMap<String, Object>();
        // total_num is the length divided by 32760, rounded up: 70000 characters gives 2.14, so 3;
        // 65520 gives exactly 2; an empty string gives 0.
        long audioLen = audioBase64.length();
        int totalNum = (int) audioLen / 32760;
        float exactNum = (float) audioLen/32760;
        if(exactNum > totalNum){
            totalNum = totalNum + 1;
        }

        packetData.put("total_num", totalNum);
        // Rate and format are fixed values here, not read from audioBase64.
        packetData.put("audio_rate", 8000);         //audio_rate音频采样率
        packetData.put("audio_format", "amr");      //audio_format音频格式

        Gson gson = new Gson();
        String packetJson = gson.toJson(packetData);
        // The message carries the whole Base64 string, the packet count and the JSON with
        // total_num, rate and format; the constructor's context must be a BaseActivity, or the
        // cast below throws.
        recordQueryMessage = RecordQueryMessage.create();
        recordQueryMessage.setJsonString(packetJson);
        recordQueryMessage.setContentRecord(audioBase64);
        recordQueryMessage.setTotalNumber(totalNum);
        ((BaseActivity)context).addTask(recordQueryMessage);
    }

    void onTextSubmit(String text) {
        // Dropped silently when no listener is set.
        if(listener != null) {
            listener.onSendText(text);
        }
    }

    public interface RecordingLayoutListener {
        //录音状态改变
        void onRecordingChanged(boolean recording);
        //发送语音
        void onRecordResult(String translateText, String path);
        //发送文字
        void onSendText(String text);
        //点击取消
        void onCancel();
    }
}
