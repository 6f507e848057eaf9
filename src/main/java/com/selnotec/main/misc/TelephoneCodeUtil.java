/*
 * Loads the telephone code list from the telephone_code.txt asset on the first request and keeps
 * it in a static list that later calls return.
 */
package com.selnotec.main.misc;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.other.NameIndexEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TelephoneCodeUtil {
    private static ArrayList<NameIndexEntry> telephoneCodes;    // 全部的电话号码的索引

    public static ArrayList<NameIndexEntry> getTelephoneCodes(BaseActivity context) {
        return loadTelephoneCodes(context);
    }

    private static ArrayList<NameIndexEntry> loadTelephoneCodes(BaseActivity context) {
        // The list is assigned before reading, so after a failed read the empty or partial list
        // stays cached and is returned from then on.
        if (telephoneCodes != null) {
            return telephoneCodes;
        }
        telephoneCodes = new ArrayList<>();
        try {
            InputStream is = context.getAssets().open("telephone_code.txt");
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            // The whole asset is read into one buffer sized by available() and decoded as UTF-8
            // before it is split into lines.
            String content = new String(buffer, "UTF-8");
            String[] lines = content.split("\n");
            for (String line : lines) {
                line = line.trim();
                String[] items = line.split(",");
                // Lines with fewer than three comma-separated fields, blank ones included, are
                // logged and skipped; the rest keep only the first and third fields.
                if (items.length < 3) {
                    AppLogger.logFatal("debugTest", "TelephoneCodeUtil(initTelephoneCode) : " + items.length);
                    continue;
                }
                telephoneCodes.add(new NameIndexEntry(items[0], items[2]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return telephoneCodes;
    }
}
