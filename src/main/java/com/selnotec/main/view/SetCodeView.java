/*
 * Drives a four-digit security-code screen fed by an on-screen keypad, in one of three modes held
 * in the mode field: set a new code, change it, or turn it off. Each key press appends to inputPsw
 * and redraws the dots in pswInput, and when the length reaches four the keypad listener
 * dispatches by mode. Setting asks for the code twice and compares the two entries. Changing first
 * checks the MD5 of the entry against the hash stored in CcSettingPrefs, then switches mode to 0
 * so the set flow runs. Closing checks the same hash, and both set and close queue a
 * SettingsProcessMessage with sub-command 6 whose reply arrives at the handler registered for id
 * 25. setMode should run before the view is created, since onCreateView calls onShow, which picks
 * the first prompt from mode.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SetCodeActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.environment.CcSettingPrefs;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.widget.AnimationHelper;
import com.selnotec.main.widget.InputPswLayout;
import com.selnotec.main.widget.KeyBoardLayout;
import com.selnotec.main.widget.WaitDialog;

public class SetCodeView extends BaseView {

    private SetCodeActivity activity = null;
    private TextView pswHintView;
    private TextView errorHintView = null;
    private InputPswLayout pswInput = null;
    private KeyBoardLayout keyBoard = null;
    private WaitDialog loadingDialog;
    /**
     * submitSetting hashes this value after the confirm round, so at that point it must still hold
     * the code that matched firstInputPsw.
     */
    private String inputPsw = "";//当前输入的密码
    /**
     * An empty value means the first round has not finished yet; checkConfirm uses that to decide
     * between moving to the confirm round and comparing.
     */
    private String firstInputPsw = "";//第一次输入的密码
    /**
     * verifyOldPassword rewrites this to 0 after a correct old code, so a change continues through
     * the same two rounds as a fresh setting.
     */
    private int mode = 0;//0:设置安全码：1:修改安全码:2:关闭安全码

    @Override
    public void attachActivity(BaseActivity activity) {
        // Re-attaching the same activity does nothing; otherwise the base class records it and
        // this field keeps a typed reference.
        if (this.activity == activity) return;

        super.attachActivity(activity);

        // The cast throws ClassCastException if any other activity type is passed in.
        this.activity = (SetCodeActivity) activity;
    }

    public SetCodeView() {
        super();
        setLayoutRes(R.layout.set_code_view);
    }

    public static SetCodeView newInstance(SetCodeActivity activity) {
        SetCodeView view = new SetCodeView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        super.onCreateView(inflater, container, savedInstanceState);

        pswHintView = rootView.findViewById(R.id.pswHintTv);
        keyBoard = rootView.findViewById(R.id.keyboardLayout);
        pswInput = rootView.findViewById(R.id.pswIpv);
        errorHintView = rootView.findViewById(R.id.errorHintTv);

        // The hint must be set from the current mode before keypad input can start.
        onShow();
        bindKeyBoard();
        return rootView;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onShow() {
        // Modes 0 and 2 share one prompt; any other value leaves whatever text the layout gave the
        // hint view.
        switch (mode) {
            case 0:
                pswHintView.setText(R.string.please_enter_password);
                break;
            case 1:
                pswHintView.setText(R.string.input_old_code);
                break;
            case 2:
                pswHintView.setText(R.string.please_enter_password);
                break;
        }
    }

    private void deleteLast() {
        // On empty input this only redraws the dots; no error is raised.
        if (inputPsw.length() > 0) {
            inputPsw = inputPsw.substring(0, inputPsw.length() - 1);
        }
        pswInput.setData(inputPsw);
    }

    private void switchToConfirm() {
        pswHintView.setText(R.string.please_input_confirm_password);
        // The first four digits are kept and a fresh round starts, so checkConfirm's next call
        // compares the new entry against them.
        firstInputPsw = inputPsw;
        inputPsw = "";
        pswInput.setData(inputPsw);
    }

    private void submitSetting() {
        // If the network is not ready nothing is sent, no message appears, and the digits stay as
        // they are.
        if (activity.isNetworkReady()) {
            switch (mode){
                case 0:
                    // The success text is shown as soon as the request is queued, before any
                    // reply; the loading dialog then waits for the id 25 handler.
                    activity.showMessageRes(R.string.safe_code_setting_success);
                    break;
                case 1:
                    activity.showMessageRes(R.string.safe_code_change_success);
                    break;
            }
            SettingsProcessMessage savM = SettingsProcessMessage.create(6);
            savM.setOption14(true);
            // The stored form is the MD5 of the four digits, the same form both verify methods
            // compare against.
            savM.setText15(HashUtil.md5(inputPsw));
            activity.addTask(savM);
            showLoading(true);
        }
    }

    private void resetInput() {
        firstInputPsw = "";
        inputPsw = "";
        pswInput.setData("");
    }

    private void checkConfirm() {
        // Example: entering 1234 moves to the confirm prompt; then 1243 fails the comparison, so
        // the field shakes, both rounds are cleared and the first prompt returns with the error
        // shown.
        if (TextUtils.isEmpty(firstInputPsw)) {
            switchToConfirm();
        } else {
            if (inputPsw.equals(firstInputPsw)) {
                switch (mode){
                    case 0:
                        submitSetting();
                        break;
                }
            } else {
                shakeInput();
                resetInput();
                pswHintView.setText(R.string.please_enter_password);
                errorHintView.setVisibility(View.VISIBLE);
                // Only mode 0 sets the error text here; in other modes the visible error view
                // keeps its previous text.
                if (mode == 0) {
                    errorHintView.setText(R.string.code_incorrect_please_input_again);
                }
            }
        }
    }

    private void shakeInput() {
        AnimationHelper.shake(pswInput).start();
    }

    private void verifyOldPassword() {
        // The preferences are looked up for the history user's id; a null prefs object or a null
        // hash counts as a mismatch below.
        CcSettingPrefs prefs = CcSettingPrefs.getInstance(this.activity.getMainApp(), this.activity.getMainApp().getHistoryUserData().getDigitId(), false);
        String pwdHash = null;
        if (prefs != null) {
            pwdHash = prefs.getSecurityCode("");
        }
        // Example: if the stored hash is MD5 of 0000 and the user types 0000, mode becomes 0 and
        // resetInput clears both rounds, so the next four digits enter checkConfirm's first round.
        if (pwdHash != null && pwdHash.equals(HashUtil.md5(inputPsw))) {
            mode = 0;
            pswHintView.setText(R.string.please_enter_new_password);
        } else {
            shakeInput();
            errorHintView.setVisibility(View.VISIBLE);
            errorHintView.setText(R.string.old_psw_error_please_retry);
        }
        // Runs on success and failure alike, so every attempt starts from empty input.
        resetInput();
    }

    private void verifyPasswordForClose() {
        CcSettingPrefs prefs = CcSettingPrefs.getInstance(this.activity.getMainApp(), this.activity.getMainApp().getHistoryUserData().getDigitId(), false);
        String pwdHash = null;
        if (prefs != null) {
            pwdHash = prefs.getSecurityCode("");
        }
        if (pwdHash != null && pwdHash.equals(HashUtil.md5(inputPsw))) {
            // With the network not ready a correct code sends nothing, and the input is still
            // cleared below; no loading dialog is opened on this path.
            if (activity.isNetworkReady()) {
                SettingsProcessMessage savM = SettingsProcessMessage.create(6);
                savM.setOption14(false);
                savM.setText15("");
                activity.addTask(savM);
            }
        } else {
            shakeInput();
            errorHintView.setVisibility(View.VISIBLE);
            errorHintView.setText(R.string.psw_error_please_retry);
        }
        resetInput();
    }

    private void bindKeyBoard() {
        keyBoard.setOnItemClickListener(new KeyBoardLayout.ItemClickListener() {
            @Override
            public void onItemClick(View v, String data, int position) {
                // Taps on keypad position 9 are ignored outright.
                if (position == 9) {
                    return;
                }
                if ("delete".equals(data)) {
                    deleteLast();
                } else {
                    // Any digit hides a shown error, while delete keeps it visible.
                    if (errorHintView.getVisibility() == View.VISIBLE) {
                        errorHintView.setVisibility(View.INVISIBLE);
                    }

                    inputPsw += data;
                    pswInput.setData(inputPsw);
                    // Lengths other than four only update the dots.
                    if (inputPsw.length() != 4) {
                        return;
                    }
                    switch (mode) {
                        case 0:
                            checkConfirm();
                            break;
                        case 1:
                            verifyOldPassword();
                            break;
                        case 2:
                            verifyPasswordForClose();
                            break;
                    }
                }
            }

        });
    }

    private void showLoading(boolean status) {
        if (status) {
            if (loadingDialog == null) {
                loadingDialog = new WaitDialog(activity);
            }
            // A dialog already showing is dismissed first so the new show starts from a closed
            // dialog; cancelling it leaves the screen through onBackClicked.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.show(activity.getStringRes(R.string.waiting), new WaitDialog.CancelCallback() {
                @Override
                public boolean shouldCancel() {
                    activity.onBackClicked();
                    return true;
                }
            });
        } else {
            if (loadingDialog == null) {
                return;
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
    }

    @Override
    protected void registerCallbacks() {
        // For sub-command 6, a true isOption16 opens the security-code screen, adding a close
        // message in mode 2; otherwise a retry message is shown and the screen is left through
        // onBackClicked.
        registerHandler(25, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                SettingsProcessMessage params = SettingsProcessMessage.fromBundle(msg.getData());
                switch (params.getSubCMD()) {
                    case 6:
                        showLoading(false);
                        if (params.isOption16() == true) {
                            ActivitySwitcher.switchToSecurityCode(activity);
                            if (mode == 2) {

                                activity.showMessageRes(R.string.security_code_close_success);
                            }
                        } else {
                            activity.showMessageRes(R.string.set_psw_fail_please_retry);
                            activity.onBackClicked();
                        }
                        break;
                }
            }
        });
    }
}
