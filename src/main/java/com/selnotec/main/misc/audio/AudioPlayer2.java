/*
 * Plays voice chat messages from the chat list. On a click it finds the tapped message, marks it
 * played, sends a read receipt and queues the unplayed incoming voice messages that follow it.
 * Each file is decrypted to a temporary file before loading, and that file is deleted when the
 * next file plays or playback stops. onCompletion, passed to every load, plays through msgQueue
 * and then stops, restoring the saved system audio mode and music. phoneMode chooses earpiece or
 * speaker, and a proximity callback swaps the routing mid-playback by reloading currentPath at the
 * position reached.
 */
package com.selnotec.main.misc.audio;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.ChatMsgGroupList;
import com.selnotec.main.chatMsg.MessageQueue;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.AudioEncryptUtil;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ProximityWakeUtil;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.view.ChatMsgRecordView;
import com.selnotec.main.view.ChatView;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.RankBoard;

import java.io.File;

public class AudioPlayer2 implements MediaPlayer.OnCompletionListener {
    /**
     * Messages to play after the current one, keyed by message id in list order. Each click clears
     * it, and so does an activity resume.
     */
    private HashList<String, ChatMsgViewData> msgQueue;

	public interface ModeListener{
		public abstract void onPhoneModeChanged(boolean aIsPhoneMode);
		public abstract void onPlayModeChanged(boolean aIsPhoneMode);
	}
	private ModeListener modeListener;
	private boolean phoneMode;//语音播放模式，听筒或者扬声器
	private String currentPath;//当前播放声音文件路径
	private String decryptPath;//解密的声音文件路径
	private String fingerprint;//当前播放的声音消息的唯一fp
	private VoiceSpanHelper playQueue;
    private AudioPlayer player;
	private ProximityWakeUtil.SpeakerCallback changeModeListener;//用于切换语音模式

	public AudioPlayer2() {
		msgQueue = new HashList<>();
		playQueue = new VoiceSpanHelper();
        player = new AudioPlayer();
		initModeListener();
	}

    /**
     * Does nothing unless the top activity shows a ChatView or ChatMsgRecordView and the
     * fingerprint is non-empty. do/while(false) lets break jump to the end. If the clicked message
     * is already playing, stopPlayingBefore stops it and the break ends the call, so a second
     * click acts as stop.
     */
    public void clickPlayAudio(String aFingerprint, String aFileName, int type, VoiceSpanHelper.PlaybackListener playbackListener) {
        do {
            BaseActivity activity = MainApp.getInstance().getActivityStackManager().getTopActivity();
            if (activity == null || (!(activity.getBaseView() instanceof ChatView) && !(activity.getBaseView() instanceof ChatMsgRecordView))
                || TextUtils.isEmpty(aFingerprint)) {
                AppLogger.logError(TAG, "CCAudioPlayer:clickPlayAudio:72:fingerprint=" + aFingerprint);
                return;
            }
            String path = toPlayPath(aFileName);

            String uid = MainApp.getInstance().getChatMessageManager().getSessionKey();
            if (!stopPlayingBefore(aFingerprint)) {
                break;
            }

            // A null result ends the call; by then the queue has already been cleared.
            ChatMsgViewData messageData = getClickPlayMsgAndLoadQueue(activity, uid, aFingerprint, type);
            if (messageData == null) {
                return;
            }

            // fingerprint and the span listener are set only once the message has been found.
            fingerprint = aFingerprint;
            playQueue.setListener(playbackListener);
            startPlayAudio(path, messageData);
        } while (false);
    }

    /**
     * Creates the U_AUD directory if it is missing. The file name is appended to the directory
     * path with no separator added.
     */
    public static String toPlayPath(String aFileName){
	    String path = MainApp.getInstance().getPathConfig().getDirPath("U_AUD");
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
		return path + aFileName;
	}

	public static String getAudioRecordPath(){
		// A millis value of 12345, for example, gives the name "a12345=.amr".
		String name = "a" + System.currentTimeMillis() + "=" + ".amr";
		String recordPath = toPlayPath(name);
		return recordPath;
	}

