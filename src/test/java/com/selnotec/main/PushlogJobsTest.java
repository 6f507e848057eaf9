package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.PeerClient;
import standin.server.StandInServer;

/**
 * Playing a short video from a chat, from the start (login on the server stand-in), the way a
 * user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushlogJobsTest {

    private static final int ALICE = 10001;
    private static final int BOB = 10002;

    private final AppLauncher launcher = new AppLauncher();

    @After
    public void closeWindows() throws Exception {
        launcher.closeWindows();
    }
    private PeerClient bob;

    @After
    public void stop() throws Exception {
        if (bob != null) {
            bob.close();
            standin.TestServers.services().stopAll();
            AppLauncher.ownServer.stop();
            AppLauncher.ownServer = null;
        }
    }

    private String screen() {
        return launcher.top.get().getClass().getName();
    }

    /** The shown text view whose text holds the label, or null. */
    private static TextView holding(View v, String label) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(label)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = holding(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The players the app made (the last one is the short video's). */
    private final java.util.List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.ArrayList<>();

    /** A shown progress bar under the view, or null. */
    private static View shownProgress(View v) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof android.widget.ProgressBar) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shownProgress(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Bob sends a short video (uploaded to the stand-in); alice opens his chat from the recent
     * chats, its video row shows, her tap on it opens the player, which downloads the video from
     * the stand-in and plays it.
     */
    @Test
    public void shortVideoFromBobPlays() throws Exception {
        StandInServer server = StandInServer.start(0, 0, Paths.get("stubs/standin/server/accounts.txt"));
        AppLauncher.ownServer = server;
        bob = PeerClient.logIn(server, "bob", "bob123");
        bob.askFriend(ALICE);
        try (PeerClient alice = PeerClient.logIn(server, "alice", "alice123")) {
            alice.acceptFriend(BOB);
        }
        // the clip's length (3 s) as the media player reads it, and each player the app makes
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        launcher.startLoggedIn("alice", "alice123");
        byte[] video = new byte[4096];
        java.util.Arrays.fill(video, (byte) 7);
        java.io.ByteArrayOutputStream cover = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32, 24, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "png", cover);
        bob.sendShortVideo(ALICE, "v1797400000000.mp4", video, "v1797400000000.jpg", cover.toByteArray(), 320, 240, 3);
        launcher.step("until:Bob", "click:Bob");
        String label = "[" + launcher.string("netdisk_tag_video") + "]";
        TextView row = holding(launcher.top.get().getWindow().getDecorView(), label);
        assertTrue(NetdiskJobsTest.texts(launcher.top.get().getWindow().getDecorView()), row != null);
        // her tap on the video
        launcher.step(AppLauncher.tapOn(row));
        launcher.until("the video playing", () -> screen().equals("com.selnotec.main.activity.ShortVideoPlayActivity")
                && shownProgress(launcher.top.get().getWindow().getDecorView()) == null && !players.isEmpty() && players.get(players.size() - 1).isReallyPlaying(), 20000);
        assertEquals("com.selnotec.main.activity.ShortVideoPlayActivity", screen());
        // the video came from the stand-in into the app's video folder, and the player took it
        // (its download bar gone)
        String dir = com.selnotec.main.core.MainApp.getInstance().getPathConfig().getDirPath("U_VIDEO");
        assertTrue(java.util.Arrays.equals(video,
                java.nio.file.Files.readAllBytes(Paths.get(dir, "v1797400000000.mp4"))));
        assertEquals(null, shownProgress(launcher.top.get().getWindow().getDecorView()));
        // the display handed the player's picture view its surface: the video plays
        org.robolectric.shadows.ShadowMediaPlayer playing = players.get(players.size() - 1);
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(dir + "v1797400000000.mp4"), playing.getDataSource());
        assertTrue(playing.isReallyPlaying());
    }
}
