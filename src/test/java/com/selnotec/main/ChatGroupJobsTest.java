package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Chat jobs in a discussion group from the start: alice (the app), her friends bob and carol (second
 * clients on the server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
// mentionInGroupChat last: a start after it can stall at login (see ChatMoreJobsTest)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class ChatGroupJobsTest extends ChatPeers {

    /**
     * Alice's message in a discussion group with bob and carol, long-pressed, "View read state": the
     * screen asks the service (57 sub 1), which asks the stand-in (2307 sub 1); bob (logged in) got it,
     * carol not, so one is unread: carol, named.
     */
    @Test
    public void groupMessageReadState() throws Exception {
        aliceInAGroupWithBobAndCarol();
        launcher.step("type:edit_msg=lunch?", "click:record_button");
        assertTrue(bob.awaitGroupChat(20000).contains("lunch?"));
        launcher.step("hold:lunch?", "click:" + launcher.string("view_read_state"));
        launcher.until("the read state", () -> screen().equals("com.selnotec.main.activity.MsgReadStateActivity")
                && texts().contains(launcher.string("unread") + " (1)"), 20000);
        assertEquals("com.selnotec.main.activity.MsgReadStateActivity", screen());
        assertTrue(texts(), texts().contains(launcher.string("unread") + " (1)") && texts().contains("Carol"));
    }

    /**
     * In a discussion group with bob and carol, a typed "@" opens the at-list of the group's members;
     * bob picked comes back into the text in place of the "@", and the message sent carries the
     * mention (the stand-in gets his uid with it) and reaches bob with his name in it.
     */
    @Test
    public void mentionInGroupChat() throws Exception {
        aliceInAGroupWithBobAndCarol();
        assertEquals(CHAT, screen());
        launcher.step("type:edit_msg=hi @");
        launcher.until("the at-list", () -> screen().equals("com.selnotec.main.activity.AtActivity") && texts().contains("\nCarol\n"), 20000);
        assertEquals("com.selnotec.main.activity.AtActivity", screen());
        assertTrue(texts(), texts().contains("\nAlice\nB\nBob\nC\nCarol\n"));
        launcher.step("click:Bob");
        launcher.until("the chat", () -> screen().equals(CHAT), 20000);
        assertEquals(CHAT, screen());
        assertEquals("hi " + com.selnotec.main.viewData.MentionText.wrap("Bob"), edit("edit_msg").getText().toString());
        key("edit_msg", "lunch?");
        launcher.step("click:record_button");
        launcher.until("the mention kept", () -> !server.mentions().isEmpty(), 20000);
        assertEquals(java.util.Arrays.asList("10001 -> 700001: [10002]"), server.mentions());
        String got = bob.awaitGroupChat(20000);
        assertTrue(got, got.startsWith("700001 10001: ") && got.contains("@\u202cBob;") && got.contains("lunch?"));
    }
}
