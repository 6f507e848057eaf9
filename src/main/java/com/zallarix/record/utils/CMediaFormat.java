package com.zallarix.record.utils;

/**
 * What the muxer needs to know of a track before its first sample: the video size and rotation,
 * or the audio sample rate and channel count.
 */
public class CMediaFormat {
    public int width;
    public int height;
    public int rotation;
    public int frameRate;
    public int sampleRate;
    public int channelCount;
}
