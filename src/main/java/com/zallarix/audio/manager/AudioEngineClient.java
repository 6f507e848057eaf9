/*
 * Client-side facade over a bound audio engine service. A lazily created singleton binds the
 * service, forwards engine, call, recording and parameter requests to it over the AIDL proxy, and
 * relays the service's callbacks to one EngineCallback. Calls follow the order initEngine,
 * startCall, then enableMic or stopCall, then destroyEngine, and each checks the engineReady and
 * callStarted flags that earlier calls set. Binding is asynchronous, so the static service proxy
 * stays null until the connection callback fires, and most methods call init again to rebind after
 * a disconnect. While the engine is up, a VoiceDevManager watches audio devices, and the last
 * device type it reports is sent to the service when a call stops.
 */
package com.zallarix.audio.manager;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zallarix.audio.config.AudioSettings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The service proxy and application context are static while the flags and listeners belong to the
 * instance; with the private constructor, getInstance is the only way to reach them.
 */
public class AudioEngineClient implements VoiceEngine {
    /** Debug log tag */
    private final String logTag = "ALLTAG";
    /** AIDL service proxy object */
    private static IAudioService service;
    /** Service connection state */
    private boolean serviceBound = false;
    /** Engine initialization state */
    private boolean engineReady = false;
    /** Engine start state */
    private boolean engineStarted = false;
    /** Voice call state */
    private boolean callStarted = false;
    /** Voice engine configuration */
    private AudioSettings audioSettings = null;
    /** Network type */
    private int callNetworkType = -1;
    /**
     * The fields from here to callToken hold a copy of the last config passed to startCall, taken
     * even when the service refused the call.
     */
    private String callServerIp = null;
    private int callPort = 0;
    private int callPeerId = -1;
    private String callAppId = "";
    private int callSessionSeq = -1;
    private int callSessionExtra = -1;
    private int callChannelId = -1;
    private String callToken = "";

    private int invalidParamCode = 0x63;
    /** Terminal type reported when a call stops */
    private int deviceType = 0;
    /**
     * Control-parameter key under which stopCall sends deviceType to the service; it is public, so
     * callers can change the key.
     */
    public int reportId = 10005;
    private float inputGain = 10f;
    private float outputGain = 10f;

    /** Singleton instance */
    private static volatile AudioEngineClient instance = null;
    /** Application context */
    private static Context appContext = null;
    /** Service callback object */
    private VoiceEngineCallback callback = null;
    private VoiceEngineExCallback observer = null;
    private EngineMarker stateListener = null;
    /** Connection listener */
    private ConnectionListener connectionListener = null;
    /** Audio device manager */
    VoiceDevManager deviceMonitor = null;

    /**
     * Single instance pattern
     *
     * @return
     */
    public static AudioEngineClient getInstance() {
	// Double-checked locking: the unlocked test skips the monitor once the instance exists, the
	// volatile field makes the fully built instance visible to other threads, and the second test
	// stops two threads that both passed the first from creating two instances.
	if (instance == null) {
	    synchronized (AudioEngineClient.class) {
		if (instance == null) {
		    instance = new AudioEngineClient();
		    Log.i("ALLTAG", "instance == null");
		}

	    }
	}

	return instance;
    }

    /**
     * Constructor
     */
    private AudioEngineClient() {


    }

    /**
     * Bind service
     *
     */
    @Override
    public void init(Context appContext) {
	// A non-null proxy means the binding is live, so repeated calls from the other methods return
	// here at once; after onServiceDisconnected clears it, the next call binds again.
	if (service != null) {
	    // Already bound
	    return;
	}
	// Other methods pass the stored static context here, so before the first successful init they
	// all stop at this check and the proxy stays null.
	if (appContext == null) {
	    Log.e(logTag, "context is null");
	    return;
	}

	// Assigns the static field through this; later calls and getNetworkType read it.
	this.appContext = appContext;
	// Bind service
	Log.i(logTag, "try bind service");
	Intent it = new Intent(this.appContext, com.zallarix.audio.manager.MyService.class);
	// bindService only starts the connection and the proxy arrives later in onServiceConnected, so
	// a method that binds here still sees a null service and returns API_RES_FUN_INVALID on that
	// same call.
	if (!this.appContext.bindService(it, serviceConnection, Context.BIND_AUTO_CREATE)) {
	    Log.e(logTag, "bind service failed!");
	}
    }

