/*
 * Password check screen for a special account: the entered password is sent as an MD5 hash in a
 * ConfigRequest with sub-command 1, together with the mode set through setMode. A text watcher
 * keeps the confirm button clickable and the clear icon visible only while the field has text, and
 * a separate button switches to the change-password screen. The code 58 reply handler acts only on
 * sub-command 1 and only while this activity is current: it closes the activity on success or
 * shows the returned body text on failure.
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

@ViewLayoutId(R.layout.act_special_account_confirm)
public class SpecialAccountConfirmView extends BaseView {
    private EditText passwordInput;
    private TextView confirmButton;
    private TextView changePasswordButton;
    private ImageView clearButton;
    /**
     * Sent as the request kind; it stays 0 unless setMode is called before confirm.
     */
    private int mode;

    public static SpecialAccountConfirmView newInstance(BaseActivity activity) {
        SpecialAccountConfirmView view = new SpecialAccountConfirmView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        passwordInput = (EditText) rootView.findViewById(R.id.etInputPassword);
        confirmButton = (TextView) rootView.findViewById(R.id.tvConfirm);
        changePasswordButton = (TextView) rootView.findViewById(R.id.tvChangePassword);
        clearButton = (ImageView) rootView.findViewById(R.id.ivCleanPassword);

        setupListeners();

        return rootView;
    }

    private void setupListeners() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordInput.setText("");
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String curPwd = passwordInput.getText().toString();

                if (TextUtils.isEmpty(curPwd)) {
                    confirmButton.setClickable(false);
                    clearButton.setVisibility(View.GONE);
                    confirmButton.setBackgroundResource(R.drawable.cc_btn_gray_enabled);
                } else {
                    confirmButton.setClickable(true);
                    clearButton.setVisibility(View.VISIBLE);
                    confirmButton.setBackgroundResource(R.drawable.cc_btn_login);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String curPwd = passwordInput.getText().toString();

                // The empty check repeats the watcher's rule, because the watcher changes the
                // button's clickable state only after the text changes.
                if (TextUtils.isEmpty(curPwd)) {
                    activity.showMessageRes(R.string.please_input_your_password);
                } else {
                    ConfigRequest cp = ConfigRequest.create(1);
                    cp.setUrl(HashUtil.md5(curPwd));
                    cp.setKind(mode);
                    activity.addTask(cp);
                }
            }
        });
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivitySwitcher.switchToSpecialAccountChangePassword(activity);
            }
        });
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void registerCallbacks() {
        // Base callbacks are registered first, and then the code 58 handler is added.
        super.registerCallbacks();

        //*添加消息处理接口
        activity.registerHandler(58, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ConfigRequest cp = ConfigRequest.fromBundle(msg.getData());
                if (cp.getSubCMD() == 1) {
                    // Replies are ignored unless this activity is current, so a reply that arrives
                    // while another screen is in front shows no message and closes nothing.
                    if (activity.isCurrentActivity()) {
                        boolean isSuccess = cp.isVisible();
                        if (isSuccess) {
                            activity.showMessageRes(R.string.setting_success);
                            activity.closeActivity();
                        } else {
                            activity.showMessage(cp.getBody());
                        }
                    }
                }
            }
        });
    }
}
