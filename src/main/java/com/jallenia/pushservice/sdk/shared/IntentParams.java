/*
 * Defines the keys for extras on push SDK intents; each key's value is exactly its constant name.
 */
package com.jallenia.pushservice.sdk.shared;

public class IntentParams {
	public static final String BIND_APPLICATION_PACKAGE_NAME = "BIND_APPLICATION_PACKAGE_NAME";
	public static final String QUIT_GROUP_IDS = "QUIT_GROUP_IDS";
	public static final String JOIN_GROUP_IDS = "JOIN_GROUP_IDS";
	public static final String BOUNDED_APPLICATION_PACKAGE_NAME = "BOUNDED_APPLICATION_PACKAGE_NAME";
	public static final String APP_PUSH_MESSAGE = "APP_PUSH_MESSAGE";
	public static final String ACTIVITY_NAME = "ACTIVITY_NAME";
	public static final String BOUNDED_APPLICATION_INFO = "BOUNDED_APPLICATION_INFO";
	public static final String SERVICE_CONFIG_DEBUG_MODE = "SERVICE_CONFIG_DEBUG_MODE";
	/**
	 * BroadcastUtil stores the original broadcast action under this key when it repackages a
	 * broadcast as a service intent, because the new intent carries no action of its own.
	 */
	public static final String BROADCAST_ACTION = "BROADCAST_ACTION";
	public static final String START_APPLICATION_PACKAGE_NAME = "START_APPLICATION_PACKAGE_NAME";
	public static final String EXCLUDE_PACKAGE_WHEN_SELECTING = "EXCLUDE_PACKAGE_WHEN_SELECTING";
	public static final String WX_PACKAGE = "WX_PACKAGE";
}
