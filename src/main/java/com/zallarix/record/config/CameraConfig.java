package com.zallarix.record.config;

/**
 * Settings of one recording session: preview and recording size, encoder rate, flash, thumbnail
 * size, shake focus and the pause between two focuses (ms).
 */
public class CameraConfig {
    public int flashMode = 0;
    public int previewWidth = 1280;
    public int previewHeight = 720;
    public int cameraWidth = 1280;
    public int cameraHeight = 720;
    public int frameRate = 25;
    public int bitrate = 2000000;
    public int thumbnailWidth = 640;
    public int thumbnailHeight = 360;
    public boolean shakeFocusEnabled = true;
    public long focusDelay = 1000;
}
