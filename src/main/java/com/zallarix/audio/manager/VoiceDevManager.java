/*
 * Tracks the voice-audio output routes of an Android app (built-in receiver, built-in speaker,
 * wired headset and Bluetooth hands-free headsets) and switches AudioManager between them. start()
 * seeds the route list, may force the receiver, requests the Bluetooth headset profile proxy
 * asynchronously and registers a broadcast receiver. From then on the proxy callback and the
 * receiver add or remove routes, start or stop SCO and notify the DeviceListener. switchDevice()
 * lets a caller route by name, and stop() restores the saved mode, turns the speaker off, ends SCO
 * and releases the proxy and receiver. Bluetooth steps are serialized on a static lock, and most
 * steps also write a line to the remote logger.
 */
package com.zallarix.audio.manager;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.zallarix.audio.manager.VoiceTypesDef.DEVICE_STATUS;
import com.zallarix.audio.manager.VoiceTypesDef.DEVICE_TYPE;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

public class VoiceDevManager {
    /**
     * Raised with DEVICE_PLUG_IN when a route is added and DEVICE_PLUG_OUT when one is removed;
     * the name passed is the same string switchDevice accepts to select that route.
     */
    public interface DeviceListener {
        void onDeviceChanged(final DEVICE_STATUS status, final DEVICE_TYPE type, final String name);
    }

    private final String logTag = "ALLTAG";

    /**
     * When context is null, audioManager stays null, so every AudioManager step is skipped and no
     * receiver is registered.
     */
    private Context context = null;
    private AudioManager audioManager = null;
    private DeviceListener listener = null;
    private Lock lock = null;
    /**
     * Route names in insertion order. Created lazily by addDevice and set back to null by stop, so
     * each start rebuilds it from empty.
     */
    private ArrayList<String> deviceNames = null;

    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * The headset profile proxy. It is set in onServiceConnected and nulled wherever it is closed,
     * and a null value is what lets STATE_CONNECTED request a new one.
     */
    private BluetoothHeadset headset = null;
    /**
     * The first entry of getConnectedDevices at the last connectBluetoothHeadset; SCO and voice
     * recognition target this device.
     */
    private BluetoothDevice headsetDevice = null;
    private BluetoothProfile.ServiceListener serviceListener = null;
    /**
     * Set only by connectBluetoothHeadset once it has requested SCO, and cleared by
     * disconnectBluetoothHeadset and stop. It stops a second connect from restarting SCO and turns
     * disconnect into a no-op when nothing was started.
     */
    private volatile boolean scoStarted = false;
    private volatile boolean scoConnecting = false;

    /**
     * Audio mode read in the constructor. It is restored on stop, on Bluetooth disconnect and on
     * wired unplug, and it is the target mode for the speaker and Bluetooth routes.
     */
    private int formerMode = AudioManager.MODE_NORMAL;
    private boolean speakerOn = false;
    private boolean wasSpeakerOn = false;
    /**
     * True after a wired plug-in or a newly listed Bluetooth device, false after unplug or
     * Bluetooth teardown; with autoSwitchMode 1 it blocks manual receiver and speaker switches.
     */
    private boolean deviceConnected = false;

    /**
     * Only the values 0 and 1 are tested. With 0, start forces the receiver if the speaker was on.
     * With 1, manual receiver and speaker switches are ignored while an external device is
     * connected, and a Bluetooth disconnect switches to the speaker.
     */
    private int autoSwitchMode = 0;// 0 不要打开。 1 打开

    /**
     * Name of the route last chosen. It starts as the built-in receiver name and is volatile
     * because both the callbacks and callers write it.
     */
    private volatile String currentDevice = "听筒";

    /**
     * Static, so every instance of the manager serializes its Bluetooth proxy and SCO steps on the
     * same monitor.
     */
    private static final Object syncLock = new Object();

    private AudioStateReceiver receiver = null;
    /**
     * Static but assigned in each constructor, so all instances log through the logger passed most
     * recently; every printLog call catches and prints RemoteException.
     */
    private static IAudioService remoteLogger = null;

