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

    @Test
    public void boundAppGetsMessagesSentToItsDeviceThroughTheBroker() throws Exception {
        TestServers.start();
        final Application app = RuntimeEnvironment.getApplication();
        JalleniaPushProxy.bindPushService(Recorder.class, app, false);
        assertTrue("bound", TestServers.drive(() -> Recorder.deviceId != null, 20000));

        // The device subscribes once it has connected: send until it is there.
        assertTrue("received", TestServers.drive(() -> {
            if (Recorder.messages.isEmpty()) {
                TestServers.push.push(Recorder.deviceId, false, app.getPackageName(), PushServer.STYLE_CUSTOM, "hello".getBytes("UTF-8"));
            }
            return Recorder.messages.contains("hello");
        }, 20000));
    }
}
