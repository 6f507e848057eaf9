/*
 * Caches promotion guides per app ID from server replies, and shows one in a dialog when its
 * stored version, timing type, tab images and buttons pass getGuideObject. registerHandler must be
 * set up on an activity first. Command 36 with subcommand 0 replaces the whole cache, and
 * subcommand 2 adds or removes single entries. showGuide checks one app with timing type 2, while
 * showFirstGuide takes the first entry valid for timing type 1 and succeeds only once until
 * onRelease. When DebugSettings.appGuide is set, a shown guide is reported back and dropped from
 * the cache.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;
import android.text.TextUtils;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.VersionUtil;
import com.selnotec.main.misc.config.DebugSettings;
import com.selnotec.main.objects.other.AppGuideObject;
import com.selnotec.main.processPM.AppGuideRequest;
import com.selnotec.main.widget.dialog.AppGuideDialog;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

// 应用-推广 信息 管理 对象。
public class AppGuideManager extends ListenerHolder
{
    // 引用到 app
    private MainApp app = null;

    /**
     * Values are compared against serverTime, which holds the app version number from VersionUtil.
     */
    private Hashtable<Integer, Long> updateTimes = null;				// 保存每个 应用 的 信息更新时间。 最大更新时间。
    private Hashtable<Integer, AppGuideObject> guideObjects = null;	// 保存每个 应用 的 推广 对象。

    private long  serverTime = 0;
    /**
     * Taken from the max update version of the entry for app ID 0; -1 means there is none.
     */
    private long  lastUpdateTime = -1;			// 最新 信息 更新时间。
	
	// 仅用作，判断 服务器的 第一次 推送，广告的 显示问题。
	private boolean guideShown = false;

    public AppGuideManager(MainApp _app)
    {
        this.app = _app;
        this.serverTime = VersionUtil.getVersionNumber(_app);

        updateTimes = new Hashtable<Integer, Long>();
        guideObjects = new Hashtable<Integer, AppGuideObject>();
    }

    /**
     * Returns null unless all of these hold: the object exists, its time is below serverTime, its
     * timing type equals nCheckFlag, it has at least one tab, every tab with a URL has its image
     * ready, and it has at least one button. For example, a stored time of 5 with serverTime 7
     * passes the time test, while a stored time of 7 fails it.
     */
    private AppGuideObject getGuideObject(int appID, int nCheckFlag  )
    {
        AppGuideObject guideObj = guideObjects.get( appID );

        if (guideObj == null)  {
            AppLogger.logInfo ( "debugTest",
                    "AppGuideInfoFG, getObject, no Obj. " );
            return null;
        }


        Long updateTime = updateTimes.get( appID );

        // 	1.2, 是否需要更新的标志 ： 工作的更新信息标志。
        if (guideObj.isUpdateFlag() && nCheckFlag == 1) {
            updateTime = lastUpdateTime;
        }

        if (updateTime == null  ||  updateTime >= serverTime  ||  nCheckFlag != guideObj.getTimingType()) {
            AppLogger.logInfo ( "debugTest",
                    "AppGuideInfoFG, getObject, no Obj. " + updateTime +", "+
                            serverTime + " , " +
                            nCheckFlag + " , " + guideObj.getTimingType() );
            return null;
        }


        // 1.2 )   验证图片是否都已 准备好了。
        List<AppGuideObject.TabItem> tabList =  guideObj.getTabList();
        if (tabList == null  ||  tabList.size() == 0) {
            AppLogger.logFatal ( "debugTest",
                    "AppGuideInfoFG, getObject, no tabs." );
            return null;
        }

        for (AppGuideObject.TabItem tabItem : tabList) {
			// 仅当需要 有图片，才会 验证图片的路径。
            if (!TextUtils.isEmpty(tabItem.m_url)  &&  !FileManager.checkAndDeleteEmptyFile(tabItem.getImagePath(app.getPathConfig()))) {
                AppLogger.logFatal ( "debugTest",
                        "AppGuideInfoFG, getObject, image is not ready. path=" + tabItem.getImagePath(app.getPathConfig()) );
                return null;
            }
        }

        // 1.3 ) 第三步，验证， 按钮数量。
        List<AppGuideObject.ButtonItem> buttonList =  guideObj.getBtnList();
        if (buttonList == null  ||  buttonList.size() == 0) {
            AppLogger.logFatal ( "debugTest",
                    "AppGuideInfoFG, getObject, no btns." );
            return null;
        }

        AppLogger.logFatal ( "debugTest",
                "AppGuideInfoFG, getObject, obj is ok. "+guideObj );
        return guideObj;
    }

    private AppGuideObject getFirstValidGuide()
    {
        // Hashtable iteration order is undefined, so "first" means first in iteration order, not
        // the lowest app ID.
        for (Map.Entry<Integer, AppGuideObject> integerAppGuideObjectEntry : guideObjects.entrySet())
        {
            AppGuideObject guide = getGuideObject(integerAppGuideObjectEntry.getKey(), 1);
            if (guide != null) {
                return guide;
            }
        }

        return null;
    }
    /**
     * Drops the cache and resets lastUpdateTime and guideShown, so showFirstGuide can succeed
     * again.
     */
    public void onRelease()
    {
        super.release();
        clearCache();
		lastUpdateTime = -1;        // 重置 app 更新 时间
		guideShown = false;
    }

    private void clearCache()
    {
        updateTimes.clear();
        guideObjects.clear();
    }


    /**
     * The dialog is shown whatever DebugSettings says. Without the debug flag the entry stays
     * cached, so the same guide can be shown again on a later call.
     */
    public boolean showGuide( BaseActivity activity, int appID)
    {
        AppGuideObject curObj =  getGuideObject(appID, 2 );

        if (curObj == null) {
            return false;
        }

        // 1) 显示 推广 对话框
        AppGuideDialog.show(activity, curObj );

		// 2) 删除 已 使用过的 数据。
        if (DebugSettings.appGuide) {
            reportGuideShown(activity, appID,  curObj  );

			guideObjects.remove( appID );
			updateTimes.remove( appID );
        }

        return true;
    }

	public boolean showFirstGuide( BaseActivity activity )
    {
        if ( guideShown )
            return false;

        // 1) 再次 取一次。
        AppGuideObject curObj = getFirstValidGuide();
        if (curObj == null) {
            return false;
        }
				
		// Set before showing, so later calls return false even when the entry is not removed.
		guideShown = true;

        AppGuideDialog.show(activity, curObj);

		// 2) 删除 已 使用过的 数据。
        if (DebugSettings.appGuide) {
            int appID = curObj.getAppID();
            reportGuideShown(activity, appID,  curObj  );

			guideObjects.remove( appID );
			updateTimes.remove( appID );
			
			// The entry for app ID 0 is the source of lastUpdateTime, so removing it also resets
			// that time.
			if (appID == 0)	{
				lastUpdateTime = -1;
			}
				
        }

        return true;
    }



	// 函数： 上报 推广 的 服务器端 删除。
    private void reportGuideShown(BaseActivity activity, int  appID, AppGuideObject curObj )
    {
		// 发 服务器端，
        AppGuideRequest request = AppGuideRequest.ofSubCmd( 1 );
	    request.setAppId( 0, appID );
        request.setObjId( 0, curObj.getID()  );		
        activity.addTask(request);
	}

    public void registerHandler(BaseActivity activity)
    {
		
        activity.registerHandler(36, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                AppGuideRequest request = AppGuideRequest.fromBundle(msg.getData());
                int subCMD = request.getSubCMD();

                switch (subCMD) {
                    // Full refresh: the cache is emptied first and entries with no object are
                    // skipped. lastUpdateTime is not reset by clearCache, so it keeps its old
                    // value unless the reply includes app ID 0.
                    case 0: {
                        clearCache();
						AppLogger.logFatal("debugTest",
                                "AppGuideInfoFG, onBackGroundMsg, size="+request.getPropagandaBoxSize() );
                        for (int i = 0; i < request.getPropagandaBoxSize(); ++i) {
                            int appID = request.getAppId( i );
							long versionNo = request.getMaxVersion( i );

                            AppGuideObject obj = request.getAppGuide( i );
                            if (obj == null) {
                                continue;
                            }


                            if (appID == 0 ) {
                                lastUpdateTime = request.getMaxUpdateVersion( i );
                            }

                            updateTimes.put( appID, versionNo  );
                            guideObjects.put( appID, obj  );
							
							AppLogger.logFatal("debugTest",
							"AppGuideInfoFG, onBackGroundMsg, id="+appID + ", ver="+versionNo + ", " + lastUpdateTime +" , "+obj );
                        }
						
                        break;
                    }

                    // Partial refresh: a missing object removes that app's entry, and any other
                    // entry overwrites the cached one. Subcommands other than 0 and 2 are ignored.
                    case 2:
                        for (int i = 0; i < request.getPropagandaBoxSize(); ++i) {
                            int appID = request.getAppId( i );
							long versionNo = request.getMaxVersion( i );
 
							
                            AppGuideObject obj = request.getAppGuide( i );
							if (obj == null) {
								updateTimes.remove( appID );
	                            guideObjects.remove( appID );
	                            if (appID == 0 ) {
	                                lastUpdateTime = -1;
	                            }
								AppLogger.logFatal("debugTest",
                                "AppGuideInfoFG, onBackGroundMsg, SUB_REFRESH_SOME, remove GuideObj, appID="+appID  );
								continue;
							}


                            if (appID == 0) {
                                lastUpdateTime = request.getMaxUpdateVersion( i );
                            }

                            updateTimes.put( appID, versionNo );
                            guideObjects.put( appID, obj  );
                            AppLogger.logFatal("debugTest",
                                "AppGuideInfoFG, onBackGroundMsg, SUB_REFRESH_SOME, add GuideObj, appID="+appID+", obj=" + obj );
                        }
                        break;
                }
            }
        });
    }

 
}
