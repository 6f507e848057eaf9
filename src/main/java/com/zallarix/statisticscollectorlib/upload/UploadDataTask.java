/*
 * Uploads locally stored statistics records one by one. run asks DataManager to pack data, then
 * fetches a token and public key from the server. It builds an encrypted package per record and
 * posts it to each configured URL in turn until one returns a usable result code. A record is
 * deleted only when that code falls to the default branch; codes 1, 2, 3 and -4 end the run after
 * at most one extra send. token and key are shared state written by fetchUploadArgs and read by
 * run.
 */
package com.zallarix.statisticscollectorlib.upload;

import android.text.TextUtils;

import com.zallarix.statisticscollectorlib.core.DataManager;
import com.zallarix.statisticscollectorlib.model.StatRecord;
import com.zallarix.statisticscollectorlib.model.UploadPackage;
import com.zallarix.statisticscollectorlib.http.StatisticsUploader;
import com.zallarix.statisticscollectorlib.misc.ClientConfig;
import com.zallarix.statisticscollectorlib.upload.task.Task;
import com.zallarix.statisticscollectorlib.util.Logger2;
import com.zallarix.statisticscollectorlib.util.RsaUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 上传数据task
 */
public class UploadDataTask extends Task {

    /**
     * Number of attempts fetchUploadArgs makes per call; zero or less means no request, leaving
     * token and key as they were.
     */
    private int retryCount = 0;
    private DataManager statistics = null;
    private UploadCallback callback = null;
    private ArrayList<String> urls = null;
    /**
     * token and key start empty so run returns at once if the first fetch gets nothing.
     */
    private String token = "";
    private String key = "";

    public UploadDataTask( int retryCount,  DataManager statistics,  ArrayList<String> urls,  UploadCallback callback) {
        super("uploadDataTask");
        this.retryCount = retryCount;
        this.statistics = statistics;
        this.urls = urls;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        statistics.packData();
        ArrayList<StatRecord> uploadData = statistics.getUploadData();
        // Each pass of the outer loop fetches token and key again before packing, and the loop
        // ends when no records remain.
        while (uploadData != null && !uploadData.isEmpty()) {
            fetchUploadArgs();
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(key)) {
                return;
            }

            // The for-each keeps walking the list it started with, even after uploadData is
            // reassigned below; the reloaded list is only used once the while condition is checked
            // again.
            for (StatRecord record : uploadData) {
                UploadPackage pack = null;
                try {
                    pack = statistics.packUploadingData(record, token, RsaUtil.loadPublicKey(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A key that fails to load or a packing error leaves pack null and ends the run,
                // so the record stays stored.
                if (pack == null) {
                    return;
                }
                int result = sendData(pack);
                Logger2.debug("UploadDataTask onHandle result: " + result);
                switch (result){
                    // Code 1: fetch upload args again and, if a token came back, resend the same
                    // package once. The second outcome is ignored and the record is kept.
                    case 1:
                        fetchUploadArgs();
                        if(!TextUtils.isEmpty(token)){
                            sendData(pack);
                        }
                        return;
                    // Code 2: resend once, ignore the outcome, keep the record.
                    case 2:
                        sendData(pack);
                        return;
                    // Code 3 is the only result passed to the callback.
                    case 3:
                        callback.onResult(result, "拒绝处理");
                        return;
                    case -4:
                        return;
                    // Any other code, 0 included, counts as accepted: the record is deleted and
                    // the pending list reloaded.
                    default://删除数据
                        statistics.deleteUploadData(pack.getId());
                        uploadData = statistics.getUploadData();
                        Logger2.debug("UploadDataTask onHandle deleteStatistics");
                        break;
                }

            }
        }
    }

    /**
     * Tries URLs in list order and returns the first result code other than -2 or -3. Empty or
     * unparsable responses are skipped, and an empty URL list or no usable answer gives -4.
     * Example: URLs A and B, A answers -3 and B answers 0, so the result is 0.
     */
    private int sendData(UploadPackage pack){
        // 上传
        if (urls.isEmpty()) {
            return -4;
        }

        for (int i = 0; i < urls.size(); ++i) {
            Logger2.debug("UploadDataTask upLoadData url: " + urls.get(i));
            String resp = StatisticsUploader.uploadStatistics(urls.get(i), pack.getContent());
            if (!TextUtils.isEmpty(resp)) {
                try {
                    JSONObject respJson = new JSONObject(resp);
                    // A response without "result" makes getInt throw JSONException, which is
                    // caught so the next URL is tried.
                    int result = respJson.getInt("result");
                    switch (result){
                        case -3:
                            Logger2.error("UploadDataTask upLoadData exception: -3");
                            break;
                        case -2:
                            Logger2.error("UploadDataTask upLoadData exception: -2");
                            break;
                        default:
                            return result;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return -4;
    }

    /**
     * Stops at the first response whose result is 0 and stores its token and key. Null responses,
     * non-zero results and bad JSON move on to the next attempt. If every attempt fails, the
     * earlier token and key stay in place.
     */
    private void fetchUploadArgs() {
        for (int i = 0; i < retryCount; ++i) {
            final String cmd = ClientConfig.serverUrl + "getuploadargs";

            String resp = StatisticsUploader.getUploadArgs(cmd, statistics.getDeviceId(), "android",
                    statistics.getVersion(), statistics.getAppId());
            if (resp == null) {
                continue;
            }

            try {
                JSONObject respJson = new JSONObject(resp);
                if (respJson.getInt("result") == 0) {
                    token = respJson.getString("token");
                    key = respJson.getString("key");
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void stop() {
        super.stop();
    }
}
