package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.selnotec.main.core.MainApp;

/**
 * The net disk and web disk jobs, from the start (login on the server stand-in) through the
 * apps tab, the way a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NetdiskJobsTest {

    private static final String NETDISK = "com.selnotec.main.activity.netdisk.NetdiskActivity";

    private final AppLauncher launcher = new AppLauncher();

    @After
    public void closeWindows() throws Exception {
        launcher.closeWindows();
        if (AppLauncher.ownServer != null) {
            standin.TestServers.services().stopAll();
            AppLauncher.ownServer.stop();
            AppLauncher.ownServer = null;
        }
    }

    private String screen() {
        return launcher.top.get().getClass().getName();
    }

    /** The net disk, opened from its item on the apps tab. */
    private void openNetdisk() throws Exception {
        // the net disk is an enterprise's: its eids are the user's enterprises that show app 16
        (AppLauncher.ownServer != null ? AppLauncher.ownServer : standin.server.StandInServer.ensureRunning()).enterprises().ownedBy("carol", "Carol Disk");
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlApp");
        launcher.step("until:Net disk");
        launcher.step("click:Net disk");
        launcher.until("NetdiskActivity", () -> screen().equals(NETDISK), 20000);
        assertEquals(NETDISK, screen());
    }

    /** A file of this machine, put onto the device's shared storage in the folder as a user copies it there. */
    private void putOnDevice(String name, byte[] bytes, String folder) throws Exception {
        java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("netdisk");
        java.nio.file.Path f = java.nio.file.Files.write(dir.resolve(name), bytes);
        launcher.step("file:" + f + "=" + folder);
    }

    private static byte[] picture() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The text of a file the app keeps in its downloads folder on the device. */
    private static String downloaded(String name) throws Exception {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        return new String(java.nio.file.Files.readAllBytes(new File(app.getPathConfig().getDirPath("U_DOWNLOAD"), name).toPath()), StandardCharsets.UTF_8);
    }

    /** The net disk's upload (its toolbar's first item): the device's storage, a folder and a file picked in it. */
    private void pickToUpload(String folder, String name) throws Exception {
        launcher.step("menu:item_first", "click:" + launcher.string("phone_storage"), "click:" + folder + "/", "click:" + name);
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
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

    private String shown() {
        String t = texts(launcher.top.get().getWindow().getDecorView());
        System.out.println("== " + screen() + "\n" + t);
        return t;
    }

    /**
     * Upload: a file copied onto the device, picked in its storage's Download folder, goes to the disk; the transfer list shows it
     * finished, and my net disk's file list shows it.
     */
    @Test
    public void uploadAFileIntoMyNetdisk() throws Exception {
        openNetdisk();
        putOnDevice("report.txt", "quarterly numbers".getBytes(StandardCharsets.UTF_8), "Download");
        pickToUpload("Download", "report.txt");
        launcher.step("click:" + launcher.string("upload"));
        launcher.until("report.txt uploaded", () -> texts(launcher.top.get().getWindow().getDecorView()).contains("Finished(1)") && texts(launcher.top.get().getWindow().getDecorView()).contains("report.txt"), 20000);
        String transfers = shown();
        assertTrue(transfers, transfers.contains("Finished(1)") && transfers.contains("report.txt"));
        // my net disk's list now holds it, next to the two folders every disk has
        launcher.step("click:rl_my_netdisk");
        launcher.until("report.txt listed", () -> texts(launcher.top.get().getWindow().getDecorView()).contains("report.txt"), 20000);
        String list = shown();
        assertTrue(list, list.contains("report.txt") && list.contains("17B") && list.contains("Files from computer"));
    }

    /**
     * Folders: on upload, the upload folder's picker makes a new folder (once with a name already
     * taken, which it refuses), and the file goes into it; entering the folder shows the file.
     */
    @Test
    public void newFolderAndUploadIntoIt() throws Exception {
        openNetdisk();
        putOnDevice("plan.txt", "next steps".getBytes(StandardCharsets.UTF_8), "Download");
        pickToUpload("Download", "plan.txt");
        launcher.step("click:tv_upload_dir");
        assertEquals("com.selnotec.main.activity.netdisk.NetdiskSelectDirActivity", screen());
        launcher.step("click:rl_new_folder");
        launcher.step("type:et_content=Plans");
        launcher.step("click:tvPositive");
        launcher.until("Plans", () -> texts(launcher.top.get().getWindow().getDecorView()).contains("Plans"), 20000);
        assertTrue(shown().contains("Plans"));
        launcher.step("click:rl_new_folder");
        launcher.step("type:et_content=Plans");
        launcher.step("click:tvPositive");
        String refused = texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(refused, refused.contains(launcher.string("exist_the_same_folder")));
        launcher.step("click:tvNegative");
        launcher.step("click:Plans");
        launcher.step("until:rl_upload");
        launcher.step("click:rl_upload");
        launcher.until("plan.txt uploaded", () -> texts(launcher.top.get().getWindow().getDecorView()).contains("Finished(1)") && texts(launcher.top.get().getWindow().getDecorView()).contains("plan.txt"), 20000);
        String transfers = shown();
        assertTrue(transfers, transfers.contains("Finished(1)") && transfers.contains("plan.txt"));
        assertEquals(java.util.Arrays.asList("plan.txt"),
                standin.server.StandInServer.ensureRunning().webDiskNamesIn("carol", "Plans"));
        // entering the folder on my net disk lists what it holds
        launcher.step("click:rl_my_netdisk");
        launcher.step("until:Plans");
        launcher.step("click:Plans");
        launcher.until("plan.txt", () -> texts(launcher.top.get().getWindow().getDecorView()).contains("plan.txt"), 20000);
        String inside = shown();
        assertTrue(inside, inside.contains("plan.txt") && !inside.contains("Files from computer"));
    }

    /**
     * Download: a file on my net disk (put there before) is listed, its detail page downloads it
     * into the app's downloads folder, and the page then offers to open it.
     */
    @Test
    public void downloadAFile() throws Exception {
        standin.server.StandInServer.ensureRunning().putWebDiskFile("carol", "minutes.txt", "we met at ten");
        openNetdisk();
        launcher.step("until:minutes.txt");
        launcher.step("click:minutes.txt");
        launcher.until("NetdiskDetailActivity", () -> screen().equals("com.selnotec.main.activity.netdisk.NetdiskDetailActivity"), 20000);
        assertEquals("com.selnotec.main.activity.netdisk.NetdiskDetailActivity", screen());
        launcher.step("click:rl_inner_download");
        launcher.step("until:rl_open");
        assertEquals("we met at ten", downloaded("minutes.txt"));
        android.app.Activity detail = launcher.top.get();
        assertTrue(detail.findViewById(detail.getResources().getIdentifier("rl_open", "id", detail.getPackageName())).isShown());
    }

    /** Delete: a file's detail page deletes it once its dialog is confirmed; the disk drops it, and my net disk no longer lists it. */
    @Test
    public void deleteAFileFromItsDetail() throws Exception {
        standin.server.StandInServer disk = standin.server.StandInServer.ensureRunning();
        disk.putWebDiskFile("carol", "draft.txt", "to throw away");
        disk.putWebDiskFile("carol", "final.txt", "to keep");
        openNetdisk();
        launcher.step("until:draft.txt", "click:draft.txt", "click:Delete", "click:Confirm");
        launcher.until("draft.txt deleted", () -> !disk.webDiskNamesIn("carol", "").contains("draft.txt"), 20000);
        launcher.step("back:", "back:", "click:Net disk", "until:final.txt");
        String list = shown();
        assertTrue(list, list.contains("final.txt") && !list.contains("draft.txt"));
    }

    /** Back from a file's detail page (its preview shown): my net disk's list still shows the file. */
    @Test
    public void backFromAFileDetailKeepsItListed() throws Exception {
        standin.server.StandInServer.ensureRunning().putWebDiskFile("carol", "ledger.txt", "kept");
        openNetdisk();
        launcher.step("until:ledger.txt", "click:ledger.txt");
        View page = launcher.top.get().getWindow().getDecorView();
        launcher.until("the preview", () -> "ledger.txt".equals(find(page, android.webkit.WebView.class).getTitle()), 20000);
        launcher.step("back:", "until:ledger.txt");
        assertTrue(screen().equals(NETDISK) && shown().contains("ledger.txt"));
    }

    /** Selection: a long press on a file selects it; the toolbar's Cancel leaves the selection and stays on my net disk's list. */
    @Test
    public void cancelASelectionStaysOnTheList() throws Exception {
        // a stand-in of the test's own: no picture of another test on the list, whose guide shows over it
        AppLauncher.ownServer = standin.server.StandInServer.start(0, 0, java.nio.file.Paths.get("stubs/standin/server/accounts.txt"));
        AppLauncher.ownServer.putWebDiskFile("carol", "minutes.txt", "kept");
        openNetdisk();
        String selected = String.format(launcher.string("has_select_item_count"), 1);
        launcher.step("until:minutes.txt", "hold:minutes.txt", "until:" + selected);
        launcher.step("menu:item_first", "until:minutes.txt");
        String list = shown();
        assertTrue(list, screen().equals(NETDISK) && !list.contains(selected));
    }

    /** Transmit: a file's detail page sends it to a friend picked in Friends; the confirm dialog names him and the file. */
    @Test
    public void transmitAFileNamesItInTheDialog() throws Exception {
        standin.server.StandInServer disk = standin.server.StandInServer.ensureRunning();
        disk.putWebDiskFile("carol", "contract.txt", "signed");
        disk.befriend(10002, 10003);
        openNetdisk();
        launcher.step("until:contract.txt", "click:contract.txt", "click:Transmit", "click:Friends", "click:My friends", "until:Bob", "click:Bob");
        String dialog = texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains("Bob") && dialog.contains(launcher.string("transmit_file") + "contract.txt"));
    }

    /** File preview: a file's detail page shows the web disk's preview page of it. */
    @Test
    public void previewAFile() throws Exception {
        standin.server.StandInServer.ensureRunning().putWebDiskFile("carol", "agenda.txt", "1. budget");
        openNetdisk();
        launcher.step("until:agenda.txt");
        launcher.step("click:agenda.txt");
        launcher.until("the preview", () -> launcher.top.get().findViewById(launcher.top.get().getResources().getIdentifier("webView", "id", launcher.top.get().getPackageName()))
                instanceof android.webkit.WebView && String.valueOf(((android.webkit.WebView) launcher.top.get().findViewById(launcher.top.get().getResources()
                .getIdentifier("webView", "id", launcher.top.get().getPackageName()))).getTitle()).equals("agenda.txt"), 20000);
        android.app.Activity page = launcher.top.get();
        android.webkit.WebView preview = page.findViewById(page.getResources().getIdentifier("webView", "id", page.getPackageName()));
        assertTrue(preview.isShown());
        assertTrue(preview.getUrl(), preview.getUrl().contains("/preview/imgpcview.aspx"));
        assertEquals("agenda.txt", preview.getTitle());
    }

    /**
     * Local file preview: a picture copied into the app's downloads folder, tapped in Downloaded files (Settings,
     * Common, Clear memory), opens the web disk's file preview showing it; a text file there opens
     * the local file's page with its name.
     */
    @Test
    public void previewADownloadedPicture() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        // copied onto the device into the app's downloads folder
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        String downloads = android.os.Environment.getExternalStorageDirectory().toPath()
                .relativize(new File(app.getPathConfig().getDirPath("U_DOWNLOAD")).toPath()).toString();
        putOnDevice("view.png", picture(), downloads);
        putOnDevice("memo.txt", "call back".getBytes(StandardCharsets.UTF_8), downloads);
        launcher.step("click:rlMy", "click:cvSetting", "click:cvCommon", "click:cvClearMemoryData", "click:cvClearDownload");
        assertEquals("com.selnotec.main.activity.DownloadedFileActivity", screen());
        launcher.until("the downloaded files", () -> texts(launcher.top.get().getWindow().getDecorView()).contains("view.png") && texts(launcher.top.get().getWindow().getDecorView()).contains("memo.txt"), 20000);
        String list = shown();
        assertTrue(list, list.contains("view.png") && list.contains("memo.txt"));
        launcher.step("click:view.png");
        launcher.until("the picture", () -> screen().equals("com.selnotec.main.activity.webdisk.WebFilePreviewActivity") && ((android.widget.ImageView) launcher.top.get().findViewById(
                launcher.top.get().getResources().getIdentifier("image", "id", launcher.top.get().getPackageName()))).getDrawable() != null, 20000);
        assertEquals("com.selnotec.main.activity.webdisk.WebFilePreviewActivity", screen());
        android.app.Activity page = launcher.top.get();
        android.widget.ImageView photo = page.findViewById(page.getResources().getIdentifier("image", "id", page.getPackageName()));
        assertTrue(photo.isShown() && photo.getDrawable() != null);
        launcher.step("back:");
        launcher.step("click:memo.txt");
        launcher.until("memo.txt", () -> screen().equals("com.selnotec.main.activity.webdisk.WebFileLocalActivity") && texts(launcher.top.get().getWindow().getDecorView()).contains("memo.txt"), 20000);
        assertEquals("com.selnotec.main.activity.webdisk.WebFileLocalActivity", screen());
        String local = shown();
        assertTrue(local, local.contains("memo.txt"));
    }

    /**
     * Web attachments: a file attached to a new order in the CRM (its attachment field) is uploaded
     * to the attachment store with the net disk parameters the service fetched, listed, and opened
     * in the file screen.
     */
    @Test
    public void orderAttachmentUploadedAndOpened() throws Exception {
        // the CRM of alice's enterprise (on a stand-in of this test's own), its item on the apps tab
        AppLauncher.ownServer = standin.server.StandInServer.start(0, 0, java.nio.file.Paths.get("stubs/standin/server/accounts.txt"));
        AppLauncher.ownServer.enterprises().ownedBy("alice", "Alice Trade");
        launcher.startLoggedIn("alice", "alice123");
        putOnDevice("terms.txt", "pay in 30 days".getBytes(StandardCharsets.UTF_8), "Download");
        launcher.step("click:rlApp", "until:CRM", "click:CRM");
        launcher.until("CRMMainActivity", () -> screen().equals("com.selnotec.main.activity.crm.CRMMainActivity"), 20000);
        assertEquals("com.selnotec.main.activity.crm.CRMMainActivity", screen());
        launcher.step("click:rlContract", "menu:item_second", "until:附件");
        launcher.step("click:附件");
        launcher.until("the net disk's upload address", () -> screen().equals("com.selnotec.main.activity.crm.CommonAttachActivity")
                && ((com.selnotec.main.view.crm.CommonAttachView) ((com.selnotec.main.activity.BaseActivity) launcher.top.get()).getBaseView())
                .getAttachListData().checkIsAbleToUpload(), 20000);
        assertEquals("com.selnotec.main.activity.crm.CommonAttachActivity", screen());
        launcher.step("menu:item_first");
        assertEquals("com.selnotec.main.activity.webdisk.LocalFileActivity", screen());
        launcher.step("click:" + launcher.string("phone_storage"), "click:Download/", "click:terms.txt", "click:btn_send");
        launcher.until("terms.txt attached", () -> screen().equals("com.selnotec.main.activity.crm.CommonAttachActivity") && texts(launcher.top.get().getWindow().getDecorView()).contains("terms.txt"), 20000);
        String list = shown();
        assertTrue(list, list.contains("terms.txt"));
        launcher.step("click:terms.txt");
        launcher.until("the preview", () -> screen().equals("com.selnotec.main.activity.webdisk.FileActivity") && find(launcher.top.get().getWindow().getDecorView(), android.webkit.WebView.class) != null
                && "terms.txt".equals(find(launcher.top.get().getWindow().getDecorView(), android.webkit.WebView.class).getTitle()), 20000);
        assertEquals("com.selnotec.main.activity.webdisk.FileActivity", screen());
        android.webkit.WebView preview = find(launcher.top.get().getWindow().getDecorView(), android.webkit.WebView.class);
        assertTrue(preview.getUrl(), preview.getUrl().contains("/preview/imgpcview.aspx"));
        assertEquals("terms.txt", preview.getTitle());
        // downloaded from the attachment store into the downloads folder
        launcher.step("click:rl_file_1");
        launcher.until("terms.txt downloaded", () -> new File(((MainApp) RuntimeEnvironment.getApplication()).getPathConfig().getDirPath("U_DOWNLOAD"), "terms.txt").length() == 14, 20000);
        shown();
        assertEquals("pay in 30 days", downloaded("terms.txt"));
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Web disk: the Files app lists the files sent in my chats (here one bob sent me). */
    @Test
    public void filesListShowsAFileSentInAChat() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.ensureRunning();
        try (standin.server.PeerClient bob = standin.server.PeerClient.logIn(server, "bob", "bob123")) {
            bob.sendWebFile(server.accounts().find("carol").uid, server.accounts().find("bob").uid, "budget.xlsx", 2048);
            launcher.startLoggedIn("carol", "carol123");
        }
        launcher.step("click:rlApp");
        launcher.step("until:Files");
        launcher.step("click:Files");
        launcher.until("budget.xlsx", () -> screen().equals("com.selnotec.main.activity.webdisk.WebFileListActivity") && texts(launcher.top.get().getWindow().getDecorView()).contains("budget.xlsx"), 20000);
        assertEquals("com.selnotec.main.activity.webdisk.WebFileListActivity", screen());
        String list = shown();
        assertTrue(list, list.contains("budget.xlsx"));
    }

    /** Photo upload: a photo of the device, selected in its preview, goes to my net disk with "Upload". */
    @Test
    public void uploadAPhotoFromItsPreview() throws Exception {
        openNetdisk();
        putOnDevice("IMG_0100.png", picture(), "DCIM/Camera");
        launcher.step("menu:item_first", "click:layout_photo_album", "click:Camera", "click:cover");
        assertEquals("com.selnotec.main.activity.PhotoPreviewActivity", screen());
        launcher.step("click:rl_selected");
        launcher.step("click:btn_send");
        standin.server.StandInServer disk = standin.server.StandInServer.ensureRunning();
        launcher.until("IMG_0100.png on my net disk", () -> disk.webDiskNamesIn("carol", "").contains("IMG_0100.png"), 20000);
        // (the disk is the stand-in's, shared by the tests of this class)
        assertTrue(standin.server.StandInServer.ensureRunning().webDiskNamesIn("carol", "").contains("IMG_0100.png"));
    }
    /**
     * Search: the net disk's search (its toolbar item) refuses an empty key; a part of a name finds
     * the file on my disk, and a key that matches nothing shows no result.
     */
    @Test
    public void searchFindsAFileByAPartOfItsName() throws Exception {
        standin.server.StandInServer.ensureRunning().putWebDiskFile("carol", "budget-2026.xlsx", "numbers");
        standin.server.StandInServer.ensureRunning().putWebDiskFile("carol", "notes.txt", "words");
        openNetdisk();
        launcher.until("budget-2026.xlsx", () -> texts(launcher.top.get().getWindow().getDecorView()).contains("budget-2026.xlsx"), 20000);
        launcher.step("menu:item_second");
        assertEquals("com.selnotec.main.activity.netdisk.NetdiskSearchActivity", screen());
        launcher.step("click:tv_search");
        assertEquals(launcher.string("empty_input"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        launcher.step("type:search_edit=budget", "click:tv_search");
        launcher.until("budget-2026.xlsx found", () -> texts(launcher.top.get().getWindow().getDecorView()).contains("budget-2026.xlsx") && !texts(launcher.top.get().getWindow().getDecorView()).contains("notes.txt"), 20000);
        String found = shown();
        assertTrue(found, found.contains("budget-2026.xlsx") && !found.contains("notes.txt"));
        launcher.step("type:search_edit=holiday", "click:tv_search");
        launcher.until("no_match_result", () -> texts(launcher.top.get().getWindow().getDecorView()).contains(launcher.string("no_match_result")) && !texts(launcher.top.get().getWindow().getDecorView()).contains("budget-2026.xlsx"), 20000);
        String none = shown();
        assertTrue(none, none.contains(launcher.string("no_match_result")) && !none.contains("budget-2026.xlsx"));
    }
    /** Video upload: a video of the device, picked in the video album and its video selection, goes to my net disk. */
    @Test
    public void uploadAVideoFromTheVideoAlbum() throws Exception {
        openNetdisk();
        putOnDevice("clip.mp4", new byte[2048], "Movies");
        launcher.step("menu:item_first", "click:layout_video");
        assertEquals("com.selnotec.main.activity.webdisk.FileSelectVideoAlbumActivity", screen());
        launcher.step("click:Movies");
        assertEquals("com.selnotec.main.activity.webdisk.FileSelectVideoSelectActivity", screen());
        assertTrue(shown().contains("clip.mp4"));
        launcher.step("click:checkbox_select_item");
        assertTrue(shown().contains(launcher.string("send") + "(1)"));
        launcher.step("menu:item_first");
        launcher.until("clip.mp4 uploaded", () -> texts(launcher.top.get().getWindow().getDecorView()).contains("Finished(1)") && texts(launcher.top.get().getWindow().getDecorView()).contains("clip.mp4"), 20000);
        assertTrue(standin.server.StandInServer.ensureRunning().webDiskNamesIn("carol", "").contains("clip.mp4"));
        String transfers = shown();
        assertTrue(transfers, transfers.contains("Finished(1)") && transfers.contains("clip.mp4"));
    }

    /**
     * Offline files in chat: bob sends alice a file (kept on the server's file store); she taps its
     * row in their chat, which opens the file screen, and downloads it there into her downloads.
     */
    @Test
    public void fileSentInAChatIsOpenedAndDownloaded() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.ensureRunning();
        String id = server.putChatFile("offer.txt", "price: 12 euro");
        try (standin.server.PeerClient bob = standin.server.PeerClient.logIn(server, "bob", "bob123")) {
            launcher.startLoggedIn("alice", "alice123");
            bob.sendWebFile(server.accounts().find("alice").uid, server.accounts().find("bob").uid, "offer.txt", 14, id);
            launcher.step("until:Bob");
        }
        // bob's chat, on top of the recent chats
        launcher.step("click:Bob", "until:offer.txt", "click:offer.txt");
        launcher.until("the file screen", () -> screen().equals("com.selnotec.main.activity.webdisk.FileActivity") && texts(launcher.top.get().getWindow().getDecorView()).contains("offer.txt\n14B\n"), 20000);
        assertEquals("com.selnotec.main.activity.webdisk.FileActivity", screen());
        String file = shown();
        assertTrue(file, file.contains("offer.txt\n14B\n"));
        launcher.step("until:rl_file_1", "click:rl_file_1");
        launcher.until("downloaded_state", () -> texts(launcher.top.get().getWindow().getDecorView()).contains(launcher.string("downloaded_state")), 20000);
        String after = shown();
        assertTrue(after, after.contains(launcher.string("downloaded_state")));
        assertEquals("price: 12 euro", downloaded("offer.txt"));
    }
}