    /**
     * Service connection state monitoring
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
	@Override
	public void onServiceDisconnected(ComponentName name) {
	    // Clearing engineReady forces a fresh initEngine once the service comes back, and the
	    // device monitor is stopped because it was built with the lost proxy.
	    Log.e(logTag, "onServiceDisconnected");
	    serviceBound = false;
	    service = null;
	    engineReady = false;
	    if (deviceMonitor != null) {
		deviceMonitor.stop();
		deviceMonitor = null;
	    }
	    if (connectionListener != null)
		connectionListener.onDisconnected();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	    Log.e(logTag, "onServiceConnected");
	    // Wraps the binder in the AIDL proxy; every request method checks this static field before
	    // calling the service.
	    AudioEngineClient.service = IAudioService.Stub.asInterface(service);
	    serviceBound = true;
	    if (connectionListener != null)
		connectionListener.onConnected();
	}
    };

    /**
     * Register the service connection listener
     *
     * @param connCallback
     */
    @Override
    public int setConnectionListener(ConnectionListener connCallback) {
	// A null listener is refused with -1 and leaves any earlier listener in place.
	if (connCallback != null) {
	    this.connectionListener = connCallback;
	    return 0;
	}

	return -1;
    }

    /**
     * Register to get callback
     *
     * @param engineCallback
     * @return
     */
    private int registerCallback(VoiceEngineCallback engineCallback) {
	// Returns 0 when registered, -1 when the callback or proxy is null, and -2 when the remote
	// call throws.
	int ret = -1;

	// The callback is stored even when registration fails, so a later unregisterCallback can still
	// try to remove it.
	callback = engineCallback;
	try {
	    if (callback != null && service != null) {
		service.registerCallback(callback);
		ret = 0;
		Log.d(logTag, "registerCallback");
	    } else {
		ret = -1;
		Log.e(logTag, "registerCallback but null");
	    }
	} catch (Exception ex) {
	    ret = -2;
	    Log.d(logTag, ex.toString());
	}

	return ret;
    }

    /**
     * Unregister callback
     *
     * @return
     */
    private int unregisterCallback() {
	int ret = -1;

	try {
	    if (callback != null && service != null) {
		service.unregisterCallback(callback);
		// The field is cleared only after the service accepts the removal, so after a failure a
		// retry still has the object.
		callback = null;
		ret = 0;
		Log.d(logTag, "unregisterCallback");
	    } else {
		ret = -1;
		Log.e(logTag, "unregisterCallback but null");
	    }
	} catch (Exception ex) {
	    ret = -2;
	    Log.d(logTag, ex.toString());
	}

	return ret;
    }

    /**
     * Switch the audio device or pass a parameter to the service
     *
     * @param key
     * @param value
     * @return
     */
    @Override
    public int setParameter(int key, String value) {
	// The result stays API_RES_FUN_INVALID when the needed device monitor or proxy is missing.
	int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();

	// Parameters are refused with API_RES_ENGINE_UNINIT unless engineReady or engineStarted is
	// true.
	if (!engineReady && !engineStarted) {
	    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
	} else if (key == VoiceTypesDef.KEY_AUDIO_DEVICE) {
	    // Switch the device
	    if (deviceMonitor != null) {
		// The device manager's own result is returned; the speaker switch below is also sent to
		// the service, and a failure there only prints a stack trace.
		ret = deviceMonitor.switchDevice(value);
		// Only a value equal to this literal turns speakerphone on. Any other device name turns it
		// off. The value must not be null on this path.
		boolean isSpeaker = value.compareTo("扬声器") == 0 ? true : false;
		// Notify call
		if (service != null) {
		    try {
			service.switchSpeaker(isSpeaker);

		    } catch (RemoteException e) {
			e.printStackTrace();
		    }
		}
	    }
	} else {
	    // This key only accepts an integer value
	    if (key == VoiceTypesDef.KEY_NUMERIC_VALUE) {
		// Accepts an optional sign followed by one or more digits: "-12" and "+7" match, while
		// "1.5", " 3" and "" do not and return RES_INVALID_PARAM before anything is sent.
		Pattern p = Pattern.compile("^[-\\+]?[\\d]+$");
		Matcher m = p.matcher(value);
		if (m.matches() == false) {
		    return VoiceTypesDef.RES_INVALID_PARAM;
		}
	    }

	    // Rebinds if the connection was lost; because binding is asynchronous, the parameter is
	    // sent only when the proxy is already present.
	    init(appContext);
	    if (service != null) {
		try {
		    ret = service.setCtrlParam(key, value);
		} catch (RemoteException e) {
		    e.printStackTrace();
		}
	    }
	}

	return ret;
    }

