package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.PeerClient;
import standin.server.StandInServer;

/**
 * The chat jobs from the start: alice (the app) and bob (a second client on the server stand-in)
 * made friends through the stand-in's friend requests before alice logs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowRepeatingAnimator.class)
public class ChatJobsTest {

    private static final String CHAT = "com.selnotec.main.activity.ChatActivity";
    private static final int ALICE = 10001;
    private static final int BOB = 10002;

    private final AppLauncher launcher = new AppLauncher();

    @After
    public void closeWindows() throws Exception {
        launcher.closeWindows();
    }
    private PeerClient bob;

    @Before
    public void befriend() throws Exception {
        // its own stand-in, on free ports, whose kept state the test reads
        StandInServer server = StandInServer.start(0, 0, Paths.get("stubs/standin/server/accounts.txt"));
        AppLauncher.ownServer = server;
        bob = PeerClient.logIn(server, "bob", "bob123");
        bob.askFriend(ALICE);
        try (PeerClient alice = PeerClient.logIn(server, "alice", "alice123")) {
            alice.acceptFriend(BOB);
        }
    }

    @After
    public void closePeer() throws Exception {
        bob.close();
        AppLauncher.ownServer.stop();
        AppLauncher.ownServer = null;
    }

    /** The texts the user sees on the screen on top, one a line. */
    private String texts() {
        StringBuilder sb = new StringBuilder();
        collect(launcher.top.get().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The shown text view whose text is exactly text (a bubble), or null. */
    private static TextView bubble(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = bubble(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Long-presses the bubble of the text: the menu of the message opens. */
    private void longPress(String text) throws Exception {
        TextView v = bubble(launcher.top.get().getWindow().getDecorView(), text);
        v.setLongClickable(true);
        v.performLongClick();
        launcher.settle();
    }

    /** Alice opens the chat with Bob from the recent chats after his message, and sends one. */
    private void openChatAndAnswer(String answer) throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        bob.sendChat(ALICE, "hello alice");
        launcher.perform("wait:2000");
        launcher.settle();
        Activity main = launcher.top.get();
        ViewGroup list = main.findViewById(main.getResources().getIdentifier("rec_pull_list", "id", main.getPackageName()));
        list.getChildAt(0).performClick();
        launcher.settle();
        launcher.perform("type:edit_msg=" + answer);
        launcher.perform("click:record_button");
        launcher.perform("wait:2000");
        launcher.settle();
        bob.awaitChat(5000);
    }

    private String screen() {
        return launcher.top.get().getClass().getName();
    }

    /**
     * Bob's message puts his chat on top of the recent chats; tapping it opens the chat with his
     * text in a bubble, and the text alice types and sends shows below it and reaches Bob through
     * the server stand-in.
     */
    @Test
    public void recentChatOpensAndAnswerReachesBob() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        bob.sendChat(ALICE, "hello alice");
        launcher.perform("wait:2000");
        launcher.settle();
        Activity main = launcher.top.get();
        ViewGroup list = main.findViewById(main.getResources().getIdentifier("rec_pull_list", "id", main.getPackageName()));
        assertEquals(1, list.getChildCount());
        assertTrue(texts(), texts().contains("\nBob\n"));
        list.getChildAt(0).performClick();
        launcher.settle();
        assertEquals(CHAT, screen());
        assertTrue(texts().contains("hello alice\n"));
        launcher.perform("type:edit_msg=hello bob");
        launcher.perform("click:record_button");
        launcher.perform("wait:2000");
        launcher.settle();
        assertTrue(bob.awaitChat(5000).contains("hello bob"));
        assertTrue(texts().contains("hello alice\nhello bob\n"));
    }

    /** Long-press on Bob's bubble, Delete, confirm: it goes from the screen, alice's answer stays. */
    @Test
    public void deleteAMessage() throws Exception {
        openChatAndAnswer("hello bob");
        longPress("hello alice");
        launcher.perform("click:Delete");
        launcher.settle();
        launcher.perform("click:Delete");
        launcher.perform("wait:1500");
        launcher.settle();
        assertTrue(texts(), !texts().contains("hello alice\n"));
        assertTrue(texts().contains("hello bob\n"));
    }

    /** Long-press on Bob's bubble, Copy: the clipboard holds his text and the app says so. */
    @Test
    public void copyAMessage() throws Exception {
        openChatAndAnswer("hello bob");
        longPress("hello alice");
        launcher.perform("click:Copy");
        launcher.settle();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                launcher.top.get().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("hello alice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("The msg content has been copied to board",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The chat's title bar button opens its details, with the peer's name. */
    @Test
    public void titleBarOpensChatDetails() throws Exception {
        openChatAndAnswer("hello bob");
        Activity chat = launcher.top.get();
        ((com.selnotec.main.activity.base.BaseActivityWithToolBar) chat).getToolbar().getMenu()
                .performIdentifierAction(chat.getResources().getIdentifier("item_first", "id", chat.getPackageName()), 0);
        launcher.settle();
        launcher.perform("wait:1500");
        launcher.settle();
        assertEquals("com.selnotec.main.activity.ChatDetailActivity", screen());
        assertTrue(texts(), texts().startsWith("Chat detail\n"));
        assertTrue(texts(), texts().contains("\nBob\n"));
    }

    /**
     * Long-press on alice's own fresh bubble, Recall: the server stand-in takes the recall and
     * relays it to Bob, and her bubble gives way to the recall notice.
     */
    @Test
    public void recallAMessage() throws Exception {
        openChatAndAnswer("hello bob");
        longPress("hello bob");
        launcher.perform("click:Recall");
        launcher.perform("wait:2000");
        launcher.settle();
        assertTrue(bob.awaitRecall(5000) > 0);
        assertTrue(texts(), !texts().contains("hello bob\n"));
        assertTrue(texts(), texts().contains("Recalled a msg"));
    }

    /**
     * Carol (alice's other friend) writes too; long-press on Bob's bubble, Transmit, pick Carol's
     * chat among the recent ones, Done: his text goes to Carol through the server stand-in.
     */
    @Test
    public void forwardAMessage() throws Exception {
        try (PeerClient carol = PeerClient.logIn(AppLauncher.ownServer, "carol", "carol123")) {
            carol.askFriend(ALICE);
            try (PeerClient alice = PeerClient.logIn(AppLauncher.ownServer, "alice", "alice123")) {
                alice.acceptFriend(10003);
            }
            carol.sendChat(ALICE, "hi from carol");
            openChatAndAnswer("hello bob");
            longPress("hello alice");
            launcher.perform("click:Transmit");
            launcher.perform("wait:3000");
            launcher.settle();
            assertEquals("com.selnotec.main.activity.SelectMemberActivity", screen());
            launcher.perform("click:Carol");
            launcher.settle();
            launcher.perform("click:confirm_btn");
            launcher.settle();
            launcher.perform("click:" + launcher.string("confirm"));
            launcher.perform("wait:4000");
            launcher.settle();
            assertTrue(carol.awaitChat(5000).contains("hello alice"));
        }
    }

    /**
     * The chat's Photo tool opens the album, listing the device's picture folders (a picture put
     * in DCIM/Camera), and a folder opens its pictures to pick and send: the picked one is uploaded
     * to the stand-in's image server and reaches Bob as an image message.
     */
    @Test
    public void photoToolOpensAlbum() throws Exception {
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, "beach.png"))) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        openChatAndAnswer("hello bob");
        launcher.step("click:tool", "click:Photo", "wait:1000");
        launcher.settle();
        assertEquals("com.selnotec.main.activity.PhotoAlbumActivity", screen());
        assertTrue(texts(), texts().contains("Camera\n"));
        launcher.step("click:Camera", "wait:1000");
        launcher.settle();
        assertEquals("com.selnotec.main.activity.PhotoSelectActivity", screen());
        assertTrue(texts(), texts().contains("Send\n"));
        launcher.step("click:check_box_rl", "click:btn_send", "wait:3000");
        launcher.settle();
        assertEquals(CHAT, screen());
        // the picture went up to the stand-in's image server, and Bob gets an image message naming it
        assertEquals(1, AppLauncher.ownServer.chatImages().size());
        String image = bob.awaitChat(5000);
        String name = com.selnotec.main.task.ThumbImageDownloadTask.imageNameFromUrl(AppLauncher.ownServer.chatImages().get(0));
        assertTrue(image, image.contains("\"name\":\"" + name + "\",\"imageMode\""));
    }

    /**
     * The chat's tools ask the service for the operate right; once it is known (the second time the
     * chat opens) they hold Send file, which opens the local files: the phone's storage lists its
     * folders, a folder its files, and a picked file is counted on Send, which hands it to the
     * service and goes back to the chat.
     */
    @Test
    public void fileToolPicksAndSendsAFile() throws Exception {
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, "notes.txt"))) {
            out.write("meeting at ten".getBytes("UTF-8"));
        }
        openChatAndAnswer("hello bob");
        launcher.top.get().onBackPressed();
        launcher.settle();
        Activity main = launcher.top.get();
        ViewGroup list = main.findViewById(main.getResources().getIdentifier("rec_pull_list", "id", main.getPackageName()));
        list.getChildAt(0).performClick();
        launcher.settle();
        launcher.step("click:tool");
        launcher.settle();
        assertTrue(texts(), texts().contains("Send file\n"));
        launcher.step("click:Send file", "wait:500", "click:layout_inernal_storage", "wait:500");
        launcher.settle();
        assertEquals("com.selnotec.main.activity.webdisk.FileSelectActivity", screen());
        assertTrue(texts(), texts().contains("Download/\n"));
        launcher.step("click:Download/", "wait:500", "click:notes.txt", "wait:500");
        launcher.settle();
        assertTrue(texts(), texts().contains("Send(1)\nnotes.txt\n14B\n") || texts().contains("Send(1)\n1\n14B\nnotes.txt\n"));
        launcher.step("click:btn_send", "wait:3000");
        launcher.settle();
        assertEquals(CHAT, screen());
        // the file went up to alice's web disk, and Bob gets the file message with its name and size
        String file = bob.awaitChat(5000);
        assertTrue(file, file.contains("notes.txt") && file.contains("\"file_size\":14,"));
        // alice's file row: its name, size and state
        assertTrue(texts(), texts().contains("hello bob\nnotes.txt\n14B\n" + launcher.string("send_finish") + "\n"));
    }

    /**
     * The record button with nothing typed opens the recording bar; some seconds later "Done"
     * stops it and "Send voice" sends it: the voice file goes up to the stand-in's upload server
     * and reaches Bob as a voice message naming the file, with its url after it.
     */
    @Test
    public void voiceNoteReachesBob() throws Exception {
        openChatAndAnswer("hello bob");
        // the screens' frames (the recording bar's seconds) come as the clock goes, not ahead of it
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        launcher.step("click:record_button");
        launcher.perform("wait:3000");
        launcher.step("click:sendTv", "click:sendVoiceTv", "wait:3000");
        String voice = bob.awaitChat(5000);
        String file = bob.awaitVoiceFile(5000);
        String name = file.substring(0, file.indexOf(','));
        assertTrue(voice + " / " + file, name.endsWith(".amr") && voice.contains(name));
        assertEquals(1, AppLauncher.ownServer.chatImages().size());
        assertTrue(file, file.endsWith(AppLauncher.ownServer.chatImages().get(0)));
        // alice's own voice row: its seconds (the file's length, read as the player reads it)
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        launcher.settle();
        int seconds = com.selnotec.main.misc.audio.AudioPlayer.getDurationSeconds(
                com.selnotec.main.misc.audio.AudioPlayer2.toPlayPath(name));
        assertTrue(texts(), seconds > 1 && texts().contains("hello bob\n" + seconds + "''\n" + name + "\n"));
    }

    /**
     * Bob sends a voice note and a file: alice's chat shows his voice row (its length, once its
     * file came from the stand-in's server) and his file row (its name and size).
     */
    @Test
    public void voiceAndFileRowsFromBob() throws Exception {
        openChatAndAnswer("hello bob");
        bob.sendVoice(ALICE, "b1797400000000=.amr", DeviceMicrophone.silence(3000));
        bob.sendWebFile(ALICE, BOB, "plan.docx", 2048);
        launcher.perform("wait:3000");
        launcher.settle();
        // the voice came from the stand-in's server (3 s: its length read from the file)
        assertTrue(texts(), texts().contains("hello bob\n4''\nb1797400000000=.amr\n"));
        // the file row: its name, size and state (not downloaded yet)
        assertTrue(texts(), texts().contains("b1797400000000=.amr\nplan.docx\n2.00KB\n"
                + launcher.string("web_file_state_not_download") + "\n"));
    }
}
