/*
 * Tracks the phone's call state and gives static helpers for calls, contacts and SMS. One shared
 * instance holds a TelephonyManager and a CallStateListener, which startListening registers. The
 * listener passes each state change to every registered CallStateCallback. Other helpers open the
 * phone option menu or a voice channel, check the SIM, validate mobile numbers, start a call once
 * CALL_PHONE is granted, and build contact and SMS intents.
 */
package com.selnotec.main.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.utils.PermissionRequester;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ccenum.BooleanExtended;
import com.selnotec.main.widget.menu.optionmenu.PhoneCallMenu;

import zallarix.com.permissionmodule.PermissionCallback;

import java.util.ArrayList;

public class PhoneHelper
{
    /**
     * Set by startListening and used by stopListening to unregister the same listener.
     */
    private TelephonyManager telephonyManager;
    private CallStateListener callStateListener;
    /**
     * Filled by addCallStateCallback and read by CallStateListener on each state change.
     */
    private ArrayList<CallStateCallback> callbacks;
    private static PhoneHelper instance = null;

    private PhoneHelper()
    {
        telephonyManager = null;
        callStateListener = null;
        callbacks = new ArrayList<>();
    }

    /**
     * Created on the first call, so every caller shares the same callbacks and listener.
     */
    public static PhoneHelper getInstance()
    {
        if(instance == null)
            instance = new PhoneHelper();
        return instance;
    }

    /**
     * Null is ignored. A callback added twice is called twice per change.
     */
    public void addCallStateCallback(CallStateCallback callStateCallback)
    {
        if(callStateCallback != null)
            callbacks.add(callStateCallback);
    }

    public void startListening(Context context)
    {
        // Unregisters any earlier listener first, so only the new one receives events. Registered
        // callbacks are kept.
        if(telephonyManager != null && callStateListener != null)
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager = (TelephonyManager)context.getSystemService("phone");
        callStateListener = new CallStateListener();
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        AppLogger.logDebug("\u5F00\u59CB\u76D1\u542C\u662F\u5426\u6709\u7535\u8BDD\u6253\u5165");
    }

    /**
     * Also clears the callbacks, so they must be added again after the next startListening. If
     * listening never started, nothing happens and the callbacks stay.
     */
    public void stopListening()
    {
        if(telephonyManager != null && callStateListener != null)
        {
            AppLogger.logDebug("\u505C\u6B62\u76D1\u542C\u662F\u5426\u6709\u7535\u8BDD\u6253\u5165");
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            callbacks.clear();
        }
    }

    /**
     * Returns 2 (off-hook) when no TelephonyManager is available.
     */
    public static int getCallState(Context context)
    {
        int state = 2;
        TelephonyManager manager = (TelephonyManager)context.getSystemService("phone");
        if(manager != null)
            state = manager.getCallState();
        return state;
    }

    /**
     * Shows a loading message if user data isn't ready, and does nothing for an empty number1. If
     * neither the phone nor the email limit is TRUE, it opens a voice channel for number1
     * directly. Otherwise the menu gets "" for shown but missing entries and null for hidden ones.
     */
    public static void showPhoneOptionMenu(BaseActivity baseActivity, int userId, @Nullable String number1, @Nullable String number2, @Nullable String email)
    {
        UserViewData userViewData = baseActivity.getMainApp().getUserViewData();
        if(userViewData == null)
        {
            baseActivity.showMessage(baseActivity.getStringRes(R.string.msg_loading_please_hold_on));
            return;
        }
        userViewData.checkUnset(baseActivity);
        if(TextUtils.isEmpty(number1))
            return;
        // Only exactly TRUE counts; any other BooleanExtended value hides the entry.
        boolean show_phone = userViewData.getShowPhoneLimit(userId) == BooleanExtended.TRUE;
        boolean show_email = userViewData.getShowEmailLimit(userId) == BooleanExtended.TRUE;
        if(!show_phone && !show_email)
        {
            openNumberAction(baseActivity, number1);
            return;
        }
        if(show_phone)
        {
            if(number2 == null)
                number2 = "";
        } else
        {
            if(number2 != null)
                number2 = null;
        }
        if(show_email)
        {
            // A "-" email is treated like a missing one and passed as "".
            if(email == null || "-".equals(email))
                email = "";
        } else
        {
            if(email != null)
                email = null;
        }
        PhoneCallMenu.create(baseActivity, number1, number2, email);
    }

    public static void openNumberAction(BaseActivity baseActivity, String hashKey)
    {
        // ct is 0 when parseType returns 0 and 1 for any other type.
        int ct = ChatTarget.parseType(hashKey) == 0 ? 0 : 1;
        // The call starts only when the voice state allows it (checkEnterState tells the user why not).
        com.selnotec.main.realTimeVoice.RTVStateMgr voice = baseActivity.getMainApp().getRtvStateMgr();
        if (voice.checkEnterState(baseActivity, hashKey, ct) == 0) {
            voice.joinRTVChannel(baseActivity, hashKey, ct);
        }
    }

