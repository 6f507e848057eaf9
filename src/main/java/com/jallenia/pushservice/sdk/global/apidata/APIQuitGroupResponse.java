/*
 * Reply data for leaving a group: id, success flag and error text.
 */
package com.jallenia.pushservice.sdk.global.apidata;

public class APIQuitGroupResponse {
    public String id;
    public boolean success;
    public String error;
}
