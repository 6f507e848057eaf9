package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;



import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.TestServers;

/**
 * The jobs of push and notifications, statistics, logs and calls, from the start (issues 13, 16, 17).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushCallsJobsTest {

    private final AppLauncher launcher = new AppLauncher();

    private String screen() {
        return launcher.top.get().getClass().getName();
    }

    /** The events counted while alice uses the app reach the statistics stand-in under her id. */
    @Test
    public void statisticsEventsReachTheStatisticsServer() throws Exception {
        TestServers.start();
        TestServers.statistics.setUploadGapSeconds(2);
        launcher.startLoggedIn("alice", "alice123");
        launcher.perform("wait:5000");
        launcher.settle();
        boolean found = false;
        for (JSONObject upload : TestServers.statistics.getUploads()) {
            JSONArray body = upload.getJSONObject("data").getJSONArray("body");
            for (int u = 0; u < body.length(); u++) {
                System.out.println("statistics upload : " + body.getJSONObject(u));
                found |= body.getJSONObject(u).toString().contains("\"eventId\":10257") && body.getJSONObject(u).toString().contains("\"eventId\":10259");
            }
        }
        assertTrue("the guide skip and the login counted", found);
    }

    /** Asked (hidden settings, upload log) for a user's log, that user's device uploads it to the log server. */
    @Test
    public void askedLogIsUploadedToTheLogServer() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.perform("open:com.selnotec.main.activity.config.GetNormalLogActivity");
        launcher.settle();
        launcher.perform("click:uploadBtn");
        launcher.settle();
        assertEquals("用户id不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        launcher.perform("type:userIDEt=alice");
        launcher.perform("click:uploadBtn");
        launcher.perform("wait:4000");
        launcher.settle();
        String day = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
        assertNotNull("log kept", TestServers.log.getReceivedFile("8000001", "normalXlog", "Mars_main_log_" + day + ".xlog"));
    }
}
