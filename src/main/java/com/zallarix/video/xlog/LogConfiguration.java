package com.zallarix.video.xlog;

/**
 * Logger's settings: the lowest level logged (an android.util.Log priority) and the tag.
 */
public class LogConfiguration {
    final int logLevel;
    final String tag;

    LogConfiguration(Builder builder) {
        this.logLevel = builder.logLevel;
        this.tag = builder.tag;
    }

    public static class Builder {
        private int logLevel = android.util.Log.VERBOSE;
        private String tag = "XLOG";

        public Builder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public LogConfiguration build() {
            return new LogConfiguration(this);
        }
    }
}
