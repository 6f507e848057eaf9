package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The contacts jobs from the start (issue 7): the contacts tab, friends and groups, driven through
 * the app's own screens and CoService against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsJobsTest {

    private static final String ADD_CONTACTS = "com.selnotec.main.activity.AddContactsActivity";
    private static final String FIND_FRIEND = "com.selnotec.main.activity.FindFriendActivity";
    private static final String FRIEND_DETAIL = "com.selnotec.main.activity.FriendDetailActivity";
    private static final String SEND_APPLY = "com.selnotec.main.activity.SendFriendApplyActivity";
    private static final String NORMAL_GROUP = "com.selnotec.main.activity.NormalGroupActivity";
    private static final String BLACK_LIST = "com.selnotec.main.activity.ContactBlackListActivity";
    private static final String VERIFY_DETAIL = "com.selnotec.main.activity.VerifyFriendDetailActivity";

    private final AppLauncher launcher = new AppLauncher();
    private android.app.Activity top;

    private String screen() {
        return launcher.top.get().getClass().getName();
    }

    /** The views of every window shown (the screen, its dialogs and popup menus), the newest first. */
    @SuppressWarnings("unchecked")
    private List<View> windows() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field f = global.getClass().getDeclaredField("mViews");
        f.setAccessible(true);
        List<View> views = new ArrayList<>();
        for (View v : (List<View>) f.get(global)) {
            // the screen on top and its dialogs and menus, not the screens under it
            if (v == top.getWindow().getDecorView() || unwrap(v.getContext()) == top) {
                views.add(0, v);
            }
        }
        return views;
    }

    private static android.content.Context unwrap(android.content.Context c) {
        while (!(c instanceof android.app.Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    private static View withText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean shows(String text) throws Exception {
        top = launcher.top.get();
        for (View w : windows()) {
            if (withText(w, text) != null) {
                return true;
            }
        }
        return false;
    }

    /** Taps the text the user sees: a list row by its item click, any other view by its click. */
    private void tap(String text) throws Exception {
        top = launcher.top.get();
        for (View w : windows()) {
            View v = withText(w, text);
            if (v == null) {
                continue;
            }
            System.out.println("tap               : " + text);
            for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
                View parent = (View) c.getParent();
                if (parent instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    int pos = list.getPositionForView(c);
                    if (list instanceof ExpandableListView) {
                        ExpandableListView e = (ExpandableListView) list;
                        long packed = e.getExpandableListPosition(pos);
                        if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                            // the child click listener, as a tap on the row reaches it
                            java.lang.reflect.Field l = ExpandableListView.class.getDeclaredField("mOnChildClickListener");
                            l.setAccessible(true);
                            ((ExpandableListView.OnChildClickListener) l.get(e)).onChildClick(e, c,
                                    ExpandableListView.getPackedPositionGroup(packed),
                                    ExpandableListView.getPackedPositionChild(packed), pos);
                            launcher.settle();
                            return;
                        }
                    }
                    list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                    launcher.settle();
                    return;
                }
                if (c.isClickable()) {
                    c.performClick();
                    launcher.settle();
                    return;
                }
            }
            v.performClick();
            launcher.settle();
            return;
        }
        throw new AssertionError("no \"" + text + "\" shown on " + screen());
    }

    private void dump(String label) throws Exception {
        top = launcher.top.get();
        System.out.println("=== " + label + " : " + screen());
        for (View w : windows()) {
            dumpTexts(w);
        }
    }

    private static void dumpTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("    " + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dumpTexts(((ViewGroup) v).getChildAt(i));
        }
    }

    /** The row of the recent chats list at the position. */
    private View recentRow(int position) {
        android.app.Activity a = launcher.top.get();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView)
                a.findViewById(a.getResources().getIdentifier("rec_pull_list", "id", a.getPackageName()));
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Contacts tab, "+", add a friend, find "bob" (after an empty search), his detail, and a friend
     * request with words. Carol is in an enterprise: the code opens no search result for an account
     * in none.
     */
    @Test
    public void findBobAndSendFriendRequest() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        assertNotNull("the stand-in of this test run (port taken by another)", server);
        server.createEnterprise("Carol Works", "carol");
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlContact");
        assertTrue(shows(launcher.string("normal_group")));
        launcher.step("click:iv_main_add");
        tap(launcher.string("add_relative_friend"));
        assertEquals(ADD_CONTACTS, screen());
        launcher.step("click:cvAddContactsBySearch");
        assertEquals(FIND_FRIEND, screen());
        launcher.step("click:tv_search");
        assertFalse(shows("Bob"));
        launcher.step("type:et_text=bob");
        launcher.step("click:tv_search");
        launcher.step("wait:2000");
        tap("Bob");
        launcher.step("wait:1500");
        dump("detail");
        assertEquals(FRIEND_DETAIL, screen());
        assertTrue("Bob's name on his detail", shows("Bob"));
        launcher.step("click:rl_add_friend");
        launcher.step("wait:2000");
        dump("apply");
        assertEquals(SEND_APPLY, screen());
        launcher.step("type:et_input_apply_msg=hello from carol");
        launcher.step("menu:item_first");
        launcher.step("wait:2000");
        dump("sent");
        assertTrue(server.friendRequests().toString(), server.friendRequests().contains("10003>10002:hello from carol"));
    }

    /** Contacts tab, normal groups (alice has none), "+" create: alice is in no enterprise, so the code refuses. */
    @Test
    public void normalGroupsListAndCreate() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlContact");
        tap(launcher.string("normal_group"));
        launcher.step("wait:1500");
        dump("groups");
        assertEquals(NORMAL_GROUP, screen());
        launcher.step("menu:item_second");
        dump("menu");
        tap(launcher.string("create_group"));
        launcher.step("wait:1500");
        dump("create");
        assertEquals(launcher.string("norgroup_create_error_not_in_enterprise"), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Bob asks alice to be friends: the verify assistant's new chat on top of alice's recent chats,
     * the request list (Bob by name, his words), its detail, accept: the stand-in keeps it.
     */
    @Test
    public void verifyFriendRequest() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        StandInServer server = StandInServer.ensureRunning();
        assertNotNull("the stand-in of this test run (port taken by another)", server);
        server.askFriend("bob", "alice", "hello from bob");
        launcher.step("wait:2000");
        if (shows(launcher.string("turn_on_notification"))) {
            tap(launcher.string("letter"));
        }
        // the verify assistant's chat, new on top of the recent chats (its name and last message
        // are not shown yet: "Loading")
        recentRow(0).performClick();
        launcher.settle();
        launcher.step("wait:1500");
        dump("requests");
        assertTrue(shows(launcher.string("add_friend_apply")));
        assertTrue(shows("Bob：hello from bob"));
        tap("Bob");
        launcher.step("wait:1500");
        dump("verify");
        assertEquals(VERIFY_DETAIL, screen());
        assertTrue(shows("hello from bob"));
        assertFalse(server.areFriends("alice", "bob"));
        launcher.step("click:admit");
        launcher.step("wait:2000");
        assertTrue(server.areFriends("alice", "bob"));
    }

    /** Bob befriended alice (on his device): her contacts tab lists him under "My friends". */
    @Test
    public void friendsListShowsNewFriend() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        assertNotNull("the stand-in of this test run (port taken by another)", server);
        server.befriend(10002, 10001);
        launcher.startLoggedIn("alice", "alice123");
        if (shows(launcher.string("turn_on_notification"))) {
            tap(launcher.string("letter"));
        }
        launcher.step("click:rlContact");
        assertFalse(shows("Bob"));
        tap("My friends");
        dump("friends");
        assertTrue("Bob under My friends", shows("Bob"));
    }

    /**
     * Alice puts her friend Bob on her black list from his detail (his chat, its details, his head),
     * confirmed: the stand-in keeps it, and her black list screen (me, settings, security) lists him.
     */
    @Test
    public void blackListFromFriendDetail() throws Exception {
        StandInServer server = StandInServer.ensureRunning();
        assertNotNull("the stand-in of this test run (port taken by another)", server);
        server.befriend(10002, 10001);
        launcher.startLoggedIn("alice", "alice123");
        if (shows(launcher.string("turn_on_notification"))) {
            tap(launcher.string("letter"));
        }
        launcher.step("click:rlContact");
        tap("My friends");
        tap("Bob");
        launcher.step("menu:item_first", "click:rl_head", "wait:1500");
        assertEquals(FRIEND_DETAIL, screen());
        launcher.step("click:cvAddToBlackList");
        assertTrue(shows("Bob"));
        launcher.step("click:" + launcher.string("confirm"), "wait:1500");
        assertTrue(server.blackList("alice").contains(10002));
        launcher.step("back:", "back:", "back:", "click:rlMy", "click:Setting", "click:Owned business", "click:cvBlackList", "wait:1500");
        dump("black list");
        assertEquals(BLACK_LIST, screen());
        assertTrue("Bob on the black list", shows("Bob"));
    }
}
