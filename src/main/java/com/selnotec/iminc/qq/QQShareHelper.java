/*
 * Holds one Tencent SDK object for the process and uses it to share web pages and local images to
 * QQ. getInstance builds the single helper from the application context, and its constructor
 * creates the SDK object. Each share call then recreates that object with the caller's context,
 * builds a Bundle of share parameters and calls shareToQQ.
 */
package com.selnotec.iminc.qq;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.tauth.Tencent;
import com.selnotec.main.misc.AppLogger;

import java.util.List;

public class QQShareHelper {

	private Tencent tencent = null; 
	private Context context = null;
	
	private static QQShareHelper instance;

	
	private QQShareHelper(Context context) {
		this.context = context;
		this.initTencent(this.context);
	}
	
	public Tencent getTencent() {
		return this.tencent;
	}

	private void initTencent(Context context){
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
	}
	
	/**
	 * Retries creation once if the SDK object is missing, then reports whether it now exists.
	 */
	public boolean isReady() {
		if (tencent == null) {
			this.initTencent(this.context);
		}
		return tencent != null;
	}
	
	/**
	 * Scans every installed package for an exact package-name match; a null list counts as not
	 * installed.
	 */
	public boolean isQQInstalled(Context context){
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		if (installedPackages != null) {
			for (int i = 0; i < installedPackages.size(); i++) {
				if ((installedPackages.get(i).packageName).equals("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}
	
    public static QQShareHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (QQShareHelper.class) {
                if (instance == null) {
                    instance = new QQShareHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    
    /**
     * The context must be an Activity, because shareToQQ receives it through a cast. tagetUrl must
     * be non-null, because startsWith is called on it.
     */
    public void shareWebpage(Context context, String title, String description, String tagetUrl, int type) {
    	this.initTencent(context);
    	
    	Bundle params = new Bundle();
    	// Type 0 sets cflag to 1, type 1 sets req_type to 1, and any other type adds neither key.
    	switch (type)
    	{
    	case 0:
			params.putInt("cflag", 1);
    		break;
    	case 1:
            params.putInt("req_type", 1);
            break;
    	}
    	
    	params.putString("imageUrl", "https://share.example/images/logo2x.png");
		params.putString("title", title);
		params.putString("summary", description);
		
		StringBuilder url = new StringBuilder();
		if(!tagetUrl.startsWith("http://") && !tagetUrl.startsWith("https://")) {
			url.append("https://");
		}
		url.append(tagetUrl);		
		params.putString("targetUrl", url.toString());
		
		AppLogger.logDebug("recommendAppToFriend", "QQUtil, recommendAppToFriend, 分享到QQ, type= " + type);
		
		tencent.shareToQQ((Activity)context, params, new QQShareActivity());
    }
    
    /**
     * Sends the local file path with req_type 5; the context must again be an Activity.
     */
    public void shareImage(Context context, String imageFilePath) {
    	this.initTencent(context);
    	
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imageFilePath);   
        tencent.shareToQQ((Activity)context, params, new QQShareActivity());
    }
    
}
