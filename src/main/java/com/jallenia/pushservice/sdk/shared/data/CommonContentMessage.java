package com.jallenia.pushservice.sdk.shared.data;

import java.io.Serializable;

/**
 * The notification of a style-1 push message: its texts, whether it rings, and what a click opens
 * (an activity class name, else a url, else the app), with intent extras as a JSON object.
 */
public class CommonContentMessage implements Serializable {
    public String notificationTitle;
    public String notificationText;
    public boolean silent;
    public String intent;
    public String url;
    public String intentExtras;
}
