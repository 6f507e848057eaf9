/*
 * Keeps the app's status-bar notifications, each identified by a "type,hashKey" string key that
 * maps to a reusable builder holder and an integer notification id. The id is also written to
 * NotificationIdCache, so a later process can still cancel notifications posted by an earlier one.
 * Each public show method builds an Intent to StartActivity with a "notify" extra, calls
 * buildNotification (which creates the holder and id the first time a key is seen), adjusts sound,
 * vibration or LED, and then posts through showNotify or showNotifyInternal. Those find the key by
 * matching the Notification back to the holder that built it. init must run first: until it does,
 * the posting and cancelling methods log an error and return. On Android O and later, every notify
 * and cancel call uses a fixed tag together with the id.
 */
package com.selnotec.main.objmgr;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.StartActivity;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.chatMsg.segment.MentionParser;
import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.NotificationIdCache;
import com.selnotec.main.misc.AlertHelper;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ChatTextUtil;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.IntentDeleteReceiver;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatSession;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.push.NotificationChannels;
import com.selnotec.main.widget.NotificationRemoteViews;
import com.selnotec.main.widget.ProgressNotification;

import java.util.LinkedList;
import java.util.List;

/**
 * 通知状态栏的管理器。
 * 通知ID同时保存到本地，以便重启后仍可取消旧的状态栏通知。
 */
public class NotifyManager {

    /**
     * Stays null until init runs; init also uses this null check so that it initializes only once.
     */
    private static NotificationManager notificationManager = null;
    //上一个通知ID
    private static int notifyId;
    //通知表
    private static HashList<String, NotifyHolder> holderTable;
    //关键字-通知ID映射表
    private static HashList<String, Integer> idTable;

    /**
     * On O and later this tag is passed with the id on every notify and cancel, so a cancel must
     * use the same tag-and-id pair to reach the posted entry.
     */
    private static final String ownerTag = "com.selnotec.main.objmgr.d";

    //初始化
    public static void init(Context context) {
        // Only the first call does any work; later calls return without touching the tables.
        if (notificationManager == null) {
            AppLogger.logInfo("notification", "CCNotificationMgrNew,initNotification. UseSPFlag=true");

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            holderTable = new HashList<String, NotifyHolder>();
            idTable = new HashList<String, Integer>();
            // Ids restart from 1 in each process, so they could collide with ids still showing
            // from an earlier run. The cancel-all call below removes every notification and clears
            // the persisted cache before any new id is handed out.
            notifyId = 0;
            cancelMatchingNotifies(context, null);
        }
    }

    //递增生成通知ID
    private static int nextNotifyId() {
        // Wraps from MAX_VALUE straight to 1, because the reset to 0 is followed by the increment.
        // Ids therefore stay positive and never clash with the -1 used for "not found".
        if (notifyId == Integer.MAX_VALUE) {
            notifyId = 0;
        }
        notifyId++;
        return notifyId;
    }

    /**
     * Type 1 with hash "abc" gives "1,abc"; a null or empty hash gives "7,null". Silent companion
     * keys pass the "noShock" suffix as the hash, as in "3,noShock".
     */
    private static String buildKey(int notificationType, String hashKey) {
        return notificationType + "," + (TextUtils.isEmpty(hashKey) ? "null" : hashKey);
    }

