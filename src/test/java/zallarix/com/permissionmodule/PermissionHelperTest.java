package zallarix.com.permissionmodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionHelperTest {

    private Activity activity;
    private final List<String> calls = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onGranted() {
            calls.add("granted");
        }

        @Override
        public void onDenied() {
            calls.add("denied");
        }

        @Override
        public boolean onShowRationale(String[] permissions) {
            calls.add("rationale " + permissions.length);
            return true;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The system's answer to the helper's request, as the permission screen returns it. */
    private void answer(int... results) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedPermissionsNeedNoRequest() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        new PermissionHelper(activity).requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, callback, "");
        assertEquals("[granted]", calls.toString());
    }

    @Test
    public void systemAnswerDecidesGrantedOrDenied() {
        String[] both = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS};
        new PermissionHelper(activity).requestPermissions(activity, both, callback, "");
        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        new PermissionHelper(activity).requestPermissions(activity, new String[]{Manifest.permission.READ_CALENDAR}, callback, "");
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals("[denied, granted]", calls.toString());
    }

    @Test
    public void permissionAskedBeforeWithoutRationaleGoesToTheCaller() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        new PermissionHelper(activity).requestPermissions(activity, location, callback, "");
        answer(PackageManager.PERMISSION_DENIED);
        // The system no longer asks: the second request is handed to the caller, not the system.
        new PermissionHelper(activity).requestPermissions(activity, location, callback, "");
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("[denied, rationale 1]", calls.toString());
    }

    @Test
    public void permissionsMapToTheirGroups() {
        assertEquals(Manifest.permission_group.LOCATION, PermissionUtils.toPermissionGroup(Manifest.permission.ACCESS_COARSE_LOCATION));
        assertEquals(Manifest.permission_group.PHONE, PermissionUtils.toPermissionGroup(Manifest.permission.CALL_PHONE));
        assertEquals(Manifest.permission_group.MICROPHONE, PermissionUtils.toPermissionGroup(Manifest.permission.RECORD_AUDIO));
        assertEquals("android.permission.INTERNET", PermissionUtils.toPermissionGroup("android.permission.INTERNET"));
    }
}
