/*
 * Edits the user's signature, which can hold up to 75 characters, with a live counter showing the
 * current length against 75. onCreateView fills the field from the value given to setSignature,
 * then binds the watcher and the length filter. Confirm sends a type 2 message with the untrimmed
 * text. A reply on handler 8 with sub-command 37 closes the screen or shows the message it
 * carries.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ModifySignatureActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.processPM.ProcessMessage;

public class ModifySignatureView extends BaseView
{
    private ModifySignatureActivity signatureActivity = null;
    private EditText signatureEdit = null;
    private TextView remainCountText = null;
    private String originalSignature = "";

    public ModifySignatureView()
    {
        setLayoutRes(R.layout.modify_signature);
    }

    public static ModifySignatureView create(ModifySignatureActivity activity)
    {
        ModifySignatureView view = new ModifySignatureView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // Attaching the same activity again is skipped.
        if (signatureActivity == activity)
        {
            return;
        }
        super.attachActivity(activity);
        signatureActivity = (ModifySignatureActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        signatureEdit = (EditText) rootView.findViewById(R.id.et_signature);
        // setSignature must be called before this, because the field, the cursor and the counter
        // are all filled from that value here.
        signatureEdit.setText(getSignature());
        int selectIndex = getSignature().length();
        signatureEdit.setSelection(selectIndex);
        signatureEdit.requestFocus();

        remainCountText = (TextView) rootView.findViewById(R.id.tv_remind_num);
        // The counter is set here because the watcher is added after setText and does not see the
        // initial value; a 12-character signature shows 12 against 75.
        remainCountText.setText(String.format(activity.getStringRes(R.string.n_of_all), getSignature().length(), 75));

        bindViews();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                signatureActivity.closeActivity();
                break;
            case R.id.item_first:
                // Not trimmed, so adding only spaces counts as a change and is sent.
                String newSignature = signatureEdit.getText().toString();
                if (newSignature.equals(originalSignature))
                {
                    // there is no changing
                    signatureActivity.closeActivity();
                }
                else
                {
                    // Only network state 0 blocks sending.
                    if (signatureActivity.getMainApp().getNetworkMonitor().getState() == 0)
                    {
                        signatureActivity.showMessage(signatureActivity
                                .getStringRes(R.string.net_error_please_check));
                    }
                    else
                    {
                        // Queued on the activity; the screen stays open until the reply below
                        // closes it or shows its message.
                        ProcessMessage processMessage = ProcessMessage.create(2);
                        processMessage.setSignature(newSignature);
                        signatureActivity.addTask(processMessage);
                    }
                }
                break;
            default:
                break;
        }
        return true;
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
                if (processMessage.getSubCMD() == 37)
                {
                    if (processMessage.isModifyInfoSuccess())
                    {
                        activity.closeActivity();
                    }
                    else
                    {
                        String info = processMessage.getModifyInfoMessage();
                        activity.showMessage(info);
                    }
                }
            }
        });
    }

    private void bindViews()
    {
        bindTextWatcher();
    }

    private void bindTextWatcher()
    {
        signatureEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int beforeLength, int afterLength)
            {
                // Reads the field length after the change, so the counter follows typing, deletion
                // and paste alike.
                remainCountText.setText(String.format(activity.getStringRes(R.string.n_of_all), signatureEdit.getText()
                        .length(), 75));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int beforeLength, int afterLength)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // The 75 here must match the 75 in the counter text, or the counter would show a wrong
        // limit.
        InputFilter[] filters = InputFilters.maxLengthFilter(75);
        signatureEdit.setFilters(filters);
    }

    public void setSignature(String signatrue)
    {
        originalSignature = signatrue;
    }

    private String getSignature()
    {
        return originalSignature;
    }
}
