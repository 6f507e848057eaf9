/* Stand-in for the Weibo SDK (share service, not rebuilt): text to share. */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String title;
    public String text;
}
