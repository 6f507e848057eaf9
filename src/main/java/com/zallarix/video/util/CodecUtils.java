/*
 * Decides whether the device reports a hardware media codec by reading the system media_codecs.xml
 * list. It returns false before KitKat or when the file can't be opened. Otherwise every
 * MediaCodec element whose name lacks the OMX.google. prefix is collected, and any collected name
 * makes the result true.
 */
package com.zallarix.video.util;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CodecUtils {


    public static boolean hasHardwareCodec() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }

        HashSet<String> codecList = new HashSet<String>();

        File file = new File("/system/etc/media_codecs.xml");
        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
        } catch (Exception e) {
            // The failure is only logged; stream stays null, the parse is skipped and the method
            // returns false.
            Log2.info("HardUtil", "Not found file:" + file.getName());
        }
        String name = null;
        if (stream != null) {
            try {
                XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
                XmlPullParser pullParser = pullFactory.newPullParser();
                pullParser.setInput(stream, "UTF-8");
                int event = pullParser.getEventType();
                // Walks pull-parser events one at a time; only START_TAG does any work.
                while (event != XmlPullParser.END_DOCUMENT) {
                    name = pullParser.getName();
                    // 通过XML文件中的标签还获取其中的有用信息
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            break;

                        case XmlPullParser.START_TAG:
                            if ("MediaCodec".equals(name)) {
                                // Takes the element's first attribute as the codec name, whatever
                                // that attribute is called.
                                name = pullParser.getAttributeValue(0);
                                if (name.startsWith("") && !name.startsWith("OMX.google.")) {
                                    codecList.add(name);
                                }
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            break;
                    }
                    event = pullParser.next();
                }
            } catch (Exception ex) {
            }
        }

        return !codecList.isEmpty();
    }

}
