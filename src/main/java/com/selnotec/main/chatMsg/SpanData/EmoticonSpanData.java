/*
 * Emoticon piece of a message. Only the emoticon name is serialized, and on load the image path is
 * rebuilt from that name through the app's emoticon manager. createSpanObject turns the cached
 * bitmap at that path into a BitmapSpan, and buildSpannable uses the object as a one-off renderer
 * for a whole string.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.selnotec.main.chatMsg.span.BitmapSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.ServerUrls;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.widget.emoticon.BitmapCache;

public class EmoticonSpanData extends BaseSpanData {
	private String emoticonId;
	private String emoticonName = "";

	public EmoticonSpanData() {
		super(26);
	}

	public void setEmoticonId(String id) {
		emoticonId = ServerUrls.pngNewEmojiPath(id);
	}

	public void setEmoticonName(String str) {
		emoticonName = str;
	}

	@Override
	protected void writeTo(SimpleBuffer buffer) {
		buffer.writeString(emoticonName);
	}

	/**
	 * MainApp.getInstance() must be ready here, because the path is rebuilt during
	 * deserialization.
	 */
	@Override
	protected void readFrom(SimpleBuffer buffer) {
		String content = buffer.readString();
		emoticonName = content;
		MainApp app = MainApp.getInstance();
		String name = app.getEmoticonManager().getFileName(content);
		emoticonId = ServerUrls.pngNewEmojiPath(name);
	}

	@Override
	protected Object createSpanObject(MainApp app) {
		BitmapCache cache = BitmapCache.getInstance();
		Bitmap bitmap = cache.loadBitmap(app, emoticonId);
		// If no bitmap is available, no span is created, so getSpan tries again on later calls.
		if (null == bitmap) {
			return null;
		}
		return new BitmapSpan(app, bitmap, ImageSpan.ALIGN_BOTTOM);
	}
	
	public SpannableString buildSpannable(String content){
		SpannableString span = new SpannableString(content);
		setRange(0, content.length());
		applySpan(MainApp.getInstance(), span);
		// Clearing the cached span makes each call build a fresh BitmapSpan instead of reusing
		// one.
		clearSpan();
		return span;
	}
}
