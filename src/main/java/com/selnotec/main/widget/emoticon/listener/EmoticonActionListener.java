/*
 * Callbacks an emoticon panel reports to its host: picked emoticons with width and tag, sticker
 * clicks with image size, clicks, long clicks and tab changes.
 */
package com.selnotec.main.widget.emoticon.listener;

import android.view.View;

public interface EmoticonActionListener {

    void onEmoticonPicked(View view, int imgWidth, CharSequence emojiTag, String emojiFullName);

    void onStickerClick(String imageURL, int imgWidth, int imgHeight, boolean isUserDefined);

    void onEmoticonClick(View v);

    void onTabSelected(int position);

    void onEmoticonLongClick(View v);
}
