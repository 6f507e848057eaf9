/* Stand-in for the Weibo SDK (share service, not rebuilt): one share of text, image and web page. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
