package standin;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the log server (see README), for com.zallarix.cc.uploadloglib.upload.LogUploader:
 * /upload takes a multipart form with the user, tag and one log file, and keeps the file under
 * &lt;dir&gt;/&lt;user&gt;/&lt;tag&gt;/.
 */
public class LogServer extends HttpStandIn {
    private final File dir;

    public LogServer(File dir) throws IOException {
        this.dir = dir;
    }

    /** The file kept for a user's tag, or null. */
    public File getReceivedFile(String user, String tag, String name) {
        File file = new File(new File(new File(dir, user), tag), name);
        return file.exists() ? file : null;
    }

    @Override
    protected synchronized Reply handle(String path, Map<String, String> query, String contentType, byte[] body) throws Exception {
        if (!"/upload".equals(path)) {
            return new Reply(404, "");
        }
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return new Reply(200, new JSONObject().put("result", -1).put("error", "not multipart").toString());
        }
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] fileData = null;
        byte[] boundary = ("--" + contentType.substring(b + 9)).getBytes("ISO-8859-1");
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int headersStart = pos + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, "UTF-8");
            byte[] value = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String file = attribute(headers, "filename");
            if (file != null) {
                fileName = file;
                fileData = value;
            } else if (name != null) {
                fields.put(name, new String(value, "UTF-8"));
            }
            pos = next;
        }
        String user = fields.get("user");
        String tag = fields.get("tag");
        if (fileName == null || user == null || user.isEmpty() || tag == null || fileName.contains("/")) {
            return new Reply(200, new JSONObject().put("result", -1).put("error", "user, tag or file missing").toString());
        }
        File tagDir = new File(new File(dir, user), tag);
        tagDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(tagDir, fileName))) {
            out.write(fileData);
        }
        return new Reply(200, new JSONObject().put("result", 0).toString());
    }

    private static String attribute(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) {
            return null;
        }
        int start = i + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
