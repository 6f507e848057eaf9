package com.zallarix.statisticscollectorlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.zallarix.statisticscollectorlib.http.StatisticsUploader;
import com.zallarix.statisticscollectorlib.misc.ClientConfig;

import standin.TestServers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsCollectorTest {

    @Test
    public void countEventsAreStoredAndUploaded() throws Exception {
        TestServers.start();
        Application app = RuntimeEnvironment.getApplication();
        TestServers.bindable(StatisticsService.class);

        StatisticsCollector collector = StatisticsCollector.getInstance(app, 20180502);
        // As at the app's start: before the service is connected only the entrance-1 event is kept.
        collector.startUploadDefault();
        collector.onCountEvent(7002, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        collector.setUserId("u1");
        collector.saveUserInfo(1, 30, 2, 1500000000L, null);
        collector.onCountEvent(7001, 3, null);
        collector.onCountEvent(7001, 3, null);
        collector.onCountEvent(7001, 4, null);
        collector.startUpload();

        assertTrue(TestServers.drive(() -> TestServers.statistics.getUploads().size() >= 2, 20000));
        assertEquals(20180502, TestServers.statistics.getUploads().get(0).getJSONObject("data").getJSONObject("head").getInt("appId"));
        Map<String, Integer> counts = new HashMap<>();
        for (JSONObject upload : TestServers.statistics.getUploads()) {
            JSONArray body = upload.getJSONObject("data").getJSONArray("body");
            for (int u = 0; u < body.length(); u++) {
                JSONArray events = body.getJSONObject(u).getJSONObject("myEvents").getJSONArray("countEvent");
                for (int i = 0; i < events.length(); i++) {
                    JSONObject e = events.getJSONObject(i);
                    counts.put(body.getJSONObject(u).getString("userId") + "/" + e.getInt("eventId") + "/" + e.getInt("entranceId"), e.getInt("count"));
                }
            }
        }
        assertEquals(Integer.valueOf(2), counts.get("u1/7001/3"));
        assertEquals(Integer.valueOf(1), counts.get("u1/7001/4"));
        assertEquals(Integer.valueOf(1), counts.get("default_userId/1/0"));
        assertFalse(counts.containsKey("default_userId/7002/0"));
    }

    @Test
    public void imageRecordsSentThriceThenUploadArgsAnswered() throws Exception {
        TestServers.start();
        String base = ClientConfig.serverUrl;
        String[] args = new String[1];
        // Three uploads of image measurements (as three cycles after pictures were sent), then the
        // upload arguments: each answer must give its connection back to the shared client.
        Thread uploads = new Thread(() -> {
            for (int i = 0; i < 3; i++) {
                StatisticsUploader.postJson(base + "uploadimage", "[{\"headers\":{},\"body\":\"pic\"}]");
            }
            args[0] = StatisticsUploader.getUploadArgs(base + "getuploadargs", "device1", "android", "1.0", 20180502);
        });
        uploads.setDaemon(true);
        uploads.start();
        uploads.join(20000);
        assertFalse(uploads.isAlive());
        assertEquals(3, TestServers.statistics.getImageRecords().size());
        assertEquals(0, new JSONObject(args[0]).getInt("result"));
    }
}
