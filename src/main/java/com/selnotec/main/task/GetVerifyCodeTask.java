package com.selnotec.main.task;

import android.content.Context;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.EmulatorDetector;
import com.selnotec.main.misc.ServerUrls;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.task.taskMgr.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Asks for an SMS login code for acct. It tries the web base URL first, then fixed IP hosts, and
 * finally a local retry message.
 */
public class GetVerifyCodeTask extends BaseTask
{
	private CoService coService = null;
	private String acct = null;
	private String m_resultStr = null;
	
	public GetVerifyCodeTask(CoService coService, String acct)
	{
		super("getVerifyCode" + acct);
		this.coService = coService;
		this.acct = acct;
		
		AppLogger.logTrace("debugTest", "CCGetVerifyCodeTask, " + acct);
	}
	
	@Override
	public void execute()
	{
		DownloadConfig dc = DownloadConfig.Builder.create()
			.setTimeout(15000)
			.setTaskController(starter)
			.build();
		
		int n = 2;
		// At most n (2) tries against the base URL. Both loops also stop as soon as isStopped()
		// returns true.
		for(int i = 0; (!isStopped()) && (i < n); i++)
		{
			String url = ServerUrls.getWebBaseUrl() + "api/function.html?passport=PASSPORT_PLACEHOLDER&act=Sms_Auth_Login&special_version_flag=2" + "&acct="
					+ encodeParam(acct)
					+ "&device=" + EmulatorDetector.getDeviceUniqueId(coService) + "&version=4";
			AppLogger.logTrace("debugTest", "CCGetVerifyCodeTask, onHandle, get before, " + url);
			m_resultStr = Downloader.getString(url, dc);
			AppLogger.logTrace("debugTest", "CCGetVerifyCodeTask, onHandle, get after, result, " + m_resultStr);
			if(!TextUtils.isEmpty(m_resultStr))
			{
				break;
			}
		}
		
		if(TextUtils.isEmpty(m_resultStr))
		{
			// The fallback hosts get the same query without the device and version parameters.
			String[] ips = new String[] { "http://203.0.113.1:8096/", "http://203.0.113.2:8096/" };
			for(int i = 0; (i < ips.length) && !isStopped(); i++)
			{
				String url = ips[i] + "api/function.html?passport=PASSPORT_PLACEHOLDER&act=Sms_Auth_Login&special_version_flag=2" + "&acct=" + encodeParam(acct);
				m_resultStr = Downloader.getString(url, dc);
				AppLogger.logTrace("debugTest", "CCGetVerifyCodeTask, onHandle, get IP, result, " + m_resultStr);
				if(!TextUtils.isEmpty(m_resultStr))
				{
					break;
				}
			}
		}
		
		// If every request came back empty, a local JSON message with the retry text takes its
		// place. attach then still forwards a result to the login flow.
		if(TextUtils.isEmpty(m_resultStr))
		{
			try
			{
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("message", coService.getString(R.string.get_fail_and_retry));
				m_resultStr = jsonObj.toString();
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private static String encodeParam(String value)
	{
		if(value == null)
		{
			return null;
		}
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}
	
	@Override
	public void attach(Context context)
	{
		AppLogger.logVerbose("testMessageChecking, CCGetVerifyCodeTask, onTaskFinishNotify, m_resultStr= " + m_resultStr);
		if(!TextUtils.isEmpty(m_resultStr))
		{
			LoginRequest pm = LoginRequest.create(23);
			pm.setPhone(acct);
			pm.setVerifyCodeRequest(m_resultStr);
			coService.sendPm(pm);
		}
		// Cleared so that a repeated attach sends nothing more.
		acct = null;
		m_resultStr = null;
	}
}
