/*
 * Holds the metadata of a video item in a chat message (file name, cover name, relative path,
 * type, duration, size and dimensions), serializes it to a SimpleBuffer and turns it into spans.
 * File locations are built by prefixing the "U_VIDEO" directory from the app's path config to
 * fileName or relativePath. applySpan draws a VideoSpan with an optional cover bitmap, while
 * createSpanObject supplies a ShortVideoClickSpan carrying the same type, paths and duration.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;

import com.selnotec.main.chatMsg.span.ShortVideoClickSpan;
import com.selnotec.main.chatMsg.span.VideoSpan;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;

public class VideoSpanData extends BaseSpanData {

    private String fileName = "";
    /**
     * The numeric fields start at -1, so a new object has no type, size or dimensions until
     * setters or readFrom fill them.
     */
    private int videoType = -1;
    private String relativePath = "";//相对路径
    private String coverName = "";
    /**
     * extra is kept in memory only; writeTo and readFrom do not include it.
     */
    private String extra = "";
    private int width = -1;
    private int height = -1;
    private long duration = -1;
    private long size = -1;
    public VideoSpanData() {
        super(24);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    /**
     * getFileUrl and getFullPath share the same directory prefix and differ only in whether
     * fileName or relativePath follows it.
     */
    public String getFileUrl() {
        return MainApp.getInstance().getPathConfig().getDirPath("U_VIDEO") + fileName;
    }
    public void setType(int type) {
        this.videoType = type;
    }
    public int getVideoType() {
        return videoType;
    }


    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setCoverName(String coverName) {
        this.coverName = coverName;
    }
    public void setDuration(long duration) {
        this.duration = duration;
    }
    public long getDuration() {
        return duration;
    }
    public void setSize(long size) {
        this.size = size;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
    public void setRelativePath(String relativePath){
        this.relativePath=relativePath;
    }
    public String getFullPath() {
        return MainApp.getInstance().getPathConfig().getDirPath("U_VIDEO") + relativePath;
    }

    @Override
    protected void writeTo(SimpleBuffer out) {
        // Field order here must match readFrom exactly. The buffer holds no field names.
        out.writeString(fileName);
        out.writeString(coverName);
        out.writeString(relativePath);
        out.writeInt(videoType);
        // duration and size are longs but are written as 32-bit ints, so only their low 32 bits
        // are stored. readFrom widens them back to long.
        out.writeInt((int)duration);
        out.writeInt((int)size);
        out.writeInt(width);
        out.writeInt(height);
    }

    @Override
    protected void readFrom(SimpleBuffer in) {
        fileName = in.readString();
        coverName = in.readString();
        relativePath= in.readString();
        videoType = in.readInt();
        duration =in.readInt();
        size = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }
    @Override
    public void applySpan(MainApp mainApp, SpannableString ss) {
        super.applySpan(mainApp, ss);
        Bitmap cover =null;
        // The cover is loaded only when FileManager.checkAndDeleteEmptyFile returns true for the
        // full path; otherwise cover stays null and VideoSpan receives that null.
        if( FileManager.checkAndDeleteEmptyFile(getFullPath())){
            cover = MainApp.getInstance().loadBitmapFromPath(getFullPath(), 1.0F, false);
        }
        // Without a positive width and height no VideoSpan is added, so with the -1 defaults only
        // the base span is applied.
        if(width>0&&height>0) {
            ss.setSpan(new VideoSpan(mainApp, cover, duration, size, videoType, width, height), getSpanStart(), getSpanEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }
    @Override
    protected Object createSpanObject(MainApp mainApp) {
        return new ShortVideoClickSpan(mainApp, videoType, getFileUrl(),getFullPath(),duration);
    }

}
