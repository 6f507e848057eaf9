package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * The way from the launcher to the main screen, through the app's own screens and CoService
 * (joined as on the device) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartPathTest {

    private static final String GUIDE = "com.selnotec.main.activity.GuidePageActivity";
    private static final String LOGIN = "com.selnotec.main.activity.LoginActivity";
    private static final String MAIN = "com.selnotec.main.activity.MainActivity";

    private final AppLauncher launcher = new AppLauncher();

    @After
    public void closeWindows() throws Exception {
        launcher.closeWindows();
    }
    private Application app;
    private boolean termsAgreed;

    @Before
    public void startApp() throws Exception {
        AppLauncher.startServerStandIn();
        app = RuntimeEnvironment.getApplication();
        launcher.joinServices(app);
        launcher.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        launcher.settle();
    }

    /** The screen on top, which must be alive (not finishing nor gone). */
    private String screen() {
        assertFalse(launcher.top.get().isFinishing() || launcher.top.get().isDestroyed());
        return launcher.top.get().getClass().getName();
    }

    /** The first start shows the guide; its skip opens the login form. */
    private void skipGuide() throws Exception {
        assertEquals(GUIDE, screen());
        launcher.perform("click:guide_page_skip");
        launcher.settle();
        assertEquals(LOGIN, screen());
    }

    private void logIn(String account, String password) throws Exception {
        launcher.perform("type:username=" + account);
        launcher.perform("type:pwd=" + password);
        launcher.perform("click:login");
        launcher.settle();
        // the service terms are agreed to once, before the first login
        if (!termsAgreed) {
            termsAgreed = true;
            launcher.perform("click:" + app.getString(app.getResources().getIdentifier("agreed", "string", app.getPackageName())));
        }
        // the service logs in over the network in real time
        launcher.until("the login's answer", () -> screen().equals(MAIN) || launcher.shows("Wrong account or password"), 30000);
        launcher.settle();
    }

    @Test
    public void startLogsInToTheMainScreen() throws Exception {
        // the application the manifest names, hosted as on the device (HostedApp)
        org.junit.Assert.assertTrue(app instanceof com.selnotec.main.core.MainApp);
        skipGuide();
        logIn("alice", "alice123");
        assertEquals(MAIN, screen());
    }

    @Test
    public void wrongPasswordAndEmptyAccountStayOnLogin() throws Exception {
        skipGuide();
        logIn("alice", "wrong");
        assertEquals(LOGIN, screen());
        // the server's text, in the dialog over the form
        assertTrue(launcher.shows("Wrong account or password"));
        launcher.step("click:" + launcher.string("cancel"));
        // no account: the form's Login is not enabled
        launcher.step("type:username=", "type:pwd=alice123");
        assertEquals(LOGIN, screen());
        assertFalse(launcher.top.get().findViewById(app.getResources().getIdentifier("login", "id", app.getPackageName())).isEnabled());
        logIn("alice", "alice123");
        assertEquals(MAIN, screen());
    }

    /** The back key on the main screen puts the app in the background: the login form does not come back. */
    @Test
    public void backOnTheMainScreenLeavesTheApp() throws Exception {
        skipGuide();
        logIn("alice", "alice123");
        assertEquals(MAIN, screen());
        launcher.step("back:");
        assertEquals(MAIN, screen());
    }

    /** A second start with the saved login goes straight to the main screen. */
    @Test
    public void savedLoginStartsOnTheMainScreen() throws Exception {
        skipGuide();
        logIn("alice", "alice123");
        assertEquals(MAIN, screen());
        launcher.open(new Intent(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        launcher.settle();
        assertEquals(MAIN, screen());
    }

    /** Logged out, the form's saved-accounts list: on a solid background, each row the account with its Delete beside it. */
    @Test
    public void savedAccountsListShowsAccountAndDeleteOnOneLine() throws Exception {
        skipGuide();
        logIn("alice", "alice123");
        if (launcher.shows(launcher.string("letter"))) {
            launcher.step("click:" + launcher.string("letter"));
        }
        launcher.step("click:rlMy", "click:cvSetting", "click:btn_exit_login",
                "click:" + launcher.string("logout_current_account_without_deleting"), "until:login", "click:pull_down");
        launcher.until("the saved accounts", () -> org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow() != null
                && org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().isShowing(), 5000);
        android.widget.PopupWindow list = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow();
        android.view.View account = list.getContentView().findViewById(app.getResources().getIdentifier("email", "id", app.getPackageName()));
        android.view.View delete = list.getContentView().findViewById(app.getResources().getIdentifier("delete", "id", app.getPackageName()));
        assertTrue(AppLauncher.onScreen(account) && AppLauncher.onScreen(delete));
        int[] a = new int[2], d = new int[2];
        account.getLocationOnScreen(a);
        delete.getLocationOnScreen(d);
        assertTrue("Delete beside the account", d[0] > a[0] && d[1] < a[1] + account.getHeight() && a[1] < d[1] + delete.getHeight());
        assertTrue("a solid background", list.getContentView().getBackground() instanceof android.graphics.drawable.ColorDrawable
                && ((android.graphics.drawable.ColorDrawable) list.getContentView().getBackground()).getAlpha() == 255);
    }
}
