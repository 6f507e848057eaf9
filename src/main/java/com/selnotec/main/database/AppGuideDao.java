/*
 * Persists guide selector records in one table keyed by app id, and restores them into objects
 * held by the web file background manager. saveGuide writes one row per selector. loadGuides reads
 * every row back and copies its values onto the selector that getOtherObject returns for that
 * row's id. Column positions are resolved from the first cursor read and kept in static fields
 * shared across instances.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.objects.other.AppGuideSelector;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.background.BackgroundObjectManager;

public class AppGuideDao extends DbBase {

    private static int appIdIndex;
    private static int maxVerIndex;
    private static int maxUpdateVerIndex;
    private static int updateTimeIndex;

    private static final String[] columnNames = new String[]{ "app_id", "max_ver", "max_update_ver", "update_time" };

    public AppGuideDao(final CCDatabaseManager helper_) {
        super(helper_, "appGuideSp", "create table if not exists appGuideSp (app_id integer primary key, max_ver integer, max_update_ver integer, update_time integer );",
                "replace into appGuideSp values (?,?,?,?)", 2, AppGuideDao.class.getName());
    }

    public void saveGuide(final AppGuideSelector g_) {
        // The array follows the table's column order. App id goes to app_id, min version to
        // max_ver, max version to max_update_ver and type to update_time. loadGuides reads them
        // back with the same pairing.
        super.insert(new Object[] { g_.getAppId(), g_.getMinVersion(), g_.getMaxVersion(), g_.getType() });
    }

    public void loadGuides(final ObjectManager mgr) {
        Cursor cursor = super.query("appGuideSp", columnNames);
        if (cursor == null) return;

        cursor.moveToFirst();

        if (!this.isInitialized()) {
            appIdIndex = cursor.getColumnIndex(columnNames[0]);
            maxVerIndex = cursor.getColumnIndex(columnNames[1]);
            maxUpdateVerIndex = cursor.getColumnIndex(columnNames[2]);
            updateTimeIndex = cursor.getColumnIndex(columnNames[3]);

            this.markInitialized();
        }

        BackgroundObjectManager appMgr = mgr.getWebFileBG();
        // On an empty table getCount is 0, so no selector is touched and the cursor is only
        // closed.
        for(int i=0; i<cursor.getCount(); ++i) {
            int appId = cursor.getInt(appIdIndex);
            AppGuideSelector guide = appMgr.getOtherObject(appId);

            guide.setMinVersion(cursor.getLong(maxVerIndex));
            guide.setMaxVersion(cursor.getLong(maxUpdateVerIndex));
            guide.setType(cursor.getInt(updateTimeIndex));

            cursor.moveToNext();
        }

        cursor.close();
    }
}
