/*
 * Holds the path and duration of an audio item in a chat message, writes both to a SimpleBuffer
 * and reads them back in the same order, and supplies a ColorSizeClickSpan as its span object.
 * applySpan fills audioLength from the playback path, so getAudioLength returns null until
 * applySpan has run.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.text.SpannableString;

import com.selnotec.main.chatMsg.span.ColorSizeClickSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.misc.audio.AudioPlayer;
import com.selnotec.main.misc.audio.AudioPlayer2;

public class AudioSpanData extends BaseSpanData {

    /**
     * path starts as null, unlike the empty-string defaults used elsewhere. writeTo passes it on
     * as is.
     */
    private String path;
    private String audioLength = null;
    private int duration = 0;
    public AudioSpanData() {
        super(25);
    }

    public String getPath() {
        return path;
    }

    public String getAudioLength() {
        return audioLength;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public void setDuration(int duration) {
        this.duration=duration;
    }
    @Override
    protected void writeTo(SimpleBuffer out) {
        out.writeString(path);
        // duration takes a single byte in the buffer, and readFrom reads exactly one byte back for
        // it.
        out.writeByte((byte)duration);
    }

    @Override
    protected void readFrom(SimpleBuffer in) {
        path = in.readString();
        duration = in.readByte();
    }

    @Override
    protected Object createSpanObject(MainApp mainApp) {
        return new ColorSizeClickSpan(mainApp, 0, 15);
    }

    @Override
    public void applySpan(MainApp mainApp, SpannableString ss) {
        super.applySpan(mainApp, ss);
        mainApp.getMiscCache();
        // The stored path is first turned into a playback path by AudioPlayer2, and formatDuration
        // works on that result.
        audioLength = AudioPlayer.formatDuration(AudioPlayer2.toPlayPath(path));
        AppLogger.logTrace("mirror_zh", "TextAudioSpanData:setSpan:80:,mAudioLen=" + audioLength);
    }
}