	/**
	 * The list is preset to the current one, so type 0 and any type except 2 use it, while 2 uses
	 * the temp list. The queue is cleared before the null check, so a failed lookup leaves it
	 * empty.
	 */
	private ChatMsgViewData getClickPlayMsgAndLoadQueue(BaseActivity aActivity, String aUid, String aFingerprint, int type) {
	    ChatMsgGroupList groupList = MainApp.getInstance().getChatMessageManager().getCurrentMsgList();
		switch(type){
			case 0:{
				groupList = MainApp.getInstance().getChatMessageManager().getCurrentMsgList();
				break;
			}
			case 2:{
				groupList = MainApp.getInstance().getChatMessageManager().getTempMsgList();
				break;
			}
		}
		clearQueue();
		if (groupList == null) {
			return null;
		}

		ChatMsgViewData retMsg = null;
        for (int i = 0; i < groupList.getGroupCount(); i++) {
			RankBoard roomHolder = groupList.getGroup(i);
			// Scanning stops at the first group whose type id is not a valid key, so later groups
			// are never searched.
			if (!ChatMsgGroupList.isValidGroupKey(roomHolder.getTypeId())) {
				break;
			}

			ChatMsgViewData data = roomHolder.getItemByKey(aFingerprint);

			// 已经在消息 list 里找到，就可以只在 list 里遍历
			if (data != null) {
				setMsgToPlayed(data);
				sendReadReceipt(aUid, aActivity, data);

				// 设置声音队列
				loadAudioPlayQueue(roomHolder, data);
				retMsg = data;
				break;
			}
		}

		return retMsg;
	}

	/**
	 * Starts just after the clicked message and skips messages that are not voice, were already
	 * played or were sent by the user. It stops at the first eligible message whose
	 * shouldStopQueue is true, and that message is not queued.
	 */
	private void loadAudioPlayQueue(RankBoard roomHolder, ChatMsgViewData data) {
		int index = roomHolder.indexOfItem(data) + 1;
		for(int i = index; i < roomHolder.getItemCount(); i++) {
			ChatMsgViewData viewData = roomHolder.getItemAt(i);
			if (viewData.isVoiceMsg() && !viewData.isPlayed() && !viewData.isSelfSent()) {
				if (viewData.shouldStopQueue()) {
					break;
				}
				addToQueue(viewData);
			}
		}
	}

	/**
	 * The system mode is saved before music is paused and the speaker set, so stopPlayAudio can
	 * restore it later. The proximity callback is attached only if loading succeeded; on failure
	 * playAudio has already called stopPlayAudio.
	 */
	private void startPlayAudio(String aFileName, ChatMsgViewData aMessageData) {
		// 启动播放器
		// 中断系统音乐播放
		player.saveSystemMode();
		player.pauseMusic();
		player.setSpeakerphone(phoneMode);
		if (modeListener != null) {
			modeListener.onPhoneModeChanged(phoneMode);
		}
		playQueue.showSpan(aMessageData);

		if (playAudio(aFileName, 0)) {
			MainApp.getInstance().getProximityWakeUtil().setSpeakerMode(phoneMode);
			MainApp.getInstance().getProximityWakeUtil().unregister();
			MainApp.getInstance().getProximityWakeUtil().register();
			MainApp.getInstance().getProximityWakeUtil().setCallback(changeModeListener);
		}
	}

	/**
	 * The message time in seconds is formatted as yyyy.MM.dd, passed through parseDigits and
	 * stored at index 0. The request covers one message and is queued on the activity.
	 */
	private void sendReadReceipt(String aUid, BaseActivity aActivity, ChatMsgViewData aMessageData) {
		ChatRequest chatRequest = ChatRequest.newType13Request(aUid);
		String datetime = TimeUtil.formatSeconds(aMessageData.getMsgTime(), "yyyy.MM.dd");
		chatRequest.addIndexedInt(0, MessageQueue.parseDigits(datetime));
		chatRequest.setGroupMsgNum(1);
		chatRequest.fillFromViewData(0, aMessageData);
		chatRequest.resetIndex();
		aActivity.addTask(chatRequest);
	}