    /**
     * Initialize the engine
     *
     * @param listener
     * @param config
     * @return
     */
    @Override
    public int initEngine(EngineCallback listener, AudioConfig config) {
	Log.d(logTag, "JAVA_BUILD_TIME:" + com.zallarix.build.BuildInfo.JAVA_BUILD_TIME);
	// On API 23 and above, a missing microphone permission returns -2 before anything is bound.
	// The request is answered asynchronously, so initEngine has to be called again once it is
	// granted.
	int permission = checkRecordPermission(appContext);
	if (permission < 0)
	    return -2;

	// Binding here cannot make service non-null within the same call, so the first initEngine
	// after a fresh start returns API_RES_FUN_INVALID and has to be repeated after onConnected.
	init(appContext);

	int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
	// The service calls back into this stub, and each call creates a new one around the given
	// listener.
	VoiceEngineCallback engineCallback = createCallback(listener);

	if (service != null) {
	    try {
		// engineReady is set only when initEngine succeeds. Once set, any later call before destroyEngine
		// reports API_RES_ENGINE_INIT_ALREADY.
		if (!engineReady) {
		    // Register callback
		    registerCallback(engineCallback);
		    // Enable audio device monitoring
		    if (deviceMonitor == null) {
			// Created once and kept across failed init attempts; config must be non-null here
			// because its device mode is read.
			deviceMonitor = new VoiceDevManager(appContext, config.getDeviceMode(), service);
		    }
		    if (deviceMonitor != null) {
			// Registered on each pass, replacing the previous listener with one bound to this
			// call's EngineCallback.
			deviceMonitor.setListener(new VoiceDevManager.DeviceListener() {
			    @Override
			    public void onDeviceChanged(VoiceTypesDef.DEVICE_STATUS status, VoiceTypesDef.DEVICE_TYPE type,
				    String name) {
				if (listener != null) {
				    // Local device changes are reported with channel 0, unlike the service's
				    // device status events, which carry a channel id.
				    listener.onDeviceResult(0, status.getValue(), type.getValue(), name);
				}

				// Terminal type
				if (type.getValue() == 1) {
				    deviceType = 1;
				} else if (type.getValue() == 2 || type.getValue() == 3) {
				    deviceType = 2;
				}

				// Log
				if (service != null) {
				    try {
					service.printLog("VoiceEngineImpl" + " DeviceResult" + " status:" + status.getValue()
						+ " type:" + type.getValue() + " name:" + name);
				    } catch (RemoteException e) {
					e.printStackTrace();
				    }
				}
			    }
			});
			deviceMonitor.start();
		    }

		    // Initialize engine
		    ret = service.init(config);
		    // On failure the callback is removed but the device monitor keeps running, so a retry
		    // reuses it.
		    if (ret == VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue()) {
			engineReady = true;
		    } else {
			unregisterCallback();
		    }
		} else {
		    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_INIT_ALREADY.getValue();
		}
	    } catch (RemoteException e) {
		e.printStackTrace();
	    }
	}

	return ret;
    }

