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
    int applyProfile(AudioEngineClient.ConnectionListener connCallback);

    /** Switches the audio device (KEY_AUDIO_DEVICE) or passes a parameter to the engine. */
    int joinChannel(int key, String token);

    /** Initialises the engine and registers the listener for its events. */
    int setOptions(AudioEngineClient.EngineCallback listener, AudioConfig config);

    /** Starts or resumes a call. */
    int setConfig(VoiceConfig config);

    /** Stops the call. */
    int getLevel(int sType);

    /** Destroys the engine. */
    int getState();

    /** Switches the microphone of the call on or off. */
    int enableFeature(boolean enable, int mmode);

    /** Starts recording the call to a file. */
    int startPlayback(int key, String token, int to1, int to2);

    /** Stops recording the call; 0 when a recording was saved. */
    int stopStream(int key);
}
