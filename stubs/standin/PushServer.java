package standin;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the push platform's servers (see README), for the push SDK in
 * com.jallenia.pushservice: the API server (/api/register, /api/joinGroup, /api/quitGroup), the
 * device server (/dns: the broker a device is to connect to), and sending: push() encrypts a message
 * with the device's or group's key and publishes it through the MQTT broker to personal_&lt;deviceId&gt;
 * or group_&lt;groupId&gt;, as the SDK's PushConnectionManager reads it.
 */
public class PushServer extends HttpStandIn {
    public static final int STYLE_NOTIFICATION = 1;
    public static final int STYLE_CUSTOM = 2;

    private final String brokerUri;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> deviceIds = new HashMap<>();
    private final Map<String, String> deviceKeys = new HashMap<>();
    private final Map<String, String> groupKeys = new HashMap<>();
    private final Map<String, Set<String>> groupMembers = new HashMap<>();
    private MqttClient publisher;

    public PushServer(String brokerUri) throws IOException {
        this.brokerUri = brokerUri;
    }

    @Override
    protected synchronized Reply handle(String path, Map<String, String> query, String contentType, byte[] body) throws Exception {
        switch (path) {
            case "/api/register":
                return register(query.get("deviceName"));
            case "/api/joinGroup":
                return joinGroup(query.get("deviceId"), query.get("groupId"));
            case "/api/quitGroup":
                return quitGroup(query.get("deviceId"), query.get("groupId"));
            case "/dns":
                return deviceKeys.containsKey(query.get("id")) ? new Reply(200, brokerUri) : new Reply(404, "");
            default:
                return new Reply(404, "");
        }
    }

    private Reply register(String deviceName) throws Exception {
        if (deviceName == null || deviceName.isEmpty()) {
            return new Reply(400, new JSONObject().put("error", "deviceName missing").toString());
        }
        String deviceId = deviceIds.get(deviceName);
        if (deviceId == null) {
            deviceId = "dev" + (deviceIds.size() + 1);
            deviceIds.put(deviceName, deviceId);
            deviceKeys.put(deviceId, newKey());
        }
        JSONArray groups = new JSONArray();
        for (Map.Entry<String, Set<String>> group : groupMembers.entrySet()) {
            if (group.getValue().contains(deviceId)) {
                groups.put(new JSONObject().put("id", group.getKey()).put("encryptionKey", groupKeys.get(group.getKey())));
            }
        }
        return new Reply(200, new JSONObject().put("deviceId", deviceId).put("encryptionKey", deviceKeys.get(deviceId))
                .put("groups", groups).toString());
    }

    private Reply joinGroup(String deviceId, String groupId) throws Exception {
        JSONObject reply = new JSONObject().put("id", groupId);
        if (!deviceKeys.containsKey(deviceId) || groupId == null || groupId.isEmpty()) {
            return new Reply(200, reply.put("success", false).put("error", "unknown device or group").toString());
        }
        if (!groupKeys.containsKey(groupId)) {
            groupKeys.put(groupId, newKey());
            groupMembers.put(groupId, new HashSet<String>());
        }
        groupMembers.get(groupId).add(deviceId);
        return new Reply(200, reply.put("success", true).put("encryptionKey", groupKeys.get(groupId)).toString());
    }

    private Reply quitGroup(String deviceId, String groupId) throws Exception {
        Set<String> members = groupMembers.get(groupId);
        boolean member = members != null && members.remove(deviceId);
        JSONObject reply = new JSONObject().put("id", groupId).put("success", member);
        return new Reply(200, (member ? reply : reply.put("error", "not a member")).toString());
    }

    /** The devices that joined a group. */
    public synchronized Set<String> getGroupMembers(String groupId) {
        Set<String> members = groupMembers.get(groupId);
        return members == null ? new HashSet<String>() : new HashSet<>(members);
    }

    /** Sends a message to one device (to a group when toGroup), for the app packageName. */
    public synchronized void push(String targetId, boolean toGroup, String packageName, int style, byte[] payload) throws Exception {
        String key = toGroup ? groupKeys.get(targetId) : deviceKeys.get(targetId);
        if (key == null) {
            throw new IllegalArgumentException("unknown " + (toGroup ? "group " : "device ") + targetId);
        }
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(payload);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer packer = new MessagePack().createPacker(out);
        packer.writeMapBegin(7);
        packer.write("type").write(1);
        packer.write("style").write(style);
        packer.write("isGroup").write(toGroup);
        packer.write("targetId").write(targetId);
        packer.write("packageName").write(packageName);
        packer.write("iv").write(Base64.getEncoder().encodeToString(iv));
        packer.write("payload").writeArrayBegin(encrypted.length);
        for (byte b : encrypted) {
            packer.write((int) b);
        }
        packer.writeArrayEnd();
        packer.writeMapEnd();

        // The broker (Moquette 0.17) logs a message's payload at trace level by reading it out
        // (DebugUtils.payload2Str), so subscribers get it empty; the app's log setup puts every
        // logger of this process at trace, the broker's too: the broker's stay at info.
        ((ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger("io.moquette")).setLevel(ch.qos.logback.classic.Level.INFO);
        if (publisher == null) {
            publisher = new MqttClient(brokerUri, "standin-push-server", new MemoryPersistence());
            publisher.connect();
        }
        publisher.publish((toGroup ? "group_" : "personal_") + targetId, out.toByteArray(), 1, false);
    }

    /** The payload of a notification message (style 1): its title and text. */
    public static byte[] notification(String title, String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer packer = new MessagePack().createPacker(out);
        packer.writeMapBegin(2);
        packer.write("notificationTitle").write(title);
        packer.write("notificationText").write(text);
        packer.writeMapEnd();
        return out.toByteArray();
    }

    private String newKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    @Override
    public void stop() {
        super.stop();
        try {
            if (publisher != null) {
                publisher.disconnect();
            }
        } catch (MqttException ignored) {
        }
    }
}
