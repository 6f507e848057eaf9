/*
 * Keeps an ordered list of network disk addresses, merged without duplicates from primary, backup
 * and built-in groups, plus a cursor to the address in use. A setter that changes a group rebuilds
 * the list and moves the cursor back to the first address. Callers read currentUrl and report
 * failures through onRequestFailed. That advances the cursor only while the network type matches
 * the one recorded by the first currentUrl call. Most methods that touch the list or cursor lock
 * on the instance.
 */
package com.selnotec.main.offlinefile;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotec.main.misc.ApiUrlHelper;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.misc.NetworkUtil;
import com.selnotec.main.misc.config.SelnoTecConfig;

import java.util.LinkedList;
import java.util.List;

/**
 * 网盘URL选择器
 * <p></p>
 * 封装网盘地址的设置和分发
 */
public class WpAddressSelector {
    private String[] primaryUrls = null;
    private String[] backupUrls = null;
    private String[] defaultUrls = null; // 代码内置地址
    private List<String> urlList = null; // 三组地址去重合并后的列表
    /**
     * Position in urlList of the address in use; rebuildUrlList and clear reset it to 0.
     */
    private int index = 0;
    /**
     * -1 means not yet recorded. currentUrl sets it, and only resetNetworkType turns it back to
     * -1.
     */
    private int lastNetworkType = -1; // 记录的网络类型
    private List<String> spareUrls = null; // 未使用

    public void setPrimaryUrls(@Nullable String[] array) {
        // An equal array returns early, so repeating a call does not reset the cursor.
        if (CollectionUtils.arraysEqual(this.primaryUrls, array)) {
            return;
        }
        this.primaryUrls = array;
        rebuildUrlList();
    }

    void setBackupUrls(@Nullable String[] array) {
        if (CollectionUtils.arraysEqual(this.backupUrls, array)) {
            return;
        }
        this.backupUrls = array;
        rebuildUrlList();
    }

    private void setDefaultUrls(@Nullable String[] array) {
        if (CollectionUtils.arraysEqual(this.defaultUrls, array)) {
            return;
        }
        this.defaultUrls = array;
        rebuildUrlList();
    }

    void ensureDefaultUrls() {
        if (defaultUrls != null) { // 注意，本类要用对象和为空来区分，不能以长度是否为0
            return;
        }
        loadDefaultUrls();
    }

    private void loadDefaultUrls() {
        if (SelnoTecConfig.isOfficial()) {
            setDefaultUrls(ApiUrlHelper.serverUrls);
        } else {
            setDefaultUrls(new String[0]);
        }
    }

    private synchronized void rebuildUrlList() {
        if (urlList == null) {
            urlList = new LinkedList<>();
        } else {
            urlList.clear();
        }
        // Order sets priority: primary, then backup, then built-in. An address already added by an
        // earlier group keeps its earlier place.
        appendUrls(primaryUrls);
        appendUrls(backupUrls);
        appendUrls(defaultUrls);
        // The cursor restarts at the first address after every rebuild.
        index = 0;
    }

    private void appendUrls(String[] list) {
        if (CollectionUtils.isEmptyArray(list)) {
            return;
        }
        for (String v : list) {
            // Also drops repeats within one group; the first occurrence wins.
            if (!urlList.contains(v)) {
                urlList.add(v);
            }
        }
    }

    /**
     * 请求失败时的处理
     * <p></p>
     * 只有当前网络类型有效且与记录的网络类型一致时，若失败请求所用的就是当前地址，才切换到下一个地址
     */
    public synchronized void onRequestFailed(@NonNull WpRequestException reqException) {
        int activeNetworkType = NetworkUtil.getNetworkType();
        // Failures are ignored while the network type is unknown or differs from the recorded one,
        // and the recorded type is never updated here.
        if (activeNetworkType == -1 || activeNetworkType != lastNetworkType) { // 网络类型无效或已经变了
            return;
        }

        // currentUrl also records the network type if it is still unrecorded.
        String url = currentUrl();
        if (CollectionUtils.isEmptyCollection(urlList) || TextUtils.isEmpty(url)) {
            return;
        }

        // Substring match: only a failure on the current address advances the cursor, so several
        // failures reported for one address move it once. E.g. with 3 addresses and index 2, index
        // becomes 3 and wraps to 0.
        if (reqException.getUrl().contains(url)) { // 请求所用的地址就是当前使用的地址
            ++index;
            if (index >= urlList.size()) {
                index = 0;
            }
            AppLogger.logError("WpAddress", "recycle wp url, index=" + index + ": " + currentUrl());
        }
    }

    synchronized List<String> getUrlList() { // 按添加顺序
        return CollectionUtils.toArrayList(urlList);
    }

    /** 取得当前应该使用的地址(不检查可达性) */
    @Nullable
    public synchronized String currentUrl() {
        // 记录当前网络类型
        if (lastNetworkType == -1) {
            // If the type is unknown at this point it stays -1 and is read again on the next call.
            lastNetworkType = NetworkUtil.getNetworkType();
            AppLogger.logInfo("WpAddress", "keep last network type: " + lastNetworkType);
        }

        if (CollectionUtils.isEmptyCollection(urlList)) {
            return null;
        }
        // index is always in range here, because every change to it either resets it to 0 or wraps
        // it at the list size.
        return urlList.get(index);
    }

    /**
     * 查找主机名不是IP的地址
     * <p></p>
     * 从当前地址开始依次查找，返回第一个能取出主机名且主机名不是IP的地址。因为没有尝试联网，
     * 所以这个结果并不一定代表用户所处的网络对指定的地址一定能访问。
     */
    @Nullable
    public String findHostNameUrl() {
        synchronized (this) {
            if (CollectionUtils.isEmptyCollection(urlList)) {
                return null;
            }
            final int count = urlList.size();

            // Starts at the cursor and wraps once, so the address in use is checked first and each
            // address at most once. E.g. 3 addresses with index 1 are checked in the order 1, 2,
            // 0.
            int i = index;
            for (int cnt = 0; cnt < count; ++cnt) {
                String url = urlList.get(i);
                String host = ApiUrlHelper.extractApiHost(url);
                // Accepted only when a host can be extracted and extractIp finds no IP in it.
                if (host != null && ApiUrlHelper.extractIp(host) == null) {
                    return url;
                }
                ++i;
                if (i == urlList.size()) {
                    i = 0;
                }
            }
            return null;
        }
    }

    /** 重置网络类型 */
    @Deprecated
    public void resetNetworkType() {
        lastNetworkType = -1;
    }

    public synchronized void clear() {
        primaryUrls = null;
        backupUrls = null;
        defaultUrls = null;
        // After this, urlList stays null until a setter rebuilds it. currentUrl() and
        // findHostNameUrl() return null meanwhile.
        urlList = null;
        index = 0;
    }
}
