/*
 * Reads the device's external media store and groups images and videos into MediaBucket objects
 * keyed by the ID of the folder each file sits in. queryThumbnailPaths builds an
 * image-ID-to-thumbnail-path map that queryImageBuckets reads for every image, so the map must be
 * built first. Both bucket queries walk their cursor from the last row back to the first. Both
 * skip rows whose file is no longer on disk. createVideoThumbnail asks the store for a small
 * thumbnail of one video, and resolveFileUri turns a content URI into a file URI built from its
 * DATA column.
 */
package com.selnotec.main.misc;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.viewData.mediadata.ImageItem;
import com.selnotec.main.viewData.mediadata.MediaBucket;
import com.selnotec.main.viewData.mediadata.VideoItem;

import java.util.HashMap;

/**
 * 媒体查询，功能集合
 */
public class MediaQueryUtil {

    // 扫描所有图片，按所在文件夹分组
    @NonNull
    public static HashMap<String, MediaBucket> queryImageBuckets(ContentResolver resolver, HashMap<String, String> thumbnails )
    {
        // Maps bucket ID to bucket and is returned even when the query fails or finds nothing, so
        // the result is empty rather than null. thumbnails must be non-null, since it is read for
        // every kept row.
        HashMap<String, MediaBucket> result = new HashMap<>();

        // 使用到的字段
        String[] projection = {
                MediaStore.Images.Media._ID,                //  图片 ID
                MediaStore.Images.Media.BUCKET_ID,          //  直接包含该图片文件的文件夹 ID
                MediaStore.Images.Media.PICASA_ID,          //  对应 Picasa web 相册中的 ID
                MediaStore.Images.Media.DATA,        // 文件全路径名
                MediaStore.Images.Media.DISPLAY_NAME,        // 文件名
                MediaStore.Images.Media.TITLE,        // 标题
                MediaStore.Images.Media.SIZE,                //  图片大小
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,   //  直接包含该图片文件的文件夹名
                MediaStore.Images.Media.DATE_ADDED,            // 添加时间
                MediaStore.Images.Media.DATE_MODIFIED            // 修改时间
        };

        // The selection keeps only rows whose DATA path contains a dot anywhere. No sort order is
        // given, so rows come in the provider's default order.
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Images.Media.DATA + "  LIKE '%.%' ", // 调整扫描条件
                null,
                null);

