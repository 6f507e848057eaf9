/*
 * Registration reply data: the device id and key, plus an id and key for each group.
 */
package com.jallenia.pushservice.sdk.global.apidata;

public class APIRegisterResponse {
    public String deviceId;
    public String encryptionKey;

    public class APIGroupInfo {
        public String id;
        public String encryptionKey;
    }

    public APIGroupInfo[] groups;
}
