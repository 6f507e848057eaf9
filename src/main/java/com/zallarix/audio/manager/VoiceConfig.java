package com.zallarix.audio.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parameters of one call handed to the audio service: the media server, the session key and
 * the channel, with the call's channel id, session sequence and session extra, the peer id and the
 * network type, as RealTimeVoiceMgr fills them in.
 */
public class VoiceConfig implements Parcelable {
    /** -1 asks AudioEngineClient to fill in the current network type. */
    private int networkType = -1;
    private String appId = "";
    private String token = "";
    private int mode;
    private int channel;
    private int peerId;
    private int channelId;
    private int sessionSeq;
    private int sessionExtra;
    private String serverIp = "";
    private int port;

    public VoiceConfig() {
    }

    protected VoiceConfig(Parcel in) {
        networkType = in.readInt();
        appId = in.readString();
        token = in.readString();
        mode = in.readInt();
        channel = in.readInt();
        peerId = in.readInt();
        channelId = in.readInt();
        sessionSeq = in.readInt();
        sessionExtra = in.readInt();
        serverIp = in.readString();
        port = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(networkType);
        out.writeString(appId);
        out.writeString(token);
        out.writeInt(mode);
        out.writeInt(channel);
        out.writeInt(peerId);
        out.writeInt(channelId);
        out.writeInt(sessionSeq);
        out.writeInt(sessionExtra);
        out.writeString(serverIp);
        out.writeInt(port);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VoiceConfig> CREATOR = new Creator<VoiceConfig>() {
        @Override
        public VoiceConfig createFromParcel(Parcel in) {
            return new VoiceConfig(in);
        }

        @Override
        public VoiceConfig[] newArray(int size) {
            return new VoiceConfig[size];
        }
    };

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getPeerId() {
        return peerId;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getSessionSeq() {
        return sessionSeq;
    }

    public void setSessionSeq(int sessionSeq) {
        this.sessionSeq = sessionSeq;
    }

    public int getSessionExtra() {
        return sessionExtra;
    }

    public void setSessionExtra(int sessionExtra) {
        this.sessionExtra = sessionExtra;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
