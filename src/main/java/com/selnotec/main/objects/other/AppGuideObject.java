/*
 * Holds one in-app guide: a JSON config parsed into a version, timing, a modal flag, image tabs
 * and action buttons, and stored through the service's guide database. parseJSON resets the parsed
 * fields and then fills them. setAppID should be called first, because the update flag is computed
 * from the app id during parsing. getFilePath finds the local image file for each tab, and each
 * button turns its click-event JSON into an action on the given activity.
 */
package com.selnotec.main.objects.other;

import android.graphics.Color;
import android.text.TextUtils;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.VersionUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppGuideObject implements Serializable {
    public static final int TIMING_RECENTLY = 1;
    public static final int TIMING_AFTER_APP = 2;
    private static final int MODAL_YES = 1;
    private static final int MODAL_NO = 2;

    /**
     * Transient, so a deserialized copy has no service and cannot save or delete.
     */
    private transient CoService m_service = null;
    private int m_id = -1;
    private int m_appID = -1;
    private String m_jsonStr = null;
    private String m_versionStr = null;
    /**
     * Long.MAX_VALUE means no version has been parsed or the version text could not be read; see
     * parseVersionString.
     */
    private long m_version = Long.MAX_VALUE;
    private boolean m_isUpdateFlag = false;
    private List<TabItem> m_tabList = null;
    private List<ButtonItem> m_btnList = null;
    private int m_timing = TIMING_AFTER_APP;
    private int m_modal = MODAL_NO;

    public static class TabItem implements Serializable {
        public String m_title = "";
        public String m_url = "";
        public String m_content = "";

        TabItem(String title, String url, String content) {
            m_title = title;
            m_url = url;
            m_content = content;
        }

        public String toString() {
            return "[" + m_title + ", " + m_url + ", " + m_content + "]";
        }

        public String getImagePath(FileManager fileManager) {
            return AppGuideObject.getFilePath(fileManager, m_url);
        }
    }

    /**
     * Builds a local file name from the URL text between the last slash and the last dot. Example:
     * a URL ending in /img/tab1.png gives guide_tab1.jpg in the U_IMG directory. A null or empty
     * URL, or one with no dot after its last slash, gives guide_unknown.jpg, so all such URLs
     * share one file.
     */
    public static String getFilePath(FileManager fileManager, String url) {
        String name = "";
        if (!TextUtils.isEmpty(url)) {
            int slashPos = url.lastIndexOf("/");
            int dotPos = url.lastIndexOf(".");
            if (slashPos >= 0 && slashPos < dotPos) {
                name = url.substring(slashPos + 1, dotPos);
            }
        }
        name = "guide_" + (TextUtils.isEmpty(name) ? "unknown" : name) + ".jpg";
        return new File(fileManager.getDirPath("U_IMG"), name).getAbsolutePath();
    }

    public static class ButtonItem implements Serializable {
        public String m_name = "";
        String m_clickEvent = "";     // { act: "close" / "openUrl", url: "" }
        String m_color = "";

        ButtonItem(String name, String clickEvent, String color) {
            m_name = name;
            m_clickEvent = clickEvent;
            m_color = color;
        }

        public String toString() {
            return "[" + m_name + ", " + m_clickEvent + ", " + m_color + "]";
        }

        /**
         * Falls back to the default color when the string is empty or Color.parseColor rejects it.
         */
        public int getColor() {
            if (TextUtils.isEmpty(m_color)) {
                return getDefaultColor();
            }

            try {
                return Color.parseColor(m_color);
            }
            catch (Exception e) {
            }

            return getDefaultColor();
        }

        private int getDefaultColor() {
            return Color.parseColor("#1E87FD");
        }

        /**
         * The click event is a JSON object. Empty text, or text that fails to parse, does nothing.
         * Only act openUrl with a non-empty url leads to an action here: it opens that URL in the
         * web browser screen.
         */
        public void triggerEvent(BaseActivity act) {
            if (TextUtils.isEmpty(m_clickEvent)) {
                return;
            }

            JSONObject json = null;
            try {
                json = new JSONObject(m_clickEvent);
            }
            catch (Exception e) {
            }
            if (json == null) {
                return;
            }
            String action = json.optString("act", null);
            if ("close".equals(action)) {
            }
            else if ("openUrl".equals(action)) {
                String url = json.optString("url", null);
                if (!TextUtils.isEmpty(url)) {
                    ActivitySwitcher.switchToWebBrowser(act, url, "", 0, true, true);
                }
            }
        }
    }


    public AppGuideObject(CoService coService, int id) {
        m_service = coService;
        m_id = id;
        m_tabList = new ArrayList<>();
        m_btnList = new ArrayList<>();
    }

    public int getID() {
        return m_id;
    }

    public void setAppID(int id) {
        m_appID = id;
    }

    public int getAppID() {
        return m_appID;
    }

    public String getJSONStr() {
        return m_jsonStr;
    }

    public long getVersion() {
        return m_version;
    }

    public String getVersionStr() {
        return m_versionStr;
    }

    public boolean isUpdateFlag() {
        return m_isUpdateFlag;
    }

    public void setIsUpdateFlag(boolean flag) {
        m_isUpdateFlag = flag;
    }

    public boolean isModal() {
        return m_modal == MODAL_YES;
    }

    public int getTimingType() {
        return m_timing;
    }

    public List<TabItem> getTabList() {
        return m_tabList;
    }

    public List<ButtonItem> getBtnList() {
        return m_btnList;
    }

    /**
     * Returns null, not an empty list, when no tab has a URL, so callers must check for null.
     */
    public List<String> getUrlList() {
        List<String> result = null;
        for (TabItem item : m_tabList) {
            if (!TextUtils.isEmpty(item.m_url)) {
                if (result == null) {
                    result = new LinkedList<>();
                }
                result.add(item.m_url);
            }
        }
        return result;
    }

    /**
     * Any exception stops parsing but keeps what was read before it. If the text is not a JSON
     * object, m_jsonStr is kept and the other fields stay as reset left them.
     */
    public void parseJSON(String jsonStr) {
        // reset does not touch timing or modal, so an empty string leaves their earlier values.
        reset();

        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        m_jsonStr = jsonStr;

        try {
            JSONObject json = new JSONObject(m_jsonStr);
            // A missing ver yields an empty string and so version 0, unlike the Long.MAX_VALUE
            // that reset leaves.
            m_versionStr = json.optString("ver", "");
            m_version = parseVersionString(m_versionStr);
            // Reads m_appID at this moment, so the app id must be set before parsing.
            m_isUpdateFlag = (m_appID == 0 && json.optInt("ver_flag", 0) == 1);
            // A missing timing key means TIMING_RECENTLY, while a new object that has not been
            // parsed holds TIMING_AFTER_APP.
            m_timing = json.optInt("timing", TIMING_RECENTLY);
            m_modal = json.optInt("modal", MODAL_NO);

            JSONArray tabList = json.optJSONArray("tabs");
            if (tabList != null) {
                for (int i = 0; i < tabList.length(); ++i) {
                    JSONArray item = tabList.optJSONArray(i);
                    // Each tab entry must have exactly three items (title, url, content); other
                    // entries are skipped.
                    if (item != null && item.length() == 3) {
                        m_tabList.add(
                                new TabItem(
                                        item.optString(0, null),
                                        item.optString(1, null),
                                        item.optString(2, null)));
                    }
                }
            }

            JSONArray btnList = json.optJSONArray("buttons");
            if (btnList != null) {
                for (int i = 0; i < btnList.length(); ++i) {
                    JSONArray item = btnList.optJSONArray(i);
                    // Each button entry needs at least three items (name, click event, color);
                    // extra items are ignored.
                    if (item != null && item.length() >= 3) {
                        m_btnList.add(
                                new ButtonItem(
                                        item.optString(0, null),
                                        item.optString(1, null),
                                        item.optString(2, null)));
                    }
                }
            }
        }
        catch (Exception e) {
            // ignore
        }
    }

    private void reset() {
        m_jsonStr = null;
        m_versionStr = null;
        m_version = Long.MAX_VALUE;
        m_isUpdateFlag = false;
        m_tabList.clear();
        m_btnList.clear();
    }

    /**
     * Empty text gives 0, and text that VersionUtil parses to zero or less gives Long.MAX_VALUE.
     */
    public static long parseVersionString(String versionStr) {
        if (TextUtils.isEmpty(versionStr)) {
            return 0;
        }
        long ver = VersionUtil.parseVersionNumber(versionStr);
        return (ver <= 0 ? Long.MAX_VALUE : ver);
    }

    public void save() {
        // Hands the whole object to the guide database; this needs m_service, which only the
        // constructor sets.
        m_service.getDataManager().getAppGuideDb().putGuide(this);
    }

    public void delete() {
        m_service.getDataManager().getAppGuideDb().removeGuide(m_id);
    }

    public String toString() {
        return "[" + m_id
                + ", " + m_version
                + ", " + m_timing
                + ", " + m_modal
                + ", tabs=" + StringUtils.listToString(m_tabList)
                + ", btns=" + StringUtils.listToString(m_btnList)
                + "]";
    }
}
