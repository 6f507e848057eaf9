/*
 * Reads a bundled asset into one string and drops its line breaks. If reading fails, the trace is
 * printed and the method returns whatever text it gathered before the failure, which may be empty.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class AssetTextReader {

    public String readAssetAsText(Context context, String assetName) {
        StringBuilder buf = new StringBuilder();
        BufferedReader in = null;
        try {
            AssetManager assetManager = context.getAssets();
            in = new BufferedReader(new InputStreamReader(assetManager.open(assetName)));
            String str;
            while ((str = in.readLine()) != null) {
                // readLine strips each line terminator and nothing is added back, so the lines "a"
                // and "b" come out as "ab".
                buf.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(in);
        }
        return buf.toString();
    }
}
