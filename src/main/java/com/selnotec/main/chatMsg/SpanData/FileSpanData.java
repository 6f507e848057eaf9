/*
 * File attachment piece of a message that keeps the ImageSpanData interface but stores text, type,
 * local path and size in its own fields. It serializes file name, link, type and size. It renders
 * two spans over the same range: a TextClickSpan from createSpanObject, and an ImageCacheSpan for
 * the file's thumbnail, which is kept until releaseDrawable drops it.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.selnotec.main.chatMsg.span.ImageCacheSpan;
import com.selnotec.main.chatMsg.span.TextClickSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.task.ThumbImageDownloadTask;

public class FileSpanData extends ImageSpanData {
	private String fileName = "";
	private DynamicDrawableSpan drawableSpan = null;
	private String link = null;
	private int fileSize = 0;
	private int fileType = 0;

	public FileSpanData() {
		super(27);
	}
	
	@Override
	public String getText(){
		return fileName;
	}

	@Override
	public void setText(String text){
		this.fileName = text;
	}
	
	@Override
	public void setType(int type){
		this.fileType = type;
	}
	@Override
	public void setLocalPath(String localPath){
		this.link = localPath;
	}
	
	@Override
	public int getSize(){
		return fileSize;
	}
	
	@Override
	public void setSize(int size){
		this.fileSize = size;
	}

	@Override
	protected void writeTo(SimpleBuffer buffer) {
		buffer.writeString(fileName);
		buffer.writeString(link);
		// The type is stored as one byte, so only values from -128 to 127 read back unchanged.
		buffer.writeByte((byte)fileType);
		buffer.writeInt(fileSize);
	}

	@Override
	protected void readFrom(SimpleBuffer buffer) {
		this.fileName = buffer.readString();
		this.link = buffer.readString();
		this.fileType = buffer.readByte();
		this.fileSize = buffer.readInt();
	}

	@Override
	protected Object createSpanObject(MainApp app) {
		return new TextClickSpan( app, fileName, fileType);		
	}
	
	@Override
	public void applySpan(MainApp app, SpannableString span) {
		super.applySpan(app, span);
		if ( null == drawableSpan ){
			String thumbName = ThumbImageDownloadTask.thumbFileName(fileName);
			// Built once and then reused; the thumbnail name comes from
			// ThumbImageDownloadTask.thumbFileName applied to the file name.
			drawableSpan = new ImageCacheSpan(app, fileName, thumbName, ImageSpan.ALIGN_BOTTOM);
		}
		span.setSpan( drawableSpan, getSpanStart(), getSpanEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	@Override 
	public String getLocalPath(){
		return link;
	}

	@Override 
	public void releaseDrawable(){
        drawableSpan = null;
    }

	@Override
	public Drawable getDrawable(){
		if (drawableSpan == null){
			return null;
		}
		return drawableSpan.getDrawable();
	}
	
}
