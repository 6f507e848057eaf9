package com.selnotec.main;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;

import standin.server.PeerClient;
import standin.server.StandInServer;

/**
 * What the chat job classes share: a stand-in of their own for each test, where bob and carol are
 * alice's friends and bob is logged in as a second client, and the texts of the screen on top.
 */
abstract class ChatPeers {

    static final String CHAT = "com.selnotec.main.activity.ChatActivity";
    static final int ALICE = 10001;
    static final int BOB = 10002;
    static final int CAROL = 10003;

    final AppLauncher launcher = new AppLauncher();

    @After
    public void closeWindows() throws Exception {
        launcher.closeWindows();
    }
    StandInServer server;
    PeerClient bob;

    @Before
    public void befriend() throws Exception {
        server = StandInServer.start(0, 0, Paths.get("stubs/standin/server/accounts.txt"));
        AppLauncher.ownServer = server;
        server.befriend(BOB, ALICE);
        server.befriend(CAROL, ALICE);
        bob = PeerClient.logIn(server, "bob", "bob123");
    }

    @After
    public void stopStandIn() throws Exception {
        bob.close();
        standin.TestServers.services().stopAll();
        server.stop();
        AppLauncher.ownServer = null;
    }

    String screen() {
        return launcher.top.get().getClass().getName();
    }

    /** The texts the user sees on the screen on top, one a line. */
    String texts() {
        StringBuilder sb = new StringBuilder();
        collect(launcher.top.get().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static void collect(android.view.View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) {
            sb.append(((android.widget.TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    EditText edit(String id) {
        android.app.Activity a = launcher.top.get();
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    /** Types the text key by key at the field's cursor, as the keyboard does (the field shown, what it holds kept). */
    void key(String id, String text) throws Exception {
        EditText edit = edit(id);
        if (!AppLauncher.onScreen(edit) || !edit.isEnabled()) {
            throw new IllegalStateException(id + " is not shown on screen");
        }
        AppLauncher.typeKeys(edit, text);
        launcher.settle();
    }

    /** The step that copies a file of these bytes onto the device's shared storage folder (as a user copies one onto a phone). */
    static String onDevice(String name, byte[] bytes, String folder) throws Exception {
        java.io.File file = new java.io.File(java.nio.file.Files.createTempDirectory("device").toFile(), name);
        java.nio.file.Files.write(file.toPath(), bytes);
        return "file:" + file + "=" + folder;
    }

    /** Alice logs in and, from bob's detail, makes a discussion group of bob and carol: its chat is open. */
    void aliceInAGroupWithBobAndCarol() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        if (launcher.shows(launcher.string("turn_on_notification"))) {
            launcher.step("click:" + launcher.string("letter"));
        }
        launcher.step("click:rlContact", "click:My friends", "click:Bob", "menu:item_first", "click:rl_head", "until:btn_create_discuss_group");
        launcher.step("click:btn_create_discuss_group", "until:My friends", "click:My friends", "click:Carol", "click:Done(2)");
        launcher.until("the group's chat", () -> screen().equals(CHAT), 20000);
    }

    /** Alice opens the chat with bob from the recent chats after his message. */
    void openChatWithBob() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        bob.sendChat(ALICE, "hello alice");
        launcher.step("until:Bob", "click:Bob");
        assertEquals(CHAT, screen());
    }

    /**
     * Taps the view as soon as a finger can reach it: until: and click: at one moment of the clock, with no settle
     * between them (its 2 s of clock, with the server's answers of a busy run, may lay the view out of reach again).
     */
    void tapOnceShown(String what) throws Exception {
        launcher.perform("until:" + what);
        launcher.perform("click:" + what);
        launcher.settle();
    }

    /** The step that draws a finger from right to left across the middle of the view (a pager's next page). */
    static String swipeLeft(android.view.View v) {
        android.graphics.Rect r = new android.graphics.Rect();
        if (!AppLauncher.onScreen(v) || !v.getGlobalVisibleRect(r)) {
            throw new IllegalStateException(v + " is not shown on screen");
        }
        return "swipe:" + (r.left + r.width() * 0.9f) + "," + r.exactCenterY() + "," + (r.left + r.width() * 0.1f) + "," + r.exactCenterY();
    }

    /** The sizes ("wxh") of the bitmaps the image views under v show. */
    static String pictures(android.view.View v) {
        StringBuilder sb = new StringBuilder();
        if (v.isShown() && v instanceof android.widget.ImageView
                && ((android.widget.ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
            android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) v).getDrawable()).getBitmap();
            sb.append(b.getWidth()).append('x').append(b.getHeight()).append(' ');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                sb.append(pictures(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** A picture of the size in one color, as PNG bytes. */
    static byte[] png(int width, int height, int color) {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }
}
