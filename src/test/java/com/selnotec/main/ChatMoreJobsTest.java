package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * More chat jobs from the start: alice (the app), her friends bob and carol (second clients on the
 * server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
// few app starts a JVM, customEmoticonAddedAndSent last: a start after it (or after some four) can stall at
// login (no node server login after check_login); the group chat jobs are in ChatGroupJobsTest
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class ChatMoreJobsTest extends ChatPeers {

    /** The emoticon panel of the chat's foot bar. */
    private android.support.v4.view.ViewPager pager() {
        android.app.Activity a = launcher.top.get();
        return a.findViewById(a.getResources().getIdentifier("vp_emoticon", "id", a.getPackageName()));
    }

    /** The grid of the emoticon panel's page in sight. */
    private static android.view.ViewGroup shownPage(android.support.v4.view.ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (android.view.ViewGroup) ((android.view.ViewGroup) pager.getChildAt(i)).getChildAt(0);
            }
        }
        return null;
    }

    /**
     * Downloaded files: bob's file, opened from the chat and downloaded, is listed in the download
     * folder's screen (Settings, Common, Clear memory, downloaded files).
     */
    @Test
    public void chatDownloadedFileListed() throws Exception {
        String id = server.putChatFile("offer.txt", "price: 12 euro");
        launcher.startLoggedIn("alice", "alice123");
        bob.sendWebFile(ALICE, BOB, "offer.txt", 14, id);
        launcher.step("until:Bob", "click:Bob", "until:offer.txt", "click:offer.txt", "until:rl_file_1", "click:rl_file_1");
        launcher.until("the file downloaded", () -> texts().contains(launcher.string("downloaded_state")), 20000);
        assertTrue(texts(), texts().contains(launcher.string("downloaded_state")));
        launcher.step("back:", "back:");
        assertEquals("com.selnotec.main.activity.MainActivity", screen());
        launcher.step("click:rlMy", "click:cvSetting", "click:cvCommon", "click:cvClearMemoryData", "click:cvClearDownload");
        assertEquals("com.selnotec.main.activity.DownloadedFileActivity", screen());
        String list = texts();
        assertTrue(list, list.contains("offer.txt"));
    }

    /**
     * The chat's emoticon panel: its custom page's add tile opens my emoticons, whose add tile opens
     * the album; a picture picked there is uploaded (image server) and kept by the stand-in as
     * alice's emoticon, and shows in my emoticons beside the add tile. Back in the chat, the
     * emoticon tapped on the panel's custom page goes to bob as an image message naming it. The
     * panel's manager button opens the emoticon manager (baozi, emoji, mine); the emoji switch
     * turned on adds the emoji page to the panel.
     */
    @Test
    public void customEmoticonAddedAndSent() throws Exception {
        openChatWithBob();
        launcher.step(onDevice("smile.png", png(40, 30, 0xffffcc00), "DCIM/Camera"), "click:face");
        android.support.v4.view.ViewPager pager = pager();
        assertEquals(2, pager.getAdapter().getCount());
        launcher.step(swipeLeft(pager));
        android.view.ViewGroup grid = shownPage(pager);
        assertEquals(1, grid.getChildCount()); // the add tile alone
        launcher.step(AppLauncher.tapOn(grid.getChildAt(0)));
        assertEquals("com.selnotec.main.activity.CustomEmoticonActivity", screen());
        launcher.step("click:face", "until:Camera", "click:Camera", "until:check_box_rl", "click:check_box_rl", "click:btn_send");
        launcher.until("the emoticon added", () -> screen().equals("com.selnotec.main.activity.CustomEmoticonActivity") && server.emoticons("alice").size() == 1
                && ((android.view.ViewGroup) launcher.top.get().findViewById(launcher.top.get().getResources().getIdentifier("recyclerEmoticon", "id",
                launcher.top.get().getPackageName()))).getChildCount() == 2, 20000);
        assertEquals("com.selnotec.main.activity.CustomEmoticonActivity", screen());
        assertEquals(1, server.emoticons("alice").size());
        String name = server.emoticons("alice").get(0);
        assertTrue(name, name.startsWith("image-useremoji-") && name.endsWith(".jpg"));
        android.app.Activity a = launcher.top.get();
        android.view.ViewGroup mine = a.findViewById(a.getResources().getIdentifier("recyclerEmoticon", "id", a.getPackageName()));
        assertEquals(2, mine.getChildCount());
        launcher.step("back:");
        assertEquals(CHAT, screen());
        grid = shownPage(pager());
        assertEquals(2, grid.getChildCount());
        launcher.step(AppLauncher.tapOn(grid.getChildAt(1)));
        String got = bob.awaitChat(20000);
        assertTrue(got, got.contains("\"name\":\"" + name + "\""));
        launcher.step("click:rl_image");
        assertEquals("com.selnotec.main.activity.EmoticonManagerActivity", screen());
        assertTrue(texts(), texts().contains("Baozi\nEmoji\n"));
        a = launcher.top.get();
        android.view.ViewGroup sets = a.findViewById(a.getResources().getIdentifier("recycler_emoticon_list", "id", a.getPackageName()));
        launcher.step(AppLauncher.tapOn(sets.getChildAt(1).findViewById(a.getResources().getIdentifier("switch_emoticon", "id", a.getPackageName()))), "back:");
        assertEquals(CHAT, screen());
        launcher.step("click:face", "click:face");
        assertEquals(3, pager().getAdapter().getCount());
    }

    /**
     * The chat's details: "top" turned on goes to the stand-in (1563), which keeps bob's chat as
     * alice's top chat; the key-attention button sets how bob's messages reach alice (0x723: a
     * friend, flag 1 as it was off, kept by the stand-in). The chat files list bob's file (0x594 sub 17, the
     * stand-in's answer); back from them, the details show again. The details' message search (2144,
     * answered by the stand-in from the messages it keeps): an empty keyword refused, a word bob
     * did not write finds nothing, his text found; the hit tapped opens the chat's message record,
     * which lists the chat's messages.
     */
    @Test
    public void chatDetailTopAndSearch() throws Exception {
        // bob's file kept before alice's login: the chat files list those before her clock's second (0x594's anchor)
        bob.sendWebFile(ALICE, BOB, "kiln-plan.txt", 2048);
        openChatWithBob();
        launcher.step("menu:item_first", "until:cb_topping_talker");
        assertEquals("com.selnotec.main.activity.ChatDetailActivity", screen());
        assertTrue(server.topChats("alice").isEmpty());
        launcher.step("click:cb_topping_talker");
        launcher.until("the chat on top", () -> !server.topChats("alice").isEmpty(), 20000);
        assertEquals(java.util.Arrays.asList("0&" + BOB), server.topChats("alice"));
        assertTrue(server.pushSettings().isEmpty());
        launcher.step("click:rl_key_attention");
        launcher.until("the chat's push setting", () -> !server.pushSettings().isEmpty(), 20000);
        assertEquals(java.util.Arrays.asList(ALICE + ": 1&" + BOB + "=1"), server.pushSettings());
        // the chat files looked at (bob's file) and left: the details again
        launcher.step("click:tvOfflineList", "until:kiln-plan.txt", "back:", "until:tvSearchChatMsg", "click:tvSearchChatMsg", "until:tv_search");
        assertEquals("com.selnotec.main.activity.SearchChatMsgActivity", screen());
        launcher.step("click:tv_search");
        assertEquals(launcher.string("please_enter_keyword"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        launcher.step("type:et_search_edit=lunch", "click:tv_search", "until:" + launcher.string("no_match_result"));
        assertTrue(texts(), texts().contains(launcher.string("no_match_result")) && !texts().contains("hello alice"));
        launcher.step("type:et_search_edit=hello", "click:tv_search", "until:hello alice");
        assertTrue(texts(), texts().contains("hello alice"));
        launcher.step("click:hello alice");
        launcher.until("the chat record", () -> screen().equals("com.selnotec.main.activity.ChatMsgRecordActivity") && texts().contains("hello alice"), 20000);
        assertEquals("com.selnotec.main.activity.ChatMsgRecordActivity", screen());
        assertTrue(texts(), texts().contains("hello alice"));
    }

    /**
     * A picture bob sends reaches alice's chat (its url asked of the stand-in, 0x598, and its file
     * fetched from the image server); tapped, it opens the photo preview, which shows it.
     */
    @Test
    public void chatPicturePreview() throws Exception {
        openChatWithBob();
        bob.sendImage(ALICE, "park.png", png(40, 30, 0xff33aa55));
        launcher.step("until:iv");
        launcher.step("click:iv");
        launcher.until("the picture downloaded", () -> screen().equals("com.selnotec.main.activity.ChatPhotoPreviewViewActivity")
                && pictures(launcher.top.get().getWindow().getDecorView()).contains("40x30"), 20000);
        assertEquals("com.selnotec.main.activity.ChatPhotoPreviewViewActivity", screen());
        String shown = pictures(launcher.top.get().getWindow().getDecorView());
        assertTrue(shown, shown.contains("40x30"));
    }

    /**
     * A message to all members of a discussion group (the at-list's "All members": mention id 5) is
     * one its members confirm: long-pressed, alice's own offers "Confirm member", which opens the
     * message's confirmation list (57 sub 1, asked of the stand-in as 2307 sub 1 by its server id; the
     * stand-in answers from the members' confirmations): bob, who got it, and carol (offline), none
     * confirmed yet.
     */
    @Test
    public void allMembersMessageConfirmList() throws Exception {
        aliceInAGroupWithBobAndCarol();
        launcher.step("type:edit_msg=@", "until:" + String.format(launcher.string("at_all_n_member"), launcher.string("all_members"), 3));
        launcher.step("click:" + String.format(launcher.string("at_all_n_member"), launcher.string("all_members"), 3));
        launcher.until("the chat", () -> screen().equals(CHAT), 20000);
        key("edit_msg", "meeting at 3");
        launcher.step("click:record_button");
        launcher.until("the mention kept", () -> !server.mentions().isEmpty(), 20000);
        assertEquals(java.util.Arrays.asList(ALICE + " -> 700001: [5]"), server.mentions());
        assertTrue(bob.awaitGroupChat(20000).contains("meeting at 3"));
        launcher.step("hold:" + withText(launcher.top.get().getWindow().getDecorView(), "meeting at 3").getText(),
                "click:" + launcher.string("confirm_member"));
        launcher.until("the confirm list", () -> screen().equals("com.selnotec.main.activity.MsgConfirmActivity")
                && texts().contains(String.format(launcher.string("unconfirm_with_num"), 2)) && texts().contains("Bob") && texts().contains("Carol"), 20000);
        assertEquals("com.selnotec.main.activity.MsgConfirmActivity", screen());
        String list = texts();
        assertTrue(list, list.contains(String.format(launcher.string("confirmed_with_num"), 0))
                && list.contains(String.format(launcher.string("unconfirm_with_num"), 2))
                && list.contains("Bob") && list.contains("Carol"));
    }

    /**
     * Bob's message to all members of the discussion group reaches alice's chat; long-pressed, "Confirm
     * msg" confirms it (57 sub 0, 2307 sub 0): the stand-in keeps her confirmation ("Confirm success"),
     * and bob's confirmation list (2307 sub 1) names alice confirmed, carol not.
     */
    @Test
    public void allMembersMessageConfirmed() throws Exception {
        aliceInAGroupWithBobAndCarol();
        int seq = bob.sendGroupSegments(700001, com.selnotec.main.chatMsg.packer.BaseMsgPacker.wrapMsg(5, "5()%^@All members")
                + " meeting at 4", 5);
        launcher.until("meeting at 4", () -> withText(launcher.top.get().getWindow().getDecorView(), "meeting at 4") != null, 20000);
        launcher.step("hold:" + withText(launcher.top.get().getWindow().getDecorView(), "meeting at 4").getText(),
                "click:" + launcher.string("confirm_msg"));
        launcher.until("confirm_success", () -> launcher.string("confirm_success").equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(launcher.string("confirm_success"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        String list = bob.confirmList(700001, seq);
        assertTrue(list, list.contains("\"confirm_mems\":{\"" + ALICE + "\":") && list.contains("\"unconfirm_mems\":[" + CAROL + "]"));
    }

    /** The text view under v whose text has the words. */
    private static android.widget.TextView withText(android.view.View v, String words) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(words)) {
            return (android.widget.TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.TextView found = withText(((android.view.ViewGroup) v).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