    /**
     * remoteLogger is used unconditionally here and in most methods, so it must be non-null. The
     * mode is captured now, not in start, so later restores return to the mode seen at
     * construction.
     */
    public VoiceDevManager(Context context, int autoSwitchMode, IAudioService remoteLogger) {
        this.context = context;
        this.autoSwitchMode = autoSwitchMode;
        this.remoteLogger = remoteLogger;

        if (this.context != null) {
            audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            formerMode = audioManager.getMode();
        }
        Log.i(logTag, "VoiceDevManager autoSwitchSpeaker:" + autoSwitchMode);
        try {
            remoteLogger.printLog("VoiceDevManager autoSwitchSpeaker:" + autoSwitchMode);
        }catch (RemoteException e){
            e.printStackTrace();
        }

        Log.i(logTag, "VoiceDevManager mFormerMode:" + formerMode);
    }

    /**
     * Must be set before start to receive the two built-in PLUG_IN events that start raises.
     */
    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Order matters: the built-in routes are listed and reported first, the proxy callback is
     * prepared before any proxy request, and the receiver is registered last.
     */
    public void start() {
        addDevice("听筒");
        if (this.listener != null) {
            this.listener.onDeviceChanged(DEVICE_STATUS.DEVICE_PLUG_IN, DEVICE_TYPE.DEVICE_BUILTIN_RECEIVER, "听筒");
        }
        addDevice("扬声器");
        if (this.listener != null) {
            this.listener.onDeviceChanged(DEVICE_STATUS.DEVICE_PLUG_IN, DEVICE_TYPE.DEVICE_BUILTIN_SPEAKER, "扬声器");
        }

        // stop drops audioManager after ending SCO, so a restart has to look it up again here.
        if (this.audioManager == null && this.context != null) {
            audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (this.audioManager != null) {
            wasSpeakerOn = audioManager.isSpeakerphoneOn();
            // Example: with autoSwitchMode 0 and the speakerphone on, switchToEarphone turns it
            // off and sets currentDevice to the receiver; with mode 1 the speaker is left as it
            // is.
            if (this.autoSwitchMode == 0 && wasSpeakerOn) {
                switchToEarphone();
            }
        }

        this.serviceListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.HEADSET) {
                    headset = (BluetoothHeadset) proxy;
                    synchronized (syncLock) {
                        connectBluetoothHeadset();
                    }
                    Log.i(logTag, "VoiceDevManager ServiceListener BluetoothProfile headset connected");
                }
            }
            @Override
            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.HEADSET) {
                    synchronized (syncLock) {
                        disconnectBluetoothHeadset();
                        headset = null;
                    }
                    Log.i(logTag, "VoiceDevManager ServiceListener BluetoothProfile headset disconnected");
                }
            }
        };

        // From M onward, an Activity context must hold the BLUETOOTH permission; other contexts
        // and older versions go straight to the adapter lookup. When the check fails
        // bluetoothAdapter stays null, and the STATE_CONNECTED path, which needs an adapter, then
        // never requests a proxy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context instanceof Activity) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) >= PackageManager.PERMISSION_GRANTED) {
                    initBluetoothAdapter(this.context);
                    Log.i(logTag, "VoiceDevManager init bluetooth");
                } else {
                    Log.e(logTag, "ERROR VoiceDevManager init bluetooth");
                }
            } else {
                initBluetoothAdapter(this.context);
            }
        } else {
            initBluetoothAdapter(this.context);
        }

        // A proxy is requested only when the adapter is enabled and none is held. The result
        // arrives later in onServiceConnected, so Bluetooth devices may be reported after start
        // has returned.
        if (this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled() && this.headset == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.bluetoothAdapter.getProfileProxy(this.context, this.serviceListener, BluetoothProfile.HEADSET);
            }
        }

        registerReceiver();

        Log.i(logTag, "VoiceDevManager start");
    }

    /**
     * Unregisters first so that no broadcast re-enters the teardown below.
     */
    public void stop() {
        unregisterReceiver();

        if (audioManager != null) {
            if (shouldSetMode()) {
                audioManager.setMode(formerMode);
            }

            try {
                // The speakerphone is turned off here whatever the autoSwitchMode and the current
                // route.
                final boolean isSpeaker = audioManager.isSpeakerphoneOn();
                remoteLogger.printLog("VoiceDevManager stop isSpeakerphoneOn ? :" + isSpeaker);
                audioManager.setSpeakerphoneOn(false);
            }catch (RemoteException e){
                e.printStackTrace();
            }
            // Only SCO started by connectBluetoothHeadset is stopped here; dropping audioManager
            // makes the next start fetch it again.
            if (scoStarted) {
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager = null;
                scoStarted = false;
                Log.i(logTag, "VoiceDevManager stopBluetoothSco");
            }
        }

        // The adapter is dropped together with the proxy, so start must look it up again before it
        // can request a new proxy.
        if (bluetoothAdapter != null && headset != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                headset = null;
                bluetoothAdapter = null;
                Log.i(logTag, "VoiceDevManager stop closeProfileProxy");
            }
        }
        serviceListener = null;
        // Clearing the list lets the next start add the built-in names without duplicates.
        if (this.deviceNames != null) {
            this.deviceNames.clear();
            this.deviceNames = null;
            Log.i(logTag, "VoiceDevManager clear devices");
        }
        Log.i(logTag, "VoiceDevManager stop");
    }

    /**
     * Returns ERROR_INVALID_DEVICE only for null. Every other name returns 0, including a switch
     * that was ignored. A name other than the three built-ins goes to the Bluetooth path; for
     * example "Buds" calls switchToBluetoothHeadset("Buds"), which sets currentDevice even when no
     * connected device has that name.
     */
    public int switchDevice(final String curDevice) {
        if (curDevice == null) {
            return VoiceTypesDef.ERROR_INVALID_DEVICE;
        }
        if (curDevice.compareTo("听筒") == 0) {
            // With autoSwitchMode 1 and an external device connected, the request is dropped and
            // still reported as success.
            if (this.autoSwitchMode == 1 && this.deviceConnected) {
                Log.i(logTag, "VoiceDevManager setEarphone not work while autoSwitchSpeaker");
                return 0;
            }
            try {
                remoteLogger.printLog("VoiceDevManager switchToEarphone use switch " + this.autoSwitchMode);
            }catch (RemoteException e){
                e.printStackTrace();
            }
            switchToEarphone();
        } else if (curDevice.compareTo("扬声器") == 0) {
            if (this.autoSwitchMode == 1 && this.deviceConnected) {
                Log.i(logTag, "VoiceDevManager setSpeakerPhoneOn not work while autoSwitchSpeaker");
                return 0;
            }
            try {
                remoteLogger.printLog("VoiceDevManager switchToSpeaker use switch " + this.autoSwitchMode);
            }catch (RemoteException e){
                e.printStackTrace();
            }
            switchToSpeaker();
        } else if (curDevice.compareTo("耳机") == 0) {
            // The wired-headset route is not subject to the autoSwitchMode block.
            switchToHeadset();
        } else {
            switchToBluetoothHeadset(curDevice);
        }
        Log.i(logTag, "VoiceDevManager switchDevice:" + curDevice +" successfully");

        return 0;
    }

    /**
     * Reuses the existing receiver object if there is one. It listens for wired plug events and,
     * from Honeycomb on, for Bluetooth headset connection, SCO audio and headset audio state
     * changes.
     */
    private void registerReceiver() {
        if (null == this.receiver) {
            this.receiver = new AudioStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            // This literal is the action string that onReceive compares against
            // BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.
            filter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
        }
        if (this.context != null) {
            this.context.registerReceiver(this.receiver, filter);
        }
        Log.i(logTag, "VoiceDevManager register receiver");
        try {
            remoteLogger.printLog("VoiceDevManager register receiver");
        }catch (RemoteException e){
            e.printStackTrace();
        }
    }

    /**
     * Any exception from unregistering is only logged, and the receiver reference is cleared in
     * finally either way, so the next registerReceiver builds a new one.
     */
    private void unregisterReceiver() {
        if (null == this.receiver) {
            return;
        }
        if (null == this.context) {
            return;
        }
        try {
            this.context.unregisterReceiver(this.receiver);
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        } finally {
            this.receiver = null;
            Log.i(logTag, "VoiceDevManager unregisterAudioReceiver");
        }
    }

    /**
     * Before JELLY_BEAN_MR2 the default adapter is used; later versions go through the
     * BluetoothManager service, and if that service is absent the field keeps its previous value.
     */
    private void initBluetoothAdapter(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Log.i(logTag, "VoiceDevManager getDefaultAdapter");
        } else {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if(bluetoothManager != null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
                Log.i(logTag, "VoiceDevManager getAdapter");
                try {
                    remoteLogger.printLog("VoiceDevManager getAdapter");
                }catch (RemoteException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null names are ignored and duplicates are not checked here. Bluetooth callers check
     * containsDevice first, but the built-in names and the wired headset are added without a
     * check.
     */
    private void addDevice(String device) {
        if (device != null) {
            if (this.deviceNames == null) {
                this.deviceNames = new ArrayList<String>();
            }
            this.deviceNames.add(device);
        }
    }

    /**
     * Removes only the first entry equal to the name and then stops, so any duplicate entries
     * stay; null entries are skipped.
     */
    private void removeDevice(String device) {
        if (device == null || this.deviceNames == null) {
            return;
        }
        int index;
        for (index=0; index<this.deviceNames.size(); index++) {
            if (this.deviceNames.get(index) != null) {
                if (this.deviceNames.get(index).compareTo(device) == 0) {
                    this.deviceNames.remove(index);
                    break;
                }
            }
        }
    }

    /**
     * Exact, case-sensitive comparison via compareTo; a null name or a null list gives false.
     */
    private boolean containsDevice(String device) {
        if (device == null || this.deviceNames == null) {
            return false;
        }
        for (int index=0; index<this.deviceNames.size(); index++) {
            if (this.deviceNames.get(index) != null) {
                if (this.deviceNames.get(index).compareTo(device) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called under syncLock from onServiceConnected. Every connected device not yet listed is
     * added, reported and made current, so the last new one wins, while SCO targets only the
     * first. Example: connected [A, B], neither listed, gives currentDevice B but SCO and voice
     * recognition on A.
     */
    private void connectBluetoothHeadset() {
        if (this.headset == null) {
            Log.e(logTag, "ERROR VoiceDevManager BluetoothHeadset is NULL");
            return;
        }
        // Because of this early return, a proxy that reconnects while SCO is up neither restarts
        // SCO nor lists newly connected devices.
        if (scoStarted) {
            Log.e(logTag, "ERROR VoiceDevManager BluetoothHeadset sco already start");
            return;
        }
        List<BluetoothDevice> devices = this.headset.getConnectedDevices();
        if(devices != null && devices.size() > 0){
            for(int i = 0; i < devices.size(); i++){
                final String device = devices.get(i).getName();
                if(!containsDevice(device)){
                    addDevice(device);
                    currentDevice = device;
                    deviceConnected = true;
                    if (this.listener != null) {
                        this.listener.onDeviceChanged(DEVICE_STATUS.DEVICE_PLUG_IN, DEVICE_TYPE.DEVICE_BLUETOOTH_HFP, device);
                    }
                }
            }

            // Devices are listed even without an AudioManager, but SCO routing then does not
            // happen.
            if(audioManager != null) {
                headsetDevice = devices.get(0);
                // Watches are not used as a voice headset
                if (headsetDevice.getName() != null && headsetDevice.getName().contains("WATCH")) {
                    if (bluetoothAdapter != null) {
                        bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                    }
                    headset = null;
                    Log.i(logTag, "VoiceDevManager is a watch device " + headsetDevice.getName());
                    try {
                        remoteLogger.printLog("VoiceDevManager is a watch device " + headsetDevice.getName());
                    }catch (RemoteException e){
                        e.printStackTrace();
                    }
                    return;
                }

                if (shouldSetMode()) {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }

                // The speaker is turned off and any SCO link already on is stopped first, so
                // startBluetoothSco always begins from SCO off.
                audioManager.setSpeakerphoneOn(false);
                if (audioManager.isBluetoothScoOn()) {
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                    Log.i(logTag, "VoiceDevManager bluetoothSco is on, turn it off");
                }
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();

                // Set as soon as SCO is requested, not when SCO_AUDIO_STATE_CONNECTED arrives.
                scoStarted = true;

                try {
                    remoteLogger.printLog("VoiceDevManager tryConnectBluetoothHeadset " + headsetDevice.getName());
                }catch (RemoteException e){
                    e.printStackTrace();
                }

                if(headsetDevice != null&& headset != null) {
                    headset.startVoiceRecognition(headsetDevice);
                }
                Log.i(logTag, "VoiceDevManager tryConnectBluetoothHeadset " + headsetDevice.getName());
            }
            Log.i(logTag, "VoiceDevManager tryConnectBluetoothHeadset successfully hao");
        }
        else{
            // Closing and dropping the proxy when no device is connected lets a later
            // STATE_CONNECTED broadcast request a new one.
            if (bluetoothAdapter != null) {
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
            }
            headset = null;
            Log.i(logTag, "VoiceDevManager tryConnectBluetoothHeadset none device connected hao");
            try {
                remoteLogger.printLog("VoiceDevManager tryConnectBluetoothHeadset none device connected hao");
            }catch (RemoteException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless connectBluetoothHeadset started SCO. Only headsetDevice's name is
     * removed and reported, so other Bluetooth names listed by the connect step remain. SCO is
     * stopped and the mode restored even when the proxy or device is already null.
     */
    private void disconnectBluetoothHeadset() {
        if (!scoStarted) {
            Log.e(logTag, "ERROR VoiceDevManager tryDisconnectBluetoothHeadset not start hao");
            return;
        }
        if (this.headset != null && headsetDevice != null) {
            Log.i(logTag, "VoiceDevManager tryDisconnectBluetoothHeadset mBluetoothDevice " + headsetDevice.getName());
            if (headsetDevice != null) {
                Log.i(logTag, "VoiceDevManager tryDisconnectBluetoothHeadset address2: ");
            }
            removeDevice(headsetDevice.getName());
            currentDevice = "听筒";
            deviceConnected = false;
            if (this.listener != null) {
                this.listener.onDeviceChanged(DEVICE_STATUS.DEVICE_PLUG_OUT, DEVICE_TYPE.DEVICE_BLUETOOTH_HFP, headsetDevice.getName());
            }
        }
        if(this.audioManager != null) {
            this.audioManager.stopBluetoothSco();
            this.audioManager.setBluetoothScoOn(false);
            if (shouldSetMode()) {
                audioManager.setMode(formerMode);
            }
        }
        scoStarted = false;
        Log.i(logTag, "VoiceDevManager tryDisconnectBluetoothHeadset successfully hao");
    }

    // Only these device models get their audio mode switched
    private boolean shouldSetMode() {
        // Plain substring tests: a model string containing "MI", "HM" or "mi" anywhere matches.
        // Example: "Ximi" gives true through "mi", while "XMi" contains none of the three and
        // gives false.
        String deviceModel = Build.MODEL;
        if (deviceModel.contains("MI") || deviceModel.contains("HM") || deviceModel.contains("mi")) {
            Log.i(logTag, "VoiceDevManager " + deviceModel + " setMode");
            return true;
        }
        Log.i(logTag, "VoiceDevManager " + deviceModel + " don't setMode");
        return false;
    }

    /**
     * Selects the built-in receiver. It sets the communication mode (MODE_IN_CALL before
     * Honeycomb), stops SCO under syncLock if it is on, stops voice recognition only while a
     * tracked headset is connected, and then turns the speaker off. currentDevice changes even
     * without an AudioManager, and the method always returns 0.
     */
    private int switchToEarphone() {
        speakerOn = false;
        if (audioManager != null) {
            if (shouldSetMode()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                } else {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                }
            }

            if (audioManager.isBluetoothScoOn()) {
                synchronized (syncLock) {
                    if (headset != null && headsetDevice != null && deviceConnected) {
                        Log.i(logTag, "VoiceDevManager switchToEarphone stopVoiceRecognition ");
                        headset.stopVoiceRecognition(headsetDevice);
                    }
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                }
            }
            audioManager.setSpeakerphoneOn(speakerOn);
        }
        currentDevice = "听筒";
        Log.i(logTag, "VoiceDevManager switchToEarphone");
        try {
            boolean sp = audioManager != null && audioManager.isSpeakerphoneOn();
            remoteLogger.printLog("VoiceDevManager switchToEarphone success is loudspeaker? " + sp);
        }catch (RemoteException e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Unlike the other routes, the speaker route restores formerMode instead of entering
     * communication mode.
     */
    private int switchToSpeaker() {
        speakerOn = true;
        if (audioManager != null) {
            if (shouldSetMode()) {
                audioManager.setMode(formerMode);
            }
            if (audioManager.isBluetoothScoOn()) {
                synchronized (syncLock) {
                    if (headset != null && headsetDevice != null && deviceConnected) {
                        Log.i(logTag, "VoiceDevManager switchToSpeaker stopVoiceRecognition ");
                        headset.stopVoiceRecognition(headsetDevice);
                    }
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                }
            }
            audioManager.setSpeakerphoneOn(speakerOn);
            // currentDevice changes only when an AudioManager exists, unlike switchToEarphone.
            currentDevice = "扬声器";
            Log.i(logTag, "VoiceDevManager switchToSpeaker");
        }
        try {
            boolean sp = audioManager != null && audioManager.isSpeakerphoneOn();
            remoteLogger.printLog("VoiceDevManager switchToSpeaker success is loudspeaker? " + sp);
            // If the speakerphone does not read back as on, it is requested once more; this retry
            // sits inside the try, after printLog.
            if(!sp && audioManager != null)
                audioManager.setSpeakerphoneOn(true);
        }catch (RemoteException e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same teardown as the receiver route, with the speaker off, but currentDevice is set only
     * when an AudioManager exists, and it always returns 0.
     */
    private int switchToHeadset() {
        speakerOn = false;

        if (null != audioManager) {
            if (shouldSetMode()) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            if (audioManager.isBluetoothScoOn()) {
                synchronized (syncLock) {
                    if (this.headset != null && this.headsetDevice != null && deviceConnected) {
                        Log.i(logTag, "VoiceDevManager switchToHeadset stopVoiceRecognition ");
                        headset.stopVoiceRecognition(headsetDevice);
                    }
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                }
            }
            audioManager.setSpeakerphoneOn(speakerOn);
            currentDevice = "耳机";
        }
        Log.i(logTag, "VoiceDevManager switchToHeadset");
        try {
            boolean sp = audioManager != null && audioManager.isSpeakerphoneOn();
            remoteLogger.printLog("VoiceDevManager switchToHeadset success is loudspeacker? " + sp);
        }catch (RemoteException e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The whole switch runs under syncLock. SCO is started only if it is not already on; if it is,
     * only currentDevice changes. Voice recognition starts on the first connected device whose
     * name equals deviceName exactly. scoStarted is not set here, so disconnectBluetoothHeadset
     * will not stop SCO started this way.
     */
    private int switchToBluetoothHeadset(String deviceName) {
        speakerOn = false;
        synchronized (syncLock) {
            if (null != audioManager && !audioManager.isBluetoothScoOn()) {
                if (shouldSetMode()) {
                    audioManager.setMode(formerMode);
                }
                audioManager.setSpeakerphoneOn(speakerOn);
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
                if (headset != null) {
                    List<BluetoothDevice> connected = headset.getConnectedDevices();
                    if (connected != null) {
                        for (int i = 0; i < connected.size(); i++) {
                            if (deviceName.equals(connected.get(i).getName())) {
                                headset.startVoiceRecognition(connected.get(i));
                                Log.i(logTag, "VoiceDevManager startVoiceRecognition:" + deviceName);
                                break;
                            }
                        }
                    }
                }
            }
            currentDevice = deviceName;
        }
        Log.i(logTag, "VoiceDevManager switchToBluetoothHeadset name:" + deviceName);
        try {
            boolean sp = audioManager != null && audioManager.isSpeakerphoneOn();
            remoteLogger.printLog("VoiceDevManager switchToBluetoothHeadset name:" + deviceName + sp);
        }catch (RemoteException e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Turns system broadcasts into route-list changes, listener events and routing steps; actions
     * it does not handle are only logged.
     */
    private class AudioStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || intent == null) {
                return;
            }
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                if (intent.hasExtra("state")) {
                    // The state extra 1 means plugged in and 0 means unplugged; a missing extra or
                    // any other value is ignored.
                    if (intent.getIntExtra("state", -1) == 1) {
                        //Headset on. Connected.
                        if (intent.getIntExtra("microphone", -1) == 1) {
                            Log.i(logTag, "VoiceDevManager headset with mic connected");
                        } else {
                            Log.i(logTag, "VoiceDevManager headset without mic connected");
                        }
                        addDevice("耳机");
                        currentDevice = "耳机";
                        deviceConnected = true;
                        // Audio is rerouted only if the speakerphone is on; otherwise just
                        // currentDevice and deviceConnected change.
                        if (audioManager != null && audioManager.isSpeakerphoneOn()) {
                            switchToHeadset();
                        }
                        if (listener != null) {
                            listener.onDeviceChanged(DEVICE_STATUS.DEVICE_PLUG_IN, DEVICE_TYPE.DEVICE_HEADSET, "耳机");
                        }
                    } else if (intent.getIntExtra("state", -1) == 0) {
                        //Headset off. Disconnected.
                        Log.i(logTag, "VoiceDevManager headset with mic disconnected");
                        // An unplug restores the mode but leaves the speaker as it is.
                        // deviceConnected becomes false even if a Bluetooth device is still
                        // connected.
                        if (shouldSetMode()) {
                            if (audioManager != null) {
                                audioManager.setMode(formerMode);
                            }
                        }
                        removeDevice("耳机");
                        deviceConnected = false;
                        currentDevice = "听筒";
                        if (listener != null) {
                            listener.onDeviceChanged(DEVICE_STATUS.DEVICE_PLUG_OUT, DEVICE_TYPE.DEVICE_HEADSET, "耳机");
                        }
                    }
                }
            } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        synchronized (syncLock) {
                            // Teardown runs under syncLock, then the proxy is closed and nulled so
                            // that the next STATE_CONNECTED can request a fresh one.
                            disconnectBluetoothHeadset();
                        }
                        if (bluetoothAdapter != null && headset != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                                headset = null;
                                Log.i(logTag, "VoiceDevManager STATE_DISCONNECTED closeProfileProxy");
                            }
                        }
                        // With autoSwitchMode 1, losing Bluetooth falls back to the speaker rather
                        // than the receiver.
                        if (autoSwitchMode == 1) {
                            switchToSpeaker();
                            Log.i(logTag, "VoiceDevManager bluetooth disconnect autoSetSpeakerOn");
                        }
                        Log.i(logTag, "VoiceDevManager bluetooth STATE_DISCONNECTED disconnected");
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        Log.i(logTag, "VoiceDevManager bluetooth STATE_DISCONNECTING disconnecting");
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        if (bluetoothAdapter != null) {
                            // A proxy is requested only when none is held; listing and routing
                            // then happen in onServiceConnected, not here.
                            if (headset == null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    bluetoothAdapter.getProfileProxy(VoiceDevManager.this.context, VoiceDevManager.this.serviceListener, BluetoothProfile.HEADSET);
                                    Log.i(logTag, "VoiceDevManager bluetooth STATE_CONNECTED connected getProfileProxy");
                                    try {
                                        remoteLogger.printLog("VoiceDevManager bluetooth STATE_CONNECTED connected getProfileProxy");
                                    }catch (RemoteException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        Log.i(logTag, "VoiceDevManager bluetooth STATE_CONNECTED connected");
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        Log.i(logTag, "VoiceDevManager bluetooth STATE_CONNECTING");
                        break;
                    default:
                        Log.i(logTag, "VoiceDevManager bluetooth default state:" + state);
                        break;
                }
            } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                // Only the scoConnecting flag and the log react to SCO state; routing is not
                // changed here.
                final int scoAudioState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                switch (scoAudioState) {
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        scoConnecting = false;
                        Log.i(logTag, "VoiceDevManager bluetooth SCO_AUDIO_STATE_CONNECTED");
                        try {
                            remoteLogger.printLog("VoiceDevManager bluetooth SCO_AUDIO_STATE_CONNECTED");
                        }catch (RemoteException e){
                            e.printStackTrace();
                        }
                        break;
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        Log.i(logTag, "VoiceDevManager bluetooth SCO_AUDIO_STATE_DISCONNECTED");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                        scoConnecting = true;
                        Log.i(logTag, "VoiceDevManager bluetooth SCO_AUDIO_STATE_CONNECTING");
                        break;
                    default:
                        scoConnecting = false;
                        Log.i(logTag, "VoiceDevManager bluetooth sco default state:" + scoAudioState);
                        break;
                }
            } else if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
                // Headset audio state changes are only logged.
                final int audioState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                switch (audioState) {
                    case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
                        Log.i(logTag, "VoiceDevManager bluetooth STATE_AUDIO_DISCONNECTED");
                        break;
                    case BluetoothHeadset.STATE_AUDIO_CONNECTING:
                        Log.i(logTag, "VoiceDevManager bluetooth STATE_AUDIO_CONNECTING");
                        break;
                    case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                        Log.i(logTag, "VoiceDevManager bluetooth STATE_AUDIO_CONNECTED");
                        try {
                            remoteLogger.printLog("VoiceDevManager bluetooth STATE_AUDIO_CONNECTED");
                        }catch (RemoteException e){
                            e.printStackTrace();
                        }
                        break;
                    default:
                        Log.i(logTag, "VoiceDevManager bluetooth default state:" + audioState);
                        break;
                }
            } else {
                Log.i(logTag, "ERROR VoiceDevManager bluetooth receive unknown state");
            }
        }

    }

}
