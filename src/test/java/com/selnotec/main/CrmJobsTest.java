package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotec.main.core.MainApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The CRM jobs from the start: the apps tab's CRM entry asks the service for the CRM privilege of
 * the enterprise and its reply opens the CRM main screen; customers, orders, products, paybacks,
 * targets and statistics go through CRMDataProtocol (2194) to the server stand-in's CrmHandlers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CrmJobsTest {

    private final AppLauncher launcher = new AppLauncher();

    @After
    public void closeWindows() throws Exception {
        launcher.closeWindows();
        // the app's services go with it before its stand-in stops (else its service logs in again, on the next test's)
        standin.TestServers.services().stopAll();
        if (AppLauncher.ownServer != null) {
            AppLauncher.ownServer.stop();
            AppLauncher.ownServer = null;
        }
    }

    private String screen() {
        return launcher.top.get().getClass().getSimpleName();
    }

    /**
     * A tap on the apps tab's CRM item (app 26, count 1: VpAppView's long-click handler) has
     * CrmMainState follow alice's enterprise (its privilege, labels and form model asked); the
     * privilege reply (message 8 sub 39, the stand-in's 0x774) opens the CRM main screen. Each test
     * has a stand-in of its own: its company's customers, orders and statistics are its own.
     */
    private void openCrm() throws Exception {
        AppLauncher.ownServer = standin.server.StandInServer.start(0, 0, java.nio.file.Paths.get("stubs/standin/server/accounts.txt"));
        AppLauncher.ownServer.enterprises().ownedBy("alice", "Alice Trade");
        launcher.startLoggedIn("alice", "alice123");
        assertEquals("MainActivity", screen());
        launcher.step("click:rlApp", "until:CRM", "click:CRM");
        launcher.until("CRMMainActivity", () -> screen().equals("CRMMainActivity"), 20000);
        assertEquals("CRMMainActivity", screen());
    }

    static void dump(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            out.append(id).append('=').append(((TextView) v).getText()).append(" | ");
        } else if (v instanceof android.widget.EditText) {
            out.append("[edit hint=").append(((TextView) v).getHint()).append("] | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private String shown() {
        StringBuilder b = new StringBuilder();
        dump(launcher.top.get().getWindow().getDecorView(), b);
        return b.toString();
    }

    /** The text box of the form row titled so (a CommonEditView: its title and its edit box). */
    private android.widget.EditText edit(View v, String title) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                if (c instanceof TextView && !(c instanceof android.widget.EditText) && title.contentEquals(((TextView) c).getText())) {
                    for (int j = 0; j < g.getChildCount(); j++) {
                        if (g.getChildAt(j) instanceof android.widget.EditText) {
                            return (android.widget.EditText) g.getChildAt(j);
                        }
                    }
                }
                android.widget.EditText e = edit(c, title);
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** The form row's text box tapped (scrolled up to where the form shows it) and the text typed into it. */
    private void type(String title, String value) throws Exception {
        reach(title);
        launcher.step(AppLauncher.tapOn(edit(launcher.top.get().getWindow().getDecorView(), title)), "keys:" + value);
    }

    /** The form scrolled up (a swipe as a user's) until the text shows. */
    private void reach(String text) throws Exception {
        for (int i = 0; i < 4 && !launcher.shows(text); i++) {
            launcher.step("swipe:up");
        }
    }

    private static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The customer tab's "+" (item_second): the create form; its name, contact and phone; save. */
    private void createCustomer(String name) throws Exception {
        launcher.step("menu:item_second");
        type("客户名称", name);
        type("联系人", "Ann Lee");
        type("电话", "5550101");
        launcher.step("menu:item_first");
        // its row once: the list's change animation over (old and new rows cross-fade as the list refreshes)
        launcher.until(name, () -> screen().equals("CRMMainActivity") && shown().split("tvCustomName=" + name + " \\|", -1).length == 2, 20000);
    }

    /** Create a customer: the empty name is refused by the form's check; with a name it is created. */
    @Test
    public void createCustomer() throws Exception {
        openCrm();
        launcher.step("menu:item_second");
        assertEquals("CRMCreateOrEditActivity", screen());
        launcher.step("menu:item_first");
        assertEquals(launcher.top.get().getString(launcher.top.get().getResources().getIdentifier(
                "some_cannot_be_null", "string", launcher.top.get().getPackageName()), "客户名称"), toast());
        // the company's form model (asked when the tab's item followed it) gives the form its fields
        assertTrue(shown(), edit(launcher.top.get().getWindow().getDecorView(), "客户名称") != null);
        type("客户名称", "Acme Ltd");
        launcher.step("menu:item_first");
        launcher.until("create_success", () -> screen().equals("CRMMainActivity") && launcher.string("create_success").equals(toast()), 20000);
        assertEquals(launcher.string("create_success"), toast());
        assertEquals("CRMMainActivity", screen());
    }

    /** The created customer in the customer list (name, person in charge) and its detail page. */
    @Test
    public void customerListAndDetail() throws Exception {
        openCrm();
        createCustomer("Birch Works");
        assertTrue(shown(), shown().contains("tvCustomName=Birch Works | tvCustomChargeName=Alice |"));
        launcher.step("click:Birch Works");
        launcher.until("CRMCustomDetailActivity", () -> screen().equals("CRMCustomDetailActivity") && shown().contains("=" + launcher.string("custom_detail") + " |"), 20000);
        assertEquals("CRMCustomDetailActivity", screen());
        assertTrue(shown(), shown().contains("=" + launcher.string("custom_detail") + " |"));
        // its visit tab: the page slides in as the clock runs (the display's frames), the one on screen
        launcher.step("click:" + launcher.string("visit"), "wait:1000");
        assertTrue(launcher.shows(launcher.string("not_have_custom_visit_data")));
    }

    /** The CRM main screen and its foot bar: customers first, the order and statistics tabs retitle it. */
    @Test
    public void crmMainScreenAndFootBar() throws Exception {
        openCrm();
        assertEquals("CRMMainActivity", screen());
        assertTrue(shown(), shown().contains("=" + launcher.string("custom_list") + " |"));
        launcher.step("click:rlContract");
        assertTrue(shown(), shown().contains("=" + launcher.string("order_list") + " |"));
        launcher.step("click:rlStatistics");
        assertTrue(shown(), shown().contains("=" + launcher.string("statistics") + " |"));
    }

    /**
     * Create an order: the new order's name, customer and amount; saving without a follower is
     * refused by the form's check; Alice picked in the follower chooser (its "selected" strip);
     * then it saves and shows in the order list.
     */
    @Test
    public void createOrder() throws Exception {
        openCrm();
        createCustomer("Cedar Inc");
        launcher.step("click:rlContract");
        launcher.step("menu:item_second");
        assertEquals("CRMCreateOrEditActivity", screen());
        type("订单名称", "Cedar order");
        type("订单金额", "1200");
        launcher.step("click:所属客户");
        launcher.step("until:Cedar Inc");
        launcher.step("click:Cedar Inc");
        launcher.step("menu:item_first");
        assertEquals(launcher.top.get().getString(launcher.top.get().getResources().getIdentifier(
                "some_cannot_be_null", "string", launcher.top.get().getPackageName()), "跟进人"), toast());
        launcher.step("click:跟进人");
        launcher.step("until:Alice");
        launcher.step("click:Alice");
        assertTrue(shown(), shown().contains("tvChooseName=Alice |"));
        launcher.step("click:confirm_btn");
        launcher.step("menu:item_first");
        launcher.until("Cedar order", () -> screen().equals("CRMMainActivity") && shown().contains("tvRowTitle=Cedar order |"), 20000);
        assertEquals(launcher.string("create_success"), toast());
        assertEquals("CRMMainActivity", screen());
        assertTrue(shown(), shown().contains("tvRowTitle=Cedar order | tvRowSubtitle=Cedar Inc | tvRowValue=0.0/1200 |"));
    }

    /** The order list's time filter lists the years back from the current one. */
    @Test
    public void orderListTimeFilterYears() throws Exception {
        openCrm();
        launcher.step("click:rlContract", "click:" + launcher.string("all_time"));
        String year = String.format("%tY", new java.util.Date());
        launcher.until(year, () -> shown().contains("=" + year + " |"), 20000);
        assertTrue(shown(), shown().contains("=" + year + " |"));
    }

    /**
     * Products: the statistics tab's expand menu opens the product list; its "+" opens the name
     * form, which refuses an empty name; a named product is created and listed.
     */
    @Test
    public void createProductInList() throws Exception {
        openCrm();
        launcher.step("click:rlStatistics");
        launcher.step("menu:item_third");
        launcher.step("click:" + launcher.string("product_setting"));
        launcher.until("CRMProductListActivity", () -> screen().equals("CRMProductListActivity"), 20000);
        assertEquals("CRMProductListActivity", screen());
        launcher.step("menu:item_second");
        launcher.step("menu:item_first");
        assertEquals(launcher.string("input_product_name_please"), toast());
        launcher.step("type:et_info=Oak desk");
        launcher.step("menu:item_first");
        launcher.until("Oak desk", () -> screen().equals("CRMProductListActivity") && shown().contains("tvRowTitle=Oak desk |"), 20000);
        assertEquals(launcher.string("create_success"), toast());
        assertEquals("CRMProductListActivity", screen());
        assertTrue(shown(), shown().contains("tvRowTitle=Oak desk |"));
    }

    /**
     * A payback for an order: the order's detail page, its menu's "create payback"; the form refuses
     * an empty amount; with amount, time and follower it is created and the order detail returns,
     * whose payback record tab lists it.
     */
    @Test
    public void paybackForOrder() throws Exception {
        openCrm();
        createCustomer("Dune Co");
        launcher.step("click:rlContract");
        launcher.step("menu:item_second");
        type("订单名称", "Dune order");
        type("订单金额", "800");
        launcher.step("click:所属客户");
        launcher.step("until:Dune Co");
        launcher.step("click:Dune Co");
        launcher.step("click:跟进人");
        launcher.step("until:Alice");
        launcher.step("click:Alice");
        launcher.step("click:confirm_btn");
        launcher.step("menu:item_first");
        launcher.until("Dune order", () -> screen().equals("CRMMainActivity") && launcher.shows("Dune order"), 20000);
        launcher.step("click:Dune order");
        launcher.until("CRMOrderDetailActivity", () -> screen().equals("CRMOrderDetailActivity"), 20000);
        assertEquals("CRMOrderDetailActivity", screen());
        launcher.step("menu:item_first");
        launcher.step("click:" + launcher.string("create_payback"));
        assertEquals("CRMCreateOrEditActivity", screen());
        launcher.step("menu:item_first");
        assertEquals(launcher.top.get().getString(launcher.top.get().getResources().getIdentifier(
                "some_cannot_be_null", "string", launcher.top.get().getPackageName()), "回款金额"), toast());
        type("回款金额", "300");
        launcher.step("click:回款时间");
        launcher.step("click:" + launcher.string("ensure"));
        launcher.step("click:回款跟进人");
        launcher.step("until:Alice");
        launcher.step("click:Alice");
        launcher.step("click:confirm_btn");
        launcher.step("menu:item_first");
        launcher.until("CRMOrderDetailActivity", () -> screen().equals("CRMOrderDetailActivity"), 20000);
        assertEquals(launcher.string("create_success"), toast());
        assertEquals("CRMOrderDetailActivity", screen());
        launcher.step("until:" + launcher.string("payback_record"));
        launcher.step("click:" + launcher.string("payback_record"));
        launcher.until("the payback", () -> shown().contains("tvRowValue=300 |"), 20000);
        assertTrue(shown(), shown().contains("tvRowTitle=Dune order | tvRowSubtitle=") && shown().contains("tvRowValue=300 |"));
        assertFalse(shown(), shown().contains(launcher.string("not_have_payback_data")));
    }

    /**
     * A visit: the customer's detail menu "create visit" opens the visit form; saving a phone visit
     * refuses an empty visitor; with a visitor and a remark it is confirmed, created, and the
     * detail's visit tab lists it.
     */
    @Test
    public void customerVisit() throws Exception {
        openCrm();
        createCustomer("Elm Hall");
        launcher.step("click:Elm Hall");
        launcher.until("CRMCustomDetailActivity", () -> screen().equals("CRMCustomDetailActivity"), 20000);
        launcher.step("menu:item_first");
        launcher.step("click:" + launcher.string("create_visit"));
        assertEquals("CRMCreateOrEditActivity", screen());
        launcher.step("click:" + launcher.string("save_phone_visit"));
        assertEquals(launcher.top.get().getString(launcher.top.get().getResources().getIdentifier(
                "some_cannot_be_null", "string", launcher.top.get().getPackageName()), "拜访人"), toast());
        type("拜访人", "Ann Lee");
        type("拜访备注", "First call");
        launcher.step("click:" + launcher.string("save_phone_visit"));
        launcher.step("click:" + launcher.string("vfb_commit"));
        launcher.until("CRMCustomDetailActivity", () -> screen().equals("CRMCustomDetailActivity"), 20000);
        assertEquals(launcher.string("create_success"), toast());
        assertEquals("CRMCustomDetailActivity", screen());
        launcher.step("click:" + launcher.string("visit"));
        launcher.until("the visit", () -> shown().contains("tvVisitPeople=Ann Lee |"), 20000);
        assertTrue(shown(), shown().contains("lvState=" + launcher.string("phone_visit") + " | tvVisitPeople=Ann Lee |"));
        assertFalse(shown(), shown().contains(launcher.string("not_have_custom_visit_data")));
    }

    /**
     * Customer labels: the create form's label field offers the company's labels (the default is
     * the first); a customer created with another one is the only one the list's label filter keeps.
     */
    @Test
    public void customerLabels() throws Exception {
        openCrm();
        createCustomer("Fir Lodge");
        launcher.step("menu:item_second");
        type("客户名称", "Gum Yard");
        assertTrue(shown(), shown().contains("tvTitle=客户标签 | tvRightText=重要客户 |"));
        launcher.step("click:客户标签", "click:潜在客户");
        assertTrue(shown(), shown().contains("tvTitle=客户标签 | tvRightText=潜在客户 |"));
        launcher.step("menu:item_first");
        launcher.until("Gum Yard", () -> screen().equals("CRMMainActivity") && shown().contains("tvCustomName=Gum Yard |"), 20000);
        assertTrue(shown(), shown().contains("tvCustomName=Fir Lodge |"));
        launcher.step("click:" + launcher.string("all_label"), "click:潜在客户");
        launcher.until("the filtered list", () -> !shown().contains("Fir Lodge") && shown().contains("tvCustomName=Gum Yard |"), 20000);
        assertTrue(shown(), shown().contains("tvCustomName=Gum Yard |"));
        assertFalse(shown(), shown().contains("Fir Lodge"));
    }

    /**
     * Sales targets: the statistics tab's menu opens all targets (every member, none set); Alice's
     * settings take a year and a first-quarter target (a blank month is saved as 0); the list
     * and its year total show them, and her settings page shows them again.
     */
    @Test
    public void salesTargets() throws Exception {
        openCrm();
        launcher.step("click:rlStatistics", "menu:item_third", "click:" + launcher.string("target_setting"));
        launcher.until("CRMAllTargetActivity", () -> screen().equals("CRMAllTargetActivity") && shown().contains("tvName=Bob |"), 20000);
        assertEquals("CRMAllTargetActivity", screen());
        assertTrue(shown(), shown().contains("tvName=Bob |"));
        launcher.step("click:Alice");
        launcher.until("CRMTargetSettingActivity", () -> screen().equals("CRMTargetSettingActivity"), 20000);
        assertEquals("CRMTargetSettingActivity", screen());
        launcher.step("type:et_year_target_value=120", "type:et_first_target_value=30", "click:tv_set_first", "type:et_target_mar=");
        launcher.step("menu:item_first");
        launcher.until("the target kept", () -> screen().equals("CRMAllTargetActivity") && shown().contains("tvContent=" + String.format(launcher.string("d_wan_yuan"), 120) + " | tvName=Alice |"), 20000);
        assertEquals("CRMAllTargetActivity", screen());
        assertTrue(shown(), shown().contains("tvContent=" + String.format(launcher.string("d_wan_yuan"), 120) + " | tvName=Alice |"));
        assertTrue(shown(), shown().contains(String.format(launcher.string("this_year_all_target_count"), 120)));
        launcher.step("click:Alice");
        launcher.until("the first quarter's target", () -> shown().contains("et_first_target_value=30 |"), 20000);
        assertTrue(shown(), shown().contains("et_first_target_value=30 |"));
        launcher.step("click:tv_set_first");
        assertTrue(shown(), shown().contains("et_target_mar=0 |"));
    }

    /**
     * Statistics: the statistics tab counts the new customers (its update time is today's); its
     * customers item opens the new-customers chart, whose month sums and customer list show them.
     */
    @Test
    public void statisticsChart() throws Exception {
        openCrm();
        createCustomer("Hazel Farm");
        // the customers of the company, all new this month
        int customers = shown().split("tvCustomName=").length - 1;
        launcher.step("click:rlStatistics");
        launcher.until("the new customers", () -> shown().contains("tvFirstContent=" + customers + " | tvFirstSubContent="), 20000);
        assertTrue(shown(), shown().contains("tvTime=" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
        assertTrue(shown(), shown().contains("tvFirstContent=" + customers + " | tvFirstSubContent=" + launcher.string("new_add_custom") + " |"));
        launcher.step("click:svCustomStatistics");
        launcher.until("StatisticsCharActivity", () -> screen().equals("StatisticsCharActivity") && shown().contains("tvCustomName=Hazel Farm |"), 20000);
        assertEquals("StatisticsCharActivity", screen());
        assertTrue(shown(), shown().contains("tvCustomName=Hazel Farm |"));
        assertTrue(shown(), shown().contains("tvAddCustomNum=" + customers + " | tvLostCustomNum=0 |"));
    }

    /**
     * A delivery for an order: the order's detail menu "create shipments"; the form refuses a
     * missing time; with time and follower it is created and the ship record tab lists it.
     */
    @Test
    public void deliveryForOrder() throws Exception {
        openCrm();
        createCustomer("Ivy Barn");
        launcher.step("click:rlContract", "menu:item_second");
        type("订单名称", "Ivy order");
        type("订单金额", "500");
        launcher.step("click:所属客户", "until:Ivy Barn", "click:Ivy Barn", "click:跟进人", "until:Alice", "click:Alice", "click:confirm_btn");
        launcher.step("menu:item_first");
        launcher.until("Ivy order", () -> screen().equals("CRMMainActivity") && launcher.shows("Ivy order"), 20000);
        launcher.step("click:Ivy order");
        launcher.until("CRMOrderDetailActivity", () -> screen().equals("CRMOrderDetailActivity"), 20000);
        assertEquals("CRMOrderDetailActivity", screen());
        launcher.step("menu:item_first", "click:" + launcher.string("create_shipments"));
        assertEquals("CRMCreateOrEditActivity", screen());
        launcher.step("menu:item_first");
        assertEquals(launcher.top.get().getString(launcher.top.get().getResources().getIdentifier(
                "some_cannot_be_null", "string", launcher.top.get().getPackageName()), "发货时间"), toast());
        launcher.step("click:发货时间", "click:" + launcher.string("ensure"));
        launcher.step("click:发货跟进人", "until:Alice", "click:Alice", "click:confirm_btn");
        launcher.step("menu:item_first");
        launcher.until("CRMOrderDetailActivity", () -> screen().equals("CRMOrderDetailActivity"), 20000);
        assertEquals(launcher.string("create_success"), toast());
        assertEquals("CRMOrderDetailActivity", screen());
        launcher.step("click:" + launcher.string("ship_record"));
        launcher.until("the delivery", () -> shown().contains("tvRowTitle=Ivy order | tvRowSubtitle="), 20000);
        assertTrue(shown(), shown().contains("tvRowTitle=Ivy order | tvRowSubtitle=" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " |"));
        assertFalse(shown(), shown().contains(launcher.string("not_have_ship_data")));
    }

    /**
     * An order approval: alice's order in her enterprise is signed when created; closed and resumed
     * from its edit form it waits for verification, and its detail offers the approval. The approval
     * form (the company's approval template) refuses a missing explanation, department and approver;
     * with her department and herself as approver it is sent, and the order is then being checked.
     */
    @Test
    public void orderApproval() throws Exception {
        openCrm();
        createCustomer("Jade Mill");
        launcher.step("click:rlContract", "menu:item_second");
        type("订单名称", "Jade order");
        type("订单金额", "900");
        launcher.step("click:所属客户", "until:Jade Mill", "click:Jade Mill", "click:跟进人", "until:Alice", "click:Alice", "click:confirm_btn");
        launcher.step("menu:item_first");
        launcher.until("Jade order", () -> screen().equals("CRMMainActivity") && launcher.shows("Jade order"), 20000);
        launcher.step("click:Jade order");
        launcher.until("already_signed", () -> screen().equals("CRMOrderDetailActivity") && shown().contains("stateView=" + launcher.string("already_signed") + " |"), 20000);
        assertTrue(shown(), shown().contains("stateView=" + launcher.string("already_signed") + " |"));
        launcher.step("menu:item_first", "click:" + launcher.string("edit"));
        launcher.step("click:button0", "click:" + launcher.string("close_remind"));
        launcher.until("already_close", () -> shown().contains("stateView=" + launcher.string("already_close") + " |"), 20000);
        assertTrue(shown(), shown().contains("stateView=" + launcher.string("already_close") + " |"));
        launcher.step("menu:item_first", "click:" + launcher.string("edit"), "click:button1");
        launcher.step("back:");
        launcher.until("waiting_for_verify", () -> shown().contains("stateView=" + launcher.string("waiting_for_verify") + " |"), 20000);
        assertTrue(shown(), shown().contains("stateView=" + launcher.string("waiting_for_verify") + " |"));
        launcher.step("click:tvAudit");
        // the approval's template come (its content's label)
        launcher.until("the approval's template", () -> screen().equals("CRMCreateApprovalActivity") && shown().contains("tvApplyContent=审批内容 |"), 20000);
        assertEquals("CRMCreateApprovalActivity", screen());
        assertTrue(shown(), shown().contains("tvApplyContentClick=CRM-订单审批-Jade order 审批详情 |"));
        launcher.step("click:tvCommit");
        assertEquals(launcher.string("approval_explain_empty"), toast());
        launcher.step("type:etApprovalDetail=Please sign", "click:tvCommit");
        assertEquals(launcher.string("approval_deparment_empty"), toast());
        launcher.step("click:tvInDepartment", "click:Alice Trade", "click:tvCommit");
        assertEquals(launcher.string("approval_person_empty"), toast());
        launcher.step("click:ivApprovalAdd");
        launcher.until("Alice", () -> shown().contains("=Alice |"), 20000);
        launcher.step("click:Alice", "click:confirm_btn");
        launcher.until("the approver", () -> screen().equals("CRMCreateApprovalActivity") && shown().contains("tvName=Alice |"), 20000);
        assertTrue(shown(), shown().contains("tvName=Alice |"));
        launcher.step("click:tvCommit");
        launcher.until("CRMOrderDetailActivity", () -> screen().equals("CRMOrderDetailActivity"), 20000);
        assertEquals(launcher.string("create_success"), toast());
        assertEquals("CRMOrderDetailActivity", screen());
        launcher.until("checking", () -> shown().contains("stateView=" + launcher.string("checking") + " |"), 20000);
        assertTrue(shown(), shown().contains("stateView=" + launcher.string("checking") + " |"));
    }

    /**
     * Sales statistics and the excellent staff: an order of alice's; the statistics tab's new-order
     * item opens the sales chart with it, and the excellent staff list ranks her with its amount.
     */
    @Test
    public void salesStatisticsAndExcellentStaff() throws Exception {
        openCrm();
        createCustomer("Kelp Dock");
        launcher.step("click:rlContract", "menu:item_second");
        type("订单名称", "Kelp order");
        type("订单金额", "700");
        launcher.step("click:所属客户", "until:Kelp Dock", "click:Kelp Dock", "click:跟进人", "until:Alice", "click:Alice", "click:confirm_btn");
        launcher.step("menu:item_first");
        launcher.until("Kelp order", () -> screen().equals("CRMMainActivity") && launcher.shows("Kelp order"), 20000);
        launcher.step("click:rlStatistics");
        launcher.until("the order statistics", () -> shown().contains("tvStatisticsTitle=" + launcher.string("statistics_title_order") + " | tvContent=700 |"), 20000);
        assertTrue(shown(), shown().contains("tvStatisticsTitle=" + launcher.string("statistics_title_order") + " | tvContent=700 |"));
        launcher.step("click:svNewOrder");
        launcher.until("StatisticsCharActivity", () -> screen().equals("StatisticsCharActivity") && shown().contains("tvOrderMoney=700 | tvOrderNum=1 |"), 20000);
        assertEquals("StatisticsCharActivity", screen());
        assertTrue(shown(), shown().contains("tvOrderMoney=700 | tvOrderNum=1 |"));
        launcher.step("back:");
        launcher.step("click:svExcellentStaff");
        launcher.until("ExcellentStaffDetailListActivity", () -> screen().equals("ExcellentStaffDetailListActivity") && shown().contains("tvTitle=Alice |"), 20000);
        assertEquals("ExcellentStaffDetailListActivity", screen());
        assertTrue(shown(), shown().contains("tvTitle=Alice |"));
    }

    /**
     * The product picker: a product of the company; the order form's product list adds a row whose
     * tap opens the picker, the product picked there comes back into the row (with its count) and is
     * saved with the order (its detail lists it); the order's delivery form offers the order's items
     * for its own product row.
     */
    @Test
    public void productPickedForAnOrderAndItsDelivery() throws Exception {
        openCrm();
        createCustomer("Lime Works");
        launcher.step("click:rlStatistics", "menu:item_third", "click:" + launcher.string("product_setting"));
        launcher.until("CRMProductListActivity", () -> screen().equals("CRMProductListActivity"), 20000);
        launcher.step("menu:item_second", "type:et_info=Pine chair", "menu:item_first");
        launcher.until("Pine chair", () -> screen().equals("CRMProductListActivity") && shown().contains("tvRowTitle=Pine chair |"), 20000);
        launcher.step("back:");
        launcher.step("click:rlContract", "menu:item_second");
        type("订单名称", "Lime order");
        type("订单金额", "400");
        launcher.step("click:所属客户", "until:Lime Works", "click:Lime Works", "click:跟进人", "until:Alice", "click:Alice", "click:confirm_btn");
        reach(launcher.string("add_product"));
        launcher.step("click:addProductTv", "click:selectProductTv");
        launcher.until("CRMSelectProductActivity", () -> screen().equals("CRMSelectProductActivity") && launcher.shows("Pine chair"), 20000);
        assertEquals("CRMSelectProductActivity", screen());
        launcher.step("click:Pine chair", "until:inputNumberEt", "type:inputNumberEt=3");
        assertTrue(shown(), shown().contains("selectProductTv=Pine chair | inputNumberEt=3 |"));
        launcher.step("menu:item_first");
        launcher.until("Lime order", () -> screen().equals("CRMMainActivity") && launcher.shows("Lime order"), 20000);
        launcher.step("click:Lime order");
        launcher.until("the order's product", () -> shown().contains("tvProductName=Pine chair | tvProductSize=3 |"), 20000);
        assertTrue(shown(), shown().contains("tvProductName=Pine chair | tvProductSize=3 |"));
        launcher.step("menu:item_first", "click:" + launcher.string("create_shipments"));
        reach(launcher.string("add_product"));
        launcher.step("click:addProductTv", "click:selectProductTv", "click:Pine chair");
        assertTrue(shown(), shown().contains("selectProductTv=Pine chair |"));
    }

    /**
     * The sign location of a field visit: the visit form locates the device; the place row opens
     * the sign-location modify screen, which lists the places around; another one picked there is
     * the visit's place, saved with it and shown in the detail's visit tab.
     */
    @Test
    public void visitSignLocationModified() throws Exception {
        openCrm();
        createCustomer("Moss Inn");
        launcher.step("location:39.9087,116.3975", "place:39.9087,116.3975,Tiananmen,1 East Chang'an Avenue",
                "place:39.9120,116.3970,Meridian Gate,4 Jingshan Front Street");
        launcher.step("click:Moss Inn");
        launcher.until("CRMCustomDetailActivity", () -> screen().equals("CRMCustomDetailActivity"), 20000);
        launcher.step("menu:item_first", "click:" + launcher.string("create_visit"), "until:crSignLocation");
        launcher.step("click:crSignLocation");
        launcher.until("CRMSignLocationModifyActivity", () -> screen().equals("CRMSignLocationModifyActivity") && shown().contains("txt_address=Meridian Gate |"), 20000);
        assertEquals("CRMSignLocationModifyActivity", screen());
        assertTrue(shown(), shown().contains("txt_address=Tiananmen |") && shown().contains("txt_address=Meridian Gate |"));
        launcher.step("click:Meridian Gate", "menu:item_first");
        launcher.until("the visit's place", () -> shown().contains("tvTitle=拜访地点 | tvRightText=4 Jingshan Front Street |"), 20000);
        assertTrue(shown(), shown().contains("tvTitle=拜访地点 | tvRightText=4 Jingshan Front Street |"));
        type("拜访人", "Ann Lee");
        launcher.step("click:" + launcher.string("save_location_visit"), "click:" + launcher.string("vfb_commit"));
        launcher.until("CRMCustomDetailActivity", () -> screen().equals("CRMCustomDetailActivity"), 20000);
        assertEquals(launcher.string("create_success"), toast());
        launcher.step("click:" + launcher.string("visit"));
        launcher.until("the visit", () -> shown().contains("tvVisitLocation=4 Jingshan Front StreetMeridian Gate |"), 20000);
        assertTrue(shown(), shown().contains("lvState=" + launcher.string("field_visit") + " | tvVisitLocation=4 Jingshan Front StreetMeridian Gate | tvVisitPeople=Ann Lee |"));
    }

    /**
     * List filters beyond the labels: the customer list's filter panel (a new customer is not among
     * those followed, and is among those not dealt with); the order list's stage filter: the stages
     * listed under "all stage", a signed order is not among those being checked, and is listed
     * again under signed.
     */
    @Test
    public void customerAndOrderListFilters() throws Exception {
        openCrm();
        createCustomer("Nut Farm");
        launcher.step("click:" + launcher.string("filter"), "click:tvFollow", "click:tvConfirm");
        launcher.until("Nut Farm filtered out", () -> !shown().contains("Nut Farm"), 20000);
        assertFalse(shown(), shown().contains("Nut Farm"));
        launcher.step("click:" + launcher.string("filter"), "click:tvNotDeal", "click:tvConfirm");
        launcher.until("Nut Farm", () -> shown().contains("tvCustomName=Nut Farm |"), 20000);
        assertTrue(shown(), shown().contains("tvCustomName=Nut Farm |"));
        launcher.step("click:rlContract", "menu:item_second");
        type("订单名称", "Nut order");
        type("订单金额", "100");
        launcher.step("click:所属客户", "until:Nut Farm", "click:Nut Farm", "click:跟进人", "until:Alice", "click:Alice", "click:confirm_btn");
        launcher.step("menu:item_first");
        launcher.until("Nut order", () -> screen().equals("CRMMainActivity") && shown().contains("tvRowTitle=Nut order |"), 20000);
        assertTrue(shown(), shown().contains("tvRowTitle=Nut order |"));
        launcher.step("click:" + launcher.string("all_stage"));
        assertTrue(shown(), shown().contains("tvOption=" + launcher.string("checking") + " | tvOption=" + launcher.string("already_signed") + " |"));
        launcher.step("click:" + launcher.string("checking"));
        launcher.until("Nut order filtered out", () -> !shown().contains("Nut order"), 20000);
        assertFalse(shown(), shown().contains("Nut order"));
        launcher.step("click:" + launcher.string("checking"), "click:" + launcher.string("already_signed"));
        launcher.until("Nut order", () -> shown().contains("tvRowTitle=Nut order |"), 20000);
        assertTrue(shown(), shown().contains("tvRowTitle=Nut order |"));
    }

    /**
     * A person in charge: the customer detail's menu "assign charge man" opens the chooser (the
     * public pool and the members); Bob picked is the customer's person in charge on its detail.
     */
    @Test
    public void assignChargeMan() throws Exception {
        openCrm();
        createCustomer("Oat Mill");
        launcher.step("click:Oat Mill");
        launcher.until("CRMCustomDetailActivity", () -> screen().equals("CRMCustomDetailActivity"), 20000);
        launcher.step("menu:item_first", "click:" + launcher.string("assign_charge_man"));
        launcher.until("CRMSelectChargeManActivity", () -> screen().equals("CRMSelectChargeManActivity") && shown().contains("tvOption=Bob |"), 20000);
        assertEquals("CRMSelectChargeManActivity", screen());
        assertTrue(shown(), shown().contains("tvOption=Alice | tvOption=Bob |"));
        launcher.step("click:Bob", "click:confirm_btn");
        launcher.until("assign_success", () -> screen().equals("CRMCustomDetailActivity") && shown().contains("tvChargeName=Bob |"), 20000);
        assertEquals(launcher.string("assign_success"), toast());
        assertEquals("CRMCustomDetailActivity", screen());
        assertTrue(shown(), shown().contains("tvChargeName=Bob |"));
    }

    /**
     * Common attachments: the order form's attachment row opens the attachment list, whose upload
     * picks a file of the device (local files, downloads); it is uploaded with the key and address
     * the server gives (2050 sub 11, 14) and listed; the order saved with it counts one attachment
     * on its detail, whose attachment row lists it.
     */
    @Test
    public void orderAttachment() throws Exception {
        openCrm();
        createCustomer("Pear Yard");
        MainApp app = (MainApp) launcher.top.get().getApplication();
        java.io.File dir = new java.io.File(app.getPathConfig().getDirPath("U_DOWNLOAD"));
        dir.mkdirs();
        java.nio.file.Files.write(new java.io.File(dir, "terms.txt").toPath(), "net 30 days".getBytes());
        launcher.step("click:rlContract", "menu:item_second");
        type("订单名称", "Pear order");
        type("订单金额", "600");
        launcher.step("click:所属客户", "until:Pear Yard", "click:Pear Yard", "click:跟进人", "until:Alice", "click:Alice", "click:confirm_btn");
        launcher.step("click:附件");
        launcher.until("the net disk's upload address", () -> screen().equals("CommonAttachActivity")
                && ((com.selnotec.main.view.crm.CommonAttachView) ((com.selnotec.main.activity.BaseActivity) launcher.top.get()).getBaseView())
                .getAttachListData().checkIsAbleToUpload(), 20000);
        assertEquals("CommonAttachActivity", screen());
        launcher.step("menu:item_first", "click:layout_download_file", "click:terms.txt", "click:btn_send");
        launcher.until("terms.txt attached", () -> screen().equals("CommonAttachActivity") && shown().contains("tv_attach_name=terms.txt | tv_attach_size=11 |"), 20000);
        assertEquals("CommonAttachActivity", screen());
        assertTrue(shown(), shown().contains("tv_attach_name=terms.txt | tv_attach_size=11 |"));
        launcher.step("back:");
        launcher.step("menu:item_first");
        launcher.until("Pear order", () -> screen().equals("CRMMainActivity") && launcher.shows("Pear order"), 20000);
        launcher.step("click:Pear order");
        launcher.until("the attachment", () -> shown().contains("tvTitle=" + launcher.string("attach") + " | tvRightText=1 |"), 20000);
        assertTrue(shown(), shown().contains("tvTitle=" + launcher.string("attach") + " | tvRightText=1 |"));
        launcher.step("click:tvAttachTitle");
        launcher.until("CommonAttachActivity", () -> screen().equals("CommonAttachActivity") && shown().contains("tv_attach_name=terms.txt |"), 20000);
        assertEquals("CommonAttachActivity", screen());
        assertTrue(shown(), shown().contains("tv_attach_name=terms.txt |"));
    }

}
