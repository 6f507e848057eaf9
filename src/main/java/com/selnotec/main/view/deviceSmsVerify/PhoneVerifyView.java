/*
 * Confirms a change to a security switch with an SMS code sent to the phone number on the current
 * user data. The code button queues LoginRequest 38 in modes 0 and 1 and LoginRequest 43
 * otherwise, and a channel-6 reply with sub-command 38 starts the countdown. The confirm button
 * checks the number, a six-character code and the network, then queues ProcessMessage 41 with the
 * code and the switchEnabled flag and disables itself. The channel-8 reply with sub-command 41
 * updates the user data, posts on the event bus and navigates by mode. setSwitchEnabled must be
 * called before getHeadLoader for the hint text to match, and getHeadLoader needs onCreateView to
 * have run.
 */
package com.selnotec.main.view.deviceSmsVerify;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.bus.EventBus;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.utils.EditTextUtils;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.CountdownButton;

import org.json.JSONException;
import org.json.JSONObject;

@ViewLayoutId(R.layout.phone_verify_layout)
public class PhoneVerifyView extends BaseView {

    /**
     * Set by getHeadLoader and 0 until then. It selects the code request type and the screen
     * opened after success.
     */
    private int mode;

    private Button confirmButton = null;
    private TextView hintText = null;
    private LinearLayout imageHintLayout;
    private LinearLayout textHintLayout;
    private EditText codeInput = null;
    private CountdownButton verifyCodeButton = null;

    private String phoneNumber = null;
    /**
     * Sent with the code on confirm; it also picks the hint text in getHeadLoader.
     */
    private boolean switchEnabled = false;


    public static PhoneVerifyView create(BaseActivity parent) {
        PhoneVerifyView resView = new PhoneVerifyView();
        resView.attachActivity(parent);
        return resView;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        codeInput = (EditText) rootView.findViewById(R.id.etVerify);
        EditTextUtils.setupInput(codeInput);
        confirmButton = (Button) rootView.findViewById(R.id.confirmBtn);
        imageHintLayout = (LinearLayout) rootView.findViewById(R.id.ll_head_image_hint);
        textHintLayout = (LinearLayout) rootView.findViewById(R.id.ll_head_text_hint);
        TextView phoneNumberText = (TextView) rootView.findViewById(R.id.safePhoneTv);
        hintText = (TextView) rootView.findViewById(R.id.hintTv);
        Button verifyCodeBtn = (Button) rootView.findViewById(R.id.verifyCodeBtn);
        verifyCodeButton = new CountdownButton(verifyCodeBtn,
                activity.getStringRes(R.string.get_verify_code),
                activity.getStringRes(R.string.minutes_can_retry),
                activity.getColorRes(R.color.white));
        // The number is read once, at view creation. Without user data it stays null, and both
        // buttons then show only the bind-phone message.
        UserViewData userViewData = activity.getMainApp().getUserViewData();
        if (userViewData != null){
            phoneNumber = userViewData.getPhoneNum();
        }
        if (!TextUtils.isEmpty(phoneNumber)){
            StringBuilder stringBuilder = new StringBuilder(phoneNumber);
            // Same masking as elsewhere: numbers over six characters keep their first and last
            // three, e.g. "13812345678" becomes "138******678". An empty number leaves the
            // layout's own text.
            if (stringBuilder.length() > 6) {
                stringBuilder.replace(3, stringBuilder.length() - 3, "******");
            }
            phoneNumberText.setText(String.format(activity.getStringRes(R.string.safe_phone_tip),stringBuilder));
        }
        initListeners();
        return rootView;
    }

    public void setSwitchEnabled(boolean mode){
        switchEnabled = mode;
    }


    public void getHeadLoader(int itModel){
        mode = itModel;
        // Mode 0 shows both hint layouts and any other mode hides both. The hint text is chosen
        // from switchEnabled as it stands at this call.
        boolean isHead = mode == 0;
        textHintLayout.setVisibility(isHead ? View.VISIBLE : View.GONE);
        imageHintLayout.setVisibility(isHead ? View.VISIBLE : View.GONE);
        if (hintText != null){
            hintText.setText(switchEnabled ? R.string.open_function_need_sms_verify : R.string.close_function_need_sms_verify);
        }
    }

    private boolean checkPhoneBound(){
        if (TextUtils.isEmpty(phoneNumber)){
            activity.showMessageRes(R.string.bind_phone_remainding);
            return false;
        }
        return true;
    }

    /**
     * The code must have exactly six characters; for example "12345" is rejected with the prompt
     * message.
     */
    private boolean checkCodeInput(String inputStr){
        if (TextUtils.isEmpty(inputStr) || inputStr.length() != 6){
            activity.showMessageRes(R.string.enter_image_code);
            return false;
        }

        return true;
    }


