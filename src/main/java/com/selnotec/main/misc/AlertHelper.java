/*
 * Sets the unread-message badge on the app's launcher icon, with a delivery method picked from
 * Build.MANUFACTURER. The methods are a reflective call on the posted Notification, broadcast
 * Intents that name the package and StartActivity, or a ContentProvider call guarded by build
 * properties. updateBadgeNumber is the only public entry and routes to at most one helper per
 * call. Exceptions from any branch are logged there instead of reaching the caller. The static
 * badgeSupported flag is the only shared state: one failed provider call turns that branch off for
 * later calls.
 */
package com.selnotec.main.misc;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.selnotec.main.activity.StartActivity;

import java.lang.reflect.Field;

public class AlertHelper {
    /**
     * Set to false only by sendEmuiBadge's catch block, and no code here sets it back to true, so
     * after one provider failure the property-based branch is skipped from then on.
     */
    private static boolean badgeSupported = true;

    public static void updateBadgeNumber(Context context, int unreadMsgCount, Notification notification, int notifyId) {
        // Negative counts send nothing at all; zero is still delivered like any other count.
        if (unreadMsgCount >= 0) {
            try {
                // The name checks run in order and the first match wins, so isEmuiDevice is only
                // consulted when no name matched. A null notification on the first branch sends
                // nothing, because that path attaches the count to the notification itself.
                if (Build.MANUFACTURER.equalsIgnoreCase("XiaoMi")) {
                    if (notification != null) {
                        sendXiaomiBadge(context, notifyId, notification);
                    }
                } else if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                    sendSamsungBadge(context, unreadMsgCount);
                } else if (Build.MANUFACTURER.toLowerCase().contains("sony")) {
                    sendSonyBadge(context, unreadMsgCount);
                } else if (isEmuiDevice() && badgeSupported) {
                    sendEmuiBadge(context, unreadMsgCount);
                }
            } catch (Exception e) {
                // Catches Exception only, so reflection and broadcast failures are logged here
                // rather than thrown to the caller.
                AppLogger.logError("sendMsgNumberToDesk error", e.toString());
            }
        }
    }

    private static void sendEmuiBadge(Context context, int unreadMsgCount) {
        try {
            // The bundle carries a fixed package string rather than context.getPackageName(), plus
            // the activity class name and the count.
            Bundle bunlde = new Bundle();
            bunlde.putString("package", "com.yun.qiao.iminc");
            bunlde.putString("class", "com.selnotec.main.activity.StartActivity");
            bunlde.putInt("badgenumber", unreadMsgCount);
            // A failure of this call, for example when the launcher provider is absent, is what
            // sets badgeSupported to false.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bunlde);
        } catch (Exception e) {
            AppLogger.logError("sendToEmui error", e.toString());
            badgeSupported = false;
        }
    }

    private static void sendSonyBadge(Context context, int unreadMsgCount) {
        // The action and extras identify the icon by package name and StartActivity; SHOW_MESSAGE
        // true asks for the count to be shown.
        Intent sonyIntent = new Intent();
        sonyIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
        sonyIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        sonyIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", StartActivity.class.getName());
        sonyIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", unreadMsgCount);
        sonyIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(sonyIntent);
    }

    private static void sendSamsungBadge(Context context, int unreadMsgCount) {
        AppLogger.logDebug("sendToSamsung number:" + unreadMsgCount);
        // The receiver finds the icon from the package and class extras, so StartActivity must
        // stay the launcher activity for the badge to land on it.
        Intent samsungIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        samsungIntent.putExtra("badge_count", unreadMsgCount);
        samsungIntent.putExtra("badge_count_package_name", context.getPackageName());
        samsungIntent.putExtra("badge_count_class_name", StartActivity.class.getName());
        context.sendBroadcast(samsungIntent);
    }

    // sets the count through the notification's hidden extraNotification, falling back to a broadcast
    private static void sendXiaomiBadge(Context context, int unreadMsgCount, Notification notification) {
        Intent xiaomiIntent;
        try {
            // Looks up the field on the notification's runtime class; if the field or the
            // setMessageCount method is missing or not reachable, the exception moves control to
            // the broadcast fallback.
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            extraNotification.getClass().getDeclaredMethod("setMessageCount", new Class[]{Integer.TYPE}).invoke(extraNotification, new Object[]{Integer.valueOf(unreadMsgCount)});
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback names the component as "package/class" and sends the count as a decimal
            // string, e.g. 5 becomes "5".
            xiaomiIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            xiaomiIntent.putExtra("android.intent.extra.update_application_component_name", context.getPackageName() + "/" + StartActivity.class.getName());
            xiaomiIntent.putExtra("android.intent.extra.update_application_message_text", String.valueOf(unreadMsgCount));
            context.sendBroadcast(xiaomiIntent);
        }
    }

    /**
     * Returns true if either build property is present, since a null result counts as absent. If
     * reading the properties throws, it falls back to a case-insensitive manufacturer-name check.
     */
    private static boolean isEmuiDevice() {
        boolean hasEmuiVersion = true;
        try {
            boolean isEmuiDevice;
            BuildPropReader propReader = BuildPropReader.load();
            if (propReader.getProperty("ro.build.hw_emui_api_level", null) != null) {
                isEmuiDevice = true;
            } else {
                isEmuiDevice = false;
            }
            if (isEmuiDevice) {
                return true;
            }
            if (propReader.getProperty("ro.build.version.emui", null) == null) {
                hasEmuiVersion = false;
            }
            return hasEmuiVersion;
        } catch (Exception e) {
            e.printStackTrace();
            return Build.MANUFACTURER.toLowerCase().contains("huawei");
        }
    }
}
