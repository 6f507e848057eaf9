package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;



import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.TestServers;
import standin.server.PeerClient;
import standin.server.StandInServer;

/**
 * The jobs of push and notifications, statistics, logs and calls, from the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushCallsJobsTest {

    private final AppLauncher launcher = new AppLauncher();

    @After
    public void closeWindows() throws Exception {
        launcher.closeWindows();
    }

    private String screen() {
        return launcher.top.get().getClass().getName();
    }

    /**
     * The events counted while alice uses the app reach the statistics stand-in: the app uploads them every upload gap the
     * stand-in gives, as its clock runs.
     */
    @Test
    public void statisticsEventsReachTheStatisticsServer() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.until("the guide skip and the login counted", () -> {
            for (JSONObject upload : TestServers.statistics.getUploads()) {
                JSONArray body = upload.optJSONObject("data").optJSONArray("body");
                for (int u = 0; u < body.length(); u++) {
                    String counted = body.optJSONObject(u).toString();
                    if (counted.contains("\"eventId\":10257") && counted.contains("\"eventId\":10259")) {
                        return true;
                    }
                }
            }
            return false;
        }, 90000);
    }

    /**
     * Asked for a user's log (the config screen: the "me" tab held five seconds, its fetch-log item), that user's
     * device uploads it to the log server.
     */
    @Test
    public void askedLogIsUploadedToTheLogServer() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("hold:rlMy=5500");
        assertEquals("com.selnotec.main.activity.config.ConfigSettingActivity", screen());
        launcher.step("click:获取");
        assertEquals("com.selnotec.main.activity.config.GetNormalLogActivity", screen());
        launcher.step("click:uploadBtn");
        assertEquals("用户id不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        launcher.step("type:userIDEt=alice", "click:uploadBtn");
        launcher.until("the log uploaded", () -> TestServers.log.getReceivedFile("8000001", "normalXlog", "Mars_main_log_"
                + new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date()) + ".xlog") != null, 20000);
        String day = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
        assertNotNull("log kept", TestServers.log.getReceivedFile("8000001", "normalXlog", "Mars_main_log_" + day + ".xlog"));
    }

    /**
     * Asked for a user's log from a start day on (no end day picked, sent as "0": no upper limit),
     * the device still uploads that day's log.
     */
    @Test
    public void askedLogFromADayOnIsUploaded() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("hold:rlMy=5500", "click:获取", "click:startTimeTv", "click:" + launcher.string("ensure"));
        String day = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
        assertTrue(launcher.shows(day));
        launcher.step("type:userIDEt=alice", "click:uploadBtn");
        launcher.until("the log uploaded", () -> TestServers.log.getReceivedFile("8000001", "normalXlog", "Mars_main_log_" + day + ".xlog") != null, 20000);
    }

    /**
     * The device loses its network, so alice's service goes offline; a message pushed to her device
     * meanwhile shows a notification, and tapping it opens the chat with its sender.
     */
    @Test
    public void pushWhileOfflineShowsNotificationThatOpensTheChat() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        // the push service registers the device, then the app reports its token to the server
        assertTrue("push token reported", TestServers.drive(() -> StandInServer.ensureRunning().push().pushDevice("alice") != null, 20000));
        Application app = RuntimeEnvironment.getApplication();
        // the network watcher of the service reads the service's own connectivity manager
        for (ConnectivityManager cm : new ConnectivityManager[] {
                (ConnectivityManager) com.selnotec.main.core.CoService.getInstance().getSystemService(Application.CONNECTIVITY_SERVICE),
                (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)}) {
            for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
                shadowOf(cm).setNetworkInfo(type, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
            }
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        launcher.perform("push:alice={\"dataType\":0,\"data\":{\"target\":10002,\"type\":0,\"msg\":\"hello by push\",\"nickName\":\"Bob\"}}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("hello by push", String.valueOf(shadowOf(nm).getAllNotifications().get(0).tickerText));
        launcher.perform("notification:0");
        launcher.settle();
        assertEquals("com.selnotec.main.activity.ChatActivity", screen());
    }

    /**
     * A message pushed to alice's device while she is logged in comes once: no notification while she is
     * online, but counted; she logs out, and the next message pushed to her device shows a notification
     * counting the two (it read "[9条]" when the launcher's push went out again every 2 s until one showed).
     */
    @Test
    public void pushWhileLoggedInCountsOnce() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        assertTrue("push token reported", TestServers.drive(() -> StandInServer.ensureRunning().push().pushDevice("alice") != null, 20000));
        launcher.perform("push:alice={\"dataType\":0,\"data\":{\"target\":10002,\"type\":0,\"msg\":\"are you there\",\"nickName\":\"Bob\"}}");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Application.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        launcher.step("click:rlMy", "click:cvSetting", "click:btn_exit_login",
                "click:" + launcher.string("logout_current_account_without_deleting"), "until:login");
        launcher.perform("push:alice={\"dataType\":0,\"data\":{\"target\":10002,\"type\":0,\"msg\":\"hello by push\",\"nickName\":\"Bob\"}}");
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("[2条] hello by push", String.valueOf(shadowOf(nm).getAllNotifications().get(0).tickerText));
    }

    /**
     * After alice logs out, a message of her friend Bob's pushed to her device shows a notification, which opens
     * his chat under his name (the service tells the chat it opens: the notification names none), with his text of before.
     */
    @Test
    public void pushAfterLogOutOpensTheSendersChat() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        server.befriend(10002, 10001);
        launcher.startLoggedIn("alice", "alice123");
        assertTrue("push token reported", TestServers.drive(() -> server.push().pushDevice("alice") != null, 20000));
        try (PeerClient bob = PeerClient.logIn(server, "bob", "bob123")) {
            bob.sendChat(10001, "hello before");
            launcher.step("until:hello before");
        }
        launcher.step("click:rlMy", "click:cvSetting", "click:btn_exit_login",
                "click:" + launcher.string("logout_current_account_without_deleting"), "until:login");
        launcher.perform("push:alice={\"dataType\":0,\"data\":{\"target\":10002,\"type\":0,\"msg\":\"hello after log-out\",\"nickName\":\"Bob\"}}");
        launcher.perform("notification:0");
        launcher.step("until:Bob", "until:hello before");
        assertEquals("com.selnotec.main.activity.ChatActivity", screen());
    }

    /**
     * Bob presses back on his main screen (the app in the background); a text from alice (another client) shows its
     * notification, whose tap opens her chat under her name with the text.
     */
    @Test
    public void textInTheBackgroundShowsNotificationThatOpensTheChat() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        server.befriend(10001, 10002);
        launcher.startLoggedIn("bob", "bob123");
        try (PeerClient alice = PeerClient.logIn(server, "alice", "alice123")) {
            launcher.step("back:");
            alice.sendChat(10002, "lunch at noon?");
            launcher.step("notification:lunch at noon?=20000", "until:Alice");
            assertEquals("com.selnotec.main.activity.ChatActivity", screen());
            assertTrue(launcher.shows("lunch at noon?"));
        }
    }

    /**
     * Bob, alice's friend, writes to her; in his chat alice picks a real-time call from the tool bar,
     * so the call screen opens and the server rings Bob's device.
     */
    @Test
    public void aliceCallsBobFromTheirChat() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        server.befriend(10002, 10001);
        try (PeerClient bob = PeerClient.logIn(server, "bob", "bob123")) {
            launcher.startLoggedIn("alice", "alice123");
            bob.sendChat(10001, "call me");
            // his chat on top of the recent chats
            launcher.step("until:Bob", "click:Bob", "until:tool");
            assertEquals("com.selnotec.main.activity.ChatActivity", screen());
            // the chat's tool bar offers a real-time call to a friend; its dialog asks which kind
            launcher.step("click:tool", "click:" + launcher.string("real_time_call"), "click:" + launcher.string("real_time_call"));
            launcher.until("RTVSingleActivity", () -> screen().equals("com.selnotec.main.activity.realtimevoice.RTVSingleActivity"), 20000);
            assertEquals("com.selnotec.main.activity.realtimevoice.RTVSingleActivity", screen());
            assertEquals("rung by alice", 10001, bob.awaitCall(20000));
            // her app has taken the server's answer, the call's channel (nothing on her screen changes with it): a hang-up
            // before it has no call to end
            launcher.until("the server's answer", () -> com.selnotec.main.core.CoService.getInstance().getRealTimeVoiceMgr().getChannelId() != 0, 20000);
            // the one she calls, by name
            assertEquals("Bob", ((TextView) launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.name)).getText().toString());
            // she hangs up before he answers: his ringing ends too
            launcher.step("click:finishButton");
            bob.awaitCallNews(4, 20000);
            assertEquals("com.selnotec.main.activity.ChatActivity", screen());
        }
    }

    /**
     * Alice (another client) calls bob; his device rings with the call screen, he answers, so both
     * are in the call; he hangs up, and the call ends for her too.
     */
    @Test
    public void bobAnswersAliceAndHangsUp() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        launcher.startLoggedIn("bob", "bob123");
        try (PeerClient alice = PeerClient.logIn(server, "alice", "alice123")) {
            int channel = alice.callVoice(10002);
            launcher.until("the call's notification", () -> !shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Application.NOTIFICATION_SERVICE))
                    .getAllNotifications().isEmpty(), 20000);
            // the ringing call's notification opens its screen
            launcher.perform("notification:0");
            launcher.settle();
            assertEquals("com.selnotec.main.activity.realtimevoice.RTVSingleActivity", screen());
            launcher.step("click:acceptButton");
            assertEquals("connected", channel, alice.awaitCallNews(6, 20000));
            launcher.until("in the call", () -> launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.signalIv) != null
                    && launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.signalIv).isShown()
                    && AppLauncher.onScreen(launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.micButton))
                    && AppLauncher.onScreen(launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.finishButton)), 20000);
            launcher.settle();
            // in the call: the signal of the line shows
            assertTrue("in the call", launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.signalIv).isShown());
            launcher.step("click:finishButton");
            assertEquals("hung up", channel, alice.awaitCallNews(4, 20000));
            launcher.until("MainActivity", () -> screen().equals("com.selnotec.main.activity.MainActivity"), 20000);
            launcher.settle();
            // back on the screen he was on
            assertEquals("com.selnotec.main.activity.MainActivity", screen());
        }
    }

    /**
     * Alice (another client) calls bob; he answers from the ringing call's notification (tapped once it shows); she hangs
     * up: his call ends too, its tone played (one of the app's sounds), and he is back on the main screen.
     */
    @Test
    public void aliceHangsUpTheCallBobAnswered() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        launcher.startLoggedIn("bob", "bob123");
        try (PeerClient alice = PeerClient.logIn(server, "alice", "alice123")) {
            int channel = alice.callVoice(10002);
            launcher.step("notification:" + launcher.string("rtv_in_realtime_voice"), "until:acceptButton", "click:acceptButton");
            assertEquals("connected", channel, alice.awaitCallNews(6, 5000));
            launcher.step("until:" + launcher.string("rtv_btn_speaker"));
            alice.sendCallState(channel, 3);
            launcher.step("until:rlContact");
            assertEquals("com.selnotec.main.activity.MainActivity", screen());
        }
    }

    /**
     * In bob's chat alice picks a video call: its screen opens and rings bob (another client); he
     * answers, so the video starts on both sides; he hangs up, and alice is back in the chat.
     */
    @Test
    public void aliceVideoCallsBob() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        server.befriend(10002, 10001);
        try (PeerClient bob = PeerClient.logIn(server, "bob", "bob123")) {
            launcher.startLoggedIn("alice", "alice123");
            bob.sendChat(10001, "video?");
            launcher.step("until:Bob", "click:Bob", "until:tool");
            launcher.step("click:tool", "click:" + launcher.string("real_time_call"), "click:" + launcher.string("video_call"));
            launcher.until("VideoCallActivity", () -> screen().equals("com.selnotec.main.activity.realtimevoice.VideoCallActivity"), 20000);
            launcher.settle();
            assertEquals("com.selnotec.main.activity.realtimevoice.VideoCallActivity", screen());
            TextView hint = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.hintTv);
            assertEquals(launcher.string("video_call_out_hint"), hint.getText().toString());
            int room = bob.awaitVideoCall(20000);
            assertTrue(bob.joinVideo(room));
            assertEquals(room, bob.awaitVideoStart(20000));
            launcher.until("the video", () -> hint.getText().length() == 0, 20000);
            launcher.settle();
            // both in: the calling hint gives way to the video
            assertEquals("", hint.getText().toString());
            bob.hangUpVideo(room);
            launcher.until("ChatActivity", () -> screen().equals("com.selnotec.main.activity.ChatActivity"), 20000);
            launcher.settle();
            assertEquals("com.selnotec.main.activity.ChatActivity", screen());
        }
    }

    /**
     * Alice (another client) invites bob and carol to a conference; bob's device rings, its
     * notification opens the conference screen, he answers, and the members learn he is in; he
     * stays in until he hangs up, which ends the conference for alice.
     */
    @Test
    public void bobJoinsAlicesConference() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        launcher.startLoggedIn("bob", "bob123");
        try (PeerClient alice = PeerClient.logIn(server, "alice", "alice123");
             PeerClient carol = PeerClient.logIn(server, "carol", "carol123")) {
            int channel = alice.inviteConference(10002, 10003);
            assertTrue("conference opened", channel != 0);
            launcher.until("the call's notification", () -> !shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Application.NOTIFICATION_SERVICE))
                    .getAllNotifications().isEmpty(), 20000);
            launcher.perform("notification:0");
            launcher.settle();
            assertEquals("com.selnotec.main.activity.realtimevoice.RTVConferenceCallingActivity", screen());
            launcher.step("click:acceptButton");
            assertEquals("bob is in", Integer.valueOf(1), alice.awaitConferenceStates(20000).get(10002));
            // his screen lists the members the invitation named: alice's tile and his own
            launcher.until("alice's and bob's tiles", () -> {
                ViewGroup grid = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.gv_list);
                java.util.List<String> names = new java.util.ArrayList<>();
                for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
                    if (grid.getChildAt(i).isShown()) {
                        names.add(((TextView) grid.getChildAt(i).findViewById(com.yun.qiao.iminc.R.id.tv_name)).getText().toString());
                    }
                }
                return names.contains("Alice") && names.contains("Bob");
            }, 20000);
            launcher.perform("wait:3000");
            launcher.settle();
            // he stays in, the call running
            assertEquals("com.selnotec.main.activity.realtimevoice.RTVConferenceCallingActivity", screen());
            assertEquals(android.view.View.VISIBLE,
                    launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.finishButton).getVisibility());
            // he hangs up, and alice is told the conference is over
            launcher.step("click:finishButton");
            assertEquals(channel, alice.awaitConferenceEnd(20000));
            launcher.until("the conference over", () -> !screen().equals("com.selnotec.main.activity.realtimevoice.RTVConferenceCallingActivity"), 20000);
            launcher.settle();
        }
    }

    /**
     * Alice starts a conference from the "+" menu: she picks bob among her friends, the conference
     * screen waits for him, and his client (another client) is rung by her; her hang-up ends it for him.
     */
    @Test
    public void aliceStartsAConferenceFromThePlusMenu() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        server.befriend(10001, 10002);
        launcher.startLoggedIn("alice", "alice123");
        try (PeerClient bob = PeerClient.logIn(server, "bob", "bob123")) {
            launcher.step("click:iv_main_add");
            launcher.step("click:" + launcher.string("rtv_conference"));
            assertEquals("com.selnotec.main.activity.SelectMemberActivity", screen());
            launcher.step("until:My friends");
            launcher.settle();
            launcher.perform("click:My friends");
            launcher.settle();
            launcher.perform("click:Bob");
            launcher.settle();
            launcher.perform("click:confirm_btn");
            launcher.until("RTVConferenceCallingActivity", () -> screen().equals("com.selnotec.main.activity.realtimevoice.RTVConferenceCallingActivity"), 20000);
            launcher.settle();
            assertEquals("com.selnotec.main.activity.realtimevoice.RTVConferenceCallingActivity", screen());
            assertEquals("rung by alice", 10001, bob.awaitConferenceInvite(20000));
            // her app has taken the server's answer and joined the conference it opened, so bob's client learns she is in it
            // (nothing on her screen changes with that answer): a hang-up before it has no conference to end
            assertEquals("alice in it", Integer.valueOf(1), bob.awaitConferenceStates(20000).get(10001));
            launcher.step("until:finishButton");
            launcher.settle();
            // she hangs up before he answers: the conference is over for him
            launcher.step("click:finishButton");
            assertTrue("over for bob", bob.awaitConferenceEnd(20000) != 0);
            launcher.until("the conference over", () -> !screen().equals("com.selnotec.main.activity.realtimevoice.RTVConferenceCallingActivity"), 20000);
            launcher.settle();
        }
    }

    /**
     * Alice starts a conference from the "+" menu with bob, who answers it (another client): her screen, waiting for him,
     * goes into the call, its time running and bob in it (no longer rung); his hang-up ends it for her.
     */
    @Test
    public void bobAnswersTheConferenceAliceStarted() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        server.befriend(10001, 10002);
        launcher.startLoggedIn("alice", "alice123");
        try (PeerClient bob = PeerClient.logIn(server, "bob", "bob123")) {
            launcher.step("click:iv_main_add", "click:" + launcher.string("rtv_conference"), "until:My friends", "click:My friends",
                    "until:Bob", "click:Bob", "click:confirm_btn", "until:" + launcher.string("wait_other_join_conference"));
            int channel = bob.joinConference(20000);
            assertTrue("bob let in", channel != 0);
            launcher.until("her screen in the conference, bob in it", () -> {
                android.app.Activity top = launcher.top.get();
                TextView hint = top.findViewById(com.yun.qiao.iminc.R.id.callHintTv);
                if (hint == null || !hint.isShown() || hint.getText().toString().equals(launcher.string("wait_other_join_conference"))) {
                    return false;
                }
                ViewGroup grid = top.findViewById(com.yun.qiao.iminc.R.id.gv_list);
                for (int i = 0; i < grid.getChildCount(); i++) {
                    android.view.View cell = grid.getChildAt(i);
                    if (((TextView) cell.findViewById(com.yun.qiao.iminc.R.id.tv_name)).getText().toString().equals("Bob")) {
                        return cell.isShown() && !cell.findViewById(com.yun.qiao.iminc.R.id.lvLoading).isShown();
                    }
                }
                return false;
            }, 20000);
            // the conference's time counts up
            launcher.until("the time running", () -> ((TextView) launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.callHintTv))
                    .getText().toString().matches("00:0[1-9]"), 20000);
            launcher.settle();
            bob.closeConference(channel);
            launcher.until("the conference over", () -> !screen().equals("com.selnotec.main.activity.realtimevoice.RTVConferenceCallingActivity"), 20000);
        }
    }

    /**
     * In a call he answered, bob taps the loudspeaker (the device's audio goes to the speaker), then
     * opens the more-functions panel and mutes his microphone (the call screen says so).
     */
    @Test
    public void speakerAndMuteDuringACall() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        launcher.startLoggedIn("bob", "bob123");
        try (PeerClient alice = PeerClient.logIn(server, "alice", "alice123")) {
            int channel = alice.callVoice(10002);
            launcher.until("the call's notification", () -> !shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Application.NOTIFICATION_SERVICE))
                    .getAllNotifications().isEmpty(), 20000);
            launcher.perform("notification:0");
            launcher.settle();
            launcher.step("click:acceptButton");
            assertEquals("connected", channel, alice.awaitCallNews(6, 20000));
            launcher.until("in the call", () -> launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.signalIv) != null
                    && launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.signalIv).isShown()
                    && AppLauncher.onScreen(launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.micButton))
                    && AppLauncher.onScreen(launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.finishButton)), 20000);
            launcher.settle();
            android.media.AudioManager audio = (android.media.AudioManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Application.AUDIO_SERVICE);
            assertTrue("earpiece first", !audio.isSpeakerphoneOn());
            launcher.step("click:micButton");
            assertTrue("loudspeaker on", audio.isSpeakerphoneOn());
            launcher.step("click:functionButton", "click:muteButton");
            TextView hint = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.hintTv);
            assertEquals(launcher.string("rtv_dur_call_off_voice_hint"), hint.getText().toString());
            assertTrue("muted", com.selnotec.main.core.CoService.getInstance().getRealTimeAudioEngine().isMuted());
            launcher.step("click:micButton");
            assertTrue("earpiece again", !audio.isSpeakerphoneOn());
            launcher.step("click:finishButton");
            assertEquals("hung up", channel, alice.awaitCallNews(4, 20000));
        }
    }

    /**
     * In a call he answered, bob goes back to the main screen: the call goes on in the float button
     * (a window over the screens); tapping it brings the call screen back.
     */
    @Test
    public void callMinimizedToFloatButtonAndRestored() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        // the user allowed the app to show windows over others
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        launcher.startLoggedIn("bob", "bob123");
        TestServers.bindable(com.selnotec.main.core.FloatButtonService.class);
        try (PeerClient alice = PeerClient.logIn(server, "alice", "alice123")) {
            int channel = alice.callVoice(10002);
            launcher.until("the call's notification", () -> !shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Application.NOTIFICATION_SERVICE))
                    .getAllNotifications().isEmpty(), 20000);
            launcher.perform("notification:0");
            launcher.settle();
            launcher.step("click:acceptButton");
            assertEquals("connected", channel, alice.awaitCallNews(6, 20000));
            launcher.until("in the call", () -> launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.signalIv) != null
                    && launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.signalIv).isShown()
                    && AppLauncher.onScreen(launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.micButton))
                    && AppLauncher.onScreen(launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.finishButton)), 20000);
            launcher.settle();
            launcher.step("click:backIv");
            launcher.until("MainActivity", () -> screen().equals("com.selnotec.main.activity.MainActivity"), 20000);
            launcher.settle();
            assertEquals("com.selnotec.main.activity.MainActivity", screen());
            android.view.View floatButton = null;
            for (android.view.View v : AppLauncher.windows()) {
                if (v.findViewById(com.yun.qiao.iminc.R.id.tv_float_call) != null) {
                    floatButton = v;
                }
            }
            assertNotNull("the float button over the screens", floatButton);
            assertTrue(AppLauncher.onScreen(floatButton.findViewById(com.yun.qiao.iminc.R.id.ll_root)));
            // a tap on it
            launcher.tapOverlay("ll_root");
            launcher.until("RTVSingleActivity", () -> screen().equals("com.selnotec.main.activity.realtimevoice.RTVSingleActivity"), 20000);
            assertEquals("com.selnotec.main.activity.realtimevoice.RTVSingleActivity", screen());
            // the call screen in front hides the float button
            assertEquals(android.view.View.GONE, floatButton.findViewById(com.yun.qiao.iminc.R.id.ll_root).getVisibility());
            launcher.step("click:finishButton");
            assertEquals("hung up", channel, alice.awaitCallNews(4, 20000));
        }
    }

    /**
     * After a conference alice (another client) opened, bob hangs up: the feedback screen asks how the
     * call was; he rates it, ticks a fault, writes a word and submits, and the server gets it.
     */
    @Test
    public void feedbackAfterAConference() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        launcher.startLoggedIn("bob", "bob123");
        try (PeerClient alice = PeerClient.logIn(server, "alice", "alice123");
             PeerClient carol = PeerClient.logIn(server, "carol", "carol123")) {
            int channel = alice.inviteConference(10002, 10003);
            launcher.until("the call's notification", () -> !shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Application.NOTIFICATION_SERVICE))
                    .getAllNotifications().isEmpty(), 20000);
            launcher.perform("notification:0");
            launcher.settle();
            launcher.step("click:acceptButton");
            assertEquals("bob is in", Integer.valueOf(1), alice.awaitConferenceStates(20000).get(10002));
            // in the conference: its time runs on his screen
            launcher.until("the conference's time", () -> launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.callHintTv) != null
                    && ((TextView) launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.callHintTv)).getText().toString().matches("[0-9:]+"), 20000);
            alice.closeConference(channel);
            launcher.until("RTVFeedbackActivity", () -> screen().equals("com.selnotec.main.activity.realtimevoice.RTVFeedbackActivity"), 20000);
            launcher.settle();
            assertEquals("com.selnotec.main.activity.realtimevoice.RTVFeedbackActivity", screen());
            // three stars of five (a tap on the third star): the faults and a word are asked for
            android.view.View stars = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.voiceRatingRb);
            android.graphics.Rect r = new android.graphics.Rect();
            stars.getGlobalVisibleRect(r);
            launcher.step("tap:" + (r.left + stars.getPaddingLeft() + (stars.getWidth() - stars.getPaddingLeft() - stars.getPaddingRight()) * 0.55f) + "," + r.exactCenterY());
            launcher.step("click:" + launcher.string("vfb_noisy"), "type:voiceQuestionAdviceEt=echo at times", "click:voiceCommitBtn");
            assertEquals(launcher.string("success_to_submit"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            launcher.until("the feedback kept", () -> String.valueOf(server.feedback()).contains("echo at times"), 20000);
            String kept = String.valueOf(server.feedback());
            assertTrue(kept, kept.contains("10002: ") && kept.contains("3星") && kept.contains(launcher.string("vfb_noisy") + ";")
                    && kept.contains("echo at times"));
        }
    }

    /**
     * Carol (her company's owner) answered a conference alice (another client) opened with bob and her,
     * then hung up; the apps tab's conference records list it, opened by alice, with carol's time in it;
     * its detail's members are picked for a new conference (nobody picked refused), which rings bob.
     */
    @Test
    public void conferenceRecordsListTheCall() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        server.enterprises().ownedBy("carol", "Carol Calls");
        launcher.startLoggedIn("carol", "carol123");
        try (PeerClient alice = PeerClient.logIn(server, "alice", "alice123");
             PeerClient bob = PeerClient.logIn(server, "bob", "bob123")) {
            int channel = alice.inviteConference(10002, 10003);
            launcher.until("the call's notification", () -> !shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Application.NOTIFICATION_SERVICE))
                    .getAllNotifications().isEmpty(), 20000);
            launcher.perform("notification:0");
            launcher.settle();
            launcher.step("click:acceptButton");
            assertEquals("carol is in", Integer.valueOf(1), alice.awaitConferenceStates(20000).get(10003));
            launcher.perform("wait:2000");
            launcher.step("click:finishButton");
            launcher.until("the conference over", () -> !screen().equals("com.selnotec.main.activity.realtimevoice.RTVConferenceCallingActivity"), 20000);
            launcher.settle();
            launcher.step("click:rlApp", "until:Conference records", "click:Conference records");
            launcher.until("the conference records", () -> screen().equals("com.selnotec.main.activity.ConfRecordActivity")
                    && NetdiskJobsTest.texts(launcher.top.get().getWindow().getDecorView()).contains(launcher.string("conf_invited_time")), 20000);
            assertEquals("com.selnotec.main.activity.ConfRecordActivity", screen());
            String list = NetdiskJobsTest.texts(launcher.top.get().getWindow().getDecorView());
            assertTrue(list, list.contains("Alice") && list.contains(launcher.string("conf_invited_time")));
            // its detail (a tap on its row): the members and carol's time in it
            launcher.step(AppLauncher.tapOn(((ViewGroup) launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.rv_content)).getChildAt(0)));
            launcher.until("the conference's detail", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && NetdiskJobsTest.texts(org.robolectric.shadows.ShadowDialog
                    .getLatestDialog().getWindow().getDecorView()).contains(launcher.string("conf_my_time") + "00:0"), 20000);
            String detail = NetdiskJobsTest.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
            String mine = launcher.string("conf_my_time");
            assertTrue(detail, detail.contains(mine + "00:0") && !detail.contains(mine + "00:00"));
            // its members picked for a new conference: with nobody picked "Done" can't be tapped, then bob
            launcher.step("click:" + launcher.string("select_rtv_object"));
            launcher.until("SelectConfRecordMemberActivity", () -> screen().equals("com.selnotec.main.activity.SelectConfRecordMemberActivity")
                    && NetdiskJobsTest.texts(launcher.top.get().getWindow().getDecorView()).contains("Bob"), 20000);
            assertEquals("com.selnotec.main.activity.SelectConfRecordMemberActivity", screen());
            String members = NetdiskJobsTest.texts(launcher.top.get().getWindow().getDecorView());
            assertTrue(members, members.contains("Alice") && members.contains("Bob"));
            assertTrue(!launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.item_first).isEnabled());
            launcher.step("click:Bob");
            // a call asked within 2 s of the last one's end is refused with nothing shown (RTVStateMgr.checkEnterState): a user taps "Done" again
            long[] tapped = {0};
            launcher.until("RTVConferenceCallingActivity", () -> {
                if (screen().equals("com.selnotec.main.activity.SelectConfRecordMemberActivity") && !launcher.top.get().isFinishing()
                        && System.currentTimeMillis() - tapped[0] > 3000) {
                    tapped[0] = System.currentTimeMillis();
                    try {
                        launcher.perform("menu:item_first");
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
                return screen().equals("com.selnotec.main.activity.realtimevoice.RTVConferenceCallingActivity");
            }, 20000);
            assertEquals("com.selnotec.main.activity.realtimevoice.RTVConferenceCallingActivity", screen());
            assertEquals("first rung by alice", 10001, bob.awaitConferenceInvite(20000));
            assertEquals("now rung by carol", 10003, bob.awaitConferenceInvite(20000));
            launcher.step("click:finishButton");
        }
    }
}
