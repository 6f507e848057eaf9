package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The photo, QR code and web browser jobs, from the start (login on the server stand-in), the
 * way a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaJobsTest {

    private final AppLauncher launcher = new AppLauncher();

    @After
    public void closeWindows() throws Exception {
        launcher.closeWindows();
    }

    private String screen() {
        return launcher.top.get().getClass().getName();
    }

    private String shown() {
        String t = NetdiskJobsTest.texts(launcher.top.get().getWindow().getDecorView());
        System.out.println("== " + screen() + "\n" + t);
        return t;
    }

    /** My QR code: the "me" tab, my information, my QR code shows my card. */
    @Test
    public void myQrCodeShowsMyCard() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlMy");
        launcher.step("click:rl_brief_intro");
        launcher.step("click:cvMyQrCode");
        launcher.until("QRCodeDetailActivity", () -> screen().equals("com.selnotec.main.activity.QRCodeDetailActivity") && NetdiskJobsTest.texts(launcher.top.get().getWindow().getDecorView()).contains("8000001"), 20000);
        assertEquals("com.selnotec.main.activity.QRCodeDetailActivity", screen());
        String card = shown();
        assertTrue(card, card.contains("8000001"));
    }

    /**
     * The web browser: help center on the me tab opens the in-app browser on the help page under
     * the web base; the stand-in's web server serves it and the browser shows the page's title.
     */
    @Test
    public void helpCenterOpensInTheBrowser() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlMy");
        launcher.step("click:cvHelpCenter");
        launcher.until("the help center", () -> screen().equals("com.selnotec.main.activity.WebBroswerActivity") && NetdiskJobsTest.texts(launcher.top.get().getWindow().getDecorView()).contains("Help center"), 20000);
        assertEquals("com.selnotec.main.activity.WebBroswerActivity", screen());
        assertTrue(standin.server.StandInServer.ensureRunning().webPagesRequested().contains("/help/index.html"));
        String page = shown();
        assertTrue(page, page.contains("Help center"));
    }

    /** A picture of this machine copied onto the device's camera folder, as a user copies a photo onto a phone. */
    private static final String PHOTO = "file:/usr/share/pixmaps/debian-logo.png=DCIM/Camera";

    /**
     * Photo picking: my information, head photo from the album: the album lists the camera folder
     * with the user's photo, the folder shows it, and the tapped photo opens in the head photo's
     * preview and crop screen; the crop confirmed is uploaded as the new head, which my information
     * and the "me" tab then show (fetched from the image server).
     */
    @Test
    public void pickHeadPhotoFromAlbum() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step(PHOTO);
        launcher.step("click:rlMy");
        launcher.step("click:rl_brief_intro");
        launcher.step("click:rl_head");
        launcher.step("click:Choose from the album");
        assertEquals("com.selnotec.main.activity.PhotoAlbumActivity", screen());
        assertTrue(shown().contains("Camera"));
        launcher.step("click:Camera");
        assertEquals("com.selnotec.main.activity.PhotoSelectActivity", screen());
        launcher.step("click:cover");
        assertEquals("com.selnotec.main.activity.ModifyMyHeadActivity", screen());
        android.app.Activity head = launcher.top.get();
        android.view.View clip = head.findViewById(head.getResources().getIdentifier("id_clipImageLayout", "id", head.getPackageName()));
        assertEquals(android.view.View.VISIBLE, clip.getVisibility());
        // the crop confirmed: the cropped head goes up to the image server and becomes my avatar (0x74F), my information shows again
        launcher.step("click:confim_btn");
        standin.server.StandInServer kept = standin.server.StandInServer.ensureRunning();
        launcher.until("my new head", () -> screen().equals("com.selnotec.main.activity.MyInformationActivity")
                && String.valueOf(kept.settings().profile(kept.accounts().find("alice")).avatar).contains("h_clip_head"), 20000);
        assertEquals("com.selnotec.main.activity.MyInformationActivity", screen());
        standin.server.StandInServer server = standin.server.StandInServer.ensureRunning();
        String avatar = server.settings().profile(server.accounts().find("alice")).avatar;
        assertTrue(avatar + " / " + server.chatImages(), avatar.contains("h_clip_head") && server.chatImages().stream().anyMatch(n -> avatar.endsWith(n)));
        launcher.until("the new head on my information", () -> headShownIn("rl_head").equals(avatar), 8000);
        launcher.step("back:");
        assertEquals("com.selnotec.main.activity.MainActivity", screen());
        launcher.until("the new head on the me tab", () -> headShownIn("rl_brief_intro").equals(avatar), 8000);
    }

    /**
     * The address of the picture that the image loader (Glide) has put in the head view under the top screen's view
     * (by id), "" while none is there (the loading placeholder, or a load not done).
     */
    private String headShownIn(String id) {
        android.app.Activity top = launcher.top.get();
        android.view.View under = top.findViewById(top.getResources().getIdentifier(id, "id", top.getPackageName()));
        android.view.View head = under.findViewById(com.yun.qiao.iminc.R.id.iv_head);
        Object request = head.getTag();
        if (!head.isShown() || !(request instanceof com.bumptech.glide.request.SingleRequest)
                || !((com.bumptech.glide.request.Request) request).isComplete()) {
            return "";
        }
        try {
            java.lang.reflect.Field model = com.bumptech.glide.request.SingleRequest.class.getDeclaredField("model");
            model.setAccessible(true);
            return String.valueOf(model.get(request));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** QR scan: the "+" menu's scan item opens the scanner, which opens the device's back camera. */
    @Test
    public void scanFromPlusMenuOpensScanner() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:iv_main_add");
        launcher.step("click:Scan QR code");
        assertEquals("com.selnotec.main.activity.QRCodeScanActivity", screen());
        assertTrue(shown().contains("My QR code"));
        android.hardware.Camera camera = zxing.camera.CameraManager.get().getCamera();
        assertTrue(camera != null && org.robolectric.Shadows.shadowOf(camera).isPreviewing());
    }

    /**
     * Photo preview: uploading to the net disk from the device's photos, the camera folder's photo
     * tapped opens in the preview (one of one, for the upload folder).
     */
    @Test
    public void photoFromAlbumOpensPreview() throws Exception {
        standin.server.StandInServer.ensureRunning().enterprises().ownedBy("carol", "Carol Photos");
        launcher.startLoggedIn("carol", "carol123");
        launcher.step(PHOTO);
        launcher.step("click:rlApp", "until:Net disk", "click:Net disk", "until:item_first");
        launcher.step("click:item_first");
        launcher.step("click:layout_photo_album");
        assertEquals("com.selnotec.main.activity.PhotoAlbumActivity", screen());
        launcher.step("click:Camera");
        assertEquals("com.selnotec.main.activity.PhotoSelectActivity", screen());
        launcher.step("click:cover");
        assertEquals("com.selnotec.main.activity.PhotoPreviewActivity", screen());
        String preview = shown();
        assertTrue(preview, preview.contains("1/1") && preview.contains(launcher.string("upload_dir_comma") + "My net disk"));
    }

    /**
     * The recent-picture tip: a photo just copied onto the device, the chat's tools show its small
     * thumbnail above the input bar, and "Photo" in the tools can be tapped while it shows: the album opens.
     */
    @Test
    public void recentPictureTipLeavesToolsInReach() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step(PHOTO);
        launcher.step("click:iv_main_add", "click:" + launcher.string("send_msg_to_computer"));
        launcher.step("click:tool");
        android.view.View tip = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.fast_photo);
        launcher.until("the picture in the tip", () -> tip.isShown() && tip.getTag() instanceof com.bumptech.glide.request.Request
                && ((com.bumptech.glide.request.Request) tip.getTag()).isComplete(), 20000);
        launcher.step("click:" + launcher.string("photo"));
        assertEquals("com.selnotec.main.activity.PhotoAlbumActivity", screen());
    }

    /**
     * Take a photo: my information, head photo by the camera: the camera screen hands the capture to
     * the device's camera app, which takes the picture with the back camera into the file it was
     * given and answers; the photo then opens in the head photo's crop screen.
     */
    @Test
    public void takePhotoForHead() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlMy");
        launcher.step("click:rl_brief_intro");
        launcher.step("click:rl_head");
        launcher.step("click:" + launcher.string("take_photo"));
        android.content.Intent capture = launcher.toOtherApps.get(launcher.toOtherApps.size() - 1);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        launcher.until("ModifyMyHeadActivity", () -> screen().equals("com.selnotec.main.activity.ModifyMyHeadActivity"), 20000);
        assertEquals("com.selnotec.main.activity.ModifyMyHeadActivity", screen());
        android.app.Activity head = launcher.top.get();
        android.view.View clip = head.findViewById(head.getResources().getIdentifier("id_clipImageLayout", "id", head.getPackageName()));
        assertEquals(android.view.View.VISIBLE, clip.getVisibility());
    }

    /**
     * The scanner acting on a code: in front of the back camera, bob's card QR (as his "my QR code"
     * shows it); the frame is decoded, the scanner beeps (the ringer in normal mode) and bob's detail opens.
     */
    @Test
    public void scannedFriendCardOpensHisDetail() throws Exception {
        standin.server.StandInServer.ensureRunning().befriend(10001, 10002);
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:iv_main_add");
        java.util.List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        launcher.step("click:Scan QR code", "camera:https://chatapp.example/single/8000002");
        launcher.until("FriendDetailActivity", () -> screen().equals("com.selnotec.main.activity.FriendDetailActivity") && NetdiskJobsTest.texts(launcher.top.get().getWindow().getDecorView()).contains("Bob"), 20000);
        assertEquals("com.selnotec.main.activity.FriendDetailActivity", screen());
        assertTrue(shown().contains("Bob"));
        // the beep's player had its sound
        assertTrue(players.stream().anyMatch(p -> p.getDataSource() != null));
    }

    /**
     * A group's QR code: carol (her company's owner) makes a normal group open to outsiders, and from its
     * info the QR code screen shows its name and a code that reads as the group's link.
     */
    @Test
    public void groupQrCodeShowsTheGroupsLink() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.ensureRunning();
        server.createEnterprise("Carol Codes", "carol");
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlContact", "click:" + launcher.string("normal_group"));
        launcher.until("NormalGroupActivity", () -> screen().equals("com.selnotec.main.activity.NormalGroupActivity"), 20000);
        launcher.step("menu:item_second", "click:" + launcher.string("create_group"), "until:et_create_group_name");
        launcher.step("type:et_create_group_name=Carol QR", "click:groupOpenPropertyRl", "click:" + launcher.string("open_to_other_hint"));
        launcher.step("menu:item_first");
        launcher.until("the group's chat", () -> screen().equals("com.selnotec.main.activity.ChatActivity"), 20000);
        launcher.step("menu:item_first", "until:cvQrCode");
        launcher.step("click:cvQrCode");
        launcher.until("the group's QR code", () -> screen().equals("com.selnotec.main.activity.QRCodeDetailActivity") && NetdiskJobsTest.texts(launcher.top.get().getWindow().getDecorView()).contains("Carol QR")
                && ((android.widget.ImageView) launcher.top.get().findViewById(launcher.top.get().getResources().getIdentifier("qrCodeIv", "id",
                launcher.top.get().getPackageName()))).getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 20000);
        assertEquals("com.selnotec.main.activity.QRCodeDetailActivity", screen());
        String card = shown();
        assertTrue(card, card.contains("Carol QR"));
        // the code reads as the group's link
        android.app.Activity qr = launcher.top.get();
        android.widget.ImageView code = qr.findViewById(qr.getResources().getIdentifier("qrCodeIv", "id", qr.getPackageName()));
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String link = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(link + " / " + card, link.startsWith("https://chatapp.example/group/") && card.contains(link.substring(link.lastIndexOf('/') + 1)));
    }

    /** Bob, alice's friend on the stand-in, writes to her; she opens his chat from the recent chats. */
    private void openBobsChat(standin.server.StandInServer server, standin.server.PeerClient bob) throws Exception {
        bob.askFriend(10001);
        try (standin.server.PeerClient alice = standin.server.PeerClient.logIn(server, "alice", "alice123")) {
            alice.acceptFriend(10002);
        }
        launcher.startLoggedIn("alice", "alice123");
        bob.sendChat(10001, "hello alice");
        launcher.step("until:Bob", "click:Bob");
    }

    /**
     * In the chat, the tools' "take photo or video": the camera screen, where the device gives the
     * preview view its surface and the camera its first frame.
     */
    private android.app.Activity cameraInTheChat() throws Exception {
        launcher.step("click:tool", "until:Take photo or video", "click:Take photo or video");
        assertEquals("com.selnotec.main.activity.TakePhotoOrRecordActivity", screen());
        assertTrue(shown().contains("Tap to take a photo, hold to record a video"));
        android.app.Activity camera = launcher.top.get();
        launcher.step("wait:500");
        return camera;
    }

    /** The camera screen's buttons' layer; its first child is the round button. */
    private static android.view.ViewGroup captureButtons(android.app.Activity camera) {
        return camera.findViewById(camera.getResources().getIdentifier("captureLy", "id", camera.getPackageName()));
    }

    /**
     * In the chat, the camera screen, and a tap on the round button: it takes the frame shown as the
     * photo. Returns the buttons' layer.
     */
    private android.view.ViewGroup takePhotoInTheChat() throws Exception {
        android.view.ViewGroup buttons = captureButtons(cameraInTheChat());
        String pictures = ChatPeers.pictures(buttons.getRootView());
        launcher.step(AppLauncher.tapOn(buttons.getChildAt(0)));
        launcher.until("the photo taken", () -> !ChatPeers.pictures(buttons.getRootView()).equals(pictures) && buttons.getChildAt(5).isClickable() && AppLauncher.onScreen(((android.view.ViewGroup) buttons.getChildAt(5)).getChildAt(1)), 20000);
        return buttons;
    }

    /**
     * Take a photo in a chat: alice's chat with bob, the tools' "take photo or video", a tap on the
     * round button takes the preview's frame, confirm sends it: uploaded to the stand-in, bob gets
     * the image message, alice is back in the chat.
     */
    @Test
    public void photoTakenInAChatReachesBob() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.start(0, 0, java.nio.file.Paths.get("stubs/standin/server/accounts.txt"));
        AppLauncher.ownServer = server;
        try (standin.server.PeerClient bob = standin.server.PeerClient.logIn(server, "bob", "bob123")) {
            openBobsChat(server, bob);
            android.view.ViewGroup buttons = takePhotoInTheChat();
            // the photo shown, with cancel and confirm: confirm sends it
            android.view.ViewGroup confirmRow = (android.view.ViewGroup) buttons.getChildAt(5);
            launcher.step(AppLauncher.tapOn(confirmRow.getChildAt(1)));
            launcher.until("the photo sent", () -> screen().equals("com.selnotec.main.activity.ChatActivity") && server.chatImages().size() == 1, 20000);
            assertEquals("com.selnotec.main.activity.ChatActivity", screen());
            assertEquals(1, server.chatImages().size());
            String image = bob.awaitChat(20000);
            assertTrue(image, image.contains("\"imageMode\""));
        } finally {
            standin.TestServers.services().stopAll();
            server.stop();
            AppLauncher.ownServer = null;
        }
    }

    /**
     * Record a short video in a chat: alice's chat with bob, the tools' "take photo or video", the
     * round button held for 1.5 s records a video (the recorder's H.264 and AAC tracks muxed into one
     * MP4), which then plays with cancel and confirm; confirm sends it: the video goes up to the
     * stand-in's chat files, its cover to the upload server, and bob gets the short-video message;
     * alice is back in the chat. The device's encoders, GPU surfaces, MP4 writer and readers and
     * microphone are the host's stand-ins (HostedApp: DeviceEncoder, DeviceGpu, DeviceMp4, DeviceMicrophone.pcm).
     */
    @Test
    public void shortVideoRecordedInAChatReachesBob() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.start(0, 0, java.nio.file.Paths.get("stubs/standin/server/accounts.txt"));
        AppLauncher.ownServer = server;
        try (standin.server.PeerClient bob = standin.server.PeerClient.logIn(server, "bob", "bob123")) {
            openBobsChat(server, bob);
            // the round button held 2.2 s (recording starts after the 500 ms long press: over the 1 s minimum)
            android.view.ViewGroup buttons = captureButtons(cameraInTheChat());
            launcher.step(AppLauncher.tapOn(buttons.getChildAt(0)).replace("tap:", "hold:") + "=2200");
            launcher.until("the video recorded", () -> buttons.getChildAt(5).isClickable() && AppLauncher.onScreen(((android.view.ViewGroup) buttons.getChildAt(5)).getChildAt(1))
                    && new java.io.File(com.selnotec.main.core.MainApp.getInstance().getPathConfig().getDirPath("U_VIDEO"))
                    .listFiles((dir, name) -> name.startsWith("SV_") && name.endsWith(".mp4")).length == 1, 20000);
            // the video plays, with cancel and confirm
            android.view.ViewGroup confirmRow = (android.view.ViewGroup) buttons.getChildAt(5);
            java.io.File[] recorded = new java.io.File(com.selnotec.main.core.MainApp.getInstance().getPathConfig().getDirPath("U_VIDEO"))
                    .listFiles((dir, name) -> name.startsWith("SV_") && name.endsWith(".mp4"));
            assertEquals(1, recorded.length);
            assertTrue(cain.camera.record.MediaInfo.getDuration(recorded[0].getPath()) > 1000);
            launcher.step(AppLauncher.tapOn(confirmRow.getChildAt(1)));
            launcher.until("the video sent", () -> screen().equals("com.selnotec.main.activity.ChatActivity") && server.chatImages().size() == 1
                    && server.chatFile(recorded[0].getName()) != null, 20000);
            assertEquals("com.selnotec.main.activity.ChatActivity", screen());
            // the video on the stand-in's chat files, its cover on the upload server, and bob's message naming both
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(recorded[0].toPath()), server.chatFile(recorded[0].getName())));
            assertEquals(1, server.chatImages().size());
            String video = bob.awaitChat(20000);
            assertTrue(video, video.contains(recorded[0].getName()) && video.contains(server.chatImages().get(0)) && video.contains("8000001"));
        } finally {
            standin.TestServers.services().stopAll();
            server.stop();
            AppLauncher.ownServer = null;
        }
    }

    /**
     * Edit a photo: the photo just taken in bob's chat, its edit button opens the photo editor: a
     * stroke painted on it, then a text sticker (an empty text refused), sent: bob gets the picture.
     */
    @Test
    public void photoEditedWithPaintAndTextReachesBob() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.start(0, 0, java.nio.file.Paths.get("stubs/standin/server/accounts.txt"));
        AppLauncher.ownServer = server;
        try (standin.server.PeerClient bob = standin.server.PeerClient.logIn(server, "bob", "bob123")) {
            openBobsChat(server, bob);
            android.view.ViewGroup buttons = takePhotoInTheChat();
            launcher.step(AppLauncher.tapOn(buttons.getChildAt(2)));
            assertEquals("com.selnotec.main.activity.EditPhotoActivity", screen());
            android.app.Activity editor = launcher.top.get();
            android.view.SurfaceView paint = editor.findViewById(editor.getResources().getIdentifier("surfaceview", "id", editor.getPackageName()));
            // a stroke across the picture
            android.graphics.Rect on = new android.graphics.Rect();
            assertTrue(AppLauncher.onScreen(paint) && paint.getGlobalVisibleRect(on));
            launcher.step("swipe:" + (on.left + on.width() / 4) + "," + (on.top + on.height() / 4) + "," + (on.right - on.width() / 4) + "," + (on.bottom - on.height() / 4));
            assertTrue(((com.selnotec.main.widget.editPicture.PaintingPictureView) paint).hasStrokes());
            // the text: an empty one refused, then a sticker
            launcher.step("click:rl_text_in_foot", "click:btn_add_text");
            launcher.step("click:" + launcher.string("confirm"));
            assertEquals(launcher.string("please_input"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            launcher.step("type:et_content=Beach day");
            android.widget.TextView typed = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(
                    editor.getResources().getIdentifier("et_content", "id", editor.getPackageName()));
            assertEquals("Beach day", typed.getText().toString());
            launcher.step("click:" + launcher.string("confirm"));
            android.view.ViewGroup text = editor.findViewById(editor.getResources().getIdentifier("ll_add_text", "id", editor.getPackageName()));
            assertTrue(((com.selnotec.main.widget.editPicture.StickerView) text.getChildAt(0)).hasStickers());
            // sent: uploaded, bob gets the picture, alice back in the chat
            launcher.step("click:btn_send");
            launcher.until("the photo sent", () -> screen().equals("com.selnotec.main.activity.ChatActivity") && server.chatImages().size() == 1, 20000);
            assertEquals("com.selnotec.main.activity.ChatActivity", screen());
            assertEquals(1, server.chatImages().size());
            String image = bob.awaitChat(20000);
            assertTrue(image, image.contains("\"imageMode\""));
        } finally {
            standin.TestServers.services().stopAll();
            server.stop();
            AppLauncher.ownServer = null;
        }
    }

    /**
     * Web image preview: carol's company web app (Notices) opens in the in-app browser, which asks the
     * server for the app's pages (0x573 sub 7) and shows its page, with the script hooks the browser gives
     * it; the page's script asks for its two pictures to be previewed (previewImages, as its image tap
     * calls it): the preview opens on the first of two, loaded from the stand-in's web server.
     */
    @Test
    public void webAppPicturesPreviewed() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.ensureRunning();
        server.enterprises().ownedBy("carol", "Carol Notes");
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlApp", "until:Notices", "click:Notices");
        launcher.until("the notices page", () -> screen().equals("com.selnotec.main.activity.WebBroswerActivity") && NetdiskJobsTest.texts(launcher.top.get().getWindow().getDecorView()).contains("Notices"), 20000);
        assertEquals("com.selnotec.main.activity.WebBroswerActivity", screen());
        // the browser asked the server for the app's pages and shows its page
        assertTrue(server.webPagesRequested().toString(), server.webPagesRequested().contains("/app/31/index.html"));
        String page = shown();
        assertTrue(page, page.contains("Notices"));
        // the hook the browser gives the page's script
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(launcher.top.get().getWindow().getDecorView());
        Object hook = null;
        while (hook == null && !views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof android.webkit.WebView) {
                hook = org.robolectric.Shadows.shadowOf((android.webkit.WebView) v).getJavascriptInterface("previewImages");
            } else if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        String base = server.baseUrl() + "app/31/";
        org.json.JSONObject call = new org.json.JSONObject()
                .put("images", new org.json.JSONArray().put(base + "notice1.png").put(base + "notice2.png").toString())
                .put("index", 0);
        ((com.selnotec.main.widget.ConfirmDialogs.JsKit) hook).call(call.toString());
        launcher.until("WebImagePreviewActivity", () -> screen().equals("com.selnotec.main.activity.WebImagePreviewActivity") && NetdiskJobsTest.texts(launcher.top.get().getWindow().getDecorView()).contains(launcher.top.get().getString(com.yun.qiao.iminc.R.string.n_of_all, 1, 2)), 20000);
        assertEquals("com.selnotec.main.activity.WebImagePreviewActivity", screen());
        String preview = shown();
        assertTrue(preview, preview.contains(launcher.top.get().getString(com.yun.qiao.iminc.R.string.n_of_all, 1, 2)));
        assertTrue(server.webPagesRequested().toString(), server.webPagesRequested().contains("/app/31/notice1.png"));
    }

    /** A friend's head photo: carol's detail (My friends), her head tapped opens the head photo's preview with her picture. */
    @Test
    public void friendsHeadPhotoPreviewed() throws Exception {
        standin.server.StandInServer.ensureRunning().befriend(10003, 10001);
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlContact", "click:My friends", "click:Carol");
        launcher.step("menu:item_first", "click:rl_head", "until:iv_head");
        assertEquals("com.selnotec.main.activity.FriendDetailActivity", screen());
        launcher.step("click:iv_head");
        launcher.until("HeadPhotoPreviewActivity", () -> screen().equals("com.selnotec.main.activity.HeadPhotoPreviewActivity") && ((android.widget.ImageView) launcher.top.get().findViewById(
                launcher.top.get().getResources().getIdentifier("image", "id", launcher.top.get().getPackageName()))).getDrawable() != null, 20000);
        assertEquals("com.selnotec.main.activity.HeadPhotoPreviewActivity", screen());
        android.app.Activity head = launcher.top.get();
        android.widget.ImageView photo = head.findViewById(head.getResources().getIdentifier("image", "id", head.getPackageName()));
        assertTrue(photo.isShown() && photo.getDrawable() != null);
    }
}
