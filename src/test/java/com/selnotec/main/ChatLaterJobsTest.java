package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Later chat jobs from the start: alice (the app), her friends bob and carol (second clients on
 * the server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
// few app starts a JVM (see ChatMoreJobsTest)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class ChatLaterJobsTest extends ChatPeers {

    static final String CHAT_IMAGES = "com.selnotec.main.activity.ChatImageActivity";

    /** The views of the id under v, in the order shown. */
    static java.util.List<android.view.View> all(android.view.View v, int id, java.util.List<android.view.View> found) {
        if (v.getId() == id && v.isShown()) {
            found.add(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                all(((android.view.ViewGroup) v).getChildAt(i), id, found);
            }
        }
        return found;
    }

    private java.util.List<android.view.View> shown(String id) {
        android.app.Activity a = launcher.top.get();
        return all(a.getWindow().getDecorView(), a.getResources().getIdentifier(id, "id", a.getPackageName()),
                new java.util.ArrayList<>());
    }

    /** The chat details' "top" checkbox. */
    private boolean topChecked() {
        android.app.Activity a = launcher.top.get();
        return ((com.selnotec.main.widget.checkbox.BaseImageCheckBox) a.findViewById(a.getResources()
                .getIdentifier("cb_topping_talker", "id", a.getPackageName()))).isChecked();
    }

    /**
     * The chat with bob put on top from its details (1563 sub 0) and read to its end: the details
     * opened again show it on top (the recent list's pin, not its unread count), and "top" tapped
     * there takes it off (1563 sub 1).
     */
    @Test
    public void chatDetailTopShownAgain() throws Exception {
        openChatWithBob();
        launcher.step("menu:item_first", "until:cb_topping_talker", "click:cb_topping_talker");
        launcher.until("the chat on top", () -> !server.topChats("alice").isEmpty() && topChecked(), 20000);
        launcher.step("back:");
        assertEquals(CHAT, screen());
        launcher.step("menu:item_first", "until:cb_topping_talker");
        assertTrue(topChecked());
        launcher.step("click:cb_topping_talker");
        launcher.until("the chat off top", () -> server.topChats("alice").isEmpty(), 20000);
        assertTrue(server.topChats("alice").isEmpty());
    }

    /**
     * The chat details' "Chat images": while bob has sent no picture the page says there is none
     * (the stand-in's answer to 2103 is empty); after bob's two pictures it lists both (asked of
     * the stand-in, their thumbnails fetched from its image server), the newest first, and a
     * picture tapped opens the image preview at it ("1/2"), which shows the picture downloaded.
     */
    @Test
    public void chatImagesListedAndPreviewed() throws Exception {
        openChatWithBob();
        launcher.step("menu:item_first", "until:tvChatImages");
        assertEquals("com.selnotec.main.activity.ChatDetailActivity", screen());
        launcher.step("click:tvChatImages", "until:" + launcher.string("no_picture"));
        assertEquals(CHAT_IMAGES, screen());
        assertTrue(texts(), texts().contains(launcher.string("no_picture")));
        assertTrue(shown("cover").isEmpty());
        launcher.step("back:");
        assertEquals("com.selnotec.main.activity.ChatDetailActivity", screen());

        bob.sendImage(ALICE, "park.png", png(40, 30, 0xff33aa55));
        bob.sendImage(ALICE, "lake.png", png(24, 12, 0xff3355aa));
        launcher.step("click:tvChatImages");
        launcher.until("the two pictures", () -> screen().equals(CHAT_IMAGES) && shown("imageView_photo").size() == 2 && shown("imageView_photo").stream()
                .allMatch(v -> ((android.widget.ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable), 20000);
        assertEquals(CHAT_IMAGES, screen());
        assertTrue(texts(), !texts().contains(launcher.string("no_picture")));
        java.util.List<android.view.View> covers = shown("cover");
        assertEquals(2, covers.size());
        // the newest first: lake, then park, each with its thumbnail
        assertTrue(((com.selnotec.main.objects.ChatImage) covers.get(0).getTag()).getUrl().endsWith("_lake.png"));
        assertTrue(((com.selnotec.main.objects.ChatImage) covers.get(1).getTag()).getUrl().endsWith("_park.png"));
        assertEquals(2, shown("imageView_photo").size());
        for (android.view.View thumb : shown("imageView_photo")) {
            assertTrue(((android.widget.ImageView) thumb).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        }
        launcher.step(AppLauncher.tapOn(covers.get(1)));
        launcher.until("the picture downloaded", () -> screen().equals("com.selnotec.main.activity.ImagePreviewActivity")
                && pictures(launcher.top.get().getWindow().getDecorView()).contains("40x30"), 20000);
        assertEquals("com.selnotec.main.activity.ImagePreviewActivity", screen());
        assertTrue(texts(), texts().contains("2/2"));
        String shown = pictures(launcher.top.get().getWindow().getDecorView());
        assertTrue(shown, shown.contains("40x30"));
    }

    /**
     * A long text from bob (over the 400 characters a chat row shows) comes cut short in alice's
     * chat, its row ending in "Check all", while his short message shows whole; "Check all"
     * opens the long chat page with the whole text, titled with bob's name.
     */
    @Test
    public void longChatOpenedWhole() throws Exception {
        openChatWithBob();
        StringBuilder text = new StringBuilder();
        for (int i = 1; text.length() <= 600; i++) {
            text.append("line ").append(i).append(" of the minutes; ");
        }
        text.append("the end.");
        bob.sendChat(ALICE, text.toString());
        launcher.until("the long text", () -> texts().contains(text.substring(0, 400) + launcher.string("open_message_text")), 20000);
        String rows = texts();
        assertTrue(rows, rows.contains("hello alice\n"));
        assertTrue(rows, rows.contains(text.substring(0, 400) + launcher.string("open_message_text")));
        assertTrue(rows, !rows.contains("the end."));
        java.util.List<android.view.View> checkAll = shown("tvCheckAllMessage");
        assertEquals(1, checkAll.size());
        // bob's details (1150 sub 9: his name and digit id) come in real time; with them known too the page takes his name
        launcher.until("bob's details", () -> ((com.selnotec.main.core.MainApp) launcher.top.get().getApplication())
                .getChatMessageManager().getUserViewData(BOB).isSelected(), 20000);
        launcher.step("click:" + launcher.string("check_all_message"));
        launcher.until("the long chat page", () -> screen().equals("com.selnotec.main.activity.LongChatActivity"), 20000);
        assertEquals("com.selnotec.main.activity.LongChatActivity", screen());
        assertTrue(texts(), texts().contains(text.toString()));
        android.support.v7.widget.Toolbar bar = launcher.top.get().findViewById(launcher.top.get().getResources().getIdentifier("toolbar", "id", launcher.top.get().getPackageName()));
        assertEquals("Bob", String.valueOf(bar.getTitle()));
        launcher.step("back:");
        assertEquals(CHAT, screen());
    }

    /**
     * A name card from the chat's tools: Carol's card picked and sent to bob goes out as a card
     * (0x9B: her uid and name in UTF-16LE, not the recall notice's JSON) and alice's own row holds
     * the card of Carol's uid, not "Recalled a msg"; a card bob sends her shows in his row, drawn over
     * its account number.
     */
    @Test
    public void nameCardSentShowsAsCard() throws Exception {
        openChatWithBob();
        launcher.step("click:tool", "click:" + launcher.string("get_card"), "until:My friends");
        launcher.step("click:My friends", "click:Carol", "click:Done(1)");
        launcher.until("the chat", () -> screen().equals(CHAT), 20000);
        assertEquals(CHAT, screen());
        String card = bob.awaitChat(20000);
        assertTrue(card, card.contains("C\0a\0r\0o\0l\0"));
        String rows = texts();
        assertTrue(rows, !rows.contains(launcher.string("recalled_a_msg")));
        // the card is drawn over its text (her account number) by a BusinessCardSpan of her uid
        java.util.List<Integer> cards = cards(launcher.top.get().getWindow().getDecorView(), new java.util.ArrayList<>());
        assertEquals(rows, java.util.Arrays.asList(CAROL), cards);
        // bob sends alice's card back as the app packs one: her row of his message holds it too
        bob.sendSegments(ALICE, "@!#3&[{\"uid\":" + ALICE + ",\"name\":\"Alice\",\"digitId\":\"8000001\"}]#!@");
        launcher.until("alice's card", () -> texts().contains("8000001"), 20000);
        cards = cards(launcher.top.get().getWindow().getDecorView(), new java.util.ArrayList<>());
        // both rows show a card (two messages of the same second may stand in either order)
        java.util.Collections.sort(cards);
        assertEquals(texts(), java.util.Arrays.asList(ALICE, CAROL), cards);
        assertTrue(texts(), texts().contains("8000001"));
    }

    /**
     * Text with an emoji: alice types a text, picks the first face of the emoticon panel's first page
     * (it goes into the input after the text) and sends: bob gets the text and the face (its image
     * path), and alice's row shows the text with the face drawn after it.
     */
    @Test
    public void textWithEmojiSent() throws Exception {
        openChatWithBob();
        launcher.step("type:edit_msg=see you ", "click:face");
        android.app.Activity a = launcher.top.get();
        android.support.v4.view.ViewPager pager = a.findViewById(a.getResources().getIdentifier("vp_emoticon", "id", a.getPackageName()));
        android.view.ViewGroup grid = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                grid = (android.view.ViewGroup) ((android.view.ViewGroup) pager.getChildAt(i)).getChildAt(0);
            }
        }
        launcher.step(AppLauncher.tapOn(grid.getChildAt(0)));
        android.text.Editable typed = edit("edit_msg").getText();
        // the face's tag after the text, drawn as its picture
        assertEquals("see you @!#1&#01.png#!@", typed.toString());
        assertEquals(1, typed.getSpans(0, typed.length(), android.text.style.DynamicDrawableSpan.class).length);
        launcher.step("click:record_button");
        String got = bob.awaitChat(20000);
        assertTrue(got, got.contains("see you ") && got.contains("EMOTION"));
        assertTrue(texts(), texts().contains("see you "));
        assertEquals("", edit("edit_msg").getText().toString());
    }

    /** The uids of the person cards (BusinessCardSpan) the text views under v show. */
    static java.util.List<Integer> cards(android.view.View v, java.util.List<Integer> found) throws Exception {
        if (v.isShown() && v instanceof android.widget.TextView && ((android.widget.TextView) v).getText() instanceof android.text.Spanned) {
            android.text.Spanned text = (android.text.Spanned) ((android.widget.TextView) v).getText();
            for (com.selnotec.main.chatMsg.span.BusinessCardSpan card
                    : text.getSpans(0, text.length(), com.selnotec.main.chatMsg.span.BusinessCardSpan.class)) {
                java.lang.reflect.Field index = card.getClass().getDeclaredField("index");
                index.setAccessible(true);
                found.add(index.getInt(card));
            }
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                cards(((android.view.ViewGroup) v).getChildAt(i), found);
            }
        }
        return found;
    }

}
