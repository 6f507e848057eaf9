/*
 * Records, per message type, object ID and conference flag, whether a risk hint was recorded, in
 * the "sp_risk_hint_record" file. The three values are formatted together with MessageFormat and
 * hashed with md5 to form the key. Both methods build the key the same way, so any change must be
 * made to both.
 */
package com.selnotec.main.environment;

import android.content.Context;

import com.selnotec.main.misc.HashUtil;

import java.text.MessageFormat;

public class RiskHintPrefs extends PrefsStore {

    public static RiskHintPrefs instance;

    private RiskHintPrefs(Context context, String name) {
        super(context, name);
    }

    public static RiskHintPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (RiskHintPrefs.class) {
                if (instance == null) {
                    instance = new RiskHintPrefs(context, "sp_risk_hint_record");
                }
            }
        }
        return instance;
    }

    public boolean isHintRecorded(int type, int objectId, boolean isConference) {
        // MessageFormat formats numbers with the default locale's number format. The hashed text
        // can therefore include grouping separators for large IDs.
        String key = HashUtil.md5(MessageFormat.format("{0}{1}{2}", type, objectId, isConference));
        // Unrecorded combinations read as false.
        return getBooleanOrDefault(key, false);
    }

    public void setHintRecorded(int type, int objectId, boolean isConference, boolean isRead) {
        String key = HashUtil.md5(MessageFormat.format("{0}{1}{2}", type, objectId, isConference));
        putBoolean2(key, isRead);
    }
}
