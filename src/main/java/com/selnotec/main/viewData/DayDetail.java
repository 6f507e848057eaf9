/*
 * Plain mutable holder for one day's details: a dayId fixed at construction plus a title,
 * subtitle, count, tip, description, note, status, label and flag, all read and written through
 * getters and setters without any checks.
 */
package com.selnotec.main.viewData;

public class DayDetail {
    private int dayId;
    private String title;
    /**
     * subtitle starts as "" while the other String fields start as null, so on a new object
     * getSubtitle returns "" but getTitle, getTip and the rest return null.
     */
    private String subtitle = "";
    private int count;
    private String tip;
    private String description;
    private String note;
    private int status;
    private String label;
    /**
     * Stored as a byte, and setFlag takes a byte, so a caller holding an int must cast it, which
     * keeps only the low 8 bits.
     */
    private byte flag = 0;

    public DayDetail(int dayId) {
        this.dayId = dayId;
    }

    public int getDayId() {
        return dayId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }
}
