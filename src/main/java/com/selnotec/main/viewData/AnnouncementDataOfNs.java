package com.selnotec.main.viewData;

import java.io.Serializable;

/**
 * A server announcement from the check-login reply ("notify"): its version, title and content.
 * LoginOp hands it to the screens, which show it once per version (BaseActivityAnnouncement).
 */
public class AnnouncementDataOfNs implements Serializable {
    private final int versionCode;
    private String title;
    private String content;

    public AnnouncementDataOfNs(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
