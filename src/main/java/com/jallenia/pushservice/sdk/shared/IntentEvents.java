/*
 * Defines the action strings for push SDK event intents, each formed from an event prefix plus the
 * constant's own name, so none collides with an IntentActions value.
 */
package com.jallenia.pushservice.sdk.shared;

public class IntentEvents {
	public static final String BIND_APPLICATION_SUCCESS = "com.jallenia.pushservice.sdk.event.BIND_APPLICATION_SUCCESS";
	public static final String PUSH_MESSAGE_CLICKED = "com.jallenia.pushservice.sdk.event.PUSH_MESSAGE_CLICKED";
	public static final String ON_PUSH_MESSAGE_CLICK_CALLBACK = "com.jallenia.pushservice.sdk.event.ON_PUSH_MESSAGE_CLICK_CALLBACK";
	public static final String RECEIVE_PUSH_MESSAGE = "com.jallenia.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE";
}
