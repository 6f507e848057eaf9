package zallarix.com.permissionmodule;

/**
 * Result of one PermissionHelper request: exactly one of the three is called.
 */
public interface PermissionCallback {

    void onGranted();

    void onDenied();

    /**
     * Some permissions can no longer be asked for. True means the caller explains it itself; false
     * lets the helper show the settings dialog.
     */
    boolean onShowRationale(String[] permissions);
}
