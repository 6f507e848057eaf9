/*
 * Holds one group's id, status code and key, and converts maps of group id to GroupInfo to and
 * from JSON with Gson. A colon-separated "id:status" line is a second input form.
 */
package com.jallenia.pushservice.sdk.shared.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GroupInfo {
    /**
     * Codes 0, 1, 2, 4 and 5 are defined; the default status 0 equals STATUS_TO_REMOVE.
     */
    public static final int STATUS_TO_REMOVE = 0;
    public static final int STATUS_TO_JOIN = 1;
    public static final int STATUS_TO_QUIT = 2;
    public static final int STATUS_JOINED = 4;
    public static final int STATUS_QUITTED = 5;

    // group id
    public String id;

    public int status = 0;

    // encryption key
    public String encryptionKey;

    /**
     * Expects at least "id:status"; fewer fields throw ArrayIndexOutOfBoundsException and a
     * non-integer status throws NumberFormatException. "g1:4" gives id g1 with STATUS_JOINED, and
     * the key stays null.
     */
    public GroupInfo(String line) {
        String[] items = line.split(":");
        this.id = items[0];
        this.status = Integer.parseInt(items[1]);
    }

    public GroupInfo(String id, int status, String key) {
        this.id = id;
        this.status = status;
        this.encryptionKey = key;
    }

    @Override
    public String toString() {
        // Writes three fields, with a null key printed as "null", while the line constructor reads
        // only the first two.
        return this.id + ":" + this.status + ":" + encryptionKey;
    }

    public static String serialize(Map<String, GroupInfo> groups) {
        Gson gson = new Gson();
        return gson.toJson(groups);
    }

    /**
     * Null or blank input gives a new empty map; otherwise the TypeToken makes Gson build
     * GroupInfo values rather than generic maps, and malformed JSON throws.
     */
    public static HashMap<String, GroupInfo> parse(String groupData) {
        HashMap<String, GroupInfo> groups;
        if (groupData == null || groupData.trim().length() == 0) {
            groups = new HashMap<String, GroupInfo>();
        } else {
            Gson gson = new Gson();
            Type fooType = new TypeToken<HashMap<String, GroupInfo>>() {}.getType();
            groups = gson.fromJson(groupData, fooType);
        }

        return groups;
    }
}
