/*
 * Serializable record of a saved file: its local path, file name and record time. All are set once
 * by the constructor and exposed only through getters.
 */
package com.selnotec.main.viewData;

import java.io.Serializable;

public class RTVRecordItemData implements Serializable {
    private String mLocalPath;
    private String mFileName;
    private long   mRecordTime;

    public RTVRecordItemData(String localPath, String fileName, long recordTime) {
        mLocalPath  = localPath;
        mFileName   = fileName;
        mRecordTime = recordTime;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getRecordTime() {
        return mRecordTime;
    }

    @Override
    public String toString() {
        return "RTVRecordItemData{" +
                "mLocalPath='" + mLocalPath + '\'' +
                ", mFileName='" + mFileName + '\'' +
                ", mRecordTime=" + mRecordTime +
                '}';
    }
}
