package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.MainActivity;

/**
 * Memos, reminders and the work calendar, from the start (alice logged in on the server stand-in).
 * The screens are opened by a tap on the apps tab's items (VpAppView: the memo, id 21, by its
 * click handler; the work calendar, id 20 of an enterprise's apps, by its long-click handler, which
 * sets the day shown to today and the calendar's member to the user).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MemosJobsTest {

    private final AppLauncher launcher = new AppLauncher();

    @After
    public void closeWindows() throws Exception {
        launcher.closeWindows();
    }

    private MainActivity main() throws Exception {
        Activity a = launcher.startLoggedIn("alice", "alice123");
        assertEquals(MainActivity.class, a.getClass());
        return (MainActivity) a;
    }

    /** A tap on the main screen's apps tab, then on the app's item there. */
    private void openFromAppsTab(String app) throws Exception {
        launcher.step("click:rlApp", "until:" + app, "click:" + app);
    }

    /** The memo list's create button (its list, empty or offline case each has its own, in one place). */
    private void newMemo() throws Exception {
        for (String fab : new String[] {"fab_create_memo", "fab_create_memo_with_null", "fab_create_memo_with_no_result"}) {
            View v = top().findViewById(top().getResources().getIdentifier(fab, "id", top().getPackageName()));
            if (AppLauncher.onScreen(v)) {
                launcher.step("click:" + fab);
                return;
            }
        }
        throw new AssertionError("no create button shown on " + screen());
    }

    /** The toolbar's back arrow (a button with no word: tapped where it shows). */
    private void up() throws Exception {
        android.support.v7.widget.Toolbar bar = findIn(top().getWindow().getDecorView(), android.support.v7.widget.Toolbar.class);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) {
                launcher.step(AppLauncher.tapOn(bar.getChildAt(i)));
                return;
            }
        }
        throw new AssertionError("no back arrow on " + screen());
    }

    private BaseActivity top() {
        return (BaseActivity) launcher.top.get();
    }

    private String screen() {
        return launcher.top.get().getClass().getSimpleName();
    }

    /** The texts of every window shown over the top screen (the screen, its dialogs), newest first. */
    private List<String> texts() throws Exception {
        Activity top = launcher.top.get();
        List<String> out = new ArrayList<>();
        for (View v : AppLauncher.windows()) {
            if (v == top.getWindow().getDecorView() || unwrap(v.getContext()) == top) {
                collect(v, out);
            }
        }
        System.out.println(screen() + " shows " + out);
        return out;
    }

    private static android.content.Context unwrap(android.content.Context c) {
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c;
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
     * Memos: an empty memo is refused (the code's own check); a written one is saved on the server
     * stand-in and listed, a second one too; opened, changed and saved again; deleted, and the list
     * shows it no more.
     */
    @Test
    public void memoIsWrittenListedEditedAndDeleted() throws Exception {
        main();
        openFromAppsTab("Memo");
        launcher.until("the memo list", () -> screen().equals("MemorandumIndexActivity") && !launcher.shows(launcher.string("please_wait")), 20000);
        assertEquals("MemorandumIndexActivity", screen());

        long firstOpened = System.currentTimeMillis();
        newMemo();
        assertEquals("MemorandumRichEditTextActivity", screen());
        launcher.step("menu:item_first");
        assertEquals(launcher.string("memo_is_empty"), ShadowToast.getTextOfLatestToast());
        assertEquals("MemorandumRichEditTextActivity", screen());

        launcher.step("type:rich_edit_text_container=Buy milk and bread", "type:et_title=Shopping");
        launcher.step("menu:item_first");
        launcher.until("add_memo_success", () -> screen().equals("MemorandumIndexActivity") && !launcher.shows(launcher.string("please_wait"))
                && launcher.string("add_memo_success").equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals("MemorandumIndexActivity", screen());
        assertEquals(launcher.string("add_memo_success"), ShadowToast.getTextOfLatestToast());
        // a new memo is named by the second of the app's clock (a heartbeat sets it back to the server's whole second),
        // so the next one is begun two seconds after the first, as a user who reads the list does
        launcher.until("Buy milk and bread listed, a while after", () -> launcher.shows("Buy milk and bread") && System.currentTimeMillis() - firstOpened >= 2000, 20000);
        newMemo();
        launcher.step("type:rich_edit_text_container=Call the plumber", "menu:item_first");
        launcher.until("Call the plumber", () -> screen().equals("MemorandumIndexActivity") && !launcher.shows(launcher.string("please_wait"))
                && launcher.shows("Call the plumber"), 20000);
        assertEquals("MemorandumIndexActivity", screen());
        List<String> listed = texts();
        assertTrue(listed.toString(), listed.contains("Shopping") && listed.contains("Buy milk and bread"));
        assertTrue(listed.toString(), listed.contains("Call the plumber"));

        // opened and read before it is changed (the server's content shown first, under its update time)
        launcher.step("click:Buy milk and bread");
        launcher.until("the memo read", () -> screen().equals("MemorandumRichEditTextActivity") && launcher.shows("Buy milk and bread")
                && launcher.shows(launcher.string("last_modify_time_hint")), 20000);
        assertEquals("MemorandumRichEditTextActivity", screen());
        assertTrue(texts().contains(launcher.string("memo_detail")));
        // the edit icon, then the change, then Save
        launcher.step("menu:item_first", "type:rich_edit_text_container=Buy milk, bread and eggs");
        launcher.step("menu:item_first");
        // the list takes the server's answer (its reload done: no wait shown)
        launcher.until("Buy milk, bread and eggs", () -> screen().equals("MemorandumIndexActivity") && !launcher.shows(launcher.string("please_wait"))
                && launcher.shows("Buy milk, bread and eggs") && !launcher.shows("Buy milk and bread"), 20000);
        assertEquals("MemorandumIndexActivity", screen());
        listed = texts();
        assertTrue(listed.contains("Buy milk, bread and eggs"));
        assertTrue(!listed.contains("Buy milk and bread"));

        launcher.step("click:Buy milk, bread and eggs", "until:ll_del_memo", "click:ll_del_memo");
        assertTrue(texts().contains(launcher.string("is_sure_delete_memo")));
        launcher.step("click:" + launcher.string("confirm"));
        launcher.until("the memo gone", () -> screen().equals("MemorandumIndexActivity") && !launcher.shows("Buy milk, bread and eggs"), 20000);
        assertEquals("MemorandumIndexActivity", screen());
        assertTrue(!texts().contains("Buy milk, bread and eggs"));
    }

    /** Work calendar: opened from the apps tab, it shows today, its month and the day's entries. */
    @Test
    public void workCalendarShowsTheMonthAndADaysTasks() throws Exception {
        standin.server.StandInServer.ensureRunning().enterprises().ownedBy("alice", "Alice Works");
        main();
        openFromAppsTab("Work calendar");
        launcher.until("the day's tasks", () -> screen().equals("WorkCalendarMainActivity") && launcher.shows(launcher.string("task_all")), 20000);
        assertEquals("WorkCalendarMainActivity", screen());
        List<String> shown = texts();
        assertTrue(shown.contains(new java.text.SimpleDateFormat("yyyy年MM月dd日", java.util.Locale.getDefault())
                .format(new java.util.Date())));
        assertTrue(shown.contains(launcher.string("task_all") + " (0)"));
    }

    /**
     * Work calendar, as carol (a member of her company on the server stand-in): a new task without a
     * title is refused; given one, it is created on the server and shows on the viewed day, whose
     * date the month marks with a dot (the day before has none).
     */
    @Test
    public void workTaskCreatedShowsOnTheDay() throws Exception {
        standin.server.StandInServer.ensureRunning().enterprises().ownedBy("carol", "Carol Works");
        launcher.startLoggedIn("carol", "carol123");
        openFromAppsTab("Work calendar");
        launcher.until("the day's tasks", () -> screen().equals("WorkCalendarMainActivity") && launcher.shows(launcher.string("task_all")), 20000);
        assertEquals("WorkCalendarMainActivity", screen());

        launcher.step("menu:item_first");
        assertEquals("WorkTaskActivity", screen());
        launcher.step("menu:item_first");
        assertEquals(launcher.string("title_should_edit"), ShadowToast.getTextOfLatestToast());
        launcher.step("click:tv_task_title", "type:et_task_title=Quarterly report", "menu:item_first");
        assertTrue(texts().contains("Quarterly report"));
        launcher.step("menu:item_first");
        launcher.until("create_work_task_success", () -> launcher.string("create_work_task_success").equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(launcher.string("create_work_task_success"), ShadowToast.getTextOfLatestToast());
        // back on the calendar, the day's tasks are asked for again
        launcher.until("Quarterly report", () -> screen().equals("WorkCalendarMainActivity") && launcher.shows("Quarterly report"), 20000);
        assertEquals("WorkCalendarMainActivity", screen());
        List<String> shown = texts();
        assertTrue(shown.contains("Quarterly report"));
        assertTrue(shown.contains(launcher.string("task_all") + " (1)"));
        // the month dots the task's days (2050 sub 15): today, where it starts, and not the day before
        List<Integer> dots = findIn(top().getWindow().getDecorView(), com.library.calendar.view.CalendarLayout.class).getAcceptHintDateList();
        int today = com.selnotec.main.misc.TimeUtil.truncateToDay((int) (System.currentTimeMillis() / 1000));
        launcher.until("today's dot", () -> dots.stream().anyMatch(t -> t >= today && t < today + 86400), 20000);
        assertTrue(dots.toString(), dots.stream().noneMatch(t -> t >= today - 86400 && t < today));
    }

    /**
     * Work calendar: a task of the day flicked sideways (a quick finger, less than half the row's width) asks
     * whether to mark it finished.
     */
    @Test
    public void workTaskFlickedAsksToMarkItFinished() throws Exception {
        standin.server.StandInServer.ensureRunning().enterprises().ownedBy("carol", "Carol Works");
        launcher.startLoggedIn("carol", "carol123");
        openFromAppsTab("Work calendar");
        launcher.until("the day's tasks", () -> screen().equals("WorkCalendarMainActivity") && launcher.shows(launcher.string("task_all")), 20000);
        launcher.step("menu:item_first", "click:tv_task_title", "type:et_task_title=Quarterly report", "menu:item_first", "menu:item_first");
        launcher.until("Quarterly report", () -> screen().equals("WorkCalendarMainActivity") && launcher.shows("Quarterly report"), 20000);
        com.selnotec.main.widget.SwipeDismissListView list = find(com.selnotec.main.widget.SwipeDismissListView.class);
        View row = list.getChildAt(list.getHeadSize() - list.getFirstVisiblePosition());
        android.graphics.Rect r = new android.graphics.Rect();
        assertTrue(AppLauncher.onScreen(row) && row.getGlobalVisibleRect(r));
        // 45% of the row's width in 300 ms
        launcher.step("swipe:" + (r.left + r.width() * 0.25f) + "," + r.exactCenterY() + "," + (r.left + r.width() * 0.7f) + "," + r.exactCenterY());
        launcher.until("is_mark_to_finished", () -> launcher.shows(launcher.string("is_mark_to_finished")), 20000);
        assertTrue(texts().contains(launcher.string("is_mark_to_finished")));
    }

    /**
     * Reminders: a memo given a reminder time (the picker starts at the present; the day's spinner
     * drawn up turns it to a later day) is saved with it on the server stand-in;
     * opened again from the list, it shows that reminder time.
     */
    @Test
    public void memoReminderIsSetAndShownAgain() throws Exception {
        main();
        openFromAppsTab("Memo");
        launcher.until("the memo list", () -> screen().equals("MemorandumIndexActivity") && !launcher.shows(launcher.string("please_wait")), 20000);
        newMemo();
        launcher.step("type:rich_edit_text_container=Call the bank", "click:ll_remind_time");
        android.widget.DatePicker date = find(android.widget.DatePicker.class);
        View day = date.findViewById(android.content.res.Resources.getSystem().getIdentifier("day", "id", "android"));
        android.graphics.Rect r = new android.graphics.Rect();
        assertTrue(AppLauncher.onScreen(day) && day.getGlobalVisibleRect(r));
        String today = String.format("%02d-%02d", date.getMonth() + 1, date.getDayOfMonth());
        // the day's spinner drawn up: a later day comes to its middle
        launcher.step("swipe:" + r.exactCenterX() + "," + (r.exactCenterY() + r.height() / 4f) + "," + r.exactCenterX() + ","
                + (r.exactCenterY() - r.height() / 4f));
        launcher.until("a later day", () -> !String.format("%02d-%02d", date.getMonth() + 1, date.getDayOfMonth()).equals(today), 20000);
        java.util.Calendar when = java.util.Calendar.getInstance();
        when.set(date.getYear(), date.getMonth(), date.getDayOfMonth());
        String shown = new java.text.SimpleDateFormat("MM-dd", java.util.Locale.getDefault()).format(when.getTime());
        assertTrue(shown + " after " + today, !shown.equals(today));
        android.widget.TimePicker time = find(android.widget.TimePicker.class);
        shown += String.format(" %02d:%02d", time.getHour(), time.getMinute());
        launcher.step("click:" + launcher.string("ensure"));
        assertTrue(texts().contains(shown));
        launcher.step("menu:item_first");
        launcher.until("Call the bank", () -> screen().equals("MemorandumIndexActivity") && !launcher.shows(launcher.string("please_wait"))
                && launcher.shows("Call the bank"), 20000);
        assertEquals("MemorandumIndexActivity", screen());

        launcher.step("click:Call the bank", "until:rich_edit_text_container", "until:" + shown);
        assertEquals("MemorandumRichEditTextActivity", screen());
        assertTrue(texts().contains(shown));
    }

    /**
     * Reminders: a reminder bob made goes off (the stand-in's timer sends the office assistant's
     * notice); the notice, tapped in the office assistant's chat, opens the reminder's detail (its
     * text and time), whose back arrow returns to that chat. Opened again, its delete, confirmed,
     * has the server drop it and the detail close.
     * (The reminders list, RemindMainActivity, opens only from the detail's back when no chat was
     * opened, which can't be: the detail opens from a chat's message.)
     */
    @Test
    public void reminderNoticeOpensItsDetailAndIsDeleted() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.ensureRunning();
        int due = (int) (System.currentTimeMillis() / 1000) - 60;
        server.reminders().put("bob", "Pay the rent", due);
        // (bob: no other test of this class logs him in, so no earlier session of his gets the notice)
        launcher.startLoggedIn("bob", "bob123");
        launcher.until("the reminder's notice", () -> ((ViewGroup) launcher.top.get().findViewById(launcher.top.get().getResources()
                .getIdentifier("rec_pull_list", "id", launcher.top.get().getPackageName()))).getChildCount() > 0, 30000);
        Activity m = launcher.top.get();
        ViewGroup recent = m.findViewById(m.getResources().getIdentifier("rec_pull_list", "id", m.getPackageName()));
        launcher.step(AppLauncher.tapOn(recent.getChildAt(0)));
        assertEquals("ChatActivity", screen());
        List<String> notice = texts();
        assertTrue(notice.contains(launcher.string("reminder_has_sended")));
        assertTrue(notice.contains("Pay the rent"));

        launcher.step("click:Pay the rent");
        launcher.until("RemindDetailActivity", () -> screen().equals("RemindDetailActivity"), 20000);
        assertEquals("RemindDetailActivity", screen());
        List<String> detail = texts();
        assertTrue(detail.contains("Pay the rent"));
        assertTrue(detail.contains(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
                .format(new java.util.Date(due * 1000L))));
        up();
        assertEquals("ChatActivity", screen());

        launcher.step("click:Pay the rent");
        launcher.until("RemindDetailActivity", () -> screen().equals("RemindDetailActivity"), 20000);
        assertEquals("RemindDetailActivity", screen());
        launcher.step("click:btn_delete", "click:" + launcher.string("remind_menu_delete"));
        launcher.until("the reminder deleted", () -> server.reminders().titles("bob").isEmpty() && screen().equals("ChatActivity"), 20000);
        assertEquals(java.util.Collections.emptyList(), server.reminders().titles("bob"));
        assertEquals("ChatActivity", screen());
    }

    /**
     * Memo labels: from the memo list's labels screen, a label without a name is refused; a named
     * one is kept by the server and listed; a memo is given it in its editor; tapping the label
     * then shows the memos filtered by it.
     */
    @Test
    public void memoLabelIsAddedAndFiltersTheMemos() throws Exception {
        main();
        openFromAppsTab("Memo");
        launcher.until("the memo list", () -> screen().equals("MemorandumIndexActivity") && !launcher.shows(launcher.string("please_wait")), 20000);
        launcher.step("menu:item_second");
        assertEquals("MemorandumLabelActivity", screen());
        launcher.step("menu:item_first", "click:tvPositive");
        assertEquals(launcher.string("label_can_not_null"), ShadowToast.getTextOfLatestToast());
        launcher.step("type:et_content=Work", "click:tvPositive", "until:Work");
        assertTrue(texts().contains("Work"));

        launcher.step("back:");
        launcher.settle();
        assertEquals("MemorandumIndexActivity", screen());
        newMemo();
        launcher.step("type:rich_edit_text_container=Plan the sprint",
                "click:rl_label", "until:Work", "click:Work", "click:tvPositive", "menu:item_first");
        launcher.until("Plan the sprint", () -> screen().equals("MemorandumIndexActivity") && !launcher.shows(launcher.string("please_wait"))
                && launcher.shows("Plan the sprint"), 20000);
        assertEquals("MemorandumIndexActivity", screen());
        assertTrue(texts().contains("Plan the sprint"));

        // (a label with no memo opens nothing: it has one now)
        launcher.step("menu:item_second", "until:Work", "click:Work");
        launcher.until("Plan the sprint", () -> screen().equals("MemorandumFilterActivity") && launcher.shows("Plan the sprint"), 20000);
        assertEquals("MemorandumFilterActivity", screen());
        // (the label's name is told as the screen opens)
        assertEquals("Work", ShadowToast.getTextOfLatestToast());
        assertTrue(texts().contains("Plan the sprint"));
    }

    /**
     * Work calendar settings: opened from the calendar's toolbar, the plan reminder switched on is
     * saved on the server stand-in; the settings opened again show it on, with its time.
     */
    @Test
    public void workCalendarSettingsAreSavedAndShownAgain() throws Exception {
        standin.server.StandInServer.ensureRunning().enterprises().ownedBy("carol", "Carol Plans");
        launcher.startLoggedIn("carol", "carol123");
        openFromAppsTab("Work calendar");
        // (the owner manages the root department: the menu offers her subordinates' work and the settings)
        launcher.until("the day's tasks", () -> screen().equals("WorkCalendarMainActivity") && launcher.shows(launcher.string("task_all")), 20000);
        launcher.step("menu:item_second", "until:" + launcher.string("settings"), "click:" + launcher.string("settings"), "until:rl_plan_remind");
        assertEquals("WorkCalendarSettingsActivity", screen());
        assertTrue(!planRemind().isChecked());
        launcher.step("click:rl_plan_remind");
        launcher.until("the plan reminder on", () -> planRemind().isChecked(), 20000);
        assertTrue(planRemind().isChecked());
        launcher.step("back:");
        launcher.until("WorkCalendarMainActivity", () -> screen().equals("WorkCalendarMainActivity"), 20000);
        assertEquals("WorkCalendarMainActivity", screen());
        launcher.step("menu:item_second", "until:" + launcher.string("settings"), "click:" + launcher.string("settings"));
        launcher.until("the plan reminder kept", () -> screen().equals("WorkCalendarSettingsActivity") && planRemind().isChecked(), 20000);
        assertEquals("WorkCalendarSettingsActivity", screen());
        assertTrue(planRemind().isChecked());
        View time = top().findViewById(top().getResources().getIdentifier("rl_plan_remind_time", "id", top().getPackageName()));
        assertTrue(time.isShown());
    }

    /**
     * Work task repeat: on a new task, the repeat screen's "every day" confirmed goes back to the task
     * editor, which shows it; the task created with it shows on the calendar (not the repeat screen).
     */
    @Test
    public void workTaskRepeatsEveryDay() throws Exception {
        // its own stand-in, so the task it makes is not on the day the other tests count
        AppLauncher.ownServer = standin.server.StandInServer.start(0, 0, java.nio.file.Paths.get("stubs/standin/server/accounts.txt"));
        try {
            repeatEveryDay();
        } finally {
            // the app's services go before its stand-in stops (else its service logs in again, on the next test's)
            launcher.closeWindows();
            standin.TestServers.services().stopAll();
            AppLauncher.ownServer.stop();
            AppLauncher.ownServer = null;
        }
    }

    private void repeatEveryDay() throws Exception {
        AppLauncher.ownServer.enterprises().ownedBy("carol", "Carol Repeats");
        launcher.startLoggedIn("carol", "carol123");
        openFromAppsTab("Work calendar");
        launcher.until("the day's tasks", () -> screen().equals("WorkCalendarMainActivity") && launcher.shows(launcher.string("task_all")), 20000);
        launcher.step("menu:item_first");
        assertEquals("WorkTaskActivity", screen());
        assertTrue(texts().contains(launcher.string("repeat_never")));
        launcher.step("click:rl_setting_repeat_type");
        assertEquals("WorkTaskSelectRepeatActivity", screen());
        launcher.step("click:rl_select_repeat_every_day");
        assertTrue(texts().contains(launcher.string("task_will_repeat_every_day")));
        launcher.step("menu:item_first", "until:" + launcher.string("remind_looptype_per_day"));
        assertEquals("WorkTaskActivity", screen());
        launcher.step("click:tv_task_title", "type:et_task_title=Stand-up", "menu:item_first");
        List<String> task = texts();
        assertTrue(task.contains("Stand-up") && task.contains(launcher.string("remind_looptype_per_day")));
        launcher.step("menu:item_first");
        launcher.until("create_work_task_success", () -> launcher.string("create_work_task_success").equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(launcher.string("create_work_task_success"), ShadowToast.getTextOfLatestToast());
        launcher.until("Stand-up", () -> screen().equals("WorkCalendarMainActivity") && launcher.shows("Stand-up"), 20000);
        assertEquals("WorkCalendarMainActivity", screen());
        assertTrue(texts().contains("Stand-up"));
    }

    /**
     * Memos with a photo: a picture copied onto the device and picked from the album (the edit bar's
     * picture button, "album") comes back into the open memo editor, is uploaded to the stand-in's
     * image server, and shows in the memo as a picture after the memo's words typed first; saved, the
     * memo list shows it with its photo; opened again, the memo holds the words and the photo.
     */
    @Test
    public void memoWithAPhotoFromTheAlbum() throws Exception {
        // a picture of this machine, copied onto the device as a user copies one onto a phone
        java.io.File shelf = new java.io.File(System.getProperty("java.io.tmpdir"), "shelf.png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff33aa66);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shelf)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        standin.server.StandInServer server = standin.server.StandInServer.ensureRunning();
        main();
        openFromAppsTab("Memo");
        launcher.step("file:" + shelf + "=DCIM/Camera");
        launcher.until("the memo list", () -> screen().equals("MemorandumIndexActivity") && !launcher.shows(launcher.string("please_wait")), 20000);
        newMemo();
        // the memo's words typed first, the picture after them
        launcher.step("type:rich_edit_text_container=Shelf layout");
        launcher.step("click:ll_select_picture", "click:" + launcher.string("album"), "until:Camera");
        assertEquals("PhotoAlbumActivity", screen());
        launcher.step("click:Camera", "until:check_box_rl");
        assertEquals("PhotoSelectActivity", screen());
        launcher.step("click:check_box_rl", "click:btn_send");
        launcher.until("the photo uploaded", () -> screen().equals("MemorandumRichEditTextActivity") && server.chatImages().size() == 1
                && !launcher.shows(launcher.string("wait_until_data_loaded")), 20000);
        assertEquals("MemorandumRichEditTextActivity", screen());
        com.selnotec.main.misc.memorandum.MemorandumRichEditText edit = top().findViewById(
                top().getResources().getIdentifier("rich_edit_text_container", "id", top().getPackageName()));
        assertTrue(texts().toString().contains("Shelf layout"));
        assertEquals(1, edit.getImgCount());
        List<String> images = server.chatImages();
        assertEquals(1, images.size());
        assertTrue(images.get(0), images.get(0).contains("compress-p"));
        // saved, the list shows the memo with its text and its photo
        launcher.step("menu:item_first");
        launcher.until("Shelf layout", () -> screen().equals("MemorandumIndexActivity") && !launcher.shows(launcher.string("please_wait"))
                && launcher.shows("Shelf layout"), 20000);
        assertEquals("MemorandumIndexActivity", screen());
        String row = null;
        for (String t : texts()) {
            if (t.contains("Shelf layout")) {
                row = t;
            }
        }
        assertTrue(row, row != null && row.contains("Photo"));
        // opened again: the photo in it (its url kept from the upload), under the server's update time
        launcher.step("click:" + row);
        launcher.until("the memo's photo", () -> screen().equals("MemorandumRichEditTextActivity") && ((android.widget.EditText) top().findViewById(top().getResources()
                .getIdentifier("rich_edit_text_container", "id", top().getPackageName()))).getText().getSpans(0, Integer.MAX_VALUE,
                com.selnotec.main.chatMsg.span.ImageCacheSpan.class).length == 1 && launcher.shows(launcher.string("last_modify_time_hint")), 20000);
        assertEquals("MemorandumRichEditTextActivity", screen());
        edit = top().findViewById(top().getResources().getIdentifier("rich_edit_text_container", "id", top().getPackageName()));
        com.selnotec.main.chatMsg.span.ImageCacheSpan[] photos = edit.getText().getSpans(0, edit.getText().length(),
                com.selnotec.main.chatMsg.span.ImageCacheSpan.class);
        assertEquals(1, photos.length);
        // the words shown with it, the photo after them
        assertTrue(texts().toString().contains("Shelf layout"));
        assertTrue(edit.getText().getSpanStart(photos[0]) > "Shelf layout".length());
    }

    /**
     * Work calendar of a subordinate: the company's owner (who manages its root department) picks
     * "read subordinates' work" in the calendar's menu, the department (a co-group), then a member
     * (bob, who joined it); the calendar shows that member's.
     */
    @Test
    public void workCalendarOfAMemberPickedFromACogroup() throws Exception {
        // its own stand-in, so carol's first company (the one the calendar shows) is this one
        AppLauncher.ownServer = standin.server.StandInServer.start(0, 0, java.nio.file.Paths.get("stubs/standin/server/accounts.txt"));
        try {
            subordinatesWork(AppLauncher.ownServer);
        } finally {
            // the app's services go before its stand-in stops (else its service logs in again, on the next test's)
            launcher.closeWindows();
            standin.TestServers.services().stopAll();
            AppLauncher.ownServer.stop();
            AppLauncher.ownServer = null;
        }
    }

    private void subordinatesWork(standin.server.StandInServer server) throws Exception {
        int company = server.enterprises().ownedBy("carol", "Carol Team");
        server.enterprises().join(company, "bob");
        launcher.startLoggedIn("carol", "carol123");
        openFromAppsTab("Work calendar");
        // (the calendar asks which departments she manages: the menu offers her subordinates' work)
        launcher.until("the day's tasks", () -> screen().equals("WorkCalendarMainActivity") && launcher.shows(launcher.string("task_all")), 20000);
        launcher.step("menu:item_second", "until:" + launcher.string("read_subordinates_work"));
        assertEquals("WorkCalendarMainActivity", screen());
        assertTrue(texts().contains(launcher.string("read_subordinates_work")));
        launcher.step("click:" + launcher.string("read_subordinates_work"));
        launcher.until("Carol Team", () -> screen().equals("SelectCogroupForWorkActivity") && launcher.shows("Carol Team"), 20000);
        assertEquals("SelectCogroupForWorkActivity", screen());
        assertTrue(texts().contains("Carol Team"));
        launcher.step("click:Carol Team");
        launcher.until("Bob", () -> screen().equals("SelectMemberForWorkActivity") && launcher.shows("Bob"), 20000);
        assertEquals("SelectMemberForWorkActivity", screen());
        List<String> members = texts();
        assertTrue(members.toString(), members.contains("Bob") && !members.contains("Carol"));
        launcher.step("click:Bob", "until:Bob" + launcher.string("of_calendar"));
        assertEquals("WorkCalendarMainActivity", screen());
        assertTrue(texts().contains("Bob" + launcher.string("of_calendar")));
    }

    /**
     * A date picked for a company web app's page: its script asks (selectCalendarDate), the page gets it back.
     * (The host's web view runs no scripts: the test makes the page's call to the bridge the app gave it.)
     */
    @Test
    public void dateSelectedForAWebPage() throws Exception {
        standin.server.StandInServer.ensureRunning().enterprises().ownedBy("carol", "Carol Notes");
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlApp", "until:Notices", "click:Notices");
        launcher.until("WebBroswerActivity", () -> screen().equals("WebBroswerActivity"), 20000);
        assertEquals("WebBroswerActivity", screen());
        ((com.selnotec.main.widget.ConfirmDialogs.JsKit) org.robolectric.Shadows.shadowOf(webView())
                .getJavascriptInterface("selectCalendarDate")).call("{\"type\":1,\"startTime\":0}");
        launcher.settle();
        assertEquals("SelectDateActivity", screen());
        launcher.step("click:rl_today", "menu:item_first");
        launcher.until("the date handed to the page", () -> screen().equals("WebBroswerActivity") && org.robolectric.Shadows.shadowOf(webView()).getLastLoadedUrl()
                .startsWith("javascript:setCalendarDate("), 20000);
        assertEquals("WebBroswerActivity", screen());
        assertTrue(org.robolectric.Shadows.shadowOf(webView()).getLastLoadedUrl()
                .startsWith("javascript:setCalendarDate({\"type\":1,\"startTime\":"));
    }

    private android.webkit.WebView webView() {
        return findIn(top().getWindow().getDecorView(), android.webkit.WebView.class);
    }

    private com.selnotec.main.widget.checkbox.BaseImageCheckBox planRemind() {
        return top().findViewById(top().getResources().getIdentifier("cb_plan_remind", "id", top().getPackageName()));
    }

    private <T extends View> T find(Class<T> type) throws Exception {
        for (View v : AppLauncher.windows()) {
            T found = findIn(v, type);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static <T extends View> T findIn(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = findIn(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