    @Override
    public void onReleaseView() {
        super.onReleaseView();
        // Stopping the countdown means its timer does not keep running after the view is released.
        if (verifyCodeButton != null) {
            verifyCodeButton.stopCountdown();
        }
    }

    private void initListeners(){
        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPhoneBound()){
                    // When the network is not ready, nothing is sent.
                    if (activity.isNetworkReady()){
                        switch (mode){
                            case 0:
                            case 1:
                                LoginRequest pmForGetCode = LoginRequest.create(38);
                                activity.addTask(pmForGetCode);
                                break;
                            default:
                                LoginRequest pm = LoginRequest.create(43);
                                activity.addTask(pm);
                                break;
                        }
                    }
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String verifyCodeStr = codeInput.getText().toString();
                // The checks short-circuit in order, so only the first failing check shows its
                // message.
                if ( !checkPhoneBound() || !checkCodeInput(verifyCodeStr) || !activity.isNetworkReady()){
                    return;
                }
                ProcessMessage pm = ProcessMessage.create(41);
                pm.setText(verifyCodeStr);
                pm.setSwitchFlag(switchEnabled);
                activity.addTask(pm);
                // Disabled to block repeat submits until the sub-command 41 reply re-enables it.
                confirmButton.setEnabled(false);
            }
        });
    }


    @Override
    protected void registerCallbacks() {
        //安全类协议---获取验证码
        registerHandler(6, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                LoginRequest pm = LoginRequest.fromBundle(msg.getData());

                int subCmd = pm.getSubCMD();
                // Every channel-6 reply is logged with its sub-command before dispatch.
                AppLogger.logFatal("dev_trace","PhoneVerifyView:onBackGroundMsg:116:cmd="+subCmd);

                switch (subCmd) {
                    case 38:
                        AppLogger.logTrace("dev_trace","PhoneVerifyView:onBackGroundMsg:146:");
                        int result = -1,reminderTime = 0;
                        String jsonStr = pm.getVerifyCodeRequest();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            result = jsonObject.optInt("result");
                            // Results 0 and 2 start the countdown from remind_time, and other
                            // results show a failure message. Because optInt defaults to 0, a
                            // reply without "result" counts as success and one without
                            // "remind_time" starts a countdown of 0. Example:
                            // {"result":2,"remind_time":60} gives 60.
                            if (result != 0 && result != 2){
                                activity.showMessageRes(R.string.fail_to_get_verify_code_please_try_later);
                                AppLogger.logInfo("dev_trace","PhoneVerifyView:onBackGroundMsg:131:result="+result);
                            } else {
                                reminderTime = jsonObject.optInt("remind_time");
                                verifyCodeButton.startCountdown(reminderTime);
                            }
                            jsonObject.optString("desc");
                        } catch (JSONException e) {
                            AppLogger.logInfo("dev_trace","PhoneVerifyView:onBackGroundMsg:162:jsonObject="+jsonStr);
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        registerHandler(8, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessMessage pm = ProcessMessage.fromBundle(msg.getData());
                int subCmd = pm.getSubCMD();
                switch (subCmd) {
                    case 41:
                        // Re-enabled first, so the user can retry whatever the outcome.
                        if (confirmButton != null){
                            confirmButton.setEnabled(true);
                        }
                        String resultStrForGetVerifyCode = pm.getData();
                        try {
                            JSONObject jsonObject = new JSONObject(resultStrForGetVerifyCode);
                            int result = jsonObject.optInt("result");
                            if ( result == 0 ){
                                // Only a switch value of 1 counts as open. That value becomes the
                                // user data's admin flag and is posted on event-bus topic 2.
                                int verifySwitch = jsonObject.optInt("switch");
                                boolean openSwitch = false;
                                if (verifySwitch == 1){
                                    openSwitch = true;
                                }
                                activity.showMessageRes(openSwitch ? R.string.open_success : R.string.close_success);
                                UserViewData userViewData = activity.getMainApp().getUserViewData();
                                if (userViewData != null){
                                    userViewData.setAdmin(openSwitch);
                                }
                                EventBus.getInstance().post(2,openSwitch);
                                // Mode 0 opens security detail with argument 0 and mode 1 opens
                                // the plain security detail; any other mode stays on this view.
                                if (mode == 0){
                                    ActivitySwitcher.switchToSecurityDetailFrom(activity,0);
                                }else if (mode == 1){
                                    ActivitySwitcher.switchToSecurityDetail(activity);
                                }
                            }else {
                                activity.showMessageRes(R.string.sms_verify_code_fail_please_retry);
                            }
                        } catch (JSONException e) {
                            AppLogger.logError("dev_trace","PhoneVeifyView:onBackGroundMsg:168:resultStrForGetVerifyCode="
                            + resultStrForGetVerifyCode);
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

}
