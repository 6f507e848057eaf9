/*
 * Reply data for joining a group: id, key, success flag and error text.
 */
package com.jallenia.pushservice.sdk.global.apidata;

public class APIJoinGroupResponse {
    public String id;
    public String encryptionKey;
    public boolean success;
    public String error;
}
