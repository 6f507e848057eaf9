/*
 * Utilities for face (emoticon) assets and face tags in text, all keyed on the digits embedded in
 * a name. extractNumber joins every digit in a string into one int, and that value drives sorting,
 * the exclusion set, the range check for "bq_" names and the tag replacement. getFaceText turns a
 * face id into a field name, reads a resource id from AttrIds.FaceResources by reflection and then
 * loads the string. replaceFaceTags uses getFaceText to rewrite inline face tags as bracketed
 * text.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AssetListUtil {
    /**
     * Ids that filterValidNames drops. -1 is included, so names with no digits (which
     * extractNumber maps to -1) are dropped as well; the repeated 91 has no effect in a set.
     */
    private static final HashSet<Integer> excludedFaceIds = new HashSet<Integer>() {
        {
            add(Integer.valueOf(3));
            add(Integer.valueOf(23));
            add(Integer.valueOf(83));
            add(Integer.valueOf(91));
            add(Integer.valueOf(100));
            add(Integer.valueOf(101));
            add(Integer.valueOf(91));
            add(Integer.valueOf(107));
            add(Integer.valueOf(111));
            add(Integer.valueOf(112));
            add(Integer.valueOf(113));
            add(Integer.valueOf(114));
            add(Integer.valueOf(116));
            add(Integer.valueOf(117));
            add(Integer.valueOf(122));
            add(Integer.valueOf(124));
            add(Integer.valueOf(8));
            add(Integer.valueOf(9));
            add(Integer.valueOf(-1));
        }
    };
    /**
     * Fixed asset file names, returned by getFaceFileList as a fixed-size list view over this
     * array.
     */
    private static String[] faceFileNames = new String[]{"1f611.png", "1f60a.png", "1f606.png", "1f603.png", "1f44f.png", "1f600.png", "1f92a.png", "1f602.png", "1f61c.png", "1f60b.png", "1f644.png", "1f641.png", "1f612.png", "1f620.png", "1f621.png", "1f62e.png", "1f622.png", "1f61f.png", "1f922.png", "1f623.png", "1f62d.png", "263a.png", "1f633.png", "1f929.png", "1f618.png", "1f60d.png", "1f61b.png", "1f911.png", "1f415.png", "1f63c.png", "1f436.png", "1f601.png", "1f92d.png", "1f60f.png", "1f914.png", "2753.png", "1f635.png", "1f626.png", "1f630.png", "1f480.png", "1f92b.png", "1f910.png", "1f625.png", "1f632.png", "1f637.png", "1f629.png", "1f62c.png", "1f44b.png", "1f595.png", "1f617.png", "1f619.png", "1f92c.png", "1f461.png", "1f528.png", "1f971.png", "1f62b.png", "1f634.png", "1f450.png", "1f615.png", "1f495.png", "1f494.png", "1f339.png", "1f449.png", "1f448.png", "1f91d.png", "1f64f.png", "1f919.png", "270c.png", "1f44d.png", "1f44e.png", "261d.png", "1f44c.png", "1f91f.png", "1f446.png", "270a.png", "1f4aa.png", "1f43c.png", "1f430.png", "1f437.png", "1f628.png", "1f47e.png", "1f31e.png", "1f319.png", "2601.png", "1f327.png", "1f328.png", "1f340.png", "2708.png", "1f4f7.png", "1f3a4.png", "1f3b5.png", "1f36d.png", "1f192.png", "1f56f.png", "1f6cb.png", "1f37b.png", "1f382.png", "1f381.png", "1f492.png", "1f552.png", "1f9fc.png", "1f9e3.png", "1f389.png", "1f349.png", "1f928.png", "2049.png", "1f697.png", "1f63a.png", "1f639.png", "1f61e.png", "1f917.png", "1f605.png", "1f60e.png", "1f604.png", "1f609.png"};

    /**
     * Sorts the list in place in ascending order of the embedded number; names without digits get
     * -1 and come first.
     */
    public static void sortByEmbeddedNumber(List<String> list) {
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareByNumber((String) o1, (String) o2);
            }

            // Compares numbers, not text: "face2" against "face10" gives 2 - 10 < 0, so face2
            // comes first, unlike plain string order.
            public int compareByNumber(String o1, String o2) {
                return AssetListUtil.extractNumber(o1) - AssetListUtil.extractNumber(o2);
            }
        });
    }

    /**
     * Keeps the input order. It skips null or empty entries and any name whose embedded number is
     * in excludedFaceIds.
     */
    public static ArrayList<String> filterValidNames(String[] names) {
        ArrayList<String> assetList = new ArrayList();
        for (String name : names) {
            if (!TextUtils.isEmpty(name) && !isExcludedFace(extractNumber(name))) {
                assetList.add(name);
            }
        }
        return assetList;
    }

    /**
     * Every digit anywhere in the string is joined, e.g. "bq_12a3.png" gives 123. Empty input, a
     * name with no digits (parseInt of "" throws) or a digit run beyond int range all give -1.
     */
    public static int extractNumber(String assetName) {
        if (TextUtils.isEmpty(assetName)) {
            return -1;
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < assetName.length(); i++) {
            char ch = assetName.charAt(i);
            if ('0' <= ch && ch <= '9') {
                b.append(ch);
            }
        }
        try {
            return Integer.parseInt(b.toString());
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getFaceText(Context context, int faceId) {
        // The id is zero-padded to two digits, so 7 gives "face07" and 12 gives "face12".
        String name = "face" + (faceId < 10 ? "0" : "") + faceId;
        try {
            // The reflected static int is used as a string resource id. A missing field or
            // resource is caught, and the method returns null.
            faceId = AttrIds.FaceResources.class.getField(name).getInt(null);
            return context.getResources().getString(faceId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rewrites each face tag as "[text]", wrapped in U+202C on both sides when rtlSupport is true.
     * Ids with no text use the generic R.string.face text.
     */
    public static String replaceFaceTags(Context context, String content, boolean rtlSupport) {
        StringBuffer sb = new StringBuffer();
        String leftTag = (rtlSupport ? "\u202c" : "") + "[";
        String rightTag = "]" + (rtlSupport ? "\u202c" : "");
        // Flag 2 is Pattern.CASE_INSENSITIVE. A tag has the form "@!#1&<id>#!@", and one trailing
        // whitespace character is swallowed with it. For example, "hi @!#1&face05#!@ there" gives
        // group(1) "face05", then id 5, then "hi [<face05 text>]there".
        Matcher faceMatcher = Pattern.compile("@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@\\s?", 2).matcher(content);
        while (faceMatcher.find()) {
            String faceDesc = getFaceText(context, extractNumber(faceMatcher.group(1)));
            if (faceDesc == null) {
                faceDesc = context.getResources().getString(R.string.face);
            }
            faceMatcher.appendReplacement(sb, leftTag + faceDesc + rightTag);
        }
        // Copies the text after the last tag; with no tags the content comes back unchanged.
        faceMatcher.appendTail(sb);
        return sb.toString();
    }

    public static String stripEmotionPrefix(String assetName) {
        // Removes every occurrence of the prefix, not only a leading one.
        return assetName.replace("image-emotion-", "");
    }

    private static boolean isExcludedFace(int faceId) {
        return excludedFaceIds.contains(Integer.valueOf(faceId));
    }

    /**
     * True only when the name, after prefix stripping, starts with "bq_" and its number is between
     * 126 and 141 inclusive. For example, "image-emotion-bq_130" gives true, while "bq_125" and
     * "bq_142" give false.
     */
    public static boolean isBqEmoticon(String assetName) {
        assetName = stripEmotionPrefix(assetName);
        if (!assetName.startsWith("bq_")) {
            return false;
        }
        int emoticonId = extractNumber(assetName);
        if (emoticonId <= 125 || emoticonId >= 142) {
            return false;
        }
        return true;
    }

    public static List<String> getFaceFileList() {
        return Arrays.asList(faceFileNames);
    }
}
