package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.selnotec.main.activity.MainActivity;

import standin.server.PeerClient;
import standin.server.StandInServer;

/**
 * Attendance, field sign-in and location jobs, from the start (alice logged in on the server
 * stand-in), with the device's GPS position given through Robolectric's location manager; text measured as the
 * screen draws it (native graphics: a row too narrow for its words breaks them as on the device).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AttendanceJobsTest {

    private static final String HERE = "location:39.9087,116.3975";
    private static final String PLACE = "place:39.9087,116.3975,Tiananmen,1 East Chang'an Avenue";

    private final AppLauncher launcher = new AppLauncher();
    private StandInServer own;

    @After
    public void closeWindows() throws Exception {
        launcher.closeWindows();
        if (own != null) {
            standin.TestServers.services().stopAll();
            own.stop();
            AppLauncher.ownServer = null;
        }
    }

    /** A server stand-in of the test's own, for the app too: no clock-in of another test today (the first one is to work). */
    private StandInServer ownServer() throws Exception {
        own = StandInServer.start(0, 0, java.nio.file.Paths.get("stubs/standin/server/accounts.txt"));
        AppLauncher.ownServer = own;
        return own;
    }

    private MainActivity main() throws Exception {
        Activity a = launcher.startLoggedIn("carol", "carol123");
        assertEquals(MainActivity.class, a.getClass());
        return (MainActivity) a;
    }

    /** A picture in a folder of this machine (not the device's), to be copied onto the device with "file:". */
    private static String picture(String name, int colour) throws Exception {
        java.io.File file = new java.io.File(java.nio.file.Files.createTempDirectory("pictures").toFile(), name + ".png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(colour);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private String screen() {
        return launcher.top.get().getClass().getSimpleName();
    }

    private List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(launcher.top.get().getWindow().getDecorView(), out);
        System.out.println(screen() + " shows " + out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Field sign-in as a member of an enterprise (carol owns one on the server stand-in before she logs in):
     * the apps tab's entry, the GPS fix looked up as the nearest place (shown and kept for the sign), the sign
     * with a remark sent (1924), and today's records show it.
     */
    @Test
    public void fieldSignInSubmitted() throws Exception {
        StandInServer.ensureRunning().enterprises().ownedBy("carol", "Carol Field");
        main();
        launcher.step(HERE, PLACE);
        launcher.step("click:rlApp", "until:Field sign-in");
        launcher.step("click:Field sign-in", "until:1 East Chang'an Avenue");
        assertEquals("SignMainActivity", screen());
        assertTrue(launcher.shows("Tiananmen") && launcher.shows("1 East Chang'an Avenue"));
        launcher.step("click:rl_circle_sign", "until:1 East Chang'an AvenueTiananmen");
        assertEquals("SignEditActivity", screen());
        assertTrue(texts().contains("1 East Chang'an AvenueTiananmen"));
        launcher.step("type:et_sign_remark=Visited the client");
        launcher.step("menu:item_first");
        launcher.until("sign_success", () -> screen().equals("SignMainActivity")
                && launcher.string("sign_success").equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(launcher.string("sign_success"), ShadowToast.getTextOfLatestToast());
        assertEquals("SignMainActivity", screen());
        launcher.step("until:rl_signed_mark", "click:rl_signed_mark");
        launcher.until("Visited the client", () -> screen().equals("SignReadUserRecordActivity") && launcher.shows("Visited the client"), 20000);
        assertEquals("SignReadUserRecordActivity", screen());
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.contains("Visited the client"));
        assertTrue(shown.toString(), shown.contains("1 East Chang'an AvenueTiananmen"));
    }

    /**
     * Field sign-in with a photo: carol lets signs take pictures from the album (sign settings), adds
     * a picture from the album (the device's DCIM/Camera) to a sign and submits it; the picture goes
     * up to the stand-in's image server and the sign the stand-in keeps names it.
     */
    @Test
    public void fieldSignInWithAPhoto() throws Exception {
        String picture = picture("client", 0xff3366cc);
        StandInServer server = StandInServer.ensureRunning();
        int company = server.enterprises().ownedBy("carol", "Carol Field");
        main();
        launcher.step(HERE, PLACE, "file:" + picture + "=DCIM/Camera");
        launcher.step("click:rlApp", "until:Field sign-in");
        launcher.step("click:Field sign-in", "until:Tiananmen");
        launcher.step("menu:item_second", "until:rl_could_select_local_img");
        assertEquals("SignSettingActivity", screen());
        launcher.step("click:rl_could_select_local_img", "back:");
        launcher.step("click:rl_circle_sign", "until:gv_sign_imgs");
        assertEquals("SignEditActivity", screen());
        texts();
        // the grid's "add a picture" square
        ViewGroup grid = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.gv_sign_imgs);
        launcher.step(AppLauncher.tapOn(grid.getChildAt(0)));
        launcher.step("click:" + launcher.string("modify_head_icon_from_album"), "until:Camera");
        assertEquals("PhotoAlbumActivity", screen());
        launcher.step("click:Camera", "until:check_box_rl");
        assertEquals("PhotoSelectActivity", screen());
        texts();
        launcher.step("click:check_box_rl", "click:btn_send", "until:et_sign_remark");
        assertEquals("SignEditActivity", screen());
        texts();
        launcher.step("type:et_sign_remark=Shelf photo", "menu:item_first");
        launcher.until("sign_success", () -> launcher.string("sign_success").equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(launcher.string("sign_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.chatImages().size());
        List<String> signs = server.attendance().signsOf(company);
        assertEquals(1, signs.size());
        assertTrue(signs.get(0), signs.get(0).contains("Shelf photo") && signs.get(0).contains(server.chatImages().get(0)));
    }

    /**
     * Attendance rule create form, as the company's owner: apps tab → Attendance → menu → settings →
     * create; a save without a name and one without a manager are refused (the form's checks).
     */
    @Test
    public void attendanceRuleFormChecks() throws Exception {
        StandInServer.ensureRunning().enterprises().ownedBy("carol", "Carol Field");
        main();
        launcher.step(HERE, PLACE);
        launcher.step("click:rlApp", "until:Attendance");
        launcher.step("click:Attendance");
        launcher.until("AttendanceMainActivity", () -> screen().equals("AttendanceMainActivity"), 20000);
        assertEquals("AttendanceMainActivity", screen());
        launcher.step("menu:item_first", "until:" + launcher.string("settings"));
        launcher.step("click:" + launcher.string("settings"), "until:tv_create_rule");
        assertEquals("AttendanceSettingActivity", screen());
        launcher.step("click:tv_create_rule", "until:cvRuleTitle");
        assertEquals("AttendanceCreateActivity", screen());
        launcher.step("menu:item_first");
        assertEquals(launcher.string("attendance_title_not_null"), ShadowToast.getTextOfLatestToast());
        launcher.step("click:cvRuleTitle", "type:et_content=Head office", "click:" + launcher.string("confirm"));
        launcher.step("menu:item_first");
        assertEquals(launcher.string("attendance_manager_not_null"), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Attendance rule with a manager and a member: the picker opens on carol's company (its contacts
     * limit answered by the service), she picks herself as manager (the manager field then opens the
     * rule's manager list) and as member (her enterprises asked of the server stand-in), adds the Wi-Fi
     * the device is connected to, and saves the rule; the settings screen then lists it.
     */
    @Test
    public void attendanceRuleWithManagerAndMember() throws Exception {
        StandInServer.ensureRunning().enterprises().ownedBy("carol", "Carol Field");
        main();
        joinWifi("Office-5G");
        launcher.step(HERE, PLACE);
        launcher.step("click:rlApp", "until:Attendance");
        launcher.step("click:Attendance");
        launcher.until("AttendanceMainActivity", () -> screen().equals("AttendanceMainActivity"), 20000);
        launcher.step("menu:item_first", "until:" + launcher.string("settings"));
        launcher.step("click:" + launcher.string("settings"), "until:tv_create_rule");
        launcher.step("click:tv_create_rule", "until:cvRuleTitle");
        launcher.step("click:cvRuleTitle", "type:et_content=Head office", "click:" + launcher.string("confirm"));
        launcher.step("click:cvManager");
        launcher.until("Carol Field", () -> screen().equals("SelectMemberActivity") && launcher.shows("Carol Field"), 20000);
        assertEquals("SelectMemberActivity", screen());
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Carol Field", "Carol")));
        launcher.step("click:Carol");
        launcher.step("click:confirm_btn", "until:cvPartakeMember");
        assertEquals("AttendanceCreateActivity", screen());
        launcher.step("click:cvPartakeMember");
        launcher.until("Carol Field", () -> screen().equals("SelectMemberActivity") && launcher.shows("Carol Field"), 20000);
        assertEquals("SelectMemberActivity", screen());
        launcher.step("click:Carol");
        launcher.step("click:confirm_btn");
        launcher.until("AttendanceCreateActivity", () -> screen().equals("AttendanceCreateActivity"), 20000);
        assertEquals("AttendanceCreateActivity", screen());
        assertEquals(2, java.util.Collections.frequency(texts(), String.format(launcher.string("n_person"), 1)));
        // with a manager picked, the manager field opens the rule's manager list
        launcher.step("click:cvManager");
        launcher.until("AttendanceManagerListActivity", () -> screen().equals("AttendanceManagerListActivity"), 20000);
        assertEquals("AttendanceManagerListActivity", screen());
        assertTrue(texts().contains("Carol"));
        launcher.step("back:");
        // the device's Wi-Fi added to the rule
        launcher.step("click:tv_create_wifi", "until:\"Office-5G\"");
        assertEquals("AttendanceCreateWifiActivity", screen());
        // the connected network, its name as WifiInfo gives it (quoted)
        launcher.step("click:\"Office-5G\"", "menu:item_first");
        launcher.until("AttendanceCreateActivity", () -> screen().equals("AttendanceCreateActivity"), 20000);
        assertEquals("AttendanceCreateActivity", screen());
        assertTrue(texts().contains("\"Office-5G\""));
        launcher.step("swipe:up", "click:cvAllowedOutingAttendance", "menu:item_first");
        launcher.until("create_attendance_rule_success", () -> screen().equals("AttendanceSettingActivity")
                && launcher.string("create_attendance_rule_success").equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(launcher.string("create_attendance_rule_success"), ShadowToast.getTextOfLatestToast());
        assertEquals("AttendanceSettingActivity", screen());
        // the settings screen lists the saved rule (asked of the server stand-in again)
        launcher.step("until:Head office");
        List<String> rules = texts();
        assertTrue(rules.toString(), rules.contains("Head office") && rules.contains(String.format(launcher.string("n_person"), 1)));
        // opened again, the rule allows clocking in away from its places
        launcher.step("click:Head office", "until:cvRuleTitle", "swipe:up", "until:cvAllowedOutingAttendance");
        launcher.until("outing allowed", () -> ((com.selnotec.main.widget.CommonViewRL) launcher.top.get()
                .findViewById(com.yun.qiao.iminc.R.id.cvAllowedOutingAttendance)).isChecked(), 20000);
    }

    /**
     * A rule's place picked in the rule form from the places around the fix: the form's address row names it as the map
     * search gives it (its province, city, address and name), not the bare word "Location".
     */
    @Test
    public void ruleAddressPickedFromThePlacesAround() throws Exception {
        StandInServer.ensureRunning().enterprises().ownedBy("carol", "Carol Field");
        main();
        launcher.step(HERE, PLACE + ",Beijing,Beijing");
        launcher.step("click:rlApp", "until:Attendance", "click:Attendance", "until:item_first", "menu:item_first");
        launcher.step("click:" + launcher.string("settings"), "until:tv_create_rule", "click:tv_create_rule");
        launcher.step("click:tv_create_address", "click:tv_address", "until:Tiananmen", "click:Tiananmen", "menu:item_second");
        assertEquals("AttendanceCreateAddressActivity", screen());
        launcher.step("until:BeijingBeijing1 East Chang'an AvenueTiananmen");
        List<String> shown = texts();
        assertTrue(shown.toString(), !shown.contains(launcher.string("location")));
    }

    /** The device joins the Wi-Fi network (Robolectric's WifiManager and the system's sticky state broadcast). */
    private static void joinWifi(String ssid) {
        android.app.Application app = com.selnotec.main.core.MainApp.getInstance();
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        org.robolectric.Shadows.shadowOf(info).setSSID(ssid);
        org.robolectric.Shadows.shadowOf(info).setBSSID("0a:1b:2c:3d:4e:5f");
        org.robolectric.Shadows.shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        app.sendStickyBroadcast(new android.content.Intent(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(android.net.wifi.WifiManager.EXTRA_WIFI_STATE, android.net.wifi.WifiManager.WIFI_STATE_ENABLED));
    }

    /**
     * The company's rule for carol: today's shift from an hour ahead, the place of the GPS fix within
     * 300 m, any Wi-Fi (the app's own rule data, as the create form sends it).
     */
    private static String rule(String name) {
        return rule(name, 3600, null);
    }

    /**
     * The same rule with its shift starting that many seconds from now (before now: a clock-in now is late),
     * which takes clock-ins on that Wi-Fi only when one is given (as the rule form's Wi-Fi list keeps it).
     */
    private static String rule(String name, int fromNow, com.selnotec.main.objects.attendance.AttendanceWifiData.AttendanceWifiChildData wifi) {
        com.selnotec.main.objects.attendance.AttendanceRuleData rule = new com.selnotec.main.objects.attendance.AttendanceRuleData(0);
        rule.setRuleName(name);
        Calendar now = Calendar.getInstance();
        int second = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60;
        com.selnotec.main.objects.attendance.WorkTimeData shift = new com.selnotec.main.objects.attendance.WorkTimeData();
        shift.setToWorkTime(Math.max(1, Math.min(second + fromNow, 86000)));
        shift.setOffWorkTime(86340);
        rule.getWorkTimeList().add(shift);
        com.selnotec.main.objects.AddressData at = new com.selnotec.main.objects.AddressData();
        at.setLocationData(39.9087, 116.3975, "China", "Beijing", "Beijing", "Dongcheng", "1 East Chang'an Avenue", "Tiananmen");
        com.selnotec.main.objects.attendance.AttendanceAddressData place = new com.selnotec.main.objects.attendance.AttendanceAddressData();
        place.setAddressName("Tiananmen");
        place.setAddressData(at);
        place.setAddressRank(300);
        rule.getAddressDataMap().put(0, place);
        if (wifi != null) {
            rule.getWifiDataMap().put(0, wifi);
        }
        return rule.getRuleDataJsonStrWithoutUser();
    }

    /**
     * Taps the clock-in button the attendance screen puts at the fix, a marker drawn on the map: a tap on the
     * screen at the middle of its picture (the map draws it above its anchor, the bottom centre).
     */
    private void tapMarker() throws Exception {
        com.amap.api.maps2d.MapView map = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.map_view);
        com.amap.api.maps2d.model.Marker marker = map.getMap().getMapScreenMarkers().get(0);
        android.graphics.Point p = map.getMap().getProjection().toScreenLocation(marker.getPosition());
        int[] at = new int[2];
        map.getLocationInWindow(at);
        launcher.step("tap:" + (at[0] + p.x) + "," + (at[1] + p.y - marker.getIcons().get(0).getHeight() / 2));
    }

    /**
     * Attendance: carol, in her company's rule, clocks in by location on the attendance main screen
     * (the marker at the fix); the main screen and the records of the date show it.
     */
    @Test
    public void clockInByLocation() throws Exception {
        StandInServer server = ownServer();
        server.attendance().ruleOf(server.enterprises().ownedBy("carol", "Carol Field"), "carol", rule("Head office"));
        main();
        launcher.step(HERE, PLACE);
        launcher.step("click:rlApp", "until:Attendance");
        launcher.step("click:Attendance", "until:Tiananmen");
        assertEquals("AttendanceMainActivity", screen());
        assertTrue(texts().contains("Tiananmen"));
        tapMarker();
        launcher.until("punch_card_success", () -> launcher.string("punch_card_success").equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(launcher.string("punch_card_success"), ShadowToast.getTextOfLatestToast());
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.contains(launcher.string("punch_card_to_work")));
        launcher.step("menu:item_first");
        launcher.step("click:" + launcher.string("recorded"));
        launcher.until("AttendanceRecordActivity", () -> screen().equals("AttendanceRecordActivity") && launcher.shows("Tiananmen"), 20000);
        assertEquals("AttendanceRecordActivity", screen());
        shown = texts();
        assertTrue(shown.toString(), shown.contains(launcher.string("punch_card_to_work")));
        assertTrue(shown.toString(), shown.contains("Tiananmen"));
    }

    /**
     * Attendance by Wi-Fi: bob's rule (in his own company: carol clocks in in the other tests) takes
     * clock-ins on the office Wi-Fi only; the attendance main screen shows the network he is on, and
     * he clocks in on it.
     */
    @Test
    public void clockInByWifi() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        server.attendance().ruleOf(server.enterprises().ownedBy("bob", "Bob Works"), "bob", rule("Head office", 3600,
                new com.selnotec.main.objects.attendance.AttendanceWifiData.AttendanceWifiChildData("\"Office-5G\"",
                        com.selnotec.main.utils.WifiInfoHelper.getWlanMacAddress())));
        assertEquals(MainActivity.class, launcher.startLoggedIn("bob", "bob123").getClass());
        joinWifi("Office-5G");
        launcher.step(HERE, PLACE);
        launcher.step("click:rlApp", "until:Attendance");
        launcher.step("click:Attendance", "until:\"Office-5G\"");
        assertEquals("AttendanceMainActivity", screen());
        assertTrue(texts().contains("\"Office-5G\""));
        tapMarker();
        launcher.until("punch_card_success", () -> launcher.string("punch_card_success").equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(launcher.string("punch_card_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(texts().contains(launcher.string("punch_card_to_work")));
    }

    /**
     * Appeal: carol clocks in late (her shift began an hour ago: the screen asks whether to go on; she does),
     * appeals the record from the main screen with a picture from the album
     * (her rule allows it; uploaded to the stand-in's image server) and a reason (sub-command 10 to
     * the server stand-in, which keeps both); the appeals screen (menu) lists it as not processed, and its detail shows the reason.
     */
    @Test
    public void appealAClockIn() throws Exception {
        String picture = picture("ticket", 0xff33cc66);
        StandInServer server = ownServer();
        int company = server.enterprises().ownedBy("carol", "Carol Field");
        // a rule that lets pictures come from the album
        com.selnotec.main.objects.attendance.AttendanceRuleData withImages = new com.selnotec.main.objects.attendance.AttendanceRuleData(0);
        withImages.setRuleDataJsonStrWithoutUser(rule("Head office", -3600, null));
        withImages.setAllowImage(true);
        server.attendance().ruleOf(company, "carol", withImages.getRuleDataJsonStrWithoutUser());
        main();
        launcher.step(HERE, PLACE, "file:" + picture + "=DCIM/Camera");
        launcher.step("click:rlApp", "until:Attendance");
        launcher.step("click:Attendance", "until:Tiananmen");
        long tapped = System.currentTimeMillis();
        tapMarker();
        // the warning read before "Record anyway": the screen drops a clock-in tap less than a second after the last one by its
        // clock in whole seconds (submitPunch), which a heartbeat sets back to the server's whole second, hence two
        launcher.until("the warning, read", () -> launcher.shows(launcher.string("continue_punch_card")) && System.currentTimeMillis() - tapped >= 2000, 20000);
        launcher.step("click:" + launcher.string("continue_punch_card"), "until:tv_appeal_start_work");
        launcher.step("click:tv_appeal_start_work", "until:gv_appeals_image");
        assertEquals("AttendanceAppealsEditActivity", screen());
        texts();
        // a picture from the album added to the appeal
        ViewGroup grid = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.gv_appeals_image);
        launcher.step(AppLauncher.tapOn(grid.getChildAt(0)));
        launcher.step("click:" + launcher.string("modify_head_icon_from_album"), "until:Camera");
        assertEquals("PhotoAlbumActivity", screen());
        launcher.step("click:Camera", "until:check_box_rl", "click:check_box_rl", "click:btn_send", "until:et_appeals_content");
        assertEquals("AttendanceAppealsEditActivity", screen());
        launcher.step("type:et_appeals_content=Stuck in traffic");
        launcher.step("menu:item_first");
        launcher.until("the appeal kept", () -> screen().equals("AttendanceMainActivity") && server.attendance().appealsOf(company).size() == 1, 20000);
        assertEquals("AttendanceMainActivity", screen());
        // the appeal the stand-in keeps names the uploaded picture
        List<String> appeals = server.attendance().appealsOf(company);
        assertTrue(appeals.toString(), appeals.size() == 1 && appeals.get(0).startsWith("Stuck in traffic")
                && appeals.get(0).contains(server.chatImages().get(server.chatImages().size() - 1)));
        launcher.step("menu:item_first");
        launcher.step("click:" + launcher.string("appeals_mgr"));
        launcher.until("not_processed", () -> screen().equals("AttendanceAppealsActivity") && launcher.shows(launcher.string("not_processed")), 20000);
        assertEquals("AttendanceAppealsActivity", screen());
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Carol", launcher.string("not_processed"))));
        launcher.step("click:Carol");
        launcher.until("Stuck in traffic", () -> screen().equals("AttendanceAppealsDetailActivity") && launcher.shows("Stuck in traffic"), 20000);
        assertEquals("AttendanceAppealsDetailActivity", screen());
        shown = texts();
        assertTrue(shown.toString(), shown.contains("Stuck in traffic"));
    }

    /**
     * Sign settings: from field sign-in's menu, carol lets signs move their location within a range
     * she picks (1000 m); the settings screen opened again shows what the server stand-in kept.
     * Then the sign location is modified: the places around the fix are offered, another one picked.
     */
    @Test
    public void signSettingsSaved() throws Exception {
        StandInServer.ensureRunning().enterprises().ownedBy("carol", "Carol Field");
        main();
        launcher.step(HERE, PLACE);
        launcher.step("click:rlApp", "until:Field sign-in");
        launcher.step("click:Field sign-in", "until:Tiananmen");
        launcher.step("menu:item_second", "until:rl_could_modify_location");
        assertEquals("SignSettingActivity", screen());
        texts();
        launcher.step("click:rl_could_modify_location");
        String meters500 = String.format(launcher.string("n_meter"), 500);
        String meters1000 = String.format(launcher.string("n_meter"), 1000);
        assertTrue(texts().contains(meters500));
        launcher.step("click:rl_modify_range");
        launcher.step("click:" + meters1000, "until:" + meters1000);
        assertTrue(texts().contains(meters1000));
        launcher.step("back:");
        assertEquals("SignMainActivity", screen());
        launcher.step("menu:item_second", "until:" + meters1000);
        assertEquals("SignSettingActivity", screen());
        assertTrue(texts().contains(meters1000));
        // the sign's location may now be moved: the places around the fix, one picked
        launcher.step("back:", "place:39.9120,116.3970,Meridian Gate,4 Jingshan Front Street");
        launcher.step("click:rl_location_modify", "until:Meridian Gate");
        assertEquals("SignLocationModifyActivity", screen());
        assertTrue(texts().contains("Meridian Gate"));
        launcher.step("click:Meridian Gate", "menu:item_second");
        launcher.until("SignMainActivity", () -> screen().equals("SignMainActivity") && launcher.shows("4 Jingshan Front Street"), 20000);
        assertEquals("SignMainActivity", screen());
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Meridian Gate", "4 Jingshan Front Street")));
        assertEquals("Meridian Gate", com.selnotec.main.core.MainApp.getInstance().getLocationHolder().getPoiItem().getTitle());
        // searched for by name, typed key by key: each key's search answers, and the place is listed once
        launcher.step("click:rl_location_modify", "until:Meridian Gate", "menu:item_first", "type:edit_text_search=Meridian");
        launcher.until("the search's answer", () -> {
            List<String> now = texts();
            return !now.contains("Tiananmen") && now.contains("Meridian Gate");
        }, 20000);
        shown = texts();
        assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "Meridian Gate"));
    }

    /**
     * Sign records from field sign-in's menu: carol signs; as the owner she administers her
     * enterprise's root department (the tree's answer), so the menu opens the records screen; the
     * department's records of today name bob, her staff, as not signed and list her sign, and her row opens her
     * records of the day; on both the weekday takes one line between the day buttons.
     */
    @Test
    public void signRecordsOfTheDepartmentAndAUser() throws Exception {
        StandInServer server = ownServer();
        server.enterprises().join(server.enterprises().ownedBy("carol", "Carol Field"), "bob");
        main();
        launcher.step(HERE, PLACE);
        launcher.step("click:rlApp", "until:Field sign-in");
        launcher.step("click:Field sign-in", "until:Tiananmen");
        launcher.step("click:rl_circle_sign", "until:et_sign_remark");
        launcher.step("type:et_sign_remark=Met the buyer", "menu:item_first");
        launcher.until("sign_success", () -> screen().equals("SignMainActivity")
                && launcher.string("sign_success").equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals("SignMainActivity", screen());
        launcher.step("menu:item_first", "until:rl_read_department_sign_record");
        assertEquals("SignRecordActivity", screen());
        launcher.step("click:rl_read_department_sign_record", "until:Bob");
        assertEquals("SignReadDeRecordActivity", screen());
        TextView deWeekday = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.tv_weekday);
        assertEquals("lines of the department's weekday " + deWeekday.getText(), 1, deWeekday.getLineCount());
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.contains("Bob") && !shown.contains(launcher.string("loading")));
        assertTrue(shown.toString(), !shown.contains("Alice"));
        launcher.step("click:tv_signed");
        launcher.until("Carol", () -> texts().contains("Carol"), 20000);
        shown = texts();
        assertTrue(shown.toString(), shown.contains("Carol"));
        // the chosen tab stands apart from the other and from the head bar's blue; each tab's word reads on it
        TextView signedTab = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.tv_signed);
        TextView notSignedTab = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.tv_not_sign);
        int bar = fill((View) signedTab.getParent().getParent());
        assertTrue("the chosen tab against the other", contrast(fill(signedTab), fill(notSignedTab)) >= 3);
        assertTrue("the chosen tab against the bar", contrast(fill(signedTab), bar) >= 3);
        assertTrue("the chosen tab's word", contrast(signedTab.getCurrentTextColor(), fill(signedTab)) >= 4.5);
        assertTrue("the other tab's word", contrast(notSignedTab.getCurrentTextColor(), fill(notSignedTab)) >= 4.5);
        launcher.step("click:Carol");
        launcher.until("Met the buyer", () -> screen().equals("SignReadUserRecordActivity") && launcher.shows("Met the buyer"), 20000);
        assertEquals("SignReadUserRecordActivity", screen());
        shown = texts();
        assertTrue(shown.toString(), shown.contains("Met the buyer"));
        // today's weekday and the day before's (of two days one is named longer than "Friday", which fits beside the date)
        TextView weekday = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.tv_weekday);
        assertEquals("lines of the weekday " + weekday.getText(), 1, weekday.getLineCount());
        String today = weekday.getText().toString();
        launcher.step("click:rl_last_day");
        launcher.until("the day before", () -> weekday.isShown() && !today.contentEquals(weekday.getText()) && !weekday.isLayoutRequested(), 20000);
        assertEquals("lines of the weekday " + weekday.getText(), 1, weekday.getLineCount());
    }

    /** The department's sign records: the chosen not-signed tab tapped again stays chosen and lists bob. */
    @Test
    public void signRecordsChosenTabTappedAgain() throws Exception {
        StandInServer server = ownServer();
        server.enterprises().join(server.enterprises().ownedBy("carol", "Carol Field"), "bob");
        main();
        launcher.step(HERE, PLACE);
        launcher.step("click:rlApp", "until:Field sign-in");
        launcher.step("click:Field sign-in", "until:Tiananmen");
        launcher.step("menu:item_first", "until:rl_read_department_sign_record");
        launcher.step("click:rl_read_department_sign_record", "until:Bob");
        launcher.step("click:tv_not_sign", "until:Bob");
        TextView hint = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.signNoDataTv);
        assertEquals(launcher.string("no_not_signed_staff"), hint.getText().toString());
        assertTrue(texts().contains("Bob"));
    }

    /** A view's background colour (a plain colour or a shape's fill). */
    private static int fill(View v) {
        android.graphics.drawable.Drawable d = v.getBackground();
        return d instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) d).getColor()
                : ((android.graphics.drawable.GradientDrawable) d).getColor().getDefaultColor();
    }

    /** The contrast ratio of two colours (WCAG: 1 to 21). */
    private static double contrast(int a, int b) {
        double la = android.graphics.Color.luminance(a) + 0.05, lb = android.graphics.Color.luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    /** Field sign-in's records of the department name the day's weekday in English ("Friday", not "星期五"). */
    @Test
    public void signRecordsNameTheWeekdayInEnglish() throws Exception {
        StandInServer.ensureRunning().enterprises().ownedBy("carol", "Carol Field");
        main();
        launcher.step(HERE, PLACE);
        launcher.step("click:rlApp", "until:Field sign-in");
        launcher.step("click:Field sign-in", "until:Tiananmen");
        launcher.step("menu:item_first", "until:rl_read_department_sign_record");
        String today = new java.text.SimpleDateFormat("EEEE", java.util.Locale.ENGLISH).format(new java.util.Date());
        launcher.step("click:rl_read_department_sign_record");
        launcher.until(today, () -> screen().equals("SignReadDeRecordActivity") && launcher.shows(today), 20000);
        assertTrue(texts().toString(), texts().contains(today));
    }

    /**
     * Location in chat: alice shares where she is (the GPS fix) with bob from their chat's tool bar;
     * bob gets it; her location message in the chat opens the place's detail on the map.
     */
    @Test
    public void shareALocationInChat() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        server.befriend(10002, 10001);
        try (PeerClient bob = PeerClient.logIn(server, "bob", "bob123")) {
            launcher.startLoggedIn("alice", "alice123");
            launcher.step(HERE, PLACE);
            bob.sendChat(10001, "where are you?");
            launcher.step("until:Bob");
            launcher.step("click:Bob");
            assertEquals("ChatActivity", screen());
            launcher.step("click:tool");
            launcher.step("click:" + launcher.string("location"));
            launcher.until("Tiananmen", () -> screen().equals("ShareLocationActivity") && launcher.shows("Tiananmen"), 20000);
            assertEquals("ShareLocationActivity", screen());
            texts();
            launcher.step("menu:item_second");
            launcher.until("the location message", () -> {
                android.widget.ExpandableListView rows = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.chat_list);
                for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
                    View loc = rows.getChildAt(i).findViewById(com.yun.qiao.iminc.R.id.msg_item_location_send);
                    if (loc != null && loc.isShown()) {
                        return true;
                    }
                }
                return false;
            }, 20000);
            assertEquals("ChatActivity", screen());
            String got = bob.awaitChat(20000);
            org.json.JSONObject at = new org.json.JSONObject(got.substring(got.indexOf('{'), got.lastIndexOf('}') + 1));
            assertEquals(39.9087, at.getDouble("latitude"), 1e-4);
            assertEquals(116.3975, at.getDouble("longitude"), 1e-4);
            // the location message in the chat opens the place on the map
            android.widget.ExpandableListView chat = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.chat_list);
            View sent = null;
            for (int i = 0; i < chat.getChildCount(); i++) {
                View loc = chat.getChildAt(i).findViewById(com.yun.qiao.iminc.R.id.msg_item_location_send);
                sent = loc != null && loc.isShown() ? loc : sent;
            }
            launcher.step(AppLauncher.tapOn(sent));
            launcher.until("DetailLocationActivity", () -> screen().equals("DetailLocationActivity"), 20000);
            assertEquals("DetailLocationActivity", screen());
            assertTrue(texts().contains(at.getString("placeName")));
            com.selnotec.main.objects.AddressData shown = ((com.selnotec.main.view.location.DetailLocationView) ((com.selnotec.main.activity.BaseActivity) launcher.top.get()).getBaseView()).getLocationItem().getAddressData();
            assertEquals(39.9087, shown.getLatitude(), 1e-4);
            assertEquals(116.3975, shown.getLongitude(), 1e-4);
        }
    }

    /**
     * A rule's departments picked while their staff are in another rule: Done twice, the stand-in's first answer
     * naming Sales as the one to keep (that dialog put away by a tap above it), the second naming none; "Skip these staff"
     * then keeps no department, not the first answer's (the rule, with a name and a manager, is refused for want of
     * members).
     */
    @Test
    public void ruleDepartmentSkippedOnTheSecondAnswer() throws Exception {
        StandInServer server = ownServer();
        int company = server.enterprises().ownedBy("carol", "Carol Field");
        int sales = server.enterprises().placeIn(company, "Sales", "carol");
        int carol = server.accounts().find("carol").uid;
        main();
        launcher.step(HERE, PLACE);
        launcher.step("click:rlApp", "until:Attendance");
        launcher.step("click:Attendance");
        launcher.until("AttendanceMainActivity", () -> screen().equals("AttendanceMainActivity"), 20000);
        launcher.step("menu:item_first", "until:" + launcher.string("settings"));
        launcher.step("click:" + launcher.string("settings"), "until:tv_create_rule");
        launcher.step("click:tv_create_rule", "until:cvRuleTitle");
        launcher.step("click:cvRuleTitle", "type:et_content=Head office", "click:" + launcher.string("confirm"), "click:cvManager");
        launcher.until("Carol Field", () -> screen().equals("SelectMemberActivity") && launcher.shows("Carol Field"), 20000);
        launcher.step("click:Sales", "until:Carol", "click:Carol", "click:confirm_btn", "until:cvPartakeDepartment", "click:cvPartakeDepartment");
        launcher.until("Sales", () -> screen().equals("SelectDepartmentActivity") && launcher.shows("Sales"), 20000);
        // which picked ones are in another rule (2153 sub 13): carol each time; Sales to keep the first time only
        int[] answers = {0};
        server.register(2153, (session, request) -> {
            request.readByte();
            standin.server.Frame f = new standin.server.Frame().writeByte(13).writeShort(0).writeInt(request.readInt())
                    .writeInt(request.readInt()).writeShort(1).writeInt(carol);
            session.send(2153, answers[0]++ == 0 ? f.writeShort(1).writeInt(sales) : f.writeShort(0));
        });
        launcher.step("click:Sales", "menu:item_first", "until:" + launcher.string("ignore_staff"));
        // the dialog put away by a tap just above it (a point of the dialog's window, above its top)
        launcher.step("tap:20,-60");
        launcher.until("dialog closed", () -> screen().equals("SelectDepartmentActivity") && !launcher.shows(launcher.string("ignore_staff")), 20000);
        launcher.step("menu:item_first", "until:" + launcher.string("ignore_staff"), "click:" + launcher.string("ignore_staff"));
        launcher.until("AttendanceCreateActivity", () -> screen().equals("AttendanceCreateActivity"), 20000);
        assertEquals(2, answers[0]);
        // the rule has neither members nor departments: saving it is refused
        launcher.step("menu:item_first");
        assertEquals(launcher.string("attendance_member_not_null"), ShadowToast.getTextOfLatestToast());
    }
}
