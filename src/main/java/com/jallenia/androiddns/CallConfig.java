package com.jallenia.androiddns;

/**
 * Settings of the DNS client (VoiceCallback); the push service uses the defaults.
 */
public class CallConfig {
}
