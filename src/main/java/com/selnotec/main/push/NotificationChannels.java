/*
 * Registers the app's notification channels on Android O and later and can delete one fixed-id
 * channel. The three channel ids all derive from the package name and differ by suffix: the bare
 * name for new messages, "noShock" for the status bar and "shock.ring" for voice call invites.
 * Every method does nothing below API level 26, the level where channels exist.
 */
package com.selnotec.main.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;

public class NotificationChannels
{
    public static void createChannels(Context context)
    {
        NotificationManager nm = (NotificationManager)context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O, so older devices skip all three creations and keep
        // notification defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            createVoiceInviteChannel(context, nm);
            createNewMessageChannel(context, nm);
            createStatusBarChannel(context, nm);
        }

    }


    public static void deleteChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id removed here is a fixed string and is none of the package-derived ids created
            // above.
            manager.deleteNotificationChannel("com.yun.qiao.imincshock");
        }
    }

    //新消息通道，有震动
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createNewMessageChannel(Context context, NotificationManager notificationManager)
    {
        // The channel id is the package name itself, so notifications posted with the package name
        // as channel land in this vibrating, high-importance channel.
        String channelId = context.getPackageName();
        String channelname = "新消息通知";
        NotificationChannel channel = new NotificationChannel(channelId, channelname, NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(true);
        notificationManager.createNotificationChannel(channel);
        return channel;
    }

    //状态栏通道，不震动
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createStatusBarChannel(Context context, NotificationManager notificationManager)
    {
        String channelId = context.getPackageName() + "noShock";
        String channelname = "状态栏通知";
        NotificationChannel channel = new NotificationChannel(channelId, channelname, NotificationManager.IMPORTANCE_MIN);
        // The pattern holds one zero-length off segment and no on segment, so nothing vibrates.
        long vibrate[] = {0};
        channel.setVibrationPattern(vibrate);
        notificationManager.createNotificationChannel(channel);
        return channel;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createVoiceInviteChannel(Context context, NotificationManager notificationManager)
    {
        String channelId = context.getPackageName() + "shock.ring";
        String channelName = "语音通话邀请通知";
        NotificationChannel channel = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_HIGH);
        // The 40 entries alternate 500 ms off and 500 ms on, giving 20 cycles and about 20 seconds
        // of vibration. The length must stay even, or vibrate[i+1] overflows the array.
        long vibrate[] = new long[40];
        for (int i=0;i<vibrate.length;i+=2)
        {
            vibrate[i]=500;
            vibrate[i+1]=500;
        }
        channel.setVibrationPattern(vibrate);

        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build();
        channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131623936"), audioAttributes);

        // After a channel with this id exists, later calls leave its sound and vibration
        // unchanged, so changing them requires a new channel id.
        notificationManager.createNotificationChannel(channel);
    }

}
