package com.zallarix.audio.config;

/**
 * Settings of the voice engine held by AudioEngineClient.
 */
public class AudioSettings {
}
