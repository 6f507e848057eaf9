package com.selnotec.main.misc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.yun.qiao.iminc.R;

import java.util.Collections;
import java.util.List;

/**
 * The app's shortcut on the home screen: whether one is pinned, and asking the launcher for one.
 * Launchers before Android 7.1 can't be asked which shortcuts they hold.
 */
public class ShortcutUtil {

    private static final String SHORTCUT_ID = "launcher";

    private static List<ShortcutInfo> pinned(Context context) {
        if (Build.VERSION.SDK_INT < 25) {
            return Collections.emptyList();
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        return manager == null ? Collections.<ShortcutInfo>emptyList() : manager.getPinnedShortcuts();
    }

    /** True when a pinned shortcut has the label. */
    public static boolean hasShortcut(Context context, String label) {
        for (ShortcutInfo info : pinned(context)) {
            if (info.getShortLabel() != null && label.contentEquals(info.getShortLabel())) {
                return true;
            }
        }
        return false;
    }

    /** True when a pinned shortcut has the label and opens the intent's screen. */
    public static boolean hasShortcutForIntent(Context context, String label, Intent intent) {
        for (ShortcutInfo info : pinned(context)) {
            Intent target = info.getIntent();
            if (info.getShortLabel() != null && label.contentEquals(info.getShortLabel()) && target != null
                    && target.getComponent() != null && target.getComponent().equals(intent.getComponent())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAnyShortcut(Context context) {
        return !pinned(context).isEmpty();
    }

    /** Asks the launcher for a shortcut that starts the package's launcher screen. */
    public static void createShortcut(Context context, String packageName) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            return;
        }
        String label = context.getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager != null && manager.isRequestPinShortcutSupported()) {
                launch.setAction(Intent.ACTION_MAIN);
                manager.requestPinShortcut(new ShortcutInfo.Builder(context, SHORTCUT_ID)
                        .setShortLabel(label)
                        .setIcon(Icon.createWithResource(context, R.drawable.app_icon))
                        .setIntent(launch)
                        .build(), null);
            }
            return;
        }
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.app_icon));
        install.putExtra("duplicate", false);
        context.sendBroadcast(install);
    }
}
