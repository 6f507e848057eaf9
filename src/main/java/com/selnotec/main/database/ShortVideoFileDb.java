/*
 * Persists short-video messages in a table whose 28 columns are named for file transfer but hold
 * VideoMessage fields by position. saveMessage writes one message through the base class's replace
 * statement, with the chat id in key_id. loadAll reads every row back and rebuilds each message
 * through the shared ShortVideoListBg, so stored messages join its in-memory list. getMaxKeyId and
 * getMinNsId read the extreme key_id and ns_id values. Every reader depends on cacheColumnIndexes
 * having filled the static index fields from a cursor before any row is read.
 */
package com.selnotec.main.database;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.chatMsg.VideoMessage;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.SizeUtils;
import com.selnotec.main.objmgr.background.ShortVideoListBg;

public class ShortVideoFileDb extends DbBase {
    /**
     * Column list for loadAll's query, in the create statement's order. Rows are still read
     * through the cached name-based indexes, not through this order.
     */
    static private final String[] COLUMNS = new String[]{
            "key_id",
            "finger_print",
            "ns_id",
            "file_id",
            "file_name",

            "type",
            "digit_id",
            "create_time",
            "file_size",
            "file_downloaded_size",

            "download_state",
            "percent",
            "file_path",
            "tmp_file_path",
            "save_state",

            "remain_time",
            "hashkey",
            "send_id",
            "rec_id",
            "sender_name",

            "file_type",
            "video_duration",
            "video_width",
            "video_height",
            "video_image_name",

            "image_send_time",
            "image_path",
            "image_url",
    };

    /**
     * These are static, so one set of indexes serves all instances. Each stays 0 until
     * cacheColumnIndexes runs, and the trailing notes name the VideoMessage field each column
     * carries.
     */
    static private int keyIdIndex;//主键
    static private int fingerPrintIndex;//msgKey
    static private int nsIdIndex;
    static private int fileIdIndex;
    static private int fileNameIndex;

    static private int typeIndex;
    static private int digitIdIndex;
    static private int createTimeIndex;//创建时间
    static private int fileSizeIndex;//文件大小（byte）
    static private int fileDownloadedSizeIndex;//文件已下载字节数

    static private int downloadStateIndex;
    static private int percentIndex;//上传或下载的进度
    static private int filePathIndex;
    static private int tmpFilePathIndex;
    static private int saveStateIndex;

    static private int remainTimeIndex;//video中的retryTimes
    static private int hashkeyIndex;//video中的sessionId
    static private int sendIdIndex;//video的senderType
    static private int recIdIndex;//video的receiverType
    static private int senderNameIndex;//video的desc

    static private int fileTypeIndex;//video的durationSec//视频录制时间
    static private int videoDurationIndex;//video的duration
    static private int videoWidthIndex;//video的width
    static private int videoHeightIndex;//video的height
    static private int videoImageNameIndex;//video的coverUrl

    static private int imageSendTimeIndex;
    static private int imagePathIndex;
    static private int imageUrlIndex;


