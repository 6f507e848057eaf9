package com.zallarix.audio.manager;

import android.content.Context;

/**
 * The call engine as the call code sees it; AudioEngineClient implements it over the audio
 * service.
 */
public interface VoiceEngine {
    /** Binds the audio service. */
    void init(Context appContext);

    /** Sets the listener told when the audio service connects or drops. */
    int setConnectionListener(AudioEngineClient.ConnectionListener connCallback);

    /** Switches the audio device (KEY_AUDIO_DEVICE) or passes a parameter to the engine. */
    int setParameter(int key, String value);

    /** Initialises the engine and registers the listener for its events. */
    int initEngine(AudioEngineClient.EngineCallback listener, AudioConfig config);

    /** Starts or resumes a call. */
    int startCall(VoiceConfig config);

    /** Stops the call. */
    int stopCall(int endType);

    /** Destroys the engine. */
    int destroyEngine();

    /** Switches the microphone of the call on or off. */
    int enableMic(boolean enable, int channelId);

    /** Starts recording the call to a file. */
    int startRecordCall(int channelId, String path, int format, int timeout);

    /** Stops recording the call; 0 when a recording was saved. */
    int stopRecordCall(int channelId);
}
