package com.zallarix.cc.uploadloglib.upload;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads log files to the log server, one request per file. Files are grouped under tags: each tag
 * has its directories, a file name filter with a size cap, and an optional time range; upload() runs
 * on its own thread and reports each tag's outcome to the callback.
 */
public class LogUploader {
    public static final int RESULT_DONE = 1;
    public static final int RESULT_EMPTY = 8;
    public static final int RESULT_CONNECT_FAIL = 9;
    public static final int RESULT_BAD_REPLY = 11;

    /** Base URL of the log server, ending in '/'; uploads go to &lt;serverUrl&gt;upload. */
    public static String serverUrl = "https://log.example/";

    private static final String TAG = "LogUploader";

    private final String server;
    private boolean inner;
    private String userId = "";
    private String version = "";
    private UploadCallback callback;
    private boolean debugMode;
    private final Map<String, LogGroup> groups = new LinkedHashMap<>();

    private static class LogGroup {
        int type;
        String[] dirs;
        Pattern filter;
        long maxSize = -1;
        String timeField;
        long beginTime;
        long endTime;
        boolean includeEnd;
    }

    private LogUploader(String server) {
        this.server = server;
    }

    /** An upload to the named log server. */
    public static LogUploader with(String server) {
        return new LogUploader(server);
    }

    public LogUploader setInner(boolean inner) {
        this.inner = inner;
        return this;
    }

    public LogUploader setUser(String userId, String version) {
        this.userId = userId;
        this.version = version;
        return this;
    }

    public LogUploader addLogDirs(String tag, int type, String[] dirs) {
        LogGroup group = group(tag);
        group.type = type;
        group.dirs = dirs;
        return this;
    }

    /** Only files whose modification time, in seconds, is from beginTime to endTime. */
    public LogUploader setTimeRange(String tag, String timeField, long beginTime, long endTime, boolean includeEnd) {
        LogGroup group = group(tag);
        group.timeField = timeField;
        group.beginTime = beginTime;
        group.endTime = endTime;
        group.includeEnd = includeEnd;
        return this;
    }

    /** Only files whose name matches regex (null: all); of a file longer than maxSize (-1: no cap) its last maxSize bytes. */
    public LogUploader setFileFilter(String tag, String regex, long maxSize) {
        LogGroup group = group(tag);
        group.filter = regex == null ? null : Pattern.compile(regex);
        group.maxSize = maxSize;
        return this;
    }

    public LogUploader setCallback(UploadCallback callback) {
        this.callback = callback;
        return this;
    }

    public LogUploader setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    private LogGroup group(String tag) {
        LogGroup group = groups.get(tag);
        if (group == null) {
            group = new LogGroup();
            groups.put(tag, group);
        }
        return group;
    }

    public void upload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, LogGroup> entry : groups.entrySet()) {
                    uploadGroup(entry.getKey(), entry.getValue());
                }
            }
        }, "LogUploader").start();
    }

    private List<File> selectFiles(LogGroup group) {
        List<File> selected = new ArrayList<>();
        if (group.dirs == null) {
            return selected;
        }
        for (String dir : group.dirs) {
            File[] files = dir == null ? null : new File(dir).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (!file.isFile() || (group.filter != null && !group.filter.matcher(file.getName()).matches())) {
                    continue;
                }
                if (group.timeField != null) {
                    long time = file.lastModified() / 1000;
                    if (time < group.beginTime || time > group.endTime || (time == group.endTime && !group.includeEnd)) {
                        continue;
                    }
                }
                selected.add(file);
            }
        }
        return selected;
    }

    private void uploadGroup(String tag, LogGroup group) {
        List<File> files = selectFiles(group);
        if (files.isEmpty()) {
            report(RESULT_EMPTY, tag, "no log files");
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).build();
        for (File file : files) {
            String reply;
            try {
                MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("server", server)
                        .addFormDataPart("inner", inner ? "1" : "0")
                        .addFormDataPart("user", userId == null ? "" : userId)
                        .addFormDataPart("version", version == null ? "" : version)
                        .addFormDataPart("tag", tag)
                        .addFormDataPart("type", String.valueOf(group.type))
                        .addFormDataPart("file", file.getName(), RequestBody.create(
                                MediaType.parse("application/octet-stream"), readTail(file, group.maxSize)));
                if (group.timeField != null) {
                    body.addFormDataPart(group.timeField, String.valueOf(file.lastModified() / 1000));
                }
                Request request = new Request.Builder().url(serverUrl + "upload").post(body.build()).build();
                try (Response response = client.newCall(request).execute()) {
                    reply = response.body() == null ? "" : response.body().string();
                }
            } catch (IOException e) {
                report(RESULT_CONNECT_FAIL, tag, e.toString());
                return;
            }
            try {
                if (new JSONObject(reply).getInt("result") != 0) {
                    report(RESULT_BAD_REPLY, tag, reply);
                    return;
                }
            } catch (JSONException e) {
                report(RESULT_BAD_REPLY, tag, reply);
                return;
            }
            if (debugMode) {
                Log.d(TAG, tag + ": uploaded " + file);
            }
        }
        report(RESULT_DONE, tag, files.size() + " files");
    }

    private static byte[] readTail(File file, long maxSize) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long length = in.length();
            long start = maxSize >= 0 && length > maxSize ? length - maxSize : 0;
            byte[] data = new byte[(int) (length - start)];
            in.seek(start);
            in.readFully(data);
            return data;
        }
    }

    private void report(int code, String tag, String message) {
        if (debugMode) {
            Log.d(TAG, tag + ": result " + code + ", " + message);
        }
        if (callback != null) {
            callback.onUploadResult(code, tag, message);
        }
    }
}
