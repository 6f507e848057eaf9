package com.zallarix.statisticscollectorlib.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zallarix.statisticscollectorlib.http.StatisticsUploader;
import com.zallarix.statisticscollectorlib.misc.ClientConfig;
import com.zallarix.statisticscollectorlib.storage.SpStore;
import com.zallarix.statisticscollectorlib.upload.UploadCallback;
import com.zallarix.statisticscollectorlib.upload.UploadDataTask;
import com.zallarix.statisticscollectorlib.upload.task.TaskQueue;
import com.zallarix.statisticscollectorlib.util.Logger2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the collected statistics: now (upload), and every upload gap while the timer runs. The
 * gap comes from the server's upload config and is kept for the next start.
 */
public class StatisticsUploadMgr {
    private static final long DEFAULT_UPLOAD_GAP_SECONDS = 30 * 60;
    private static final String KEY_UPLOAD_GAP = "upload_gap";

    private final DataManager dataManager;
    private final TaskQueue taskQueue;
    private final SpStore store;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timedUpload = new Runnable() {
        @Override
        public void run() {
            upload();
            handler.postDelayed(this, getUploadGapSeconds() * 1000);
        }
    };
    private final UploadCallback callback = new UploadCallback() {
        @Override
        public void onResult(int result, String message) {
            Logger2.error("StatisticsUploadMgr upload refused: " + result + ", " + message);
        }
    };

    public StatisticsUploadMgr(Context context, DataManager dataManager, TaskQueue taskQueue) {
        this.dataManager = dataManager;
        this.taskQueue = taskQueue;
        this.store = new SpStore(context, "statistics_upload");
    }

    private long getUploadGapSeconds() {
        long gap = store.getLong(KEY_UPLOAD_GAP);
        return gap > 0 ? gap : DEFAULT_UPLOAD_GAP_SECONDS;
    }

    /** (Re)starts the timer: the next upload is one upload gap from now. */
    public void scheduleAlarm() {
        handler.removeCallbacks(timedUpload);
        handler.postDelayed(timedUpload, getUploadGapSeconds() * 1000);
    }

    public void cancelAlarm() {
        handler.removeCallbacks(timedUpload);
    }

    /** Asks the server for the upload gap ({"result":0,"uploadGap":seconds}), then restarts the timer. */
    public void fetchUploadGap() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resp = StatisticsUploader.getUploadConfig(ClientConfig.serverUrl + "getuploadconfig",
                        dataManager.getAppId(), "android", dataManager.getVersion());
                if (!TextUtils.isEmpty(resp)) {
                    try {
                        JSONObject json = new JSONObject(resp);
                        if (json.getInt("result") == 0) {
                            store.putLong(KEY_UPLOAD_GAP, json.getLong("uploadGap"));
                        }
                    } catch (JSONException e) {
                        Logger2.error("StatisticsUploadMgr fetchUploadGap: " + e.getMessage());
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scheduleAlarm();
                    }
                });
            }
        }).start();
    }

    /** Sends the stored events, then the image measurements, which are cleared once the server took them. */
    public void upload() {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(ClientConfig.serverUrl + "upload");
        taskQueue.submit(new UploadDataTask(3, dataManager, urls, callback));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String images = dataManager.packImageData();
                if (!TextUtils.isEmpty(images)
                        && StatisticsUploader.postJson(ClientConfig.serverUrl + "uploadimage", images) == 200) {
                    dataManager.clearImageData();
                }
            }
        }).start();
    }

    public void release() {
        cancelAlarm();
    }
}
