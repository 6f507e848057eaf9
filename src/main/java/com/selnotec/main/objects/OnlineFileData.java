/*
 * Carries an online-file message in one of two forms, chosen by trans_type. The simple form has a
 * sender and a data payload. The trans form has a sender, a data type, a server IP and port, and a
 * channel id and code. loadFromJson reads an object holding trans_type and info; toJsonStr builds
 * that same shape, filling info with the matching branch, and wraps it under "online_file".
 */
package com.selnotec.main.objects;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineFileData {

    /**
     * Source-retention int constants, so the annotation leaves nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TransType {
        int SIMPLE = 1;
        int TRANS = 2;
    }

    private int transType = TransType.SIMPLE;
    private int sender;
    private int dataType;
    private int chCode;
    private String payload;
    private String tsIp;
    private int tsPort;
    private int chId;

    public int getSender() {
        return sender;
    }

    public void loadFromJson(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // A missing trans_type reads as 0, which matches neither branch, so only transType
            // changes; when the type is 1 or 2, "info" must be present, since its result is used
            // without a check.
            transType = json.optInt("trans_type");
            JSONObject info = json.optJSONObject("info");
            if (transType == TransType.SIMPLE) {
                sender = info.optInt("sender");
                payload = info.optString("data");

            } else if (transType == TransType.TRANS) {
                sender = info.optInt("sender");
                dataType = info.optInt("data_type");
                tsIp = info.optString("tsip");
                tsPort = info.optInt("tsport");
                chId = info.optInt("chid");
                chCode = info.optInt("chcode");
            }

        } catch (JSONException e) {
            // Text that fails to parse leaves every field as it was.
            e.printStackTrace();
        }
    }

    public String toJsonStr() {
        JSONObject json = new JSONObject();
        try {
            JSONObject reqData = new JSONObject();
            JSONObject info = new JSONObject();
            if (transType == TransType.SIMPLE) {
                info.put("sender", sender);
                info.put("data", payload);

            } else if (transType == TransType.TRANS) {
                info.put("sender", sender);
                info.put("data_type", dataType);
                info.put("tsip", tsIp);
                info.put("tsport", tsPort);
                info.put("chid", chId);
                info.put("chcode", chCode);
            }
            reqData.put("info", info);
            reqData.put("trans_type", transType);
            json.put("online_file", reqData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
