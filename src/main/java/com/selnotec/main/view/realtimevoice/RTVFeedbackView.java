/*
 * Shows a rating form after a voice or video call and turns the answers into a text report. The
 * host calls setCallTime and setType before the view is created, because onCreateView shows the
 * call time and picks the option labels from them. Rating changes decide which options, text box
 * and buttons are visible. Commit, or the never-show link after a rating, builds the report and
 * either writes it to a daily local file or queues it as a request, depending on network state.
 * onReleaseView drops widget references and stops the wave animation.
 */
package com.selnotec.main.view.realtimevoice;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.realtimevoice.RTVFeedbackActivity;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.NetWorkStateMgr;
import com.selnotec.main.misc.VersionUtil;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.WaveView;
import com.selnotec.main.widget.WaveAnimator;

import java.io.File;
import java.util.Date;

public class RTVFeedbackView extends BaseView implements View.OnClickListener {

	private RatingBar ratingBar;
	private TextView timeText;
	private TextView describeText;
	private Button closeButton;
	private EditText adviceEdit;
	private CheckBox option1Box;
	private CheckBox option2Box;
	private CheckBox option3Box;
	private CheckBox option4Box;
	private Button commitButton;
	private TextView neverShowText;
	private LinearLayout feedbackLayout;
	private LinearLayout checkbox1Layout;
	private LinearLayout checkbox2Layout;
	
	private BaseActivity activity;
	private WaveAnimator waveController = null;

	/**
	 * Star count rounded to an int; 0 means nothing has been rated yet, which hides the commit
	 * button.
	 */
	private int rating = 0;         //评分
	private String callTime = "";   //通话时间
	/**
	 * Set through setType, where 2 means video and any other value means voice; it is sent as the
	 * segment count of the feedback request.
	 */
	private int type = 1;    //呼叫类型
	private boolean isVideo = false; //视频
	

	/**
	 * Only records the layout resource; the widgets are looked up later in onCreateView.
	 */
	public RTVFeedbackView() {
		setLayoutRes(R.layout.rtv_feedback_view);
	}

	/**
	 * The activity is attached at once so string lookup, task queuing and closing work through it.
	 */
	public static RTVFeedbackView create(RTVFeedbackActivity parentActivity) {
		RTVFeedbackView pThis = new RTVFeedbackView();
		pThis.attachActivity(parentActivity);
		return pThis;
	}

	@Override
	public void attachActivity(BaseActivity newActivity) {
		super.attachActivity(newActivity);
		// A separate reference kept for this view's own calls; onReleaseView clears it.
		activity = newActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		feedbackLayout = (LinearLayout)rootView.findViewById(R.id.voiceFeedbackLl);
		timeText = (TextView)rootView.findViewById(R.id.voiceTimeTv);
		describeText = (TextView)rootView.findViewById(R.id.voiceDescribeTv);
		ratingBar = (RatingBar)rootView.findViewById(R.id.voiceRatingRb);
		checkbox1Layout =(LinearLayout)rootView.findViewById(R.id.voiceCheckbox1Ll);
		option1Box = (CheckBox)rootView.findViewById(R.id.option1Cb);
		option2Box = (CheckBox)rootView.findViewById(R.id.option2Cb);
		checkbox2Layout =(LinearLayout)rootView.findViewById(R.id.voiceCheckbox2Ll);
		option3Box = ((CheckBox)rootView.findViewById(R.id.option3Cb));
		option4Box = ((CheckBox)rootView.findViewById(R.id.option4Cb));
		adviceEdit = (EditText)rootView.findViewById(R.id.voiceQuestionAdviceEt);
		closeButton = (Button) rootView.findViewById(R.id.voiceCloseBtn);
		commitButton = (Button) rootView.findViewById(R.id.voiceCommitBtn);
		neverShowText = (TextView) rootView.findViewById(R.id.neverShowTv);
		
		// Shows whatever callTime holds at this moment, so setCallTime called after creation is
		// not displayed.
		timeText.setText(callTime);

		waveController = new WaveAnimator((WaveView) rootView.findViewById(R.id.waveView));
		waveController.start();
		// Reads isVideo, so setType has to come before view creation or the voice labels are used.
		updateOptionTexts();
		bindListeners();

		return rootView;
	}