    /**
     * Builds the binder stub the service calls into; each method forwards to the listener when it
     * is non-null and otherwise drops the event, and onMessage is delivered as onText.
     */
    private VoiceEngineCallback createCallback(final EngineCallback listener) {
	return new VoiceEngineCallback.Stub() {
	    @Override
	    public void onSpeakerLevels(int channel, int[] uids, float[] levels, int size) throws RemoteException {
		if (listener != null) {
		    listener.onSpeakerLevels(channel, uids, levels, size);
		}
	    }

	    @Override
	    public void onRecordData(int mode, byte[] data, int size, int dataTimeMs) throws RemoteException {
		if (listener != null) {
		    listener.onRecordData(mode, data, size, dataTimeMs);
		}
	    }

	    @Override
	    public void onAudioData(byte[] data, int size) throws RemoteException {
		if (listener != null) {
		    listener.onAudioData(data, size);
		}
	    }

	    @Override
	    public void onVolumeLevel(int peerId, int peerType, int peerGrp, float level) throws RemoteException {
		if (listener != null) {
		    listener.onVolumeLevel(peerId, peerType, peerGrp, level);
		}
	    }

	    @Override
	    public void onUserMessage(int peerId, int peerType, String msg) throws RemoteException {
		if (listener != null) {
		    listener.onUserMessage(peerId, peerType, msg);
		}
	    }

	    @Override
	    public void onHeartbeat(int channelId, int heartBeatStatus, int uid) throws RemoteException {
		if (listener != null) {
		    listener.onHeartbeat(channelId, heartBeatStatus, uid);
		}
	    }

	    @Override
	    public void onDeviceStatus(int channelId, int status) throws RemoteException {
		if (listener != null) {
		    // Device event type reverse mapping
		    VoiceTypesDef.DEVICE_STATUS devStatus = VoiceTypesDef.DEVICE_STATUS.fromValue(status);
		    switch (devStatus) {
		    case DEVICE_NO_PLAYER: {
			listener.onDeviceResult(channelId, status, VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_RECEIVER.getValue(), "听筒");
		    }
			break;
		    case DEVICE_NO_MIC: {
			listener.onDeviceResult(channelId, status, VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_MICROPHONE.getValue(), "麦克风");
		    }
			break;
		    case DEVICE_PLAY: {
			listener.onDeviceResult(channelId, status, VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_RECEIVER.getValue(), "听筒");
		    }
			break;
		    case DEVICE_CAPTURE: {
			listener.onDeviceResult(channelId, status, VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_MICROPHONE.getValue(), "麦克风");
		    }
			break;
		    case DEVICE_PLAY_AND_CAPTURE:
			listener.onDeviceResult(channelId, status, VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_MICROPHONE.getValue(), "麦克风");
			break;
		    case DEVICE_UNPERMISSION: {
			listener.onDeviceResult(channelId, status, VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_MICROPHONE.getValue(), "麦克风");
		    }
			break;
		    case DEVICE_OK:
			listener.onDeviceResult(channelId, status, VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_MICROPHONE.getValue(), "麦克风");
			break;
		    default:
			break;
		    }
		}
	    }

	    @Override
	    public void onStatistics(int channelId, int time, int sendPackCnt, int recvPackCnt, String statBuf,
		    String extraStatBuf) throws RemoteException {
		if (listener != null) {
		    listener.onStatistics(channelId, time, sendPackCnt, recvPackCnt, statBuf, extraStatBuf);
		}
	    }

	    @Override
	    public void onUserVolume(int userId, int userVol) throws RemoteException {
		if (listener != null) {
		    listener.onUserVolume(userId, userVol);
		}
	    }

	    @Override
	    public void onAuthResult(int channelId, int authResult) throws RemoteException {
		if (listener != null) {
		    listener.onAuthResult(channelId, authResult);
		}
	    }

	    @Override
	    public void onMessage(String msg) throws RemoteException {
		if (listener != null) {
		    listener.onText(msg);
		}
	    }

	    @Override
	    public void onRemoteAudio(int mode, int len, byte[] data, int length) throws RemoteException {
		if (listener != null) {
		    listener.onRemoteAudio(mode, len, data, length);
		}
	    }

	    @Override
	    public void onRoomStatus(int state) throws RemoteException {
		if (listener != null) {
		    listener.onRoomStatus(state);
		}
	    }

	    @Override
	    public void onRoomEvent(int auid, int mode, int state, String event) throws RemoteException {
		if (listener != null) {
		    listener.onRoomEvent(auid, mode, state, event);
		}
	    }

	    @Override
	    public void onRoomError(String event) throws RemoteException {
		if (listener != null) {
		    listener.onRoomError(event);
		}
	    }
	};
    }

    /**
     * Start call
     *
     * @param config
     * @return
     */
    @Override
    public int startCall(VoiceConfig config) {
	// Stays API_RES_FUN_INVALID when the proxy is null, which leaves callStarted unchanged.
	int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();

	init(appContext);
	if (service != null) {
	    // Fill in the current network type when none was given
	    if (config.getNetworkType() == -1) {
		config.setNetworkType(getNetworkType());
	    }
	    try {
		// startCall is refused when the engine is not ready.
		if (!engineReady) {
		    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
		} else {
		    ret = service.startCall(config);
		}

		// These copies are taken after the service call returns, including when the engine was not
		// ready; a RemoteException skips them.
		callNetworkType = config.getNetworkType();
		callAppId = config.getAppId();
		callToken = config.getToken();
		callSessionSeq = config.getSessionSeq();
		callSessionExtra = config.getSessionExtra();
		callChannelId = config.getChannelId();
		callPeerId = config.getPeerId();
		callServerIp = config.getServerIp();
		callPort = config.getPort();
	    } catch (RemoteException e) {
		e.printStackTrace();
	    }
	} else {
	    Log.e(logTag, "startCall service not bound yet");
	}

	// Flags
	if (ret == VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue()) {
	    this.callStarted = true;
	}

	return ret;
    }

