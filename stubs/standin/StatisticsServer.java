package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the statistics collector server (see README), for
 * com.zallarix.statisticscollectorlib: /getuploadconfig gives the upload gap (30 s: the app then
 * uploads what it counted every 30 s of its clock), /getuploadargs a token and an RSA public key,
 * /upload takes a package encrypted as UploadDataTask sends it (RSA-encrypted AES key,
 * AES-encrypted gzipped JSON), keeps the decrypted statistics and prints each upload it keeps,
 * /uploadimage keeps the image measurement records.
 */
public class StatisticsServer extends HttpStandIn {
    private final KeyPair keyPair;
    private final Set<String> tokens = new HashSet<>();
    private final List<JSONObject> uploads = new ArrayList<>();
    private final List<JSONObject> imageRecords = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final long uploadGapSeconds = 30;

    public StatisticsServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
    }

    /** Each upload's {"token", "uploadUserId", "data": {"head", "body"}}, in the order received. */
    public synchronized List<JSONObject> getUploads() {
        return new ArrayList<>(uploads);
    }

    public synchronized List<JSONObject> getImageRecords() {
        return new ArrayList<>(imageRecords);
    }

    @Override
    protected synchronized Reply handle(String path, Map<String, String> query, String contentType, byte[] body) throws Exception {
        switch (path) {
            case "/getuploadconfig": {
                Map<String, String> form = parseQuery(new String(body, "UTF-8"));
                if (form.get("appId") == null) {
                    return new Reply(200, new JSONObject().put("result", -2).toString());
                }
                return new Reply(200, new JSONObject().put("result", 0).put("uploadGap", uploadGapSeconds).toString());
            }
            case "/getuploadargs": {
                Map<String, String> form = parseQuery(new String(body, "UTF-8"));
                if (form.get("deviceId") == null || form.get("appId") == null) {
                    return new Reply(200, new JSONObject().put("result", -2).toString());
                }
                String token = Long.toHexString(random.nextLong());
                tokens.add(token);
                String key = "-----BEGIN PUBLIC KEY-----\n"
                        + Base64.getMimeEncoder().encodeToString(keyPair.getPublic().getEncoded())
                        + "\n-----END PUBLIC KEY-----";
                return new Reply(200, new JSONObject().put("result", 0).put("token", token).put("key", key).toString());
            }
            case "/upload":
                return new Reply(200, new JSONObject().put("result", receive(new JSONObject(new String(body, "UTF-8")))).toString());
            case "/uploadimage": {
                JSONArray records = new JSONArray(new String(body, "UTF-8"));
                for (int i = 0; i < records.length(); i++) {
                    imageRecords.add(records.getJSONObject(i));
                }
                return new Reply(200, "");
            }
            default:
                return new Reply(404, "");
        }
    }

    /** 0: kept; 1: unknown token. */
    private int receive(JSONObject pack) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        String aesKey = new String(rsa.doFinal(Base64.getDecoder().decode(pack.getString("key"))), "UTF-8");
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(aesKey.substring(0, 16).getBytes("UTF-8")));
        byte[] gzipped = aes.doFinal(Base64.getDecoder().decode(pack.getString("content")));
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzipped));
        ByteArrayOutputStream json = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            json.write(buf, 0, n);
        }
        JSONObject upload = new JSONObject(new String(json.toByteArray(), "UTF-8"));
        if (!tokens.contains(upload.optString("token"))) {
            return 1;
        }
        uploads.add(upload);
        // what each user's part of the upload counted: event/entrance x count
        JSONArray body = upload.getJSONObject("data").getJSONArray("body");
        for (int u = 0; u < body.length(); u++) {
            StringBuilder counted = new StringBuilder();
            JSONObject events = body.getJSONObject(u).optJSONObject("myEvents");
            JSONArray counts = events == null ? null : events.optJSONArray("countEvent");
            for (int i = 0; counts != null && i < counts.length(); i++) {
                JSONObject e = counts.getJSONObject(i);
                counted.append(' ').append(e.optInt("eventId")).append('/').append(e.optInt("entranceId")).append('x').append(e.optInt("count"));
            }
            System.out.println("[statistics stand-in] upload kept, user " + body.getJSONObject(u).optString("userId") + ", counted:" + counted);
        }
        return 0;
    }
}
