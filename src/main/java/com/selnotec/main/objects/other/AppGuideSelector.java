/*
 * Picks which app guide from the downloaded guide list should be shown for one app id. It compares
 * each guide against the running app version, the version recorded in prefs and a min/max window
 * set by the caller. findUpdate first looks for the newest normal guide. Only when none qualifies,
 * and only for app id 0, does it look for an update-flagged guide that matches the running version
 * exactly. register stores the selector itself through the guide DAO.
 */
package com.selnotec.main.objects.other;

import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.AppGuidePrefs;
import com.selnotec.main.misc.VersionUtil;

import java.util.List;

public class AppGuideSelector
{
	private CoService service = null;
	private int appId = 0;
	/**
	 * Both bounds start at Long.MAX_VALUE. With the default minVersion the normal search never
	 * runs, because minVersion<version is false. With the default maxVersion the update-flag test
	 * versionTmp>maxVersion never passes.
	 */
	private long minVersion = Long.MAX_VALUE;
	private long maxVersion = Long.MAX_VALUE;
	private int type = 0;
	
	public AppGuideSelector(CoService service, int appId)
	{
		this.service = service;
		this.appId = appId;
	}
	
	public int getAppId()
	{
		return appId;
	}

	public void setMinVersion(String versionStr)
	{
		minVersion = AppGuideObject.parseVersionString(versionStr);
	}
	
	public void setMinVersion(long version)
	{
		minVersion = version;
	}
	
	public long getMinVersion()
	{
		return minVersion;
	}
	
	public long getMaxVersion()
	{
		return maxVersion;
	}
	
	public void setMaxVersion(String versionStr)
	{
		maxVersion = AppGuideObject.parseVersionString(versionStr);
	}
	
	public void setMaxVersion(long version)
	{
		this.maxVersion = version;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return this.type;
	}

	public AppGuideObject findUpdate()
	{
		List<AppGuideObject> list = service.getObjectManager().getWebFileBG().getAppGuides();
		if(list.size()==0)
		{
			return null;
		}

		AppGuideObject bestFint = null;
		// Running version: the upper bound for normal guides and the exact match required for
		// update-flagged ones.
		long version = VersionUtil.getVersionNumber(service);
		boolean check = false;
		if(minVersion<version)
			check = true;

		// Version recorded in prefs for this app id; a normal guide must be strictly newer than
		// it.
		long testVersion = AppGuideObject.parseVersionString(AppGuidePrefs.getInstance(service).getVersion(appId));
		// The search runs only when both minVersion and the recorded version are below the running
		// version. Example: min 100, recorded 150, running 200 searches for guides with 150 < v <=
		// 200.
		if(check && (testVersion<version))
			check = true;
		else
			check = false;

		if(check)
		{
			long bestVersion = 0;
			for(int i = 0; i<list.size(); i++)
			{
				AppGuideObject obj = list.get(i);
				if(obj.getAppID()==appId && !obj.isUpdateFlag())
				{
					// Keeps the highest qualifying version. With running 200, recorded 150 and
					// guides 160, 180 and 210, the result is 180.
					if(obj.getVersion()<=version && obj.getVersion()>minVersion &&
								obj.getVersion()>testVersion && obj.getVersion()>bestVersion)
					{
						bestVersion = obj.getVersion();
						bestFint = obj;
					}
				}
			}
		}

		// A normal guide takes precedence over any update-flagged guide.
		if(bestFint != null)
			return bestFint;

		//看是否有强制更新
		if(appId == 0)
		{
			// For the update search, the recorded update version replaces the per-app version as
			// the lower bound.
			testVersion = AppGuideObject.parseVersionString(AppGuidePrefs.getInstance(service).getUpdateVersion());
			//不判断最小版本号;因为有等于的情况
			long bestVersion = Long.MAX_VALUE;
			for(int i = 0; i<list.size(); i++)
			{
				AppGuideObject obj = list.get(i);
				if(obj.getAppID()==appId && obj.isUpdateFlag())
				{
					long versionTmp = obj.getVersion();
					if(versionTmp==version && versionTmp>maxVersion && versionTmp>testVersion
								&& versionTmp<bestVersion)
					{
						bestVersion = obj.getVersion();
						bestFint = obj;
					}
				}
			}
		}
		return bestFint;
	}

	public void register()
	{
		// Persists this selector's settings through the guide DAO.
		service.getDataManager().getAppGuideDao().saveGuide(this);
	}

	@Override
	public String toString()
	{
		return "[" + appId + ", " + minVersion + ", " + type + "]";
	}
}