    /**
     * Logs the phone, network and SIM types. It returns true for any SIM state other than 1
     * (absent), including unknown states, and false when there is no TelephonyManager.
     */
    public static boolean isSimReady(Context context)
    {
        TelephonyManager manager = (TelephonyManager)context.getSystemService("phone");
        if(manager == null)
            return false;
        int phoneType = manager.getPhoneType();
        int networkType = manager.getNetworkType();
        int simState = manager.getSimState();
        AppLogger.logInfo("\u5F53\u524D\u8BBE\u5907PhoneType = " + phoneType + ", netType=" + networkType + ", simState=" + simState);
        return simState != 1;
    }

    public static boolean isValidMobile(String mobile)
    {
        // Needs exactly 11 digits: a leading 1, a second and third digit from the listed pairs,
        // then 8 more digits. Example: "13800000000" matches, while a 10-digit number or one
        // starting "12" fails.
        return !TextUtils.isEmpty(mobile) && mobile.matches("^1([358]\\d|4[579]|66|7[0135678]|9[89])\\d{8}$");
    }

    /**
     * Asks for CALL_PHONE and dials only from onGranted. A null activity or number does nothing,
     * and a denial does nothing.
     */
    @SuppressLint("MissingPermission")
    public static void callPhone(final BaseActivity context, final String phone)
    {
        if(context == null || phone == null)
            return;
        String permissions[] = new String[]{"android.permission.CALL_PHONE"};
        PermissionCallback callback = new PermissionCallback()
        {

            @Override
            public boolean onShowRationale(String[] denied)
            {
                return false;
            }

            @Override
            public void onGranted()
            {
                // The SIM check runs after the grant, so a missing SIM shows a message instead of
                // starting the call.
                if(!isSimReady(context))
                {
                    context.showMessage(context.getStringRes(R.string.fail_to_find_phone_call_app));
                    return;
                }
                try
                {
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                }
                catch(Exception e)
                {
                    // A failure to start the call intent is only printed and is not reported to
                    // the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenied()
            {
            }

        };
        String tips = "";
        PermissionRequester.requestPermissions(context, permissions, callback, tips);
    }

    /**
     * Opens the insert screen for a new contact with the given fields put in as extras.
     */
    public static void insertContact(BaseActivity ctx, String name, String company, String email, String phone, String secondaryPhone, String tertiaryPhone, String jobTitle)
    {
        Intent intent = new Intent("android.intent.action.INSERT");
        intent.setType("vnd.android.cursor.dir/person");
        intent.putExtra("name", name);
        intent.putExtra("company", company);
        intent.putExtra("email", email);
        intent.putExtra("phone", phone);
        intent.putExtra("secondary_phone", secondaryPhone);
        intent.putExtra("tertiary_phone", tertiaryPhone);
        intent.putExtra("job_title", jobTitle);
        ctx.startActivity(intent);
    }

    /**
     * Opens the insert-or-edit screen with the phone number prefilled and phone_type 2.
     */
    public static void addPhoneContact(BaseActivity ctx, String phone)
    {
        Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
        intent.setType("vnd.android.cursor.item/person");
        intent.setType("vnd.android.cursor.item/contact");
        intent.setType("vnd.android.cursor.item/raw_contact");
        intent.putExtra("phone", phone);
        intent.putExtra("phone_type", 2);
        ctx.startActivity(intent);
    }

    /**
     * Each number is followed by ';'. Example: {"123","456"} gives "smsto:123;456;", and an empty
     * array gives "smsto:".
     */
    public static Intent buildSmsIntent(String[] modNumbers, String content)
    {
        String recipients = "";
        for(String number : modNumbers)
            recipients = recipients + number + ";";
        Uri uri = Uri.parse("smsto:" + recipients);
        Intent intent = new Intent("android.intent.action.SENDTO", uri);
        intent.putExtra("sms_body", content);
        return intent;
    }

    public interface CallStateCallback
    {
        void onCallState(int state, String incomingNumber);
    }

    class CallStateListener extends PhoneStateListener
    {

        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            int i = 0;
            int callState;
            try
            {
                switch(state)
                {
                case 1:
                    AppLogger.logDebug("CCPhoneUtil TelephonyManager.CALL_STATE_RINGING");
                    callState = 1;
                    break;

                case 0:
                    AppLogger.logDebug("CCPhoneUtil TelephonyManager.CALL_STATE_IDLE");
                    callState = 0;
                    break;

                case 2:
                    AppLogger.logDebug("CCPhoneUtil TelephonyManager.CALL_STATE_OFFHOOK");
                    callState = 2;
                    break;

                default:
                    callState = 0;
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                callState = 0;
            }
            // Callbacks are called in the order they were added.
            for(; i<callbacks.size(); i++)
            {
                (callbacks.get(i)).onCallState(callState, incomingNumber);
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
