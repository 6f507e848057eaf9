package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Permissions from the start: a runtime permission asked for by a screen that needs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareJobsTest {

    private static final String CAMERA = "android.permission.CAMERA";

    private final AppLauncher launcher = new AppLauncher();

    private Activity screen() {
        return launcher.top.get();
    }

    private String string(String name) {
        Activity a = screen();
        return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
    }

    /** A new head photo from the camera: the camera permission is asked for first (PermissionHelper's fragment). */
    @Test
    public void cameraPermissionAskedBeforeTakingAPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launcher.startLoggedIn("bob", "bob123");
        shadowOf(app).denyPermissions(CAMERA);
        launcher.perform("click:rlMy");
        launcher.settle();
        launcher.perform("click:rl_brief_intro");
        launcher.settle();
        launcher.perform("click:rl_head");
        launcher.settle();
        launcher.perform("click:" + string("take_photo"));
        Activity info = screen();
        assertEquals("MyInformationActivity", info.getClass().getSimpleName());
        Fragment asking = info.getFragmentManager().findFragmentByTag("PermissionController");
        assertNotNull(asking);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
        assertNotNull(request);
        String[] asked = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(CAMERA, asked[0]);

        // while it is not allowed, the camera does not open
        launcher.settle();
        assertEquals("MyInformationActivity", screen().getClass().getSimpleName());
    }
}
