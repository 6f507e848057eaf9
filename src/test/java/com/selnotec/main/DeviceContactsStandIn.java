package com.selnotec.main;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The device's contacts (the "com.android.contacts" provider, which Robolectric doesn't have): the
 * people's phone numbers kept in a table, inserted through the provider as the contacts app would
 * (Phone.CONTENT_URI with DISPLAY_NAME and NUMBER) and answered to the phone query from there.
 * Installed by a test: Robolectric.setupContentProvider(DeviceContactsStandIn.class, ContactsContract.AUTHORITY).
 */
public class DeviceContactsStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phones (" + ContactsContract.CommonDataKinds.Phone._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " TEXT, " + ContactsContract.CommonDataKinds.Phone.NUMBER + " TEXT)");
        return true;
    }

    private static boolean phones(Uri uri) {
        return uri.getPath() != null && uri.getPath().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.getPath());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return phones(uri) ? db.query("phones", projection, selection, selectionArgs, null, null, sortOrder) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return phones(uri) ? Uri.withAppendedPath(uri, String.valueOf(db.insert("phones", null, values))) : null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return phones(uri) ? db.update("phones", values, selection, selectionArgs) : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return phones(uri) ? db.delete("phones", selection, selectionArgs) : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
