package com.selnotec.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.environment.CcSettingPrefs;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.objects.InputCode.InputCodeData;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.widget.AnimationHelper;
import com.selnotec.main.widget.InputPswLayout;
import com.selnotec.main.widget.KeyBoardLayout;

/**
 * The security code prompt (InputCodeActivity): the four digits typed on the keyboard are checked
 * against the saved code of the logged-in account. A match hands the result to the code data (when
 * one came with the screen) and closes the prompt; a mismatch shakes the field and asks again.
 */
public class InputCodeView extends BaseView {

    private InputCodeData codeData = null;
    private TextView errorHintView;
    private InputPswLayout pswInput;
    private String inputPsw = "";

    public InputCodeView() {
        setLayoutRes(R.layout.set_code_view);
    }

    public static InputCodeView create(BaseActivity activity) {
        InputCodeView view = new InputCodeView();
        view.attachActivity(activity);
        return view;
    }

    public void setCodeData(InputCodeData codeData) {
        this.codeData = codeData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) rootView.findViewById(R.id.pswHintTv)).setText(R.string.please_enter_password);
        errorHintView = (TextView) rootView.findViewById(R.id.errorHintTv);
        pswInput = (InputPswLayout) rootView.findViewById(R.id.pswIpv);
        KeyBoardLayout keyBoard = (KeyBoardLayout) rootView.findViewById(R.id.keyboardLayout);
        keyBoard.setOnItemClickListener(new KeyBoardLayout.ItemClickListener() {
            @Override
            public void onItemClick(View v, String data, int position) {
                if (position == 9) {
                    return;
                }
                if ("delete".equals(data)) {
                    if (inputPsw.length() > 0) {
                        inputPsw = inputPsw.substring(0, inputPsw.length() - 1);
                    }
                } else {
                    errorHintView.setVisibility(View.INVISIBLE);
                    inputPsw += data;
                }
                pswInput.setData(inputPsw);
                if (inputPsw.length() == 4) {
                    verify();
                }
            }
        });
        return rootView;
    }

    private void verify() {
        HistoryLoginUser user = activity.getMainApp().getHistoryUserData();
        CcSettingPrefs prefs = user == null ? null : CcSettingPrefs.getInstance(activity.getMainApp(), user.getDigitId(), false);
        String saved = prefs == null ? null : prefs.getSecurityCode("");
        boolean matched = saved != null && saved.equals(HashUtil.md5(inputPsw));
        inputPsw = "";
        pswInput.setData(inputPsw);
        if (!matched) {
            AnimationHelper.shake(pswInput).start();
            errorHintView.setVisibility(View.VISIBLE);
            errorHintView.setText(R.string.psw_error_please_retry);
            return;
        }
        if (codeData != null) {
            codeData.verifyCodeRet(activity, true);
        }
        activity.closeActivity();
    }
}
