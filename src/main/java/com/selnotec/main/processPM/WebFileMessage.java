/*
 * Typed message for fetching web files. It stores a list of paths and matching file ids under
 * index-suffixed keys alongside a "size" count, plus single values such as a result code, an id,
 * progress, and serializable attachment or web-data objects. The path factories write the size
 * first and then path_0 upward. getPaths and getPathMap read back by walking indexes 0 to size
 * minus one. File ids are written only through setFileId, which none of the factories call, so a
 * caller must set one per index before using getPathMap.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.other.WebAttachment;
import com.selnotec.main.objects.other.WebDataHolder;

import java.util.LinkedList;
import java.util.List;

/**
 * 网络文件题拉取类消息
 *
 */
public class WebFileMessage extends TypedProcessMessage{
    /**
     * The constructor always receives the constant 37, and the caller's subCmd is stored
     * afterwards through setSubCMD; the named factories below use sub-commands 4, 0 or 1.
     */
    public static WebFileMessage ofSubCmd(int subCmd) {
        WebFileMessage msg = new WebFileMessage(37);
        msg.setSubCMD(subCmd);
        return msg;
    }

    public static WebFileMessage fromBundle(Bundle bundle) {
        return new WebFileMessage(bundle);
    }

    /**
     * Same layout as ofPaths but under sub-command 4. Two paths give size 2 with "path_0" and
     * "path_1", and an empty list gives size 0 with no path keys.
     */
    public static WebFileMessage ofPathsBatch(List<String> pathList) {
        WebFileMessage msg = ofSubCmd(4);
        msg.setSize(pathList.size());
        for (int i = 0; i < pathList.size(); ++i) {
            msg.setPath(i, pathList.get(i));
        }

        return msg;
    }

    public static WebFileMessage ofPaths(List<String> pathList) {
        WebFileMessage msg = ofSubCmd(0);
        msg.setSize(pathList.size());
        for (int i = 0; i < pathList.size(); ++i) {
            msg.setPath(i, pathList.get(i));
        }

        return msg;
    }

    /**
     * Equivalent to ofPaths with a one-element list: sub-command 0, size 1 and "path_0".
     */
    public static WebFileMessage ofSinglePath(String path) {
        WebFileMessage msg = ofSubCmd(0);
        msg.setSize(1);
        msg.setPath(0, path);

        return msg;
    }

    public static WebFileMessage ofWebData(WebDataHolder dataHolder) {
        WebFileMessage ret = ofSubCmd(1);
        ret.setWebData(dataHolder);

        return ret;
    }

    private WebFileMessage(int subCmd) {
        super(subCmd);
    }

    private WebFileMessage(Bundle bundle) {
        super(bundle);
    }

    public void setSize(int size) {
        m_bundle.putInt("size", size);
    }

    public int getSize() {
        return m_bundle.getInt("size");
    }

    public void setPath(int index, String path) {
        m_bundle.putString("path_" + index, path);
    }

    public void setFileId(int index, String id) {
        m_bundle.putString("fileID_" + index, id);
    }

    public String getFileId(int index) {
        return m_bundle.getString("fileID_" + index);
    }

    /**
     * Returns an empty list, not null, when size is 0 or absent; an index with no stored path adds
     * a null element.
     */
    public List<String> getPaths() {
        List<String> pathList = new LinkedList<>();
        int size = getSize();
        for (int i = 0; i < size; ++i) {
            pathList.add(getPath(i));
        }

        return pathList;
    }

    /**
     * Keys each entry by the file id at the same index, so an index whose id was never set
     * contributes a null key.
     */
    public HashList<String, String> getPathMap() {
        HashList<String, String> pathMap = new HashList<>();
        int size = getSize();
        for (int i = 0; i < size; ++i) {
            pathMap.putLast(getFileId(i),getPath(i));
        }

        return pathMap;
    }

    public String getPath(int index) {
        return m_bundle.getString("path_" + index);
    }

    public void setRet(int ret) {
        m_bundle.putInt("ret", ret);
    }

    public int getRet() {
        return m_bundle.getInt("ret");
    }

    public void setId(String id) {
        m_bundle.putString("id", id);
    }

    public String getId() {
        return m_bundle.getString("id");
    }

    public void setItem(WebAttachment item) {
        m_bundle.putSerializable("item", item);
    }

    /**
     * Casts the stored Serializable back to an attachment; returns null when no item was set.
     */
    public WebAttachment getItem() {
        return (WebAttachment) m_bundle.getSerializable("item");
    }

    public void setWebData(WebDataHolder webData) {
        m_bundle.putSerializable("webData", webData);
    }

    public WebDataHolder getWebData() {
        return (WebDataHolder) m_bundle.getSerializable("webData");
    }

    public void setCurIndex(int curIndex) {
        m_bundle.putInt("curIndex", curIndex);
    }

    public int getCurIndex() {
        return m_bundle.getInt("curIndex");
    }

    public void setProgress(int progress) {
        m_bundle.putInt("progress", progress);
    }

    public int getProgress() {
        return m_bundle.getInt("progress");
    }

    public void setPreviewUrl(String previewUrl) {
        m_bundle.putString("previewUrl", previewUrl);
    }

    public String getPreviewUrl() {
        return m_bundle.getString("previewUrl");
    }
}
