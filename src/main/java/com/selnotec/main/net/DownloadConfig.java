/*
 * Holds the settings for one HTTP download and its resume position. The builder fills a single
 * instance. HttpDownloader reads the timeout and buffer size from it, asks shouldContinue after
 * every chunk and hooks its close into the task controller. It also reads and writes the byte
 * offset through an optional MapFile, so a download can resume where it stopped.
 */
package com.selnotec.main.net;

import android.text.TextUtils;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.MapFile;
import com.selnotec.main.task.callback.StartListener;
import com.selnotec.main.task.taskMgr.TaskStarter;

public class DownloadConfig {
    /**
     * Default connect and read timeout, in milliseconds, since HttpDownloader passes it straight
     * to the HTTP client.
     */
    private static int defaultTimeout = 60000;
    private static int defaultBufferSize = 8192;

    private int timeout = defaultTimeout;
    private int bufferSize = defaultBufferSize;
    /**
     * Zero by default; HttpDownloader treats a value of exactly 1 specially when it builds the
     * request URL.
     */
    private int retryCount = 0;
    private TransferCheck progressListener = null;
    private TaskStarter taskController = null;
    /**
     * Null unless setStore was called; without it getOffset always returns 0 and saveOffset does
     * nothing, so every download starts at byte 0.
     */
    private MapFile offsetStore = null;
    private HashList<String, String> paramMap = null;

    public static DownloadConfig create() {
        return new DownloadConfig();
    }

    /**
     * Builder for {@link DownloadConfig}.
     */
    public static class Builder {
        /**
         * The builder makes its config in the constructor and build returns that same instance, so
         * setters called after build still change the built config.
         */
        private DownloadConfig config = null;

        Builder() {
            config = DownloadConfig.create();
        }

        public static Builder create() {
            return new Builder();
        }

        public DownloadConfig build() {
            return config;
        }

        public Builder setTimeout(int timeout) {
            config.timeout = timeout;
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            config.bufferSize = bufferSize;
            return this;
        }

        public Builder setProgressListener(TransferCheck progressListener) {
            config.progressListener = progressListener;
            return this;
        }

        public Builder setTaskController(TaskStarter taskController) {
            config.taskController = taskController;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            config.retryCount = retryCount;
            return this;
        }

        /**
         * The resume offset is kept in the MapFile named by store, under the key "offset".
         */
        public Builder setStore(String store) {
            config.offsetStore = new MapFile(store);
            return this;
        }
    }

    public int getTimeout() {
        return this.timeout;
    }

    public int getBufferSize() {
        return this.bufferSize;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * Without a progress listener the transfer always continues.
     */
    public boolean shouldContinue(long offset, long total) {
        if (this.progressListener != null) {
            return this.progressListener.shouldContinue(offset, total);
        }
        // by default
        return true;
    }

    public void addTaskCallback(StartListener listener) {
        if (taskController != null) {
            taskController.setListener(listener);
        }
    }

    public boolean isTaskStopped() {
        return taskController != null && taskController.isStopped();
    }

    /**
     * Returns the stored offset, or 0 when there is no store, the value is empty or it fails to
     * parse; e.g. a stored "4096" gives 4096.
     */
    public long getOffset() {
        if (offsetStore == null) {
            return 0;
        } else {
            String rangeStr = offsetStore.getString("offset");
            if (TextUtils.isEmpty(rangeStr)) {
                return 0;
            } else {
                try {
                    return Integer.valueOf(rangeStr);
                } catch (Exception e) {
                }
            }
        }
        return 0;
    }

    public void saveOffset(long offset) {
        if (offsetStore != null) {
            offsetStore.putAndSave("offset", String.valueOf(offset));
        }
    }

}
