/* Stand-in for the WeChat SDK (share service, not rebuilt): a web page to share. */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
