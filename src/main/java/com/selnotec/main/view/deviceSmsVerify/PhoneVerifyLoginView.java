/*
 * Finishes a login with an SMS code sent to a phone number, which setPhoneNumber must supply
 * before the view is created. The code button queues LoginRequest 23, and the channel-6 reply
 * starts the countdown and records in codeSentState whether a code went out; that state later
 * picks the login type. The confirm button runs startLogin, which clears the current session and
 * queues a GroupInfoPacket carrying the number and the entered code. Channel-6 replies with
 * sub-command 0 or 2 go to onLoginResult, which saves the history user and navigates, or to
 * onLoginFailure. verifyCode holds the entered code for onLoginResult to store, and a matching
 * sub-command 24 reply replaces it.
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
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.environment.LoginHistoryPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ServerUrls;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.processPM.GroupInfoPacket;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.utils.EditTextUtils;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.CountdownButton;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.ccenum.BooleanExtended;

import org.json.JSONException;
import org.json.JSONObject;

@ViewLayoutId(R.layout.verify_phone)
public class PhoneVerifyLoginView extends BaseView {

    private EditText codeInput;
    private TextView phoneNumberText;
    private Button confirmButton;
    private TextView backToLoginText;
    /**
     * Wraps the layout's code button in onCreateView and runs the retry countdown on it.
     */
    private CountdownButton verifyCodeButton = null;
    private WaitDialog progressDialog = null;
    private Button onlineServiceButton ;


    /**
     * Set by startLogin, replaced by a matching sub-command 24 reply and saved with the history
     * user by onLoginResult.
     */
    private String verifyCode = null;
    private String phoneNumber = null;

    private BooleanExtended codeSentState = BooleanExtended.UNDEFINE;       //验证码发送状态

    /**
     * Attaches the parent at once; setPhoneNumber must still be called before the view is created.
     */
    public static PhoneVerifyLoginView create(BaseActivity parent) {
        PhoneVerifyLoginView resView = new PhoneVerifyLoginView();
        resView.attachActivity(parent);
        return resView;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        codeInput = (EditText) rootView.findViewById(R.id.etVerify);
        phoneNumberText = (TextView) rootView.findViewById(R.id.phoneNumberTv);
        confirmButton = (Button) rootView.findViewById(R.id.confirmBtn);
        backToLoginText = (TextView) rootView.findViewById(R.id.backToLoginBtn);
        onlineServiceButton = (Button) rootView.findViewById(R.id.txt_online_service);

        verifyCodeButton = new CountdownButton((Button) rootView.findViewById(R.id.verifyCodeBtn),
                activity.getStringRes(R.string.get_verify_code),
                activity.getStringRes(R.string.minutes_can_retry),
                activity.getColorRes(R.color.white));
        EditTextUtils.setupInput(codeInput);
        // Without a number the view backs out before any listener is wired, so none of the buttons
        // respond.
        if (TextUtils.isEmpty(phoneNumber)){
            activity.onBackClicked();
            return rootView;
        }
        AppLogger.logTrace("dev_trace","PhoneVerifyLoginView:initViews:98:phoneNum="+phoneNumber);
        StringBuilder stringBuilder = new StringBuilder(phoneNumber);
        // For numbers longer than six characters, everything from index 3 up to the last three
        // characters becomes six asterisks. Example: "13812345678" (11 chars) runs replace(3, 8,
        // "******") and gives "138******678". Numbers of six characters or fewer are shown
        // unmasked.
        if (stringBuilder.length() > 6) {
            stringBuilder.replace(3, stringBuilder.length() - 3, "******");
        }
        phoneNumberText.setText(String.format(activity.getStringRes(R.string.safe_phone_tip), stringBuilder.toString()));
        initListeners();
        return rootView;
    }

    public void setPhoneNumber(String phoneNumber){
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Re-attaching the same activity returns early, so the base attach work is not repeated.
        if (this.activity == activity) {
            return;
        }
        super.attachActivity(activity);

    }

    private void initListeners() {
        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(phoneNumber)){
                    activity.showMessage(activity.getStringRes(R.string.bind_phone_remainding));
                    return;
                }

                // Requesting a code re-enables the confirm button. The request goes out for the
                // current number, and its reply is handled under sub-command 23.
                confirmButton.setEnabled(true);
                LoginRequest pm = LoginRequest.create(23);
                pm.setPhone(phoneNumber);
                activity.addTask(pm);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String codeInputStr = codeInput.getText().toString();
                startLogin(phoneNumber, codeInputStr);
            }
        });
        backToLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the login screen and closes this activity.
                ActivitySwitcher.switchToLogin(activity);
                activity.finish();
            }
        });
        onlineServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a statistics count, then opens the support page in the in-app browser.
                StatisticsHelper.reportCount(10253, 0);
                ActivitySwitcher.switchToWebBrowser(activity, "https://support.example ",
                        activity.getStringRes(R.string.yun_qiao_consult_center), 13, true, false);
            }
        });
    }

    /**
     * Queues LoginRequest 13 carrying the in-recent-view flag.
     */
    private void sendLoginStatus(boolean login) {
        LoginRequest pm = LoginRequest.create(13);
        pm.setInRecentView(login);
        activity.addTask(pm);
    }


    /**
     * Called with the phone number as username and the typed SMS code as password. If either is
     * empty, a message is shown and nothing is sent.
     */
    private void startLogin(String username, String password) {

        if (TextUtils.isEmpty(username)) {
            activity.showMessage(activity.getStringRes(R.string.please_enter_account));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            activity.showMessage(activity.getStringRes(R.string.please_enter_sms_verify_code));
            return;
        }

        AppLogger.logInfo("dev_trace", "PhoneVerifyView:startLogin:130:");

        sendLoginStatus(true);
        activity.closeSoftInput(codeInput);

        progressDialog = new WaitDialog(activity);
        progressDialog.show(activity.getStringRes(R.string.signing_on));


        // Order matters here: the app is marked not initialized, LoginRequest 8 is queued and the
        // current session is cleared before the new login packet is queued. onLoginResult
        // navigates only while isInitialized() is false, which this step resets.
        MainApp mainApp = activity.getMainApp();
        mainApp.setInitialized(false);
        activity.addTask(LoginRequest.create(8));
        mainApp.logoutAndClearAll();

        int loginType;
        // Type 1 is used only after a code reply with result 0 set TRUE. FALSE, from result 4, and
        // UNDEFINE, when no code was requested or the request failed, both give type 4.
        if (codeSentState == BooleanExtended.TRUE){
            loginType = 1;
        }else {
            loginType = 4;
        }

        // The login travels in a GroupInfoPacket whose fields carry it: avatar holds the activity
        // name, announcement the phone number, description the code and join type the login type
        // chosen above.
        GroupInfoPacket packet = GroupInfoPacket.create();
        String activityName = activity.getActivityName();
        packet.setAvatar(activityName);
        packet.setAnnouncement(username);
        packet.setDescription(password);
        packet.setStatus((byte) 1);
        packet.setJoinType((byte) loginType);
        packet.setTag(null);
        packet.setAutoJoin(true);
        packet.setRead(true);
        packet.setLimit(1);
        packet.setRole((byte) 1);
        activity.addTask(packet);
        // Kept so that onLoginResult can store it and a sub-command 24 reply can be matched
        // against it.
        verifyCode = password;


    }


    private void onLoginResult(final LoginRequest pm) {
        final String userName = pm.getUserName();
        final String digitId = pm.getDigitId();
        final String phone = pm.getPhone();
        final int loginType = pm.getLoginType();
        boolean enableLoginJump = pm.isEnableLoginJump();
        boolean personalAccount = pm.isPersonalAccount();
        boolean commercialVisitor = pm.isCommercialVisitor();

        //保存用户登陆数据信息
        activity.getMainApp().saveHistoryLoginUser(digitId, verifyCode, true, true);
        // The save call just before this stores verifyCode as the credential for digitId; this
        // line also adds digitId to the login history preferences.
        LoginHistoryPrefs.addHistory(MainApp.getInstance(), digitId);
        HistoryLoginUser data = activity.getMainApp().getHistoryUserData();
        // Flagging background login happens whether or not the returned id matches the saved
        // history user.
        if (enableLoginJump) {
            data.setNeedBGLogin(true);
        }
        // Name, phone and login type are updated only when the returned digit id equals the
        // history user's. A null name, an empty phone or a login type of 0 leaves the old value in
        // place.
        if (!TextUtils.isEmpty(digitId) && digitId.equals(data.getDigitId())) {
            if (null != userName) {
                data.setName(userName);
            }
            if (!TextUtils.isEmpty(phone)) {
                data.setPhoneNum(phone);
            }
            if (loginType != 0) {
                data.setRecentLoginUseType(loginType);
            }
        }

        AppLogger.logInfo("loginInfo", "SimplePM.SUB_NOTIFYLOGIN, " + "保存历史数据 , " +
                "username=" + userName + " digitID=" + digitId + " type=" + loginType);
        activity.getMainApp().saveHistoryLoginUserData();

        // The UI tag and the per-user path both come from the history user's digit id; the path is
        // set up only when that id is non-empty.
        activity.getMainApp().getUiManager().setTag(data.getDigitId());

        String accountId = data.getDigitId();
        if (!TextUtils.isEmpty(accountId)) {
            activity.getMainApp().getPathConfig().initUserPath(accountId);
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Navigation happens only when the app is not initialized and login jump is enabled. A
        // personal account on the personal index that is not a commercial visitor is only logged;
        // otherwise the feature flag picks the advert guide or the main screen. The activity
        // finishes in all three cases.
        if (!activity.getMainApp().isInitialized() && enableLoginJump) {
            if (personalAccount && data.isPersonalIndex() && !commercialVisitor) {
                AppLogger.logDebug("personalAccount", "LoginView(onBackGroundMsg): SUB_NOTIFYLOGIN");
            } else if (activity.getMainApp().isFeatureEnabled()) {
                ActivitySwitcher.switchToAdvertGuide(activity);
            } else {
                ActivitySwitcher.switchToMainDefault(activity);
            }
            activity.finish();
        }
    }

    /**
     * Return type -22 opens the registration page, built from the web base URL, the reply's verify
     * code and user name, and then goes back. Any other type shows the failure reason, or nothing
     * more if the reason is empty.
     */
    private void onLoginFailure(final LoginRequest pm) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        int loginReturnType = pm.getLoginReturnType();
        String message = pm.getLoginFailReason();
        if (loginReturnType == -22) {
            String url = String.format(activity.getStringRes(R.string.register_second_step), ServerUrls.getWebBaseUrl(), pm.getVerifyCode(), pm.getUserName());
            ActivitySwitcher.switchToWebBrowser(activity, url, activity.getStringRes(R.string.yun_qiao_inc_reg), 5, true, false);
            activity.onBackPressed();
        } else if (!TextUtils.isEmpty(message)) {
            activity.showMessage(message);
        }

    }

    @Override
    protected void registerCallbacks() {
        // Login replies arrive on channel 6 and are routed by sub-command.
        registerHandler(6, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                LoginRequest pm = LoginRequest.fromBundle(msg.getData());
                int subCmd = pm.getSubCMD();
                switch (subCmd) {
                    case 0:
                        onLoginResult(pm);
                        break;
                    case 2:
                        onLoginFailure(pm);
                        break;
                    //获取验证码
                    case 23:
                        String bindPhoneNumber = pm.getPhone();
                        // A code reply for an empty number or for a different number is ignored.
                        if (TextUtils.isEmpty(bindPhoneNumber) || !bindPhoneNumber.equals(phoneNumber)){
                            return;
                        }
                        String jsonStr = pm.getVerifyCodeRequest();
                        if (TextUtils.isEmpty(jsonStr)){
                            return;
                        }
                        String msgStr = "";
                        int count = 0;
                        int result = -1;
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            result = jsonObject.optInt("result",-1);
                            msgStr = jsonObject.optString("message","");
                            // Results 0 and 4 both start the countdown from remind_time and focus
                            // the input; 0 sets codeSentState TRUE and 4 sets it FALSE. Any other
                            // result resets it to UNDEFINE with a countdown of 0 and falls back to
                            // a generic message. Example: {"result":4,"remind_time":60} gives a 60
                            // countdown and state FALSE, so a later startLogin uses type 4.
                            if (result == 0 || result == 4){
                                count = jsonObject.optInt("remind_time",0);
                                codeInput.requestFocus();
                                if (result == 0){
                                    codeSentState = BooleanExtended.TRUE;
                                }else {
                                    codeSentState = BooleanExtended.FALSE;
                                }
                            }else {
                                codeSentState = BooleanExtended.UNDEFINE;
                                if (TextUtils.isEmpty(msgStr)){
                                    msgStr = activity.getStringRes(R.string.get_fail);
                                }
                            }
                            if (verifyCodeButton != null){
                                verifyCodeButton.startCountdown(count);
                            }
                            // The message is shown as received, which may be empty on success when
                            // the reply has no "message".
                            activity.showMessage(msgStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 24:
                        String verifyCodeStr = pm.getVerifyCode();
                        String selectedData = pm.getPassword();
                        // Only a reply whose verify code equals the stored code is used. The
                        // stored code is then replaced by the reply's password field, which
                        // onLoginResult later saves.
                        if (TextUtils.isEmpty(verifyCodeStr) || !verifyCodeStr.equals(verifyCode)){
                            return;
                        }
                        verifyCode = selectedData;

                        break;
                }
            }
        });
    }
}
