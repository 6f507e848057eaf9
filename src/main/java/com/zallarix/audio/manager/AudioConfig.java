package com.zallarix.audio.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Engine settings handed to the audio service when the engine is initialised.
 */
public class AudioConfig implements Parcelable {
    private int userId;
    private String appId = "";
    private int mode;
    private int channel;
    private int codec;
    private int timeout;
    private String serverIp = "";
    private String logPath = "";
    private int interval;
    /** 1 switches the route to an external set by itself when one is plugged in. */
    private int deviceMode;

    public AudioConfig() {
    }

    protected AudioConfig(Parcel in) {
        userId = in.readInt();
        appId = in.readString();
        mode = in.readInt();
        channel = in.readInt();
        codec = in.readInt();
        timeout = in.readInt();
        serverIp = in.readString();
        logPath = in.readString();
        interval = in.readInt();
        deviceMode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(userId);
        out.writeString(appId);
        out.writeInt(mode);
        out.writeInt(channel);
        out.writeInt(codec);
        out.writeInt(timeout);
        out.writeString(serverIp);
        out.writeString(logPath);
        out.writeInt(interval);
        out.writeInt(deviceMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioConfig> CREATOR = new Creator<AudioConfig>() {
        @Override
        public AudioConfig createFromParcel(Parcel in) {
            return new AudioConfig(in);
        }

        @Override
        public AudioConfig[] newArray(int size) {
            return new AudioConfig[size];
        }
    };

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setCodec(int codec) {
        this.codec = codec;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getDeviceMode() {
        return deviceMode;
    }
}