        if(cursor != null) {
            // Walking backwards while every item is appended with putLast leaves each bucket in
            // reverse cursor order.
            if(cursor.moveToLast()) {
                // getColumnIndexOrThrow makes a missing column throw here instead of returning -1,
                // and nothing in this method catches it.
                int columnIndexID = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int columnIndexDATA = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int columnIndexSize = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                int columnIndexBucketName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int columnIndexBucketID = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int columnIndexDateAdd = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
                int columnIndexModifiedDateAdd = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);

                do {
                    String strID = cursor.getString(columnIndexID);
                    String strData = cursor.getString(columnIndexDATA);
                    long lsize = cursor.getLong(columnIndexSize);


                    String strBucketName = cursor.getString(columnIndexBucketName);
                    String strBucketID = cursor.getString(columnIndexBucketID);
                    // DATE_ADDED and DATE_MODIFIED arrive as long seconds and are narrowed to int.
                    int iDateAdded = (int)cursor.getLong(columnIndexDateAdd);

                    int iModifiedDateAdded = (int)cursor.getLong(columnIndexModifiedDateAdd);
                    // 注意：有的图片可能找不到 所有这里判断下
                    if( !TextUtils.isEmpty( strBucketID )&& FileUtil.fileExists( strData )) {
                        ImageItem info = new ImageItem();
                        info.setMediaPath( strData );
                        info.setAddTime( iDateAdded );
                        // The thumbnail is looked up by the image _ID text; an image with no entry
                        // gets a null thumbnail path.
                        info.setThumbnailPath(thumbnails.get(strID));
                        info.setModifiedDate(iModifiedDateAdded );
                        info.setSize(lsize);

                        // The first kept image in a folder creates its bucket, with 0 as the
                        // second argument (the video query passes 1), named by the folder's
                        // display name through setBucketPath.
                        MediaBucket bucket = result.get(strBucketID );
                        if( bucket==null ){
                            bucket = new MediaBucket(strBucketID, 0);
                            bucket.setBucketPath(strBucketName );
                            result.put(strBucketID, bucket );
                        }
                        // Items inside a bucket are keyed by their full media path.
                        bucket.getItems().putLast(info.getMediaPath(), info);
                    }


                } while(cursor.moveToPrevious());
            }
            cursor.close();
        }

        return result;
    }

    // 获取缩略图
    @Nullable
    public static HashMap<String, String> queryThumbnailPaths(ContentResolver resolver)
    {
        // Keys are the source image ID as decimal text, e.g. IMAGE_ID 42 gives key "42", matching
        // the _ID strings queryImageBuckets looks up; when two thumbnails share an image ID, the
        // later row wins.
        HashMap<String, String> result = new HashMap<>();

        // 指定要查询的字段
        String[] projection = {
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA
        };

        Cursor cursor = null;
        // 查询
        try {
            cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);

            // A null cursor makes this return null rather than an empty map, so callers must check
            // before passing the result to queryImageBuckets.
            if(cursor == null) return null;
            if (cursor.moveToFirst()) {
                int columnIndexForIdSource = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int columnIndexData = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                int image_id;
                String fileName;
                do {
                    image_id = cursor.getInt(columnIndexForIdSource);
                    fileName = cursor.getString(columnIndexData);

                    result.put("" + image_id, fileName);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            // Any exception is printed and the map built so far is returned, which may be partial.
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 扫描所有视频文件
     *
     * @param resolver
     */
    @NonNull
    public static HashMap<String, MediaBucket> queryVideoBuckets(ContentResolver resolver ) {
        // Works like queryImageBuckets but with no selection and no thumbnail map; the result is
        // never null.
        HashMap<String, MediaBucket> result = new HashMap<>();

        String[] projection = { MediaStore.Video.Media._ID,					// 视频 ID
                MediaStore.Video.Media.ALBUM,						// 相册名
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,			// 直接包含该视频文件的文件夹名
                MediaStore.Video.Media.BUCKET_ID,					// 直接包含该视频文件的文件夹 ID
                MediaStore.Video.Media.DATA,						// 视频路径
                MediaStore.Video.Media.DATE_MODIFIED,				// 视频的修改时间
                MediaStore.Video.Media.DISPLAY_NAME,				// 视频文件名，包含后缀
                MediaStore.Video.Media.SIZE };						// 文件大小,单位为byte

        Cursor cursor = resolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        AppLogger.logInfo("getVideoBucketList: ");
        if( cursor!=null )
        {
            // As with images, rows are visited last to first and appended, so each bucket holds
            // them in reverse cursor order.
            if(cursor.moveToLast()) {
                // getColumnIndex returns -1 for a missing column instead of throwing, unlike the
                // image query.
                int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int bucketDisplayNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int bucketIdIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int modifyDateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                int displayNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                String id, data, displayName, bucketId, bucketDisplayName;
                long modifyDate, size;
                do {
                    id = cursor.getString(idIndex);
                    data = cursor.getString(dataIndex);
                    modifyDate = cursor.getLong(modifyDateIndex);
                    displayName = cursor.getString(displayNameIndex);
                    size = cursor.getLong(sizeIndex);
                    bucketId = cursor.getString(bucketIdIndex);
                    bucketDisplayName = cursor.getString(bucketDisplayNameIndex);

                    // A row needs a non-empty video _ID and an existing file; the bucket ID itself
                    // is not checked before being used as the map key.
                    if( !TextUtils.isEmpty(id) && FileUtil.fileExists(data)) {
                        MediaBucket bucket = result.get(bucketId );
                        if( bucket==null ){
                            // The bucket is created before its first item, with 1 as its second
                            // argument.
                            bucket = new MediaBucket(bucketId, 1);
                            bucket.setBucketPath(bucketDisplayName );
                            result.put(bucketId, bucket );
                        }

                        VideoItem info = new VideoItem();
                        info.setId(id);
                        info.setModifiedDate(modifyDate);
                        info.setSize(size);
                        info.setVideoName(displayName);
                        info.setMediaPath(data);

                        bucket.getItems().putLast(info.getMediaPath(), info);
                    }
                } while (cursor.moveToPrevious());
            }
            cursor.close();
        }

        return result;
    }

    public static Bitmap createVideoThumbnail(MainApp app, String videoId) {
        Bitmap bitmap = null;
        // Asks for a full 32-bit ARGB bitmap without dithering.
        BitmapFactory.Options options = new BitmapFactory.Options();

        try {
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // videoId must be the decimal media-store _ID, such as the one given to
            // VideoItem.setId; non-numeric text throws here and the catch returns null.
            int id = Integer.parseInt(videoId);
            // MINI_KIND asks for the store's smaller thumbnail; this call can also return null,
            // which is passed on.
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(
                    app.getContentResolver(),
                    id,
                    MediaStore.Images.Thumbnails.MINI_KIND,
                    options);
            AppLogger.logInfo("mirror_zh", "AlbumUtil:createVideoThumbnail:198: bitmap=" + ((bitmap == null) ? "null" : bitmap.getHeight()));
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLogger.logError("mirror_zh", "AlbumUtil:createVideoThumbnail:201: error = " + ex.getMessage());
            return null;
        }

        return bitmap;
    }

    public static Uri resolveFileUri(BaseActivity activity, Uri uri){
        // A null activity or uri is handed back unchanged.
        if(activity == null || uri == null) return uri;
        try {
            // managedQuery leaves the cursor to the activity to manage, so it is not closed here.
            Cursor cursor = activity.managedQuery(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            cursor.moveToFirst();
            return Uri.parse("file://" + cursor.getString(column_index) );
        } catch (Exception e) {
            e.printStackTrace();
            return  uri;
        }
    }

}
