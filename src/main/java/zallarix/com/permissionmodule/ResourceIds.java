package zallarix.com.permissionmodule;

/**
 * Holds fixed integer string resource identifiers; the settings dialog takes its button labels
 * from these.
 */
public final class ResourceIds {
    public static final class StringIds {
        public static final int app_name = 2131689715;
        public static final int cancle = 2131689914;
        public static final int go_setting = 2131690812;
    }
}
