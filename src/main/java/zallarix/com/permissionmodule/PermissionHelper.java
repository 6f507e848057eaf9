/*
 * Requests runtime permissions and reports a single outcome to a PermissionCallback.
 * requestPermissions first filters out granted permissions, reporting success at once if none
 * remain. If all remaining ones may still be requested, it marks their groups in SettingsStore and
 * asks the system through PermissionsFragment, which routes the answer back to
 * handleRequestResult. Otherwise it asks the callback whether it will explain the denial and, if
 * not, shows a dialog pointing to the app settings. The callback is cleared after the first
 * outcome, so each request fires at most one callback method.
 */
package zallarix.com.permissionmodule;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PermissionHelper {

    /**
     * Compared in handleRequestResult so results carrying a different code are ignored.
     */
    private int requestCode;
    private PermissionCallback callback;
    /**
     * One fragment per helper; it is attached to an activity only while it has a pending request.
     */
    private PermissionsFragment fragment = null;

    public PermissionHelper(@NonNull Activity activity) {
        fragment = new PermissionsFragment();
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback, String rationale) {
        this.callback = callback;
        String[] deniedPermission = getDeniedPermissions(activity, permissions);

        // Below Android M getDeniedPermissions returns null, so older devices and an all-granted
        // list both report success here.
        if (deniedPermission == null || deniedPermission.length <= 0) {
            onGranted();
            return;
        }

        if (canStillRequest(activity, deniedPermission)) {
            // Seeded from the current time, nextInt(255) yields a code from 0 to 254, chosen fresh
            // for each system request.
            requestCode = (new Random(System.currentTimeMillis())).nextInt(255);
            // Groups are flagged before asking, so a later call can use canStillRequest to tell
            // whether the system dialog may still appear.
            PermissionUtils.markGroupsRequested(activity, deniedPermission);
            requestPermissionsFromSystem(activity, deniedPermission);
        } else {
            // If the callback answers true it handles the explanation itself. A false answer, or
            // no callback, shows the settings dialog with the given rationale or a message built
            // from the denied groups. The callback is cleared either way, so neither onGranted nor
            // onDenied follows on this path.
            if(!shouldShowRationale(deniedPermission)) {
                PermissionUtils.showSettingsDialog(activity, TextUtils.isEmpty(rationale) ? PermissionUtils.buildDeniedMessage(deniedPermission) : rationale);
            }
        }
    }

    /**
     * Returns null below Android M and otherwise the permissions not yet granted, which is an
     * empty array for null input.
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return null;

        List<String> deniedPermissions = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (!isPermissionGranted(context, permission))
                    deniedPermissions.add(permission);
            }
        }
        return deniedPermissions.toArray(new String[0]);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android M and later, devices whose Build.MANUFACTURER matches this value use the
            // app-ops check instead of the plain permission check.
            if (("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER))) {
                return isAppOpAllowed(context, permission);
            }
        }

        // Starts as denied so that a throwing check counts as not granted.
        int result = PackageManager.PERMISSION_DENIED;
        try {
            result = PermissionChecker.checkSelfPermission(context, permission);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result == PermissionChecker.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean isAppOpAllowed(Context context, String permission) {
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String op = AppOpsManager.permissionToOp(permission);
            if (TextUtils.isEmpty(op))
                return true;// 不在 AppOps API 管辖范围

            int result = appOpsManager.checkOp(op, Binder.getCallingUid(), context.getPackageName());
            PermissionLog.logDebug("PermissionModule", "Op is " + result);
            // Both the app-op mode and the ordinary permission check must allow it.
            return result == AppOpsManager.MODE_ALLOWED && PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        } catch (Throwable e) {
            PermissionLog.logError("PermissionModule", e.toString());
        }
        // Reached only when a check threw, so any failure counts as not allowed.
        return false;
    }

    /**
     * Returns true for an empty array and stops at the first permission that is not granted.
     */
    public static boolean areAllGranted(Context context, String[] permissions) {
        for (String permission: permissions) {
            if (!isPermissionGranted(context, permission))
                return false;
        }
        return true;
    }

    // 返回 true 表示所有权限都还可以向系统申请
    public static boolean canStillRequest(Activity activity, String[] permissions) {
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                try {
                    // 申请过且不再显示说明，无法再弹出系统申请框
                    if (PermissionUtils.isGroupRequested(activity, permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                        return false;
                } catch (Throwable e) {
                    e.printStackTrace();
                    // A failing check is treated as not requestable, which sends
                    // requestPermissions to the rationale or settings-dialog path.
                    return false;
                }
            }
            return true;
        }
        // Null or empty input also returns false.
        return false;
    }

    public void requestPermissionsFromSystem(Activity activity, String[] permissions) {
        // Any throwable from the compat request reports denial straight away.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            } catch (Throwable e) {
                e.printStackTrace();
                onDenied();
            }
        } else {
            // Registering first both records where the result should go and attaches the fragment
            // to the activity, which must happen before the fragment can issue the request.
            fragment.addPendingRequest(activity, requestCode, this);
            try {
                fragment.requestPermissions(permissions, requestCode);
            } catch (Throwable e) {
                e.printStackTrace();
                // If the request throws, an all-denied result is fed through the fragment so the
                // callback still hears onDenied and the fragment can detach.
                int[] grantResults = new int[permissions.length];
                for (int i = 0; i < grantResults.length ; i++) {
                    grantResults[i] = PackageManager.PERMISSION_DENIED;
                }
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    protected void handleRequestResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != this.requestCode) {
            return;
        }
        // An empty result (for example an interrupted request delivers empty arrays) counts as not
        // granted.
        boolean allAreGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allAreGranted = false;
                break;
            }
        }

        if( activity != null) {
            // Stays -1 if the target cannot be read, which also takes the recheck path below.
            int target = -1;
            try {
                target = activity.getApplicationInfo().targetSdkVersion;
            } catch (Exception e) {
            }
            // For apps targeting below Android M, the live permission state is rechecked instead
            // of trusting grantResults.
            if(target < Build.VERSION_CODES.M)
                allAreGranted = permissions.length > 0 && areAllGranted(activity, permissions);
        }

        if (allAreGranted)
            onGranted();
        else
            onDenied();
    }

    private void onDenied() {
        if(callback != null) {
            callback.onDenied();
            callback = null;
        }
    }

    private void onGranted() {
        if(callback != null) {
            callback.onGranted();
            callback = null;
        }
    }

    private boolean shouldShowRationale(String[] permission) {
        if (callback != null) {
            try {
                return callback.onShowRationale(permission);
            }finally {
                callback = null;
            }
        } else
            return false;
    }
}
