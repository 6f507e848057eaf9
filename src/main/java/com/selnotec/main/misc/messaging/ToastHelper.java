/*
 * Shows short messages. When notifications are reported enabled, it uses one cached system Toast
 * with centred text; otherwise it uses MainApp's own makeToast. The cached Toast is created once
 * from the first context passed in, and on API 25 its internal handler is swapped by reflection
 * for a SafeToastHandler. Every public call goes through showWithTag with the tag mainApp.
 */
package com.selnotec.main.misc.messaging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotec.main.core.MainApp;
import com.selnotec.main.utils.DeviceNotifyStatus;
import com.selnotec.main.misc.AppLogger;

import java.lang.reflect.Field;

/**
 * 用于以自定义的方式显示Toast
 */
public class ToastHelper {

  private static Toast toast;

  @SuppressLint("ShowToast")
  private static Toast getToast(Context act) {
    // The toast is created once and reused, so later calls replace its text rather than creating
    // new toasts. It keeps the first context given, which is always a MainApp through the public
    // methods.
    if (toast != null) { return toast; }

    toast = Toast.makeText(act, "", Toast.LENGTH_SHORT);
    try {
      restoreToastHandle(toast);
    } catch (NoSuchFieldException | IllegalAccessException ignored) {
      // 反射失败时保留原有的 Handler
    }

    // Looks up the platform's message TextView by its system resource id. If the view is not
    // found, the null check leaves its gravity unchanged.
    int id = Resources.getSystem().getIdentifier("message", "id", "android");
    TextView view = (TextView) toast.getView().findViewById(id);
    if (view != null) {
      view.setGravity(Gravity.CENTER);
    }

    return toast;
  }

  /**
   * 在 API 25 上用 {@link SafeToastHandler} 替换 Toast 内部的 Handler，
   * 忽略显示时抛出的 BadTokenException
   *
   * @throws NoSuchFieldException   e
   * @throws IllegalAccessException e
   */
  private static void restoreToastHandle(Toast toast) throws
      NoSuchFieldException, IllegalAccessException {
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
      return;
    }

    AppLogger.logInfo("debugTest", "CCToast,restoreToastHandle");
    // mTN and mHandler are internal platform fields read by name. If either lookup fails, the
    // exception reaches getToast, which keeps the toast with its original handler.
    Field mTN = Toast.class.getDeclaredField("mTN");
    mTN.setAccessible(true);
    Object mTNInstance = mTN.get(toast);
    Field mHandler = mTNInstance.getClass().getDeclaredField("mHandler");
    mHandler.setAccessible(true);
    Handler mHandlerInstance = (Handler) mHandler.get(mTNInstance);
    // The original handler is wrapped rather than discarded, so the toast's messages still reach
    // it.
    mHandler.set(mTNInstance, new SafeToastHandler(mHandlerInstance));
  }

  /**
   * Toast弹框
   *
   * @param str    字符串
   */
  private static void showWithTag(Context context, String typeName, String str) {
    // isClosed holds the result of areNotificationsEnabled, so true means notifications are
    // enabled and the cached system Toast is used.
    boolean isClosed = DeviceNotifyStatus.getInstance(context).areNotificationsEnabled(context);

    AppLogger.logInfo("CCToast show: tag: " + typeName + ",flag: " + isClosed + ",str: " + str);

    if (isClosed) {
      Toast toast = getToast(context);
      toast.setText(str);
      toast.show();
    } else {
      // When notifications are disabled, any other tag shows nothing. The cast requires context to
      // be a MainApp.
      if ("mainApp".equals(typeName)) {
        ((MainApp) context).makeToast(str, 0).show();
      }
    }
  }

  public static void showMessage(MainApp mainApp, String message) {
    showWithTag(mainApp, "mainApp", message);
  }

  public static void showMessageRes(MainApp mainApp, int messageId) {
    // The string resource is resolved first, so an invalid id throws Resources.NotFoundException
    // before anything is shown.
    showMessage(mainApp, mainApp.getString(messageId));
  }
}