    /**
     * Parses the text before the first comma, so "12,xyz" gives 12. A key with no comma, or a
     * non-numeric prefix, gives -1; filters receive that -1 as the type.
     */
    private static int parseTypeFromKey(String key) {
        if (TextUtils.isEmpty(key) || !key.contains(",")) {
            return -1;
        }
        String typeStr = key.substring(0, key.indexOf(","));
        try {
            return Integer.parseInt(typeStr);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 清除推送通知及其提示
     */
    public static void clearPushNotify(Context context) {
        // Types 8 and 2 with a null hash are the two keys showPushMessage uses, for voice pushes
        // and other pushes.
        cancelSingleNotify(context, 8, null);
        cancelSingleNotify(context, 2, null);
        // The context must be a CoService, otherwise this cast throws ClassCastException.
        CoService cs = (CoService) context;
        if (cs.getPushManager() != null) {
            cs.getPushManager().clearTargets();
        }
        AppLogger.logInfo("CCNotificationMgrNew, cleanPushNotify,clear notify msg hint");
    }

    // 获取或创建通知持有者
    private static synchronized NotifyHolder getOrCreateHolder(CoService cs, String key) {
        // Returns null before init; buildNotification then returns null and nothing is posted.
        if (NotifyManager.holderTable == null)
            return null;

        NotifyHolder holder = holderTable.get(key);
        // A key ending in the silent suffix, such as "7,noShock", makes the holder use the
        // status-bar channel instead of the new-message channel.
        boolean silent = key.endsWith(KEY_NOTIFICATION_SILENT_FLAG);
        // True for keys whose text begins with the character 3, such as "3,null" and "3,noShock".
        boolean statusBar = key.startsWith(String.valueOf(3));
        // A key gets a holder and an id only once. Later builds for the same key reuse both, so
        // posting again with the same id replaces the existing status-bar entry.
        if (holder == null) {
            holder = new NotifyHolder(cs, silent, statusBar);
            holderTable.putLast(key, holder);

            int id = nextNotifyId();
            idTable.putLast(key, id);
            NotificationIdCache.putId(cs, key, id);

            AppLogger.logInfo("notification",
                    "CCNotificationMgrNew generateNotificationHolder key=" + key + ", id=" + id);
        }
        return holder;
    }

    /**
     * Returns the last Notification built for this type and hash. Returns null if that key has
     * never been built or has been cancelled since.
     */
    public static Notification getNotification(int notificationType, String hashKey) {
        String key = buildKey(notificationType, hashKey);
        NotifyHolder holder = holderTable.get(key);
        return holder == null ? null : holder.notification;
    }

    // 根据关键字获取通知ID
    private static int getNotifyId(String key) {
        // Returns -1 when the tables are not initialized, the key is null or empty, or the key has
        // no id.
        if (idTable == null || TextUtils.isEmpty(key))
            return -1;

        return idTable.containsKey(key) ? idTable.get(key) : -1;
    }

    /**
     * Posts notify under the id of the key whose holder built it. When recoverFlag is true, the
     * old entry for that id and the entry for clearKey are cancelled first. The notification is
     * then reposted instead of being updated in place.
     */
    private static synchronized void showNotifyInternal(Notification notify, boolean recoverFlag, String clearKey) {
        // Logs the caller's stack trace on every call, at fatal level.
        AppLogger.logFatal("debugTest", "CCNotificationMgrNew,showNotify, " + AppLogger.getCallerStackTrace());
        if (holderTable == null || notificationManager == null || notify == null) {
            AppLogger.logError("errorPoint", "CCNotificationMgrNew, showNotify, not init. table="
                    + holderTable + ", notifyMgr=" + notificationManager + ", notify=" + notify);
            return;
        }

        String key = null;
        // The match uses NotifyHolder.equals against the holder's most recently built
        // Notification. The argument must therefore be the object buildNotification returned for
        // that key, with no later build for the same key in between.
        for (int ii = 0; ii < holderTable.size(); ++ii) {
            NotifyHolder holder = holderTable.getAt(ii);
            if (holder.equals(notify)) {
                key = holderTable.keyAt(ii);
                break;
            }
        }

        // clearId is computed here but is used only inside the recoverFlag branch. With
        // recoverFlag false the companion entry stays on screen.
        int clearId = clearKey != null ? getNotifyId(clearKey) : -1;
        int id = getNotifyId(key);
        // No holder built this notification, so there is no id to post it under and the call does
        // nothing.
        if (id == -1)
            return;

        try {
            // Example: showUpdateAvailable passes the key "7,null" with the companion "7,noShock".
            // The update prompt is reposted and the ongoing download entry is removed.
            if (recoverFlag) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.cancel(ownerTag, id);
                    if (clearId != -1) {
                        notificationManager.cancel(ownerTag, clearId);
                    }
                } else {
                    notificationManager.cancel(id);
                    if (clearId != -1) {
                        notificationManager.cancel(clearId);
                    }
                }
            }
            // The same tag-or-no-tag choice as the cancels above, so a later cancel finds this
            // entry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.notify(ownerTag, id, notify);
            } else {
                notificationManager.notify(id, notify);
            }
        } catch (Exception e) {
            AppLogger.logError("CCNotificationMgrNew showNotify have Exception");
            e.printStackTrace();
        }

    }

    /**
     * No companion key is given; with recoverFlag true only this notification's own previous entry
     * is cancelled before it is posted.
     */
    public static synchronized void showNotify(Notification notify, boolean recoverFlag) {
        showNotifyInternal(notify, recoverFlag, null);
    }

    /**
     * Cancels the key "type,null"; per-hash keys of the same type are not touched.
     */
    public static void cancelNotify(Context context, int notificationType) {
        cancelSingleNotify(context, notificationType, null);
    }

    public static void cancelSingleNotify(Context context, int notificationType, String hashKey) {
        if (holderTable == null || notificationManager == null) {
            AppLogger.logError("errorPoint", "CCNotificationMgrNew, cancelNotify, not init. table="
                    + holderTable + ", notifyMgr=" + notificationManager
                    + ", type=" + notificationType + ", extra=" + hashKey);
            return;
        }

        String key = buildKey(notificationType, hashKey);
        Integer cacheId = null;
        // Cancels the in-memory id and drops the key from both tables, so the next show for this
        // key gets a fresh holder, builder and id.
        if (idTable.containsKey(key)) {
            cacheId = idTable.get(key);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.cancel(ownerTag, cacheId);
                } else {
                    notificationManager.cancel(cacheId);
                }
            } catch (Exception e) {
            }
            holderTable.remove(key);
            idTable.remove(key);
        }

        // The persisted id is cancelled even when the key was found in memory. This reaches
        // notifications posted by an earlier process whose ids were never loaded into idTable.
        Integer spId = NotificationIdCache.getId(context, key);
        if (spId != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.cancel(ownerTag, spId);
                } else {
                    notificationManager.cancel(spId);
                }
            } catch (Exception e) {
            }
        }

        // Logs only when at least one of the two lookups found an id.
        if (cacheId != null || spId != null) {
            AppLogger.logInfo("notification",
                    "CCNotificationMgrNew cancelSingleNotify key=" + key + ", cacheID=" + cacheId + ", spID=" + spId);
        }
    }

    /**
     * A null filter cancels everything; otherwise only keys for which filter.matches returns true
     * are cancelled, both in memory and in the persisted cache.
     */
    public static void cancelMatchingNotifies(Context context, NotifyFilter filter) {
        if (holderTable == null || notificationManager == null) {
            AppLogger.logError("errorPoint", "CCNotificationMgrNew, cancelAllNotify, not init. table="
                    + holderTable + ", notifyMgr=" + notificationManager);
            return;
        }

        String resultSb = "tableSize=" + holderTable.size() + ", SPStoreFlag=" + true;

        // With no filter, all holders are dropped and cancelAll removes every notification this
        // app has posted, whether or not its id is known.
        if (filter == null) {
            holderTable.clear();
            try {
                notificationManager.cancelAll();
            } catch (Exception e) {
                AppLogger.logError("CCNotificationMgrNew cancelAll have Exception");
                e.printStackTrace();
            }
        } else {
            String key;
            int type;
            // Walks backwards so that removeAt does not shift indexes that have not been visited
            // yet.
            for (int ii = holderTable.size() - 1; ii >= 0; --ii) {
                key = holderTable.keyAt(ii);
                type = parseTypeFromKey(key);
                if (filter.matches(key, type)) {
                    // A matching key with no id is skipped, and its holder stays in the table.
                    Integer id = idTable.get(key);
                    if (id == null)
                        continue;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notificationManager.cancel(ownerTag, id);
                        } else {
                            notificationManager.cancel(id);
                        }
                    } catch (Exception ignore) {
                    }
                    holderTable.removeAt(ii);
                }
            }
        }

        // The persisted map is scanned as well, so matching ids left by an earlier run are also
        // cancelled.
        HashList<String, Integer> persistedIds = NotificationIdCache.getIdMap(context);
        List<String> toDelkey = new LinkedList<>();
        int spSize = 0;
        if (persistedIds != null) {
            spSize = persistedIds.size();
            for (int ii = 0; ii < spSize; ++ii) {
                String k = persistedIds.keyAt(ii);
                int type = parseTypeFromKey(k);
                // A null filter matches every persisted key.
                boolean flag = filter == null || filter.matches(k, type);
                if (!flag)
                    continue;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationManager.cancel(ownerTag, persistedIds.getAt(ii));
                    } else {
                        notificationManager.cancel(persistedIds.getAt(ii));
                    }
                } catch (Exception ignore) {
                }
                toDelkey.add(k);
            }
        }
        // Without a filter the whole cache is wiped; with one, only the keys cancelled above are
        // removed from it.
        if (filter == null) {
            NotificationIdCache.clear(context);
        } else {
            NotificationIdCache.removeIds(context, toDelkey);
        }
        resultSb += ", spSize=" + spSize + ", spDelSize=" + toDelkey.size();

        String resultStr = resultSb;
        AppLogger.logInfo("notification",
                "CCNotificationMgrNew cancelNotify, lser=" + filter + ", " + resultStr);
    }

    /**
     * Builds the standard content model that buildNotification turns into title, text and icons.
     * Callers pass a seconds value, mostly from TimeUtil.getElapsedSeconds.
     */
    private static NotificationRemoteViews buildNotifyViews(CoService cs, int largeIconId, int smallIconId, String title, String content, int time) {
        return NotificationRemoteViews.newBuilder(cs)
                .setIconRes(largeIconId)
                .setSmallIconRes(smallIconId)
                .setTitle(title)
                .setContent(content)
                .setTime(time)
                .build();
    }

    /**
     * A progress view starting at 0; buildNotification sets it as custom content because it is not
     * a NotificationRemoteViews.
     */
    private static ProgressNotification buildEmptyViews(CoService cs) {
        return ProgressNotification.newBuilder(cs)
                .setProgress(0)
                .build();
    }

    private static Notification buildNotification(CoService cs, String key, int largeIconId, String ticker, int notificationFlag, Intent notifyIntent, RemoteViews remoteViews) {
        // The holder's builder is shared by every build for this key, so values set on an earlier
        // call carry over unless they are set again.
        NotifyHolder holder = getOrCreateHolder(cs, key);
        if (holder == null) {
            return null;
        }

        NotificationCompat.Builder builder = holder.builder;
        builder.setTicker(ticker);
        builder.setWhen(TimeUtil.updateElapsedMillis());

        // If a holder exists without an id entry, a new id is assigned and persisted here, so the
        // PendingIntent and later posting always have an id.
        Integer id = idTable.get(key);
        if (id == null) {
            id = nextNotifyId();
            idTable.putLast(key, id);
            NotificationIdCache.putId(cs, key, id);
        }

        PendingIntent pendingIntent;
        try {
            // The id is used as the request code, so each key gets its own PendingIntent.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing intent with the same code. If
            // creation fails, null is returned and nothing is posted.
            pendingIntent = PendingIntent.getActivity(cs, id, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            return null;
        }
        builder.setContentIntent(pendingIntent);

        // Default small icon, used when the views carry no small icon of their own.
        int smallId = R.drawable.ic_launcher;
        // Plain views only feed the standard title and text fields. Any other RemoteViews, such as
        // the progress view, or null, is set as custom content.
        if (remoteViews != null && remoteViews instanceof NotificationRemoteViews) {
            NotificationRemoteViews pv = (NotificationRemoteViews) remoteViews;
            builder.setContentTitle(pv.getTitle());
            builder.setContentText(pv.getContent());
            smallId = pv.getSmallIconRes();
        } else {
            builder.setContent(remoteViews);
        }

        builder.setSmallIcon(smallId);
        // The large icon is set only once per holder. Later builds keep the builder's first large
        // icon even if they pass a different one, for example a different avatar for a later
        // message on the same key.
        if (!holder.shown) {
            Bitmap largeIcon = null;
            if (remoteViews != null && remoteViews instanceof NotificationRemoteViews) {
                // The view's own bitmap is preferred; the resource is decoded only if the view
                // gives none. If both are null, shown stays false and the next build tries again.
                largeIcon = ((NotificationRemoteViews) remoteViews).toBitmap();
            }

            if (largeIcon == null) {
                largeIcon = BitmapFactory.decodeResource(cs.getResources(), largeIconId);
            }

            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
                holder.shown = true;
            }
        }

        // If the builder throws a NullPointerException, holder.build returns the previously built
        // notification, or null if there is none.
        Notification notification = holder.build();
        if (notification == null) {
            return null;
        }
        // Replaces the whole flags field with the caller's value, overwriting any flags the
        // builder set.
        notification.flags = notificationFlag;
        return notification;
    }

    /**
     * Looks up the chat target for the key and returns its label. Labels of type-2 targets longer
     * than 10 characters are cut to 10 characters followed by "...", so a 14-character label
     * becomes 13 characters. A null service or an empty key gives "".
     */
    private static String getDisplayName(CoService cs, String key) {
        if (cs == null || TextUtils.isEmpty(key))
            return "";

        String label = null;
        ChatTarget target = cs.getObjectManager().getObjectByKey(key);
        label = target.getLabel();
        if (label.length() > 10 && target.getType() == 2) {
            label = label.substring(0, 10) + "...";
        }
        return label;
    }

    /**
     * Green light, on for 200 ms and off for 1000 ms. Callers also set FLAG_SHOW_LIGHTS through
     * their flags.
     */
    private static void applyLed(Notification notification) {
        if (notification != null) {
            //通知灯
            notification.ledARGB = Color.GREEN;
            // 信号闪灯时间
            notification.ledOnMS = 200;
            // 信号闪灯间隔时间
            notification.ledOffMS = 1000;
        }
    }

    /**
     * Builds an android.resource URI from the package name and the raw id. Passing a null
     * notification skips the sound, and callers rely on that to leave the sound unset.
     */
    private static void applySound(CoService cs, Notification notification, final int rawId) {
        if (notification != null)
            notification.sound = Uri.parse("android.resource://" + cs.getPackageName() + "/" + rawId);
    }

    /**
     * Each of the count pulses is a 500 ms pause followed by duration ms of vibration. Duration
     * 200 with count 1 gives {500, 200}; count 20 gives a 40-entry array. A count of zero or less
     * gives {0}, which turns vibration off. A null notification is left untouched.
     */
    private static void applyVibrate(Notification notification, final int duration, int count) {
        // 定义震动
        if (notification != null) {
            if (count <= 0) {
                notification.vibrate = new long[]{0L};
                return;
            }

            long[] periods = new long[count * 2];
            for (int ii = 0; ii < periods.length; ii += 2) {
                periods[ii] = 500;
                periods[ii + 1] = duration;
            }
            notification.vibrate = periods;
        }
    }

    // 静默通知的关键字后缀
    private static final String KEY_NOTIFICATION_SILENT_FLAG = "noShock";

    /**
     * 提示有新的应用更新
     */
    public static void showUpdateAvailable(CoService cs, String path) {
        // Shares the key "7,null" with the other update prompts, so each one replaces the
        // previous. The silent download entry "7,noShock" is cleared when this is posted.
        String key = buildKey(7, null);
        Intent itt = new Intent();
        Bundle dd = new Bundle();
        dd.putInt("notify", 7);
        // The download path travels with the intent extras to StartActivity.
        dd.putString("path", path);
        itt.setClass(cs, StartActivity.class);
        itt.putExtras(dd);
        Notification notification = NotifyManager.buildNotification(cs, key, R.drawable.ic_launcher,
                cs.getResources().getString(R.string.find_new_cc), Notification.FLAG_AUTO_CANCEL, itt,
                NotifyManager.buildNotifyViews(cs, R.drawable.ic_launcher, R.drawable.ic_launcher,
                        cs.getResources().getString(R.string.find_new_cc),
                        cs.getResources().getString(R.string.please_click_to_update),
                        TimeUtil.getElapsedSeconds()));
        NotifyManager.showNotifyInternal(notification, true, buildKey(7, KEY_NOTIFICATION_SILENT_FLAG));
    }

    /**
     * 提示是否下载新应用
     */
    public static void showDownloadUpdate(CoService cs) {
        // Same key and cleanup as the update prompt, with no path extra.
        String key = buildKey(7, null);
        Bundle dd = new Bundle();
        dd.putInt("notify", 7);
        Intent itt = new Intent();
        itt.setClass(cs, StartActivity.class);
        itt.putExtras(dd);
        Notification notification = NotifyManager.buildNotification(cs, key, R.drawable.ic_launcher,
                cs.getResources().getString(R.string.find_new_cc), Notification.FLAG_AUTO_CANCEL, itt,
                NotifyManager.buildNotifyViews(cs, R.drawable.ic_launcher, R.drawable.ic_launcher,
                        cs.getResources().getString(R.string.find_new_cc),
                        cs.getResources().getString(R.string.please_click_to_download_update),
                        TimeUtil.getElapsedSeconds()));
        NotifyManager.showNotifyInternal(notification, true, buildKey(7, KEY_NOTIFICATION_SILENT_FLAG));
    }

    public static void showDownloadFailed(CoService cs) {
        // Same key as the other update prompts; only the texts differ.
        String key = buildKey(7, null);
        Bundle dd = new Bundle();
        dd.putInt("notify", 7);
        Intent itt = new Intent();
        itt.setClass(cs, StartActivity.class);
        itt.putExtras(dd);
        Notification notification = NotifyManager.buildNotification(cs, key, R.drawable.ic_launcher,
                cs.getResources().getString(R.string.download_update_fail), Notification.FLAG_AUTO_CANCEL, itt,
                NotifyManager.buildNotifyViews(cs, R.drawable.ic_launcher, R.drawable.ic_launcher,
                        cs.getResources().getString(R.string.download_update_fail),
                        cs.getResources().getString(R.string.new_version_fail_to_download_please_check),
                        TimeUtil.getElapsedSeconds()));
        NotifyManager.showNotifyInternal(notification, true, buildKey(7, KEY_NOTIFICATION_SILENT_FLAG));
    }

    /**
     * Ongoing, non-clearable progress entry on the silent key "7,noShock". Posting it cancels the
     * "7,null" prompt. The built notification, which may be null, is returned so the caller can
     * keep the progress view updated.
     */
    @Nullable
    public static Notification buildDownloadingNotify(CoService cs) {
        String key = buildKey(7, KEY_NOTIFICATION_SILENT_FLAG);
        Intent itt = new Intent();
        itt.setClass(cs, StartActivity.class);

        ProgressNotification views = NotifyManager.buildEmptyViews(cs);
        Notification notification = NotifyManager.buildNotification(cs, key, R.drawable.ic_launcher,
                cs.getResources().getString(R.string.downloading_update), Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT, itt, views);
        NotifyManager.showNotifyInternal(notification, true, buildKey(7, null)); //用于显示进度

        return notification;
    }

    /**
     * 提示收到/呼出群语音的状态
     */
    public static void showConferenceVoice(CoService cs, String hashKey, int type) {
        // Type 1 selects the incoming text; 0 and any other value select the outgoing text.
        // rtv_type 1 is passed on.
        int resId;
        if (type == 0) {
            resId = R.string.rtv_out_conference_voice;
        } else if (type == 1) {
            resId = R.string.rtv_in_conference_voice;
        } else {
            resId = R.string.rtv_out_conference_voice;
        }

        showRealtimeVoiceNotify(cs, hashKey, 1, type, resId);
    }

    /**
     * 显示实时语音的状态
     */
    public static void showRealtimeVoice(CoService cs, String hashKey, int type) {
        // Same type-to-text rule as showConferenceVoice, with rtv_type 0.
        int resId;
        if (type == 0) {
            resId = R.string.rtv_out_realtime_voice;
        } else if (type == 1) {
            resId = R.string.rtv_in_realtime_voice;
        } else {
            resId = R.string.rtv_out_realtime_voice;
        }

        showRealtimeVoiceNotify(cs, hashKey, 0, type, resId);
    }

    /**
     * Uses the key "3,null", which showIncomingCall also uses, so a ringing call and a voice state
     * replace each other. Because recoverFlag is false, the same id is updated in place and
     * "3,noShock" is not cleared.
     */
    private static void showRealtimeVoiceNotify(CoService cs, String hashKey, int rtvType, int state, int resId) {
        String key = buildKey(3, null);
        Bundle dd = new Bundle();
        dd.putInt("notify", 3);
        dd.putString("hashkey", hashKey);
        dd.putInt("rtv_type", rtvType);
        dd.putInt("rtv_state", state);
        Intent itt = new Intent();
        itt.setClass(cs, StartActivity.class);
        itt.putExtras(dd);
        String info = cs.getResources().getString(resId);
        Notification notification = NotifyManager.buildNotification(cs, key, R.drawable.ic_launcher,
                info, Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT, itt,
                NotifyManager.buildNotifyViews(cs, R.drawable.ic_launcher,
                        R.drawable.phone_out, NotifyManager.getDisplayName(cs, hashKey), info, TimeUtil.getElapsedSeconds()));

        // Twenty pulses of a 500 ms pause plus 500 ms vibration. applyVibrate ignores a null
        // notification, so there is no null check before this call.
        applyVibrate(notification, 500, 20);
        NotifyManager.showNotifyInternal(notification, false, buildKey(3, KEY_NOTIFICATION_SILENT_FLAG));
    }

    /**
     * 通话期间的状态栏提示
     */
    public static void showRealtimeRunning(CoService cs, String hashKey, String name, int rtvType) {
        // Uses the silent key, so on O and later the holder is on the status-bar channel, separate
        // from the "3,null" ringing entry.
        String key = buildKey(3, KEY_NOTIFICATION_SILENT_FLAG);
        Bundle dd = new Bundle();
        dd.putInt("notify", 3);
        dd.putString("hashkey", hashKey);
        dd.putInt("rtv_type", rtvType);
        dd.putInt("rtv_state", 2);
        Intent itt = new Intent();
        itt.setClass(cs, StartActivity.class);
        itt.putExtras(dd);
        int resId;
        // rtvType 1 selects the conference text, 2 the video call text, and 0 or anything else the
        // voice text.
        switch (rtvType) {
            case 1:
                resId = R.string.rtv_conference_running_on;
                break;

            case 2:
                resId = R.string.video_call;
                break;

            case 0:
            default:
                resId = R.string.rtv_is_running_on;
        }

        // A non-empty name is appended in parentheses, so name "A" gives the text followed by
        // "(A)".
        String nameStr = TextUtils.isEmpty(name) ? "" : "(" + name + ")";
        String info = cs.getResources().getString(resId) + nameStr;

        NotificationRemoteViews views = NotifyManager.buildNotifyViews(cs, R.drawable.ic_launcher,
                R.drawable.phone_in, NotifyManager.getDisplayName(cs, hashKey), info, TimeUtil.getElapsedSeconds());
        Notification notification = NotifyManager.buildNotification(cs, key, R.drawable.ic_launcher,
                cs.getResources().getString(R.string.rtv_is_running_on),
                Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT, itt, views);

        // Turns off vibration and clears the sound for this ongoing entry.
        notification.vibrate = new long[]{0L};
        notification.sound = null;
        // recoverFlag false updates the existing running entry in place without cancelling it
        // first.
        NotifyManager.showNotify(notification, false);
    }

    /**
     * 显示视频通话的状态
     */
    public static void showVideoCall(CoService cs, String hashKey, int type) {
        // Same type-to-text rule as the voice variants, with rtv_type 2.
        int resId;
        if (type == 0) {
            resId = R.string.video_call_out_hint;
        } else if (type == 1) {
            resId = R.string.video_call_in_hint;
        } else {
            resId = R.string.video_call_out_hint;
        }

        showRealtimeVoiceNotify(cs, hashKey, 2, type, resId);
    }

    /**
     * 根据是否显示具体内容的Flag处理后可以直接使用的PUSH信息显示
     */
    public static void showMessagePush(CoService cs, String msg, int cnt) {
        // Pushes are shown only when CoService.isReady() returns true; otherwise the call logs and
        // returns.
        if (!CoService.isReady()) {
            AppLogger.logError("CCNotificationMgrNew 登录状态,不显示推送");
            return;
        }

        boolean vibrate = cs.getBackgroundManager().getSettings().msgVibrate;
        boolean sound = true;
        // The first character is a sound flag that is stripped off: "1hello" gives sound on and
        // the text "hello", "0hello" gives sound off. A null or empty message keeps sound on and
        // is passed on unchanged.
        if (msg != null && msg.length() > 0) {
            sound = msg.charAt(0) == '1';
            msg = msg.substring(1);
        }
        showPushMessage(cs, msg, vibrate, sound, cnt);
    }

    /**
     * 显示已经合并的消息的情况
     */
    public static void showMergedMessagesAlert(CoService cs, String hashKey, int sessionCnt, int msgCnt, boolean notifyVibrate) {
        // Every merged alert shares the key "10,null". With at most one session the intent carries
        // notify 1 and the hash key; with more, it carries only notify 2.
        String key = buildKey(10, null);
        Intent itt = new Intent();
        Bundle dd = new Bundle();
        itt.setClass(cs, StartActivity.class);
        if (sessionCnt <= 1) {
            dd.putInt("notify", 1);
            dd.putString("hashkey", hashKey);
        } else {
            dd.putInt("notify", 2);
        }

        itt.putExtras(dd);

        String tip = sessionCnt <= 1
                ? String.format(cs.getResources().getString(R.string.merged_msg_single_format), msgCnt)
                : String.format(cs.getResources().getString(R.string.merged_msg_multi_format), sessionCnt, msgCnt);
        Notification notification = NotifyManager.buildNotification(cs, key, R.drawable.ic_launcher, tip,
                Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS, itt,
                NotifyManager.buildNotifyViews(cs, R.drawable.ic_launcher, R.drawable.ic_launcher,
                        cs.getResources().getString(R.string.app_name), tip, TimeUtil.getElapsedSeconds()));

        // notifyVibrate controls both the sound and the single 200 ms vibration pulse; when false,
        // the silent raw sound and {0} are applied.
        NotifyManager.applySound(cs, notification, notifyVibrate ? R.raw.msg_sound : R.raw.silent);
        NotifyManager.applyVibrate(notification, 200, notifyVibrate ? 1 : 0);
        if (notification == null) {
            return;
        }

        // buildNotification has already assigned an id for this key, so the delete intent refers
        // to the same id the notification is posted under.
        notification.deleteIntent = IntentDeleteReceiver.createCancelIntent(cs, NotifyManager.getNotifyId(key));
        AlertHelper.updateBadgeNumber(cs, msgCnt, notification, msgCnt);
        // 显示Notification
        NotifyManager.showNotify(notification, true);
    }

    /**
     * 显示收到新消息的情况
     */
    public static void showIncomingMessage(CoService cs, String hashKey, String content, String label, boolean vibrate, boolean sound) {
        // Only handler state 0 shows the message; any other state logs and returns.
        boolean flag = cs.getHandlerRegistry().getCurrentState() == 0;
        if (!flag) {
            AppLogger.logError("CCNotificationMgrNew 登录状态,不显示推送");
            return;
        }

        int type = ChatTarget.parseType(hashKey);
        // The per-target count feeds the "[n条]" prefix, and the total count feeds the badge.
        int cnt = cs.getPushManager().getTargetCount(hashKey);//个人的push
        int totalCnt = cs.getPushManager().getTotalCount();//全部的push
        boolean showMessage = cs.getBackgroundManager().getSettings().displayMsgDetail;//是否显示消息内容

        String key = buildKey(1, hashKey);
        Bundle dd = new Bundle();
        dd.putInt("notify", 1);
        dd.putString("hashkey", hashKey);
        Intent itt = new Intent();
        itt.setClass(cs, StartActivity.class);
        itt.putExtras(dd);
        int resId = R.drawable.ic_launcher;
        switch (type) {
            case 1:
                resId = R.drawable.head_norgroup;
                break;

            case 2:
                resId = R.drawable.head_disgroup;
                break;

            case 3:
                resId = R.drawable.head_cogroup;
                break;
        }

        // Content is cut to its first 100 characters before the count prefix is added.
        if (content.length() > 100) {
            content = content.substring(0, 100);
        }

        if (type == 2 && label.length() > 10) {
            label = label.substring(0, 10) + "...";
        }

        String cntStr = "";
        // A count of 5 gives "[5条] " and 150 gives "[99+] "; a count of 0 or 1 adds nothing.
        if (cnt > 1)
            cntStr = "[" + (cnt > 99 ? "99+" : cnt + "条") + "] ";

        content = cntStr + content;
        // With message details off, both the view text and the ticker show the generic new-message
        // string instead of the content.
        NotificationRemoteViews views = NotifyManager.buildNotifyViews(cs, resId,
                R.drawable.ic_launcher, label,
                showMessage ? content : cs.getResources().getString(R.string.receive_new_msg),
                TimeUtil.getElapsedSeconds());

        String tip = showMessage ? content : cs.getResources().getString(R.string.receive_new_msg);
        Notification notification = NotifyManager.buildNotification(cs, key, R.drawable.ic_launcher, tip,
                Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS, itt, views);

        NotifyManager.applyLed(notification);
        // The sound flag picks between the message sound and the silent raw resource; the vibrate
        // flag picks one 200 ms pulse or none.
        NotifyManager.applySound(cs, notification, sound ? R.raw.msg_sound : R.raw.silent);
        NotifyManager.applyVibrate(notification, 200, vibrate ? 1 : 0);
        if (notification == null) {
            return;
        }

        // The delete intent carries the id, the hash key and the current seconds value.
        notification.deleteIntent = IntentDeleteReceiver.createDeleteIntent(cs, NotifyManager.getNotifyId(key), hashKey, TimeUtil.getElapsedSeconds());
        AlertHelper.updateBadgeNumber(cs, totalCnt, notification, totalCnt);
        // 显示Notification
        NotifyManager.showNotify(notification, true);
    }

    /**
     * 显示收到实时语音的来电
     */
    public static void showIncomingCall(CoService cs, String hashKey, String notification, String user, boolean vibrate, boolean sound) {
        // Shares the key "3,null" with the realtime voice state notices.
        String key = buildKey(3, null);
        // 定义跳转
        Bundle dd = new Bundle();
        dd.putInt("notify", 3);
        dd.putString("hashkey", hashKey);

        int id = ChatTarget.parseId(hashKey);
        // A parsed id of 23 gives rtv_type 1; any other id gives 0.
        int rtvType = id == 23 ? 1 : 0;
        dd.putInt("rtv_type", rtvType);
        dd.putInt("rtv_state", 1);
        Intent itt = new Intent();
        itt.setClass(cs, StartActivity.class);
        itt.putExtras(dd);
        Notification n = NotifyManager.buildNotification(cs, key, R.drawable.ic_launcher, notification,
                Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT, itt,
                NotifyManager.buildNotifyViews(cs, R.drawable.ic_launcher,
                        R.drawable.phone_out, user, notification, TimeUtil.getElapsedSeconds()));

        // Passing null when the flag is off skips the ringtone or vibration, leaving the builder
        // defaults.
        NotifyManager.applySound(cs, sound ? n : null, R.raw.alert_ring);
        NotifyManager.applyVibrate(vibrate ? n : null, 500, 20);
        // recoverFlag true cancels the existing "3,null" entry and the silent running entry
        // "3,noShock" before the ringing notice is posted.
        NotifyManager.showNotifyInternal(n, true, buildKey(3, KEY_NOTIFICATION_SILENT_FLAG));
    }

    /**
     * 显示收到新消息
     */
    public static void showChatMessageAuto(CoService cs, ChatSession session, final ChatMessage m) {
        // The message is fresh when its timestamp is at or after the session's unread peak. A null
        // message counts as not fresh, so showChatMessage falls back to the draft text and never
        // reads the message.
        boolean freshMsg = m != null && m.getTimestamp() >= session.getUnreadPeak();
        NotifyManager.showChatMessage(cs, session, m, freshMsg);
    }

    /**
     * 显示收到发送失败的消息
     */
    public static void showSendFailures(CoService cs, ChatTarget cc) {
        // 定义跳转
        Bundle dd = new Bundle();
        // One entry per target under type 13, so failures in different chats do not replace each
        // other. Tapping it opens the chat through notify 1.
        dd.putInt("notify", 1);
        dd.putString("hashkey", cc.getHashKey());
        Intent itt = new Intent();
        itt.setClass(cs, StartActivity.class);
        itt.putExtras(dd);

        // Cases 4 and default both fall back to the launcher icon.
        int resId;
        switch (cc.getType()) {
            case 1:
                resId = R.drawable.head_norgroup;
                break;
            case 2:
                resId = R.drawable.head_disgroup;
                break;
            case 3:
                resId = R.drawable.head_cogroup;
                break;
            case 4:
                resId = R.drawable.ic_launcher;
                break;

            default:
                resId = R.drawable.ic_launcher;
        }

        // An empty label falls back to the stranger text.
        String label = cc.getLabel();
        if (TextUtils.isEmpty(label)) {
            label = cs.getString(R.string.stranger);
        }
        NotificationRemoteViews views = NotifyManager.buildNotifyViews(cs, resId, R.drawable.ic_launcher,
                label, cs.getString(R.string.there_are_some_send_fail_messages),
                TimeUtil.getElapsedSeconds());
        Notification notification = NotifyManager.buildNotification(cs, buildKey(13, cc.getHashKey()),
                R.drawable.ic_launcher, cs.getString(R.string.there_are_some_send_fail_messages),
                Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS, itt, views);

        NotifyManager.applyLed(notification);
        NotifyManager.showNotify(notification, true);
    }

    /**
     * 显示收到新消息（根据标记）
     */
    public static void showChatMessageWithFlag(CoService cs, ChatSession session, final ChatMessage m) {
        // Works like showChatMessage, with freshness computed here. It also adds a "flag" extra
        // and does not strip the all-mention tag.
        int type = session.getType();
        int cnt = session.getUnreadCount();
        boolean isNew = m != null && m.getTimestamp() >= session.getUnreadPeak();

        String label = session.getLabel();
        if (TextUtils.isEmpty(label)) {
            // An unnamed type-0 session whose new message has content uses that content as the
            // label. Other unnamed sessions get one of two stranger texts, depending on whether
            // the type is 0.
            if (isNew && session.getType() == 0 && !TextUtils.isEmpty(m.getContent())) {
                label = m.getContent();
            } else if (session.getType() == 0) {
                label = cs.getResources().getString(R.string.stranger);
            } else {
                label = cs.getResources().getString(R.string.stranger_object);
            }
        }

        // prefix is the message's raw content when fresh, otherwise the draft text. It is shown
        // before the display text only for types 1 to 3.
        String prefix = null;
        if (isNew) {
            prefix = m.getContent();
        } else {
            prefix = session.getDraftText();
        }

        boolean showPre = false;
        if (type == 3 || type == 2 || type == 1) {
            showPre = true;
        }

        boolean showMessage = cs.getBackgroundManager().getSettings().displayMsgDetail;
        String key = buildKey(1, session.getHashKey());

        // 定义跳转
        Bundle dd = new Bundle();
        dd.putInt("notify", 1);
        dd.putString("hashkey", session.getHashKey());
        // Defaults to 0 when there is no message.
        dd.putInt("flag", m != null ? m.getExtraIdC() : 0);
        Intent itt = new Intent();
        itt.setClass(cs, StartActivity.class);
        itt.putExtras(dd);
        int resId = R.drawable.ic_launcher;
        switch (type) {
            case 1:
                resId = R.drawable.head_norgroup;
                break;
            case 2:
                resId = R.drawable.head_disgroup;
                break;
            case 3:
                resId = R.drawable.head_cogroup;
                break;
            case 4:
                resId = R.drawable.head_webapp_default;
                break;
            default:
                break;
        }

        // A fresh message shows its parsed display text with its own timestamp. Otherwise the
        // draft text is shown with the unread peak.
        String preStr = isNew ? m.getParsedData().getDisplayText(cs) : session.getDraftText();
        int time = isNew ? m.getTimestamp() : session.getUnreadPeak();

        if (preStr.length() > 100) {
            preStr = preStr.substring(0, 100);
        }// 发送内容缩减

        // Only type-2 labels are shortened, to 10 characters plus "...".
        if (type == 2 && label.length() > 10) {
            label = label.substring(0, 10) + "...";
        }

        String countStr = "";
        if (cnt > 1)
            countStr = "[" + (cnt > 99 ? "99+" : cnt + "条") + "] ";

        // With cnt 3, prefix "P" and text "hi" on a group, the view text is "[3条] P: hi". Without
        // a prefix it is "[3条] hi".
        NotificationRemoteViews views = NotifyManager.buildNotifyViews(cs, resId, R.drawable.ic_launcher, label,
                showMessage ? countStr + (showPre && !TextUtils.isEmpty(prefix) ? prefix + ": " : "") + preStr : cs.getResources().getString(R.string.receive_new_msg),
                time);

        // The ticker reads "[label]:prefix:text" when a prefix applies and "label:text" otherwise.
        Notification notification = NotifyManager.buildNotification(cs, key, R.drawable.ic_launcher,
                showMessage
                        ? (showPre && !TextUtils.isEmpty(prefix) ? "[" + label + "]" + ":" + prefix : label) + ":" + preStr
                        : cs.getResources().getString(R.string.receive_new_msg),
                Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS, itt, views);
        NotifyManager.applyLed(notification);
        if (notification == null) {
            return;
        }

        // The delete intent carries the time chosen above, either the message timestamp or the
        // unread peak.
        notification.deleteIntent = IntentDeleteReceiver.createDeleteIntent(cs, NotifyManager.getNotifyId(key), session.getHashKey(), time);
        AlertHelper.updateBadgeNumber(cs, session.getUnreadCount(), notification, session.getUnreadCount());
        // 显示Notification
        NotifyManager.showNotify(notification, true);
    }

    /**
     * When showFreshMessageFlag is true, m must be non-null, because its content, parsed data and
     * timestamp are read without a check.
     */
    public static void showChatMessage(CoService cs, ChatSession session, final ChatMessage m, boolean showFreshMessageFlag) {
        int type = session.getType();
        int cnt = session.getUnreadCount();

        String label = session.getLabel();
        if (TextUtils.isEmpty(label)) {
            if (showFreshMessageFlag && session.getType() == 0 && !TextUtils.isEmpty(m.getContent())) {
                label = m.getContent();
            } else if (session.getType() == 0) {
                label = cs.getResources().getString(R.string.stranger);
            } else {
                label = cs.getResources().getString(R.string.stranger_object);
            }
        }

        // The prefix comes from the message when the flag is set, otherwise from the session
        // draft.
        String prefix = showFreshMessageFlag ? m.getContent() : session.getDraftText();
        boolean showPre = (type == 3 || type == 2 || type == 1);
        boolean showMessage = cs.getBackgroundManager().getSettings().displayMsgDetail;
        String key = buildKey(1, session.getHashKey());

        // 定义跳转
        Bundle dd = new Bundle();
        dd.putInt("notify", 1);
        dd.putString("hashkey", session.getHashKey());
        Intent itt = new Intent();
        itt.setClass(cs, StartActivity.class);
        itt.putExtras(dd);
        int resId = R.drawable.ic_launcher;
        switch (type) {
            case 1:
                resId = R.drawable.head_norgroup;
                break;
            case 2:
                resId = R.drawable.head_disgroup;
                break;

            case 3:
                resId = R.drawable.head_cogroup;
                break;
            case 4:
                resId = R.drawable.head_webapp_default;
                break;
            default:
                break;
        }

        // Same choice as the prefix: the parsed display text and timestamp of the message, or the
        // draft and the unread peak.
        String preStr = showFreshMessageFlag ? m.getParsedData().getDisplayText(cs) : session.getDraftText();
        int time = showFreshMessageFlag ? m.getTimestamp() : session.getUnreadPeak();

        if (preStr.length() > 100) {
            preStr = preStr.substring(0, 100);
        } // 发送内容缩减

        // replaceAll treats the tag as a regular expression; every match is removed after the
        // 100-character cut.
        if (preStr.contains(MentionParser.ALL_MENTION_TAG)) {
            preStr = preStr.replaceAll(MentionParser.ALL_MENTION_TAG, "");
        }

        if (type == 2 && label.length() > 10) {
            label = label.substring(0, 10) + "...";
        }

        String countStr = "";
        if (cnt > 1)
            countStr = "[" + (cnt > 99 ? "99+" : cnt + "条") + "] ";

        NotificationRemoteViews views = NotifyManager.buildNotifyViews(cs, resId, R.drawable.ic_launcher, label,
                showMessage ? countStr + (showPre && !TextUtils.isEmpty(prefix) ? prefix + ": " : "") + preStr : cs.getResources().getString(R.string.receive_new_msg),
                time);

        Notification notification = NotifyManager.buildNotification(cs, key, R.drawable.ic_launcher,
                showMessage
                        ? (showPre && !TextUtils.isEmpty(prefix) ? "[" + label + "]" + ":" + prefix : label) + ":" + preStr
                        : cs.getResources().getString(R.string.receive_new_msg),
                Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS, itt, views);
        NotifyManager.applyLed(notification);
        if (notification == null) {
            return;
        }

        // The delete intent uses the id that buildNotification assigned for "1,hashKey".
        notification.deleteIntent = IntentDeleteReceiver.createDeleteIntent(cs, NotifyManager.getNotifyId(key), session.getHashKey(), time);
        AlertHelper.updateBadgeNumber(cs, session.getUnreadCount(), notification, session.getUnreadCount());
        NotifyManager.showNotify(notification, true);
    }

    /**
     * 根据是否显示具体内容的Flag处理后可以直接使用的PUSH信息显示
     */
    private static void showPushMessage(CoService cs, String msg, boolean vibrate, boolean sound, int cnt) {
        // Voice-call pushes use key "8,null" and other pushes "2,null", so each kind keeps its own
        // single entry. clearPushNotify cancels both.
        boolean content = cs.getBackgroundManager().getSettings().displayMsgDetail;
        boolean voiceMsg = ChatTextUtil.isVoiceCallMessage(msg);
        String key = buildKey(voiceMsg ? 8 : 2, null);
        Intent itt = new Intent();
        itt.setClass(cs, StartActivity.class);
        int resId = voiceMsg ? R.drawable.phone_out : R.drawable.ic_launcher;
        String tip = null;
        // A count of 3 produces the prefix string, then "3", then the postfix string; a count of 1
        // or less uses the single-message text.
        if (cnt <= 1) {
            tip = cs.getResources().getString(R.string.receive_push_msg);
        } else {
            tip = cs.getResources().getString(R.string.receive_push_msg_prefix) + cnt +
                    cs.getResources().getString(R.string.receive_push_msg_postfix);
        }

        // With message details on, the ticker and the view text show the push text; otherwise they
        // show the count tip.
        Notification notification = NotifyManager.buildNotification(cs, key, resId, content ? msg : tip,
                Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_SHOW_LIGHTS,
                itt, NotifyManager.buildNotifyViews(cs, R.drawable.ic_launcher, resId,
                        tip, content ? msg : tip, TimeUtil.getElapsedSeconds()));

        NotifyManager.applyLed(notification);
        // With sound on, voice pushes ring and others play the message sound. With sound off,
        // others get the silent resource and voice pushes keep no explicit sound.
        if (sound) {
            NotifyManager.applySound(cs, notification, voiceMsg ? R.raw.alert_ring : R.raw.msg_sound);
        } else {
            NotifyManager.applySound(cs, voiceMsg ? null : notification, R.raw.silent);
        }
        // Voice pushes vibrate in 20 pulses of 500 ms, others in one pulse of 200 ms. With
        // vibration off, only non-voice pushes are set to {0}.
        if (vibrate) {
            NotifyManager.applyVibrate(notification, voiceMsg ? 500 : 200, voiceMsg ? 20 : 1);
        } else {
            NotifyManager.applyVibrate(voiceMsg ? null : notification, voiceMsg ? 500 : 200, 0);
        }
        AlertHelper.updateBadgeNumber(cs, cnt, notification, cnt);
        // 显示Notification
        NotifyManager.showNotify(notification, true);
    }

    /**
     * 显示已经合并的消息的情况
     */
    public static void showMergedMessages(CoService cs, String hashKey, int contactCount, int messageCount) {
        // Same key, extras and text rules as showMergedMessagesAlert, without setting sound or
        // vibration.
        String key = buildKey(10, null);
        Intent itt = new Intent();
        Bundle dd = new Bundle();
        itt.setClass(cs, StartActivity.class);
        if (contactCount <= 1) {
            dd.putInt("notify", 1);
            dd.putString("hashkey", hashKey);
        } else {
            dd.putInt("notify", 2);
        }

        itt.putExtras(dd);

        String tip = contactCount <= 1
                ? String.format(cs.getResources().getString(R.string.merged_msg_single_format), messageCount)
                : String.format(cs.getResources().getString(R.string.merged_msg_multi_format), contactCount, messageCount);
        Notification notification = NotifyManager.buildNotification(cs, key, R.drawable.ic_launcher, tip,
                Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS, itt,
                NotifyManager.buildNotifyViews(cs, R.drawable.ic_launcher, R.drawable.ic_launcher,
                        cs.getResources().getString(R.string.app_name), tip, TimeUtil.getElapsedSeconds()));
        if (notification == null) {
            return;
        }

        notification.deleteIntent = IntentDeleteReceiver.createCancelIntent(cs, NotifyManager.getNotifyId(key));
        AlertHelper.updateBadgeNumber(cs, messageCount, notification, messageCount);
        // 显示Notification
        NotifyManager.showNotify(notification, true);
    }

    /**
     * 显示后台通知传送状态的情况
     */
    public static void showFileTransfer(CoService cs, final ChatMessage2 m, boolean sendProperty) {
        String title = null;
        // Every transfer result shares the key "5,null", so a newer result replaces the older one.
        String key = buildKey(5, null);
        Bundle dd = new Bundle();
        // Success sends notify 5 and failure sends notify 6 with the chat id. The title is the
        // done or fail text, then ":", then the path.
        if (sendProperty) {
            dd.putInt("notify", 5);
        } else {
            dd.putInt("notify", 6);
            dd.putInt("id", m.getChatId());
        }

        Intent itt = new Intent();
        itt.setClass(cs, StartActivity.class);
        itt.putExtras(dd);
        if (sendProperty) {
            title = cs.getResources().getString(R.string.download_done) + "" + ":" + m.getPath();
        } else {
            title = cs.getResources().getString(R.string.download_fail) + "" + ":" + m.getPath();
        }

        NotificationRemoteViews views = NotifyManager.buildNotifyViews(cs, R.drawable.ic_launcher, R.drawable.ic_launcher, title,
                cs.getResources().getString(R.string.come_from) + NotifyManager.getDisplayName(cs, m.getSessionId()), TimeUtil.getElapsedSeconds());
        Notification notification = NotifyManager.buildNotification(cs, key, R.drawable.ic_launcher, title, Notification.FLAG_AUTO_CANCEL, itt, views);
        NotifyManager.showNotify(notification, true);
    }

    /**
     * 显示后台发送状态的情况
     */
    public static void showSendResult(CoService cs, final ChatMessage2 m, boolean sendProperty) {
        String title = null;
        // Uses the key "6,null" and an intent with no extras.
        String key = buildKey(6, null);

        Intent itt = new Intent();
        itt.setClass(cs, StartActivity.class);
        if (sendProperty) {
            title = cs.getResources().getString(R.string.send_done) + ":" + m.getPath();
        } else {
            title = cs.getResources().getString(R.string.send_fail) + ":" + m.getPath();
        }

        NotificationRemoteViews views = NotifyManager.buildNotifyViews(cs, R.drawable.ic_launcher, R.drawable.ic_launcher, title,
                cs.getResources().getString(R.string.send_to) + NotifyManager.getDisplayName(cs, m.getSessionId()), TimeUtil.getElapsedSeconds());
        Notification notification = NotifyManager.buildNotification(cs, key, R.drawable.ic_launcher,
                title, Notification.FLAG_AUTO_CANCEL, itt, views);

        NotifyManager.showNotify(notification, true);
    }

    /**
     * 取消指定会话的消息通知
     */
    public static void clearMessageNotify(CoService cs, String key) {
        // Cancels the chat-message entry "1,key" that the incoming and chat-message notifications
        // post under.
        NotifyManager.cancelSingleNotify(cs, 1, key);
    }

    /**
     * 显示文件下载后的结果
     */
    public static void showDownloadResult(CoService cs, TaskInfo t, boolean success) {
        String title = null;
        // Download results, upload results and the netdisk stop notice all share the key
        // "12,null", so each replaces the previous one.
        String key = buildKey(12, null);
        Bundle dd = new Bundle();
        // Success sends notify 5. A failure of kind 0 sends notify 9 with the task id. Any other
        // failure sends an empty bundle.
        if (success) {
            dd.putInt("notify", 5);
        } else if (t.getKind() == 0) {
            dd.putInt("notify", 9);
            dd.putString("id", t.getTaskId());
        }

        Intent itt = new Intent();
        itt.setClass(cs, StartActivity.class);
        itt.putExtras(dd);
        if (success) {
            title = cs.getResources().getString(R.string.download_done);
        } else {
            title = cs.getResources().getString(R.string.download_fail);
        }

        NotificationRemoteViews views = NotifyManager.buildNotifyViews(cs, R.drawable.ic_launcher, R.drawable.ic_launcher, title, t.getFileName(), TimeUtil.getElapsedSeconds());
        Notification notification = NotifyManager.buildNotification(cs, key, R.drawable.ic_launcher, title, Notification.FLAG_AUTO_CANCEL, itt, views);
        NotifyManager.showNotify(notification, true);
    }

    public static void showNetdiskStopped(CoService cs) {
        String key = buildKey(12, null);
        Bundle dd = new Bundle();

        // Opens StartActivity with notify 10.
        dd.putInt("notify", 10);
        Intent itt = new Intent();
        itt.setClass(cs, StartActivity.class);
        itt.putExtras(dd);

        String title = cs.getResources().getString(R.string.netdisk);
        String errmsg = cs.getResources().getString(R.string.net_error_download_stop);
        NotificationRemoteViews views = NotifyManager.buildNotifyViews(cs, R.drawable.ic_launcher, R.drawable.ic_launcher, title, errmsg, TimeUtil.getElapsedSeconds());
        Notification notification = NotifyManager.buildNotification(cs, key, R.drawable.ic_launcher, errmsg, Notification.FLAG_AUTO_CANCEL, itt, views);
        NotifyManager.showNotify(notification, true);
    }

    /**
     * 显示文件上传后的结果
     */
    public static void showUploadResult(CoService cs, TaskInfo t, boolean success) {
        String title = null;
        String key = buildKey(12, null);
        Bundle dd = new Bundle();
        // Only a success carries notify 9 and the task id; a failure sends empty extras.
        if (success) {
            dd.putInt("notify", 9);
            dd.putString("id", t.getTaskId());
        }

        Intent itt = new Intent();
        itt.setClass(cs, StartActivity.class);
        itt.putExtras(dd);
        if (success) {
            title = cs.getResources().getString(R.string.upload_done);
        } else {
            title = cs.getResources().getString(R.string.upload_fail);
        }

        NotificationRemoteViews views = NotifyManager.buildNotifyViews(cs, R.drawable.ic_launcher, R.drawable.ic_launcher, title, t.getFileName(), TimeUtil.getElapsedSeconds());
        Notification notification = NotifyManager.buildNotification(cs, key, R.drawable.ic_launcher,
                title, Notification.FLAG_AUTO_CANCEL, itt, views);
        NotifyManager.showNotify(notification, true);
    }

    /**
     * Holds the state for one key: a builder reused across every build, the last built
     * Notification, and whether the large icon has been set yet.
     */
    private static class NotifyHolder {
        private Notification notification = null;
        private boolean shown = false;

        private NotificationCompat.Builder builder;

        /**
         * On O and later the builder is bound to a channel from NotificationChannels, the
         * status-bar channel when silent and the new-message channel otherwise. That call uses
         * notificationManager, so init must have run first. Older releases use a builder without a
         * channel.
         */
        NotifyHolder(CoService cs, boolean silentFlag, boolean isStatusBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel;
                if (silentFlag) {
                    channel = NotificationChannels.createStatusBarChannel(cs, notificationManager);
                } else {
                    channel = NotificationChannels.createNewMessageChannel(cs, notificationManager);
                }
                builder = new NotificationCompat.Builder(cs, channel.getId());
            } else {
                builder = new NotificationCompat.Builder(cs);
            }
        }

        @Nullable
        Notification build() {
            try {
                this.notification = builder.build();
            } catch (NullPointerException e) {
            }
            return notification;
        }

        /**
         * Lets showNotifyInternal compare a holder with a Notification by delegating to the
         * notification's equals against the last built one. Any other argument falls back to
         * Object.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof Notification)) {
                return super.equals(o);
            }

            return o.equals(this.notification);
        }
    }

    /**
     * Called for every in-memory and persisted key with that key's parsed type, which is -1 when
     * the key has no numeric prefix before a comma.
     */
    public interface NotifyFilter {
        boolean matches(String key, int notificationType);
    }
}
