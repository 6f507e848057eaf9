package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.jallenia.pushservice.sdk.global.PushSettings;
import com.zallarix.cc.uploadloglib.upload.LogUploader;
import com.zallarix.statisticscollectorlib.misc.ClientConfig;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts, once per test sandbox, the MQTT broker (Moquette) and the stand-in servers on loopback,
 * and points the app's server settings at them; drive() plays the device's part of running the
 * services that the app starts.
 */
public final class TestServers {
    public static String brokerUri;
    public static PushServer push;
    public static StatisticsServer statistics;
    public static LogServer log;
    private static Server broker;
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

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
        for (ServiceController<? extends Service> service : running.values()) {
            try {
                service.destroy();
            } catch (RuntimeException gone) {
                // its receivers went with the earlier application
            }
        }
        running.clear();
        PushSettings.API_SERVER_URL_BASE_1 = push.getBaseUrl();
        PushSettings.API_SERVER_URL_BASE_2 = push.getBaseUrl();
        PushSettings.API_URL_GET_DEVICE_SERVER_1 = push.getBaseUrl();
        PushSettings.API_URL_GET_DEVICE_SERVER_2 = push.getBaseUrl();
        PushSettings.MQTT_SERVER_URL_OFFICIAL = brokerUri;
        ClientConfig.serverUrl = statistics.getBaseUrl() + "/";
        LogUploader.serverUrl = log.getBaseUrl() + "/";
    }

    /** Creates a service the way the device does when the app binds it, and answers its bindings. */
    public static <T extends Service> T bindable(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<T> service = Robolectric.buildService(cls).create();
        running.put(cls.getName(), service);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), service.get().onBind(null));
        return service.get();
    }

    /**
     * Runs the main looper and every service that was started, until done() holds; false after
     * timeoutMs.
     */
    public static boolean drive(Callable<Boolean> done, long timeoutMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = running.get(name);
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    running.put(name, service);
                }
                service.withIntent(intent).startCommand(0, 1);
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    running.remove(name).destroy();
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (done.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
