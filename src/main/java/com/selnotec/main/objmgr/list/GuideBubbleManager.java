/*
 * Decides per key whether a one-time guide bubble should show for the current uid. Answers are
 * cached in guideCache, and anything not cached is read from VersionControlPrefs. setUid must be
 * called first, because every method returns false or does nothing while uid is negative.
 * setShownGuideBubble acts only on a key already cached as true: it caches false and clears the
 * stored flag. The cache is not keyed by uid, so clearCache is needed before answers for another
 * uid can be read.
 */
package com.selnotec.main.objmgr.list;

import android.content.Context;

import com.selnotec.main.environment.VersionControlPrefs;
import com.selnotec.main.misc.AppLogger;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class GuideBubbleManager
{
    private int uid = -1;
    private Hashtable<String, Boolean> guideCache = new Hashtable<>();
    /**
     * These keys return false without being cached. They are checked after the cache, so a value
     * already cached for one of them still wins.
     */
    private final List<String> excludedKeys = Arrays.asList(new String[]
            { "short_video", "1/", "4/", "2/", "3/" });

    public void setUid(int uid)
    {
        this.uid = uid;
    }

    public boolean isNeedShowGuide(Context context, String key)
    {
        if (uid < 0)
        {
            AppLogger.logError("debugTest", "FunctionGuideMgr(isNeedShowGuideBubble) :uid not init ");
            return false;
        }

        Boolean value = guideCache.get(key);
        if (value != null) { return value; }

        // for some key force not show guide
        if (excludedKeys != null && excludedKeys.contains(key)) { return false; }

        boolean result = VersionControlPrefs.forApp(context).isFlagUnset(key, uid);
        guideCache.put(key, result);
        return result;
    }

    public void setShownGuideBubble(Context context, String key)
    {
        if (uid < 0)
        {
            AppLogger.logError("debugTest", "FunctionGuideMgr(setShownGuideBubble) :uid not init ");
            return;
        }

        Boolean value = guideCache.get(key);
        if (value == null)
        {
            AppLogger.logError("debugTest", "FunctionGuideMgr(setShownGuideBubble) :no init quit operation ");
            return;
        }
        // A key cached as false has already been handled, so nothing is written again.
        if (!value)
        {
            AppLogger.logError("debugTest", "FunctionGuideMgr(setShownGuideBubble) :guide ever");
            return;
        }

        guideCache.put(key, false);
        VersionControlPrefs.forApp(context).clearFlag(key, uid);
    }

    /**
     * Unlike isNeedShowGuide, this version does not check excludedKeys, and an unset flag takes
     * the given default.
     */
    public boolean isNeedShowGuideWithDefault(Context context, String key, boolean defVal)
    {
        if (uid < 0)
        {
            AppLogger.logError("debugTest", "FunctionGuideMgr(isNeedShowGuideBubble) :uid not init ");
            return false;
        }

        Boolean value = guideCache.get(key);
        if (value != null)
        {
            return value;
        }

        boolean result = VersionControlPrefs.forApp(context).getFlag(key, uid, defVal);
        guideCache.put(key, result);
        return result;
    }
    
    public void clearCache()
    {
        guideCache.clear();
    }
}
