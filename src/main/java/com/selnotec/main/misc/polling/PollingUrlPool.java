/*
 * Keeps, per URL prefix, a RotatingUrlList of alternative base URLs, parsed from a JSON object
 * that maps prefixes to arrays of URLs. update stores the raw JSON text, rebuilds the pools and
 * sends their contents to CoService in an EnterpriseInvitePacket. getPoolFor picks a pool by
 * prefix match against a URL. defaultUrl is set from the first pool loaded and then kept across
 * reloads.
 */
package com.selnotec.main.misc.polling;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.processPM.EnterpriseInvitePacket;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// 下载地址轮询池
public class PollingUrlPool {
    private String jsonText;  // 原始 JSON 文本
    private String defaultUrl; // 首个载入的轮询池的当前 url，作为默认请求地址

    // pool: prefix key -> polling url pool
    private Hashtable<String, RotatingUrlList> pools = new Hashtable<>();

    public void loadUrls(JSONObject jsonObj){
        // A null object leaves the existing pools untouched, while an empty object clears them
        // all.
        if(jsonObj == null) return;

        // 清理旧数据，防止残留
        pools.clear();

        // JSONObject key order is not guaranteed, so which pool supplies defaultUrl can vary from
        // one load to the next.
        Iterator<String> keys = jsonObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            AppLogger.logFatal("debugTest", "DownloadPollingPool,setPoolingUrlsAndUpdate, " + key);
            JSONArray urlArr = jsonObj.optJSONArray(key);
            // Keys whose values are not arrays are skipped and get no pool.
            if (urlArr != null) {
                RotatingUrlList rotating = new RotatingUrlList();//这里要创建新的，RotatingUrlList内部包括String[] items、 int count、int index三个成员
                rotating.setItemsFromJson(urlArr);
                pools.put(key, rotating);
                // defaultUrl is set only while it is empty and is never cleared. Later updates
                // keep the first value even if that pool is no longer present.
                if (TextUtils.isEmpty(defaultUrl)) {
                    defaultUrl = rotating.getCurrent();  // 尚无默认地址时取该轮询池的当前 url
                }
            }
        }
    }

    public void update(JSONObject jsonObj){
        // jsonObj must be non-null here, because toString runs before loadUrls checks for null.
        jsonText = jsonObj.toString();
        loadUrls(jsonObj);

        //将pools转成可传递的参数发给CoService
        pushToService();
    }

    // 将 pools 序列化为纯 Java 数据结构，发给 CoService
    private void pushToService() {
        EnterpriseInvitePacket packet = EnterpriseInvitePacket.create(2);
        int keyIdx = 0;
        for (Map.Entry<String, RotatingUrlList> entry : pools.entrySet()) {
            packet.setUrlKey(keyIdx, entry.getKey());
            RotatingUrlList rotating = entry.getValue();
            int urlCount = rotating.size();
            packet.setUrlKeySizePerKey(keyIdx, urlCount);
            for (int j = 0; j < urlCount; j++) {
                packet.setUrlPerKey(keyIdx, j, rotating.getItem(j));
            }
            keyIdx++;
        }
        // After the loop, keyIdx equals the number of pools. For example, two keys with 3 and 1
        // URLs get sizes 3 and 1 at indexes 0 and 1, followed by a key count of 2. Key indexes
        // follow Hashtable iteration order.
        packet.setUrlKeySize(keyIdx);
        CoService.getInstance().sendPm(packet);
    }

    // 根据 url 查找匹配的轮询池，未找到返回 null
    @Nullable
    public RotatingUrlList getPoolFor(@NonNull String url) {
        return findByPrefix(pools, url);
    }

    // 获取默认请求地址
    public String getDefaultUrl() {
        return defaultUrl;
    }

    // 通过 url 前缀匹配轮询池
    public static <T> T findByPrefix(Hashtable<String, T> map, String url) {
        for (Map.Entry<String, T> entry : map.entrySet()) {
            if (url.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    public String getJsonText() {
        return jsonText;
    }
}
