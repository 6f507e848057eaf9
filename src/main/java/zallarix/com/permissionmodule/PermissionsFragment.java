/*
 * Hosts pending permission requests for PermissionHelper, keyed by request code, and issues them
 * from an activity it temporarily joins under the tag "PermissionController". When the system
 * answers, the matching helper is removed from the map and given the result, and the fragment
 * removes itself once no requests remain. setRetainInstance keeps the same instance, and so the
 * pending map, across configuration changes.
 */
package zallarix.com.permissionmodule;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PermissionsFragment extends Fragment {
    /**
     * A second request with a code already present replaces the earlier helper.
     */
    private HashMap<Integer, PermissionHelper> pendingCallbacks = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Removing before dispatch means each code is handled at most once.
        PermissionHelper helper = pendingCallbacks.remove(requestCode);
        if (helper != null)
            helper.handleRequestResult(getActivity(), requestCode, permissions, grantResults);
        else
            Log.w("Permission", "no find requestCode " + requestCode);

        // Runs after dispatch and removes the fragment only if no other request is still pending.
        detachFromActivity(getActivity());
    }

    public void addPendingRequest(Activity activity, int requestCode, PermissionHelper callback) {
        pendingCallbacks.put(requestCode, callback);
        attachToActivity(activity);
    }


    private void attachToActivity(Activity activity) {
        if (activity == null)
            return;

        if (pendingCallbacks.size() == 0)
            return;

        // The check is by tag, so any fragment already under this tag stops this one from being
        // added.
        if (activity.getFragmentManager().findFragmentByTag("PermissionController") != null) {
            return;
        }

        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(this, "PermissionController").commitAllowingStateLoss();
        // Executing immediately attaches the fragment before PermissionHelper calls
        // requestPermissions on it, which needs an attached fragment.
        fm.executePendingTransactions();
    }

    private void detachFromActivity(Activity activity) {
        if (activity == null)
            return;

        if (pendingCallbacks.size() != 0)
            return;

        if (activity.getFragmentManager().findFragmentByTag("PermissionController") == null) {
            return;
        }
        activity.getFragmentManager().beginTransaction().remove(this).commit();
    }
}
