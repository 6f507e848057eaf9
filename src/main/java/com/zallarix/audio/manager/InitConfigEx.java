package com.zallarix.audio.manager;

import android.os.Parcel;

/**
 * The extended form of AudioConfig that the audio service also accepts.
 */
public class InitConfigEx extends AudioConfig {
    protected InitConfigEx(Parcel in) {
        super(in);
    }

    public static final Creator<InitConfigEx> CREATOR = new Creator<InitConfigEx>() {
        @Override
        public InitConfigEx createFromParcel(Parcel in) {
            return new InitConfigEx(in);
        }

        @Override
        public InitConfigEx[] newArray(int size) {
            return new InitConfigEx[size];
        }
    };
}