    public ShortVideoFileDb(CCDatabaseManager manager) {
        // The replace statement has 28 placeholders, one per column, so a row with an existing
        // key_id is overwritten rather than duplicated.
        super(manager, "short_video_file",
                "create table if not exists short_video_file (key_id integer primary key, finger_print nvarchar(256), ns_id integer, file_id nvarchar(256), file_name nvarchar(256), type integer, digit_id integer, create_time integer, file_size integer, file_downloaded_size integer, download_state integer, percent integer, file_path nvarchar(256), tmp_file_path nvarchar(256), save_state integer, remain_time integer, hashkey nvarchar(32), send_id integer, rec_id integer, sender_name nvarchar(256), file_type integer, video_duration integer, video_width integer, video_height integer, video_image_name nvarchar(256), image_send_time integer, image_path nvarchar(256), image_url nvarchar(256) );",
                "replace into short_video_file values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                0, ShortVideoFileDb.class.getName());
    }

    /**
     * Array positions must follow the table's column order, not the names: the chat id fills
     * key_id, the session type fills ns_id, and the sender and receiver types fill send_id and
     * rec_id. Adding a field means changing this array, the create statement, the placeholder
     * count and readMessages together.
     */
    public void saveMessage(VideoMessage videoMessage) {
        // Duration and file size are cast to int here, so a value above 2147483647 wraps before it
        // is stored, and readMessages gets the wrapped value back through getLong.
        super.insert(new Object[]{
                videoMessage.getChatId(),
                videoMessage.getMessageKey(),
                videoMessage.getSessionType(),
                videoMessage.getText(),
                videoMessage.getPath(),
                videoMessage.getStatus(),
                videoMessage.getDirection(),
                videoMessage.getFlags(),
                videoMessage.getTimestamp(),
                videoMessage.getReceiveTime(),
                videoMessage.getContentType(),
                videoMessage.getEncryptFlag(),
                videoMessage.getExtra(),
                videoMessage.getSummary(),
                videoMessage.getProgress(),
                videoMessage.getRetryTimes(),
                videoMessage.getSessionId(),
                videoMessage.getSenderType(),
                videoMessage.getReceiverType(),
                videoMessage.getDesc(),
                videoMessage.getDurationSec(),
                (int) videoMessage.getDuration(),
                videoMessage.getWidth(),
                videoMessage.getHeight(),
                videoMessage.getCoverUrl(),
                (int) videoMessage.getFileSize(),
                videoMessage.getThumbPath(),
                videoMessage.getLocalPath(),
        });
    }

    /**
     * The lookups run only while isInitialized reports false, so the indexes come from the first
     * cursor seen. getMaxKeyId, getMinNsId and loadAll all pass cursors that carry every column.
     */
    private void cacheColumnIndexes(Cursor cursor) {
        if (!isInitialized()) {
            keyIdIndex = cursor.getColumnIndex("key_id");
            fingerPrintIndex = cursor.getColumnIndex("finger_print");
            nsIdIndex = cursor.getColumnIndex("ns_id");
            fileIdIndex = cursor.getColumnIndex("file_id");
            fileNameIndex = cursor.getColumnIndex("file_name");

            typeIndex = cursor.getColumnIndex("type");
            digitIdIndex = cursor.getColumnIndex("digit_id");
            createTimeIndex = cursor.getColumnIndex("create_time");
            fileSizeIndex = cursor.getColumnIndex("file_size");
            fileDownloadedSizeIndex = cursor.getColumnIndex("file_downloaded_size");

            downloadStateIndex = cursor.getColumnIndex("download_state");
            percentIndex = cursor.getColumnIndex("percent");
            filePathIndex = cursor.getColumnIndex("file_path");
            tmpFilePathIndex = cursor.getColumnIndex("tmp_file_path");
            saveStateIndex = cursor.getColumnIndex("save_state");

            remainTimeIndex = cursor.getColumnIndex("remain_time");
            hashkeyIndex = cursor.getColumnIndex("hashkey");
            sendIdIndex = cursor.getColumnIndex("send_id");
            recIdIndex = cursor.getColumnIndex("rec_id");
            senderNameIndex = cursor.getColumnIndex("sender_name");

            fileTypeIndex = cursor.getColumnIndex("file_type");
            videoDurationIndex = cursor.getColumnIndex("video_duration");
            videoWidthIndex = cursor.getColumnIndex("video_width");
            videoHeightIndex = cursor.getColumnIndex("video_height");
            videoImageNameIndex = cursor.getColumnIndex("video_image_name");

            imageSendTimeIndex = cursor.getColumnIndex("image_send_time");
            imagePathIndex = cursor.getColumnIndex("image_path");
            imageUrlIndex = cursor.getColumnIndex("image_url");

            markInitialized();
        }
    }

    /**
     * Walks every row in cursor order and returns the messages keyed by key_id. With zero rows the
     * loop never runs and an empty list comes back.
     */
    @NonNull
    private HashList<Integer, ChatMessage2> readMessages(Cursor cursor) {
        final HashList<Integer, ChatMessage2> messages = new HashList<>();
        VideoMessage videoMessage;

        cursor.moveToFirst();
        // Each row's message comes from upsertMsg on this background list, given the key, ns_id,
        // send_id and rec_id. The setters below then fill the remaining fields on the object it
        // returns.
        ShortVideoListBg shortVideoListBg = CoService.getInstance().getObjectManager().getTaskBG();

        final int count = cursor.getCount();
        for (int i = 0; i < count; ++i) {
            int key = cursor.getInt(keyIdIndex);
            videoMessage = shortVideoListBg.upsertMsg(key,
                    cursor.getInt(nsIdIndex),
                    cursor.getInt(sendIdIndex),
                    cursor.getInt(recIdIndex));

            videoMessage.setMessageKey(cursor.getString(fingerPrintIndex));
            videoMessage.setText(cursor.getString(fileIdIndex));
            videoMessage.setPath(cursor.getString(fileNameIndex));

            videoMessage.setStatus(cursor.getInt(typeIndex));
            videoMessage.setDirection(cursor.getInt(digitIdIndex));
            videoMessage.setFlags(cursor.getInt(createTimeIndex));
            videoMessage.setTimestamp(cursor.getLong(fileSizeIndex));
            // The remote URL is not stored. It is rebuilt by formatting the value just read from
            // file_size with SizeUtils.formatSize.
            videoMessage.setRemoteUrl(SizeUtils.formatSize(videoMessage.getTimestamp()));
            videoMessage.setReceiveTime(cursor.getLong(fileDownloadedSizeIndex));

            videoMessage.setContentType(cursor.getInt(downloadStateIndex));
            videoMessage.setEncryptFlag(cursor.getInt(percentIndex));
            videoMessage.setExtra(cursor.getString(filePathIndex));
            videoMessage.setSummary(cursor.getString(tmpFilePathIndex));
            videoMessage.setProgress(cursor.getInt(saveStateIndex));

            videoMessage.setRetryTimes(cursor.getInt(remainTimeIndex));
            videoMessage.setSessionId(cursor.getString(hashkeyIndex));

            // The sender type is passed both to upsertMsg and to this setter, while rec_id reaches
            // the message only through upsertMsg.
            videoMessage.setSenderType(cursor.getInt(sendIdIndex));
            videoMessage.setDesc(cursor.getString(senderNameIndex));
            videoMessage.setDurationSec(cursor.getInt(fileTypeIndex));
            videoMessage.setDuration(cursor.getLong(videoDurationIndex));
            videoMessage.setWidth(cursor.getInt(videoWidthIndex));

            videoMessage.setHeight(cursor.getInt(videoHeightIndex));
            videoMessage.setCoverUrl(cursor.getString(videoImageNameIndex));
            videoMessage.setFileSize(cursor.getLong(imageSendTimeIndex));
            videoMessage.setThumbPath(cursor.getString(imagePathIndex));
            videoMessage.setLocalPath(cursor.getString(imageUrlIndex));

            // putLast appends under the key read at the top of the loop, which keeps cursor order.
            messages.putLast(key, videoMessage);
            cursor.moveToNext();
        }

        return messages;
    }

    /**
     * Returns the largest key_id, for example 7 when the keys are 3, 7 and 5. It returns 1 when
     * the query gives no cursor or the table is empty.
     */
    public int getMaxKeyId() {
        int ret = 1;

        String sql = "select * from short_video_file order by key_id desc limit 1";

        Cursor cursor = rawQuery(sql);
        if (cursor != null) {
            cacheColumnIndexes(cursor);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                ret = cursor.getInt(keyIdIndex);
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Returns the smallest ns_id only when it is -10 or lower, and -10 otherwise. A minimum of -12
     * gives -12, while a minimum of 0 or an empty table gives -10.
     */
    public int getMinNsId() {
        int ret = -10;

        String sql = "select * from short_video_file order by ns_id asc limit 1";

        Cursor cursor = rawQuery(sql);
        if (cursor != null) {
            cacheColumnIndexes(cursor);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                int id = cursor.getInt(nsIdIndex);
                if (id <= -10)
                    ret = id;
            }
            cursor.close();
        }
        return ret;
    }

    public void loadAll() {
        // The timer starts before the query, so the logged cost covers the query, the index
        // caching and the row count.
        long beginTime = System.currentTimeMillis();
        Cursor cursor = query("short_video_file", COLUMNS);
        if (cursor == null) {
            AppLogger.logError("shortVideo", "ShortVideoFileDB readAll cursor null");
            return;
        }

        // This must come before readMessages, which reads through the static indexes. Left at
        // their default 0, every getter would read the key_id column.
        cacheColumnIndexes(cursor);
        AppLogger.logInfo("shortVideo", "ShortVideoFileDB readAll video size=" + cursor.getCount() + ", cost=" + (System.currentTimeMillis() - beginTime) + " ms");

        readMessages(cursor);

        cursor.close();
    }
}
