package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.os.Looper;

import com.selnotec.main.ServiceJoin;

import com.jallenia.pushservice.sdk.global.PushSettings;
import com.zallarix.cc.uploadloglib.upload.LogUploader;
import com.zallarix.statisticscollectorlib.misc.ClientConfig;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts, once per test sandbox, the MQTT broker (Moquette) and the stand-in servers on loopback,
 * and points the app's server settings at them; the app's services run as on the device through
 * ServiceJoin (services(), drive()).
 */
public final class TestServers {
    public static String brokerUri;
    public static PushServer push;
    public static StatisticsServer statistics;
    public static LogServer log;
    private static Server broker;
    /** The topics the broker's clients subscribed to (kept with their sessions: the push SDK's are not clean). */
    private static final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    private static ServiceJoin services;

    public static synchronized void start() throws Exception {
        if (broker == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Properties config = new Properties();
            config.setProperty("host", "127.0.0.1");
            config.setProperty("port", String.valueOf(port));
            config.setProperty("allow_anonymous", "true");
            config.setProperty("persistence_enabled", "false");
            broker = new Server();
            broker.startServer(new MemoryConfig(config), java.util.Collections.singletonList(new AbstractInterceptHandler() {
                @Override
                public String getID() {
                    return "subscriptions";
                }

                @Override
                public void onSubscribe(InterceptSubscribeMessage msg) {
                    subscribed.add(msg.getTopicFilter());
                }

                @Override
                public void onUnsubscribe(InterceptUnsubscribeMessage msg) {
                    subscribed.remove(msg.getTopicFilter());
                }

                @Override
                public void onSessionLoopError(Throwable error) {
                }
            }));
            brokerUri = "tcp://127.0.0.1:" + port;
            push = new PushServer(brokerUri);
            statistics = new StatisticsServer();
            log = new LogServer(Files.createTempDirectory("logserver").toFile());
        }
        // Services of an earlier test stop with its application (e.g. the push service's connection).
        if (services != null) {
            services.stopAll();
        }
        services = new ServiceJoin(RuntimeEnvironment.getApplication());
        PushSettings.API_SERVER_URL_BASE_1 = push.getBaseUrl();
        PushSettings.API_SERVER_URL_BASE_2 = push.getBaseUrl();
        PushSettings.API_URL_GET_DEVICE_SERVER_1 = push.getBaseUrl();
        PushSettings.API_URL_GET_DEVICE_SERVER_2 = push.getBaseUrl();
        PushSettings.MQTT_SERVER_URL_OFFICIAL = brokerUri;
        ClientConfig.serverUrl = statistics.getBaseUrl() + "/";
        LogUploader.serverUrl = log.getBaseUrl() + "/";
    }

    /** Whether a client of the broker subscribed to the topic (a device to its personal_&lt;deviceId&gt;). */
    public static boolean subscribed(String topic) {
        return subscribed.contains(topic);
    }

    /** The services of this test's application, joined as on the device. */
    public static ServiceJoin services() {
        return services;
    }

    /** Creates a service the way the device does when the app binds it, and answers its bindings. */
    public static <T extends Service> T bindable(Class<T> cls) {
        return services.join(cls);
    }

    /**
     * Runs the main looper and every service that was started, until done() holds; false after
     * timeoutMs.
     */
    public static boolean drive(Callable<Boolean> done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            services.deliverStarted();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
