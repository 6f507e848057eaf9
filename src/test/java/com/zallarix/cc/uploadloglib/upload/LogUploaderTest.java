package com.zallarix.cc.uploadloglib.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jallenia.pushservice.sdk.misc.LogTool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.TestServers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUploaderTest {

    @Test
    public void pushLogIsWrittenToItsFileAndUploaded() throws Exception {
        TestServers.start();
        Application app = RuntimeEnvironment.getApplication();
        LogTool.init(app);
        LogTool.i("push log line");
        File dir = new File(app.getExternalCacheDir(), "push/logs");
        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("push log line"));

        final List<Integer> results = new CopyOnWriteArrayList<>();
        LogUploader.with("cloud").setUser("u1", "1.0")
                .addLogDirs("PushLog", 0, new String[]{dir.getPath()})
                .setFileFilter("PushLog", "pushLog_.*\\.xlog", -1)
                .setCallback((code, tag, message) -> results.add(code))
                .upload();
        assertTrue(TestServers.drive(() -> !results.isEmpty(), 20000));
        assertEquals(LogUploader.RESULT_DONE, (int) results.get(0));
        assertNotNull(TestServers.log.getReceivedFile("u1", "PushLog", logs[0].getName()));
    }

    private static int uploadAndWait(LogUploader uploader) throws Exception {
        final List<Integer> results = new CopyOnWriteArrayList<>();
        uploader.setCallback((code, tag, message) -> results.add(code)).upload();
        assertTrue(TestServers.drive(() -> !results.isEmpty(), 20000));
        return results.get(0);
    }

    @Test
    public void onlyMatchingFilesInTheTimeRangeAreSentAndLongOnesCut() throws Exception {
        TestServers.start();
        File dir = Files.createTempDirectory("logs").toFile();
        File recent = new File(dir, "data_a_b.log");
        Files.write(recent.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
        File old = new File(dir, "data_c_d.log");
        Files.write(old.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        old.setLastModified(1000L * 1000);
        Files.write(new File(dir, "other.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));

        int result = uploadAndWait(LogUploader.with("cloud").setUser("u2", "1.0")
                .addLogDirs("RTV", 0, new String[]{dir.getPath()})
                .setFileFilter("RTV", "data_([\\w\\W]+)_([\\w\\W]+)\\.log", 4)
                .setTimeRange("RTV", "file_generate_time", 100000, Integer.MAX_VALUE, true));
        assertEquals(LogUploader.RESULT_DONE, result);
        File sent = TestServers.log.getReceivedFile("u2", "RTV", "data_a_b.log");
        assertEquals("6789", new String(Files.readAllBytes(sent.toPath()), StandardCharsets.UTF_8));
        assertNull(TestServers.log.getReceivedFile("u2", "RTV", "data_c_d.log"));
        assertNull(TestServers.log.getReceivedFile("u2", "RTV", "other.txt"));
    }

    @Test
    public void emptyFolderAndUnreachableServerAreReported() throws Exception {
        TestServers.start();
        File dir = Files.createTempDirectory("logs").toFile();
        assertEquals(LogUploader.RESULT_EMPTY, uploadAndWait(LogUploader.with("cloud").setUser("u3", "1.0")
                .addLogDirs("NormalLog", 0, new String[]{dir.getPath()})));

        Files.write(new File(dir, "a.log").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        LogUploader.serverUrl = "http://127.0.0.1:1/";
        assertEquals(LogUploader.RESULT_CONNECT_FAIL, uploadAndWait(LogUploader.with("cloud").setUser("u3", "1.0")
                .addLogDirs("NormalLog", 0, new String[]{dir.getPath()})));
    }
}
