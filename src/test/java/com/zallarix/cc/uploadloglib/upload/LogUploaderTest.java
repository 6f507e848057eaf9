package com.zallarix.cc.uploadloglib.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
}
