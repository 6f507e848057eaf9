/*
 * Loads the app update configuration. create builds the candidate URLs of the update XML,
 * downloads the first one that answers, and parses its tags into fields, all on the calling
 * thread. Version, APK name, description, MD5 and several server lists come from the XML, and the
 * device check formula is handed to CoService and SignatureChecker. Getters expose the version,
 * the MD5 and the assembled APK download URLs. If no XML could be fetched, the lists stay null and
 * getDownloadUrls returns null.
 */
package com.selnotec.main.objmgr;

import android.text.TextUtils;
import android.util.Xml;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.utils.SignatureChecker;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 版本更新配置信息加载类
 */
public class UpdateConfig {
    private static final String[] SERVER_ADDRESSES = {
            "http://update.example",
            "http://203.0.113.1",
            "http://203.0.113.2",
            "http://203.0.113.3",
            "http://203.0.113.4"
    };

    /**
     * Set to the candidate URL whose download succeeded; stays null when none did.
     */
    private String updateUrl = null;

    //最新版本名称
    private String versionName = null;
    //测试版本名称
    private String testVersion = null;
    //APK名
    private String apkName = null;
    //版本描述信息
    private String description = null;
    //APK文件MD5校验码
    private String md5 = null;

    /**
     * Raw text of the serverAddress tag.
     */
    private String serverAddress = null;
    //服务器列表
    private ArrayList<String> serverList = null;
    /**
     * Lines of the nsServerList tag that are at least 8 characters long, kept unchanged.
     */
    private ArrayList<String> nsServerList = null;
    //webdisk服务器列表
    private ArrayList<String> webdiskServerList = null;

    //用于自动更新升级安装文件的下载地址列表
    private ArrayList<String> downloadList = null;

    private UpdateConfig() {

    }

    /**
     * 读取版本升级配置文件的内容，创建对应的配置对象
     */
    public static UpdateConfig create() {
        UpdateConfig config = new UpdateConfig();
        config.load();

        return config;
    }

    private void load() {
        parseXml(buildUpdateUrls());
    }

    /**
     * 构建更新配置文件的候选URL列表
     * @return              URL列表
     */
    private String[] buildUpdateUrls() {
        // Works on a copy so the static array keeps the bare base addresses; appending in place
        // would stack the path again on each create.
        String[] addresses = Arrays.copyOf(SERVER_ADDRESSES, SERVER_ADDRESSES.length);
        for (int i = 0; i < addresses.length; ++i) {
            addresses[i] += "/selnotec/android/update/UpdateSelnoTecLite.xml";
        }
        return addresses;
    }

    /**
     * 解析XML文件，提取更新控制信息
     */
    private void parseXml(String[] updateUrls) {
        if (updateUrls == null) {
            AppLogger.logError("无法初始化UpdateXML");
            return;
        }
        //选取一有效文件URL
        updateUrl = null;
        String xmlMeta = null;
        // Candidates are tried in array order with a 5000 timeout each, so the worst case waits on
        // all five before giving up.
        DownloadConfig dcfg = DownloadConfig.Builder.create().setTimeout(5000).build();
        for (String address : updateUrls) {
            xmlMeta = Downloader.getString(address, dcfg);
            if (xmlMeta != null) {
                updateUrl = address;
                break;
            }
        }

        // When every candidate failed, the lists stay null and all parsed fields keep their
        // earlier values.
        if (xmlMeta == null) {
            AppLogger.logError("无法初始化UpdateXML");
            return;
        }

        // The lists are created only after a download succeeded, which is how getDownloadUrls can
        // tell a failed load by a null list.
        serverList = new ArrayList<>();
        nsServerList = new ArrayList<>();
        webdiskServerList = new ArrayList<>();
        downloadList = new ArrayList<>();

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xmlMeta.getBytes("UTF-8")), "UTF-8");
            int eventType = parser.getEventType();
            // Holds the deviceCheckFunction text until the loop ends; it stays null when the tag
            // is absent and is still passed on.
            String fun = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only start tags matter here; nextText reads the element's text and leaves the
                // parser on its end tag, so the following next() continues after the element.
                if (eventType == XmlPullParser.START_TAG) {

                    if ("versionname".equals(parser.getName())) {
                        versionName = parser.nextText();
                    }
                    else if ("testversion".equals(parser.getName())) {
                        testVersion = parser.nextText();
                    }
                    else if ("apk".equals(parser.getName())) {
                        apkName = parser.nextText();
                    }
                    else if ("description".equals(parser.getName())) {
                        description = parser.nextText();
                    }
                    else if ("serverAddress".equals(parser.getName())) {
                        serverAddress = parser.nextText();
                    }
                    else if ("serverList".equals(parser.getName())) {
                        String[] slist = parser.nextText().split("\n");
                        serverList.clear();
                        for (String s : slist) {
                            // Lines under 8 characters are skipped, and the rest keep what follows
                            // "TCP:": "TCP:host:8000" becomes "host:8000".
                            if (s.length() < 8)
                                continue;
                            serverList.add(s.substring(s.indexOf("TCP:") + 4));
                        }
                    }
                    else if ("nsServerList".equals(parser.getName())) {
                        String[] slist = parser.nextText().split("\n");
                        nsServerList.clear();
                        for (String s : slist) {
                            if (s.length() < 8)
                                continue;
                            nsServerList.add(s);
                        }
                    }
                    else if ("webdiskServerList".equals(parser.getName())) {
                        String[] slist = parser.nextText().split("\n");
                        webdiskServerList.clear();
                        for (String s : slist) {
                            if (s.length() < 8)
                                continue;
                            webdiskServerList.add(s);
                        }
                    }
                    else if ("md5".equals(parser.getName())) {
                        md5 = parser.nextText();
                    }
                    else if ("downloadlist".equals(parser.getName())) {
                        String str = parser.nextText();
                        // Entries are separated by '|' and stored as given, empty ones included;
                        // getDownloadUrls filters them later.
                        String[] slist = (str == null ? null : str.split("\\|"));
                        downloadList.clear();
                        if (slist != null) {
                            Collections.addAll(downloadList, slist);
                        }
                    }
                    else if ("deviceCheckFunction".equals(parser.getName())) {
                        fun = parser.nextText();
                    }
                }
                eventType = parser.next();
            }
            //设置设备验证计算公式
            CoService.getInstance().setDeviceCheckFunction(fun);

            // Like the CoService call above, this runs only when the whole document parsed; a
            // parser or I/O error skips both and keeps the fields read so far.
            SignatureChecker.checkSign(fun);

        } catch (XmlPullParserException  | IOException e) {
            e.printStackTrace();
        }
    }

    public String getVersionName() {
        return versionName;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * 获取自动更新下载APK文件的地址
     */
    public List<String> getDownloadUrls() {
        // Needs at least one list entry and an APK name, otherwise no URL can be built.
        if (downloadList == null || downloadList.size() == 0 || TextUtils.isEmpty(apkName)) {
            return null;
        }

        List<String> list = new LinkedList<String>();
        StringBuilder sb;
        for (String s : downloadList) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            if (s.startsWith("http") == false) {
                s = "http://" + s;
            }
            sb = new StringBuilder(s);
            sb.append(apkName);
            list.add(sb.toString());
        }

        return list;
    }
}
