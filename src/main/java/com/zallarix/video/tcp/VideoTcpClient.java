/*
 * Runs a session on top of TcpSocketBase as a state machine moving through none, connected,
 * logging, logged, request and playing. Public actions are handed to EngineCore's execute, and
 * server replies arrive through the overridden callbacks. A Timer fires a one-second playback tick
 * and a five-second heartbeat. Connect failures, send failures and missed heartbeats all reach
 * retryOrGiveUp, which reschedules connect on the timer. The listener is called without null
 * checks, so set it before connect.
 */
package com.zallarix.video.tcp;

import com.zallarix.video.core.EngineCore;
import com.zallarix.video.util.Log2;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class VideoTcpClient extends TcpSocketBase {
	private static final String TAG = "VideoTCPClient";

	public interface ClientListener {
		void onConnected();

		void onReconnectFailed();

		void onLoginSuccess(int userId, int sessionId);

		void onLoginFailed();

		void onLogout();

		void onStreamTick(int fileId);

		void onStreamStopped();

		void onPlaySuccess(int fileId, int isUserFile);

		void onPlayFailed(int fId);

		void onPlayStopped();

		void onOtherUserJoined(int userId);
	}

	private ClientListener listener;
	private TimerTask playCheckTask;
	private TimerTask heartbeatTask;
	private Timer timer;
	private EngineCore executor;

	private Vector<Integer> loggedUsers;
	/**
	 * Heartbeats sent minus acknowledgements received. sendHeartbeat and onActivityAck change it
	 * under the object's lock, and doDisconnect resets it.
	 */
	protected int heartbeatCount;
	private int playingVideo;
	private int userId;
	private int reconnectCount;
	private int state;

	/**
	 * Both timer tasks start here and run until release cancels them; each checks state before
	 * acting.
	 */
	public VideoTcpClient() {
		heartbeatCount = 0;
		playingVideo = -1;
		userId = -1;
		reconnectCount = 0;
		state = STATE_NONE;
		playCheckTask = new TimerTask() {
			@Override
			public void run() {
				if (state == STATE_PLAYING)
					listener.onStreamTick(userId);
			}
		};
		heartbeatTask = new TimerTask() {
			@Override
			public void run() {
				if (state >= STATE_LOGGED && isSocketConnected())
					sendHeartbeat();
			}
		};
		timer = new Timer();
		loggedUsers = new Vector<Integer>();
		executor = EngineCore.getInstance();
		executor.init();
		timer.schedule(playCheckTask, 1000, 1000);
		// 5 second
		timer.schedule(heartbeatTask, 5000, 5000);
	}

	public void setListener(ClientListener listener) {
		this.listener = listener;
	}

	private void setState(int state) {
		this.state = state;
	}

	/**
	 * Clearing the old socket, state, counter and user list first means a reconnect scheduled by
	 * retryOrGiveUp starts fresh.
	 */
	public void connect() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Log2.info(TAG, "OnConnect");
				doDisconnect();
				doConnect();
			}
		});
	}

	private void doConnect() {
		Log2.info(TAG, "doConnect");
		if (connectSocket()) {
			reconnectCount = 0;
			setState(STATE_CONNECTED);
			listener.onConnected();
		} else {
			setState(STATE_NONE);
			Log2.error(TAG, "Connect Server Faild! " + host + ":" + port);
			retryOrGiveUp();
		}
	}

	private void doDisconnect() {
		Log2.info(TAG, "doDisconnect");
		closeSocket();
		heartbeatCount = 0;
		setState(STATE_NONE);
		loggedUsers.removeAllElements();
	}

	public void disconnect() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Log2.info(TAG, "OnDisconnect");
				doDisconnect();
			}
		});
	}

	public void login(final int userId) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Log2.info(TAG, "SendLoginPacket:" + userId);
				setState(STATE_LOGGING);
				send(Packet.buildLoginPacket(userId));
			}
		});
	}

	/**
	 * A different video that is playing is stopped before the new request. The order matters
	 * because stopPlay returns the state to logged, the only state requestPlay accepts. Asking
	 * again for the video already playing does nothing, and a fileId of 0 or less only stops
	 * playback.
	 */
	public void playVideo(final int fileId) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Log2.info(TAG, "OnPlayVideo:" + fileId);
				if (getPlayingVideo() != fileId && getPlayingVideo() > 0)
					stopPlay(getPlayingVideo());
				if (fileId > 0)
					requestPlay(fileId);
			}
		});
	}

	/**
	 * playingVideo is set before the reply so that onPlay can report the requested id if the
	 * server refuses.
	 */
	private void requestPlay(int fId) {
		if (this.state == STATE_LOGGED) {
			setState(STATE_REQUEST);
			playingVideo = fId;
			send(Packet.buildPlayPacket(userId, fId));
		}
	}

	private void stopPlay(int fileId) {
		if (this.state == STATE_PLAYING) {
			playingVideo = -1;
			setState(STATE_LOGGED);
			send(Packet.buildStopPacket(userId, fileId));
			listener.onPlayStopped();
		}
	}

	public void stopVideo(final int fileId) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Log2.info(TAG, "OnStopVideo:" + fileId);
				stopPlay(fileId);
			}
		});
	}

	public void logout() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Log2.info(TAG, "SendLoginOutPacket");
				send(Packet.buildLogoutPacket(userId));
				listener.onLogout();
				release();
			}
		});
	}

	/**
	 * At the third heartbeat left unanswered this reconnects instead of sending. Example: sends at
	 * 5 s and 10 s with no ack leave the count at 2, and the 15 s tick reaches 3 and calls
	 * retryOrGiveUp.
	 */
	public void sendHeartbeat() {
		int count;
		synchronized (this) {
			count = ++heartbeatCount;
		}
		if (count >= 3) {
			retryOrGiveUp();
		} else {
			int code = send(Packet.buildHeartbeatPacket(userId));
			Log2.info(TAG, "SendActivitPacket code:" + code);
		}
	}

	public int getState() {
		return state;
	}

	public int getPlayingVideo() {
		return this.playingVideo;
	}

	/**
	 * The timer tasks are cancelled at once, while the disconnect itself is queued on the
	 * executor. With timer null, scheduleReconnect schedules nothing afterwards.
	 */
	public void release() {
		playingVideo = -1;
		disconnect();
		if (playCheckTask != null) {
			playCheckTask.cancel();
			playCheckTask = null;
		}
		if (heartbeatTask != null) {
			heartbeatTask.cancel();
			heartbeatTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onLogin(boolean success, int userId, int sessionId) {
		if (success) {
			this.userId = userId;
			setState(STATE_LOGGED);
			loggedUsers.addElement(this.userId);
			listener.onLoginSuccess(userId, sessionId);
		} else {
			setState(STATE_CONNECTED);
			listener.onLoginFailed();
		}
		Log2.info(TAG, "登录返回:" + success + " " + userId + " " + sessionId);
	}

	@Override
	protected void onOtherLogin(int userId) {
		loggedUsers.addElement(userId);
		listener.onOtherUserJoined(userId);
		Log2.info(TAG, "其他用户登录:" + userId);
	}

	/**
	 * On failure the listener gets the id stored by requestPlay, and playingVideo keeps that id.
	 */
	@Override
	protected void onPlay(boolean success, int fileId, int isUserFile) {
		Log2.info(TAG, "点播返回:" + success + " " + fileId + " " + isUserFile);
		if (success) {
			playingVideo = fileId;
			setState(STATE_PLAYING);
			listener.onPlaySuccess(fileId, isUserFile);
		} else {
			setState(STATE_LOGGED);
			listener.onPlayFailed(playingVideo);
		}
	}

	@Override
	protected void onActivityAck() {
		synchronized (this) {
			heartbeatCount--;
		}
	}

	/**
	 * removeElement with the boxed id drops only its first match. stopVideo is queued, so
	 * onStreamStopped reaches the listener before onPlayStopped.
	 */
	@Override
	protected void onOtherLogout(int userId) {
		loggedUsers.removeElement(userId);
		if (state == STATE_PLAYING && userId == playingVideo) {
			stopVideo(userId);
			listener.onStreamStopped();
		}
		Log2.info(TAG, "其他用户退出:" + userId);
	}

	@Override
	protected void onConnectionLost() {
		retryOrGiveUp();
	}

	private void scheduleReconnect() {
		if (timer == null)
			return;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				connect();
			}
		}, 1000);
	}

	/**
	 * The count runs from 0 to 10 across failures, each scheduling a retry. The eleventh failure
	 * resets it and reports onReconnectFailed, and a successful doConnect also resets it.
	 */
	private void retryOrGiveUp() {
		if (reconnectCount < RETRY_COUNT) {
			scheduleReconnect();
			reconnectCount++;
		} else {
			reconnectCount = 0;
			listener.onReconnectFailed();
		}
	}
}