	private void setMsgToPlayed(ChatMsgViewData aMessageData) {
		aMessageData.setPlayed(true);
	}

	/**
	 * Returns false only when the player is playing and the shown message has this id; playback is
	 * then fully stopped. If another message is playing, the list is refreshed and the span and
	 * player are stopped, without restoring the system mode or music.
	 */
	private boolean stopPlayingBefore(String aFingerprint) {
        boolean canPlay = true;
        if(player.isPlaying()){
            ChatMsgViewData playingMsg = playQueue.getCurrentData();
            if (playingMsg != null && aFingerprint.equals(playingMsg.getMsgId())) {
                stopPlayAudio();
                canPlay = false;
            } else {
                MainApp.getInstance().getChatMessageManager().refreshAdapter();
				playQueue.stop();
                player.stop();
            }
        }
        return canPlay;
	}

    /**
     * The callback is ignored while the player still reports playing. Otherwise the finished temp
     * file is deleted. The head of msgQueue is then sent through sendChatMessage, shown, played
     * and removed. When the queue is empty, everything stops, and if the proximity flag and the
     * user setting are both set, the mode is toggled and the flag cleared.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (this.player.isPlaying()) {
            AppLogger.logTrace(TAG, "CCAudioPlayer:onCompletion:257:isPlaying");
            return;
        }

		MainApp.getInstance().getChatMessageManager().refreshAdapter();
        deleteTempAudioFile();
        player.stop();
		if (msgQueue.size() > 0) {
			playQueue.stop(false);
			// The head is read several times before it is removed, which happens only after
			// playAudio.
			String fileName = msgQueue.getAt(0).getFileName();
			fingerprint = msgQueue.getAt(0).getMsgId();
			MainApp.getInstance().sendChatMessage(msgQueue.getAt(0));
			playQueue.showSpan(msgQueue.getAt(0));
			playAudio(toPlayPath(fileName), 0);
			msgQueue.removeAt(0);
		} else {
            stopPlayAudio();
            boolean isVoiceInput = MainApp.getInstance().isUserSettingFlagOne();
			if (MainApp.getInstance().getProximityWakeUtil().getFlag()
                    && isVoiceInput) {
				changeVoicePlayMode();
				MainApp.getInstance().getProximityWakeUtil().setFlag(false);
			}
		}
    }

	private static final String TAG = "mirror_zh";

	/**
	 * The first trigger picks the opposite of phoneMode, and each later one flips that temporary
	 * value; phoneMode itself is never changed. With phoneMode true, for example, triggers give
	 * false, then true, then false. Playback resumes by pausing, reading the position and
	 * reloading currentPath from that point.
	 */
	private void initModeListener(){
		changeModeListener = new ProximityWakeUtil.SpeakerCallback() {
			private boolean mFirst = true;
			private boolean mIsTmpChangePhoneMode = false;

			@Override
			public void onTrigger() {
				if (mFirst) {
					mIsTmpChangePhoneMode = !phoneMode;
					mFirst = false;
				} else {
					mIsTmpChangePhoneMode = !mIsTmpChangePhoneMode;
				}

				AppLogger.logFatal("realTimeVoice ", "CCAudioPlayer(changeModeAndPlay) : mIsTmpChangePhoneMode=" + mIsTmpChangePhoneMode);
				player.pause();
                int pos = player.getPosition();
				player.setSpeakerphone(mIsTmpChangePhoneMode);
				playAudio(currentPath, pos);
			}
		};
	}

