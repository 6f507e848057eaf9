package com.zallarix.statisticscollectorlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        shadowOf(Looper.getMainLooper()).idle();
        collector.setUserId("u1");
        collector.saveUserInfo(1, 30, 2, 1500000000L, null);
        collector.onCountEvent(7001, 3, null);
        collector.onCountEvent(7001, 3, null);
        collector.startUpload();

        assertTrue(TestServers.drive(() -> !TestServers.statistics.getUploads().isEmpty(), 20000));
        JSONObject data = TestServers.statistics.getUploads().get(0).getJSONObject("data");
        assertEquals(20180502, data.getJSONObject("head").getInt("appId"));
        JSONObject user = data.getJSONArray("body").getJSONObject(0);
        assertEquals("u1", user.getString("userId"));
        JSONObject count = user.getJSONObject("myEvents").getJSONArray("countEvent").getJSONObject(0);
        assertEquals(7001, count.getInt("eventId"));
        assertEquals(2, count.getInt("count"));
    }
}
