/*
 * Shares web pages and images to WeChat. A single helper, built from the application context,
 * holds the static IWXAPI. Web-page shares recreate and register that API with the caller's
 * context, build a request whose thumbnail is the launcher icon encoded as PNG, choose the scene
 * and send it. Image shares bypass the API and start the WeChat share screen with an explicit send
 * intent.
 */
package com.selnotec.iminc.wxapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.AppLogger;

import java.io.ByteArrayOutputStream;

public class WXShareHelper {

	private static IWXAPI api;
	private Context context = null; 
	
	private static WXShareHelper instance;

	
	private WXShareHelper(Context context) {
		this.context = context;
		this.initApi(this.context);
	}

	private void initApi(Context context){
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}
	
	/**
	 * Returns true only when WeChat is installed and reports API support; if the API is null, it
	 * is created first.
	 */
	public boolean isAvailable() {
		if (api == null) {
			this.initApi(this.context);
		}		
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}
	
    /**
     * Locks on every call, not just the first, so the first caller's application context decides
     * the instance.
     */
    public static WXShareHelper getInstance(Context context) {
        synchronized (WXShareHelper.class) {	      
            if (instance == null) {
            	instance = new WXShareHelper(context.getApplicationContext());
            }  
        }
      return instance;
    } 
    
	// 构造http的请求
	public SendMessageToWX.Req lastReq = null;
	/**
	 * Also stores the request in lastReq, replacing any earlier one. transaction is the current
	 * time in milliseconds, so two builds in the same millisecond get the same value.
	 */
	private SendMessageToWX.Req buildWebpageReq(Context context, String title, String description, String targetUrl, int destination){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = targetUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
	
		AppLogger.logDebug("recommendAppToFriend", "WXUtil, initReq, bitmap = " + (bitmap == null ? "null" : ("[" + bitmap.getWidth() + ", " + bitmap.getHeight() + "]")));

		// The icon bitmap is recycled after encoding only when destination is 1.
		msg.thumbData = bitmapToBytes(bitmap, destination == 1);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		
		this.lastReq = req;
		
		return req;
	}
	
	/**
	 * bitmap must be non-null, because compress is called on it. PNG ignores the quality value, so
	 * the output is lossless at any setting.
	 */
	private static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public void shareWebpage(Context context, String title, String description, String targetUrl, int scene) {
		this.initApi(context);
		
		SendMessageToWX.Req req = this.buildWebpageReq(context, title, description, targetUrl, scene);
		
		// Scene 0 maps to the timeline; any other scene leaves req.scene at the request's default.
		if (scene == 0) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		    	
		AppLogger.logDebug("recommendAppToFriend", "WXUtil, 分享到微信, type= " + scene);
		
		api.sendReq(req);
	}
	
	public void shareImage(Context context, String imageFilePath) {
		Uri uri = Uri.parse(imageFilePath);
        
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("image/*");
		context.startActivity(intent);
	}
	
}
