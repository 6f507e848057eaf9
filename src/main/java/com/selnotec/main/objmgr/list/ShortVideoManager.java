/*
 * Caches short-video state per id from command 45 replies. It also queues ChatMessageRequest tasks
 * to fetch info (subcommand 0), upload (1), stop a download (2), start a download (3) and cancel
 * an upload (4). markPending registers ids of interest. A subcommand 0 reply always updates the
 * cached state but notifies listeners only for pending ids. resetOfflineState clears the loaded
 * flag on every cached state while keeping its other fields.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.ChatMessageRequest;

import java.util.HashSet;

public class ShortVideoManager extends ListenerHolder {

    /**
     * One VideoState per video id, kept in creation order.
     */
    private HashList<Integer, VideoState> videoStates = null;
    /**
     * Ids whose replies trigger notifications; adding an id twice keeps one copy.
     */
    private HashSet<Integer> pendingIds = null;

    public ShortVideoManager() {
        super();
        videoStates = new HashList<>();
        pendingIds = new HashSet<>();
    }

    public void markPending(String hashKey, int id) {
        // The hash key is only checked for null and is not stored.
        if (hashKey == null)
            return;
        pendingIds.add(id);
    }

    public void clearPending() {
        pendingIds.clear();
    }

    private boolean isPending(int id) {
        return pendingIds.contains(id);
    }

    /**
     * Creates and caches the state when absent, whereas getState returns null.
     */
    public VideoState getOrCreateState(int id) {
        VideoState vs = videoStates.get(id);
        if (vs == null) {
            vs = new VideoState(id);
            videoStates.putLast(id, vs);
        }
        return vs;
    }

    public VideoState getState(int id) {
        return videoStates.get(id);
    }

    public void registerHandler(final BaseActivity activity) {
        activity.registerHandler(45, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ChatMessageRequest task = ChatMessageRequest.fromBundle(msg.getData());

                // Only subcommand 0 replies are handled; the code field is the video id.
                if (task.getSubCMD() == 0) {
                    int id = task.getCode();
                    VideoState vs = getOrCreateState(id);
                    // The state is filled and marked loaded even when not pending, so a later
                    // getState sees the data.
                    vs.applyResponse(task);
                    vs.setLoaded(true);
                    // Listeners are told under two keys, one for the list and one for records.
                    if (isPending(id)) {
                        notifyDataChanged("video_notify_msg");
                        notifyDataChanged("video_notify_msg_record");
                    }
                }
            }
        });
    }

    @Override
    public void release() {
        super.release();
        videoStates.clear();
        pendingIds.clear();
    }

    public void resetOfflineState() {
        // Only the loaded flag is cleared; the cached fields stay until the next reply.
        for (int i = 0; i < videoStates.size(); ++i)
            videoStates.getAt(i).setLoaded(false);
        AppLogger.logDebug("ShortVideoListFG, reset offline state");
    }

    public void requestVideoInfo(BaseActivity activity, int keyId) {
        ChatMessageRequest myTask = ChatMessageRequest.create(0);
        myTask.setCode(keyId);
        activity.addTask(myTask);
    }

    public void requestDownload(BaseActivity activity, int keyId) {
        AppLogger.logDebug("shortVideo",
                "ShortListFG, request start download, keyId=" + keyId + ", netState="
                + activity.getMainApp().getNetworkMonitor().getState());
        // When the network is not ready the request is logged but not queued.
        if (!activity.isNetworkReady())
            return;
        ChatMessageRequest myTask = ChatMessageRequest.create(3);
        myTask.setCode(keyId);
        activity.addTask(myTask);
    }

    public void requestStopDownload(BaseActivity activity, int keyId) {
        ChatMessageRequest myTask = ChatMessageRequest.create(2);
        myTask.setCode(keyId);
        activity.addTask(myTask);
    }

    public void uploadVideo(BaseActivity activity, String filePath, String title, long fileSize,
                            int width, int height, String tids) {
        AppLogger.logInfo("shortVideo",
                "ShortVideoListFG, filePaths= " + filePath
                + ", recHk="+tids + ", netState= "
                + activity.getMainApp().getNetworkMonitor().getState()
                + " width="+width+" height="+height);
        // Upload fields are packed into request fields: path as content, title as sender, tids as
        // text, size as time, width as chat type, height as status.
        ChatMessageRequest myTask = ChatMessageRequest.create(1);
        myTask.setContent(filePath);
        myTask.setSender(title);
        myTask.setText(tids);
        myTask.setTime(fileSize);
        myTask.setChatType(width);
        myTask.setStatus(height);
        activity.addTask(myTask);
    }

    public void cancelUpload(BaseActivity activity, int keyId) {
        AppLogger.logDebug("shortVideo", "ShortVideoFileListFG, cancel upload, keyId=" + keyId);
        ChatMessageRequest myTask = ChatMessageRequest.create(4);
        myTask.setCode(keyId);
        activity.addTask(myTask);
    }

    public static class VideoState {
        /**
         * Fields keep these defaults until a reply is applied.
         */
        private int videoId = -1;
        private String filePath = null;
        private long fileSize = 0;
        private int offsetIndex = -1;
        private int likes = 0;
        private int replyCount = 0;
        private String title = "";
        private int playCount = 0;
        private int position = -1;
        private boolean loaded = false;

        VideoState(int id) {
            videoId = id;
        }

        /**
         * A null task leaves the state untouched. Reply getters map to fields, for example level
         * to likes, category to reply count, priority to play count and owner to position; the
         * loaded flag is set separately by the handler.
         */
        void applyResponse(ChatMessageRequest task) {
            if (task == null)
                return;
            setFilePath(task.getTitle());
            setFileSize(task.getSize());
            setOffsetIndex(task.getResult());
            setLikes(task.getLevel());
            setReplyCount(task.getCategory());
            setTitle(task.getSummary());
            setPlayCount(task.getPriority());
            setPosition(task.getOwner());
        }

        public int getVideoId() {
            return videoId;
        }

        void setLikes(int likes) {
            this.likes = likes;
        }

        public int getLikes() {
            return likes;
        }

        void setTitle(String title) {
            this.title = title;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        public boolean isLoaded() {
            return loaded;
        }

        void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        void setOffsetIndex(int offsetIndex) {
            this.offsetIndex = offsetIndex;
        }

        void setReplyCount(int replyCount) {
            this.replyCount = replyCount;
        }

        public int getReplyCount() {
            return replyCount;
        }

        void setPlayCount(int playCount) {
            this.playCount = playCount;
        }

        void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }
}
