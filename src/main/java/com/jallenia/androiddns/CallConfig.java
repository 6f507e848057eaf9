package com.jallenia.androiddns;

/**
 * Settings of a VoiceCallback DNS client; the push service uses the defaults.
 */
public class CallConfig {
}
