package zallarix.com.permissionmodule;

/**
 * Provides logging methods whose bodies are empty, so calls have no effect.
 */
public class PermissionLog {
    public static void logError(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }
}
