package com.zallarix.statisticscollectorlib.model;

/**
 * A packed statistics row waiting for upload: its id, JSON content and when it was stored.
 */
public class StatRecord {
    private long id;
    private String content;
    private long time;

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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
