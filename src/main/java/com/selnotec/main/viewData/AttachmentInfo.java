/*
 * Describes one attachment: a code fixed at construction, plus offset, file name, URL, resource
 * id, length, mode and thumbnail set through setters. The display text is built lazily from the
 * resource id and cached, while the URL is kept raw and decoded each time it is requested.
 */
package com.selnotec.main.viewData;

import android.text.TextUtils;

import com.selnotec.main.misc.SizeUtils;

import java.net.URLDecoder;

public class AttachmentInfo {
    private int code = 0;
    private int offset = 0;
    private String fileName = null;
    private String rawUrl = null;
    private int resId = -1;
    private int length = 0;


    private int mode = 0;
    private String thumbnail = null;

    private String resolvedText = null;

    public AttachmentInfo(int code) {
        this.code = code;
    }

    public int getCode() {
        return  code;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getThumbnail() {
        return  thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getRawUrl() {
        return rawUrl;
    }

    /**
     * The URL is decoded afresh on every call with URLDecoder's one-argument form, so a stored
     * a%20b comes back as "a b".
     */
    public String getDecodedUrl() {
        String url = URLDecoder.decode(rawUrl);
        return url;
    }

    public void setRawUrl(String rawUrl) {
        this.rawUrl = rawUrl;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * A non-empty cached value is returned as is. Otherwise resId (default -1) is passed to
     * SizeUtils.formatSize when it is 0 or more, and the text is empty when it is not. Changing
     * resId later does not refresh a non-empty cached value.
     */
    public String getResolvedText() {
        if (!TextUtils.isEmpty(resolvedText))
            return  resolvedText;
        if (resId >= 0)
            resolvedText = SizeUtils.formatSize(resId);
        else
            resolvedText = "";
        return resolvedText;
    }
}
