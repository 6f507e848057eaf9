/*
 * Lets the user choose a new login password after a verification step, using two text fields, a
 * hint line and a confirm button. The new-password watcher rejects any edit that brings in a
 * character outside an allowed set by restoring the previous text, and both watchers clear the
 * hint as the user types. On confirm the input passes a chain of checks, is MD5-hashed and is sent
 * as a GroupInfoPacket carrying the account and a JSON body with the verify code and hash. The
 * submitting flag blocks repeat taps until the handler for id 6, sub-command 25, ends the wait
 * and, on result 0, opens login with the account and hash. setParams must supply account and
 * verifyCode before confirm, or the verifyCode check stops the submit.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.LoginActivity;
import com.selnotec.main.activity.SettingPasswordActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.processPM.GroupInfoPacket;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.widget.dialog.WaitDialogManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPasswordView extends BaseView {

    private SettingPasswordActivity activity = null;

    private EditText newPswEdit = null;
    private EditText confirmPswEdit = null;
    private TextView hintView = null;
    private Button confirmButton = null;
    private WaitDialogManager progressDialog = null;

    /**
     * Built on first use and shared by both fields.
     */
    private InputFilter[] inputFilters = null;

    /**
     * Set once the packet is queued and cleared only by the reply handler; until then the button
     * stays disabled and taps are ignored.
     */
    private boolean submitting = false;

    private String account = null;
    /**
     * Kept after sending because the reply handler passes it to the login screen.
     */
    private String encryptedPsw = null;
    private String verifyCode = null;

    public SettingPasswordView() {
        super();
        setLayoutRes(R.layout.act_setting_password);
    }

    public static SettingPasswordView newInstance(SettingPasswordActivity activity) {
        SettingPasswordView view = new SettingPasswordView();
        view.attachActivity(activity);
        return view;
    }

    public void setParams(String account, String verifyCode) {
        this.account = account;
        this.verifyCode = verifyCode;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Assigned before the base call and on every call, even when the same activity is passed
        // again.
        this.activity = (SettingPasswordActivity) activity;

        super.attachActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        newPswEdit = (EditText) rootView.findViewById(R.id.et_password);
        confirmPswEdit = (EditText) rootView.findViewById(R.id.et_confirm_password);
        hintView = (TextView) rootView.findViewById(R.id.tv_hint);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);

        bindListeners();

        // Both fields cap input at 20 characters through the shared filter array.
        newPswEdit.setFilters(getInputFilters());
        confirmPswEdit.setFilters(getInputFilters());

        // Starting with an empty hint lets the watchers' isEmpty check skip needless resets.
        setHint("");

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.onBackClicked();
        }

        return true;
    }

    private void bindListeners() {
        newPswEdit.addTextChangedListener(new TextWatcher() {
            // Snapshot taken in beforeTextChanged, so onTextChanged can roll back to the text as
            // it stood before this edit.
            String previousText = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s == null ? "" : s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s == null ? "" : s.toString();
                //任何特殊符号的排除
                String str = text.replaceAll("[0-9a-zA-Z~!@#$%^&*()_+-=\\{\\}:\"|\\[\\];'\\\\,./]?", "");

                if (str.length() == 0) {
                    if (!TextUtils.isEmpty(hintView.getText())) {
                        setHint("");
                    }
                } else {
                    // setText here fires this watcher again with the old text, which normally
                    // passes the check, so the rollback ends after one round.
                    newPswEdit.setText(previousText);
                    // setText moves the cursor to the start, so it is put back at the end.
                    newPswEdit.setSelection(newPswEdit.getText().length());
                    activity.showMessage(activity.getStringRes(R.string.special_symbol_is_not_accepted));
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmPswEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(hintView.getText())) {
                    setHint("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (submitting) {
                    return;
                }

                String newpsw = newPswEdit.getText().toString();
                String confirmpsw = confirmPswEdit.getText().toString();
                // Checks run in order and the first failure's message wins. Example: a
                // five-character password with an empty confirm field shows the too-short message,
                // not the confirm prompt.
                if (TextUtils.isEmpty(newpsw)) {
                    setHint(activity.getStringRes(R.string.please_input_new_password));
                    return;
                } else if (newpsw.length() < 6) {
                    setHint(activity.getStringRes(R.string.password_is_toot_short));
                    return;
                } else if (TextUtils.isEmpty(confirmpsw)) {
                    setHint(activity.getStringRes(R.string.please_input_confirm_password));
                    return;
                } else if (!newpsw.equals(confirmpsw)) {
                    setHint(activity.getStringRes(R.string.password_is_not_right));
                    return;
                } else if (TextUtils.isEmpty(verifyCode)) {
                    setHint(activity.getStringRes(R.string.setting_fail));
                    return;
                }

                setHint("");
                encryptedPsw = HashUtil.md5(newpsw);
                activity.closeSoftInput(newPswEdit);
                activity.closeSoftInput(confirmPswEdit);
                progressDialog = new WaitDialogManager(activity);
                progressDialog.show(activity.getStringRes(R.string.confirming));
                final GroupInfoPacket p = GroupInfoPacket.create();
                // The packet fields are used as they stand: the LoginActivity class name, the
                // account, and the JSON body built below.
                p.setAvatar(LoginActivity.class.getName());
                p.setAnnouncement(account);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("verifyCode", verifyCode);
                    jsonObject.put("newPassword", encryptedPsw);
                } catch (JSONException e) {
                    // If a put fails, the description is sent with whatever keys were added before
                    // the failure.
                    e.printStackTrace();
                }
                p.setDescription(jsonObject.toString());
                p.setAutoJoin(true);
                p.setRead(true);
                p.setLimit(3);
                AppLogger.logInfo("SettingPasswordView, FG send new password to setting and login");
                activity.addTask(p);

                // Set only after addTask, so validation failures above never disable the button.
                submitting = true;
                updateConfirmButton();
            }
        });
    }

    private void setHint(String s) {
        hintView.setText(s);
    }

    private void updateConfirmButton() {
        if (submitting) {
            confirmButton.setText(activity.getStringRes(R.string.confirming));
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setText(activity.getStringRes(R.string.confirm_with_blank));
            confirmButton.setEnabled(true);
        }
    }

    private InputFilter[] getInputFilters() {
        if (inputFilters == null) {
            inputFilters = InputFilters.maxLengthFilter(20);
        }

        return inputFilters;
    }

    @Override
    protected void registerCallbacks() {
        // The reply clears submitting and dismisses the wait dialog; any server text is shown.
        // Result 0 opens login with the account and hash and finishes this screen.
        registerHandler(6, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                LoginRequest params = LoginRequest.fromBundle(msg.getData());
                switch (params.getSubCMD()) {
                    case 25:
                        submitting = false;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        final int passwordResult = params.getPasswordResult();
                        final String psdResult = params.getPsdResult();
                        if (!TextUtils.isEmpty(psdResult)) {
                            activity.showMessage(psdResult);
                        }
                        if (passwordResult == 0) {
                            ActivitySwitcher.switchToLoginWithCredentials(activity, 3, account, encryptedPsw);
                            activity.finish();
                        } else {
                            // On failure both fields keep their contents and the button is
                            // re-enabled, so the user can edit and retry.
                            updateConfirmButton();
                        }
                        break;
                }
            }
        });
    }
}
