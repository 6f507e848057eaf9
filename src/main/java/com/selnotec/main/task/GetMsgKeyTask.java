package com.selnotec.main.task;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CryptoUtils;
import com.selnotec.main.misc.RsaKeyUtils;
import com.selnotec.main.task.taskMgr.BaseTask;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the public half of a fresh key pair with keyId and decrypts the server's reply with the
 * private half. The result is kept in decodedKey for attach.
 */
public class GetMsgKeyTask extends BaseTask
{
	private int keyId = 0;
	private String serverUrl = "";
	private String key2;
	private String aesKey;
	private String decodedKey;
	
	public GetMsgKeyTask(int keyId, String serverUrl)
	{
		super("getKey" + keyId);
		this.keyId = keyId;
		this.serverUrl = serverUrl;
		
		AppLogger.logFatal("crm~", "CCGetMsgKeyTask,CCGetMsgKeyTask, " + keyId);
	}
	
	@Override
	public void execute()
	{
		try
		{
			// A new pair is made on every run. If generation throws, key2 and aesKey stay null and
			// the request is still sent.
			Map<String, Object> temp = RsaKeyUtils.generateKeyPairMap();
			key2 = RsaKeyUtils.getPublicKeyString(temp);
			aesKey = RsaKeyUtils.getPrivateKeyString(temp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("id", String.valueOf(keyId));
			jsonObject.put("key", key2);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
			jsonObject.toString());
		Request request = new Request.Builder()
			.url(serverUrl)
			.post(requestBody)
			.build();
		
		OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15000L, TimeUnit.MILLISECONDS)
			.build();
		
		Response response = null;
		try
		{
			response = client.newCall(request).execute();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		if((null != response) && !response.isSuccessful())
		{
			AppLogger.logInfo("debugTest", "CCGetMsgKeyTask,onResponse, fail");
		}
		else
		{
			try
			{
				String result = response.body().string();
				AppLogger.logInfo("crm~", "CCGetMsgKeyTask,onResponse, " + result);
				// A missing "data" field yields "". Decryption uses aesKey, the private half of
				// the pair whose public half went out as key2.
				String key = new JSONObject(result).optString("data", "");
				byte[] b = CryptoUtils.decrypt(key, CryptoUtils.toKeyBytes(aesKey));
				decodedKey = new String(b);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				
			}
		}
	}
	
	@Override
	public void attach(Context context)
	{
		AppLogger.logFatal("crm~", "CCGetMsgKeyTask,onTaskFinishNotify, " + !TextUtils.isEmpty(decodedKey));
		// Empty means some step failed. Any key already stored for keyId is then left as it was.
		if(TextUtils.isEmpty(decodedKey))
		{
			return;
		}
		
		CoService.getInstance().getSessionState().setKeyText(keyId, decodedKey);
	}
}
