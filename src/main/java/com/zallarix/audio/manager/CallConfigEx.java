package com.zallarix.audio.manager;

import android.os.Parcel;

/**
 * The extended form of VoiceConfig that the audio service also accepts.
 */
public class CallConfigEx extends VoiceConfig {
    protected CallConfigEx(Parcel in) {
        super(in);
    }

    public static final Creator<CallConfigEx> CREATOR = new Creator<CallConfigEx>() {
        @Override
        public CallConfigEx createFromParcel(Parcel in) {
            return new CallConfigEx(in);
        }

        @Override
        public CallConfigEx[] newArray(int size) {
            return new CallConfigEx[size];
        }
    };
}
