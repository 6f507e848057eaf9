package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.PeerClient;
import standin.server.StandInServer;

/**
 * Sharing and permissions from the start: share out (copy link, WeChat, QQ, Weibo), share in
 * (another app's ACTION_SEND), and a runtime permission asked for by a screen that needs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareJobsTest {

    private static final String CAMERA = "android.permission.CAMERA";
    private static final int ALICE = 10001;
    private static final int BOB = 10002;

    private final AppLauncher launcher = new AppLauncher();

    @After
    public void closeWindows() throws Exception {
        launcher.closeWindows();
    }

    private Activity screen() {
        return launcher.top.get();
    }

    /**
     * A new head photo from the camera: the camera permission is asked for first (PermissionHelper's fragment); once allowed,
     * the camera screen hands the capture to the camera app.
     */
    @Test
    public void cameraPermissionAskedBeforeTakingAPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launcher.startLoggedIn("bob", "bob123");
        shadowOf(app).denyPermissions(CAMERA);
        launcher.step("click:rlMy", "click:rl_brief_intro", "click:rl_head", "click:" + launcher.string("take_photo"));
        Activity info = screen();
        assertEquals("MyInformationActivity", info.getClass().getSimpleName());
        Fragment asking = info.getFragmentManager().findFragmentByTag("PermissionController");
        assertNotNull(asking);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
        assertNotNull(request);
        String[] asked = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(CAMERA, asked[0]);

        // while it is not allowed, the camera does not open
        launcher.step("wait:500");
        assertEquals("MyInformationActivity", screen().getClass().getSimpleName());

        // the user allows it in the system's dialog: its answer comes back to the permission module and the camera app is asked
        shadowOf(app).grantPermissions(CAMERA);
        android.content.Intent answer = new android.content.Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        shadowOf(info).receiveResult(request.intent, Activity.RESULT_OK, answer);
        launcher.until("the capture handed to the camera app", () -> !launcher.toOtherApps.isEmpty()
                && android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(launcher.toOtherApps.get(launcher.toOtherApps.size() - 1).getAction()), 20000);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, launcher.toOtherApps.get(launcher.toOtherApps.size() - 1).getAction());
    }

    /** Me tab, recommend to friends: the share menu's "copy link" puts the app's link on the clipboard. */
    @Test
    public void shareMenuCopiesTheLink() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlMy", "click:cvRecommendToFriend", "click:" + launcher.string("copy_link"));
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) screen().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("https://chatapp.example/", String.valueOf(clipboard.getText()));
        assertEquals(launcher.string("link_has_been_copied_to_clipboard"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Me tab, recommend to friends: the share menu hands the app's link to WeChat and to QQ (their
     * SDKs pass it on to the client), and to Weibo through its share screen, whose answer comes
     * back to that screen and is shown.
     */
    @Test
    public void shareMenuHandsTheLinkToWeChatQQAndWeibo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlMy", "click:cvRecommendToFriend");
        String url = launcher.string("duo_yi_yun_web_url");

        launcher.step("click:" + launcher.string("wechat_friend"));
        android.content.Intent sent = launcher.toOtherApps.remove(0);
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(launcher.string("yun_qiao_share_title"), sent.getStringExtra(android.content.Intent.EXTRA_SUBJECT));
        assertEquals(launcher.string("yun_qiao_share_description") + "\n" + url, sent.getStringExtra(android.content.Intent.EXTRA_TEXT));

        launcher.step("click:cvRecommendToFriend");
        launcher.step("click:" + launcher.string("qq_friend"));
        sent = launcher.toOtherApps.remove(0);
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals(url.startsWith("http") ? url : "https://" + url, sent.getStringExtra("targetUrl"));

        launcher.step("click:cvRecommendToFriend", "click:" + launcher.string("sina_blog"));
        assertEquals("SinaWBShareActivity", screen().getClass().getSimpleName());
        sent = launcher.toOtherApps.remove(0);
        assertEquals("com.sina.weibo", sent.getPackage());
        assertEquals(launcher.string("sina_blog_share_description"), sent.getStringExtra(android.content.Intent.EXTRA_TEXT));
        assertTrue(sent.getStringExtra(android.content.Intent.EXTRA_TEXT).endsWith("\n" + url)); // the link, as the others carry it
        // Weibo (another app) answers the share screen: shared
        app.startActivity(new android.content.Intent(app, com.selnotec.iminc.SinaWBShareActivity.class)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(com.sina.weibo.sdk.api.share.WeiboShareSDK.RESP_ERRCODE, com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_OK));
        launcher.until("errcode_success", () -> launcher.string("errcode_success").equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) && screen().getClass().getSimpleName().equals("MainActivity"), 20000);
        assertEquals(launcher.string("errcode_success"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("MainActivity", screen().getClass().getSimpleName());
    }

    /**
     * Another app shares a text to this one (ACTION_SEND to its start screen): the screen to pick the
     * chat to send it to opens and lists the recent chat with Bob (he wrote first); picking it sends
     * the text to Bob through the server stand-in; a picture shared the same way reaches him as an image message.
     */
    @Test
    public void textSharedFromAnotherAppOpensTheChatChooser() throws Exception {
        StandInServer server = StandInServer.start(0, 0, Paths.get("stubs/standin/server/accounts.txt"));
        AppLauncher.ownServer = server;
        try (PeerClient bob = PeerClient.logIn(server, "bob", "bob123")) {
            bob.askFriend(ALICE);
            try (PeerClient alice = PeerClient.logIn(server, "alice", "alice123")) {
                alice.acceptFriend(BOB);
            }
            launcher.startLoggedIn("alice", "alice123");
            bob.sendChat(ALICE, "hello alice");
            launcher.step("until:Bob");
            // another app shares to the start screen
            launcher.step("intent:android.intent.action.SEND,text/plain?android.intent.extra.TEXT=seen elsewhere");
            launcher.until("Bob", () -> {
                StringBuilder shown = new StringBuilder("\n");
                ChatPeers.collect(screen().getWindow().getDecorView(), shown);
                return screen().getClass().getSimpleName().equals("SelectMemberActivity") && shown.toString().contains("\nBob\n") && launcher.shows("Bob");
            }, 20000);
            assertEquals("SelectMemberActivity", screen().getClass().getSimpleName());
            assertTrue(launcher.shows("Bob"));
            launcher.step("click:Bob", "click:confirm_btn", "click:" + launcher.string("confirm"), "until:" + launcher.string("send_success"));
            assertTrue(launcher.shows(launcher.string("send_success")));
            assertTrue(bob.awaitChat(20000).contains("seen elsewhere"));

            // then a picture on the device (copied onto it): the same chooser sends it to Bob, uploaded
            // to the stand-in's image server, as an image message naming it
            launcher.step("file:/usr/share/pixmaps/debian-logo.png=Pictures",
                    "intent:android.intent.action.SEND,image/png?android.intent.extra.STREAM=f:Pictures/debian-logo.png");
            launcher.until("Bob", () -> {
                StringBuilder shown = new StringBuilder("\n");
                ChatPeers.collect(screen().getWindow().getDecorView(), shown);
                return screen().getClass().getSimpleName().equals("SelectMemberActivity") && shown.toString().contains("\nBob\n") && launcher.shows("Bob");
            }, 20000);
            assertEquals("SelectMemberActivity", screen().getClass().getSimpleName());
            launcher.step("click:Bob", "click:confirm_btn", "click:" + launcher.string("confirm"));
            launcher.until("the picture uploaded", () -> server.chatImages().size() == 2, 20000);
            assertEquals(2, server.chatImages().size()); // a share sends the original: its compressed copy, then it, named in the message
            String image = bob.awaitChat(20000);
            String name = com.selnotec.main.task.ThumbImageDownloadTask.imageNameFromUrl(server.chatImages().get(1));
            assertTrue(image, image.contains("\"name\":\"" + name + "\""));
        } finally {
            AppLauncher.ownServer = null;
            standin.TestServers.services().stopAll();
            server.stop();
        }
    }

    /**
     * Another app shares a file (a licence text in shared storage) to the start screen: the chat chooser
     * sends it to Bob, uploaded to the web disk of the server stand-in, and Bob gets it as a file message.
     */
    @Test
    public void fileSharedFromAnotherAppReachesBob() throws Exception {
        StandInServer server = StandInServer.start(0, 0, Paths.get("stubs/standin/server/accounts.txt"));
        AppLauncher.ownServer = server;
        try (PeerClient bob = PeerClient.logIn(server, "bob", "bob123")) {
            bob.askFriend(ALICE);
            try (PeerClient alice = PeerClient.logIn(server, "alice", "alice123")) {
                alice.acceptFriend(BOB);
            }
            launcher.startLoggedIn("alice", "alice123");
            bob.sendChat(ALICE, "send me the licence");
            // a file copied onto the device, which a file manager (another app) shares to the start screen
            launcher.step("until:Bob", "file:/usr/share/common-licenses/GPL-3=Download",
                    "intent:android.intent.action.SEND,application/octet-stream?android.intent.extra.STREAM=f:Download/GPL-3");
            launcher.until("SelectMemberActivity", () -> screen().getClass().getSimpleName().equals("SelectMemberActivity"), 20000);
            assertEquals("SelectMemberActivity", screen().getClass().getSimpleName());
            launcher.step("click:Bob", "click:confirm_btn");
            assertTrue(launcher.shows(launcher.string("transmit_file") + "GPL-3"));
            launcher.step("click:" + launcher.string("confirm"), "until:" + launcher.string("send_success"));
            assertTrue(launcher.shows(launcher.string("send_success")));
            String offer = bob.awaitChat(20000);
            assertTrue(offer, offer.contains("GPL-3"));

            // the Downloads app of a newer system shares a download by a document id that is no number:
            // nothing to send is found there, which the app says, and it stays up
            android.content.pm.ProviderInfo downloads = new android.content.pm.ProviderInfo();
            downloads.authority = "com.android.providers.downloads.documents";
            downloads.packageName = "com.android.providers.downloads";
            downloads.name = "com.android.providers.downloads.DownloadStorageProvider";
            org.robolectric.shadows.ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            device.addOrUpdateProvider(downloads);
            device.addIntentFilterForProvider(
                    new android.content.ComponentName(downloads.packageName, downloads.name),
                    new android.content.IntentFilter(android.provider.DocumentsContract.PROVIDER_INTERFACE));
            launcher.step("intent:android.intent.action.SEND,application/pdf?android.intent.extra.STREAM="
                    + "u:content://com.android.providers.downloads.documents/document/msf%3A12");
            launcher.until("the empty share", () -> "分享内容为空".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 20000);
            assertEquals("分享内容为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertTrue(launcher.top.get().getClass().getSimpleName(), !launcher.top.get().isFinishing());
        } finally {
            AppLauncher.ownServer = null;
            standin.TestServers.services().stopAll();
            server.stop();
        }
    }

    /**
     * Forwarding a text with an emoji: Bob's "see you" with a face, long-pressed and forwarded
     * (Transmit, his chat picked), is named in the send dialog in words, not by the names of its strings.
     */
    @Test
    public void forwardedTextWithEmojiReadsAsWords() throws Exception {
        StandInServer server = StandInServer.start(0, 0, Paths.get("stubs/standin/server/accounts.txt"));
        AppLauncher.ownServer = server;
        server.befriend(BOB, ALICE);
        try (PeerClient bob = PeerClient.logIn(server, "bob", "bob123")) {
            launcher.startLoggedIn("alice", "alice123");
            bob.sendSegments(ALICE, "see you @!#1&#01.png#!@");
            launcher.step("until:Bob", "click:Bob", "until:see you", "hold:see you @!#1&#01.png#!@", "click:Transmit",
                    "until:" + launcher.string("recent_chats"), "click:Bob", "click:confirm_btn", "until:[Message from Bob]");
            assertTrue(launcher.shows("[Message from Bob]"));
        } finally {
            AppLauncher.ownServer = null;
            standin.TestServers.services().stopAll();
            server.stop();
        }
    }
}
