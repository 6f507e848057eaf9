/*
 * Declares a log tag and source-only integer constants for the kind of upload: normal file,
 * official project or online test project.
 */
package com.selnotec.main.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OSSUpload {
    public static final String TAG = "OSSUpload";

    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
        // 普通文件
        int NORMAL = 0;
        // 正式工程
        int OFFICIAL = 1;
        // 线上测试工程
        int TEST = 2;
    }
}
