package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/**
 * The enterprise and organisation jobs, each from the start (AppLauncher.startLoggedIn) through the
 * app's own screens and CoService against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EnterpriseJobsTest {

    private static final String PKG = "com.selnotec.main.activity.";

    private final AppLauncher launcher = new AppLauncher();

    @After
    public void closeWindows() throws Exception {
        launcher.closeWindows();
    }
    private final Application app = RuntimeEnvironment.getApplication();

    /** The top screen's class; a screen that finished or was destroyed is not alive: marked so. */
    private String screen() {
        Activity a = launcher.top.get();
        return a.getClass().getName() + (a.isFinishing() || a.isDestroyed() ? " (not alive)" : "");
    }

    /** Whether the view or one in it shows exactly the text on screen. */
    private static boolean shows(View v, String text) {
        if (!AppLauncher.onScreen(v)) {
            return false;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean screenShows(String text) {
        return shows(launcher.top.get().getWindow().getDecorView(), text);
    }

    /** Scrolls the screen (or the dialog in front) as a user does until the text is on screen. */
    private void scrollTo(String text) throws Exception {
        for (int i = 0; i < 6 && !launcher.shows(text); i++) {
            launcher.step("swipe:up");
        }
    }

    /**
     * The enterprise picker the contacts' "+" page shows when the user may act in several: the
     * enterprise's row tapped by its name. (With one enterprise there is no picker.)
     */
    private void pickEnterprise(String name) throws Exception {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && screen().equals(PKG + "AddContactsActivity")) {
            scrollTo(name);
            launcher.step("click:" + name);
        }
    }

    /** A guide bubble over the screen (the enterprise screen's point at its menu or a Manage button) closed by a tap on it. */
    private void closeGuide() throws Exception {
        android.widget.PopupWindow bubble = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow();
        if (bubble != null && bubble.isShowing()) {
            launcher.step("click:bubble");
        }
    }

    /**
     * "Me" tab, owned business: the enterprise's row looked at (the rights in it are asked as its row
     * shows, 8 sub 29: the contacts' "+" page offers it for staff jobs only then), and back.
     */
    private void lookAtEnterprise(String name) throws Exception {
        launcher.step("click:rlMy");
        launcher.step("click:cvOwnedBusiness");
        launcher.until("the enterprises", () -> launcher.shows(launcher.string("manage")), 20000);
        closeGuide();
        scrollTo(name);
        launcher.until("the rights in " + name, () -> {
            android.support.v7.widget.RecyclerView list = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.rvEnterprise);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), name) && AppLauncher.onScreen(list.getChildAt(i).findViewById(com.yun.qiao.iminc.R.id.btn_operate))) {
                    return true;
                }
            }
            return false;
        }, 20000);
        launcher.step("back:");
    }

    /** The enterprise main screen: the Manage button in the row of the named enterprise. */
    private void manage(String enterprise) throws Exception {
        closeGuide();
        scrollTo(enterprise);
        android.support.v7.widget.RecyclerView list = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.rvEnterprise);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), enterprise)) {
                launcher.step(AppLauncher.tapOn(list.getChildAt(i).findViewById(com.yun.qiao.iminc.R.id.btn_operate)));
                return;
            }
        }
        throw new AssertionError(enterprise + " not listed");
    }

    /**
     * "Me" tab, owned business: the enterprise main screen lists the one carol owns; its menu's
     * create, a name, the server creates it and it is listed with the one carol owned already.
     */
    @Test
    public void createACompany() throws Exception {
        standin.server.StandInServer.ensureRunning().enterprises().ownedBy("carol", "Carol Elsewhere");
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlMy");
        launcher.step("click:cvOwnedBusiness");
        assertEquals(PKG + "businessManagement.MainEnterpriseActivity", screen());
        launcher.step("menu:item_second");
        assertEquals(PKG + "CreateCompanyActivity", screen());
        // a name of blanks only is refused before anything is sent
        launcher.step("type:et_company_name=   ");
        launcher.step("click:btn_operation");
        assertEquals(launcher.string("company_name_cannot_with_all_blank"), ShadowToast.getTextOfLatestToast());
        launcher.step("type:et_company_name=Carol Works");
        launcher.step("click:btn_operation");
        launcher.until("success_to_create_company", () -> launcher.string("success_to_create_company").equals(ShadowToast.getTextOfLatestToast()) && screen().equals(PKG + "businessManagement.MainEnterpriseActivity") && screenShows("Carol Works"), 20000);
        assertEquals(launcher.string("success_to_create_company"), ShadowToast.getTextOfLatestToast());
        assertEquals(PKG + "businessManagement.MainEnterpriseActivity", screen());
        assertTrue(screenShows("Carol Works"));
        assertTrue(screenShows("Carol Elsewhere"));
    }

    /**
     * The enterprise main screen asks the service whether the user may manage each enterprise
     * (message 8, sub 29): the owner does, so the row's Manage opens management, whose rows are
     * tapped through the layout's android:onClick="onClickView"; staff management lists the staff
     * (the server's contacts by department, 1886): the owner, whose row opens his information; its
     * job row opens the job picker, which lists the enterprise's jobs from the server (0x826).
     */
    @Test
    public void staffInfoAndJob() throws Exception {
        standin.server.StandInServer.ensureRunning().enterprises().ownedBy("alice", "Alice Jobs");
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlMy");
        launcher.step("click:cvOwnedBusiness");
        launcher.until("the enterprises", () -> launcher.shows(launcher.string("manage")), 20000);
        manage("Alice Jobs");
        assertEquals(PKG + "businessManagement.BusinessManagementActivity", screen());
        launcher.step("click:cvStaffMgr");
        launcher.until("StaffManagementActivity", () -> screen().equals(PKG + "businessManagement.StaffManagementActivity") && screenShows("Alice"), 20000);
        assertEquals(PKG + "businessManagement.StaffManagementActivity", screen());
        launcher.step("click:Alice");
        launcher.until("StaffInfoActivity", () -> screen().equals(PKG + "businessManagement.StaffInfoActivity"), 20000);
        assertEquals(PKG + "businessManagement.StaffInfoActivity", screen());
        launcher.step("click:cvJob");
        launcher.until("SelectJobActivity", () -> screen().equals(PKG + "businessManagement.SelectJobActivity") && screenShows("Manager"), 20000);
        assertEquals(PKG + "businessManagement.SelectJobActivity", screen());
        assertTrue(screenShows("Manager"));
    }

    /** The staff information's gender row opens the gender editor. */
    @Test
    public void staffGenderRowOpensTheGenderEditor() throws Exception {
        standin.server.StandInServer.ensureRunning().enterprises().ownedBy("alice", "Alice Gender");
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlMy");
        launcher.step("click:cvOwnedBusiness");
        launcher.until("the enterprises", () -> launcher.shows(launcher.string("manage")), 20000);
        manage("Alice Gender");
        launcher.step("click:cvStaffMgr");
        launcher.until("StaffManagementActivity", () -> screen().equals(PKG + "businessManagement.StaffManagementActivity") && screenShows("Alice"), 20000);
        launcher.step("click:Alice");
        launcher.until("StaffInfoActivity", () -> screen().equals(PKG + "businessManagement.StaffInfoActivity"), 20000);
        launcher.step("click:cvGender");
        launcher.until("ModifyGenderActivity", () -> screen().equals(PKG + "ModifyGenderActivity"), 20000);
        assertEquals(PKG + "ModifyGenderActivity", screen());
    }

    /**
     * Staff management's search icon opens the search bar over the list once its reveal has ended: a part
     * of a name lists the member, a name no one has shows no result, and the bar's back icon closes it on
     * the staff list.
     */
    @Test
    public void searchStaff() throws Exception {
        standin.server.StandInServer.ensureRunning().enterprises().ownedBy("alice", "Alice Search");
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlMy");
        launcher.step("click:cvOwnedBusiness");
        launcher.until("the enterprises", () -> launcher.shows(launcher.string("manage")), 20000);
        manage("Alice Search");
        launcher.step("click:cvStaffMgr");
        launcher.until("the staff", () -> screen().equals(PKG + "businessManagement.StaffManagementActivity") && screenShows("Alice"), 20000);
        launcher.step("menu:item_first");
        launcher.step("until:edit_text_search=5000");
        View results = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.listContainer);
        launcher.step("type:edit_text_search=Ali");
        launcher.until("Alice found", () -> shows(results, "Alice"), 5000);
        launcher.step("type:edit_text_search=Zed");
        launcher.until("no result", () -> screenShows(launcher.string("no_result")) && !shows(results, "Alice"), 5000);
        launcher.step("click:image_search_back");
        View field = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.edit_text_search);
        launcher.until("the staff list", () -> !AppLauncher.onScreen(field) && screenShows("Alice"), 5000);
        assertEquals(PKG + "businessManagement.StaffManagementActivity", screen());
    }

    /**
     * Department management's menu opens the create form; with no name it is refused before anything
     * is sent; the parent is picked from the enterprise's departments (the stand-in's tree, 920: the
     * root, named after the enterprise) and shows on the form with the typed name; the server creates
     * it and it shows in the management tree. Bob is in two enterprises, both trees sent at login
     * (920). The enterprise's department group (its root) then reads bob's message setting in it
     * (the new tree's, 920 sub 5), not "Loading".
     */
    @Test
    public void createADepartment() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.ensureRunning();
        server.enterprises().ownedBy("bob", "Bob Departments");
        server.enterprises().ownedBy("bob", "Bob Elsewhere");
        launcher.startLoggedIn("bob", "bob123");
        launcher.step("click:rlMy");
        launcher.step("click:cvOwnedBusiness");
        launcher.until("the enterprises", () -> launcher.shows(launcher.string("manage")), 20000);
        manage("Bob Departments");
        launcher.step("click:cvDepartMgr");
        launcher.until("DepartmentManagementActivity", () -> screen().equals(PKG + "businessManagement.DepartmentManagementActivity"), 20000);
        assertEquals(PKG + "businessManagement.DepartmentManagementActivity", screen());
        launcher.step("menu:item_first");
        assertEquals(PKG + "businessManagement.CreateDepartmentActivity", screen());
        launcher.step("click:btn_create_depart");
        assertEquals(launcher.string("depart_name_is_null"), ShadowToast.getTextOfLatestToast());
        launcher.step("click:cvDepartName");
        launcher.step("type:et_nick_name=Sales");
        launcher.step("menu:item_first");
        assertTrue(screenShows("Sales"));
        launcher.step("click:cvDepartParent");
        launcher.until("SelectDepartmentActivity", () -> screen().equals(PKG + "businessManagement.SelectDepartmentActivity") && screenShows("Bob Departments"), 20000);
        assertEquals(PKG + "businessManagement.SelectDepartmentActivity", screen());
        launcher.step("click:Bob Departments");
        launcher.step("menu:item_first");
        launcher.until("CreateDepartmentActivity", () -> screen().equals(PKG + "businessManagement.CreateDepartmentActivity"), 20000);
        assertEquals(PKG + "businessManagement.CreateDepartmentActivity", screen());
        assertTrue(screenShows("Bob Departments"));
        assertTrue(screenShows("Sales"));
        launcher.step("click:btn_create_depart");
        launcher.until("Sales", () -> screen().equals(PKG + "businessManagement.DepartmentManagementActivity") && screenShows("Sales"), 20000);
        assertEquals(PKG + "businessManagement.DepartmentManagementActivity", screen());
        assertTrue(screenShows("Sales"));
        // the root's message setting, dropped with the old tree, comes with the new one
        launcher.step("back:", "back:", "back:", "click:rlContact", "click:" + launcher.string("department_group"),
                "until:Bob Departments", "click:Bob Departments", "until:" + launcher.string("receive_and_remind"));
        assertEquals(PKG + "DepartmentGroupInfoActivity", screen());
    }

    /**
     * The department group's management (its info screen, for the owner): forbid private chat turns on
     * a tap, and stays turned when the user leaves for the home screen and comes back.
     */
    @Test
    public void departmentGroupSwitchKeptOnReturn() throws Exception {
        standin.server.StandInServer.ensureRunning().enterprises().ownedBy("bob", "Bob Managed");
        launcher.startLoggedIn("bob", "bob123");
        launcher.step("click:rlContact", "click:" + launcher.string("department_group"), "until:Bob Managed",
                "click:Bob Managed", "until:cvDepartmentManager", "click:cvDepartmentManager", "until:cvForbidPrivateChat");
        assertEquals(PKG + "DepartmentGroupManagerActivity", screen());
        com.selnotec.main.widget.CommonViewRL forbid = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.cvForbidPrivateChat);
        boolean before = forbid.isChecked();
        launcher.step("click:cvForbidPrivateChat");
        assertEquals(!before, forbid.isChecked());
        // the home key, then the app's task brought back, as the device does
        launcher.top.pause().stop();
        launcher.top.restart().resume();
        assertEquals(!before, forbid.isChecked());
    }

    /** A new department's note, typed on its own page and saved, shows on the creation form. */
    @Test
    public void departmentNoteSaved() throws Exception {
        standin.server.StandInServer.ensureRunning().enterprises().ownedBy("bob", "Bob Notes");
        launcher.startLoggedIn("bob", "bob123");
        launcher.step("click:rlMy", "click:cvOwnedBusiness");
        launcher.until("the enterprises", () -> launcher.shows(launcher.string("manage")), 20000);
        manage("Bob Notes");
        launcher.step("click:cvDepartMgr");
        launcher.until("DepartmentManagementActivity", () -> screen().equals(PKG + "businessManagement.DepartmentManagementActivity"), 20000);
        launcher.step("menu:item_first", "click:cvDepartNote", "menu:item_first", "type:et_material=Sells abroad", "menu:item_first");
        assertEquals(launcher.string("save_success"), ShadowToast.getTextOfLatestToast());
        launcher.step("back:");
        assertEquals(PKG + "businessManagement.CreateDepartmentActivity", screen());
        assertTrue(screenShows("Sells abroad"));
    }

    /**
     * The enterprise main screen's search: an enterprise is found by a part of its name; a keyword
     * that matches nothing shows no result. (The enterprise is alice's: bob and carol start in none
     * in the other tests of this JVM's stand-in.)
     */
    @Test
    public void searchEnterprises() throws Exception {
        standin.server.StandInServer.ensureRunning().createEnterprise("Alice Findable", "alice");
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlMy");
        launcher.step("click:cvOwnedBusiness");
        launcher.step("menu:item_first");
        assertEquals(PKG + "SearchEnterpriseActivity", screen());
        launcher.step("type:et_text=Nothing Like It");
        launcher.step("click:tv_search");
        launcher.until("no result", () -> launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.rl_layout_no_result).isShown(), 20000);
        assertTrue(launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.rl_layout_no_result).isShown());
        launcher.step("type:et_text=Findable");
        launcher.step("click:tv_search");
        launcher.until("Alice Findable", () -> screenShows("Alice Findable"), 20000);
        assertTrue(screenShows("Alice Findable"));
    }

    /**
     * Search, a found enterprise's apply button: the verification words (none refused) go to the
     * server (2112); the enterprise main screen opens on its applying tab, which lists the
     * enterprises the user waits on (41 sub 4, 2115) by their information (0x710).
     */
    @Test
    public void applyForEnterpriseVerification() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.ensureRunning();
        int id = server.enterprises().ownedBy("carol", "Carol Openhouse");
        launcher.startLoggedIn("bob", "bob123");
        launcher.step("click:rlMy");
        launcher.step("click:cvOwnedBusiness");
        launcher.step("menu:item_first");
        launcher.step("type:et_text=Openhouse");
        launcher.step("click:tv_search");
        launcher.step("until:" + launcher.string("apply_for_cogroup"));
        launcher.step("click:" + launcher.string("apply_for_cogroup"));
        assertEquals(PKG + "businessManagement.ApplyEnterpriseVerityActivity", screen());
        launcher.step("menu:item_first");
        assertEquals(launcher.string("the_check_content_cannot_be_null"), ShadowToast.getTextOfLatestToast());
        launcher.step("type:et_verify_msg=Bob from sales");
        launcher.step("menu:item_first");
        launcher.until("the application", () -> server.enterprises().isApplying(id, "bob") && screen().equals(PKG + "businessManagement.MainEnterpriseActivity"), 20000);
        assertTrue(server.enterprises().isApplying(id, "bob"));
        assertEquals(PKG + "businessManagement.MainEnterpriseActivity", screen());
        launcher.until("again_apply", () -> screenShows("Carol Openhouse") && screenShows(launcher.string("again_apply")), 20000);
        assertTrue(screenShows("Carol Openhouse"));
        assertTrue(screenShows(launcher.string("again_apply")));
    }

    /**
     * A person's detail, its report menu: the server lets alice report bob (2197); the must-know
     * page; a reason; the words, sent once the terms are agreed to (2196): the server keeps the
     * report, its answer is shown and the screens go back to the person.
     */
    @Test
    public void reportAViolation() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.ensureRunning();
        server.enterprises().ownedBy("alice", "Alice Reports");
        int before = server.reports().reports().size();
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlContact");
        launcher.step("click:iv_main_add");
        launcher.step("click:" + launcher.string("add_relative_friend"));
        launcher.step("click:cvAddContactsBySearch");
        launcher.step("type:et_text=bob");
        launcher.step("click:tv_search");
        launcher.step("until:Bob");
        launcher.step("click:Bob");
        launcher.until("FriendDetailActivity", () -> screen().equals(PKG + "FriendDetailActivity"), 20000);
        launcher.step("menu:item_first");
        launcher.until("ReportViolationActivity", () -> screen().equals(PKG + "reportViolation.ReportViolationActivity"), 20000);
        assertEquals(PKG + "reportViolation.ReportViolationActivity", screen());
        launcher.step("click:tvReportKnow");
        assertEquals(PKG + "reportViolation.ReportViolationMustKnowActivity", screen());
        launcher.step("back:");
        launcher.step("click:" + launcher.string("fraud"));
        assertEquals(PKG + "reportViolation.ReportViolationEditActivity", screen());
        launcher.step("type:contentEt=He asked for my bank password");
        launcher.step("click:agreeRL");
        launcher.step("click:commitBtn");
        launcher.until("the report", () -> server.reports().reports().size() == before + 1 && screen().equals(PKG + "FriendDetailActivity"), 20000);
        assertEquals(before + 1, server.reports().reports().size());
        standin.server.ReportHandlers.Report r = server.reports().reports().get(before);
        assertEquals(10002, r.targetId);
        assertEquals("Report sent", ShadowToast.getTextOfLatestToast());
        assertEquals(PKG + "FriendDetailActivity", screen());
    }

    /**
     * Contacts tab, company contacts: alice is a normal member of her enterprises (the status the
     * self info sends, 517), so they are not blocked; the title's list switches to one of them,
     * which lists its department and its staff.
     */
    @Test
    public void companyContacts() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.ensureRunning();
        server.enterprises().ownedBy("alice", "Alice Contacts");
        server.enterprises().ownedBy("alice", "Alice Elsewhere");
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlContact");
        launcher.step("click:rl_company_contact");
        launcher.until("CompanyContactsActivity", () -> screen().equals(PKG + "CompanyContactsActivity"), 20000);
        assertEquals(PKG + "CompanyContactsActivity", screen());
        launcher.step("click:tv_second_title");
        launcher.step("click:Alice Contacts");
        launcher.until("Alice Contacts", () -> screenShows("Alice Contacts") && screenShows("Alice"), 20000);
        assertTrue(screenShows("Alice Contacts"));
        assertTrue(screenShows("Alice"));
    }

    /**
     * Alice makes a company, logs out keeping her account and logs in again with her password: Contacts,
     * Department group lists her company as after her first login (it opened "My enterprises", empty).
     */
    @Test
    public void companyKeptAfterLogOutAndLogIn() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlMy", "click:cvOwnedBusiness", "menu:item_second", "type:et_company_name=Alice Again",
                "click:btn_operation", "until:Alice Again", "back:", "back:");
        launcher.step("click:rlMy", "click:cvSetting", "click:btn_exit_login",
                "click:" + launcher.string("logout_current_account_without_deleting"), "until:login", "type:pwd=alice123", "click:login");
        launcher.until("MainActivity", () -> screen().equals(PKG + "MainActivity"), 20000);
        launcher.step("click:rlContact", "click:" + launcher.string("department_group"));
        launcher.until("Alice Again", () -> screen().equals(PKG + "DepartmentGroupActivity") && screenShows("Alice Again"), 20000);
        assertEquals(PKG + "DepartmentGroupActivity", screen());
    }

    /**
     * Bob (a second client) applies to join carol's enterprise (2112); carol opens the join
     * applications from the contacts' "+" page (0x813), bob's row with his words, and admits him
     * (2056): the row says so and the server has made bob a member.
     */
    @Test
    public void verifyAMember() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.ensureRunning();
        int id = server.enterprises().ownedBy("carol", "Carol Verifies");
        try (standin.server.PeerClient bob = standin.server.PeerClient.logIn(server, "bob", "bob123")) {
            bob.applyToEnterprise(id, "Let me in");
        }
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlContact");
        launcher.step("click:iv_main_add");
        launcher.step("click:" + launcher.string("add_relative_friend"));
        launcher.step("click:cvStaffApply");
        launcher.until("VerifyMemberActivity", () -> screen().equals(PKG + "verifyMember.VerifyMemberActivity") && screenShows("Let me in"), 20000);
        assertEquals(PKG + "verifyMember.VerifyMemberActivity", screen());
        assertTrue(screenShows("Bob"));
        assertTrue(screenShows("Let me in"));
        assertTrue(!server.enterprises().isMember(id, "bob"));
        launcher.step("click:btn_operation");
        launcher.until("already_add", () -> screenShows(launcher.string("already_add")) && server.enterprises().isMember(id, "bob"), 20000);
        assertTrue(screenShows(launcher.string("already_add")));
        assertTrue(server.enterprises().isMember(id, "bob"));
        // the new member shows in the enterprise's company contacts
        launcher.step("back:");
        launcher.step("back:");
        launcher.step("click:rl_company_contact");
        launcher.step("until:tv_second_title");
        launcher.step("click:tv_second_title");
        launcher.step("click:Carol Verifies");
        launcher.until("Bob", () -> screen().equals(PKG + "CompanyContactsActivity") && screenShows("Bob"), 20000);
        assertEquals(PKG + "CompanyContactsActivity", screen());
        assertTrue(screenShows("Bob"));
    }

    /**
     * The contacts' "+" page, add staff by input, once the enterprise main screen has fetched the
     * user's rights in each enterprise (8, sub 29; the enterprise is picked when alice has several):
     * Done with an empty row is refused; a name and phone in a department picked from the
     * enterprise's tree are checked against the server's filter words (2161): a refused name is
     * marked; a name that passes is added (31 sub 0, AddStaffProtocol 1923: the stand-in finds bob by
     * his phone and makes him a member), and bob shows in the enterprise's staff list under that name.
     */
    @Test
    public void addStaffByInput() throws Exception {
        int id = standin.server.StandInServer.ensureRunning().enterprises().ownedBy("alice", "Alice Input");
        standin.server.StandInServer.ensureRunning().enterprises().ownedBy("alice", "Alice Input Too");
        launcher.startLoggedIn("alice", "alice123");
        lookAtEnterprise("Alice Input");
        launcher.step("click:rlContact");
        launcher.step("click:iv_main_add");
        launcher.step("click:" + launcher.string("add_relative_friend"));
        launcher.step("click:cvAddStaffByInput");
        // the picker's rows name the enterprises (their names come with the login data)
        pickEnterprise("Alice Input");
        launcher.until("AddStaffByInputActivity", () -> screen().equals(PKG + "addStaff.AddStaffByInputActivity"), 20000);
        assertEquals(PKG + "addStaff.AddStaffByInputActivity", screen());
        launcher.step("menu:item_first");
        assertEquals(launcher.string("please_input_staff_name"), ShadowToast.getTextOfLatestToast());
        launcher.step("type:et_staff_item_name=admin Dave");
        launcher.step("type:et_staff_item_phone=13800138000");
        launcher.step("click:rl_staff_item_department");
        assertTrue(screenShows(launcher.string("select_department")));
        launcher.step("click:Alice Input");
        launcher.step("menu:item_first");
        assertTrue(screenShows("Alice Input"));
        launcher.step("menu:item_first");
        launcher.until("content_filter_please_input_again", () -> launcher.string("content_filter_please_input_again").equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(launcher.string("content_filter_please_input_again"), ShadowToast.getTextOfLatestToast());
        TextView name = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.et_staff_item_name);
        assertEquals(launcher.top.get().getResources().getColor(com.yun.qiao.iminc.R.color.red), name.getCurrentTextColor());
        launcher.step("type:et_staff_item_name=Robert Quill");
        launcher.step("type:et_staff_item_phone=13800000002");
        launcher.step("menu:item_first");
        launcher.until("staff_opt_add_success", () -> launcher.string("staff_opt_add_success").equals(ShadowToast.getTextOfLatestToast()) && screen().equals(PKG + "AddContactsActivity"), 20000);
        assertEquals(launcher.string("staff_opt_add_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(standin.server.StandInServer.ensureRunning().enterprises().isMember(id, "bob"));
        assertEquals(PKG + "AddContactsActivity", screen());
        launcher.step("back:");
        launcher.step("click:rlMy");
        launcher.step("click:cvOwnedBusiness");
        launcher.until("the enterprises", () -> launcher.shows(launcher.string("manage")), 20000);
        manage("Alice Input");
        launcher.step("click:cvStaffMgr");
        launcher.until("Robert Quill", () -> screen().equals(PKG + "businessManagement.StaffManagementActivity") && screenShows("Robert Quill"), 20000);
        assertEquals(PKG + "businessManagement.StaffManagementActivity", screen());
        assertTrue(screenShows("Robert Quill"));
    }

    /**
     * A colleague's detail: bob, staff of alice's company placed in its department Support (as staff
     * added into a department are), opened from the company contacts; his tab of the company names
     * the department in the staff department row (the person's data, 1150 sub 9).
     */
    @Test
    public void colleagueDepartment() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.ensureRunning();
        int id = server.enterprises().ownedBy("alice", "Alice Colleague");
        server.enterprises().join(id, "bob");
        server.enterprises().placeIn(id, "Support", "bob");
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlContact");
        launcher.step("click:rl_company_contact");
        launcher.step("until:tv_second_title");
        launcher.step("click:tv_second_title");
        scrollTo("Alice Colleague");
        launcher.step("click:Alice Colleague");
        launcher.until("Bob", () -> screen().equals(PKG + "CompanyContactsActivity") && screenShows("Bob"), 20000);
        launcher.step("click:Bob");
        launcher.until("FriendDetailActivity", () -> screen().equals(PKG + "FriendDetailActivity") && screenShows("Alice Colleague"), 20000);
        launcher.step("click:Alice Colleague");
        launcher.until("Support", () -> screenShows("Support"), 20000);
        assertTrue(screenShows("Support"));
    }

    /**
     * The contacts' "+" page, invite staff, once the enterprise main screen has fetched the owner's
     * rights (8 sub 29: contacts management, privilege 1 of 1909, gives the invite right): the
     * invitation (2066) opens its QR code, which holds the stand-in's link to the enterprise.
     */
    @Test
    public void inviteStaffByQrCode() throws Exception {
        int id = standin.server.StandInServer.ensureRunning().enterprises().ownedBy("alice", "Alice Invites");
        launcher.startLoggedIn("alice", "alice123");
        lookAtEnterprise("Alice Invites");
        launcher.step("click:rlContact");
        launcher.step("click:iv_main_add");
        launcher.step("click:" + launcher.string("add_relative_friend"));
        launcher.step("click:cvAddStaffInvite");
        pickEnterprise("Alice Invites");
        launcher.until("the invitation's QR code", () -> screen().equals(PKG + "addStaff.InvitedStaffByQrCodeActivity") && ((android.widget.ImageView) launcher.top.get()
                .findViewById(com.yun.qiao.iminc.R.id.iv_qr)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 20000);
        assertEquals(PKG + "addStaff.InvitedStaffByQrCodeActivity", screen());
        assertTrue(screenShows("Alice Invites"));
        android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
                launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.iv_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertTrue(text, text.contains("invite?enterprise=" + id));
    }

    /**
     * Add staff by input, its "from the contacts" entry: the device's contacts (read once the
     * permission is allowed) are listed by their numbers (the digits only); one picked and confirmed
     * comes back as a row of the input list with his name and number.
     */
    @Test
    public void importStaffFromContacts() throws Exception {
        org.robolectric.Robolectric.setupContentProvider(DeviceContactsStandIn.class, android.provider.ContactsContract.AUTHORITY);
        for (String[] p : new String[][] {{"Erin Lee", "138-0013-8001"}, {"Frank Moe", "139 0013 9002"}}) {
            android.content.ContentValues v = new android.content.ContentValues();
            v.put(android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, p[0]);
            v.put(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, p[1]);
            app.getContentResolver().insert(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
        }
        int id = standin.server.StandInServer.ensureRunning().enterprises().ownedBy("alice", "Alice Imports");
        launcher.startLoggedIn("alice", "alice123");
        lookAtEnterprise("Alice Imports");
        launcher.step("click:rlContact");
        launcher.step("click:iv_main_add");
        launcher.step("click:" + launcher.string("add_relative_friend"));
        launcher.step("click:cvAddStaffByInput");
        pickEnterprise("Alice Imports");
        launcher.step("until:cvAddStaffFromContacts");
        launcher.step("click:cvAddStaffFromContacts");
        assertEquals(PKG + "addStaff.AddStaffByImportActivity", screen());
        launcher.until("frank moe", () -> screenShows("frank moe"), 20000);
        // the names are listed as the app spells them (PinyinHelper: lower case for latin letters)
        assertTrue(screenShows("frank moe"));
        assertTrue(screenShows("13900139002"));
        launcher.step("click:erin lee");
        launcher.step("menu:item_first");
        launcher.until("erin lee", () -> screen().equals(PKG + "addStaff.AddStaffByInputActivity") && screenShows("erin lee"), 20000);
        assertEquals(PKG + "addStaff.AddStaffByInputActivity", screen());
        assertTrue(screenShows("erin lee"));
        assertTrue(screenShows("13800138001"));
    }

    /**
     * The contacts' "+" page, staff to activate: the members who have not logged in since joining
     * (1921) are listed; sending with none picked is refused; one picked is counted. (Sending then
     * opens the SMS screen, which closes at once: its invitation text needs the user's label,
     * UserViewData.getLabel, which nothing sets.)
     */
    @Test
    public void activateStaff() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.ensureRunning();
        int id = server.enterprises().ownedBy("carol", "Carol Activates");
        server.enterprises().join(id, "bob");
        launcher.startLoggedIn("carol", "carol123");
        lookAtEnterprise("Carol Activates");
        launcher.step("click:rlContact");
        launcher.step("click:iv_main_add");
        launcher.step("click:" + launcher.string("add_relative_friend"));
        launcher.step("click:cvStaffVerify");
        pickEnterprise("Carol Activates");
        launcher.until("ActivateStaffActivity", () -> screen().equals(PKG + "addStaff.ActivateStaffActivity") && screenShows("Bob"), 20000);
        assertEquals(PKG + "addStaff.ActivateStaffActivity", screen());
        assertTrue(screenShows("Bob"));
        launcher.step("click:btnSend");
        assertEquals(launcher.string("sms_receive_can_not_null"), ShadowToast.getTextOfLatestToast());
        launcher.step("click:sendSmsCB");
        TextView hint = launcher.top.get().findViewById(com.yun.qiao.iminc.R.id.smsNumHint);
        assertEquals(String.format(launcher.string("selected_num"), 1), hint.getText().toString());
    }

    /**
     * "Me" tab, the user's information: the working info lists the user's enterprises; a row opens
     * his information in that enterprise, whose department row names the departments he is in (the
     * self info's department ids, 517, named by the department tree, 920); its tap opens the review
     * of those departments.
     */
    @Test
    public void reviewDepartments() throws Exception {
        standin.server.StandInServer.ensureRunning().enterprises().ownedBy("alice", "Alice Reviews");
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlMy");
        launcher.step("click:rl_brief_intro");
        launcher.until("MyInformationActivity", () -> screen().equals(PKG + "MyInformationActivity"), 20000);
        assertEquals(PKG + "MyInformationActivity", screen());
        scrollTo("Alice Reviews");
        launcher.step("click:Alice Reviews");
        launcher.until("MyEnterpriseInformationActivity", () -> screen().equals(PKG + "MyEnterpriseInformationActivity") && screenShows("Alice Reviews"), 20000);
        assertEquals(PKG + "MyEnterpriseInformationActivity", screen());
        assertTrue(screenShows(launcher.string("my_information_in_enterprise")));
        assertTrue(screenShows("Alice Reviews"));
        launcher.step("click:cvDepartment");
        assertEquals(PKG + "ReviewDepartmentActivity", screen());
        assertTrue(screenShows("Alice Reviews"));
    }

    /**
     * Dismiss verification: the owner scans his enterprise's invitation code (type 4: its detail, 41
     * sub 7, for an enterprise he is in); the detail asks his mobile on resume (8 sub 32, 0x752) and
     * its disband item needs it; the verification screen shows it masked, the code is asked (41 sub
     * 15), a wrong one is refused, the right one disbands the enterprise (41 sub 3).
     */
    @Test
    public void dismissVerification() throws Exception {
        int id = standin.server.StandInServer.ensureRunning().enterprises().ownedBy("alice", "Alice Dissolves");
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:iv_main_add");
        launcher.step("click:Scan QR code");
        launcher.step("camera:https://chatapp.example/invite.html?from=qr&company_id=" + id);
        launcher.until("EnterpriseDetailActivity", () -> screen().equals(PKG + "businessManagement.EnterpriseDetailActivity"), 20000);
        assertEquals(PKG + "businessManagement.EnterpriseDetailActivity", screen());
        launcher.until("Alice Dissolves", () -> screenShows("Alice Dissolves"), 20000);
        // the disband item asks for the mobile the detail asked on resume: its answer comes in real time
        launcher.until("the owner's mobile", () -> !android.text.TextUtils.isEmpty(
                ((com.selnotec.main.core.MainApp) RuntimeEnvironment.getApplication()).getUserViewData().getPhoneNum()), 20000);
        launcher.step("menu:item_third", "until:" + launcher.string("disband"));
        launcher.step("click:" + launcher.string("disband"));
        assertEquals(PKG + "businessManagement.EnterpriseDismissVerifyActivity", screen());
        assertTrue(screenShows(String.format(launcher.string("disband_enterprise_tips"), "138******01")));
        launcher.step("click:btn_verify_code");
        launcher.until("the code sent", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("code "), 20000);
        String sent = ShadowToast.getTextOfLatestToast();
        assertTrue(sent, sent.startsWith("code "));
        launcher.step("type:et_verify_code=0000");
        launcher.step("click:btn_dismiss_enterprise");
        launcher.until("fail_to_opt", () -> launcher.string("fail_to_opt").equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(launcher.string("fail_to_opt"), ShadowToast.getTextOfLatestToast());
        launcher.step("type:et_verify_code=" + sent.substring(5));
        launcher.step("click:btn_dismiss_enterprise");
        launcher.until("disband_enterprise_success", () -> launcher.string("disband_enterprise_success").equals(ShadowToast.getTextOfLatestToast()) && screen().equals(PKG + "businessManagement.MainEnterpriseActivity"), 20000);
        assertEquals(launcher.string("disband_enterprise_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(PKG + "businessManagement.MainEnterpriseActivity", screen());
    }
}
