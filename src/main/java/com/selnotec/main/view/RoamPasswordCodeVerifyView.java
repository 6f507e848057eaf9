/*
 * Shows the screen where the user confirms an SMS code sent to the bound safe phone before
 * continuing into one of several roam-password flows, chosen by an integer mode. getHeadLoader
 * sets that mode and touches views found in onCreateView, so it must run after onCreateView. The
 * mode then decides which request the confirm button builds, where the use-password link leads,
 * and what each server answer does. Requests leave through activity.addTask, and answers arrive
 * later through the handlers for command 53 (password replies) and command 6 (replies to the
 * code-sending request).
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.processPM.NetChatPasswordPM;
import com.selnotec.main.utils.EditTextUtils;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.CountdownButton;

import org.json.JSONException;
import org.json.JSONObject;

@ViewLayoutId(R.layout.act_roam_password_code_verify)
public class RoamPasswordCodeVerifyView extends BaseView {

    /**
     * Stays null unless the user data carries a phone number; checkPhoneBound blocks both sending
     * a code and confirming while it is empty.
     */
    private String safePhone = null; //安全手机号码
    private CountdownButton countdownButton = null; //获取验证码按钮
    private EditText verifyCodeInput = null; //验证码输入框
    private Button confirmButton = null; //确定按钮

    /**
     * Stays 0 until getHeadLoader runs; with 0 the confirm switch reaches its default branch and
     * sends nothing.
     */
    private int mode;
    /**
     * Filled from the "hash_key" intent extra only in mode 5, and stays null otherwise; it is
     * handed to the next screen in that mode.
     */
    private String hashKey;

    private LinearLayout headImageHint;
    private LinearLayout headTextHint;
    private TextView hintMessage;
    private TextView usePasswordTv;

    /**
     * Attaches the activity before returning, because onCreateView and every listener call through
     * activity.
     */
    public static RoamPasswordCodeVerifyView create(BaseActivity act) {
        RoamPasswordCodeVerifyView view = new RoamPasswordCodeVerifyView();
        view.attachActivity(act);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        headImageHint = (LinearLayout) rootView.findViewById(R.id.ll_head_image_hint);
        headTextHint = (LinearLayout) rootView.findViewById(R.id.ll_head_text_hint);
        hintMessage = (TextView) rootView.findViewById(R.id.tvHintMessage);
        usePasswordTv = (TextView) rootView.findViewById(R.id.usePasswordValidateTv);
        confirmButton = (Button) rootView.findViewById(R.id.confirmBtn);
        verifyCodeInput = (EditText) rootView.findViewById(R.id.etVerify);
        EditTextUtils.setupInput(verifyCodeInput);
        Button verifyCodeButton = (Button) rootView.findViewById(R.id.verifyCodeBtn);
        // The countdown does not start on click; it starts only when the code-sending reply
        // reports success.
        countdownButton = new CountdownButton(verifyCodeButton,
                this.activity.getStringRes(R.string.get_verify_code),
                this.activity.getStringRes(R.string.minutes_can_retry),
                this.activity.getColorRes(R.color.white));
        //安全手机号码
        TextView safePhoneTextView = (TextView) rootView.findViewById(R.id.safePhoneTv);
        // User data may be missing, which leaves safePhone null and the tip text unset.
        UserViewData userViewData = this.activity.getMainApp().getUserViewData();
        if (userViewData != null) {
            this.safePhone =  userViewData.getPhoneNum();
        }
        if (!TextUtils.isEmpty(this.safePhone)) {
            StringBuilder sb = new StringBuilder(this.safePhone);
            // Keeps the first and last three characters and puts six asterisks in their place, so
            // 13812345678 shows as 138******678; five characters or fewer are shown unmasked.
            if (sb.length() > 5) {
                sb.replace(3, sb.length() - 3, "******");
            }
            safePhoneTextView.setText(String.format(activity.getStringRes(R.string.safe_phone_tip), sb));
        }
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        //获取验证码
        countdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a code request only with a bound phone and a ready network; the reply
                // handler for command 6 decides whether the countdown starts.
                if (checkPhoneBound() && activity.isNetworkReady()) {
                    LoginRequest loginRequestPM = LoginRequest.create(43);
                    activity.addTask(loginRequestPM);
                }
            }
        });
        //下一步
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verifyCode = verifyCodeInput.getText().toString();
                // The checks short-circuit, so only the first failing check shows its message: a
                // missing phone is reported before a bad code length.
                if (checkPhoneBound() && checkVerifyCode(verifyCode) && activity.isNetworkReady()) {
                    switch (mode) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            NetChatPasswordPM netChatPasswordPM = NetChatPasswordPM.forSubCmd(3);
                            netChatPasswordPM.setVerifyCode(verifyCode);
                            // Modes 4 and 5 send verify type 0, while modes 1 to 3 send 1.
                            if (mode == 4 || mode == 5) {
                                netChatPasswordPM.setVerifyType((byte) 0);
                            } else {
                                netChatPasswordPM.setVerifyType((byte) 1);
                            }
                            activity.addTask(netChatPasswordPM);
                            // Disabled so the same code is not sent twice; any command 53 reply
                            // enables it again.
                            confirmButton.setEnabled(false);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        usePasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the roam-password pages and opens the password-verify screen instead:
                // mode 2 leads to mode 3, 3 to 4, 4 to 1, and 5 to the hash-key variant; mode 1
                // has no case, and getHeadLoader hides the link there.
                switch (mode) {
                    case 2:
                        activity.getMainApp().getActivityStackManager().finishRoamPasswordPages();
                        ActivitySwitcher.switchToRoamPasswordVerifyMode(activity, 3);
                        break;
                    case 3:
                        activity.getMainApp().getActivityStackManager().finishRoamPasswordPages();
                        ActivitySwitcher.switchToRoamPasswordVerifyMode(activity, 4);
                        break;
                    case 4:
                        activity.getMainApp().getActivityStackManager().finishRoamPasswordPages();
                        ActivitySwitcher.switchToRoamPasswordVerifyMode(activity, 1);
                        break;
                    case 5:
                        activity.getMainApp().getActivityStackManager().finishRoamPasswordPages();
                        ActivitySwitcher.switchToRoamPasswordVerify(activity, hashKey);
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        verifyCodeInput.requestFocus();
    }

    @Override
    protected void registerCallbacks() {
        //漫游聊天口令之类请求的应答
        registerHandler(53, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msgData) {
                // The button is enabled again before the sub-command is read, so a failed or
                // unrelated reply still unlocks it.
                Bundle bundle = msgData.getData();
                NetChatPasswordPM netChatPasswordPM = NetChatPasswordPM.fromBundle(bundle);
                if (confirmButton != null) {
                    confirmButton.setEnabled(true);
                }

                boolean isSucceed = netChatPasswordPM.isState();
                int subCMD = netChatPasswordPM.getSubCMD();
                switch (subCMD) {
                    case 1:
                        byte requestType = netChatPasswordPM.getOperateType();
                        if (isSucceed) {
                            byte passwordOpenState = netChatPasswordPM.getPasswdOpenState();
                            // In modes 2 and 3, a successful sub-command 1 reply with operate type
                            // 1 and open state 0 resets the lock state and closes the screen;
                            // other modes ignore it.
                            if (requestType == 1 && passwordOpenState == 0) {
                                if ((mode == 2
                                        || mode == 3)) {
                                    activity.getMainApp().resetLockState();
                                    // Shows the message and closes only while this activity is in
                                    // front, so a reply arriving in the background changes nothing
                                    // on screen.
                                    if (activity.isCurrentActivity()) {
                                        activity.showMessageRes(R.string.roam_password_close_success);
                                        activity.closeActivity();
                                    }
                                }
                            }
                        } else {
                            activity.showMessageRes(R.string.deal_fail_please_try_letter);
                        }
                        break;
                    case 3:
                        if (isSucceed) {
                            // Mode 4 opens verified chat. Modes 2 and 3 send a follow-up default
                            // request and stay open until its sub-command 1 reply. Mode 5 opens
                            // the message search with hashKey, and mode 1 opens password setting
                            // in mode 0.
                            switch (mode) {
                                case 4:
                                    ActivitySwitcher.switchToChatVerified(true, activity);
                                    break;
                                case 3:
                                case 2:
                                    NetChatPasswordPM netChatPasswordPM2 = NetChatPasswordPM.createDefault();
                                    activity.addTask(netChatPasswordPM2);
                                    break;
                                case 5:
                                    if (activity.isCurrentActivity()) {
                                        activity.getMainApp().getActivityStackManager().finishRoamPasswordPages();
                                        ActivitySwitcher.switchToSearchChatMsg(activity, hashKey);
                                    }
                                    break;
                                case 1:
                                    if (activity.isCurrentActivity()) {
                                        activity.getMainApp().getActivityStackManager().finishRoamPasswordPages();
                                        ActivitySwitcher.switchToRoamPasswordSet(activity, 0);
                                    }
                                    break;
                            }
                        } else {
                            // Any failed code check shows this retry message, whatever the mode.
                            activity.showMessageRes(R.string.sms_verify_code_fail_please_retry);
                        }
                        break;
                }
            }
        });
        //登录请求响应
        registerHandler(6, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msgData) {
                Bundle bundle = msgData.getData();
                LoginRequest loginRequestPM = LoginRequest.fromBundle(bundle);
                int subCMD = loginRequestPM.getSubCMD();
                String verifyCodeRes;
                JSONObject jsonObj;
                int result;
                // Only sub-command 38 is handled; other login-request replies are ignored.
                switch (subCMD) {
                    case 38:
                        verifyCodeRes = loginRequestPM.getVerifyCodeRequest();
                        try {
                            jsonObj = new JSONObject(verifyCodeRes);
                            result = jsonObj.optInt("result");
                            // Result 0 or 2 counts as sent. optInt returns 0 for a missing
                            // remind_time, and that 0 is passed to startCountdown unchanged.
                            if ((result == 0) || (result == 2)) {
                                //获取验证码成功
                                int remindTime = jsonObj.optInt("remind_time");
                                countdownButton.startCountdown(remindTime);
                            } else {
                                //获取验证码错误
                                activity.showMessageRes(R.string.fail_to_get_verify_code_please_try_later);
                            }
                        } catch (JSONException e) {
                            // Unparsable JSON is only logged: no message is shown and no countdown
                            // starts.
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Only mode 3 shows the header hints. Modes 1, 4 and 5 set their own hint text, and mode 5
     * also reads hash_key.
     */
    public void getHeadLoader(int mode) {
        this.mode = mode;
        if (this.mode == 3) {
            headTextHint.setVisibility(View.VISIBLE);
            headImageHint.setVisibility(View.VISIBLE);
        } else {
            headImageHint.setVisibility(View.GONE);
            headTextHint.setVisibility(View.GONE);
        }
        switch (this.mode) {
            case 4:
                hintMessage.setText(R.string.look_seven_day_message_need_verify);
                break;
            case 1:
                hintMessage.setText(R.string.forget_roam_need_code_verify);
                break;
            case 5:
                Bundle args = activity.getIntent().getExtras();
                if (args != null && args.containsKey("hash_key")) {
                    hashKey = args.getString("hash_key");
                }
                hintMessage.setText(R.string.select_message_need_verify);
        }
        // At lock state 5 or more the password link is hidden and the hint is overwritten; for
        // example, mode 4 with lock state 5 shows the too-many-attempts hint instead of the
        // seven-day one.
        if (activity.getMainApp().getLockState() >= 5) {
            usePasswordTv.setVisibility(View.GONE);
            hintMessage.setText(R.string.wrong_too_much_use_code_verify);
        } else {
            usePasswordTv.setVisibility(View.VISIBLE);
        }

        // Runs last so mode 1 always hides the link, even below the lock threshold.
        if (mode == 1) {
            usePasswordTv.setVisibility(View.GONE);
        }
    }

    private boolean checkPhoneBound() {
        if (TextUtils.isEmpty(this.safePhone)) {
            activity.showMessageRes(R.string.bind_phone_remainding);
            return false;
        } else {
            return true;
        }
    }

    private boolean checkVerifyCode(String verifyCode) {
        // Accepts exactly six characters, so "12345" and "1234567" are both rejected.
        if (TextUtils.isEmpty(verifyCode) || verifyCode.length() != 6) {
            activity.showMessageRes(R.string.enter_image_code);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();
        if (countdownButton != null) {
            // Null-checked because release can happen without onCreateView having built the
            // button.
            countdownButton.stopCountdown();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Outside mode 3 every menu item is consumed, and only item_first closes the activity;
        // mode 3 leaves menu handling to BaseView.
        if (mode != 3) {
            if (item.getItemId() == R.id.item_first) {
                activity.closeActivity();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
