package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The contacts jobs from the start: the contacts tab, friends and groups, driven through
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
    private static final String CHANGE_GROUP = "com.selnotec.main.activity.ChangeFriendSpActivity";
    private static final String VERIFY_DETAIL = "com.selnotec.main.activity.VerifyFriendDetailActivity";
    private static final String SELECT_MEMBER = "com.selnotec.main.activity.SelectMemberActivity";
    private static final String CHAT = "com.selnotec.main.activity.ChatActivity";
    private static final String DIS_GROUP_DETAIL = "com.selnotec.main.activity.DisGroupDetailActivity";
    private static final String CREATE_NORMAL_GROUP = "com.selnotec.main.activity.CreateNormalGroupActivity";
    private static final String NOR_GROUP_INFO = "com.selnotec.main.activity.NorGroupInfoActivity";
    private static final String GROUP_MEMBER = "com.selnotec.main.activity.GroupMemberActivity";
    private static final String DEPARTMENT_GROUP = "com.selnotec.main.activity.DepartmentGroupActivity";
    private static final String DEPARTMENT_GROUP_INFO = "com.selnotec.main.activity.DepartmentGroupInfoActivity";
    private static final String ADD_NOR_GROUP = "com.selnotec.main.activity.AddNorGroupActivity";
    private static final String ADD_NOR_GROUP_VERIFY = "com.selnotec.main.activity.AddNorGroupVerifyActivity";
    private static final String NOR_GROUP_MANAGER = "com.selnotec.main.activity.NormalGroupManagerActivity";
    private static final String FRIEND_SIGNATURE = "com.selnotec.main.activity.FriendSignatureActivity";
    private static final String GROUP_INVITE = "com.selnotec.main.activity.groupInvite.GroupInviteActivity";
    private static final String GROUP_INVITE_DETAIL = "com.selnotec.main.activity.groupInvite.GroupInviteDetailActivity";
    private static final String SET_CLOSE_FRIEND = "com.selnotec.main.activity.groupInvite.SetCloseFriendActivity";
    private static final String GROUPS_MSG_SETTING = "com.selnotec.main.activity.GroupsMsgSettingActivity";
    private static final String GET_NAME_CARD = "com.selnotec.main.activity.GetNameCardActivity";
    private static final String SP_MANAGER = "com.selnotec.main.activity.SpManagerActivity";
    private static final String VERIFY_NOR_GROUP = "com.selnotec.main.activity.verifyNorgroup.VerifyNorgroupActivity";

    private final AppLauncher launcher = new AppLauncher();

    @After
    public void closeWindows() throws Exception {
        launcher.closeWindows();
    }

    /**
     * Each test its own stand-in (free ports): the friendships one makes don't reach the others. They stop
     * with the class: an earlier test's app, its service still connected, would log in again on the next
     * test's stand-in when its own closed, and hold the next login back.
     */
    private static final List<StandInServer> standIns = new java.util.ArrayList<>();

    @Before
    public void ownStandIn() throws Exception {
        AppLauncher.ownServer = StandInServer.start(0, 0, java.nio.file.Paths.get(StandInServer.DEFAULT_ACCOUNTS));
        standIns.add(AppLauncher.ownServer);
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.forEach(StandInServer::stop);
        AppLauncher.ownServer = null;
    }

    /** The screen on top, which must be alive. */
    private String screen() {
        android.app.Activity a = launcher.top.get();
        assertFalse(a + " is gone", a.isFinishing() || a.isDestroyed());
        return a.getClass().getName();
    }

    /**
     * Contacts tab, "+", add a friend, find "bob" (after an empty search), his detail, and a friend
     * request with words. Carol is in an enterprise: the code opens no search result for an account
     * in none.
     */
    @Test
    public void findBobAndSendFriendRequest() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        server.createEnterprise("Carol Works", "carol");
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlContact");
        assertTrue(launcher.shows(launcher.string("normal_group")));
        launcher.step("click:iv_main_add");
        launcher.step("click:" + launcher.string("add_relative_friend"));
        assertEquals(ADD_CONTACTS, screen());
        launcher.step("click:cvAddContactsBySearch");
        assertEquals(FIND_FRIEND, screen());
        launcher.step("click:tv_search");
        assertFalse(launcher.shows("Bob"));
        launcher.step("type:et_text=bob");
        launcher.step("click:tv_search");
        launcher.step("until:Bob");
        launcher.step("click:Bob");
        launcher.until("FRIEND_DETAIL", () -> launcher.top.get().getClass().getName().equals(FRIEND_DETAIL), 20000);
        assertEquals(FRIEND_DETAIL, screen());
        assertTrue("Bob's name on his detail", launcher.shows("Bob"));
        launcher.step("click:" + launcher.string("add_to_friends"));
        launcher.until("SEND_APPLY", () -> launcher.top.get().getClass().getName().equals(SEND_APPLY), 20000);
        assertEquals(SEND_APPLY, screen());
        launcher.step("type:et_input_apply_msg=hello from carol");
        launcher.step("menu:item_first");
        launcher.until("the friend request", () -> server.friendRequests().contains("10003>10002:hello from carol"), 20000);
        assertTrue(server.friendRequests().toString(), server.friendRequests().contains("10003>10002:hello from carol"));
    }

    /** Contacts tab, normal groups (alice has none), "+" create: alice is in no enterprise, so the code refuses. */
    @Test
    public void normalGroupsListAndCreate() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlContact");
        launcher.step("click:" + launcher.string("normal_group"));
        launcher.until("NORMAL_GROUP", () -> launcher.top.get().getClass().getName().equals(NORMAL_GROUP), 20000);
        assertEquals(NORMAL_GROUP, screen());
        launcher.step("menu:item_second");
        launcher.step("click:" + launcher.string("create_group"));
        launcher.until("norgroup_create_error_not_in_enterprise", () -> launcher.string("norgroup_create_error_not_in_enterprise").equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(launcher.string("norgroup_create_error_not_in_enterprise"), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Bob asks alice to be friends: the verify assistant's new chat on top of alice's recent chats,
     * the request list (Bob by name, his words), its detail, accept: the stand-in keeps it.
     */
    @Test
    public void verifyFriendRequest() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        StandInServer server = AppLauncher.ownServer;
        server.askFriend("bob", "alice", "hello from bob");
        launcher.step("until:Friend verification");
        // the verify assistant's chat, new in the recent chats under its name
        launcher.step("click:Friend verification");
        launcher.step("until:Bob：hello from bob");
        assertTrue(launcher.shows(launcher.string("add_friend_apply")));
        assertTrue(launcher.shows("Bob：hello from bob"));
        launcher.step("click:Bob");
        launcher.until("VERIFY_DETAIL", () -> launcher.top.get().getClass().getName().equals(VERIFY_DETAIL) && launcher.shows("hello from bob"), 20000);
        assertEquals(VERIFY_DETAIL, screen());
        assertTrue(launcher.shows("hello from bob"));
        assertFalse(server.areFriends("alice", "bob"));
        launcher.step("click:admit");
        launcher.until("alice and bob friends", () -> server.areFriends("alice", "bob"), 20000);
        assertTrue(server.areFriends("alice", "bob"));
    }

    /**
     * What came to alice while she was offline: bob's friend request, carol's application to join alice's normal group
     * and carol's invitation to hers; the stand-in keeps their notices and sends them at her login: the three
     * assistants' chats in her recent chats, bob's request in the friend verification's.
     */
    @Test
    public void noticesWhileOfflineComeAtLogin() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        int aliceTeam = server.createNorGroup("Alice Works", "Alice Team", 1, "alice");
        int carolTeam = server.createNorGroup("Carol Works", "Carol Team", 1, "carol");
        try (standin.server.PeerClient carol = standin.server.PeerClient.logIn(server, "carol", "carol123")) {
            server.applyToNorGroup("carol", aliceTeam, "carol here");
        }
        server.inviteToNorGroup(carolTeam, "carol", "alice");
        server.askFriend("bob", "alice", "hello from bob");
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("until:Friend verification", "until:Group verification", "until:Group invitations");
        launcher.step("click:Friend verification", "until:Bob：hello from bob");
    }

    /** Carol befriended alice (on her device): alice's contacts tab lists her under "My friends". */
    @Test
    public void friendsListShowsNewFriend() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        server.befriend(10003, 10001);
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlContact");
        assertFalse(launcher.shows("Carol"));
        launcher.step("click:My friends");
        assertTrue("Carol under My friends", launcher.shows("Carol"));
    }

    /**
     * Alice puts her friend Carol on her black list from Carol's detail (their chat, its details, the head),
     * confirmed: the stand-in keeps it, and alice's black list screen (me, settings, security) lists Carol.
     */
    @Test
    public void blackListFromFriendDetail() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        server.befriend(10003, 10001);
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlContact");
        launcher.step("click:My friends");
        launcher.step("click:Carol");
        launcher.step("menu:item_first", "click:rl_head", "until:cvAddToBlackList");
        assertEquals(FRIEND_DETAIL, screen());
        launcher.step("click:cvAddToBlackList");
        assertTrue(launcher.shows("Carol"));
        launcher.step("click:" + launcher.string("confirm"));
        launcher.until("carol black-listed", () -> server.blackList("alice").contains(10003), 20000);
        assertTrue(server.blackList("alice").contains(10003));
        launcher.step("back:", "back:", "back:", "click:rlMy", "click:Setting", "click:" + launcher.string("security_setting"), "click:cvBlackList");
        launcher.until("BLACK_LIST", () -> launcher.top.get().getClass().getName().equals(BLACK_LIST) && launcher.shows("Carol"), 20000);
        assertEquals(BLACK_LIST, screen());
        assertTrue("Carol on the black list", launcher.shows("Carol"));
    }

    /**
     * Carol moves her friend Bob to a group of his own: his detail, his group, a new group (a blank
     * name refused) that he goes to; the stand-in keeps it and her contacts tab shows him there.
     */
    @Test
    public void changeFriendGroup() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        server.befriend(10002, 10003);
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlContact", "click:My friends", "click:Bob", "menu:item_first", "click:rl_head", "until:cvContactSp");
        launcher.step("click:cvContactSp");
        launcher.until("CHANGE_GROUP", () -> launcher.top.get().getClass().getName().equals(CHANGE_GROUP), 20000);
        assertEquals(CHANGE_GROUP, screen());
        launcher.step("menu:item_first", "click:" + launcher.string("confirm"));
        assertEquals(launcher.string("the_name_of_friend_sp_could_not_be_null"), ShadowToast.getTextOfLatestToast());
        launcher.step("menu:item_first", "type:et_content=Family", "click:" + launcher.string("confirm"));
        launcher.until("bob under Family", () -> launcher.top.get().getClass().getName().equals(FRIEND_DETAIL) && "Family".equals(server.friendGroup("carol", "bob")), 20000);
        assertEquals(FRIEND_DETAIL, screen());
        assertEquals("Family", server.friendGroup("carol", "bob"));
        launcher.step("back:", "back:", "back:", "click:rlContact");
        assertFalse(launcher.shows("Bob"));
        launcher.step("click:Family");
        assertTrue("Bob under Family", launcher.shows("Bob"));
    }

    /**
     * Alice makes a discussion group from her friend Bob's detail: the create asks the service for the
     * permission, then the member picker (Bob chosen; alone refused), Carol added: the stand-in keeps the
     * group of the three, its chat opens and its details list Bob and Carol.
     */
    @Test
    public void createDiscussionGroup() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        server.befriend(10002, 10001);
        server.befriend(10003, 10001);
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlContact", "click:My friends", "click:Bob", "menu:item_first", "click:rl_head", "until:btn_create_discuss_group");
        launcher.step("click:btn_create_discuss_group");
        launcher.until("SELECT_MEMBER", () -> launcher.top.get().getClass().getName().equals(SELECT_MEMBER), 20000);
        assertEquals(SELECT_MEMBER, screen());
        launcher.step("click:Done(1)");
        assertEquals(launcher.string("metion_member_not_enough"), ShadowToast.getTextOfLatestToast());
        launcher.step("click:My friends", "click:Carol", "click:Done(2)");
        launcher.until("the discussion group", () -> launcher.top.get().getClass().getName().equals(CHAT) && server.disGroups().containsKey("\u8ba8\u8bba\u7ec4"), 20000);
        assertEquals(java.util.Arrays.asList(10001, 10003, 10002), server.disGroups().get("\u8ba8\u8bba\u7ec4"));
        assertEquals(CHAT, screen());
        launcher.step("menu:item_first");
        launcher.until("DIS_GROUP_DETAIL", () -> launcher.top.get().getClass().getName().equals(DIS_GROUP_DETAIL) && launcher.shows("Carol"), 20000);
        assertEquals(DIS_GROUP_DETAIL, screen());
        assertTrue("Bob in the group", launcher.shows("Bob"));
        assertTrue("Carol in the group", launcher.shows("Carol"));
    }

    /**
     * In a discussion group's chat with Bob and Carol, the friends reply (1150 sub 12) lists the special
     * account (694038984) with its record, then Bob with the remark alice keeps for him: her friends
     * list and the group's details name him by it. The stand-in keeps no remarks, so it answers no
     * person query (1150) after the reply (its answer would clear the remark).
     */
    @Test
    public void friendsReplyRemarkAfterTheSpecialAccount() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        server.befriend(10002, 10001);
        server.befriend(10003, 10001);
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlContact", "click:My friends", "click:Bob", "menu:item_first", "click:rl_head", "until:btn_create_discuss_group");
        launcher.step("click:btn_create_discuss_group", "until:My friends", "click:My friends", "click:Carol", "click:Done(2)");
        launcher.until("the group's chat", () -> launcher.top.get().getClass().getName().equals(CHAT), 20000);
        server.register(1150, (s, r) -> { });
        standin.server.Session session = server.sessions().stream().filter(s -> s.loggedIn && s.account.name.equals("alice")).findFirst().get();
        session.send(1150, new standin.server.Frame().writeByte(12).writeByte(2)
                .writeInt(694038984).writeGbk("Assistant").writeGbk("").writeByte(1).writeByte(1).writeGbk("").writeUtf8("").writeUtf8("").writeByte(0)
                .writeInt(10002).writeGbk("Bob").writeGbk("").writeByte(1).writeByte(1).writeGbk("Bobby").writeUtf8("").writeUtf8("").writeByte(0));
        launcher.step("back:", "click:rlContact", "click:My friends", "until:Bobby", "click:rlRecently", "click:\u8ba8\u8bba\u7ec4");
        launcher.until("the group's chat", () -> launcher.top.get().getClass().getName().equals(CHAT), 20000);
        launcher.step("menu:item_first");
        launcher.until("DIS_GROUP_DETAIL", () -> launcher.top.get().getClass().getName().equals(DIS_GROUP_DETAIL) && launcher.shows("Carol"), 20000);
        launcher.until("Bob by his remark", () -> launcher.shows("Bobby"), 10000);
    }

    /** Alice's friend Bob's detail (their chat's details, the head) offers Send message, which opens their chat. */
    @Test
    public void sendMessageFromAFriendsDetail() throws Exception {
        AppLauncher.ownServer.befriend(10002, 10001);
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlContact", "click:My friends", "click:Bob", "menu:item_first", "click:rl_head", "until:btn_send_msg");
        assertEquals(FRIEND_DETAIL, screen());
        launcher.step("click:btn_send_msg", "until:edit_msg");
        assertEquals(CHAT, screen());
        assertTrue("Bob's chat", launcher.shows("Bob"));
    }

    /**
     * Bob, staff of alice's company and no friend of hers: his detail from the company contacts shows
     * him there and offers Send message (enabled for a colleague) and Create discussion group, which
     * opens the member picker.
     */
    @Test
    public void colleaguesDetailFromCompanyContacts() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        server.enterprises().join(server.enterprises().ownedBy("alice", "Alice Works"), "bob");
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlContact", "click:rl_company_contact", "until:Bob", "click:Bob", "until:btn_send_msg");
        assertEquals(FRIEND_DETAIL, screen());
        assertTrue("his company's tab", launcher.shows("Alice Works"));
        launcher.step("click:btn_create_discuss_group", "until:Done(1)");
        assertEquals(SELECT_MEMBER, screen());
    }

    /**
     * Carol, owner of her company, makes a normal group: her privileges there come at login (1909), so the
     * normal groups' "+" create opens the form, its one category chosen; an empty name refused, then
     * "Carol Team" made on the stand-in, its chat opens, and its info shows the group's id, its company and
     * its one member; its members screen lists her, and her friend Bob added there (the picker's friends) is
     * kept on the stand-in and listed.
     */
    @Test
    public void createNormalGroup() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        server.createEnterprise("Carol Works", "carol");
        server.befriend(10002, 10003);
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlContact", "click:" + launcher.string("normal_group"));
        launcher.until("NORMAL_GROUP", () -> launcher.top.get().getClass().getName().equals(NORMAL_GROUP), 20000);
        launcher.step("menu:item_second", "click:" + launcher.string("create_group"));
        launcher.until("CREATE_NORMAL_GROUP", () -> launcher.top.get().getClass().getName().equals(CREATE_NORMAL_GROUP), 20000);
        assertEquals(CREATE_NORMAL_GROUP, screen());
        launcher.step("menu:item_first");
        assertEquals(launcher.string("please_input_group_name"), ShadowToast.getTextOfLatestToast());
        launcher.step("type:et_create_group_name=Carol Team", "menu:item_first");
        launcher.until("the group's chat", () -> launcher.top.get().getClass().getName().equals(CHAT) && server.norGroups().containsKey("Carol Team"), 20000);
        assertEquals(java.util.Collections.singletonList(10003), server.norGroups().get("Carol Team"));
        assertEquals(CHAT, screen());
        assertTrue(launcher.shows("Carol Team"));
        launcher.step("menu:item_first");
        launcher.until("NOR_GROUP_INFO", () -> launcher.top.get().getClass().getName().equals(NOR_GROUP_INFO) && launcher.shows(String.format(launcher.string("n_people"), 1)), 20000);
        assertEquals(NOR_GROUP_INFO, screen());
        assertTrue("the company it belongs to", launcher.shows("Carol Works"));
        assertTrue("its one member", launcher.shows(String.format(launcher.string("n_people"), 1)));
        launcher.step("click:rl_group_member_info");
        launcher.until("GROUP_MEMBER", () -> launcher.top.get().getClass().getName().equals(GROUP_MEMBER) && launcher.shows("Carol"), 20000);
        assertEquals(GROUP_MEMBER, screen());
        assertTrue("carol listed", launcher.shows("Carol"));
        launcher.step("until:item_second", "menu:item_second", "until:rl_friend_sp");
        assertEquals(SELECT_MEMBER, screen());
        launcher.step("click:rl_friend_sp", "click:My friends", "click:Bob");
        launcher.step("click:Done(1)");
        launcher.until("bob in the group", () -> launcher.top.get().getClass().getName().equals(GROUP_MEMBER) && server.norGroups().get("Carol Team").size() == 2 && launcher.shows("Bob"), 20000);
        assertEquals(java.util.Arrays.asList(10003, 10002), server.norGroups().get("Carol Team"));
        assertEquals(GROUP_MEMBER, screen());
        assertTrue("bob listed", launcher.shows("Bob"));
    }

    /** The view of the top screen by its id name. */
    private android.view.View view(String id) {
        android.app.Activity a = launcher.top.get();
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    /** The shown texts of the top screen, one a line (for failure messages). */
    private String texts() {
        StringBuilder sb = new StringBuilder();
        collect(launcher.top.get().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(android.view.View v, StringBuilder sb) {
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

    /**
     * Alice, in her chat with Bob, gets a name card from the chat's tools: the card screen's person tab
     * lists her friends; Carol picked and sent (Done counts her), Bob gets Carol's card.
     */
    @Test
    public void getNameCard() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        server.befriend(10002, 10001);
        server.befriend(10003, 10001);
        standin.server.PeerClient bob = standin.server.PeerClient.logIn(server, "bob", "bob123");
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlContact", "click:My friends", "click:Bob");
        launcher.until("CHAT", () -> launcher.top.get().getClass().getName().equals(CHAT), 20000);
        assertEquals(CHAT, screen());
        launcher.step("click:tool", "click:" + launcher.string("get_card"), "until:My friends");
        assertEquals(GET_NAME_CARD, screen());
        launcher.step("click:My friends");
        assertTrue(texts(), launcher.shows("Carol"));
        launcher.step("click:Carol");
        assertTrue(texts(), launcher.shows("Done(1)"));
        launcher.step("click:Done(1)");
        launcher.until("CHAT", () -> launcher.top.get().getClass().getName().equals(CHAT), 20000);
        assertEquals(CHAT, screen());
        String card = bob.awaitChat(20000);
        assertTrue(card, card.contains("C\0a\0r\0o\0l\0"));
        bob.close();
    }

    /**
     * Alice's name card screen is open when Carol accepts her friend request: the friend list changed, so the
     * person tab asks for it again and lists Carol under My friends.
     */
    @Test
    public void nameCardListsAFriendMadeWhileOpen() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        server.befriend(10002, 10001);
        standin.server.PeerClient carol = standin.server.PeerClient.logIn(server, "carol", "carol123");
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:rlContact", "click:My friends", "click:Bob");
        launcher.until("CHAT", () -> launcher.top.get().getClass().getName().equals(CHAT), 20000);
        launcher.step("click:tool", "click:" + launcher.string("get_card"), "until:My friends", "click:My friends");
        assertFalse(texts(), launcher.shows("Carol"));
        server.askFriend("alice", "carol", "hi");
        carol.acceptFriend(10001);
        launcher.until("Carol listed", () -> launcher.shows("Carol"), 20000);
        assertEquals(GET_NAME_CARD, screen());
        carol.close();
    }

    /**
     * Carol owns a normal group of her company: the normal groups list shows it under the company; its chat's
     * info opens its management, where joining is set to the owner's verification: kept on the stand-in and
     * shown on the row; the private chat switch turns on a tap, and stays turned when the screen is opened again.
     */
    @Test
    public void manageNormalGroup() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        server.createNorGroup("Carol Works", "Carol Team", 0, "carol");
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlContact", "click:" + launcher.string("normal_group"), "until:Carol Works");
        assertTrue(texts(), launcher.shows("Carol Works"));
        launcher.step("click:Carol Team");
        launcher.until("CHAT", () -> launcher.top.get().getClass().getName().equals(CHAT), 20000);
        launcher.step("menu:item_first", "until:cvGroupManager");
        assertEquals(NOR_GROUP_INFO, screen());
        launcher.step("click:cvGroupManager", "until:cvEnterGroupCheck");
        assertEquals(NOR_GROUP_MANAGER, screen());
        assertFalse(launcher.shows(launcher.string("need_id_verify_to_enter")));
        launcher.step("click:cvEnterGroupCheck", "click:" + launcher.string("need_id_verify_to_enter"));
        launcher.until("the group verified", () -> server.norGroupVerifyMode("Carol Team") == 1 && launcher.shows(launcher.string("need_id_verify_to_enter")), 20000);
        assertEquals(1, server.norGroupVerifyMode("Carol Team"));
        assertTrue(texts(), launcher.shows(launcher.string("need_id_verify_to_enter")));
        // a switch row shows its state, and a tap turns it the other way
        boolean privateChat = ((com.selnotec.main.widget.CommonViewRL) view("cvPrivateChat")).isChecked();
        launcher.step("click:cvPrivateChat");
        launcher.until("private chat switched", () -> ((com.selnotec.main.widget.CommonViewRL) view("cvPrivateChat")).isChecked() != privateChat, 20000);
        // left and opened again, the screen shows the group's settings as kept: the switch stays turned
        launcher.step("back:", "click:cvGroupManager", "until:cvEnterGroupCheck");
        launcher.until("the settings shown", () -> launcher.shows(launcher.string("need_id_verify_to_enter")), 20000);
        assertEquals(!privateChat, ((com.selnotec.main.widget.CommonViewRL) view("cvPrivateChat")).isChecked());
    }

    /**
     * Carol asks to join Alice's normal group, which wants the owner's verification: the normal groups'
     * "+" join, an id of no group finds none, the group's id finds it (its name and host), apply with
     * words: the stand-in keeps her application and the screen says it is sent.
     */
    @Test
    public void joinNormalGroup() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        int gid = server.createNorGroup("Alice Works", "Alice Team", 1, "alice");
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlContact", "click:" + launcher.string("normal_group"));
        launcher.until("NORMAL_GROUP", () -> launcher.top.get().getClass().getName().equals(NORMAL_GROUP), 20000);
        launcher.step("menu:item_second", "click:" + launcher.string("select_group"), "until:et_text");
        assertEquals(ADD_NOR_GROUP, screen());
        launcher.step("type:et_text=999", "click:tv_search");
        launcher.until("no group found", () -> view("rl_layout_no_result").getVisibility() == android.view.View.VISIBLE, 20000);
        assertEquals("no group found", android.view.View.VISIBLE, view("rl_layout_no_result").getVisibility());
        assertFalse(launcher.shows("Alice Team"));
        launcher.step("type:et_text=" + gid, "click:tv_search", "until:" + launcher.string("group_host") + ":  Alice");
        assertTrue(texts(), launcher.shows("Alice Team"));
        assertTrue(texts(), launcher.shows(launcher.string("group_host") + ":  Alice"));
        launcher.step("click:" + launcher.string("apply_for_cogroup"));
        launcher.until("ADD_NOR_GROUP_VERIFY", () -> launcher.top.get().getClass().getName().equals(ADD_NOR_GROUP_VERIFY), 20000);
        assertEquals(ADD_NOR_GROUP_VERIFY, screen());
        assertFalse(launcher.shows(launcher.string("done")));
        launcher.step("type:et_vertify_info=carol here", "menu:item_second");
        launcher.until("the application sent", () -> !server.norGroupApplications().isEmpty() && launcher.shows(launcher.string("done")), 20000);
        assertEquals(java.util.Collections.singletonList("10003>" + gid + ":carol here"), server.norGroupApplications());
        assertTrue("sent: the screen offers Done", launcher.shows(launcher.string("done")));
    }

    /**
     * Carol searches the normal groups' "+" join for an id too long to be a group's: the search ends and
     * the screen says no group found.
     */
    @Test
    public void joinNormalGroupSearchOfTooLongId() throws Exception {
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlContact", "click:" + launcher.string("normal_group"));
        launcher.until("NORMAL_GROUP", () -> launcher.top.get().getClass().getName().equals(NORMAL_GROUP), 20000);
        launcher.step("menu:item_second", "click:" + launcher.string("select_group"), "until:et_text");
        assertEquals(ADD_NOR_GROUP, screen());
        launcher.step("type:et_text=99999999999", "click:tv_search");
        launcher.until("no group found", () -> view("rl_layout_no_result").getVisibility() == android.view.View.VISIBLE, 20000);
        assertEquals("no group found", android.view.View.VISIBLE, view("rl_layout_no_result").getVisibility());
    }

    /**
     * Carol scans the QR code of alice's normal group (anyone joins) with "+" scan: the camera's frame holds
     * the group's link, the group join detail shows its name and id, and "join" makes her a member.
     */
    @Test
    public void scannedGroupCodeJoinsTheGroup() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        int gid = server.createNorGroup("Alice Works", "Alice Open", 0, "alice");
        // the phone is on silent (no beep)
        ((android.media.AudioManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:iv_main_add", "click:Scan QR code");
        launcher.step("camera:https://chatapp.example/group/" + gid);
        launcher.until("the group's page", () -> launcher.top.get().getClass().getName().equals("com.selnotec.main.activity.GroupJoinDetailActivity") && launcher.shows("Alice Open"), 20000);
        assertEquals("com.selnotec.main.activity.GroupJoinDetailActivity", screen());
        assertTrue(texts(), launcher.shows("Alice Open"));
        assertTrue(texts(), launcher.shows(String.valueOf(gid)));
        launcher.step("click:joinBtn");
        launcher.until("the group joined", () -> launcher.top.get().getClass().getName().equals(CHAT) && server.norGroups().get("Alice Open").size() == 2, 20000);
        assertEquals(java.util.Arrays.asList(10001, 10003), server.norGroups().get("Alice Open"));
        assertEquals(CHAT, screen());
    }

    /**
     * A stranger's card scanned (carol's, no friend of alice's): her detail shows her name and ID (asked of the
     * server, 1150 sub 9), Add to friends and none of a group member's rows; Send message shows, not enabled for
     * one neither friend nor colleague, and Create discussion group opens the member picker; back from it, and from her
     * detail, is the main screen the scan began on.
     */
    @Test
    public void scannedStrangerCardOpensHerDetail() throws Exception {
        ((android.media.AudioManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:iv_main_add", "click:Scan QR code", "camera:https://chatapp.example/single/8000003", "until:ID: 8000003");
        assertEquals(FRIEND_DETAIL, screen());
        assertTrue(texts(), texts().contains("Carol\nID: 8000003\n") && launcher.shows(launcher.string("add_to_friends")));
        assertFalse(texts(), launcher.shows("Group remark") || launcher.shows("Remove from group"));
        android.app.Activity a = launcher.top.get();
        android.view.View send = a.findViewById(a.getResources().getIdentifier("btn_send_msg", "id", a.getPackageName()));
        assertTrue(send.isShown() && !send.isEnabled());
        launcher.step("click:btn_create_discuss_group", "until:Done(1)");
        assertEquals(SELECT_MEMBER, screen());
        launcher.step("back:", "until:ID: 8000003", "back:", "until:rlContact");
        assertEquals("com.selnotec.main.activity.MainActivity", screen());
    }

    /** A card's link in capitals (as a code in QR alphanumeric mode holds it) is still carol's card: her detail opens. */
    @Test
    public void scannedCardInCapitalsOpensHerDetail() throws Exception {
        ((android.media.AudioManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        launcher.startLoggedIn("alice", "alice123");
        launcher.step("click:iv_main_add", "click:Scan QR code", "camera:HTTPS://CHATAPP.EXAMPLE/SINGLE/8000003", "until:ID: 8000003");
        assertEquals(FRIEND_DETAIL, screen());
    }

    /** Carol reads her friend Bob's signature (the one he set, kept on the stand-in) from his detail. */
    @Test
    public void friendSignature() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        server.befriend(10002, 10003);
        server.settings().profile(server.accounts().find("bob")).signature = "Gone fishing";
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlContact", "click:My friends", "click:Bob", "menu:item_first", "click:rl_head", "until:cvWorkSignature");
        assertEquals(FRIEND_DETAIL, screen());
        launcher.step("click:cvWorkSignature");
        launcher.until("FRIEND_SIGNATURE", () -> launcher.top.get().getClass().getName().equals(FRIEND_SIGNATURE) && launcher.shows("Gone fishing"), 20000);
        assertEquals(FRIEND_SIGNATURE, screen());
        assertTrue(texts(), launcher.shows("Gone fishing"));
    }

    /**
     * Alice invites Carol to her normal group: the invite assistant's chat on top of Carol's recent chats opens
     * her invitations (the group and who invited her), its detail, agree: she is in the group on the stand-in, and her
     * normal groups list it.
     */
    @Test
    public void groupInvitation() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        int gid = server.createNorGroup("Alice Works", "Alice Team", 1, "alice");
        launcher.startLoggedIn("carol", "carol123");
        server.inviteToNorGroup(gid, "alice", "carol");
        launcher.step("until:Group invitations");
        launcher.step("click:Group invitations");
        launcher.until("GROUP_INVITE", () -> launcher.top.get().getClass().getName().equals(GROUP_INVITE) && launcher.shows(String.format(launcher.string("invite_join_group"), "Alice Team")), 20000);
        assertEquals(GROUP_INVITE, screen());
        assertTrue(texts(), launcher.shows(String.format(launcher.string("invite_join_group"), "Alice Team")));
        assertTrue(texts(), launcher.shows("Alice"));
        launcher.step("click:" + String.format(launcher.string("invite_join_group"), "Alice Team"), "until:agreeTv");
        assertEquals(GROUP_INVITE_DETAIL, screen());
        assertEquals(android.view.View.VISIBLE, view("agreeTv").getVisibility());
        assertFalse(launcher.shows(launcher.string("agreed")));
        launcher.step("click:agreeTv");
        launcher.until("the invitation agreed", () -> server.norGroups().get("Alice Team").size() == 2 && launcher.shows(launcher.string("agreed")), 20000);
        assertEquals(java.util.Arrays.asList(10001, 10003), server.norGroups().get("Alice Team"));
        assertTrue(texts(), launcher.shows(launcher.string("agreed")));
        launcher.step("back:", "back:", "click:rlContact", "click:" + launcher.string("normal_group"), "until:Alice Team");
    }

    /**
     * Carol's close friends (me, settings, security): none yet; her friend Bob picked in the member picker
     * is kept on the stand-in and listed.
     */
    @Test
    public void closeFriends() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        server.befriend(10002, 10003);
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlMy", "click:Setting", "click:cvFindSecurityDetail", "until:closeFriendManage");
        launcher.step("click:closeFriendManage");
        launcher.until("SET_CLOSE_FRIEND", () -> launcher.top.get().getClass().getName().equals(SET_CLOSE_FRIEND), 20000);
        assertEquals(SET_CLOSE_FRIEND, screen());
        assertFalse(launcher.shows("Bob"));
        launcher.step("menu:item_second", "until:My friends");
        assertEquals(SELECT_MEMBER, screen());
        launcher.step("click:My friends", "click:Bob", "click:Done(1)");
        launcher.until("bob a close friend", () -> launcher.top.get().getClass().getName().equals(SET_CLOSE_FRIEND) && !server.closeFriends("carol").isEmpty() && launcher.shows("Bob"), 20000);
        assertEquals(java.util.Collections.singleton(10002), server.closeFriends("carol"));
        assertEquals(SET_CLOSE_FRIEND, screen());
        assertTrue(texts(), launcher.shows("Bob"));
    }

    /**
     * Carol asks to join Alice's normal group: the group verify assistant's notice on top of Alice's recent chats
     * opens the join verify on its "Check apply" tab, which lists Carol's application; admit: she is a member, and her
     * device is told of the group.
     */
    @Test
    public void verifyJoinNormalGroup() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        int gid = server.createNorGroup("Alice Works", "Alice Team", 1, "alice");
        standin.server.PeerClient carol = standin.server.PeerClient.logIn(server, "carol", "carol123");
        launcher.startLoggedIn("alice", "alice123");
        server.applyToNorGroup("carol", gid, "carol here");
        launcher.step("until:Group verification");
        launcher.step("click:Group verification", "until:" + launcher.string("check_apply"));
        assertEquals(VERIFY_NOR_GROUP, screen());
        launcher.step("click:" + launcher.string("check_apply"), "until:Alice Team");
        assertTrue(texts(), launcher.shows("Carol"));
        assertTrue(texts(), launcher.shows("Alice Team"));
        launcher.step("click:admit");
        launcher.until("the application admitted", () -> server.norGroups().get("Alice Team").size() == 2 && launcher.shows(launcher.string("agreed")), 20000);
        assertEquals(java.util.Arrays.asList(10001, 10003), server.norGroups().get("Alice Team"));
        assertTrue(texts(), launcher.shows(launcher.string("agreed")));
        assertEquals(gid + " Alice Team", carol.awaitNorGroupJoined(20000));
        carol.close();
    }

    /** Carol's normal group listed in her group message settings (me, settings, new message notice, group). */
    @Test
    public void groupMessageSettingsListGroup() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        server.createNorGroup("Carol Works", "Carol Team", 0, "carol");
        launcher.startLoggedIn("carol", "carol123");
        // the notice settings ask to turn on notifications (the device has them off): later
        launcher.step("click:rlMy", "click:Setting", "click:cvNewMsgNotify", "click:" + launcher.string("letter"));
        launcher.step("click:cvGroupMsgSetting");
        launcher.until("GROUPS_MSG_SETTING", () -> launcher.top.get().getClass().getName().equals(GROUPS_MSG_SETTING) && launcher.shows("Carol Team"), 20000);
        assertEquals(GROUPS_MSG_SETTING, screen());
        assertTrue(texts(), launcher.shows("Carol Team"));
    }

    /**
     * Carol's friend groups manage (a long press on "My friends"): a group added (a blank name refused), a
     * second one, and the second dragged above the first: the stand-in keeps both in the new order.
     */
    @Test
    public void manageFriendGroups() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        server.befriend(10002, 10003);
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlContact", "hold:My friends=1000");
        launcher.step("click:" + launcher.string("sp_manager"));
        launcher.until("SP_MANAGER", () -> launcher.top.get().getClass().getName().equals(SP_MANAGER) && launcher.shows("My friends"), 20000);
        assertEquals(SP_MANAGER, screen());
        assertTrue(texts(), launcher.shows("My friends"));
        launcher.step("click:add_sp_group", "click:" + launcher.string("confirm"));
        assertTrue(texts(), launcher.shows(launcher.string("the_name_of_friend_sp_could_not_be_null")));
        // the adding notice stays its 5 s, then the list is asked for again
        launcher.step("type:et_content=Family", "click:" + launcher.string("confirm"));
        launcher.step("until:Family");
        assertTrue(texts(), launcher.shows("Family"));
        launcher.step("click:add_sp_group", "type:et_content=Work", "click:" + launcher.string("confirm"));
        launcher.until("Work listed", () -> launcher.shows("Work") && server.friendGroups("carol").contains("Work"), 20000);
        assertTrue(server.friendGroups("carol").toString(), server.friendGroups("carol").containsAll(java.util.Arrays.asList("Family", "Work")));
        assertTrue(texts(), launcher.shows("Work"));
        // Work dragged by its row's handle onto Family's row
        android.graphics.Rect family = new android.graphics.Rect(), handle = new android.graphics.Rect();
        rowOf("Family").getGlobalVisibleRect(family);
        rowOf("Work").findViewById(rowOf("Work").getResources().getIdentifier("sp_move", "id", launcher.top.get().getPackageName())).getGlobalVisibleRect(handle);
        int x = handle.centerX() + handle.width() / 8;
        launcher.step("swipe:" + x + "," + handle.centerY() + "," + x + "," + family.centerY());
        launcher.until("Work before Family", () -> server.friendGroups("carol").indexOf("Work") < server.friendGroups("carol").indexOf("Family"), 20000);
        List<String> groups = server.friendGroups("carol");
        assertTrue(groups.toString(), groups.indexOf("Work") < groups.indexOf("Family"));
    }

    /**
     * Carol's friend groups manage: a group added, then its name again with spaces around it is
     * refused as a name already there; the stand-in keeps one such group.
     */
    @Test
    public void friendGroupNameWithSpacesRefused() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        server.befriend(10002, 10003);
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlContact", "hold:My friends=1000");
        launcher.step("click:" + launcher.string("sp_manager"));
        launcher.until("SP_MANAGER", () -> launcher.top.get().getClass().getName().equals(SP_MANAGER) && launcher.shows("My friends"), 20000);
        launcher.step("click:add_sp_group", "type:et_content=Family", "click:" + launcher.string("confirm"));
        launcher.until("Family listed", () -> launcher.shows("Family") && server.friendGroups("carol").contains("Family"), 20000);
        launcher.step("click:add_sp_group", "type:et_content= Family ", "click:" + launcher.string("confirm"));
        launcher.until("sp_already_have", () -> launcher.shows(launcher.string("sp_already_have")), 10000);
        assertEquals(1, java.util.Collections.frequency(server.friendGroups("carol"), "Family"));
    }

    /** The row of the draggable list that begins with the text. */
    private android.view.View rowOf(String text) {
        android.widget.ListView list = (android.widget.ListView) view("draggable_list_view");
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            collect(list.getChildAt(i), sb);
            if (sb.toString().startsWith(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /**
     * Carol, a member of Alice's company placed in its department Sales: contacts tab, Department group
     * lists the company and Sales under it (not the app's placeholder root); Sales opened: its information (name, number, one member) and
     * its message setting (receive and notify, then receive without notifying, kept: so it reads after her next
     * login); its members (Carol).
     */
    @Test
    public void departmentGroupOfAMember() throws Exception {
        StandInServer server = AppLauncher.ownServer;
        int company = server.enterprises().ownedBy("alice", "Alice Works");
        server.enterprises().join(company, "carol");
        int sales = server.enterprises().placeIn(company, "Sales", "carol");
        launcher.startLoggedIn("carol", "carol123");
        launcher.step("click:rlContact", "click:" + launcher.string("department_group"));
        launcher.until("DEPARTMENT_GROUP", () -> launcher.top.get().getClass().getName().equals(DEPARTMENT_GROUP) && launcher.shows("Alice Works") && launcher.shows("Sales"), 20000);
        assertEquals(DEPARTMENT_GROUP, screen());
        assertTrue(texts(), launcher.shows("Alice Works") && launcher.shows("Sales"));
        assertFalse("no placeholder root", launcher.shows("\u90e8\u95e8"));
        launcher.step("click:Sales");
        launcher.until("DEPARTMENT_GROUP_INFO", () -> launcher.top.get().getClass().getName().equals(DEPARTMENT_GROUP_INFO) && launcher.shows("1人"), 20000);
        assertEquals(DEPARTMENT_GROUP_INFO, screen());
        assertTrue(texts(), launcher.shows("Sales") && launcher.shows(String.valueOf(sales)) && launcher.shows("1人"));
        // its message setting: receive without notifying, answered by the stand-in (1828), shows when back
        launcher.step("click:" + launcher.string("receive_and_remind"), "click:" + launcher.string("receive_not_remind"), "back:",
                "until:" + launcher.string("receive_not_remind"));
        // kept: after a log-out and her next login the new login's tree (920 sub 5) gives it again
        launcher.step("back:", "back:", "click:rlMy", "click:cvSetting", "click:btn_exit_login",
                "click:" + launcher.string("logout_current_account_without_deleting"), "until:login", "type:pwd=carol123", "click:login");
        launcher.until("MainActivity", () -> screen().endsWith(".MainActivity"), 20000);
        launcher.step("click:rlContact", "click:" + launcher.string("department_group"), "until:Sales", "click:Sales",
                "until:" + launcher.string("receive_not_remind"));
        launcher.step("click:" + launcher.string("group_members"));
        launcher.until("GROUP_MEMBER", () -> launcher.top.get().getClass().getName().equals(GROUP_MEMBER) && launcher.shows("Carol"), 20000);
        assertEquals(GROUP_MEMBER, screen());
        assertTrue(texts(), launcher.shows("Carol"));
    }
}
