/*
 * Plays one short video chosen by keyId, from a local path and a URL supplied through initParams.
 * initParams stores those values, requests a download when checkAndDeleteEmptyFile returns false
 * and can mute audio. onCreateView then hands the video to PlayVideoView, adds a long-press menu
 * to forward or save, sets up drag-to-dismiss and requests video info. Download progress arrives
 * on command 45 and goes to the player. The player follows the fragment's resume and pause, and
 * onReleaseView releases it and undoes the mute.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jallenia.videolib.playViewGroup.PlayVideoView;
import com.jallenia.videolib.util.ActionCallback;
import com.jallenia.videolib.util.MediaUtils;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ShortVideoPlayActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CCTransmit;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.ChatMessageRequest;
import com.selnotec.main.serialization.selectMember.transponder.TransponderMsgItem;
import com.selnotec.main.widget.newDialog.CommonDialog;
import com.selnotec.main.widget.uk.co.senab.photoview.DragFrameLayout;

import java.io.File;

@SuppressLint("ValidFragment")
public class ShortVideoPlayView extends BaseView {

	private ShortVideoPlayActivity playActivity = null;

	private String videoPath;

	private String videoUrl;

	private PlayVideoView playVideoView = null;

	/**
	 * Multiplied by 1000 and cast to int before reaching the player, so 3 becomes 3000.
	 */
	private long startOffset = 0;

	private DragFrameLayout dragLayout;

	/**
	 * Selects the video in every manager request and filters the incoming command 45 messages.
	 */
	private int keyId = 0;

	/**
	 * Records whether initParams muted audio, so onReleaseView unmutes only in that case.
	 */
	private boolean mutePlay = false;
	
	public ShortVideoPlayView() {
		super();
		// The layout is set in the constructor, before the base onCreateView inflates it.
		setLayoutRes(R.layout.short_video);
	}
	
	public static ShortVideoPlayView newInstance(BaseActivity activity) {
		ShortVideoPlayView view = new ShortVideoPlayView();
		view.attachActivity(activity);

		return view;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		playVideoView = (PlayVideoView) rootView.findViewById(R.id.play_view);
		// setVideo runs only when both path and URL are non-empty, so initParams must run before
		// the view is created or the player gets no video.
		if(!TextUtils.isEmpty(videoPath)&&!TextUtils.isEmpty(videoUrl)) {
			playVideoView.setVideo(videoPath, videoUrl, (int) (startOffset * 1000), new ActionCallback() {
						@Override
						public void onDone() {
							// When the player reports completion, the activity is closed through
							// its back handling.
							playActivity.onBackClicked();
						}
					});
		}

		playVideoView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The long press is still consumed but shows no menu when no activity is attached,
				// or when the state for keyId has zero or fewer likes.
				if (playActivity == null ) {
					return true;
				}

				if(playActivity.getMainApp().getShortVideoManager().getOrCreateState(keyId).getLikes() <= 0 ){
					return true;
				}

				HashList<Integer, String> hashList = new HashList<Integer, String>();
				hashList.putLast(0, playActivity.getStringRes(R.string.transmit));
				// The save entry exists only when the local file is non-empty, so index 1 can be
				// chosen only then.
				if (FileManager.isFileNotEmpty(videoPath)) {
					hashList.putLast(1, playActivity.getStringRes(R.string.save_to_phone));
				}

				new CommonDialog.Builder(playActivity).
						setCancelType(2).
						setListItems(hashList).
						setIndexListener(new CommonDialog.IndexListener() {
							@Override
							public void onIndexSelected(int index) {
								if (index == 0) {
									CCTransmit item = TransponderMsgItem.getVideoTransmit(keyId);
									ActivitySwitcher.switchToSelectMember(playActivity, TransponderMsgItem.getTransponderMsgItem(playActivity, item));
								} else if(index == 1){
									// Saving scans the existing file into the media library and
									// reports success; no copy is made here.
									FileUtils.scanMediaFile(playActivity, new File(videoPath));
									playActivity.showMessageRes(R.string.copy_success2);
								}
							}
						}).
						show();

				return true;
			}
		});

		dragLayout = (DragFrameLayout) rootView.findViewById(R.id.drag);
		dragLayout.setDragScale(true);
		dragLayout.setListener(new DragFrameLayout.DragListener() {

			@Override
			public boolean isDragTarget(View v) {
				// Only LinearLayout children can start a drag.
				return v instanceof LinearLayout;
			}

			@Override
			public void onDragStart() {
				if (playVideoView != null) {
					playVideoView.onDragStarted();
				}
			}

			@Override
			public void onDragFinish() {
				// Finishing a drag closes the activity using the push animations instead of the
				// default transition.
				playActivity.onBackClicked();
				playActivity.overridePendingTransition(R.anim.push_enter, R.anim.push_exit);
			}
		});

		// Issued on every view creation, after all listeners are in place.
		playActivity.getMainApp().getShortVideoManager().requestVideoInfo(playActivity, keyId);

		return rootView;
	}

	@Override
	public void onResume() {
		playVideoView.resume();
		super.onResume();
	}

	@Override
	public void onPause() {
		playVideoView.pause();
		super.onPause();
	}

	/**
	 * Calls through playActivity, so attachActivity must come first, and it must precede
	 * onCreateView for the video to be set.
	 */
	public void initParams(String videoPath , String videoUrl,int keyId,long startOffset,boolean isMutePlay){

		this.videoPath = videoPath;
		this.videoUrl = videoUrl;
		this.startOffset = startOffset;
		this.keyId = keyId;
		AppLogger.logFatal("shortVideo", "测试 ShortVideoPlayView(initParams) : isMutPlay="+isMutePlay);
		this.mutePlay = isMutePlay;

		// A false result from checkAndDeleteEmptyFile triggers a download request for keyId.
		if(!FileManager.checkAndDeleteEmptyFile(this.videoPath)){
			AppLogger.logInfo("shortVideo", "ShortVideoPlayView(initParams) : mKeyId="+this.keyId);
			playActivity.getMainApp().getShortVideoManager().requestDownload(playActivity, this.keyId);
		}

		// Muting goes through MediaUtils on the activity, not through the player; mutePlay
		// remembers that it happened.
		if (isMutePlay) {
			MediaUtils.setAudioMuted(playActivity, true);
		}
	}

	public boolean isMutePlay() {
		return mutePlay;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// Attaching the same activity again is a no-op; otherwise the base attach runs and the
		// cast throws for a non-ShortVideoPlayActivity.
		if(playActivity == activity){
			return;
		}
		super.attachActivity(activity);

		playActivity = (ShortVideoPlayActivity)activity;
	}
	
	@Override
	protected void registerCallbacks() {
		registerHandler(45, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				Bundle bundle = msg.getData();
				ChatMessageRequest request = ChatMessageRequest.fromBundle(bundle);
				switch(request.getSubCMD()){
					case 0:{
						// Only messages for this keyId count; category is read as progress and
						// level as state. State 2 forwards the progress, state 1 reports download
						// finished, and other states are ignored.
						if(request.getCode() == keyId){
							int process = request.getCategory();
							int state = request.getLevel();
							AppLogger.logInfo("shortVideo", "ShortVideoPlayView(onBackGroundMsg) : state=" + state + ",process=" + process);
							boolean precessAble = state == 2;
							if(precessAble){
								playVideoView.setProcess(process);
							}else if(state == 1){
								playVideoView.onDownloadFinished();
							}
						}
						break;
					}
				}
			}
		});
	}

	@Override
	public void onReleaseView() {
		// The player is null when the view was never created.
		if(playVideoView != null) {
			playVideoView.release();
		}

		if (mutePlay) {
			MediaUtils.setAudioMuted(playActivity, false);
		}
		// Resetting the flag keeps a repeated release from unmuting a second time.
		mutePlay = false;
		super.onReleaseView();
	}
}