    /**
     * Stop call
     *
     * @return
     */
    @Override
    public int stopCall(int endType) {
	init(appContext);

	int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
	if (service != null) {
	    try {
		if (!engineReady) {
		    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
		} else {
		    // If the report below throws, ret already holds the stop result, so a successful stop
		    // still clears callStarted.
		    ret = service.stopCall(endType);
		    // Report the terminal type
		    service.setCtrlParam(reportId, String.valueOf(deviceType));

		}
	    } catch (RemoteException e) {
		e.printStackTrace();
	    }
	}

	// Any other result, including API_RES_ENGINE_UNINIT, keeps callStarted set.
	if (ret == VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue()) {
	    this.callStarted = false;
	}

	return ret;
    }

    /**
     * Destroy the engine
     *
     */
    @Override
    public int destroyEngine() {
	init(appContext);

	int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();

	if (service != null) {
	    // With the engine not initialized, nothing is released or cleared, including the listener
	    // and the device monitor.
	    if (!engineReady) {
		ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
	    } else {
		try {
		    ret = service.release();
		} catch (RemoteException e) {
		    e.printStackTrace();
		}
		// The cleanup runs even if destroyEngine threw. It drops the connection listener, so
		// setConnectionListener must be called again before the next initEngine. The service binding itself
		// is kept.
		unregisterCallback();
		if (deviceMonitor != null) {
		    deviceMonitor.stop();
		    deviceMonitor = null;
		}

		connectionListener = null;
		// Clearing the flag lets the next initEngine register a callback and initialize again
		// instead of returning API_RES_ENGINE_INIT_ALREADY.
		engineReady = false;
	    }
	}

	return ret;
    }

    /**
     * Switch an engine feature; requires a started call
     *
     * @param enable
     * @param channelId
     * @return
     */
    @Override
    public int enableMic(boolean enable, int channelId) {
	init(appContext);

	int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();

	if (service != null) {
	    try {
		// The checks run in order: an uninitialized engine first, then a call not started through
		// startCall, and only then the service.
		if (!engineReady) {
		    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
		} else if (!callStarted) {
		    ret = VoiceTypesDef.VOICE_API_RES.API_RES_CALL_UNSTART.getValue();

		} else {
		    ret = service.enableMic(enable, channelId);
		}
	    } catch (RemoteException e) {
		e.printStackTrace();
	    }
	}

	return ret;
    }

    @Override
    public int startRecordCall(int channelId, String path, int format, int timeout) {
	init(appContext);

	int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();

	if (service != null) {
	    try {
		// Unlike enableMic, recording checks only engineReady, so callStarted is not required
		// here.
		if (!engineReady) {
		    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
		} else {
		    ret = service.startRecordCall(channelId, path, format, timeout);
		}
	    } catch (RemoteException e) {
		e.printStackTrace();
	    }
	}

	return ret;
    }

    @Override
    public int stopRecordCall(int channelId) {
	init(appContext);

	int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();

	if (service != null) {
	    try {
		// Same gate as startRecordCall: only an uninitialized engine is refused locally.
		if (!engineReady) {
		    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
		} else {
		    ret = service.stopRecordCall(channelId);
		}
	    } catch (RemoteException e) {
		e.printStackTrace();
	    }
	}

	return ret;
    }

    /**
     * Marker interface for the state listener
     *
     */
    public interface EngineMarker {
    }

    /**
     * Connection event listener interface
     *
     */
    public interface ConnectionListener {
	/**
	 * Called from the service connection callbacks: on connect after the proxy is set, and on
	 * disconnect after the local state is reset.
	 */
	void onConnected();

	void onDisconnected();
    }

    /**
     * Receives the events relayed by createCallback and the device changes reported by
     * VoiceDevManager.
     */
    public interface EngineCallback {
	void onDeviceResult(int channel, int status, int type, String name);

	void onRemoteAudio(int mode, int len, byte[] data, int length);

	void onStatistics(int channelId, int time, int sendPackCnt, int recvPackCnt, String statBuf, String extraStatBuf);

	void onVolumeLevel(int peerId, int peerType, int peerGrp, float level);

	void onRecordData(int mode, byte[] data, int size, int dataTimeMs);

	void onUserMessage(int peerId, int peerType, String msg);

