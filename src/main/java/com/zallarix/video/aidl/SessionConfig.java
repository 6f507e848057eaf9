package com.zallarix.video.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the video engine service needs to reach the media servers: the comma-separated hosts of
 * the media system, its port, and this user's id.
 */
public class SessionConfig implements Parcelable {
    private String address = "";
    private int port;
    private int userId = -1;

    public SessionConfig() {
    }

    protected SessionConfig(Parcel in) {
        address = in.readString();
        port = in.readInt();
        userId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(address);
        out.writeInt(port);
        out.writeInt(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SessionConfig> CREATOR = new Creator<SessionConfig>() {
        @Override
        public SessionConfig createFromParcel(Parcel in) {
            return new SessionConfig(in);
        }

        @Override
        public SessionConfig[] newArray(int size) {
            return new SessionConfig[size];
        }
    };

    public void setAddress(String address) {
        this.address = address;
    }

    /** The media system hosts, comma-separated, as set with setAddress. */
    public String getServerList() {
        return address;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getServerPort() {
        return port;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
