package com.zallarix.audio.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The call engine's client rules, through the bound audio service (MyService). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioEngineClientTest {

    /** Records the engine events that reach the call code. */
    private static AudioEngineClient.EngineCallback recorder(final List<String> events) {
        return (AudioEngineClient.EngineCallback) Proxy.newProxyInstance(AudioEngineClientTest.class.getClassLoader(),
                new Class<?>[] {AudioEngineClient.EngineCallback.class}, (proxy, method, args) -> {
                    StringBuilder event = new StringBuilder(method.getName());
                    for (Object arg : args) {
                        event.append(' ').append(arg);
                    }
                    events.add(event.toString());
                    return null;
                });
    }

    @Test
    public void callRunsThroughTheServiceAndEachStepChecksTheEngineState() {
        Application app = RuntimeEnvironment.getApplication();
        MyService service = Robolectric.buildService(MyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
                service.onBind(new Intent(app, MyService.class)));
        AudioEngineClient client = AudioEngineClient.getInstance();
        client.init(app);
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing works before the engine is set up.
        assertEquals(VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue(), client.setParameter(9, "x"));

        List<String> events = new ArrayList<>();
        AudioConfig engineConfig = new AudioConfig();
        engineConfig.setCodec(3);
        assertEquals(0, client.initEngine(recorder(events), engineConfig));
        assertEquals(VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_INIT_ALREADY.getValue(),
                client.initEngine(recorder(events), engineConfig));

        // A numeric parameter takes a signed integer only.
        assertEquals(VoiceTypesDef.RES_INVALID_PARAM, client.setParameter(VoiceTypesDef.KEY_NUMERIC_VALUE, "1.5"));
        assertEquals(0, client.setParameter(VoiceTypesDef.KEY_NUMERIC_VALUE, "-12"));

        // The microphone can be switched only during a call.
        assertEquals(VoiceTypesDef.VOICE_API_RES.API_RES_CALL_UNSTART.getValue(), client.enableMic(false, 7));

        VoiceConfig call = new VoiceConfig();
        call.setServerIp("127.0.0.1");
        call.setPort(9000);
        call.setToken("session-key");
        call.setChannelId(7);
        assertEquals(0, client.startCall(call));
        shadowOf(Looper.getMainLooper()).idle();
        // The media server's check reaches the call code as the engine's authentication result.
        assertEquals("onAuthResult 7 " + VoiceTypesDef.AUTH_RESULT.AUTH_SUCCESS.getValue(),
                events.get(events.size() - 1));
        assertEquals(0, client.enableMic(false, 7));

        // Recording the call: stopping reports 0 only for a recording that ran.
        String path = app.getFilesDir() + "/call.mp3";
        assertEquals(0, client.startRecordCall(7, path, VoiceTypesDef.RECORD_FORMAT, 5));
        assertEquals(0, client.stopRecordCall(7));
        assertEquals(-1, client.stopRecordCall(7));

        // Hanging up and releasing the engine: afterwards each call reports the engine as not set up.
        assertEquals(0, client.stopCall(0));
        assertEquals(0, client.destroyEngine());
        assertEquals(VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue(), client.enableMic(true, 7));
    }
}
