/*
 * A plain holder for a record with an integer kind, a title and a detail text; it has no logic,
 * and the fields stay 0 or null until set.
 */
package com.selnotec.main.objects.records;

public class CodeRecord {
    private int kind;
    private String title;
    private String detail;
    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
