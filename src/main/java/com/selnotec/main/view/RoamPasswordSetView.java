/*
 * Takes a new roam password twice, checks that the two entries match and are at least four
 * characters, and sends the MD5 hash as a sub-command 1 request that either sets or changes the
 * password, depending on mode. onCreateView reads mode to show or hide the header hints, so
 * getHeadLoader has to be called before the view is created. A wait dialog covers the pending
 * request, and the command 53 handler hides it, reports the outcome and closes the activity on
 * success. Text watchers on both fields strip Chinese characters as they are typed and reset the
 * underline color after a warning.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.processPM.NetChatPasswordPM;
import com.selnotec.main.utils.EditTextUtils;
import com.selnotec.main.widget.WaitDialog;

@ViewLayoutId(R.layout.act_roam_password_set)
public class RoamPasswordSetView extends BaseView {

    /**
     * 0 and 2 set a new password and 1 changes one; any other value makes confirm return without
     * sending. Only 2 shows the header hints.
     */
    private int mode;

    private LinearLayout headImageHint;
    private LinearLayout headTextHint;
    private EditText firstPasswordInput;
    private EditText secondPasswordInput;
    private TextView warnText;
    private TextView confirmText;
    private WaitDialog loadingDialog;
    private View firstPasswordLine;
    private View secondPasswordLine;

    public static RoamPasswordSetView create(BaseActivity act) {
        RoamPasswordSetView view = new RoamPasswordSetView();
        view.attachActivity(act);
        return view;
    }

    /**
     * Only stores the mode and touches no view, so a call made after onCreateView leaves the hints
     * as they were.
     */
    public void getHeadLoader(int mode) {
        this.mode = mode;
    }

    private void setHeadHintState(int mode) {
        if (mode == 2) {
            headTextHint.setVisibility(View.VISIBLE);
            headImageHint.setVisibility(View.VISIBLE);
        } else {
            headTextHint.setVisibility(View.GONE);
            headImageHint.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        headTextHint = (LinearLayout) rootView.findViewById(R.id.llHeadTextHint);
        headImageHint = (LinearLayout) rootView.findViewById(R.id.llHeadImageHint);
        firstPasswordInput = (EditText) rootView.findViewById(R.id.firstInputPassword);
        secondPasswordInput = (EditText) rootView.findViewById(R.id.secondInputPassword);
        warnText = (TextView) rootView.findViewById(R.id.warnText);
        confirmText = (TextView) rootView.findViewById(R.id.tvConfirm);
        firstPasswordLine = rootView.findViewById(R.id.firstInputPasswordLine);
        secondPasswordLine = rootView.findViewById(R.id.secondInputPasswordLine);
        EditTextUtils.setupInput(firstPasswordInput);
        EditTextUtils.setupInput(secondPasswordInput);
        firstPasswordInput.requestFocus();
        bindListeners();
        // Must follow the findViewById calls, since it changes the visibility of the two hint
        // layouts.
        setHeadHintState(this.mode);
        return rootView;
    }

    private void bindListeners() {
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Equality is checked first; for example, "abcd" and "abce" show the mismatch
                // warning and turn both underlines red.
                if (!firstPasswordInput.getText().toString().equals(secondPasswordInput.getText()
                        .toString())) {
                    warnText.setText(R.string.roam_password_twice_differ);
                    warnText.setVisibility(View.VISIBLE);
                    setLineColor(R.color.red);
                    return;
                }

                // Checking the first field is enough because the fields are already equal; "abc"
                // typed twice fails here, with 4 filled into the message.
                if (firstPasswordInput.getText().length() < 4) {
                    String warnTextStr = activity.getString(R.string.password_must_bigger, String.valueOf(4));
                    warnText.setText(warnTextStr);
                    warnText.setVisibility(View.VISIBLE);
                    setLineColor(R.color.red);
                    return;
                }

                NetChatPasswordPM netChatPasswordPM = NetChatPasswordPM.forSubCmd(1);
                netChatPasswordPM.setPasswdOpenState((byte) 1);
                // Mode 0 or 2 sends operate type 1 and mode 1 sends type 2; the default branch
                // returns before any request or dialog.
                switch (mode) {
                    case 0:
                    case 2:
                        netChatPasswordPM.setOperateType((byte)1);
                        break;
                    case 1:
                        netChatPasswordPM.setOperateType((byte)2);
                        break;
                    default:
                        return;
                }
                // Only the HashUtil.md5 result of the entered text is put into the request.
                netChatPasswordPM.setPasswd(HashUtil.md5(firstPasswordInput.getText().toString()));
                activity.addTask(netChatPasswordPM);
                // Stays up until the sub-command 1 reply hides it.
                showLoading(true);
            }
        });

        firstPasswordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the red error color from both underlines.
                setLineColor(R.color.light_gray);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the text without Chinese characters, so "ab中cd" becomes "abcd" and the
                // user is told why.
                final StringBuilder afterChanged = new StringBuilder();
                boolean hasChineseChar = false;
                for (int i = 0; i < s.length(); ++i) {
                    final char ch = s.charAt(i);
                    if (StringUtils.isChineseChar(ch)) {
                        hasChineseChar = true;
                        continue;
                    }
                    afterChanged.append(ch);
                }
                if (hasChineseChar) {
                    activity.showMessageRes(R.string.cannot_input_chinese);
                    // setText would call this watcher again, so it is detached around the
                    // replacement and attached afterwards.
                    firstPasswordInput.removeTextChangedListener(this);
                    firstPasswordInput.setText(afterChanged.toString());
                    firstPasswordInput.addTextChangedListener(this);
                }
            }
        });

        // Applies the same filtering and color reset as the first field.
        secondPasswordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setLineColor(R.color.light_gray);
            }

            @Override
            public void afterTextChanged(Editable s) {
                final StringBuilder afterChanged = new StringBuilder();
                boolean hasChineseChar = false;
                for (int i = 0; i < s.length(); ++i) {
                    final char ch = s.charAt(i);
                    if (StringUtils.isChineseChar(ch)) {
                        hasChineseChar = true;
                        continue;
                    }
                    afterChanged.append(ch);
                }
                if (hasChineseChar) {
                    activity.showMessageRes(R.string.cannot_input_chinese);
                    secondPasswordInput.removeTextChangedListener(this);
                    secondPasswordInput.setText(afterChanged.toString());
                    secondPasswordInput.addTextChangedListener(this);
                }
            }
        });
    }

    /**
     * Both underlines always share one color, so a warning marks them both.
     */
    private void setLineColor(int color) {
        firstPasswordLine.setBackgroundColor(activity.getColorRes(color));
        secondPasswordLine.setBackgroundColor(activity.getColorRes(color));
    }

    @Override
    protected void registerCallbacks() {
        registerHandler(53, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msgData) {
                Bundle bundle = msgData.getData();
                NetChatPasswordPM netChatPasswordPM = NetChatPasswordPM.fromBundle(bundle);
                int subCMD = netChatPasswordPM.getSubCMD();
                switch (subCMD) {
                    case 1:
                        // Any sub-command 1 reply hides the dialog before its outcome is checked.
                        showLoading(false);
                        boolean isSucceed = netChatPasswordPM.isState();
                        byte requestType = netChatPasswordPM.getOperateType();
                        if (isSucceed) {
                            byte passwordOpenState = netChatPasswordPM.getPasswdOpenState();
                            // Operate type 1 with open state 1 counts as set only in modes 0 and
                            // 2; type 2 counts as changed in any mode. Both close only while this
                            // activity is in front.
                            if (requestType == 1) {
                                if (passwordOpenState == 1 && ((mode == 0) || (mode == 2))) {
                                    if (activity.isCurrentActivity()) {
                                        activity.showMessageRes(R.string.roam_password_set_success);
                                        activity.closeActivity();
                                    }
                                }
                            } else if (requestType == 2) {
                                if (activity.isCurrentActivity()) {
                                    activity.showMessageRes(R.string.roam_password_change_success);
                                    activity.closeActivity();
                                }
                            }
                        } else {
                            // A failed set (type 1) gets its own retry message, and every other
                            // failure gets the general one.
                            if (requestType == 1) {
                                activity.showMessageRes(R.string.set_psw_fail_please_retry);
                            } else {
                                activity.showMessageRes(R.string.deal_fail_please_try_letter);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Keeps one dialog and reuses it, dismissing a showing one before showing it again. Cancelling
     * it closes the whole activity.
     */
    private void showLoading(boolean showLoading) {
        if (showLoading) {
            if (loadingDialog == null) {
                loadingDialog = new WaitDialog(activity);
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.show(activity.getStringRes(R.string.waiting), new WaitDialog.CancelCallback() {
                @Override
                public boolean shouldCancel() {
                    activity.closeActivity();
                    return true;
                }
            });
        } else {
            // Hiding before any dialog was made does nothing.
            if (loadingDialog == null) {
                return;
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
