package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.MainActivity;

import standin.server.StandInServer;

/**
 * Attendance, field sign-in and location jobs, from the start (alice logged in on the server
 * stand-in), with the device's GPS position given through Robolectric's location manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AttendanceJobsTest {

    private static final String HERE = "location:39.9087,116.3975";
    private static final String PLACE = "place:39.9087,116.3975,Tiananmen,1 East Chang'an Avenue";

    private final AppLauncher launcher = new AppLauncher();

    private MainActivity main() throws Exception {
        Activity a = launcher.startLoggedIn("carol", "carol123");
        assertEquals(MainActivity.class, a.getClass());
        return (MainActivity) a;
    }

    /** The enterprise the apps tab opens its apps for (VpAppView passes the same). */
    private static int enterprise(MainActivity main) {
        return main.getMainApp().getCacheManager().getMainViewType();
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

    /** Field sign-in: the GPS fix is looked up as the nearest place, which the screen shows and keeps for the sign. */
    @Test
    public void fieldSignInLocatesTheGpsPosition() throws Exception {
        MainActivity main = main();
        launcher.step(HERE, PLACE);
        ActivitySwitcher.switchToSignMain(main, enterprise(main));
        launcher.settle();
        launcher.step("wait:2000");
        assertEquals("SignMainActivity", screen());
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.contains("Tiananmen"));
        assertTrue(shown.toString(), shown.contains("1 East Chang'an Avenue"));
        assertEquals("Tiananmen", main.getMainApp().getLocationHolder().getPoiItem().getTitle());
    }

    /**
     * Field sign-in as a member of an enterprise (carol owns one on the server stand-in before she logs in):
     * the apps tab's entry, the located place, the sign with a remark sent (1924), and today's records show it.
     */
    @Test
    public void fieldSignInSubmitted() throws Exception {
        StandInServer.ensureRunning().enterprises().ownedBy("carol", "Carol Field");
        main();
        launcher.step(HERE, PLACE);
        launcher.step("click:rlApp", "wait:2000");
        launcher.step("click:Field sign-in", "wait:2000");
        assertEquals("SignMainActivity", screen());
        // the first tap asks the service for the device check (MainApp.checkSecurityState); the next one goes on
        launcher.step("click:rl_circle_sign", "wait:2000");
        assertEquals(launcher.string("checking_device_state_please_wait"), ShadowToast.getTextOfLatestToast());
        launcher.step("click:rl_circle_sign", "wait:2000");
        assertEquals("SignEditActivity", screen());
        assertTrue(texts().contains("1 East Chang'an AvenueTiananmen"));
        launcher.step("type:et_sign_remark=Visited the client");
        launcher.step("menu:item_first");
        launcher.step("wait:2000");
        assertEquals(launcher.string("sign_success"), ShadowToast.getTextOfLatestToast());
        assertEquals("SignMainActivity", screen());
        launcher.step("click:rl_signed_mark", "wait:2000");
        assertEquals("SignReadUserRecordActivity", screen());
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.contains("Visited the client"));
        assertTrue(shown.toString(), shown.contains("1 East Chang'an AvenueTiananmen"));
    }
}
