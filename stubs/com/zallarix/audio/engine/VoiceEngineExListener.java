/*
 * Stand-in for the native voice engine's listener of extended events (the engine is not served
 * and is not rebuilt here; see AudioClient).
 */
package com.zallarix.audio.engine;

public interface VoiceEngineExListener {
    void onExAudioData(int param1, int param2, byte[] param3, int param4);
}
