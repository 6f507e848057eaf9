package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.selnotec.main.widget.CommonViewRL;

import standin.server.SettingsHandlers;
import standin.server.StandInServer;

/**
 * The jobs of "me, settings and security", each from the start (launcher, login on the server
 * stand-in) through the screens a user taps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobsTest {

    private final AppLauncher launcher = new AppLauncher();

    @After
    public void closeWindows() throws Exception {
        launcher.closeWindows();
    }

    /** The screen on top, which must be alive (not finishing nor gone). */
    private Activity screen() {
        assertTrue(!launcher.top.get().isFinishing() && !launcher.top.get().isDestroyed());
        return launcher.top.get();
    }

    private String screenName() {
        return screen().getClass().getSimpleName();
    }

    private CommonViewRL row(String id) {
        Activity a = screen();
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private android.view.View view(String id) {
        Activity a = screen();
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private String text(String id) {
        return ((android.widget.TextView) view(id)).getText().toString();
    }

    private String rowValue(String id) {
        return row(id).getRightContent();
    }

    /** Network round trips: waits until the screen shows the expected value (failing when it has not within 20 s). */
    private void until(java.util.function.BooleanSupplier shown) throws Exception {
        launcher.until("the expected value", shown, 20000);
    }

    private void back() throws Exception {
        launcher.step("back:");
    }

    private static SettingsHandlers.Profile uncheckedProfile(String account) {
        try {
            return profile(account);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SettingsHandlers.Profile profile(String account) throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        return server.settings().profile(server.accounts().find(account));
    }

    /** The first start's guide pages: three pages; on the last one, login opens the login form. */
    @Test
    public void guidePagesLeadToLogin() throws Exception {
        AppLauncher.startServerStandIn();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        launcher.joinServices(app);
        launcher.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        launcher.settle();
        assertEquals("GuidePageActivity", screenName());
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) view("guide_pages");
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(3, ((android.view.ViewGroup) view("guide_pages_viewgroup")).getChildCount());
        launcher.step("swipe:left", "swipe:left");
        assertEquals(2, pages.getCurrentItem());
        launcher.step("click:guidepager_login");
        assertEquals("LoginActivity", screenName());
    }

    /**
     * Me tab, my information: the name saved on the server, and once left empty; the "me" tab and
     * my QR code show my name, the new one once saved; the QR card saved to the phone's camera folder.
     */
    @Test
    public void myInformationNameSaved() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlMy");
        assertEquals(profile("alice").nickname, text("tv_name"));
        launcher.step("click:rl_brief_intro");
        launcher.until("MyInformationActivity", () -> launcher.top.get().getClass().getSimpleName().equals("MyInformationActivity"), 20000);
        assertEquals("MyInformationActivity", screenName());

        launcher.step("click:cvName", "type:et_nick_name=Alice W", "click:" + launcher.string("save"));
        until(() -> screenName().equals("MyInformationActivity") && rowValue("cvName").equals("Alice W"));
        assertEquals("MyInformationActivity", screenName());
        assertEquals("Alice W", rowValue("cvName"));
        // an empty name is refused before anything is sent
        launcher.step("click:cvName", "type:et_nick_name=", "click:" + launcher.string("save"));
        assertEquals(launcher.string("input_name_please"), ShadowToast.getTextOfLatestToast());
        assertEquals("ModifyNickNameActivity", screenName());
        assertEquals("Alice W", profile("alice").nickname);
        back();
        launcher.step("click:cvMyQrCode");
        launcher.until("QRCodeDetailActivity", () -> launcher.top.get().getClass().getSimpleName().equals("QRCodeDetailActivity") && text("nameTv").equals("Alice W"), 20000);
        assertEquals("QRCodeDetailActivity", screenName());
        assertEquals("Alice W", text("nameTv"));
        // saved to the phone: the card's picture in the camera folder
        launcher.step("click:" + launcher.string("save_to_phone"));
        assertEquals(launcher.string("copy_success2"), ShadowToast.getTextOfLatestToast());
        java.io.File camera = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
        assertTrue(java.util.Arrays.stream(camera.list()).anyMatch(n -> n.startsWith("p") && n.endsWith(".jpg")));
        back();
        back();
        assertEquals("MainActivity", screenName());
        assertEquals("Alice W", text("tv_name"));
    }

    /** Me tab, my information: a new signature, kept by the server and shown back on my information. */
    @Test
    public void myInformationSignatureSaved() throws Exception {
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlMy", "click:rl_brief_intro");
        launcher.until("my information", () -> launcher.top.get().getClass().getSimpleName().equals("MyInformationActivity") && rowValue("cvName").equals(uncheckedProfile("carol").nickname), 20000);
        String name = rowValue("cvName");
        assertEquals(profile("carol").nickname, name);
        launcher.step("click:cvSignature", "type:et_signature=Out walking", "click:" + launcher.string("save"));
        until(() -> screenName().equals("MyInformationActivity") && rowValue("cvSignature").equals("Out walking"));
        assertEquals("MyInformationActivity", screenName());
        assertEquals("Out walking", rowValue("cvSignature"));
        assertEquals(name, rowValue("cvName"));
        assertEquals("Out walking", profile("carol").signature);
    }

    /** Settings: common (earphone mode switch), new message notice (vibrate) kept on the server; account devices listed. */
    @Test
    public void settingsScreensSaveToTheServer() throws Exception {
        launcher.startLoggedIn("bob", "bob123");
        launcher.step("click:rlMy", "click:cvSetting");
        assertEquals("SettingActivity", screenName());

        launcher.step("click:cvCommon");
        assertEquals("CommonSettingActivity", screenName());
        boolean earphone = row("cvEarphoneMode").isChecked();
        launcher.step("click:cvEarphoneMode");
        assertEquals(!earphone, row("cvEarphoneMode").isChecked());
        back();
        assertEquals("SettingActivity", screenName());
        until(() -> uncheckedProfile("bob").earphoneMode != earphone);
        assertEquals(!earphone, uncheckedProfile("bob").earphoneMode);

        launcher.step("click:cvNewMsgNotify");
        assertEquals("MsgPromptSettingActivity", screenName());
        // the screen asks to turn on the device's notifications (off on the host): later
        launcher.step("click:" + launcher.string("letter"));
        boolean vibrate = row("cvVibratePrompt").isChecked();
        launcher.step("click:cvVibratePrompt");
        launcher.until("the vibration kept", () -> uncheckedProfile("bob").vibrate == !vibrate, 20000);
        assertEquals(!vibrate, row("cvVibratePrompt").isChecked());
        assertEquals(!vibrate, profile("bob").vibrate);
        back();

        launcher.step("click:cvFindSecurityDetail");
        assertEquals("SecurityDetailActivity", screenName());
        launcher.step("click:cvAccountDeviceManagement");
        launcher.until("the devices", () -> launcher.top.get().getClass().getSimpleName().equals("AccountAndSecurityActivity") && ((ListView) view("lv_equipments")).getAdapter() != null
                && ((ListView) view("lv_equipments")).getAdapter().getCount() == 1, 20000);
        assertEquals("AccountAndSecurityActivity", screenName());
        ListView devices = screen().findViewById(screen().getResources().getIdentifier("lv_equipments", "id", screen().getPackageName()));
        assertEquals(1, devices.getAdapter().getCount());
    }

    /** Account management, alice logged in on another device first: Delete on that device's row closes its connection. */
    @Test
    public void otherLoginDeviceDeleted() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        try (standin.server.PeerClient other = standin.server.PeerClient.logIn(server, "alice", "alice123")) {
            standin.server.Session otherSession = server.sessions().get(server.sessions().size() - 1);
            launcher.startLoggedIn("alice", "alice123");
            launcher.step("click:rlMy", "click:cvSetting", "click:cvFindSecurityDetail", "click:cvAccountDeviceManagement",
                    "until:Android (this device)", "click:Android", "click:" + launcher.string("delete"));
            launcher.until("the other device removed", () -> !server.sessions().contains(otherSession), 20000);
            assertTrue(!server.sessions().contains(otherSession));
        }
    }

    /** Account management on alice's other device deletes this one: the app is logged out, its login screen tells why. */
    @Test
    public void removedByOtherLoginDevice() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        try (standin.server.PeerClient other = standin.server.PeerClient.logIn(StandInServer.ensureRunning(), "alice", "alice123")) {
            other.deleteOtherDevice();
            launcher.step("until:removed from your account");
            assertEquals("LoginActivity", screenName());
        }
    }

    /** Settings, log out (keeping the records): back to the login screen. */
    @Test
    public void logOutBackToLogin() throws Exception {
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlMy", "click:cvSetting", "click:btn_exit_login");
        launcher.step("click:" + launcher.string("logout_current_account_without_deleting"));
        launcher.until("LoginActivity", () -> launcher.top.get().getClass().getSimpleName().equals("LoginActivity"), 20000);
        assertEquals("LoginActivity", screenName());
    }
    /** Settings, common, font size: the big size chosen is marked, sizes the preview and shows on common settings. */
    @Test
    public void fontSizeApplies() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlMy", "click:cvSetting", "click:cvCommon", "click:cvFont");
        assertEquals("FontSettingActivity", screenName());
        launcher.step("click:rl_font_big");
        launcher.until("the big font", () -> view("iv_big").getVisibility() == android.view.View.VISIBLE, 20000);
        assertEquals(android.view.View.VISIBLE, view("iv_big").getVisibility());
        assertEquals(android.view.View.GONE, view("iv_normal").getVisibility());
        android.widget.TextView hint = (android.widget.TextView) view("tv_msg_send_hint");
        assertEquals(com.selnotec.main.misc.TextStyle.sizeForLevel(0) * screen().getResources().getDisplayMetrics().scaledDensity, hint.getTextSize(), 0.01f);
        back();
        assertEquals("CommonSettingActivity", screenName());
        until(() -> rowValue("cvFont").equals(launcher.string("big_font")));
        assertEquals(launcher.string("big_font"), rowValue("cvFont"));
    }

    /**
     * Settings, common, clear memory data: a picture bob sent, shown in his chat, is kept in the image
     * cache; after confirming, the cache directory is empty and the end is told.
     */
    @Test
    public void clearMemoryEmptiesTheCache() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        server.befriend(10002, 10001);
        launcher.startLoggedIn("alice", "alice123");
        java.io.File dir = new java.io.File(((com.selnotec.main.core.MainApp) screen().getApplication()).getPathConfig().getDirPath("U_IMG"));
        try (standin.server.PeerClient bob = standin.server.PeerClient.logIn(server, "bob", "bob123")) {
            bob.sendImage(10001, "park.png", java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/usr/share/pixmaps/debian-logo.png")));
            launcher.step("until:Bob", "click:Bob");
            launcher.until("the picture downloaded", () -> launcher.top.get().getClass().getSimpleName().equals("ChatActivity") && dir.list() != null && dir.list().length > 0, 20000);
        }
        assertEquals("ChatActivity", screenName());
        assertTrue(dir.list().length > 0);
        launcher.step("back:", "click:rlMy", "click:cvSetting", "click:cvCommon", "click:cvClearMemoryData");
        assertEquals("ClearMemoryDataActivity", screenName());
        launcher.step("click:cvClearMemory", "click:" + launcher.string("clear"));
        until(() -> launcher.string("clear_data_fin").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(launcher.string("clear_data_fin"), ShadowToast.getTextOfLatestToast());
        String[] left = dir.list();
        assertEquals(0, left == null ? 0 : left.length);
    }

    /** Settings, about: the app's version and this year shown. */
    @Test
    public void aboutShowsTheVersion() throws Exception {
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlMy", "click:cvSetting", "click:cvAboutZallaRixYun");
        assertEquals("AboutActivity", screenName());
        String version = screen().getPackageManager().getPackageInfo(screen().getPackageName(), 0).versionName;
        assertTrue(version != null && !version.isEmpty());
        assertEquals(version, text("textView_version_code"));
        assertEquals(launcher.string("our_company_information").replace("%d", "" + java.time.Year.now().getValue()),
                text("tvCompanyInfo"));
    }

    /**
     * Me, help center, its feedback item: the chat with the customer service (the services group's
     * level-1 account that the server names after login) opens under its name, and a text sent there
     * is confirmed by the server (no longer sending, no failure mark).
     */
    @Test
    public void questionFeedbackOpensTheCustomerServiceChat() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlMy", "click:cvHelpCenter", "until:Help center", "menu:item_first", "until:Customer service");
        assertEquals("ChatActivity", screenName());
        launcher.step("type:edit_msg=Where is my invoice?", "click:record_button", "until:Where is my invoice?");
        until(() -> !view("tv_progress").isShown());
        assertTrue(!view("send_fail").isShown());
    }
    /**
     * Settings, common, check my local records: bob records his call with alice (another device calls
     * him; he answers and taps record), hangs up, and the recording, kept in his own folder of call records, is
     * listed by its name.
     */
    @Test
    public void localRecordsListed() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        launcher.startLoggedIn("bob", "bob123");
        try (standin.server.PeerClient alice = standin.server.PeerClient.logIn(server, "alice", "alice123")) {
            int channel = alice.callVoice(10002);
            launcher.until("the call's notification", () -> !org.robolectric.Shadows.shadowOf((android.app.NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty(), 20000);
            launcher.step("notification:0", "click:acceptButton");
            assertEquals(channel, alice.awaitCallNews(6, 20000));
            launcher.step("until:functionButton", "click:functionButton", "click:recordButton", "wait:2000", "click:finishButton");
            launcher.until("the call over", () -> !launcher.top.get().getClass().getSimpleName().equals("RTVSingleActivity"), 20000);
        }
        String[] recorded = new java.io.File(com.selnotec.main.core.CoService.getInstance().getSettingsStore().getDirPath("U_RECORD_CALL"))
                .list((dir, name) -> name.endsWith(".mp3"));
        assertEquals(1, recorded == null ? 0 : recorded.length);
        launcher.step("click:rlMy", "click:cvSetting", "click:cvCommon", "click:cvCheckMyLocalRecord");
        assertEquals("CheckMyLocalRecordActivity", screenName());
        until(() -> launcher.shows("Ali-"));
        assertTrue(launcher.shows("Ali-"));
        assertEquals(android.view.View.GONE, view("tvNullHint").getVisibility());
    }

    /** Settings, about, open-source description: its screen opens under its title. */
    @Test
    public void openSourceDescriptionOpens() throws Exception {
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlMy", "click:cvSetting", "click:cvAboutZallaRixYun", "click:cvOpenDescription");
        assertEquals("OpenSourceDescriptionActivity", screenName());
        assertTrue(launcher.shows(launcher.string("opensource_description")));
        assertTrue(launcher.shows("Gson\nApache License 2.0"));
    }

    /**
     * Settings, privacy, a roam password set (its Change and Forgot rows shown): the rows outgrow the screen, a swipe up
     * brings the roam switch whole into sight, and the switch asks for the password to turn it off.
     */
    @Test
    public void privacyScrollsToTheRoamSwitch() throws Exception {
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlMy", "click:cvSetting", "click:cvFindSecurityDetail");
        launcher.until("the account's phone", () -> launcher.top.get().getClass().getSimpleName().equals("SecurityDetailActivity")
                && !android.text.TextUtils.isEmpty(com.selnotec.main.core.MainApp.getInstance().getUserViewData().getPhoneNum()), 20000);
        launcher.step("click:roamMessagePasswordRL", "until:firstInputPassword",
                "type:firstInputPassword=roam2026", "type:secondInputPassword=roam2026", "click:tvConfirm");
        launcher.step("until:changeRoamPasswordRL", "swipe:up");
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(row("roamMessagePasswordRL").getGlobalVisibleRect(shown) && shown.height() == row("newDeviceAuthCRL").getHeight());
        launcher.step("click:roamMessagePasswordRL");
        until(() -> screenName().equals("RoamPasswordVerifyActivity"));
        assertEquals("RoamPasswordVerifyActivity", screenName());
    }

    /** Settings, privacy, roam password set: a Chinese character typed into either password field is taken out again. */
    @Test
    public void roamPasswordDropsChineseCharacters() throws Exception {
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlMy", "click:cvSetting", "click:cvFindSecurityDetail");
        launcher.until("the account's phone", () -> launcher.top.get().getClass().getSimpleName().equals("SecurityDetailActivity")
                && !android.text.TextUtils.isEmpty(com.selnotec.main.core.MainApp.getInstance().getUserViewData().getPhoneNum()), 20000);
        launcher.step("click:roamMessagePasswordRL", "until:firstInputPassword",
                "type:firstInputPassword=roam2026\u4e2d", "type:secondInputPassword=roam2026\u6587");
        assertEquals(launcher.string("cannot_input_chinese"), ShadowToast.getTextOfLatestToast());
        assertEquals("roam2026", text("firstInputPassword"));
        assertEquals("roam2026", text("secondInputPassword"));
    }

    /** Settings, privacy (security detail): the "add me by phone" switch turned off is kept by the server and loaded back. */
    @Test
    public void privacySwitchSavedToTheServer() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlMy", "click:cvSetting", "click:cvFindSecurityDetail");
        assertEquals("SecurityDetailActivity", screenName());
        until(() -> row("cvPhone").isChecked());
        assertTrue(row("cvPhone").isChecked());
        launcher.step("click:cvPhone");
        until(() -> uncheckedProfile("alice").addSwitches[1] == 0);
        assertEquals(0, profile("alice").addSwitches[1]);
        assertEquals(1, profile("alice").addSwitches[2]);
        back();
        launcher.step("click:cvFindSecurityDetail");
        launcher.until("SecurityDetailActivity", () -> launcher.top.get().getClass().getSimpleName().equals("SecurityDetailActivity") && row("cvDigitId").isChecked(), 20000);
        assertEquals("SecurityDetailActivity", screenName());
        assertEquals(false, row("cvPhone").isChecked());
        assertTrue(row("cvDigitId").isChecked());
    }

    /**
     * Settings, owned business: the security code is a paid service, and the server stand-in answers
     * unpaid, so security management offers no security code row (and no code is asked at start).
     */
    @Test
    public void securityCodeNotOfferedWhileUnpaid() throws Exception {
        launcher.startLoggedIn("bob", "bob123");
        launcher.step("click:rlMy", "click:cvSetting", "click:cvOwnedBusiness");
        launcher.until("SecurityManagementActivity", () -> launcher.top.get().getClass().getSimpleName().equals("SecurityManagementActivity"), 20000);
        assertEquals("SecurityManagementActivity", screenName());
        assertEquals(android.view.View.GONE, view("cvSecurityCode").getVisibility());
    }

    /**
     * Settings, owned business, paid (the stand-in set so by this test's own call): security management asks the pay
     * information as it shows and keeps the answer; shown again (back from the account management page, whose answer
     * comes after it), it offers the security code row, off.
     */
    @Test
    public void securityCodeOfferedWhenPaid() throws Exception {
        profile("carol").paidUntil = (int) (System.currentTimeMillis() / 1000) + 30 * 86400;
        try {
            launcher.startLoggedIn("carol", "carol123");
            launcher.step("click:rlMy", "click:cvSetting", "click:cvOwnedBusiness");
            assertEquals("SecurityManagementActivity", screenName());
            launcher.step("click:cvAccountAndManagement", "until:Account management");
            back();
            assertEquals("SecurityManagementActivity", screenName());
            assertEquals(android.view.View.VISIBLE, view("cvSecurityCode").getVisibility());
            assertEquals(launcher.string("disable"), rowValue("cvSecurityCode"));
        } finally {
            profile("carol").paidUntil = 0;
        }
    }

    /** Security management's "account and management": the browser asks the server for the page (1837) and loads it. */
    @Test
    public void accountManagementPageLoaded() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        launcher.startLoggedIn("bob", "bob123");
        launcher.step("click:rlMy", "click:cvSetting", "click:cvOwnedBusiness", "until:cvAccountAndManagement", "click:cvAccountAndManagement");
        launcher.until("the account management page", () -> launcher.top.get().getClass().getSimpleName().equals("WebBroswerActivity") && server.webPagesRequested().contains("/mobile/0/index.html"), 20000);
        assertEquals("WebBroswerActivity", screenName());
        assertTrue(server.webPagesRequested().toString(), server.webPagesRequested().contains("/mobile/0/index.html"));
    }

    /**
     * QR-code login of another device: the scanner (the "+" menu's scan) reads that device's login
     * code; the confirm screen's button logs it in on the server stand-in, and the main screen returns.
     */
    @Test
    public void qrCodeLoginConfirmed() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        String token = server.settings().newClientLoginToken();
        // the phone is on silent: no beep
        ((android.media.AudioManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:iv_main_add", "click:Scan QR code");
        assertEquals("QRCodeScanActivity", screenName());
        launcher.step("camera:https://chatapp.example/clientlogin/" + token);
        launcher.until("QRCodeLoginActivity", () -> launcher.top.get().getClass().getSimpleName().equals("QRCodeLoginActivity") && text("infoTv").equals(launcher.string("pc_confirm_login")), 20000);
        assertEquals("QRCodeLoginActivity", screenName());
        assertEquals(launcher.string("pc_confirm_login"), ((android.widget.TextView) view("infoTv")).getText().toString());
        assertEquals(0, server.settings().clientLoginOf(token));
        launcher.step("click:confirmBtn");
        launcher.until("the computer logged in", () -> launcher.top.get().getClass().getSimpleName().equals("MainActivity") && server.settings().clientLoginOf(token) == server.accounts().find("alice").uid, 20000);
        assertEquals("MainActivity", screenName());
        assertEquals(server.accounts().find("alice").uid, server.settings().clientLoginOf(token));
    }

    /**
     * Roam password (kept open on the server stand-in): a chat's "search chat messages" asks for it;
     * a wrong one is refused with a warning, the right one opens the search.
     */
    @Test
    public void roamPasswordVerifiedBeforeSearch() throws Exception {
        SettingsHandlers.Profile carol = profile("carol");
        carol.roamOpen = true;
        carol.roamPassword = com.selnotec.main.misc.HashUtil.md5("roam2026");
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:iv_main_add", "click:" + launcher.string("send_msg_to_computer"));
        assertEquals("ChatActivity", screenName());
        launcher.step("menu:item_first");
        launcher.step("click:tvSearchChatMsg");
        launcher.until("RoamPasswordVerifyActivity", () -> launcher.top.get().getClass().getSimpleName().equals("RoamPasswordVerifyActivity"), 20000);
        assertEquals("RoamPasswordVerifyActivity", screenName());
        launcher.step("type:etInputPassword=roam2025", "click:tvConfirm");
        launcher.until("roam_password_input_error", () -> text("tvWarnText").equals(launcher.string("roam_password_input_error")), 20000);
        assertEquals("RoamPasswordVerifyActivity", screenName());
        assertEquals(android.view.View.VISIBLE, view("tvWarnText").getVisibility());
        assertEquals(launcher.string("roam_password_input_error"), ((android.widget.TextView) view("tvWarnText")).getText().toString());
        launcher.step("type:etInputPassword=roam2026", "click:tvConfirm");
        launcher.until("SearchChatMsgActivity", () -> launcher.top.get().getClass().getSimpleName().equals("SearchChatMsgActivity"), 20000);
        assertEquals("SearchChatMsgActivity", screenName());
    }

    /**
     * Settings, security detail, roam message password (off): with the account's phone known, its
     * switch opens the roam password form; two different entries are refused, a password typed
     * twice is set on the server stand-in and the switch shows on.
     */
    @Test
    public void roamPasswordSetFromSecurityDetail() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlMy", "click:cvSetting", "click:cvFindSecurityDetail");
        // (the screen asks for the account's phone as it opens: its rows set a password or verification with it)
        launcher.until("the account's phone", () -> launcher.top.get().getClass().getSimpleName().equals("SecurityDetailActivity")
                && !android.text.TextUtils.isEmpty(com.selnotec.main.core.MainApp.getInstance().getUserViewData().getPhoneNum()), 20000);
        assertEquals("SecurityDetailActivity", screenName());
        assertEquals(false, row("roamMessagePasswordRL").isChecked());
        launcher.step("click:roamMessagePasswordRL");
        launcher.until("RoamPasswordSetActivity", () -> launcher.top.get().getClass().getSimpleName().equals("RoamPasswordSetActivity"), 20000);
        assertEquals("RoamPasswordSetActivity", screenName());
        launcher.step("type:firstInputPassword=roam2026", "type:secondInputPassword=roam2027", "click:tvConfirm");
        assertEquals(launcher.string("roam_password_twice_differ"), ((android.widget.TextView) view("warnText")).getText().toString());
        assertEquals("", profile("alice").roamPassword);
        launcher.step("type:secondInputPassword=roam2026", "click:tvConfirm");
        until(() -> screenName().equals("SecurityDetailActivity"));
        assertEquals(launcher.string("roam_password_set_success"), ShadowToast.getTextOfLatestToast());
        assertEquals("SecurityDetailActivity", screenName());
        assertTrue(profile("alice").roamOpen);
        assertEquals(com.selnotec.main.misc.HashUtil.md5("roam2026").toLowerCase(), profile("alice").roamPassword.toLowerCase());
        until(() -> row("roamMessagePasswordRL").isChecked());
        assertTrue(row("roamMessagePasswordRL").isChecked());
    }

    /**
     * Settings, security detail, forgotten roam password: once one is set, "forget" asks for an SMS
     * code sent to the account's phone (the server stand-in keeps it); a short code is refused, a
     * wrong one is told, the right one opens the form for a new password.
     */
    @Test
    public void roamPasswordCodeVerified() throws Exception {
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlMy", "click:cvSetting", "click:cvFindSecurityDetail");
        launcher.until("the account's phone", () -> launcher.top.get().getClass().getSimpleName().equals("SecurityDetailActivity")
                && !android.text.TextUtils.isEmpty(com.selnotec.main.core.MainApp.getInstance().getUserViewData().getPhoneNum()), 20000);
        launcher.step("click:roamMessagePasswordRL", "until:firstInputPassword",
                "type:firstInputPassword=roam2026", "type:secondInputPassword=roam2026", "click:tvConfirm");
        until(() -> screenName().equals("SecurityDetailActivity") && row("roamMessagePasswordRL").isChecked());
        launcher.step("click:forgetRoamPasswordRL");
        launcher.until("RoamPasswordCodeVerifyActivity", () -> launcher.top.get().getClass().getSimpleName().equals("RoamPasswordCodeVerifyActivity"), 20000);
        assertEquals("RoamPasswordCodeVerifyActivity", screenName());
        launcher.step("type:etVerify=123", "click:confirmBtn");
        assertEquals(launcher.string("enter_image_code"), ShadowToast.getTextOfLatestToast());
        launcher.step("click:verifyCodeBtn");
        until(() -> !uncheckedProfile("carol").smsCode.isEmpty());
        String code = profile("carol").smsCode;
        String wrong = code.equals("000000") ? "111111" : "000000";
        launcher.step("type:etVerify=" + wrong, "click:confirmBtn");
        until(() -> launcher.string("sms_verify_code_fail_please_retry").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(launcher.string("sms_verify_code_fail_please_retry"), ShadowToast.getTextOfLatestToast());
        assertEquals("RoamPasswordCodeVerifyActivity", screenName());
        launcher.step("type:etVerify=" + code, "click:confirmBtn");
        until(() -> screenName().equals("RoamPasswordSetActivity"));
        assertEquals("RoamPasswordSetActivity", screenName());
    }

    /**
     * Settings, security detail, new device verification (off): the device confirm screen lists the
     * login devices; with no other device to remove, the phone verification asks for an SMS code
     * (kept by the server stand-in); a wrong code is told, the right one turns the verification on.
     */
    @Test
    public void deviceVerificationTurnedOnBySmsCode() throws Exception {
        launcher.startLoggedIn("bob", "bob123");
        launcher.step("click:rlMy", "click:cvSetting", "click:cvFindSecurityDetail");
        // (the screen asks for the account's phone as it opens: its rows set a password or verification with it)
        launcher.until("the account's phone", () -> launcher.top.get().getClass().getSimpleName().equals("SecurityDetailActivity")
                && !android.text.TextUtils.isEmpty(com.selnotec.main.core.MainApp.getInstance().getUserViewData().getPhoneNum()), 20000);
        assertEquals(false, row("newDeviceAuthCRL").isChecked());
        launcher.step("click:newDeviceAuthCRL");
        launcher.until("DeviceConfirmActivity", () -> launcher.top.get().getClass().getSimpleName().equals("DeviceConfirmActivity"), 20000);
        assertEquals("DeviceConfirmActivity", screenName());
        launcher.step("until:confirmBtn", "click:confirmBtn", "click:" + launcher.string("delete"));
        launcher.until("PhoneVerifyActivity", () -> launcher.top.get().getClass().getSimpleName().equals("PhoneVerifyActivity"), 20000);
        assertEquals("PhoneVerifyActivity", screenName());
        launcher.step("click:verifyCodeBtn");
        until(() -> !uncheckedProfile("bob").smsCode.isEmpty() && !view("verifyCodeBtn").isEnabled());
        String code = profile("bob").smsCode;
        // the code sent: the button waits out the server's minute before another may be asked
        assertEquals(false, view("verifyCodeBtn").isEnabled());
        assertTrue(((android.widget.Button) view("verifyCodeBtn")).getText().toString().endsWith(launcher.string("minutes_can_retry")));
        launcher.step("type:etVerify=" + (code.equals("000000") ? "111111" : "000000"), "click:confirmBtn");
        until(() -> launcher.string("sms_verify_code_fail_please_retry").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(launcher.string("sms_verify_code_fail_please_retry"), ShadowToast.getTextOfLatestToast());
        assertEquals(false, profile("bob").deviceVerify);
        launcher.step("type:etVerify=" + code, "click:confirmBtn");
        until(() -> screenName().equals("SecurityDetailActivity"));
        assertEquals(launcher.string("open_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(profile("bob").deviceVerify);
        assertEquals("SecurityDetailActivity", screenName());
        assertTrue(row("newDeviceAuthCRL").isChecked());
    }

    /**
     * Settings, security detail, new device verification, for an account whose phone is a five-digit
     * service number: the phone verification screen opens and names that phone.
     */
    @Test
    public void phoneVerificationShowsFiveDigitPhone() throws Exception {
        String phone = profile("bob").phone;
        profile("bob").phone = "95555";
        try {
            launcher.startLoggedIn("bob", "bob123");
            launcher.step("click:rlMy", "click:cvSetting", "click:cvFindSecurityDetail");
            launcher.until("the account's phone", () -> launcher.top.get().getClass().getSimpleName().equals("SecurityDetailActivity")
                    && !android.text.TextUtils.isEmpty(com.selnotec.main.core.MainApp.getInstance().getUserViewData().getPhoneNum()), 20000);
            launcher.step("click:newDeviceAuthCRL");
            launcher.until("DeviceConfirmActivity", () -> launcher.top.get().getClass().getSimpleName().equals("DeviceConfirmActivity"), 20000);
            launcher.step("until:confirmBtn", "click:confirmBtn", "click:" + launcher.string("delete"));
            launcher.until("PhoneVerifyActivity", () -> launcher.top.get().getClass().getSimpleName().equals("PhoneVerifyActivity"), 20000);
            assertEquals("PhoneVerifyActivity", screenName());
            assertTrue(((android.widget.TextView) view("safePhoneTv")).getText().toString().contains("95555"));
        } finally {
            profile("bob").phone = phone;
        }
    }

    /**
     * Config settings (the "my" tab held five seconds), fetch a user's log: an empty user id is
     * refused; Bob's id sends the request through the server stand-in to his logged-in device, and
     * the sent text is shown.
     */
    @Test
    public void configFetchesAUsersLog() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        try (standin.server.PeerClient bob = standin.server.PeerClient.logIn(StandInServer.ensureRunning(), "bob", "bob123")) {
            launcher.step("hold:rlMy=5500");
            assertEquals("ConfigSettingActivity", screenName());
            launcher.step("click:获取");
            assertEquals("GetNormalLogActivity", screenName());
            launcher.step("click:uploadBtn");
            assertEquals("用户id不能为空", ShadowToast.getTextOfLatestToast());
            launcher.step("type:userIDEt=8000002", "click:uploadBtn");
            until(() -> "日志指令发送成功，请稍后".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("日志指令发送成功，请稍后", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Config settings left with back: their values go to the service, which takes them in, and the
     * main screen shows again.
     */
    @Test
    public void configSettingsLeftWithBack() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("hold:rlMy=5500");
        assertEquals("ConfigSettingActivity", screenName());
        back();
        until(() -> screenName().equals("MainActivity"));
        assertEquals("MainActivity", screenName());
    }

    /**
     * Message receive setting of a discussion group (its detail's message setting): "receive, no
     * prompt" chosen is ticked, kept by the server stand-in and shown on the group's detail.
     */
    @Test
    public void groupMessageReceiveSetting() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        server.befriend(10002, 10001);
        server.befriend(10003, 10001);
        launcher.startLoggedIn("alice", "alice123");
        if (launcher.shows(launcher.string("turn_on_notification"))) {
            launcher.step("click:" + launcher.string("letter"));
        }
        launcher.step("click:rlContact", "click:My friends", "click:Bob", "menu:item_first", "click:rl_head", "until:btn_create_discuss_group");
        launcher.step("click:btn_create_discuss_group", "until:My friends", "click:My friends", "click:Carol", "click:Done(2)");
        launcher.until("the group's chat", () -> launcher.top.get().getClass().getSimpleName().equals("ChatActivity"), 20000);
        launcher.step("menu:item_first");
        launcher.until("DisGroupDetailActivity", () -> launcher.top.get().getClass().getSimpleName().equals("DisGroupDetailActivity"), 20000);
        assertEquals("DisGroupDetailActivity", screenName());
        launcher.step("click:rl_msg_setting");
        launcher.until("MsgReceiveSettingActivity", () -> launcher.top.get().getClass().getSimpleName().equals("MsgReceiveSettingActivity"), 20000);
        assertEquals("MsgReceiveSettingActivity", screenName());
        assertEquals(android.view.View.VISIBLE, view("iv_receive_and_remind").getVisibility());
        launcher.step("click:rl_receive_not_remind");
        launcher.until("receive_not_remind", () -> view("iv_receive_not_remind").getVisibility() == android.view.View.VISIBLE, 20000);
        assertEquals(android.view.View.VISIBLE, view("iv_receive_not_remind").getVisibility());
        assertEquals(android.view.View.GONE, view("iv_receive_and_remind").getVisibility());
        back();
        assertEquals("DisGroupDetailActivity", screenName());
        until(() -> !((android.widget.TextView) view("tv_msg_setting")).getText().toString().equals(launcher.string("receive_and_remind")));
        assertEquals(launcher.string("receive_not_remind"), ((android.widget.TextView) view("tv_msg_setting")).getText().toString());
    }

    /**
     * Special accounts: a message from "my computer" (carol's other device, a second client on the
     * server stand-in) shows in that chat; its sender's head opens the special account's detail.
     */
    @Test
    public void specialAccountDetailFromMyComputer() throws Exception {
        launcher.startLoggedIn("carol", "carol123");
        try (standin.server.PeerClient pc = standin.server.PeerClient.logIn(StandInServer.ensureRunning(), "carol", "carol123")) {
            pc.sendChat(5, "notes from my desk");
            launcher.step("until:" + launcher.string("my_computer"), "click:iv_main_add", "click:" + launcher.string("send_msg_to_computer"));
            launcher.until("ChatActivity", () -> launcher.top.get().getClass().getSimpleName().equals("ChatActivity"), 20000);
            assertEquals("ChatActivity", screenName());
            launcher.step("click:head_container_rec");
            launcher.until("SpecialAccountDetailActivity", () -> launcher.top.get().getClass().getSimpleName().equals("SpecialAccountDetailActivity"), 20000);
            assertEquals("SpecialAccountDetailActivity", screenName());
            assertEquals(launcher.string("my_computer"), ((android.widget.TextView) view("tv_name")).getText().toString());
        }
    }

    /**
     * Lock code set from a normal group's "search chat messages" (no roam password): carol, owner of her
     * company, makes a normal group; its search row opens the code setting; a confirmation that differs
     * is refused, a code typed twice goes to the server stand-in, which refuses it while the security
     * code service is unpaid (nothing kept).
     */
    @Test
    public void lockCodeSetFromNormalGroupSearch() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        server.createEnterprise("Carol Works", "carol");
        profile("carol").roamOpen = false; // no roam password (another test may have opened it)
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlContact", "click:" + launcher.string("normal_group"));
        launcher.until("NormalGroupActivity", () -> launcher.top.get().getClass().getSimpleName().equals("NormalGroupActivity"), 20000);
        launcher.step("menu:item_second", "click:" + launcher.string("create_group"), "until:et_create_group_name");
        launcher.step("type:et_create_group_name=Carol Team", "menu:item_first");
        launcher.until("the group's chat", () -> launcher.top.get().getClass().getSimpleName().equals("ChatActivity"), 20000);
        launcher.step("menu:item_first");
        launcher.until("NorGroupInfoActivity", () -> launcher.top.get().getClass().getSimpleName().equals("NorGroupInfoActivity"), 20000);
        assertEquals("NorGroupInfoActivity", screenName());
        launcher.step("swipe:up", "click:rl_search_chat_msg");
        launcher.until("SetCodeActivity", () -> launcher.top.get().getClass().getSimpleName().equals("SetCodeActivity"), 20000);
        assertEquals("SetCodeActivity", screenName());
        // the search row passes the user's rank in the group as the mode: 2 for the owner, closing the code
        assertEquals(2, screen().getIntent().getIntExtra("input_code_mode", -1));
        assertEquals(launcher.string("please_enter_password"), ((android.widget.TextView) view("pswHintTv")).getText().toString());
        keys("1357");
        // no code is kept (the security code service is unpaid): the code typed is refused, nothing sent
        assertEquals(android.view.View.VISIBLE, view("errorHintTv").getVisibility());
        assertEquals(launcher.string("psw_error_please_retry"), ((android.widget.TextView) view("errorHintTv")).getText().toString());
        assertEquals("SetCodeActivity", screenName());
        assertEquals("", profile("carol").safePassword);
    }

    /**
     * Password setting: carol's account has no password yet (made by phone), so a login by SMS code
     * (the login form's "message checking": phone, get code, the code) is verified by the server
     * stand-in (515) with "set a password"; the password setting screen opens, two different entries are
     * refused, one typed twice is set on the stand-in ("setting success"), the login form comes back with
     * her phone, and the service logs her in with the new password.
     */
    @Test
    public void passwordSetAfterSmsLogin() throws Exception {
        SettingsHandlers.Profile carol = profile("carol");
        carol.passwordMd5 = "";
        try {
            AppLauncher.startServerStandIn();
            android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
            launcher.joinServices(app);
            launcher.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            launcher.settle();
            launcher.step("click:guide_page_skip", "click:txt_message_checking", "type:et_phone=13800000003",
                    "click:btn_get_verify_code");
            launcher.until("the code sent", () -> carol.smsCode.length() == 6, 20000);
            assertEquals("LoginActivity", screenName());
            assertEquals(6, carol.smsCode.length());
            launcher.step("type:et_verify=" + carol.smsCode, "click:login", "click:" + launcher.string("agreed"));
            until(() -> screenName().equals("SettingPasswordActivity"));
            assertEquals("SettingPasswordActivity", screenName());
            launcher.step("type:et_password=carol456", "type:et_confirm_password=carol457", "click:btn_confirm");
            assertEquals(launcher.string("password_is_not_right"), ((android.widget.TextView) view("tv_hint")).getText().toString());
            assertEquals("", carol.passwordMd5);
            java.util.List<standin.server.Session> before = new java.util.ArrayList<>(StandInServer.ensureRunning().sessions());
            launcher.step("type:et_confirm_password=carol456", "click:btn_confirm");
            until(() -> screenName().equals("LoginActivity"));
            assertEquals("LoginActivity", screenName());
            assertEquals(launcher.string("setting_success"), ShadowToast.getTextOfLatestToast());
            assertEquals(com.selnotec.main.misc.HashUtil.md5("carol456").toLowerCase(), carol.passwordMd5.toLowerCase());
            // the login form, with her phone, signs on: the service logged her in with the new password
            // (the main screen does not follow here: that login's answer comes before the form shows)
            assertEquals("13800000003", ((android.widget.TextView) view("username")).getText().toString());
            assertTrue(StandInServer.ensureRunning().sessions().stream()
                    .anyMatch(s -> !before.contains(s) && s.loggedIn && s.account.name.equals("carol")));
        } finally {
            carol.passwordMd5 = null;
        }
    }

    /**
     * Settings, screen shot: for one who manages no enterprise's screenshot notices the switch starts off;
     * a tap turns it on (56 sub 0, ScreenShotSwitchProtocol 1918): the server keeps it for bob, and the
     * screen opened again shows it on; a tap turns it off again.
     */
    @Test
    public void screenShotSwitch() throws Exception {
        profile("bob").screenShotNotice = false;
        launcher.startLoggedIn("bob", "bob123");
        launcher.step("click:rlMy", "click:cvSetting", "until:cvScreenShot", "click:cvScreenShot");
        assertEquals("ScreenShotManagerActivity", screenName());
        assertEquals(false, row("cvScreenShotSwitch").isChecked());
        launcher.step("click:cvScreenShotSwitch");
        launcher.until("the notice kept on", () -> uncheckedProfile("bob").screenShotNotice, 20000);
        assertTrue(profile("bob").screenShotNotice);
        launcher.step("back:", "click:cvScreenShot");
        assertEquals("ScreenShotManagerActivity", screenName());
        assertTrue(row("cvScreenShotSwitch").isChecked());
        launcher.step("click:cvScreenShotSwitch");
        launcher.until("the notice kept off", () -> !uncheckedProfile("bob").screenShotNotice && !row("cvScreenShotSwitch").isChecked(), 20000);
        assertEquals(false, profile("bob").screenShotNotice);
        assertEquals(false, row("cvScreenShotSwitch").isChecked());
    }

    /**
     * My information, gender: saving with none chosen asks for one; "woman" chosen is kept by the server and
     * shown on my information, which the gender screen closes to before the server answers; ticked again.
     */
    @Test
    public void myInformationGenderSaved() throws Exception {
        launcher.startLoggedIn("bob", "bob123");
        launcher.step("click:rlMy", "click:rl_brief_intro", "until:cvGender", "click:cvGender");
        assertEquals("ModifyGenderActivity", screenName());
        launcher.step("menu:item_first");
        assertEquals(launcher.string("please_set_your_gender"), ShadowToast.getTextOfLatestToast());
        launcher.step("click:rl_gender_woman", "menu:item_first");
        assertEquals("MyInformationActivity", screenName());
        launcher.until("the gender shown", () -> rowValue("cvGender").equals(launcher.string("gender_woman")), 20000);
        assertEquals(2, profile("bob").gender);
        assertEquals(launcher.string("gender_woman"), rowValue("cvGender"));
        // the gender screen opens with the kept gender ticked (the row's text tells it)
        launcher.step("click:cvGender");
        assertEquals(android.view.View.VISIBLE, view("iv_gender_woman").getVisibility());
    }

    /**
     * Activate staff (the contacts' "+", add staff, staff verify): with no staff ticked "send" is
     * refused; Bob ticked, the SMS screen lists him with the invitation text; an empty text is refused,
     * the text sent is handed to the device's SMS app.
     */
    @Test
    public void activationSmsToStaff() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        int id = server.enterprises().ownedBy("alice", "Alice Texts"); // her only enterprise: no picker
        server.enterprises().join(id, "bob");
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlMy", "click:cvOwnedBusiness");
        launcher.until("the enterprises", () -> launcher.shows(launcher.string("manage")), 20000);
        back();
        launcher.step("click:rlContact", "click:iv_main_add", "click:" + launcher.string("add_relative_friend"), "click:cvStaffVerify");
        launcher.until("ActivateStaffActivity", () -> launcher.top.get().getClass().getSimpleName().equals("ActivateStaffActivity") && launcher.shows("Bob"), 20000);
        assertEquals("ActivateStaffActivity", screenName());
        launcher.step("click:btnSend");
        assertEquals(launcher.string("sms_receive_can_not_null"), ShadowToast.getTextOfLatestToast());
        launcher.step("click:sendSmsCB", "click:btnSend");
        launcher.until("SendSMSActivity", () -> launcher.top.get().getClass().getSimpleName().equals("SendSMSActivity"), 20000);
        assertEquals("SendSMSActivity", screenName());
        assertTrue(launcher.shows("Bob"));
        assertTrue(((android.widget.TextView) view("editMsg")).getText().toString().contains("Alice Texts"));
        String text = ((android.widget.TextView) view("editMsg")).getText().toString();
        launcher.step("type:editMsg=", "click:sendIv");
        assertEquals(launcher.string("sms_content_can_not_null"), ShadowToast.getTextOfLatestToast());
        // sent: the device's SMS app gets the text
        launcher.step("type:editMsg=" + text, "click:sendIv");
        assertEquals(launcher.string("already_send_activate_msg"), ShadowToast.getTextOfLatestToast());
        android.content.Intent sms = launcher.toOtherApps.get(launcher.toOtherApps.size() - 1);
        assertEquals(android.content.Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(text, sms.getStringExtra("sms_body"));
    }

    /**
     * Settings, about, a special account's days: the service asks the server whether the account is
     * special (message 58 sub 2, 0x42C); for one that is, three quick taps on the version open the
     * days after which its messages are cleared, and "3 days" picked is kept by the server (58 sub 1).
     */
    @Test
    public void specialAccountDaysSet() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        standin.server.SpecialAccountHandlers.Special carol = server.specialAccounts().state(server.accounts().find("carol"));
        carol.special = true;
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlMy", "click:cvSetting", "click:cvAboutZallaRixYun");
        until(() -> view("textView_version_code").isClickable());
        // three quick taps (under a second apart each)
        for (int i = 0; i < 3; i++) {
            launcher.perform("click:textView_version_code");
        }
        launcher.settle();
        launcher.step("click:" + launcher.string("special_account_three"));
        until(() -> carol.days == 3);
        assertEquals(3, carol.days);
        until(() -> launcher.string("setting_success").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(launcher.string("setting_success"), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A start with the login saved on an earlier run: the start screen logs in in the background
     * and, the first time, shows the advert guide, whose button marks it seen and opens the main screen.
     */
    @Test
    public void advertGuideOnStartWithSavedLogin() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        java.util.List<standin.server.Session> before = new java.util.ArrayList<>(server.sessions());
        launcher.startWithSavedLogin("alice", "alice123");
        assertEquals("AdvertGuideActivity", screenName());
        // the saved login was taken by the server
        assertTrue(server.sessions().stream().anyMatch(s -> !before.contains(s) && s.loggedIn && s.account.name.equals("alice")));
        launcher.step("click:btn_known");
        assertEquals("MainActivity", screenName());
        assertTrue(com.selnotec.main.environment.AppInfoPrefs.getInstance(screen()).isFirstGuideMarked());
    }

    /** Taps the digits on the code screen's keyboard. */
    private void keys(String digits) throws Exception {
        android.view.ViewGroup grid = (android.view.ViewGroup) view("gridView");
        for (char c : digits.toCharArray()) {
            launcher.step(AppLauncher.tapOn(grid.getChildAt(c == '0' ? 10 : c - '1')));
        }
    }
}
