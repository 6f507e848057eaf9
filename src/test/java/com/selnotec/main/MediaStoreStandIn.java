package com.selnotec.main;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * The device's media store (the "media" provider, which Robolectric doesn't have): as the device's
 * media scanner does, it indexes the pictures and videos in shared storage (camera, pictures,
 * downloads, movies) and answers the image, thumbnail and video queries from that index.
 * Installed by the launcher (Robolectric.setupContentProvider(MediaStoreStandIn.class, "media")).
 */
public class MediaStoreStandIn extends ContentProvider {

    private static final String[] FOLDERS = {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES,
            Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_MOVIES};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, _size INTEGER, mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT, picasa_id TEXT,"
                + " date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, _size INTEGER, mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT, album TEXT,"
                + " duration INTEGER, date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_id INTEGER, _data TEXT)");
        return true;
    }

    /** external/images/media, external/images/thumbnails, external/video/media. */
    private static String table(Uri uri) {
        String path = uri.getPath();
        if (path.contains("/images/media")) {
            return "images";
        }
        if (path.contains("/images/thumbnails")) {
            return "thumbnails";
        }
        if (path.contains("/video/media")) {
            return "video";
        }
        return null;
    }

    /** The scanner: files in the shared folders not yet indexed are added, removed ones dropped. */
    private void scan() {
        File root = Environment.getExternalStorageDirectory();
        for (String folder : FOLDERS) {
            scan(new File(root, folder));
        }
        for (String t : new String[] {"images", "video"}) {
            try (Cursor c = db.query(t, new String[] {"_data"}, null, null, null, null, null)) {
                while (c.moveToNext()) {
                    if (!new File(c.getString(0)).exists()) {
                        db.delete(t, "_data = ?", new String[] {c.getString(0)});
                    }
                }
            }
        }
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                scan(f);
                continue;
            }
            String name = f.getName().toLowerCase(Locale.ROOT);
            String ext = name.substring(name.lastIndexOf('.') + 1);
            String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (mime == null) {
                mime = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                        : ext.equals("mp4") ? "video/mp4" : "";
            }
            String table = mime.startsWith("image/") ? "images" : mime.startsWith("video/") ? "video" : null;
            if (table == null) {
                continue;
            }
            ContentValues v = new ContentValues();
            v.put("_data", f.getAbsolutePath());
            v.put("_display_name", f.getName());
            v.put("title", f.getName().replaceFirst("\\.[^.]*$", ""));
            v.put("_size", f.length());
            v.put("mime_type", mime);
            v.put("bucket_id", String.valueOf(f.getParentFile().getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
            v.put("bucket_display_name", f.getParentFile().getName());
            v.put("date_added", f.lastModified() / 1000);
            v.put("date_modified", f.lastModified() / 1000);
            if (table.equals("video")) {
                v.put("album", f.getParentFile().getName());
            }
            db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        scan();
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** An indexed item's file (as the media store gives a camera app the output it was named). */
    @Override
    public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        String table = table(uri);
        if (table == null) {
            throw new java.io.FileNotFoundException(uri.toString());
        }
        try (Cursor c = db.query(table, new String[] {"_data"}, "_id = ?", new String[] {uri.getLastPathSegment()}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new java.io.FileNotFoundException(uri.toString());
            }
            File f = new File(c.getString(0));
            f.getParentFile().mkdirs();
            return android.os.ParcelFileDescriptor.open(f, android.os.ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        long id = db.insert(table, null, values);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        return table == null ? 0 : db.delete(table, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        return table == null ? 0 : db.update(table, values, selection, selectionArgs);
    }
}
