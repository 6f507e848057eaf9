/*
 * Face-image piece of a message that stores one image URL and derives a GIF path and a PNG path
 * from it. createSpanObject renders either a cached PNG bitmap or an animated GifView, depending
 * on the constructor flag. fromBytes always constructs this class with usePng false, so
 * deserialized pieces take the GIF route.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.graphics.Bitmap;
import android.text.style.ImageSpan;

import com.norraVik.widget.GifView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.packer.BaseMsgPacker;
import com.selnotec.main.chatMsg.span.GifSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AssetListUtil;
import com.selnotec.main.misc.BitmapUtils;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.ServerUrls;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.widget.emoticon.BitmapCache;

public class GifSpanData extends BaseSpanData {
	private String imageUrl = "";
	private String gifPath = "";
	private boolean usePng = false;
	private String pngPath = "";
	
	public GifSpanData(boolean usePng) {
		super(0);
		this.usePng = usePng;
	}

	public void setImageUrl(String imageUrl){
		// Every "gif" in the URL becomes "png", so "bq_01.gif" is stored as "bq_01.png". After
		// "bq_" becomes "#", the GIF path is built by switching "png" back. The argument must be
		// non-null, because indexOf is called on it.
		if( -1 != imageUrl.indexOf("gif") ){
			this.imageUrl = imageUrl.replace("gif", "png");
		} else {
			this.imageUrl = imageUrl;
		}
		String name = AssetListUtil.stripEmotionPrefix(this.imageUrl);
		name = name.replace("bq_", "#");
		gifPath = ServerUrls.defaultFacePath(name.replace("png", "gif"));
		pngPath = ServerUrls.pngFacePath(name);
	}
	
	public String getImageTag(){
		if (imageUrl == null){
			return "";
		}
		return BaseMsgPacker.wrapMsg(1, imageUrl);
	}
	
	@Override
	protected void writeTo(SimpleBuffer buffer) {
		buffer.writeString(imageUrl);
	}

	@Override
	protected void readFrom(SimpleBuffer buffer) {
		setImageUrl(buffer.readString());
	}

	@Override
	protected Object createSpanObject(MainApp app) {
		if (usePng) {
			BitmapCache cache = BitmapCache.getInstance();
			Bitmap bitmap = cache.loadBitmap(app, pngPath);
			if (null == bitmap){
				return null;
			}
			return new ImageSpan(app, bitmap, ImageSpan.ALIGN_BOTTOM);
		} else {
			GifView view = app.getGifManager().loadGif(gifPath, ScreenInfo.getPicScale());
			if (view == null){
				// A missing GIF falls back to the load-failure image, so this branch never returns
				// null, unlike the PNG branch.
				Bitmap bitmap = BitmapUtils.decodeResource(app, R.drawable.image_white_default_load_fail);
				return new ImageSpan(app, bitmap, ImageSpan.ALIGN_BOTTOM);
			}
			view.setScale( ScreenInfo.getPicScale() * 0.9f);
			return new GifSpan( view);
		}
	}
	
}
