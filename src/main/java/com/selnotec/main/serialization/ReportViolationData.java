/*
 * Collects a violation report against a target hash key and turns it into a JSON string.
 * toJsonString splits the key into target type and id, then writes the reporter uid and offence
 * type. The report content and the joined picture URLs are Base64-encoded, along with the message
 * id.
 */
package com.selnotec.main.serialization;

import Decoder.BASE64Encoder;

import com.selnotec.main.objects.ChatTarget;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportViolationData implements Serializable {

    public static final int TYPE_OTHER = 0;
    private String reportContent; // 举报内容
    private String[] urlList; // url列表
    private String hashKey;
    private int msgID; //该消息id
    private int reportType;

    public ReportViolationData(String hashKey, int reportType) {
        this.hashKey = hashKey;
        this.reportType = reportType;
    }

    public void setMsgID(int msgID) {
        this.msgID = msgID;
    }

    public void setReportContent(String reportContent) {
        this.reportContent = reportContent;
    }

    public void setUrlList(String[] urlList) {
        this.urlList = urlList;
    }

    public String toJsonString(int myUid) {
        BASE64Encoder encoder = new BASE64Encoder();
        // Filled by parseHashKeyInto: slot 0 goes out as report_type and slot 1 as report_id.
        int[] targetParts = new int[2];
        ChatTarget.parseHashKeyInto(hashKey, targetParts);
        JSONObject result = new JSONObject();
        try {
            result.put("uid", myUid);
            result.put("report_id", targetParts[1]);
            result.put("report_type", targetParts[0]);
            result.put("offence_type", reportType);
            // getBytes uses the platform default charset, which is UTF-8 on Android, before the
            // Base64 step.
            result.put("report_content", encoder.encode(reportContent.getBytes()));
            // Stays empty when there are no URLs, so report_pic is then an empty string.
            String url = "";
            StringBuilder builder = new StringBuilder();
            // URLs are joined with ";" and then encoded as one string; {"a","b"} becomes the
            // encoding of "a;b".
            if (urlList != null && urlList.length > 0) {
                builder.append(urlList[0]);
                for (int i = 1; i < urlList.length; i++) {
                    builder.append(";");
                    builder.append(urlList[i]);
                }
                url = encoder.encode(builder.toString().getBytes());
            }
            result.put("report_pic", url);
            result.put("msg_id", msgID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

}
