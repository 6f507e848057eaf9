package com.selnotec.main.objects;

import com.selnotec.main.misc.UniqueList;

/**
 * One sign-in record as the sign server reports it (GetUserSignInfoProtocol): its time, remark,
 * the place it was made at and its photo urls. SignBg keeps one per record id and sends it to the
 * screens through ItemListRequest.populateFrom.
 */
public class ShareItem {

    private final int id;
    /** The sign time, in seconds. */
    private int count;
    /** The remark typed with the sign. */
    private String title = "";
    private String subtitle = "";   // longitude
    private String summary = "";    // latitude
    private String sender = "";     // country
    private String timestamp = "";  // province
    private String city = "";
    private String street = "";     // district
    private String building = "";   // street
    private String prefix = "";     // place name
    private UniqueList<String> items = null;

    public ShareItem(int id) {
        this.id = id;
    }

    /** The record id. */
    public int getKind() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /** Province, city, district, street and place name, as one line (the way AddressData shows it). */
    public String formatAddress() {
        return timestamp + city + street + building + prefix;
    }

    /** The photo urls, or null before any arrived. */
    public UniqueList<String> getItems() {
        return items;
    }

    public void setItems(UniqueList<String> items) {
        this.items = items;
    }
}
