package com.zallarix.statisticscollectorlib.model;

/**
 * One encrypted upload body and the id of the statistics row it was made from.
 */
public class UploadPackage {
    private long id;
    private String content;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