	void onHeartbeat(int channelId, int heartBeatStatus, int uid);

	void onRoomStatus(int state);

	void onAudioData(byte[] data, int size);

	void onSpeakerLevels(int channel, int[] uids, float[] levels, int size);

	void onText(String msg);

	void onUserVolume(int userId, int volume);

	void onAuthResult(int channelId, int authResult);

	void onRoomEvent(int auid, int mode, int state, String event);

	void onRoomError(String event);
    }

    /**
     * 麦克风权限检测 [同步返回结果]
     * 
     * @param context
     * @return 当前应用缺少麦克风权限时，动态申请权限。 <br/>
     *         返回: <br/>
     *         1. 0 麦权限检测通过 <br/>
     *         2. -1 触发权限申请 <br/>
     */
    private int checkRecordPermission(Context context) {
	int ret = 0;

	// Below API 23, or with a null context, the check passes with 0 without looking at the
	// permission.
	if (context != null && Build.VERSION.SDK_INT >= 23) {
	    Activity activity = null;
	    if (context instanceof Activity) {
		activity = (Activity) context;
	    }

	    // Only an Activity can request the permission
	    int recordPermission = 0;
	    // For a context that is not an Activity the check is skipped and recordPermission stays 0,
	    // so the permission is treated as granted.
	    if (activity != null) {
		recordPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
	    }

	    // checkSelfPermission returns PERMISSION_DENIED, which is -1, when the permission is
	    // missing and PERMISSION_GRANTED, which is 0, otherwise, so only the denied case asks for
	    // it.
	    if (recordPermission < 0) {
		// 需要 android.permission.RECORD_AUDIO 权限
		String[] permissions = { Manifest.permission.RECORD_AUDIO };
		// The Activity sees request code 0 in onRequestPermissionsResult, and this method returns
		// before the user answers.
		ActivityCompat.requestPermissions(activity, permissions, 0);
		ret = -1;
		Log.d(logTag, "request unget permission");
	    }
	}

	return ret;
    }

    /**
     * Get network type
     *
     * @return
     */
    public static char getNetworkType() {
	// Reads the static context, so a successful init must come first.
	ConnectivityManager manager = (ConnectivityManager) appContext
		.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo info = manager.getActiveNetworkInfo();
	// No active or connected network and Wi-Fi both map to 1, the same code an unknown mobile
	// subtype gets.
	if (info == null || !info.isConnected())
	    return 1;

	if (info.getType() == ConnectivityManager.TYPE_WIFI)
	    return 1;
	if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
	    String strSubTypeName = info.getSubtypeName();
	    // Known subtypes map to a generation: for example NETWORK_TYPE_HSPA returns 3,
	    // NETWORK_TYPE_EDGE returns 2 and NETWORK_TYPE_LTE returns 4, while unlisted subtypes fall
	    // through to the name check.
	    switch (info.getSubtype()) {
	    case TelephonyManager.NETWORK_TYPE_UMTS:
	    case TelephonyManager.NETWORK_TYPE_EHRPD:
	    case TelephonyManager.NETWORK_TYPE_HSPAP:
	    case TelephonyManager.NETWORK_TYPE_EVDO_A:
	    case TelephonyManager.NETWORK_TYPE_EVDO_0:
	    case TelephonyManager.NETWORK_TYPE_HSDPA:
	    case TelephonyManager.NETWORK_TYPE_HSPA:
	    case TelephonyManager.NETWORK_TYPE_HSUPA:
	    case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3G
		return 3;
	    case TelephonyManager.NETWORK_TYPE_EDGE:
	    case TelephonyManager.NETWORK_TYPE_GPRS:
	    case TelephonyManager.NETWORK_TYPE_CDMA:
	    case TelephonyManager.NETWORK_TYPE_IDEN:
	    case TelephonyManager.NETWORK_TYPE_1xRTT: // 2G
		return 2;
	    case TelephonyManager.NETWORK_TYPE_LTE:
		return 4;
	    }
	    // Subtype names are compared case-insensitively, so "wcdma" also gives 3; any other name
	    // gives 1.
	    if (strSubTypeName.equalsIgnoreCase("TD-SCDMA") // 3G
		    || strSubTypeName.equalsIgnoreCase("WCDMA") // 3G
		    || strSubTypeName.equalsIgnoreCase("CDMA2000")) { // 3G
		return 3;
	    } else {
		return 1;
	    }
	}
	// Network types other than Wi-Fi and mobile, such as Ethernet, also return 1.
	return 1;
    }
}
