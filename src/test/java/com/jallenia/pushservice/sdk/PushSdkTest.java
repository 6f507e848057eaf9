package com.jallenia.pushservice.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.jallenia.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.jallenia.pushservice.sdk.shared.data.PushMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.PushServer;
import standin.TestServers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushSdkTest {

    public static class Recorder extends PushEventHandler {
        static volatile String deviceId;
        static final List<String> messages = new CopyOnWriteArrayList<>();

        @Override
        public void onBindSuccessEvent(BoundApplicationInfo result, Context context) {
            deviceId = result.deviceId;
        }

        @Override
        public void onReceiveCustomMessageEvent(PushMessage notification, Context context) {
            messages.add(new String(notification.payload));
        }
    }

    private static Application bind() throws Exception {
        TestServers.start();
        Recorder.deviceId = null;
        Recorder.messages.clear();
        Application app = RuntimeEnvironment.getApplication();
        JalleniaPushProxy.bindPushService(Recorder.class, app, false);
        assertTrue("bound", TestServers.drive(() -> Recorder.deviceId != null, 20000));
        return app;
    }

    /** Sends until the app has the message: the device subscribes some time after it was bound. */
    private static boolean sendUntilReceived(String targetId, boolean toGroup, String text) throws Exception {
        return TestServers.drive(() -> {
            if (!Recorder.messages.contains(text)) {
                TestServers.push.push(targetId, toGroup, RuntimeEnvironment.getApplication().getPackageName(),
                        PushServer.STYLE_CUSTOM, text.getBytes("UTF-8"));
            }
            return Recorder.messages.contains(text);
        }, 20000);
    }

    @Test
    public void boundAppGetsMessagesSentToItsDeviceThroughTheBroker() throws Exception {
        bind();
        assertTrue(sendUntilReceived(Recorder.deviceId, false, "hello"));
    }

    @Test
    public void groupsAreJoinedAndQuitOnThePushServer() throws Exception {
        Application app = bind();
        JalleniaPushProxy.joinGroups(new String[]{"g1"}, app);
        assertTrue("joined", TestServers.drive(() -> TestServers.push.getGroupMembers("g1").contains(Recorder.deviceId), 20000));
        assertTrue("group message", sendUntilReceived("g1", true, "to the group"));

        JalleniaPushProxy.quitGroups(new String[]{"g1"}, app);
        assertTrue("quit", TestServers.drive(() -> TestServers.push.getGroupMembers("g1").isEmpty(), 20000));
    }
}
