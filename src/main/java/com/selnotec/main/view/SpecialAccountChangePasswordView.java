/*
 * Screen where a special account changes its password: it has old and new password fields, a clear
 * button for each, and a confirm button that validates the input and sends both passwords as MD5
 * hashes in a ConfigRequest with sub-command 3. Text watchers on both fields show each clear
 * button while its field has text, and keep the confirm button clickable and styled only while
 * both fields are filled. The code 58 reply handler closes the wait dialog, then either shows the
 * returned error text or reports success and switches to the about screen.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.processPM.ConfigRequest;
import com.selnotec.main.widget.WaitDialog;

@ViewLayoutId(R.layout.act_special_account_change_password)
public class SpecialAccountChangePasswordView extends BaseView {
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private ImageView clearOldButton;
    private ImageView clearNewButton;
    private TextView confirmButton;
    /**
     * A new one is created on each valid confirm, and the reply handler dismisses the latest one.
     */
    private WaitDialog progressDialog;

    public static SpecialAccountChangePasswordView newInstance(BaseActivity activity) {
        SpecialAccountChangePasswordView view = new SpecialAccountChangePasswordView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        oldPasswordInput = (EditText) rootView.findViewById(R.id.etLastPassword);
        newPasswordInput = (EditText) rootView.findViewById(R.id.etNewPassword);
        clearOldButton = (ImageView) rootView.findViewById(R.id.ivCleanLastPassword);
        clearNewButton = (ImageView) rootView.findViewById(R.id.ivCleanNewPassword);
        confirmButton = (TextView) rootView.findViewById(R.id.tvConfirm);

        setupListeners();

        return rootView;
    }

    private void setupListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPwd = oldPasswordInput.getText().toString();
                String newPwd = newPasswordInput.getText().toString();

                // Checks run in order: both fields filled, new password between 6 and 10
                // characters inclusive, then new different from old. Example: a new password
                // "12345" has 5 characters, so it fails the length check before equality is
                // tested.
                if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
                    activity.showMessageRes(R.string.please_input_password_and_click);
                } else if (newPwd.length() > 10 || newPwd.length() < 6) {
                    activity.showMessageRes(R.string.new_password_length);
                } else if (newPwd.equals(oldPwd)) {
                    activity.showMessageRes(R.string.new_and_last_not_same);
                } else {
                    //点击后弹出等待界面
                    progressDialog = new WaitDialog(activity);
                    progressDialog.show(activity.getStringRes(R.string.changing_password));

                    // The old password's hash goes in the url field and the new password's hash in
                    // the description field.
                    ConfigRequest cp = ConfigRequest.create(3);
                    cp.setUrl(HashUtil.md5(oldPwd));
                    cp.setDescription(HashUtil.md5(newPwd));
                    activity.addTask(cp);
                }
            }
        });
        clearOldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oldPasswordInput.setText("");
            }
        });
        clearNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPasswordInput.setText("");
            }
        });
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Both fields are read because confirm depends on both; the old-password watcher
                // below applies the same rule.
                String curOldPwd = oldPasswordInput.getText().toString();
                String curNewPwd = newPasswordInput.getText().toString();

                if (TextUtils.isEmpty(curNewPwd)) {
                    clearNewButton.setVisibility(View.GONE);
                } else {
                    clearNewButton.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(curOldPwd) || TextUtils.isEmpty(curNewPwd)) {
                    // Confirm stays unclickable, with the gray background, until both fields have
                    // text.
                    confirmButton.setClickable(false);
                    confirmButton.setBackgroundResource(R.drawable.cc_btn_gray_enabled);
                } else {
                    confirmButton.setClickable(true);
                    confirmButton.setBackgroundResource(R.drawable.cc_btn_login);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        oldPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String curOldPwd = oldPasswordInput.getText().toString();
                String curNewPwd = newPasswordInput.getText().toString();

                if (TextUtils.isEmpty(curOldPwd)) {
                    clearOldButton.setVisibility(View.GONE);
                } else {
                    clearOldButton.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(curOldPwd) || TextUtils.isEmpty(curNewPwd)) {
                    confirmButton.setClickable(false);
                    confirmButton.setBackgroundResource(R.drawable.cc_btn_gray_enabled);
                } else {
                    confirmButton.setClickable(true);
                    confirmButton.setBackgroundResource(R.drawable.cc_btn_login);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void registerCallbacks() {
        activity.registerHandler(58, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ConfigRequest cp = ConfigRequest.fromBundle(msg.getData());
                // Only sub-command 3 replies are handled; other replies on code 58 are ignored
                // here.
                if (cp.getSubCMD() == 3) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // isVisible() carries the success flag, and on failure getTitle() holds the
                    // message shown to the user.
                    boolean isSuccess = cp.isVisible();
                    if (!isSuccess) {
                        activity.showMessage(cp.getTitle());
                    } else {
                        activity.showMessageRes(R.string.modify_success);
                        ActivitySwitcher.switchToAbout(activity);
                    }
                }
            }
        });
    }

}
