package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The photo, QR code and web browser jobs, from the start (login on the server stand-in), the
 * way a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaJobsTest {

    private final AppLauncher launcher = new AppLauncher();

    private String screen() {
        return launcher.top.get().getClass().getName();
    }

    private void step(String s) throws Exception {
        launcher.perform(s);
        launcher.settle();
    }

    private String shown() {
        String t = NetdiskJobsTest.texts(launcher.top.get().getWindow().getDecorView());
        System.out.println("== " + screen() + "\n" + t);
        return t;
    }

    /** My QR code: the "me" tab, my information, my QR code shows my card. */
    @Test
    public void myQrCodeShowsMyCard() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        step("click:rlMy");
        step("click:rl_brief_intro");
        step("click:cvMyQrCode");
        step("wait:1000");
        assertEquals("com.selnotec.main.activity.QRCodeDetailActivity", screen());
        String card = shown();
        assertTrue(card, card.contains("8000001"));
    }

    /** The web browser: help center on the me tab opens the in-app browser with its title. */
    @Test
    public void helpCenterOpensInTheBrowser() throws Exception {
        launcher.startLoggedIn("alice", "alice123");
        step("click:rlMy");
        step("click:cvHelpCenter");
        step("wait:2000");
        assertEquals("com.selnotec.main.activity.WebBroswerActivity", screen());
        String page = shown();
        assertTrue(page, page.contains("Question feedback"));
    }
}
