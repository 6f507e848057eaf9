/*
 * Changes the account password through three fields: the current password, the new one and its
 * repetition. Watchers on the two new-password fields revert any non-alphanumeric input, drive a
 * strength label and a mismatch hint, and enable the confirm item only while all three fields have
 * text. On confirm, the typed current password is hashed with MD5 and compared with the hash
 * stored for the last logged-in user. If it matches, the new password has at least 6 characters
 * and both copies agree, a type 6 message is sent and a wait dialog shown. The sub-command 6 reply
 * dismisses the dialog and reports the result, but only while pendingNewPassword marks a request
 * as outstanding.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ModifyPasswordActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.misc.PasswordStrength;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.utils.EditTextUtils;
import com.selnotec.main.widget.WaitDialog;

public class ModifyPasswordView extends BaseView
{
    private ModifyPasswordActivity passwordActivity = null;
    /**
     * Cached stored hash of the current password, filled lazily by loadOldPasswordHash; it stays
     * null if no login record can be loaded, and then every check of the current password fails.
     */
    private String oldPasswordHash = null;
    /**
     * Non-null only between sending the change request and handling its reply; sub-command 6
     * replies are ignored while it is null.
     */
    private String pendingNewPassword = null;
    /**
     * Created on the first attempt and reused for later ones.
     */
    private WaitDialog progressDialog = null;

    private EditText oldPasswordEdit = null;
    private EditText newPasswordEdit = null;
    private EditText confirmPasswordEdit = null;
    private RelativeLayout strengthLayout = null;
    private TextView strengthText = null;
    private TextView confirmErrorText = null;

    public ModifyPasswordView()
    {
        setLayoutRes(R.layout.modify_password);
    }

    public static ModifyPasswordView create(ModifyPasswordActivity activity)
    {
        ModifyPasswordView view = new ModifyPasswordView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // Reattaching the same activity returns early, so the base attach and the table setup run
        // once per activity.
        if (passwordActivity == activity)
        {
            return;
        }
        super.attachActivity(activity);
        passwordActivity = (ModifyPasswordActivity) activity;
        // Fills the shared static table on the first call only; later instances skip the work.
        initCharTable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        // The base result is stored in rootView again before the lookups read it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        oldPasswordEdit = (EditText) rootView.findViewById(R.id.et_old_psd);
        newPasswordEdit = (EditText) rootView.findViewById(R.id.et_new_psd);
        confirmPasswordEdit = (EditText) rootView.findViewById(R.id.et_new_psd_2);

        // Only the two new-password fields get this setup; the current-password field keeps its
        // layout settings.
        EditTextUtils.setupPasswordInput(newPasswordEdit);
        EditTextUtils.setupPasswordInput(confirmPasswordEdit);

        strengthLayout = (RelativeLayout) rootView.findViewById(R.id.rl_new_pas_strength);
        strengthText = (TextView) rootView.findViewById(R.id.tv_psd_strength);
        confirmErrorText = (TextView) rootView.findViewById(R.id.tv_hint_error_confirm);

        bindWatchers();

        // Both hints start hidden and appear only through the watchers and the match check;
        // INVISIBLE keeps their space in the layout, so the form does not shift when they appear.
        strengthLayout.setVisibility(View.INVISIBLE);
        confirmErrorText.setVisibility(View.INVISIBLE);

        return rootView;
    }

    /**
     * Shared by all instances of this view and built once by initCharTable.
     */
    private static char[] alphanumericChars = null;
    private void initCharTable()
    {
        if (alphanumericChars != null)
        {
            return;
        }
        // Holds the 10 digits and 52 ASCII letters, indexed in the order of the string below.
        alphanumericChars = new char[62];
        String ss = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i=0;i<62;i++)
        {
            alphanumericChars[i] = ss.charAt(i);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                passwordActivity.closeActivity();
                break;
            // Checks run in this order: network state must be 3, the current password must match,
            // the new one needs at least 6 characters, and both copies must agree; the first check
            // that fails shows its message and nothing is sent.
            case R.id.item_first:
                // check network
                if (passwordActivity.getMainApp().getNetworkMonitor().getState() != 3)
                {
                    passwordActivity.showMessage(passwordActivity.getStringRes(R.string.net_error_please_check));
                    break;
                }
                // get input
                String oldPassword = oldPasswordEdit.getText().toString();
                // An empty current-password field skips the hash check and leaves oldPasswordRight
                // false, so it gets the same wrong-password message as a wrong entry.
                boolean enteredOldPassword = oldPassword != null && !oldPassword.equals("");
                // Evaluated before the other checks with forceError true, so the mismatch hint is
                // updated even when a later check stops the request.
                boolean enteredNewPasswordTwice = checkPasswordsMatch(true);
                boolean oldPasswordRight = false;
                if (enteredOldPassword)
                {
                    loadOldPasswordHash();
                    // From here on, oldPassword holds the MD5 digest, and that digest, not the
                    // typed text, is what the request carries as the old password.
                    oldPassword = HashUtil.md5(oldPassword);
                    // If no stored hash could be loaded, oldPasswordHash is null and equals
                    // returns false.
                    oldPasswordRight = oldPassword.equals(oldPasswordHash);
                }
                if (!oldPasswordRight)
                {
                    passwordActivity.showMessage(passwordActivity.getStringRes(R.string.current_password_is_false));
                    break;
                }
                String newPassword = newPasswordEdit.getText().toString();
                // Length is counted in chars: a 5-character password is refused here even when
                // both copies match.
                if (newPassword == null || newPassword.length() < 6)
                {
                    passwordActivity.showMessage(passwordActivity
                    		.getStringRes(R.string.the_length_of_password_is_less_than_6));
                }
                else
                {
                    if (enteredNewPasswordTwice)
                    {
                        // The keyboard is hidden for all three fields before the wait dialog
                        // covers the form.
                        passwordActivity.closeSoftInput(oldPasswordEdit);
                        passwordActivity.closeSoftInput(newPasswordEdit);
                        passwordActivity.closeSoftInput(confirmPasswordEdit);

                        ProcessMessage processMessage = ProcessMessage.create(6);
                        processMessage.setOldPassword(oldPassword);
                        processMessage.setNewPassword(newPassword);
                        passwordActivity.sendMessage(processMessage);
                        // Set after sending, so the reply handler recognises this request as
                        // outstanding.
                        pendingNewPassword = newPassword;
                        showModifyingProgress();
                    }
                    else
                    {
                        // has entered twice and the first does not equal to the second
                        passwordActivity.showMessage(passwordActivity
                                .getStringRes(R.string.two_input_of_new_password_do_not_match));
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void bindWatchers()
    {
        // Edits to the current password only refresh the confirm item; no character rule applies
        // to this field.
        oldPasswordEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                updateConfirmButton();
            }
        });

        newPasswordEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                String text = charSequence == null ? "" : charSequence.toString();
                // The pattern deletes every digit and ASCII letter, so whatever remains is a
                // disallowed character: "ab#1" leaves "#", and the edit is reverted.
                text = text.replaceAll("[0-9a-zA-Z]?","");

                if (text.length() !=0 )
                {
                    // Restores the snapshot taken in beforeTextChanged and moves the cursor to its
                    // end; this setText runs the watcher again with the restored text.
                    newPasswordEdit.setText(previousString);
                    newPasswordEdit.setSelection(newPasswordEdit.getText().length());
                    passwordActivity.showMessage(passwordActivity
                            .getStringRes(R.string.special_symbol_is_not_accepted));
                }
            }

            // Snapshot of the field before each change, used to undo a change that brought in a
            // disallowed character.
            private String previousString = "";
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
                previousString = charSequence == null ? "" : charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Also runs after a revert, so the strength label and confirm item reflect the
                // restored text.
                onNewPasswordChanged();
            }
        });

        // Same character rule as the new-password field, with its own snapshot.
        confirmPasswordEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                String text = charSequence == null ? "" : charSequence.toString();
                text = text.replaceAll("[0-9a-zA-Z]?","");

                if (text.length() !=0 )
                {
                    confirmPasswordEdit.setText(previousString);
                    confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().length());
                    passwordActivity.showMessage(passwordActivity
                            .getStringRes(R.string.special_symbol_is_not_accepted));
                }
            }

            private String previousString = "";
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
                previousString = charSequence == null ? "" : charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                onConfirmPasswordChanged();
            }
        });
        // A mismatch is reported when the repeat field loses focus, not on every keystroke.
        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean focused)
            {
                if (!focused)
                {
                    onConfirmFocusLost();
                }
            }
        });
    }




    @Override
    public void onResumeView()
    {
        super.onResumeView();
    }

    /**
     * Takes the hash from the history login user and loads that record once if it is not in
     * memory; a hash already cached is kept for the life of the view.
     */
    private void loadOldPasswordHash()
    {
        if (oldPasswordHash != null)
        {
            return;
        }

        HistoryLoginUser historyLoginUser = passwordActivity.getMainApp().getHistoryLoginUser();
        if (historyLoginUser == null)
        {
            passwordActivity.getMainApp().loadHistoryLoginUser();
            historyLoginUser = passwordActivity.getMainApp().getHistoryLoginUser();
            if (historyLoginUser == null)
            {
                return;
            }
        }
        oldPasswordHash = historyLoginUser.getPassword();
    }

    private void onNewPasswordChanged()
    {
        if (newPasswordEdit == null)
        {
            return;
        }
        updateStrength(newPasswordEdit.getText().toString());
        if (confirmErrorText.getVisibility() == View.VISIBLE)
        {
            // The mismatch hint is rechecked only while it is shown, so editing the new password
            // can clear it but never raises it while typing.
            checkPasswordsMatch(true);
        }
        updateConfirmButton();
    }

    private void onConfirmPasswordChanged()
    {
        if (confirmPasswordEdit == null)
        {
            return;
        }
        // Typing in the repeat field leaves the mismatch hint alone; it is checked on focus loss
        // and on confirm.
        updateConfirmButton();
    }

    private void onConfirmFocusLost()
    {
        if (confirmPasswordEdit == null)
        {
            return;
        }
        checkPasswordsMatch(true);
    }

    private void updateStrength(String password)
    {
        if (strengthLayout == null || strengthText == null)
        {
            return;
        }
        if (password == null)
        {
            password = "";
        }
        // Empty input hides the label; levels 0, 1 and 2 map to low, medium and high, and any
        // other level keeps the low text and colour set as defaults.
        boolean hasInput = password.length() > 0;
        int strengthLevel = PasswordStrength.getStrengthLevel(password);

        strengthLayout.setVisibility(hasInput ? View.VISIBLE : View.INVISIBLE);
        if (hasInput)
        {
            int strengthStringId = R.string.password_strength_low;
            int strengthLevelColorId = R.color.password_strength_weak;
            switch (strengthLevel)
            {
                case 0:
                    strengthStringId = R.string.password_strength_low;
                    strengthLevelColorId = R.color.password_strength_weak;
                    break;
                case 1:
                    strengthStringId = R.string.password_strength_mid;
                    strengthLevelColorId = R.color.password_strength_mid;
                    break;
                case 2:
                    strengthStringId = R.string.password_strength_high;
                    strengthLevelColorId = R.color.password_strength_strong;
                    break;
                default:
                    break;
            }

            strengthText.setText(passwordActivity.getStringRes(strengthStringId));
            strengthText.setTextColor(passwordActivity.getColorRes(strengthLevelColorId));
        }
    }

    /**
     * Compares the two new-password fields exactly, with no trimming; with forceError true it also
     * shows or hides the mismatch hint, and it returns false if the fields are not bound yet.
     */
    private boolean checkPasswordsMatch(boolean forceError)
    {
        if (newPasswordEdit == null || confirmPasswordEdit == null)
        {
            return false;
        }
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        boolean match = newPassword != null
                && confirmPassword != null
                && newPassword.equals(confirmPassword);

        if (forceError)
        {
            confirmErrorText.setVisibility(match ? View.INVISIBLE : View.VISIBLE);
        }
        return match;
    }

    /**
     * Menu item 0 is enabled only while all three fields have text, and disabled while any field
     * is not yet bound.
     */
    private void updateConfirmButton()
    {
        boolean enabled = newPasswordEdit != null &&
                confirmPasswordEdit != null
                && oldPasswordEdit != null;
        if (enabled)
        {
            String oldPassword = oldPasswordEdit.getText().toString();
            String newPassword = newPasswordEdit.getText().toString();
            String confirmPassword = confirmPasswordEdit.getText().toString();
            enabled = oldPassword != null && oldPassword.length() > 0
                    && newPassword != null && newPassword.length() > 0
                    && confirmPassword != null && confirmPassword.length() > 0;
        }
        passwordActivity.getTitleBar().setMenuItemEnabled(0, enabled);
    }

    private void showModifyingProgress()
    {
        if (progressDialog == null)
        {
            progressDialog = new WaitDialog(passwordActivity);
        }
        // Cancelling the wait dialog closes the whole screen rather than returning to the form.
        progressDialog.showCancelable(passwordActivity
                .getStringRes(R.string.the_password_is_modifying), new WaitDialog.CancelCallback()
        {
            @Override
            public boolean shouldCancel()
            {
                passwordActivity.closeActivity();
                return true;
            }
        });
    }

    @Override
    protected void registerCallbacks()
    {
        registerHandler(8, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                ProcessMessage processMessage = ProcessMessage.fromBundle(msg.getData());

                // Only sub-command 6 replies are handled, and one arriving with no request pending
                // is dropped.
                if (processMessage.getSubCMD() == 6)
                {
                    if (pendingNewPassword == null)
                    {
                        return;
                    }
                    // Cleared before anything else, so a second reply for the same request is
                    // ignored.
                    pendingNewPassword = null;
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                    // Success shows a message and closes the screen; failure keeps the form filled
                    // for another attempt.
                    boolean success = processMessage.isSuccess();
                    if (success)
                    {
                        passwordActivity.showMessage(passwordActivity
                                .getStringRes(R.string.success_to_modify_password));
                        passwordActivity.closeActivity();
                    }
                    else
                    {
                        passwordActivity.showMessage(passwordActivity
                                .getStringRes(R.string.fail_to_modify_password));
                    }
                }
            }
        });
    }
}
