/*
 * Holds the webdisk settings parsed from a server JSON reply and notifies registered listeners
 * after each successful parse. setData reads a nested "configuration" JSON text for limits, names
 * and net URLs. It resolves the system directory ids by matching SysDirs entry names against the
 * configured directory names, then calls every listener in list order with this object. The
 * getters expose the directory ids, the backup API URLs and the two file size limits, and return
 * the field defaults until setData succeeds.
 */
package com.selnotec.main.offlinefile;

import android.text.TextUtils;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineFileConfiguration
{

    /**
     * Run by setData only after all fields are updated, so a listener always sees the complete new
     * state.
     */
    public interface ConfigListener
    {
        void onConfigChanged(OfflineFileConfiguration config);
    }

    /**
     * Listeners are keyed by a caller-chosen name; setData walks them by index in the order they
     * were appended.
     */
    private HashList<String, ConfigListener> listeners = null;

    // webdisk config
    private long capacityLimit = 0;

    private String offlineDirName = null;
    private String pcDirName = null;

    /**
     * These defaults stay until a SysDirs entry with the matching name supplies an id; a matching
     * entry without SysDirId also falls back to them.
     */
    private int offlineDirId = 9999;
    private int pcDirId = 10001;
    private int pdlRootDirId = 0;

    private String shareUrl = null;
    private long   singleNumber = 0;
    private String previewSuffix = null;
    private int totalNumber = 0;
    private String videoSize = null;
    private String  key = null;
    private List<String> netUrls = null;
    /**
     * Both limits are 0 until setData runs, and OfflineFileMgr skips a limit check when the limit
     * is 0 or less, so no size check applies before the first configuration arrives.
     */
    private long fileSizeLimit = 0;
    private long singleFileSizeLimit = 0;

    public OfflineFileConfiguration()
    {
        listeners = new HashList<>();
    }

    public void addListener(String key, ConfigListener listener)
    {
        listeners.putLast(key, listener);
    }

    public void setData(JSONObject jsonObject, int category)
    {
        JSONObject configuration;
        try
        {
            // The "configuration" member is JSON text rather than a nested object; if it is
            // missing or unparseable the method returns early, leaving every field unchanged and
            // notifying no listener.
            configuration = new JSONObject(jsonObject.optString("configuration"));
        }
        catch (Exception e)
        {
            return;
        }
        
        AppLogger.logTrace("测试","OfflineFileConfiguration, setData, json=" + configuration );

        com.f.a.JsonLogger.logJson(configuration.toString());


        this.capacityLimit = configuration.optLong("capacitylimit");
        this.offlineDirName = configuration.optString("offlinedirname");
        this.pcDirName = configuration.optString("pcdirname");
        this.shareUrl = configuration.optString("shareurl");
        this.singleNumber = configuration.optInt("singlenumber");
        this.previewSuffix = configuration.optString("suffix");
        this.totalNumber = configuration.optInt("totalnumber");
        this.videoSize = configuration.optString("videosize");
        // A missing key yields Long.MAX_VALUE, which lets any file size pass the comparison in
        // OfflineFileMgr, while an explicit 0 turns the check off there.
        this.fileSizeLimit = configuration.optLong("filesizelimit", Long.MAX_VALUE);
        AppLogger.logTrace("mirror_zh","OfflineFileConfiguration:setData:97:m_fileSizeLimit="+this.fileSizeLimit);

        this.singleFileSizeLimit = configuration.optLong("singlefilesizelimit", Long.MAX_VALUE);
        // key, encryptKey and PDLRootDirId come from the outer object, not from the nested
        // configuration.
        this.key = jsonObject.optString("key");
        // Only category 1 replaces the URL encryption key; other categories leave the key in
        // WpUrlEncryptor as it was.
        if (category == 1)
        {
            WpUrlEncryptor.setKey(jsonObject.optString("encryptKey"));
        }
        this.pdlRootDirId = jsonObject.optInt("PDLRootDirId");
        
        parseNetUrls(configuration.optString("nettype"));
        
        // "SysDirs":[{"SysDirId":9999,"SysDirName":"离线下载"},{"SysDirId":10001,"SysDirName":"
        // PC端上传"}]}
        JSONArray sysdirs = configuration.optJSONArray("SysDirs");
        // Without a SysDirs array both directory ids keep their previous values.
        if (sysdirs != null)
        {
            for (int i = 0; i < sysdirs.length(); i++)
            {
                JSONObject dirInfo = sysdirs.optJSONObject(i);
                if (dirInfo != null)
                {
                    String sysDirName = dirInfo.optString("SysDirName");
                    int sysDirId = dirInfo.optInt("SysDirId", -1);
                    // Names are compared with offlineDirName first, so an entry whose name equals
                    // both configured names updates only offlineDirId; entries matching neither
                    // are ignored, and an empty configured name never matches.
                    if ( !TextUtils.isEmpty(offlineDirName)
                            && offlineDirName.equals(sysDirName) )
                    {
                        if (sysDirId == -1)
                        {
                            sysDirId = 9999;
                        }
                        offlineDirId = sysDirId;
                    }
                    else if ( !TextUtils.isEmpty(pcDirName)
                            && pcDirName.equals(sysDirName) )
                    {
                        if (sysDirId == -1)
                        {
                            sysDirId = 10001;
                        }
                        pcDirId = sysDirId;
                    }
                }
            }
        }

        // Reached only after a successful parse.
        for (int i = 0; i < listeners.size(); ++i)
        {
            ConfigListener listener = listeners.getAt(i);
            listener.onConfigChanged(this);
        }
    }

    private void parseNetUrls(String netUrlsStr)
    {
        // Reset first, so a missing, comma-less or all-blank value leaves netUrls null instead of
        // URLs from an earlier configuration.
        this.netUrls = null;
        if (TextUtils.isEmpty(netUrlsStr))
        {
            return;
        }

        // format: "<count>,<protocol>,<url>;<url>;..."; the part after the first comma holds the urls

        int index = netUrlsStr.indexOf(",");
        if (index < 0)
        {
            return;
        }

        // Example: "1,hostA; hostB ;;" keeps "hostA; hostB ;;", splits it on semicolons, drops the
        // pieces that are blank after trimming, and yields [hostA/API, hostB/API].
        String netUrlsRemainStr = netUrlsStr.substring(index + 1).trim();
        String[] netUrlsSplitter = netUrlsRemainStr.split(";");
        for (String nu : netUrlsSplitter)
        {
            nu = nu.trim();
            if (nu.length() == 0)
            {
                continue;
            }

            if (this.netUrls == null)
            {
                this.netUrls = new LinkedList<String>();
            }
            nu += ("/API");
            this.netUrls.add(nu);
        }

    }

    public int getOfflineDirId()
    {
        return offlineDirId;
    }

    public int getPcDirId()
    {
        return pcDirId;
    }

    /**
     * Null when the last parse found no URLs, so callers must handle null.
     */
    public List<String> getNetUrls()
    {
        return this.netUrls;
    }

    public long getFileSizeLimit()
    {
        return this.fileSizeLimit;
    }

    public long getSingleFileSizeLimit()
    {
        return this.singleFileSizeLimit;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(" [capacity=");
        builder.append(capacityLimit);
        builder.append(", offDirName=");
        builder.append(offlineDirName);
        builder.append(", pcDirName=");
        builder.append(pcDirName);
        builder.append(", shareUrlPrefix=");
        builder.append(shareUrl);
        builder.append(", singleNumber=");
        builder.append(singleNumber);
        builder.append(", previewSet=");
        builder.append(previewSuffix);
        builder.append(", totalNumber=");
        builder.append(totalNumber);
        builder.append(", videoSize=");
        builder.append(videoSize);
        builder.append(", netUrls=");
        builder.append(StringUtils.listToString(netUrls));
        builder.append(", key=");
        builder.append(key);
        builder.append(" ]");
        return builder.toString();
    }
}