    /**
     * The previous temp file is deleted before decrypting the next. currentPath keeps the source
     * path, so mode switches can reload it. this is the completion listener, and the seek happens
     * in the prepared callback only when pos is above 0.
     */
    private boolean playAudio(String aFileName, final int pos) {
		deleteTempAudioFile();
		decryptPath = getEncryptPath(aFileName);
        if (TextUtils.isEmpty(decryptPath)) {
            AppLogger.logError(TAG, "CCAudioPlayer:playAudio:317:mDecryptPath error path=" + aFileName);
            stopPlayAudio();
            return false;
        }

		currentPath = aFileName;
		boolean ret = player.load(decryptPath, this, new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (pos > 0) {
					player.seekTo(pos);
				}
				player.start();
			}
		});
		if (ret == false) {
			stopPlayAudio();
		}
        return ret;
    }

    /**
     * Decrypts into the external cache directory. It returns null for any name not ending in .dya,
     * and when decryption fails.
     */
    private String getEncryptPath(String aFileName) {
    	if (aFileName.endsWith(".dya")) {
			File f = AudioEncryptUtil.decryptToTempFile(aFileName, MainApp.getInstance().getExternalCacheDir());
			if (f == null) {
                AppLogger.logError(TAG, "CCAudioPlayer:getEncryptPath:344:Encrypt fail");
                return null;
            }

			return f.getAbsolutePath();
        }

        return null;
    }

	/**
	 * phoneMode is toggled before the null checks, so the toggle stays even when no activity or
	 * listener exists. The settings message is queued, and the listener told, only when both are
	 * present.
	 */
	public void changeVoicePlayMode(){
		// 切换扬声器、听筒
        phoneMode = !phoneMode;

		SettingsProcessMessage processMessage = SettingsProcessMessage.create(0);
		processMessage.setIntArray(new int [] {1});
		processMessage.setOption3(phoneMode);
		BaseActivity aActivity = MainApp.getInstance().getActivityStackManager().getTopActivity();
		if (aActivity == null || modeListener == null) {
			return ;
		}
		aActivity.addTask(processMessage);

		modeListener.onPlayModeChanged(phoneMode);
	}

	/**
	 * The position is read before the toggle, then currentPath is reloaded there with the new
	 * routing. After stopPlayAudio, currentPath is "", which fails the .dya check and stops again.
	 */
	public void resumeChange(){
		player.pause();
		int pos = player.getPosition();
		changeVoicePlayMode();
		player.setSpeakerphone(phoneMode);
		MainApp.getInstance().getProximityWakeUtil().setSpeakerMode(phoneMode);
		playAudio(currentPath, pos);
	}

    public void stopPlayAudio(){
        player.stop();
		currentPath = "";
        MainApp.getInstance().getProximityWakeUtil().unregister();
        deleteTempAudioFile();
        player.restoreSystemMode();
        player.resumeMusic();
		playQueue.stop();
		MainApp.getInstance().getChatMessageManager().refreshAdapter();
    }

    /**
     * A null activity does nothing. Otherwise playback stops if active and the queue is always
     * cleared.
     */
    public void onActivityResume(BaseActivity aActivity) {
        if (aActivity == null) {
            return;
        }

        if(isPlaying()){
            stopPlayAudio();
        }
        clearQueue();
    }

	private void addToQueue(ChatMsgViewData aMessageData) {
		if (aMessageData == null) {
			return;
		}

		String fp = aMessageData.getMsgId();
		msgQueue.putLast(fp, aMessageData);
	}

	public void removeFromQueue(String aFp)
	{
		msgQueue.remove(aFp);
	}

	private void clearQueue() {
		if (msgQueue != null) {
			msgQueue.clear();
		}
	}

    /**
     * Only a regular file is deleted, and decryptPath is not reset afterwards.
     */
    private void deleteTempAudioFile() {
        if(!TextUtils.isEmpty(decryptPath)){
			File f = new File(decryptPath);
			if (f.isFile()) {
				f.delete();
			}
        }
    }

	public void setModeListener(ModeListener listener) {
		this.modeListener = listener;
	}

	public void clearModeListener() {
		this.modeListener = null;
	}

	public void setPhoneMode(boolean isPhoneMode) {
		this.phoneMode = isPhoneMode;
	}

	public boolean isPhoneMode() {
		return phoneMode;
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public ChatMsgViewData getCurrentMessage() {
		return playQueue.getCurrentData();
	}

}