	// 根据类型刷新界面
	private void updateOptionTexts() {

		// 质量选项
		final int[] optionIds = {
				isVideo ? R.string.vfb_intermittent: R.string.vfb_noisy,
				isVideo ? R.string.vfb_action_freeze: R.string.vfb_intermittent,
				isVideo ? R.string.vfb_sound_no_synchronize_with_action:R.string.vfb_small,
				isVideo ? R.string.vfb_action_blurry: R.string.vfb_distortion };
		// The labels follow the call type. A voice call gives noisy, intermittent, small and
		// distortion. A video call gives intermittent, action freeze, sound out of sync and blurry
		// action.
		option1Box.setText(activity.getStringRes(optionIds[0]));
		option2Box.setText(activity.getStringRes(optionIds[1]));
		option3Box.setText(activity.getStringRes(optionIds[2]));
		option4Box.setText(activity.getStringRes(optionIds[3]));
		
	}

	// 绑定监听
	@SuppressLint("ClickableViewAccessibility")
	private void bindListeners() {

		option1Box.setOnClickListener(this);
		option2Box.setOnClickListener(this);
		option3Box.setOnClickListener(this);
		option4Box.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		neverShowText.setOnClickListener(this);
		
		// Touching the form background hides the keyboard and pulls focus off the text box so its
		// hint returns; returning false leaves the touch unconsumed.
		feedbackLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				activity.closeSoftInput(adviceEdit);
				feedbackLayout.requestFocus();
				feedbackLayout.requestFocusFromTouch();
				return false;
			}
		});
		
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Math.round maps half stars upward, so 2.5 becomes 3 and 0.4 becomes 0.
				RTVFeedbackView.this.rating = Math.round(rating);
				if (RTVFeedbackView.this.rating > 0) {
					// With 5 stars, a rating of 3 shows the options, the question text and the
					// text box. A rating of 5 hides them and shows the other description.
					boolean isThrough = RTVFeedbackView.this.rating < ratingBar.getNumStars();
					option2Box.setVisibility(isThrough ? View.VISIBLE : View.INVISIBLE);
					checkbox1Layout.setVisibility(isThrough ? View.VISIBLE : View.INVISIBLE);
					checkbox2Layout.setVisibility(isThrough ? View.VISIBLE : View.INVISIBLE);
					describeText.setText(isThrough ? activity.getStringRes(R.string.vfb_voice_describe_question) : activity.getStringRes(R.string.vfb_voice_keep_fighting));
					adviceEdit.setVisibility(isThrough ? View.VISIBLE : View.INVISIBLE);
					describeText.setVisibility(View.VISIBLE);
					closeButton.setVisibility(View.GONE);
					commitButton.setVisibility(View.VISIBLE);
				} else {
					// A rating back to 0 leaves only the close button, so nothing can be
					// committed.
					describeText.setVisibility(View.GONE);
					closeButton.setVisibility(View.VISIBLE);
					commitButton.setVisibility(View.GONE);
				}
				// Moves focus to the rating bar so the keyboard closes after each rating change.
				if (adviceEdit.isFocusable()) {
					activity.closeSoftInput(adviceEdit);
					ratingBar.requestFocus();
					ratingBar.requestFocusFromTouch();
				}
			}
		});
		
		adviceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 点击editText的时候，hint值消失，失去焦点后，hint重新显示
				EditText edit = (EditText)v;
				if (hasFocus) {
					// The hint is saved in the view tag on focus gain and read back from it on
					// focus loss.
					v.setTag(edit.getHint().toString());
					edit.setHint("");
				} else {
					edit.setHint(v.getTag().toString());
				}
			}
			
		});
	}

	// click listener
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voiceCloseBtn:
			activity.closeActivity();
			break;
		case R.id.voiceCommitBtn: {
			// Submitting comes before closing because it still reads the widgets, which are
			// cleared on release.
			submitFeedback();
			activity.closeActivity();
		}
		break;
		case R.id.option1Cb:
		case R.id.option2Cb:
		case R.id.option3Cb:
		case R.id.option4Cb: {
			// Ticking an option closes the keyboard by moving focus to the clicked checkbox.
			if (adviceEdit.isFocusable()) {
				activity.closeSoftInput(adviceEdit);
				v.requestFocus();
				v.requestFocusFromTouch();
			}

		}
		break;
		case R.id.neverShowTv: {
			// 不再显示调查功能
			SettingsProcessMessage pm = SettingsProcessMessage.create(0);
			// Setting index 10 is sent for video calls and 9 for voice calls. The value is the
			// inverse of the current app flag, so the stored setting is toggled.
			pm.setIntArray(new int[] { isVideo ? 10 : 9 });
			if (isVideo) {
				pm.setOption10(!MainApp.getInstance().isUserSettingFlagFive());
			} else {
				pm.setOption9(!MainApp.getInstance().isUserSettingFlagFour());
			}
			activity.addTask(pm);
			// The report is sent only when a rating exists; otherwise the screen just closes.
			if (RTVFeedbackView.this.rating > 0) {
				submitFeedback();
			}
			activity.closeActivity();
			break;
		}
		}
	}

	// submit
	private void submitFeedback() {

		// A full-star rating sends and stores nothing, yet the success message below is still
		// shown.
		if (rating == ratingBar.getNumStars()) {
			;
		} else {
			// 状态不为3时写入本地文件，否则发送请求
			if (activity.getMainApp().getNetworkMonitor().getState() != 3) {
				String dir = activity.getMainApp().getPathConfig().getDirPath("LOG_FEEDBACK");
				// Century plus two-digit year form a four-digit year, so the name holds the day in
				// year-month-day form. Elapsed seconds are multiplied by 1000 because Date takes
				// milliseconds.
				String fileName = String.format("voice_%1$tC%1$ty-%1$tm-%1$td.txt", new Date(TimeUtil.getElapsedSeconds() * 1000L));
				// The directory is created if needed before the file is written.
				FileManager.ensureDirExists(dir);
				FileUtil.writeTextFile(new File(dir, fileName).getAbsolutePath(), buildFeedbackContent());
			} else {
				submitLogRequest();
			}
		}
		// 成功提交log提示
		activity.showMessageRes(R.string.success_to_submit);

	}

	// checkbox选中后内容
	private String buildOptionsText() {

		// Each checked label is followed by a semicolon, so ticking options 1 and 3 gives
		// "label1;label3;". No ticks give an empty string.
		StringBuilder builder = new StringBuilder();

		if (option1Box.isChecked()) {
			builder.append(option1Box.getText().toString());
			builder.append(";");
		}
		if (option2Box.isChecked()) {
			builder.append(option2Box.getText().toString());
			builder.append(";");
		}
		if (option3Box.isChecked()) {
			builder.append(option3Box.getText().toString());
			builder.append(";");
		}
		if (option4Box.isChecked()) {
			builder.append(option4Box.getText().toString());
			builder.append(";");
		}

		return builder.toString();
	}
	
	// 设置提交的log信息
	private void submitLogRequest() {
		// Subcommand 60 carries the feedback text, with the call type in the segment count.
		ChatRequest chatRequest = ChatRequest.newBySubCmd(60);
		chatRequest.setSegmentCount(type);
		chatRequest.setFeedback(buildFeedbackContent());
		activity.addTask(chatRequest);
	}

	// 创建反馈内容
	private String buildFeedbackContent() {

		UserViewData userVo = activity.getMainApp().getUserViewData();
		// Without user data both values stay null, and StringBuilder writes them as "null<null>".
		String userName = null, userId = null;

		if (userVo != null) {
			userName = userVo.getLabel();
			userId = String.valueOf(userVo.getIndex());
		}

		StringBuilder builder = new StringBuilder();
		// The first line fills the type format string with the word for video or voice.
		builder.append(String.format(activity.getStringRes(R.string.vfb_voice_type), isVideo ? activity.getStringRes(R.string.vfb_video) : activity.getStringRes(R.string.vfb_voice)));
		builder.append("\n用户:").append(userName).append("<").append(userId).append(">").append("\n设备厂商：").append(Build.BRAND)
		.append("\n手机型号:").append(Build.MODEL)
		.append("\n软件版本:").append(VersionUtil.getVersionName(activity))
		.append("\n网络类型:").append(NetWorkStateMgr.getNetworkExtraInfo(activity))
		.append("\n通话时间:").append(callTime)
		.append("\n评价等级:").append(this.rating).append("星")
		.append("\n质量选项:").append(buildOptionsText())
		.append("\n其他意见:").append(adviceEdit.getText())
		.append("\n");
		return builder.toString();
	}

	/** 通话时间*/
	public void setCallTime(String callTime) {
		this.callTime = callTime;
	}

	/** 通话类型*/
	public void setType(int type) {

		AppLogger.logInfo("VIDEO_CALL", "RTVFeedbackView(setType) : type = " + type);
		this.type = type;
		// Any type other than 2 resets isVideo to false.
		this.isVideo = type == 2;
	}


	@Override
	public void onReleaseView() {
		super.onReleaseView();
		// Widgets and the activity are dropped so the released view keeps no references to them.
		// callTime becomes null, so showing this view again would display no time.
		activity = null;
		timeText = null;
		ratingBar = null;
		adviceEdit = null;
		closeButton = null;
		feedbackLayout = null;
		describeText = null;
		checkbox1Layout = null;
		option1Box = null;
		option2Box = null;
		checkbox2Layout = null;
		option3Box = null;
		option4Box = null;
		commitButton = null;
		callTime = null;
		isVideo = false;
		// Stops the wave animation started in onCreateView; the null check covers a view that was
		// never created.
		if (null != waveController) {
			waveController.stop();
			waveController = null;
		}
	}
}
