package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server: voice to text (2416, VoiceToTextProtocol), a recording uploaded in parts. Sub 0
 * starts an upload ({"total_num", "audio_rate", "audio_format"}) and hands out its key_time; sub 1
 * takes one part ({"key_time", "index" from 1, "audio_body": the part of the Base64 text}); sub 2
 * ({"key_time"}) ends it: the parts are joined in their order and decoded, the audio kept for the
 * account. Each answer is u8 the sub, utf8 JSON.
 * Transcribing speech needs a speech engine, which is not rebuilt: this handler is a plain stand-in
 * for it and recognises nothing: the upload's answer carries an empty text.
 */
public final class VoiceToTextHandlers {
    static final int VOICE_TO_TEXT = 2416;
    static final int START = 0;
    static final int PART = 1;
    static final int DONE = 2;
    /** The engine's code of a finished recognition (RecordingLayout shows the text only for it). */
    static final int RECOGNISED = 200000;

    private static final class Upload {
        final int uid;
        final int totalNum;
        final Map<Integer, String> parts = new TreeMap<>();

        Upload(int uid, int totalNum) {
            this.uid = uid;
            this.totalNum = totalNum;
        }
    }

    private final StandInServer server;
    private final Map<Integer, Upload> uploads = new ConcurrentHashMap<>();
    private final Map<Integer, byte[]> audio = new ConcurrentHashMap<>();
    private int lastKeyTime;

    VoiceToTextHandlers(StandInServer server) {
        this.server = server;
        server.register(VOICE_TO_TEXT, this::voiceToText);
    }

    /** Bytes of the account's last recording uploaded whole, -1 when none was. */
    public int audioLength(int uid) {
        byte[] a = audio.get(uid);
        return a == null ? -1 : a.length;
    }

    private synchronized int nextKeyTime() {
        lastKeyTime = Math.max(lastKeyTime + 1, (int) (System.currentTimeMillis() / 1000));
        return lastKeyTime;
    }

    private void voiceToText(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        if (s.account == null || !s.loggedIn) {
            server.log("2416 sub " + sub + " not answered");
            return;
        }
        JsonObject req = JsonParser.parseString(r.readUtf8()).getAsJsonObject();
        JsonObject answer = new JsonObject();
        JsonObject data = new JsonObject();
        answer.add("data", data);
        int result = 0;
        String desc = "ok";
        if (sub == START) {
            int keyTime = nextKeyTime();
            int totalNum = req.get("total_num").getAsInt();
            if (totalNum < 1) {
                result = 1;
                desc = "no audio";
            } else {
                uploads.put(keyTime, new Upload(s.account.uid, totalNum));
            }
            data.addProperty("key_time", keyTime);
            server.log("2416 start " + keyTime + ": " + totalNum + " parts of " + s.account.uid);
        } else if (sub == PART) {
            int keyTime = req.get("key_time").getAsInt();
            int index = req.get("index").getAsInt();
            Upload u = uploads.get(keyTime);
            if (u == null || u.uid != s.account.uid || index < 1 || index > u.totalNum) {
                result = 1;
                desc = "unknown part";
            } else {
                u.parts.put(index, req.get("audio_body").getAsString());
            }
            data.addProperty("key_time", keyTime);
            data.addProperty("index", index);
            server.log("2416 part " + index + " of " + keyTime + (result == 0 ? "" : ": " + desc));
        } else if (sub == DONE) {
            int keyTime = req.get("key_time").getAsInt();
            Upload u = uploads.get(keyTime);
            if (u == null || u.uid != s.account.uid || u.parts.size() != u.totalNum) {
                result = 1;
                desc = u == null ? "unknown upload" : "parts missing";
            } else {
                uploads.remove(keyTime);
                StringBuilder body = new StringBuilder();
                for (String part : u.parts.values()) {
                    body.append(part);
                }
                audio.put(u.uid, Base64.getDecoder().decode(body.toString()));
                data.addProperty("code", RECOGNISED);
                data.addProperty("msg", "success");
                data.addProperty("text", "");
            }
            server.log("2416 done " + keyTime + ": " + desc);
        } else {
            server.log("2416 sub " + sub + " not answered");
            return;
        }
        answer.addProperty("result", result);
        answer.addProperty("desc", desc);
        s.send(VOICE_TO_TEXT, new Frame().writeByte(sub).writeUtf8(answer.toString()));
    }
}
