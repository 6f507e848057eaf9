/*
 * Carries AppGuide request data in a Bundle. ofSubCmd builds a new message with command id 36 and
 * a sub-command, and fromBundle wraps a received bundle so the same typed getters can read it
 * back. Per-app values are stored under a fixed key prefix followed by a position. This lets one
 * request hold several app entries side by side: applyAppEntry fills them and the position-indexed
 * getters read them back.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.objects.other.AppGuideObject;
import com.selnotec.main.objects.other.AppGuideSelector;

/**
 * 包装AppGuide子系统内部数据传输使用的请求类
 */

public class AppGuideRequest extends TypedProcessMessage {

    /**
     * Both factories go through the private constructors, so a request is either created fresh
     * with its sub-command set or rebuilt by wrapping an existing bundle.
     */
    public static AppGuideRequest ofSubCmd(int subCid){
        AppGuideRequest pm = new AppGuideRequest(36);
        pm.setSubCMD(subCid);
        return pm;
    }

    public static AppGuideRequest fromBundle(Bundle bundle){
        return new AppGuideRequest(bundle);
    }

    private AppGuideRequest(int cid){
        super(cid);
    }

    private AppGuideRequest(Bundle bundle){
        super(bundle);
    }

    public void setPropagandaBoxSize(int size)
    {
        m_bundle.putInt("m_propagandaBoxSize", size);
    }

    public int getPropagandaBoxSize()
    {
        // Returns 1, not 0, when the box size was never written.
        return m_bundle.getInt("m_propagandaBoxSize", 1);
    }

    /**
     * 将AppGuideSelector对象的数据写入指定位置
     */

    public void applyAppEntry(int position, AppGuideSelector item) {
        // Makes four writes at the same position; for position 2 the keys are m_appID2,
        // m_max_version2, m_max_update_version2 and obj2. The selector's getMinVersion value goes
        // under the max-version key and its getMaxVersion value under the max-update-version key.
        setAppId(position, item.getAppId());
        setMaxVersion(position, item.getMinVersion());
        setMaxUpdateVersion(position, item.getMaxVersion());
        setAppGuide(position, item.findUpdate());
    }

    public void setAppId(int position,int appId_i)
    {
        m_bundle.putInt("m_appID"+position, appId_i);
    }

    public int getAppId(int position)
    {
        // Returns 0 for a position that was never written, since no default is passed.
        return m_bundle.getInt("m_appID" + position);
    }

    private void setMaxVersion(int position, long maxVersion_i)
    {
        m_bundle.putLong("m_max_version"+position, maxVersion_i);
    }

    public long getMaxVersion(int position)
    {
        return m_bundle.getLong("m_max_version" + position);
    }

    private void setMaxUpdateVersion(int position, long maxFavourUpdateVersion_i)
    {
        m_bundle.putLong("m_max_update_version" + position, maxFavourUpdateVersion_i);
    }

    public long getMaxUpdateVersion(int position)
    {
        return m_bundle.getLong("m_max_update_version" + position);
    }

    private void setAppGuide(int position, AppGuideObject obj)
    {
        m_bundle.putSerializable("obj" +position, obj);
    }

    public AppGuideObject getAppGuide(int position)
    {
        // Returns null if nothing was stored at this position; the cast throws if a different
        // Serializable sits under the key.
        return (AppGuideObject)m_bundle.getSerializable("obj" + position);
    }

    public void setObjId(int position, int objId_i)
    {
        m_bundle.putInt("m_objID" + position, objId_i);
    }

    public int getObjId(int position)
    {
        return m_bundle.getInt("m_objID" + position);
    }
}
