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

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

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
            broker.startServer(new MemoryConfig(config));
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
