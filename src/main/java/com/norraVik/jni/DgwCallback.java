/*
 * Turns a native access-request result into either a parsed server list or a fallback login call
 * on one static listener. accessRequestCallback calls onDgwCallbackListener only when type is 2,
 * result is 0 and the JSON data parses. Any other type, a non-zero result or a JSONException calls
 * doLsLoginCallBack instead. Every call is skipped when no listener is set.
 */
package com.norraVik.jni;

import com.jallenia.pushservice.sdk.misc.CCLog;
import com.selnotec.main.misc.HashList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DgwCallback
{
	/**
	 * The field is static, so all instances share one listener, and each setDgwCallbackListener
	 * call replaces it.
	 */
	private static DgwCallbackListener mDgwCallbackListener = null;
	
	public interface DgwCallbackListener
	{
		public void onDgwCallbackListener(int result, HashList<String, String> serverHostMap, JSONObject jso_s2cThrough);
		public void doLsLoginCallBack();
	}
	
	public static void setDgwCallbackListener(DgwCallbackListener listener)
	{
		mDgwCallbackListener = listener;
	}
	
	public void accessRequestCallback(int type, int result, String data)
	{
		CCLog.d("DgwCallback", "accessRequestCallback: " + type + " result: " + result + " data : " + data);
		if(type != 2)
		{
			if(mDgwCallbackListener != null)
			{
				mDgwCallbackListener.doLsLoginCallBack();
			}
			return;
		}
		
		if(result != 0)
		{
			if(mDgwCallbackListener != null)
			{
				mDgwCallbackListener.doLsLoginCallBack();
			}
			return;
		}

        try {
			JSONObject json = new JSONObject(data);

			HashList<String, String> serverHostMap = new HashList<String, String>();
			JSONArray serArray = json.getJSONArray("servers");
			int len = serArray.length();
			for(int i = 0; i < len; i++)
			{
				JSONObject server = serArray.getJSONObject(i);
				
				JSONArray sArray = server.getJSONArray("s");
				// Only the first entry of each server's "s" array is read, and only the first two
				// values of its "normal" array.
				JSONObject s = sArray.getJSONObject(0);
				JSONArray normal = s.getJSONArray("normal");
				String host = normal.getString(0);
				String port = normal.getString(1);
				
				// The key is the port, so host "a" with port "80" gives key "80" and value "a:80".
				// What a repeated port does depends on HashList.putLast.
				serverHostMap.putLast(port, host + ":" + port);
			}
			
			if(mDgwCallbackListener != null)
			{
				// result is always 0 here, because non-zero results returned earlier.
				mDgwCallbackListener.onDgwCallbackListener(result, serverHostMap, json.getJSONObject("s2c_through"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if(mDgwCallbackListener != null)
			{
				mDgwCallbackListener.doLsLoginCallBack();
			}
		}
	}
}
