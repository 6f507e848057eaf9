/*
 * Shows a password prompt for one of five modes, sends a digest of the typed password to the
 * server as a sub-command 2 request, and routes the user on depending on the reply. The mode must
 * be set through getHeadLoader before onCreateView, because onCreateView calls updateHint, which
 * reads it to choose the header, the hint text and whether the alternative verification link is
 * visible. The confirm button queues the request on the activity and opens a wait dialog. The
 * handler for command 53 closes the dialog; on success it switches screens or queues a follow-up
 * request, and on failure it raises a failure count kept on the main app object. Five failures in
 * total, or a tap on the alternative link, lead to the code verification screen chosen by
 * jumpByMode.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.processPM.NetChatPasswordPM;
import com.selnotec.main.utils.EditTextUtils;
import com.selnotec.main.widget.WaitDialog;

@ViewLayoutId(R.layout.act_roam_password_verify)
public class RoamPasswordVerifyView extends BaseView {
    /**
     * Which flow the screen serves, 0 to 4 as listed in jumpByMode; values outside that range
     * leave the hint text unchanged, hide the alternative link and make jumpByMode do nothing.
     */
    private int mode;
    /**
     * Builds the view and binds it to the activity; getHeadLoader must be called after this but
     * before the view is created.
     */
    public static RoamPasswordVerifyView create(BaseActivity activity){
        RoamPasswordVerifyView viewBox=new RoamPasswordVerifyView();
        viewBox.attachActivity(activity);
        return viewBox;
    }

    /**
     * 设置模式，决定头部UI及提示信息
     */
    public void getHeadLoader(int mode){
        this.mode=mode;
    }

    private LinearLayout headImageHint ;
    private LinearLayout headTextHint ;
    private TextView hintMessage ;
    private EditText passwordInput ;
    private TextView warnText;
    private TextView confirmButton ;
    private TextView useMessageValidate ;
    private TextView verifyPasswordText ;
    /**
     * Its background turns red after a wrong password and goes back to light gray on the next
     * keystroke.
     */
    private View inputPasswordLine;//输入密码的那一行，
    /**
     * 更新提示信息
     */
    private void updateHint(int mode){
        // Only mode 4 shows the image and text header blocks.
        if (this.mode == 4) {
            headImageHint.setVisibility(View.VISIBLE) ;
            headTextHint.setVisibility(View.VISIBLE) ;
        } else {
            headImageHint.setVisibility(View.GONE) ;
            headTextHint.setVisibility(View.GONE) ;
        }

        switch (mode){
            case 0:
                hintMessage.setText(R.string.change_password_need_verify) ;
                break;
            case 1:
                hintMessage.setText(R.string.look_seven_day_message_need_verify) ;
                break;
            case 2:
                hintMessage.setText(R.string.select_message_need_verify) ;
                break;
            case 3:
                hintMessage.setText(R.string.close_roam_need_verify_password) ;
                break;
            case 4:
                hintMessage.setText(R.string.close_roam_need_verify_password) ;
                break;
        }

        // Mode 0 hides the alternative link, though five failed attempts still lead to jumpByMode.
        if(mode==1 || mode==2 || mode==4 || mode==3){//提示输入用户凭证
            useMessageValidate.setVisibility(View.VISIBLE) ;
        }else{
            useMessageValidate.setVisibility(View.GONE) ;
        }

        // Mode 2 reads a hash key from the launching intent and passes it on, both to the search
        // screen after success and to the code verification screen; it stays null if the extra is
        // missing.
        if(mode==2 && activity.getIntent().hasExtra("hash_key")){
            String key=activity.getIntent().getStringExtra("hash_key");
            hashKey = key;
        }
    }

    /**
     * Set only in mode 2, from the intent extra; null in every other mode.
     */
    private String hashKey;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the lookups, which all read rootView.
        super.onCreateView(inflater, container, savedInstanceState);
        //获取视图
        headImageHint = (LinearLayout) rootView.findViewById(R.id.llHeadImageHint) ;
        headTextHint = (LinearLayout) rootView.findViewById(R.id.llHeadTextHint) ;
        hintMessage = (TextView) rootView.findViewById(R.id.tvHintMessage) ;
        passwordInput = (EditText) rootView.findViewById(R.id.etInputPassword) ;
        warnText = (TextView) rootView.findViewById(R.id.tvWarnText);
        confirmButton = (TextView) rootView.findViewById(R.id.tvConfirm) ;
        useMessageValidate = (TextView) rootView.findViewById(R.id.useMessageValidateTv) ;
        verifyPasswordText = (TextView) rootView.findViewById(R.id.tvVerifyPassword) ;
        inputPasswordLine = rootView.findViewById(R.id.inputPasswordLine) ;

        //绑定监听
        bindListeners();
        //初始化
        updateHint(mode);
        EditTextUtils.setupInput(passwordInput);
        return rootView;
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sub-command 2 is the verify request whose reply the command 53 handler matches;
                // only the HashUtil.md5 result of the text is put on the request, and empty input
                // is hashed and sent as well.
                NetChatPasswordPM netChatPasswordPM = NetChatPasswordPM.forSubCmd(2);
                netChatPasswordPM.setPasswd(HashUtil.md5(passwordInput.getText().toString()));
                // Verify type 0 for the record viewing modes 1 and 2, type 1 for every other mode.
                if(mode==1 || mode==2){
                    netChatPasswordPM.setVerifyType((byte) 0);
                }else{
                    netChatPasswordPM.setVerifyType((byte) 1);
                }
                activity.addTask(netChatPasswordPM);
                // Cancelling this wait closes the whole activity, not just the dialog.
                showWaitDialog(true);
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the red error line set after a failed verification.
                inputPasswordLine.setBackgroundColor(activity.getColorRes(R.color.light_gray));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the text without Chinese characters: typing a, b, one Chinese character
                // and c leaves "abc" in the field and shows a message.
                StringBuilder passwd = new StringBuilder();
                boolean hasChineseChar = false;
                for (int i = 0; i < s.length(); ++i) {
                    char c = s.charAt(i);
                    if (StringUtils.isChineseChar(c)) {
                        hasChineseChar = true;
                        continue;
                    }
                    passwd.append(c);
                }
                if (hasChineseChar) {
                    activity.showMessageRes(R.string.cannot_input_chinese);
                    // The watcher is detached while setText runs so that the replacement text does
                    // not re-enter afterTextChanged.
                    passwordInput.removeTextChangedListener(this);
                    passwordInput.setText(passwd.toString());
                    passwordInput.addTextChangedListener(this);
                }
            }
        });
        //验证用户注册时使用的信息
        useMessageValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpByMode();
            }
        });
    }

    /**
     * 根据模式进行不同的页面跳转
     */
    private void jumpByMode(){
        //0, 修改密码； 1, 查看七日内记录  2, 根据时间查看记录  3, 4  关闭漫游
        int ways =-1;
        // Maps each mode to a way number for the code verification screen: 0 to 1, 1 to 4, 3 to 2
        // and 4 to 3; mode 2 opens the hash key variant instead.
        switch (mode){
            case 0:
                ways = 1;
                break;
            case 1:
                ways = 4;
                break;
            case 2:
                // Release on switch out is set before the switch, and this activity is closed
                // after it.
                activity.setReleaseOnSwitchOut(true);
                ActivitySwitcher.switchToRoamPasswordCodeVerify( activity ,hashKey);
                activity.closeActivity();
                return;
            case 3:
                ways = 2;
                break;
            case 4:
                ways = 3;
                break;
            default:
                break;
        }
        if(ways!=-1) {
            activity.setReleaseOnSwitchOut(true);
            com.selnotec.main.activity.ActivitySwitcher.switchToRoamPasswordCodeVerifyWay(activity, ways);
            activity.closeActivity();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Outside mode 4, item_first closes the screen and every item counts as handled; in mode 4
        // the base class handles items.
        if(mode!=4){
            if (item.getItemId() == R.id.item_first) {
                activity.closeActivity();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private WaitDialog waitDialog;

    /**
     * Keeps one dialog; if it is already showing it is dismissed and shown again with a fresh
     * callback. Passing false does nothing when no dialog has been created yet.
     */
    private void showWaitDialog(boolean show) {
        if (show) {
            if (waitDialog == null) {
                waitDialog = new WaitDialog(activity);
            }
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            waitDialog.show(activity.getStringRes(R.string.waiting), new WaitDialog.CancelCallback() {
                @Override
                public boolean shouldCancel() {
                    activity.closeActivity();
                    return true;
                }
            });
        } else {
            if (waitDialog == null) {
                return;
            }
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
    }

    @Override
    protected void registerCallbacks() {
        // Command 53 replies carry a NetChatPasswordPM in the message bundle; sub-command 2
        // answers the verify request sent on confirm, and sub-command 1 reports the result of a
        // password setting operation.
        registerHandler(53, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                NetChatPasswordPM netChatPasswordPM = NetChatPasswordPM.fromBundle(bundle);
                switch (netChatPasswordPM.getSubCMD()) {
                    case 2: // 验证密码
                        showWaitDialog(false);
                        boolean verify = netChatPasswordPM.isState();
                        if (verify) {
                            switch (mode) {
                                case 0://修改密码
                                    // Switches in modes 0 and 2 are guarded by isCurrentActivity,
                                    // so a reply that arrives after the user has left starts no
                                    // screen; mode 1 switches without this check.
                                    if (activity.isCurrentActivity()) {
                                        activity.setReleaseOnSwitchOut(true);
                                        ActivitySwitcher.switchToRoamPasswordSet( activity,1);
                                    }
                                    break;
                                case 1: // 查看七天记录
                                    ActivitySwitcher.switchToChatVerified(true,activity);
                                    break;
                                case 2: // 根据时间查看
                                    if (activity.isCurrentActivity()) {
                                        activity.setReleaseOnSwitchOut(true);
                                        ActivitySwitcher.switchToSearchChatMsg( activity,hashKey);
                                    }
                                    break;
                                case 3:
                                case 4:
                                    // Modes 3 and 4 stay on this screen and queue a default
                                    // request; it closes only when a sub-command 1 reply reports
                                    // the roam password is off.
                                    NetChatPasswordPM defaultPM = NetChatPasswordPM.createDefault();
                                    activity.addTask(defaultPM);
                                    break;
                                default:
                                    break;
                            }
                            // Any success resets the shared failure count.
                            activity.getMainApp().resetLockState();
                        } else { // 验证失败
                            passwordInput.setText("");
                            inputPasswordLine.setBackgroundColor(activity.getColorRes(R.color.red));
                            // The count lives on the app object, so it carries across visits to
                            // this screen: after three earlier failures, two more here reach 5 and
                            // go to jumpByMode instead of showing the warning.
                            int count = activity.getMainApp().getLockState() + 1;
                            activity.getMainApp().setLockState(count);
                            if (count >= 5) {
                                jumpByMode();
                                return;
                            }
                            warnText.setText(R.string.roam_password_input_error);
                            warnText.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1: // 设置密码
                        showWaitDialog(false);
                        boolean status = netChatPasswordPM.isState();
                        // Type 1 with open state 0 means roaming was closed and is acted on only
                        // in modes 3 and 4; type 2 means the password was changed and closes the
                        // screen in any mode.
                        byte type = netChatPasswordPM.getOperateType();
                        if (status) { // 操作成功
                            byte open = netChatPasswordPM.getPasswdOpenState();
                            if (type == 1) {
                                if (open == 0) { // 关闭数据漫游
                                    if (mode == 3 || mode == 4) {
                                        activity.getMainApp().resetLockState();
                                        if (activity.isCurrentActivity()) {
                                            activity.showMessageRes(R.string.roam_password_close_success);
                                            activity.closeActivity();
                                        }
                                    }
                                }
                            } else if (type == 2) {
                                activity.getMainApp().resetLockState();
                                if (activity.isCurrentActivity()) {
                                    activity.showMessageRes(R.string.roam_password_change_success);
                                    activity.closeActivity();
                                }
                            }
                        } else { // 操作失败了
                            // A failed type 1 operation asks for a retry of the setting; any other
                            // type shows the general failure message.
                            if (type == 1) {
                                activity.showMessageRes(R.string.set_psw_fail_please_retry);
                            } else {
                                activity.showMessageRes(R.string.deal_fail_please_try_letter);
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focuses the password field each time the screen resumes.
        passwordInput.requestFocus();
    }
}
