/*
 * Typed message for a file upload, carrying a file path and an integer progress in a Bundle.
 * ofSubCmd builds one from the constant 17 plus the caller's subCmd, and fromBundle wraps a
 * received Bundle.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

/**
 * //文件上传类消息
 *
 */
public class FileUploadMessage extends TypedProcessMessage {
    public static FileUploadMessage ofSubCmd(int subCmd) {
        FileUploadMessage msg = new FileUploadMessage(17);
        msg.setSubCMD(subCmd);
        return msg;
    }

    public static FileUploadMessage fromBundle(Bundle bundle) {
        return new FileUploadMessage(bundle);
    }

    private FileUploadMessage(int subCmd) {
        super(subCmd);
    }

    private FileUploadMessage(Bundle bundle) {
        super(bundle);
    }

    public void setFilePath(String filePath){
        m_bundle.putString("file_path",filePath);
    }

    public String getFilePath(){
        return m_bundle.getString("file_path");
    }

    public void setProgress(int progress){
        m_bundle.putInt("progress",progress);
    }

    /**
     * Reads 0 when no progress has been stored, and the path getter reads null.
     */
    public int getProgress(){
        return m_bundle.getInt("progress");
    }

}
