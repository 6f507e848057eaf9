/*
 * Defines the action strings for push SDK intents; each value is the shared sdk.action prefix
 * followed by the constant's own name.
 */
package com.jallenia.pushservice.sdk.shared;

/**
 * Following that pattern for new actions keeps every value distinct from the others and from the
 * event strings, which use an event prefix instead.
 */
public class IntentActions {
	public static final String START_PUSH_SERVICE = "com.jallenia.pushservice.sdk.action.START_PUSH_SERVICE";
	public static final String ACTION_PING_WAKE = "com.jallenia.pushservice.sdk.action.ACTION_PING_WAKE";
	public static final String JOIN_GROUPS = "com.jallenia.pushservice.sdk.action.JOIN_GROUPS";
	public static final String QUIT_GROUPS = "com.jallenia.pushservice.sdk.action.QUIT_GROUPS";
	public static final String BIND_PUSH_APPLICATION = "com.jallenia.pushservice.sdk.action.BIND_PUSH_APPLICATION";
	public static final String SERVICE_CONNECT_SIGNAL = "com.jallenia.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL";
	public static final String SERVICE_START_SIGNAL = "com.jallenia.pushservice.sdk.action.SERVICE_START_SIGNAL";
	public static final String SERVICE_CONFIG = "com.jallenia.pushservice.sdk.action.SERVICE_CONFIG";
	public static final String INVOKE_PUSH_SERVICE = "com.jallenia.pushservice.sdk.action.INVOKE_PUSH_SERVICE";
	public static final String RETRY_NETWORK = "com.jallenia.pushservice.sdk.action.RETRY_NETWORK";
}
