/*
 * Turns emoji characters in text into image spans. At construction it lists the png_new_emoji
 * assets and maps each file's decoded emoji string to its file name; createSpan looks the name up,
 * fetches the bitmap from the shared BitmapCache and wraps it in a BitmapSpan.
 */
package com.selnotec.main.widget.emoticon;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.selnotec.main.chatMsg.span.BitmapSpan;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ServerUrls;

import java.io.IOException;

public class EmojiSpanFactory {

    private HashList<String, String> emojiMap;

    public EmojiSpanFactory(AssetManager assetManager) {
        loadEmojiMap(assetManager);
    }

    private void loadEmojiMap(AssetManager assetManager) {
        try {
            /*
             * 获取文件名
             * */
            String[] fileNames = assetManager.list("png_new_emoji");
            /*
             * 生成 map
             * */
            emojiMap = new HashList<>();
            for (String fileName : fileNames) {
                String emojiString = decodeEmojiString(fileName);
                // Names that decode to nothing are left out; "emoji_fav.png" fails on its first
                // part and so is skipped.
                if (! TextUtils.isEmpty(emojiString)) {
                    emojiMap.putLast(emojiString, fileName);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String decodeEmojiString(String fileName) {
        String[] split = fileName.substring(0, fileName.length() - 4).split("-");
        StringBuilder sb = new StringBuilder();
        for (String str : split) {
            try {
                sb.append(new String(Character.toChars(Integer.valueOf(str, 16))));
            } catch (Exception e) {
                AppLogger.logError("getEmojiString error fileName=" + fileName.substring(0, fileName.length() - 4));
                break;
            }
        }
        return sb.toString();
    }

    public String getFileName(String emojiString) {
        return emojiMap.get(emojiString);
    }

    public Object createSpan(String emojiString, Context context) {
        String path = ServerUrls.pngNewEmojiPath(getFileName(emojiString));
        Bitmap bitmap = BitmapCache.getInstance().loadBitmap(context, path);
        if (bitmap == null) {
            // Null when the bitmap cannot be decoded, so callers must cope with having no span.
            return null;
        }
        BitmapSpan span = new BitmapSpan(context, bitmap, 0);
        return span;
    }
}
