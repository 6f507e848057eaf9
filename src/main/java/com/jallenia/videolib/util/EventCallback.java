package com.jallenia.videolib.util;

import android.graphics.Bitmap;

/**
 * 视频通话事件回调类
 */

public interface EventCallback
{
  /**
   * Call event callbacks. Capture delivers a bitmap, and errors give a message and code.
   */
  void onCapture(Bitmap paramBitmap);
  
  void onError(String paramString, int paramInt);
  
  void onSizeChanged(int width, int height);
  
  void onLoading(boolean paramBoolean);
  
  void onTimeUpdate(int paramInt);
}
