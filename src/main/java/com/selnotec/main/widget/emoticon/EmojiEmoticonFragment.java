/*
 * Emoji grid page: items are emoji file names from AssetListUtil, cell images come through
 * BitmapCache at ServerUrls.pngNewEmojiPath, and a tap builds a span whose text is the emoji
 * itself, decoded from the file name, then passes it to the panel.
 */
package com.selnotec.main.widget.emoticon;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;

import com.selnotec.main.chatMsg.SpanData.EmoticonSpanData;
import com.selnotec.main.misc.AssetListUtil;
import com.selnotec.main.misc.ServerUrls;

import java.util.List;

/**
 * Grid of every emoji image listed by AssetListUtil.getFaceFileList.
 */
public class EmojiEmoticonFragment extends BaseEmoticonFragment<String> {


    @Override
    protected List<String> loadItems() {
        /* 直接读取全部 Emoji */
        return AssetListUtil.getFaceFileList();
    }

    @Override
    protected void onItemClick(View view, int position, String fileName) {
        if (panel != null) {
            EmoticonSpanData data = new EmoticonSpanData();
            data.setEmoticonId(fileName);
            SpannableString spannableString = data.buildSpannable(toEmojiString(fileName));
            panel.dispatchEmoticonView(view, position, spannableString, fileName);
        }
    }

    @Override
    protected boolean onItemLongClick(BaseEmoticonFragment<String>.GridHolder holder, String imgFileName) {
        // Emoji cells have no long-press preview.
        return false;
    }

    private String toEmojiString(String fileName) {
        // Drops the four-character extension and reads each dash-separated part as a hex code
        // point: "1f60a.png" gives U+1F60A, and "1f1e8-1f1f3.png" gives two characters. A part
        // that is not hex throws NumberFormatException, which nothing here catches.
        String[] split = fileName.substring(0, fileName.length() - 4).split("-");
        StringBuilder sb = new StringBuilder();
        for (String str : split) {
            sb.append(new String(Character.toChars(Integer.valueOf(str, 16))));
        }
        return sb.toString();
    }

    @Override
    protected void loadImage(String imgFileName, int position, ImageView imageView) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        String path = ServerUrls.pngNewEmojiPath(imgFileName);
        Bitmap bitmap = BitmapCache.getInstance().loadBitmap(activity, path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
