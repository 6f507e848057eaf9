/*
 * Stand-in for the video library's RTP wrapper (com.zallarix.video.jni.Librtp; the native
 * library and the media relay server it talks to are not served and are not rebuilt here). A send
 * session opens when it has a host and port; packets are accepted and go nowhere, and no packets
 * arrive.
 */
package com.zallarix.video.jni;

public class Librtp {
    private boolean sendSession;

    /** 1 when the session is open, 0 for a missing address or port. */
    public int initSendSession(String address, int port) {
        sendSession = address != null && !address.isEmpty() && port > 0;
        return sendSession ? 1 : 0;
    }

    public int initRecevieSession(String address, int userId) {
        return address != null && !address.isEmpty() ? 0 : -1;
    }

    /** The bytes taken, or -1 without a send session. */
    public int sendPacket(byte[] data, int length) {
        return sendSession ? length : -1;
    }

    public int sendActivatePacket(byte[] data, int length) {
        return sendSession ? length : -1;
    }

    /** The length of the next received packet copied into buffer; 0 when none has arrived. */
    public int getPacket(byte[] buffer) {
        return 0;
    }

    public void close() {
        sendSession = false;
    }
}
