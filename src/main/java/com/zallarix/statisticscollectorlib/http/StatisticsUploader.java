/*
 * Provides static helpers that post device details, config requests or JSON statistics to a given
 * URL. Each helper checks its arguments, creates a fresh HttpRequester, posts, and reads the
 * response so the body can be returned and the stream closed. Failures come back as null or -1
 * instead of exceptions.
 */
package com.zallarix.statisticscollectorlib.http;

import android.text.TextUtils;

import com.zallarix.statisticscollectorlib.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上传数据、配置
 * CCHttpClient
 */

public class StatisticsUploader {

    private static int read_buffer_size = 8192;
    /**
     * The chunk size handed to every HttpRequester created here.
     */
    private static int tmp_buffer_size = 1024;
    /**
     * 60,000 ms, used for both the connect timeout and the read timeout.
     */
    private static int connect_time_out = 60*1000;
    private static int max_response_size = 512*1024;
    private static int small_buffer_size = 1024;

    /**
     * 上传设备参数
     */
    public static String getUploadArgs(String url, String deviceId, String deviceType, String versionName, int appId) {
        Logger2.debug("CCHttpClient getUploadArgs : " + url + ", " + deviceId + ", " + deviceType + ", " + versionName + ", " + appId);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceType) || appId == -1) {
            return null;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deviceId", deviceId));  //设备ID
        params.add(new BasicNameValuePair("deviceType", deviceType));   //设备类型
        params.add(new BasicNameValuePair("version", versionName));   //版本号
        params.add(new BasicNameValuePair("appId", String.valueOf(appId)));

        HttpRequester client = new HttpRequester(url, tmp_buffer_size,connect_time_out,false);
        client.postForm(params);
        String result = client.readResponse();
        return result;
    }


    /**
     * Same checks as getUploadArgs but with buildVersion required, and it posts only the app id,
     * device type and version.
     */
    public static String getUploadConfig(String url, int appId, String deviceType, String buildVersion) {
        Logger2.debug("CCHttpClient getUploadConfig : " + url + ", " + appId + ", " + deviceType + ", " + buildVersion);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(buildVersion) || TextUtils.isEmpty(deviceType) || appId == -1) {
            return null;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appId", String.valueOf(appId)));
        params.add(new BasicNameValuePair("deviceType", deviceType));        //设备类型
        params.add(new BasicNameValuePair("version", buildVersion));        //版本号
        HttpRequester client = new HttpRequester(url, tmp_buffer_size,connect_time_out,false);
        client.postForm(params);
        String result = client.readResponse();
        return result;
    }



    /**
     * Unlike uploadStatistics, an empty statistics body is still sent.
     */
    public static int postJson(String url, String statistics) {
        if(TextUtils.isEmpty(url)){
            return -1;
        }
        HttpRequester client = new HttpRequester(url, tmp_buffer_size,connect_time_out,false);
        // Returns the HTTP status, or -1 on failure; the response body is read only to release the connection.
        int flag = client.postJson("application/json", statistics);
        client.readResponse();
        return flag;
    }

    /**
     * 上传数据
     */
    public static String uploadStatistics(String url, String statistics) {
        Logger2.debug("CCHttpClient uploadStatistics : " + url);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(statistics)) {
            return null;
        }

        HttpRequester client = new HttpRequester(url, tmp_buffer_size,connect_time_out);
        client.postJson("application/json", statistics);

        String result = client.readResponse();
        return result;
    }
}
