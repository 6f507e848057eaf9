/*
 * Maps permission names to permission groups and keeps a per-group "already requested" flag in
 * SettingsStore. It also builds a denial message that names each affected group once, and shows a
 * non-cancelable dialog whose positive button opens this app's system settings page.
 * toPermissionGroup is the shared key function: markGroupsRequested, isGroupRequested and
 * buildDeniedMessage all pass permissions through it first, so every permission in a group shares
 * one stored flag.
 */
package zallarix.com.permissionmodule;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;

import java.util.HashSet;

public class PermissionUtils {
    /**
     * Groups whose name equals the last underscore-separated word of their permissions, which the
     * suffix match below depends on.
     */
    private static String[] permissionGroups = {
            Manifest.permission_group.CALENDAR,
            Manifest.permission_group.CONTACTS,
            Manifest.permission_group.LOCATION,
            Manifest.permission_group.SENSORS,
            Manifest.permission_group.SMS,
            Manifest.permission_group.STORAGE};

    // 权限名最后一段与权限组名相同时直接返回该权限组
    public static String toPermissionGroup(String permission) {
        // For example, ACCESS_FINE_LOCATION yields "LOCATION", matching the last dotted segment of
        // the LOCATION group, and WRITE_EXTERNAL_STORAGE yields "STORAGE". Names whose final word
        // matches no group go on to the switch.
        String permissionName = permission.substring(permission.lastIndexOf('_') + 1);
        for (String group : permissionGroups) {
            if (permissionName.equals(group.substring(group.lastIndexOf('.') + 1)))
                return group;
        }

        // 其余权限按下表归入权限组，未列出的原样返回
        switch (permission) {
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.READ_PHONE_STATE:
                permission = Manifest.permission_group.PHONE;
                break;
            case Manifest.permission.RECORD_AUDIO:
                permission = Manifest.permission_group.MICROPHONE;
                break;
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.READ_CALL_LOG:
                permission = Manifest.permission_group.PHONE;
                break;
            case Manifest.permission.ADD_VOICEMAIL:
                permission = Manifest.permission_group.PHONE;
                break;
            case Manifest.permission.GET_ACCOUNTS:
                permission = Manifest.permission_group.CONTACTS;
                break;
            case Manifest.permission.CAMERA:
                permission = Manifest.permission_group.CAMERA;
                break;
            case Manifest.permission.RECEIVE_MMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case "android.permission.READ_CELL_BROADCASTS":
                permission = Manifest.permission_group.SMS;
                break;
        }
        return permission;
    }

    /**
     * The flag defaults to false, so a group never marked counts as not yet requested.
     */
    protected static boolean isGroupRequested(Context context, String permission) {
        String group = toPermissionGroup(permission);
        SettingsStore settings = SettingsStore.getInstance(context);
        return settings.isGroupRequested(group);
    }

    /**
     * Duplicate groups simply set the same flag again; each write is committed before the next.
     */
    protected static void markGroupsRequested(Context context, String[] permissions) {
        for (String permission: permissions){
            String group = toPermissionGroup(permission);
            SettingsStore settings = SettingsStore.getInstance(context);
            settings.setGroupRequested(group, true);
        }
    }

    public static void showSettingsDialog(final Context context, final String message) {
        // Posting to the main looper lets this be called from any thread, since the dialog must be
        // built on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setPositiveButton(ResourceIds.StringIds.go_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                openAppSettings(context);
                            }
                        })
                        .setNegativeButton(ResourceIds.StringIds.cancle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {

                            }
                        })
                        .setCancelable(false)
                        .setMessage(message)
                        .show();
            }
        });
    }

    public static void openAppSettings(Context context) {
        Intent appIntent = new Intent();
        appIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appIntent.addCategory(Intent.CATEGORY_DEFAULT);
        appIntent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK allows starting from a non-activity context, and NO_HISTORY plus
        // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the recents
        // list.
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(appIntent);
    }

    protected static String buildDeniedMessage(String[] deniedPermissions) {
        if (deniedPermissions == null || deniedPermissions.length < 0)
            return null;

        // The set removes duplicate groups, so READ_CONTACTS and GET_ACCOUNTS both map to CONTACTS
        // and produce one label. The labels follow the set's iteration order, not the input order.
        HashSet<String> deniedPermissionGroups = new HashSet<>();
        for (String permission : deniedPermissions) {
            deniedPermissionGroups.add(PermissionUtils.toPermissionGroup(permission));
        }
        StringBuilder builder = new StringBuilder();

        for (String group: deniedPermissionGroups) {
            // Permissions that map to no listed group add no label, and only the fixed closing
            // sentence names them.
            switch (group) {
                case Manifest.permission_group.CALENDAR:
                    builder.append("日历 ");
                    break;
                case Manifest.permission_group.CAMERA:
                    builder.append("相机 ");
                    break;
                case Manifest.permission_group.CONTACTS:
                    builder.append("通讯录 ");
                    break;
                case Manifest.permission_group.LOCATION:
                    builder.append("位置 ");
                    break;
                case Manifest.permission_group.MICROPHONE:
                    builder.append("录音 ");
                    break;
                case Manifest.permission_group.PHONE:
                    builder.append("电话 ");
                    break;
                case Manifest.permission_group.SENSORS:
                    builder.append("传感器 ");
                    break;
                case Manifest.permission_group.SMS:
                    builder.append("短信 ");
                    break;
                case Manifest.permission_group.STORAGE:
                    builder.append("存储 ");
                    break;
            }
        }
        builder.append("权限申请被拒绝，请到 “应用信息 -> 权限” 中授予！");
        return builder.toString();
    }
}
