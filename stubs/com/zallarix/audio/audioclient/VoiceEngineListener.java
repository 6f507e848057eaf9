/*
 * Stand-in for the native voice engine's event listener (the engine is not served and is not
 * rebuilt here; see AudioClient). MyService relays each event to its clients unchanged.
 */
package com.zallarix.audio.audioclient;

public interface VoiceEngineListener {
    void onUserVolume(int userId, int volume);

    void onUserJoin(int peerId, int peerType, int peerGrp);

    void onUserLeave(int peerId, int type);

    void onRoomJoined(int userId, int userType, int userGrp, int userSession, String roomName, String roomInfo);

    void onMessage(String msg);

    void onUserMessage(int peerId, int peerType, String msg);

    void onVolumeLevel(int peerId, int peerType, int peerGrp, float level);

    void onSpeakerLevels(int channel, int[] uids, float[] levels, int size);

    void onAudioData(byte[] data, int size);

    void onRecordData(int mode, byte[] data, int size, int dataTimeMs);

    void onNetworkState(int userId, int state);

    void onRemoteAudio(int mode, int len, byte[] data, int length);

    void onRoomStatus(int state);

    void onRoomEvent(int auid, int mode, int state, String event);

    void onRoomError(String event);
}
