/*
 * Stand-in for the native voice engine's event listener (the engine is not served and is not
 * rebuilt here; see AudioClient). MyService relays each event to its clients unchanged.
 */
package com.zallarix.audio.audioclient;

public interface VoiceEngineListener {
    void onUserVolume(int userId, int volume);

    void onHeartbeat(int channelId, int heartBeatStatus, int uid);

    void onDeviceStatus(int channelId, int status);

    void onStatistics(int channelId, int time, int sendPackCnt, int recvPackCnt, String statBuf, String extraStatBuf);

    void onMessage(String msg);

    void onUserMessage(int peerId, int peerType, String msg);

    void onVolumeLevel(int peerId, int peerType, int peerGrp, float level);

    void onSpeakerLevels(int channel, int[] uids, float[] levels, int size);

    void onAudioData(byte[] data, int size);

    void onRecordData(int mode, byte[] data, int size, int dataTimeMs);

    void onAuthResult(int channelId, int authResult);

    void onRemoteAudio(int mode, int len, byte[] data, int length);

    void onRoomStatus(int state);

    void onRoomEvent(int auid, int mode, int state, String event);

    void onRoomError(String event);
}
