package com.zallarix.video.util;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zallarix.record.utils.RecorderLogger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.TestServers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoLoggerTest {

    private static boolean fileHas(File file, String text) throws Exception {
        return TestServers.drive(() -> file.exists()
                && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(text), 10000);
    }

    @Test
    public void videoAndRecorderLinesGoToTheirLogFiles() throws Exception {
        TestServers.start();
        Application app = RuntimeEnvironment.getApplication();
        VideoLogger logger = new VideoLogger(app);
        Log2.setLogger(logger);
        Log2.info("Camera", "opened");
        assertTrue(fileHas(new File(VideoLogger.logDirectory, logger.createLogFileName()), "Camera]>>opened"));

        File dir = Files.createTempDirectory("recordlib").toFile();
        RecorderLogger.initLogger("1.0", dir.getPath(), "rec.txt");
        RecorderLogger.logTagInfo("Encoder", "started");
        assertTrue(fileHas(new File(dir, "rec.txt"), "[Encoder]>>started"));
    }
}
