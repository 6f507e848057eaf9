package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Chat jobs in a discussion group and a normal group from the start: alice (the app), her friends bob
 * and carol (second clients on the server stand-in); in two, bob is on the app and alice a second client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
// mentionInGroupChat last: a start after it can stall at login (see ChatMoreJobsTest)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class ChatGroupJobsTest extends ChatPeers {

    /**
     * Bob on the app, logged in, is added by alice (a second client) to her normal group from its members screen
     * (1140 sub 2): his normal groups list it, and its chat opens. Its info names the enterprise (bob is not in it:
     * asked of the stand-in); top session turned on shows on, and after her text in their own chat the Messages tab
     * still lists the group first.
     */
    @Test
    public void addedToANormalGroupWhileLoggedIn() throws Exception {
        server.createEnterprise("Acme", "alice");
        int group = server.createNorGroup("Acme", "Team", 0, "alice");
        bob.close();
        launcher.startLoggedIn("bob", "bob123");
        try (standin.server.PeerClient alice = standin.server.PeerClient.logIn(server, "alice", "alice123")) {
            launcher.step("click:rlContact", "click:" + launcher.string("normal_group"));
            alice.addToNorGroup(group, BOB);
            launcher.step("until:Team");
            alice.sendNorGroupChat(group, "welcome");
            launcher.step("click:Team");
            assertEquals(CHAT, screen());
            launcher.step("menu:item_first", "until:Acme", "click:cvTopSession");
            launcher.until("the group on top", () -> ((com.selnotec.main.widget.CommonViewRL) launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.cvTopSession)).isChecked(), 20000);
            alice.sendChat(BOB, "are you in?");
            launcher.step("back:", "back:", "back:", "click:rlRecently", "until:are you in?");
        }
        assertTrue(texts(), texts().indexOf("Team") < texts().indexOf("are you in?"));
    }

    /**
     * Alice (a second client) writes in her normal group while bob, its member, is away, and makes a discussion group
     * with him and carol and writes there; at his login the app has both in their groups' chats, under her name.
     */
    @Test
    public void groupTextKeptForAnAbsentMember() throws Exception {
        server.createEnterprise("Acme", "alice");
        int group = server.createNorGroup("Acme", "Team", 0, "alice");
        server.applyToNorGroup("bob", group, "");
        bob.close();
        try (standin.server.PeerClient alice = standin.server.PeerClient.logIn(server, "alice", "alice123")) {
            alice.sendNorGroupChat(group, "see you at nine");
            alice.createDisGroup("Picnic", BOB, CAROL);
            alice.sendGroupSegments(700001, "bring a blanket");
            launcher.startLoggedIn("bob", "bob123");
        }
        // her detail (from her chat's details) shows her ID: the app holds it; then the group's chat names her row by her name
        launcher.step("click:rlContact", "click:My friends", "click:Alice", "menu:item_first", "click:rl_head",
                "until:ID: 8000001", "back:", "back:", "back:", "click:rlContact",
                "click:" + launcher.string("normal_group"), "until:Team", "click:Team", "until:see you at nine");
        launcher.until("her name", () -> texts().contains("\nAlice\n"), 10000);
        assertTrue(texts(), texts().contains("\nAlice\n") && !texts().contains("8000001"));
        launcher.step("back:", "back:", "click:rlRecently", "until:Picnic", "click:Picnic", "until:bring a blanket");
        assertTrue(texts(), texts().contains("\nAlice\n"));
    }

    /**
     * A picture in a discussion group with bob and carol: bob's (1056 sub 17, as the app sends one),
     * come while alice is back on the main screen, shows in the group's chat its notification opens
     * (fetched then: a group's pictures are not while no chat is open) and, tapped, in the
     * photo preview, fetched by the url the app asks of the stand-in (0x598 sub 5); alice's from the
     * album reaches bob (1057 sub 35).
     */
    @Test
    public void discussionGroupPicture() throws Exception {
        aliceInAGroupWithBobAndCarol();
        launcher.step("back:", "until:rlRecently");
        bob.sendDisGroupImage(700001, "park.png", png(40, 30, 0xff33aa55));
        launcher.step("notification:[Photo]", "until:iv");
        // its row: the 40x30 picture at the row's scale, not the 24x24 loading placeholder
        launcher.until("bob's picture in its row", () -> pictures(launcher.top.get().getWindow().getDecorView()).contains("26x20"), 10000);
        launcher.step("click:iv");
        launcher.until("bob's picture", () -> pictures(launcher.top.get().getWindow().getDecorView()).contains("40x30"), 10000);
        assertEquals("com.selnotec.main.activity.ChatPhotoPreviewViewActivity", screen());
        launcher.step("back:");
        launcher.step(onDevice("beach.png", png(48, 36, 0xff3366cc), "DCIM/Camera"), "click:tool");
        tapOnceShown("Photo");
        launcher.step("until:Camera", "click:Camera", "until:check_box_rl", "click:check_box_rl", "click:btn_send");
        String got = bob.awaitGroupChat(10000);
        String name = com.selnotec.main.task.ThumbImageDownloadTask.imageNameFromUrl(server.chatImages().get(1));
        assertTrue(got, got.startsWith("700001 " + ALICE + ": ") && got.contains("\"name\":\"" + name + "\""));
    }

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
     * A picture in a normal group alice made in her company and added bob to: bob's picture (1056 sub 23, as the
     * app sends one) shows in alice's group chat and, tapped, in the photo preview, fetched from the
     * image server by the "name,url" the stand-in sends after the message (1057 sub 3); alice's from
     * the album is uploaded and reaches bob (1057 sub 1), its "name,url" after it.
     */
    @Test
    public void groupPictureInANormalGroup() throws Exception {
        int group = aliceMakesTeamWithBob();
        bob.sendGroupImage(group, "park.png", png(40, 30, 0xff33aa55));
        launcher.step("until:iv", "click:iv");
        launcher.until("bob's picture", () -> pictures(launcher.top.get().getWindow().getDecorView()).contains("40x30"), 10000);
        assertEquals("com.selnotec.main.activity.ChatPhotoPreviewViewActivity", screen());
        launcher.step("back:");
        launcher.step(onDevice("beach.png", png(48, 36, 0xff3366cc), "DCIM/Camera"), "click:tool");
        tapOnceShown("Photo");
        launcher.step("until:Camera", "click:Camera", "until:check_box_rl", "click:check_box_rl", "click:btn_send");
        String got = bob.awaitNorGroupChat(10000);
        String uploaded = server.chatImages().get(1);
        String name = com.selnotec.main.task.ThumbImageDownloadTask.imageNameFromUrl(uploaded);
        assertTrue(got, got.startsWith(group + " " + ALICE + ": ") && got.contains("\"name\":\"" + name + "\""));
        String file = bob.awaitNorGroupImage(5000);
        assertTrue(file, file.startsWith(name) && file.endsWith("/" + uploaded));
    }

    /**
     * A text in a normal group alice made in her company and added bob to: alice's (1056 sub 1, as the app sends
     * a typed one) reaches bob (1057 sub 1); her next ones fill her screen, the list at its newest row, and bob's
     * text shows in sight below them (the list goes on to it); her own row is named Alice.
     */
    @Test
    public void groupTextInANormalGroup() throws Exception {
        // the display in touch mode, as a device's is once a finger touched it (the launcher's taps go straight to the
        // window, which keeps it out of it; there the list would follow its selected last row to a new one)
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        int group = aliceMakesTeamWithBob();
        launcher.step("type:edit_msg=hello team", "click:record_button");
        String got = bob.awaitNorGroupChat(10000);
        assertTrue(got, got.startsWith(group + " " + ALICE + ": ") && got.contains("hello team"));
        // her next texts, one a second at most (the input box refuses a faster one), till her first is out of sight
        int notes = 0;
        while (launcher.shows("hello team")) {
            assertTrue(texts(), ++notes <= 20);
            long sent = System.currentTimeMillis();
            launcher.until("a second on", () -> System.currentTimeMillis() - sent >= 1500, 20000);
            launcher.step("type:edit_msg=note " + notes, "click:record_button", "until:note " + notes);
            assertTrue(bob.awaitNorGroupChat(10000).contains("note " + notes));
        }
        bob.sendNorGroupChat(group, "hi alice");
        launcher.step("until:hi alice");
        String last = "note " + notes + "\n";
        assertTrue(texts(), texts().contains(last) && texts().indexOf(last) < texts().indexOf("hi alice"));
        assertTrue(texts(), texts().contains("\nAlice\n"));
        // scrolled up from her newest row, bob's next text shows the "New messages" hint; tapped, it takes her there
        for (int swipes = 0; launcher.shows("hi alice"); swipes++) {
            assertTrue(texts(), swipes < 5);
            launcher.step("swipe:down");
        }
        bob.sendNorGroupChat(group, "look down");
        launcher.step("until:" + launcher.string("new_messages"), "click:not_read", "until:look down");
        assertTrue(texts(), !launcher.shows(launcher.string("new_messages")));
        // only the owner and managers speak, once turned on in its management: bob's text is refused and does not
        // reach her chat; hers still goes out
        launcher.step("menu:item_first", "until:cvGroupManager", "click:cvGroupManager", "until:cvOnlyHostOrMangerCanSpeak",
                "click:cvOnlyHostOrMangerCanSpeak");
        assertTrue(bob.awaitNorGroupSwitches(10000).contains("\"lock_status\":1"));
        launcher.step("back:", "back:", "until:edit_msg");
        bob.sendNorGroupChat(group, "psst");
        assertEquals("only the owner and managers speak in group Team", bob.awaitNorGroupRefusal(10000));
        launcher.step("type:edit_msg=quiet please", "click:record_button");
        assertTrue(bob.awaitNorGroupChat(10000).contains("quiet please"));
        assertTrue(texts(), texts().contains("quiet please") && !texts().contains("psst"));
    }

    /**
     * Alice, owner of her company Acme, makes the normal group "Team" from the normal groups' "+" and adds her friend
     * bob from its members screen; bob's device is told of the group it joined; back in its chat. The group's id.
     */
    private int aliceMakesTeamWithBob() throws Exception {
        server.createEnterprise("Acme", "alice");
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlContact", "click:" + launcher.string("normal_group"), "until:item_second", "menu:item_second",
                "click:" + launcher.string("create_group"), "until:et_create_group_name", "type:et_create_group_name=Team",
                "menu:item_first");
        launcher.until("the group's chat", () -> screen().equals(CHAT), 20000);
        launcher.step("menu:item_first", "until:rl_group_member_info", "click:rl_group_member_info", "until:item_second",
                "menu:item_second", "until:rl_friend_sp", "click:rl_friend_sp", "click:My friends", "click:Bob", "click:Done(1)");
        String joined = bob.awaitNorGroupJoined(20000);
        assertTrue(joined, joined.endsWith(" Team"));
        launcher.step("until:Bob", "back:", "back:", "until:edit_msg");
        assertEquals(CHAT, screen());
        return Integer.parseInt(joined.substring(0, joined.indexOf(' ')));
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
