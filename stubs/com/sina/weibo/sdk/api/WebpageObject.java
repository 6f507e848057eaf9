/* Stand-in for the Weibo SDK (share service, not rebuilt): a web page to share. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {

    public String title;
    public String description;
    public String actionUrl;
    public String identify;
    public String defaultText;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        this.thumbImage = bitmap;
    }
}
