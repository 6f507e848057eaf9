/*
 * Stores strings in the "abnormal_reporter_tmp_sp" prefs file under a key built from two ints,
 * e.g. (3, 7) gives "data_3-7"; a missing key reads as null, and getInstance builds a new wrapper
 * on every call.
 */
package com.selnotec.main.environment;

import android.content.Context;

public class AbnormalReporterPrefs extends PrefsStore {

    private AbnormalReporterPrefs(Context context) {
        super(context, "abnormal_reporter_tmp_sp");
    }

    public static AbnormalReporterPrefs getInstance(Context context) {
        return new AbnormalReporterPrefs(context);
    }

    public String getData(int sign1, int sign2) {
        return getStringOrDefault("data_" + sign1 + "-" + sign2, null);
    }

    public void setData(int sign1, int sign2, String data) {
        putString4("data_" + sign1 + "-" + sign2, data);
    }

}
