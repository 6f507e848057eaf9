/*
 * Handles Xiaomi MiPush callbacks. The message, arrival, click and command callbacks log what they
 * get and call the superclass. onReceiveRegisterResult is the one that binds. For a successful
 * "register" command, it takes the first command argument as the token, adds "_2" and passes it to
 * JalleniaPushProxy.onBindApplicationSuccess.
 */
package com.jallenia.pushservice.sdk.channel;

import android.content.Context;
import android.text.TextUtils;

import com.jallenia.pushservice.sdk.JalleniaPushProxy;
import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JalleniaXMMessageReceiver extends PushMessageReceiver {
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogTool.i("jalleniaXMMessageReceiver(onReceivePassThroughMessage):" + message.toString());
        super.onReceivePassThroughMessage(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        String content = message.getContent();
        String topic = null;
        String userId = null;
        String alias = null;
        // Only the first non-empty field in the order topic, alias, user account is kept, and the
        // others stay null. A message with topic "news" and alias "a" logs "news" with a null
        // alias.
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            userId = message.getUserAccount();
        }
        LogTool.i("jalleniaXMMessageReceiver(onNotificationMessageClicked):" + content + ";" + topic + ";" + alias + ";" + userId);
        // The null check skips the extras loop when the message has none.
        if (message.getExtra() != null) {
            Iterator iterator = message.getExtra().entrySet().iterator();
            while (iterator.hasNext()) {
                // The raw types need casts, so each key and value is cast to String for the log.
                Map.Entry entry = (Map.Entry) iterator.next();
                LogTool.d("onNotificationMessageArrived," + ((String) entry.getKey()) + " " + ((String) entry.getValue()));
            }

        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        LogTool.i("onNotificationMessageArrived is called. " +
                message.getContent() + "," +
                message.getExtra().size());
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        LogTool.i("jalleniaXMMessageReceiver(onReceiveMessage):" + message.toString());
        super.onReceiveMessage(context, message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        LogTool.i("jalleniaXMMessageReceiver(onCommandResult):" + message.toString());
        super.onCommandResult(context, message);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        LogTool.i("onReceiveRegisterResult is called. " + message.toString());
        super.onReceiveRegisterResult(context, message);

        // Calling equals on the literal keeps a null command from throwing and lets other commands
        // fall through without binding.
        if ("register".equals(message.getCommand())) {
            // 0L matches a long result code. Any non-zero code leaves the token unbound.
            if (message.getResultCode() == 0L) {

                List<String> arguments = message.getCommandArguments();
                // For a successful register command, the first argument holds the token.
                String token = arguments.get(0);

                LogTool.d("SUFFIX", "getRegisteredDeviceInfo: set XM suffix _2");
                BoundApplicationInfo xmRegisterInfo = new BoundApplicationInfo();
                // Token "x" is bound as "x_2".
                xmRegisterInfo.deviceId = token + "_2";
                JalleniaPushProxy.onBindApplicationSuccess(xmRegisterInfo, context);

            }
        }
    }
}
