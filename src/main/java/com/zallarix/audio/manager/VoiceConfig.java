package com.zallarix.audio.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parameters of one call handed to the audio service: the media server, the session key and
 * the channel. RealTimeVoiceMgr carries the channel id, session sequence and session extra in the
 * volume, flag and speed fields, and the peer id in codec.
 */
public class VoiceConfig implements Parcelable {
    /** -1 asks AudioEngineClient to fill in the current network type. */
    private int userId = -1;
    private String appId = "";
    private String token = "";
    private int mode;
    private int channel;
    private int codec;
    private int volume;
    private int flag;
    private int speed;
    private String serverIp = "";
    private int port;

    public VoiceConfig() {
    }

    protected VoiceConfig(Parcel in) {
        userId = in.readInt();
        appId = in.readString();
        token = in.readString();
        mode = in.readInt();
        channel = in.readInt();
        codec = in.readInt();
        volume = in.readInt();
        flag = in.readInt();
        speed = in.readInt();
        serverIp = in.readString();
        port = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(userId);
        out.writeString(appId);
        out.writeString(token);
        out.writeInt(mode);
        out.writeInt(channel);
        out.writeInt(codec);
        out.writeInt(volume);
        out.writeInt(flag);
        out.writeInt(speed);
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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public int getCodec() {
        return codec;
    }

    public void setCodec(int codec) {
        this.codec = codec;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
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
