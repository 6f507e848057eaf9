package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.PeerClient;

/**
 * The chat jobs from the start: alice (the app) and her friends bob and carol (second clients on
 * the server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatJobsTest extends ChatPeers {

    /** Alice opens the chat with Bob from the recent chats after his message, and sends one. */
    private void openChatAndAnswer(String answer) throws Exception {
        openChatWithBob();
        launcher.step("type:edit_msg=" + answer, "click:record_button");
        bob.awaitChat(20000);
    }

    /**
     * Bob's message puts his chat on top of the recent chats, his text and its time in its row; tapping it opens the
     * chat with his text in a bubble, and the text alice types and sends shows below it and reaches Bob through
     * the server stand-in.
     */
    @Test
    public void recentChatOpensAndAnswerReachesBob() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        long sent = System.currentTimeMillis();
        bob.sendChat(ALICE, "hello alice");
        launcher.step("until:Bob");
        // his row: the time of his text beside his name, the text under it
        launcher.until("bob's text and its time in his row", () -> texts().matches("(?s).*\\n\\d\\d:\\d\\d\nBob\nhello alice\n.*"), 20000);
        launcher.step("click:Bob");
        assertEquals(CHAT, screen());
        assertTrue(texts().contains("hello alice\n"));
        // bob's text read before the answer: the list orders by seconds, bob's by the server's clock, alice's by hers
        // (a heartbeat sets it back to the server's whole second), so an answer within a second may come first; hence two
        launcher.until("bob's text, read", () -> System.currentTimeMillis() - sent >= 2000, 20000);
        launcher.step("type:edit_msg=hello bob", "click:record_button");
        assertTrue(bob.awaitChat(20000).contains("hello bob"));
        launcher.until("alice's answer below bob's text", () -> texts().contains("hello alice\nhello bob\n"), 20000);
        assertTrue(texts(), texts().contains("hello alice\nhello bob\n"));
        // the day row stands centred over the rows
        android.view.View list = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.chat_list);
        android.view.View day = list.findViewById(com.yun.qiao.iminc.R.id.time);
        assertTrue(AppLauncher.onScreen(day));
        assertEquals(centreX(list), centreX(day), 2);
    }

    /** A text holding the segment marks around a word and an ampersand is sent as it is and reaches Bob. */
    @Test
    public void textWithSegmentMarksReachesBob() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlContact", "click:My friends", "click:Bob", "until:edit_msg");
        launcher.step("type:edit_msg=@!#tea&cake#!@", "click:record_button");
        assertTrue(bob.awaitChat(20000).contains("@!#tea&cake#!@"));
    }

    /** The x of the view's centre on screen. */
    static float centreX(android.view.View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[0] + v.getWidth() / 2f;
    }

    /** Bob's message comes while alice is on the main screen, the message sound on (as a new account has it): the sound plays. */
    @Test
    public void bobsMessagePlaysTheSound() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        bob.sendChat(ALICE, "hello alice");
        launcher.step("until:Bob");
        android.media.SoundPool sounds = org.robolectric.util.ReflectionHelpers.getField(com.selnotec.main.core.CoService.getInstance().getSoundManager(), "soundPool");
        launcher.until("the message sound", () -> org.robolectric.Shadows.shadowOf(sounds).wasResourcePlayed(com.yun.qiao.iminc.R.raw.msg_sound), 20000);
    }

    /**
     * A chat opened from the friends list with no rows yet; bob's lines, then alice's text and her next one: each
     * sent row is brought into sight at the list's end, so her newest shows whole above the input bar.
     */
    @Test
    public void newestRowWholeAfterSending() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlContact", "click:My friends", "click:Bob", "until:edit_msg");
        for (int i = 1; i <= 7; i++) {
            bob.sendChat(ALICE, "line " + i);
        }
        launcher.step("until:line 1", "type:edit_msg=first", "click:record_button");
        long sent = System.currentTimeMillis();
        // one text a second at most (the input box refuses a faster one)
        launcher.until("a second on", () -> System.currentTimeMillis() - sent >= 1500, 20000);
        launcher.step("type:edit_msg=second", "click:record_button");
        launcher.until("her newest row whole", () -> wholeOnScreen("second"), 10000);
    }

    /** Whether the chat list's row holding the text shows whole on screen (none of it under the input bar). */
    private boolean wholeOnScreen(String text) {
        android.view.ViewGroup list = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.chat_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            StringBuilder sb = new StringBuilder();
            collect(row, sb);
            android.graphics.Rect shown = new android.graphics.Rect();
            if (sb.toString().contains(text + "\n")) {
                return row.getGlobalVisibleRect(shown) && shown.height() == row.getHeight();
            }
        }
        return false;
    }

    /** Long-press on Bob's bubble, Delete, confirm: it goes from the screen, alice's answer stays. */
    @Test
    public void deleteAMessage() throws Exception {
        openChatAndAnswer("hello bob");
        launcher.step("hold:hello alice", "click:Delete", "click:Delete");
        launcher.until("hello alice gone", () -> !texts().contains("hello alice\n"), 20000);
        assertTrue(texts(), !texts().contains("hello alice\n"));
        assertTrue(texts().contains("hello bob\n"));
    }

    /** Long-press on Bob's bubble, Copy: the clipboard holds his text and the app says so. */
    @Test
    public void copyAMessage() throws Exception {
        openChatAndAnswer("hello bob");
        launcher.step("hold:hello alice", "click:Copy");
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                launcher.top.get().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("hello alice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Message copied",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The chat's title bar button opens its details, with the peer's name. */
    @Test
    public void titleBarOpensChatDetails() throws Exception {
        openChatAndAnswer("hello bob");
        launcher.step("menu:item_first");
        launcher.until("the chat's details", () -> screen().equals("com.selnotec.main.activity.ChatDetailActivity") && texts().contains("\nBob\n"), 20000);
        assertEquals("com.selnotec.main.activity.ChatDetailActivity", screen());
        assertTrue(texts(), texts().startsWith("Chat details\n"));
        assertTrue(texts(), texts().contains("\nBob\n"));
    }

    /**
     * Back from the chat's details (the chat opens anew, its text box empty): the record button
     * shows beside the face button, and its tap opens the record bar.
     */
    @Test
    public void recordButtonAfterTheDetails() throws Exception {
        openChatWithBob();
        launcher.step("menu:item_first", "until:Chat details", "back:", "until:hello alice");
        launcher.step("click:record_button", "until:sendTv");
    }

    /**
     * Back from the chat's details, the chat counts as on screen again: bob's next text shows in it and raises no
     * notification (none whose words hold it).
     */
    @Test
    public void noNotificationAfterTheDetails() throws Exception {
        openChatWithBob();
        launcher.step("menu:item_first", "until:Chat details", "back:", "until:hello alice");
        bob.sendChat(ALICE, "are you there");
        launcher.step("until:are you there");
        android.app.Notification n = AppLauncher.notification("are you there");
        assertNull(n == null ? "" : String.valueOf(n.tickerText), n);
    }

    /**
     * Long-press on alice's own fresh bubble, Recall: the server stand-in takes the recall and
     * relays it to Bob, and her bubble gives way to the recall notice.
     */
    @Test
    public void recallAMessage() throws Exception {
        openChatAndAnswer("hello bob");
        launcher.step("hold:hello bob", "click:Recall", "until:recalled a message");
        assertTrue(bob.awaitRecall(20000) > 0);
        assertTrue(texts(), !texts().contains("hello bob\n"));
        assertTrue(texts(), texts().contains("recalled a message"));
    }

    /**
     * Carol (alice's other friend) writes too; long-press on Bob's bubble, Transmit, pick Carol's
     * chat among the recent ones (under their heading), Done: his text goes to Carol through the server stand-in.
     */
    @Test
    public void forwardAMessage() throws Exception {
        try (PeerClient carol = PeerClient.logIn(server, "carol", "carol123")) {
            carol.sendChat(ALICE, "hi from carol");
            openChatAndAnswer("hello bob");
            launcher.step("hold:hello alice", "click:Transmit", "until:Carol");
            assertEquals("com.selnotec.main.activity.SelectMemberActivity", screen());
            assertTrue(launcher.shows(launcher.string("recent_chats"))); // the recent chats' heading
            launcher.step("click:Carol", "click:confirm_btn", "click:" + launcher.string("confirm"));
            assertTrue(carol.awaitChat(20000).contains("hello alice"));
        }
    }

    /**
     * The chat's Photo tool opens the album, listing the device's picture folders (a picture put
     * in DCIM/Camera), and a folder opens its pictures to pick and send: the picked one is uploaded
     * to the stand-in's image server and reaches Bob as an image message.
     */
    @Test
    public void photoToolOpensAlbum() throws Exception {
        openChatAndAnswer("hello bob");
        launcher.step(onDevice("beach.png", png(40, 30, 0xff3366cc), "DCIM/Camera"), "click:tool");
        tapOnceShown("Photo");
        launcher.step("until:Camera");
        assertEquals("com.selnotec.main.activity.PhotoAlbumActivity", screen());
        assertTrue(texts(), texts().contains("Camera\n"));
        launcher.step("click:Camera", "until:check_box_rl");
        assertEquals("com.selnotec.main.activity.PhotoSelectActivity", screen());
        assertTrue(texts(), texts().contains("Send\n"));
        launcher.step("click:check_box_rl", "click:btn_send");
        launcher.until("the picture uploaded", () -> screen().equals(CHAT) && server.chatImages().size() == 1, 20000);
        assertEquals(CHAT, screen());
        // the picture went up to the stand-in's image server, and Bob gets an image message naming it
        assertEquals(1, server.chatImages().size());
        String image = bob.awaitChat(20000);
        String name = com.selnotec.main.task.ThumbImageDownloadTask.imageNameFromUrl(server.chatImages().get(0));
        assertTrue(image, image.contains("\"name\":\"" + name + "\",\"imageMode\""));
    }

    /**
     * Back in the chat after a picture sent from the album (the picture screens close and open the
     * chat again): bob's message still shows, and the picture sent, which opens in the photo preview,
     * alone on the page.
     */
    @Test
    public void chatShowsPictureSentFromAlbum() throws Exception {
        openChatWithBob();
        launcher.step(onDevice("beach.png", png(40, 30, 0xff3366cc), "DCIM/Camera"), "click:tool");
        tapOnceShown("Photo");
        launcher.step("until:Camera", "click:Camera", "until:check_box_rl", "click:check_box_rl", "click:btn_send", "until:iv");
        assertEquals(CHAT, screen());
        assertTrue(texts(), texts().contains("hello alice\n"));
        launcher.step("click:iv");
        launcher.until("the picture sent", () -> pictures(launcher.top.get().getWindow().getDecorView()).contains("40x30"), 10000);
        assertEquals("com.selnotec.main.activity.ChatPhotoPreviewViewActivity", screen());
        // the picture alone fills the page: as tall as the pager, no snap chat progress under it
        android.app.Activity preview = launcher.top.get();
        assertEquals(preview.findViewById(com.yun.qiao.iminc.R.id.pager).getHeight(), preview.findViewById(com.yun.qiao.iminc.R.id.image).getHeight());
        assertFalse(preview.findViewById(com.yun.qiao.iminc.R.id.snapProgress).isShown());
    }

    /**
     * The chat's tools, the first time a chat longer than the screen opens, hold Send file (the operate right
     * asked when they are built, and followed once answered), which opens the local files: the phone's storage lists
     * its folders, a folder its files, and a picked file is counted on Send, which hands it to the service and opens
     * the chat again at its newest row: alice's file row.
     */
    @Test
    public void fileToolPicksAndSendsAFile() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        for (int i = 1; i <= 8; i++) {
            bob.sendChat(ALICE, "line " + i);
        }
        launcher.step(onDevice("notes.txt", "meeting at ten".getBytes("UTF-8"), "Download"), "until:Bob", "click:Bob", "click:tool");
        assertTrue(texts(), texts().contains("Send file\n"));
        // its icon over the word, both centred in the cell
        java.util.ArrayList<android.view.View> words = new java.util.ArrayList<>();
        launcher.top.get().getWindow().getDecorView().findViewsWithText(words, "Send file", android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.View word = words.get(0), icon = ((android.view.View) word.getParent()).findViewById(com.yun.qiao.iminc.R.id.tool), cell = word;
        while (!(cell.getParent() instanceof android.widget.GridView)) {
            cell = (android.view.View) cell.getParent();
        }
        int[] iconAt = new int[2], wordAt = new int[2];
        icon.getLocationOnScreen(iconAt);
        word.getLocationOnScreen(wordAt);
        assertTrue(iconAt[1] + icon.getHeight() <= wordAt[1]);
        assertEquals(centreX(cell), centreX(icon), 2);
        assertEquals(centreX(cell), centreX(word), 2);
        launcher.step("click:Send file", "until:layout_inernal_storage", "click:layout_inernal_storage", "until:Download/");
        assertEquals("com.selnotec.main.activity.webdisk.FileSelectActivity", screen());
        assertTrue(texts(), texts().contains("Download/\n"));
        launcher.step("click:Download/", "until:notes.txt", "click:notes.txt", "until:Send(1)");
        assertTrue(texts(), texts().contains("notes.txt\n14B\n") && texts().endsWith("Send(1)\n"));
        launcher.step("click:btn_send");
        launcher.until("the chat", () -> screen().equals(CHAT), 20000);
        assertEquals(CHAT, screen());
        // the file went up to alice's web disk, and Bob gets the file message with its name and size
        String file = bob.awaitChat(20000);
        assertTrue(file, file.contains("notes.txt") && file.contains("\"file_size\":14,"));
        // alice's file row, in sight: its name, size and state
        launcher.until("send_finish", () -> texts().contains(launcher.string("send_finish")), 20000);
        assertTrue(texts(), texts().contains("\nnotes.txt\n14B\n" + launcher.string("send_finish") + "\n"));
    }

    /**
     * The record button with nothing typed opens the recording bar; some seconds later "Done"
     * stops it and "Send voice" sends it: the voice file goes up to the stand-in's upload server
     * and reaches Bob as a voice message naming the file, with its url after it.
     */
    @Test
    public void voiceNoteReachesBob() throws Exception {
        openChatAndAnswer("hello bob");
        launcher.step("click:record_button", "until:sendTv", "wait:3000");
        tapOnceShown("sendTv");
        tapOnceShown("sendVoiceTv");
        String voice = bob.awaitChat(20000);
        String file = bob.awaitVoiceFile(20000);
        String name = file.substring(0, file.indexOf(','));
        assertTrue(voice + " / " + file, name.endsWith(".amr") && voice.contains(name));
        assertEquals(1, server.chatImages().size());
        assertTrue(file, file.endsWith(server.chatImages().get(0)));
        // alice's own voice row: its seconds (the file's length, read as the player reads it)
        int seconds = com.selnotec.main.misc.audio.AudioPlayer.getDurationSeconds(
                com.selnotec.main.misc.audio.AudioPlayer2.toPlayPath(name));
        launcher.until("the voice row's seconds", () -> texts().contains("hello bob\n" + seconds + "''\n"), 20000);
        assertTrue(texts(), seconds > 1 && texts().contains("hello bob\n" + seconds + "''\n" + name + "\n"));
        // the record panel's opening left no wait sign over the chat
        assertFalse(launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.chat_loading).isShown());
    }

    /**
     * Bob sends a voice note and a file: alice's chat shows his voice row (its length, once its
     * file came from the stand-in's server) and his file row (its name and size). Rows of one second
     * (the times are in seconds) may come in either order, so each row is checked on its own.
     */
    @Test
    public void voiceAndFileRowsFromBob() throws Exception {
        openChatAndAnswer("hello bob");
        bob.sendVoice(ALICE, "b1797400000000=.amr", DeviceMicrophone.silence(3000));
        bob.sendWebFile(ALICE, BOB, "plan.docx", 2048);
        launcher.until("bob's voice and file rows", () -> texts().contains("\n4''\nb1797400000000=.amr\n")
                && texts().contains("\nplan.docx\n2.00KB\n"), 20000);
        // the voice came from the stand-in's server (3 s: its length read from the file)
        assertTrue(texts(), texts().contains("\n4''\nb1797400000000=.amr\n"));
        // the file row: its name, size and state (not downloaded yet)
        assertTrue(texts(), texts().contains("\nplan.docx\n2.00KB\n"
                + launcher.string("web_file_state_not_download") + "\n"));
    }
}
