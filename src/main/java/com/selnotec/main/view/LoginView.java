/*
 * Runs the login screen, which has an account-and-password form and a phone-and-SMS-code form,
 * with entranceType choosing between them. Typing, picking a stored account from a popup and
 * deleting a stored account all act on the app's current history user, and loadHistory and
 * clearLoginInputs keep that user in step with the input boxes. A login press goes through
 * attemptLogin, an agreement check and a permission request into startLogin. startLogin works out
 * which password form to send, queues tasks on the activity and sets loginRequested. Replies
 * arrive as handler messages set up in registerCallbacks, where the sub-command picks the branch,
 * and loginRequested lets only the first success, failure or already-logged-in reply act. A second
 * handler moves the forced-update dialog through download start, progress, success and failure.
 */
package com.selnotec.main.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.LoginActivity;
import com.selnotec.main.adapter.MemberActionListener;
import com.selnotec.main.adapter.UserAccountAdapter;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.environment.LoginHistoryPrefs;
import com.selnotec.main.environment.LoginTimePrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.misc.ServerUrls;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.config.SelnoTecConfig;
import com.selnotec.main.misc.messaging.ToastHelper;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.objmgr.list.SessionState;
import com.selnotec.main.processPM.FileUploadMessage;
import com.selnotec.main.processPM.GroupInfoPacket;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.processPM.UserInfoMessage;
import com.selnotec.main.utils.PermissionRequester;
import com.selnotec.main.widget.CCResizeLayout;
import com.selnotec.main.widget.CountdownButton;
import com.selnotec.main.widget.ForceUpdateDialog;
import com.selnotec.main.widget.OnUserSelectedListener;
import com.selnotec.main.widget.OnValueChangedListener;
import com.selnotec.main.widget.UserPopupMenu;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.ccenum.BooleanExtended;
import com.selnotec.main.widget.newDialog.CommonDialog;

import zallarix.com.permissionmodule.PermissionCallback;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录主页
 */
@SuppressLint("ValidFragment")
public class LoginView extends BaseView implements View.OnClickListener, MemberActionListener {
    /**
     * Set in attachActivity from the activity's MainApp; almost every method reads or writes the
     * current history user through it.
     */
    private MainApp app = null;
    private LoginActivity activity = null;

    private ImageView configButton = null;
    private CCResizeLayout resizeLayout = null;
    private ImageView headImage = null;
    //账号密码
    private LinearLayout accountPwdLayout = null;
    private RelativeLayout accountsLayout = null;
    private EditText usernameInput = null;
    private ImageView pullDownIcon = null;                //下拉显示历史登录用户
    private ImageButton usernameDeleteButton = null;     //删除账号输入框内容
    private EditText passwordInput = null;
    private ImageButton passwordDeleteButton = null;     //删除密码输入框内容

    //手机验证码登录
    private LinearLayout phoneVerifyLayout = null;
    private EditText phoneInput = null;                                 //手机号输入框
    private ImageButton phoneDeleteButton = null;                       //删除手机号输入框内容
    private EditText verifyCodeInput = null;                            //验证码输入框
    private ImageButton verifyDeleteButton = null;                      //删除验证码输入框内容

    private CountdownButton verifyCodeCounter = null;                   //验证码计时按钮
    private Button loginButton = null;                                  //登录按钮
    private Button messageCheckingButton = null;                        //短信登录
    private RelativeLayout checkingHintLayout = null;                   //短信登录提示文字
    private ImageView hintTriangle = null;
    private Button checkingHintButton = null;
    private Button findPassButton = null;                               //找回密码
    private Button regButton = null;                                    //立即注册
    private Button onlineServiceButton = null;                          //在线客服

    private WaitDialog loadingDialog = null;                            //等待动画对话框
    private UserAccountAdapter historyAdapter = null;                   //历史账号适配器
    private UserPopupMenu userPopup = null;
    private ForceUpdateDialog updateDialog = null;                      //更新对话框

    /**
     * Digit id of the history user shown in the form, or empty after clearLoginInputs; startLogin
     * tries this id's stored user file before trying the typed account.
     */
    private String historyDigitId = "";                                 //当前历史用户的数字 id
    /**
     * Set back to true by loadHistory each time a stored password is shown, so that the next real
     * edit of the password box clears the masked text first.
     */
    private boolean firstPasswordInput = true;                          //第一次在密码框输入
    /**
     * Becomes true on any counted password edit. It stops clearLoginInputs from wiping text the
     * user typed, and startLogin sends it as the role byte (0 when edited, 1 when not).
     */
    private boolean passwordEdited = false;                             //密码框是否被编辑过
    /**
     * Set by startLogin and by the type-3 entrance. The success, failure and already-logged-in
     * branches act only while it is true and clear it, so a second reply for the same attempt is
     * ignored.
     */
    private boolean loginRequested = false;                             //是否已请求登录

    //进入该登录界面的入口类型
    private int entranceType = 0;                           // 0: default; 1: checking; 2: login
    private String entranceAccount = null;                  // 登录账号或手机号
    private String entrancePassword = null;                 // 登录密码或验证码

    /**
     * Password that the latest login sent (a hash, a stored password, a new password, or the SMS
     * code in phone mode). onLoginSuccess saves it into the history record, and sub-command 24
     * compares it with a returned code.
     */
    private String pendingPassword = null;                  // 正准备登录的密码
    /**
     * When false (after a mode-2 entrance login), a failed login clears the password box and
     * onLoginSuccess skips the password-based history update check.
     */
    private boolean useHistoryPassword = true;
    /**
     * Filled only by the sub-command-24 branch. Any edit of the phone or code box clears it, and
     * so does a new code request. While it is set in phone mode, startLogin sends it as the
     * password with limit 2.
     */
    private String newPassword = null;                      // 验证码登录时后台通知的新密码

    /**
     * Text typed into the image-code dialog. It is sent once with the next login packet and then
     * cleared.
     */
    private String imageCodeInput = "";
    /**
     * UNDEFINE until a verify-code reply with result 0 (TRUE) or 4 (FALSE) arrives, and reset to
     * UNDEFINE when the phone number changes. attemptLogin refuses phone login while it is
     * UNDEFINE.
     */
    private BooleanExtended verifyCodeResult = BooleanExtended.UNDEFINE;     // 记录获取验证码返回的结果
    private byte imageCodeState = 0;                   // 0: 未知; 1: 图像提交
    /**
     * Set by attemptLogin to 0 for account login, 1 when verifyCodeResult is TRUE or 4 when it is
     * FALSE, and set to 0 for the type-2 entrance.
     */
    private byte verifyType = 0;                       // 登录验证类型, 随登录请求发送

    /**
     * Kept so that the sub-command-30 branch can put the fetched image into the dialog that is
     * open.
     */
    private CommonDialog imageCodeDialog = null;       // 图像验证码输入dialog

    /**
     * Only the layout resource is set here. The activity-dependent parts come later in
     * attachActivity, and the views come in onCreateView.
     */
    public LoginView() {
        setLayoutRes(R.layout.login_page);
    }

    /**
     * Factory that attaches the activity at once, so the history adapter and update dialog exist
     * before onCreateView needs them.
     */
    public static LoginView create(BaseActivity fragmentActivity) {
        LoginView loginView = new LoginView();
        loginView.attachActivity(fragmentActivity);
        return loginView;
    }

    /**
     * The activity must be a LoginActivity, because of the cast. Attaching the same activity again
     * is a no-op, so the adapter and update dialog are not rebuilt.
     */
    @Override
    public void attachActivity(BaseActivity activity) {
        if (this.activity == activity) {
            return;
        }
        super.attachActivity(activity);
        this.activity = (LoginActivity) activity;
        app = this.activity.getMainApp();
        updateDialog = new ForceUpdateDialog(this.activity);
        historyAdapter = new UserAccountAdapter(this.activity, this);
        // Fills the history adapter from disk, then reads the app's stored current history user,
        // which onCreateView shows.
        historyAdapter.loadUsers(this.app.getPathConfig());
        this.app.readHistoryLoginUserData();        //读取历史登录数据
    }

    /**
     * Only stores the values. onResumeView reads entranceType to decide whether to log in at once,
     * pre-fill the form or open the phone form.
     */
    public void setEntrance(int type, String account, String password) {
        entranceType = type;
        entranceAccount = account;
        entrancePassword = password;
    }

    /**
     * Called after a mode-2 login is sent or rejected, so that a later resume does not repeat the
     * automatic login.
     */
    private void resetEntrance() {
        entranceType = 0;
        entranceAccount = null;
        entrancePassword = null;
    }

    /**
     * Binds every view, fills the form from the current history user and binds listeners last, so
     * the history pre-fill does not go through the text watchers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        super.onCreateView(inflater, group, savedInstanceState);

        resizeLayout = (CCResizeLayout) rootView.findViewById(R.id.login_page);
        headImage = (ImageView) rootView.findViewById(R.id.head);

        accountPwdLayout = (LinearLayout) rootView.findViewById(R.id.ll_account_pwd);
        accountsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_accounts);
        usernameInput = (EditText) rootView.findViewById(R.id.username);
        usernameDeleteButton = (ImageButton) rootView.findViewById(R.id.ib_delete);
        pullDownIcon = (ImageView) rootView.findViewById(R.id.pull_down);
        passwordInput = (EditText) rootView.findViewById(R.id.pwd);
        passwordDeleteButton = (ImageButton) rootView.findViewById(R.id.pwd_delete);

        phoneVerifyLayout = (LinearLayout) rootView.findViewById(R.id.ll_phone_verify);
        phoneInput = (EditText) rootView.findViewById(R.id.et_phone);
        phoneDeleteButton = (ImageButton) rootView.findViewById(R.id.ib_phone_delete);
        verifyCodeInput = (EditText) rootView.findViewById(R.id.et_verify);
        verifyDeleteButton = (ImageButton) rootView.findViewById(R.id.ib_verify_delete);
        verifyCodeCounter = new CountdownButton((Button) rootView.findViewById(R.id.btn_get_verify_code), activity.getStringRes(R.string.get_verify_code),
                activity.getStringRes(R.string.minutes_can_retry), activity.getColorRes(R.color.white));
        loginButton = (Button) rootView.findViewById(R.id.login);

        //输入框内容不自动换行
        usernameInput.setHorizontallyScrolling(true);
        passwordInput.setHorizontallyScrolling(true);
        // loadHistory(true) writes the stored user's name and, if remembered, its masked password
        // into the boxes. The adapter then rebuilds its same-email list around that user.
        HistoryLoginUser historyLoginUser = loadHistory(true);
        historyAdapter.resetSameEmailUsers(historyLoginUser, app.getPathConfig());
        // The drop-down arrow is shown only when at least one stored account exists.
        pullDownIcon.setVisibility(historyAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        messageCheckingButton = (Button) rootView.findViewById(R.id.txt_message_checking);
        checkingHintLayout = (RelativeLayout) rootView.findViewById(R.id.rl_checking_login_hint);
        hintTriangle = (ImageView) rootView.findViewById(R.id.iv_triangle);
        checkingHintButton = (Button) rootView.findViewById(R.id.btn_checking_login_hint);

        findPassButton = (Button) rootView.findViewById(R.id.txt_find_pass);
        regButton = (Button) rootView.findViewById(R.id.txt_reg_inc);
        onlineServiceButton = (Button) rootView.findViewById(R.id.txt_online_service);
        configButton = (ImageView) rootView.findViewById(R.id.iv_config);

        configButton.setVisibility(View.GONE);
        // Shows the SMS-login hint only for entrance type 4. Showing it also resets entranceType
        // to 0, so the account form is used.
        setCheckingHintVisible(entranceType == 4);
        bindListeners();
        return rootView;
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        //拦截父布局的touch事件, 使EditText可以滑动
        usernameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from taking the touch so the long text can scroll sideways.
                // Touching the box also hides the SMS hint.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                setCheckingHintVisible(false);
                return false;
            }
        });
        // Every edit of the account box is matched against the stored accounts, so typing a stored
        // name loads that user's avatar and password. Any other text drops the current history
        // user.
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A null or empty sequence becomes the empty string, so findUser and isEmpty never
                // get null.
                String digitId = ((s != null && s.length() > 0) ? s.toString() : "");
                if (!TextUtils.isEmpty(digitId) && usernameInput.hasFocus()) {
                    usernameDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    usernameDeleteButton.setVisibility(View.GONE);
                }
                //按输入内容匹配历史用户, 匹配不到时清除当前历史用户
                HistoryLoginUser tempUser = null;
                if (historyAdapter != null) {
                    tempUser = historyAdapter.findUser(digitId);
                }
                // loadHistory(false) does not rewrite the account box, so this watcher is not
                // re-entered. With no match, clearLoginInputs(false) keeps the typed text and
                // clears the password only if the user has not edited it.
                if (tempUser != null) {
                    app.setHistoryUserData(tempUser);
                    loadHistory(false);
                } else {
                    clearLoginInputs(false);
                    loginButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged, so its result decides the final enabled state of the
                // login button, including after the disable in the no-match branch.
                updateLoginButtonState();
                // The stored time is later used by startLogin to work out how long it took from
                // the last typing to the login press.
                LoginTimePrefs.getInstance(app).setInputAccountTime(System.currentTimeMillis());
            }
        });

        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                usernameDeleteButton.setVisibility(((hasFocus && usernameInput.length() != 0) ? View.VISIBLE : View.GONE));
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The first counted edit after a stored password is shown replaces the whole
                // masked text. For example, typing one character after a 6-character mask gives 7
                // characters, all of which are deleted, so the box is left empty for a fresh
                // password.
                if (firstPasswordInput) {
                    int cursorPosition = passwordInput.getSelectionStart();

                    //第一次输入时清除密码框中的历史密码
                    String password = s.toString();
                    // An empty text or a cursor at position 0 returns early and leaves the flag
                    // set, so a programmatic setText that empties the box or leaves the cursor at
                    // the start does not count as the first edit.
                    if (TextUtils.isEmpty(password) || (cursorPosition == 0)) {
                        return;
                    }
                    int size = password.length();
                    // A single character is kept, because it can only be the first character typed
                    // into an empty box. s.delete re-enters this watcher with empty text, and that
                    // inner call returns early.
                    if (size > 1) {
                        s.delete(0, size);
                    }
                    firstPasswordInput = false;
                }

                // Every counted edit marks the password as user-entered, which changes how
                // clearLoginInputs and startLogin treat it.
                passwordEdited = true;
                if (!TextUtils.isEmpty(s) && passwordInput.hasFocus()) {
                    passwordDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    passwordDeleteButton.setVisibility(View.GONE);
                }
                updateLoginButtonState();
                // Recorded for the same timing that the account box feeds. startLogin uses
                // whichever of the two times is later.
                LoginTimePrefs.getInstance(app).setInputPasswordTime(System.currentTimeMillis());
            }
        });
        //拦截父布局的touch事件, 使EditText可以滑动
        passwordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                setCheckingHintVisible(false);
                return false;
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                passwordDeleteButton.setVisibility(((hasFocus && passwordInput.length() != 0) ? View.VISIBLE : View.GONE));
            }
        });
        //手机号栏
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                phoneDeleteButton.setVisibility(((hasFocus && (phoneInput.length() != 0)) ? View.VISIBLE : View.GONE));
            }
        });

        phoneInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // A new phone number invalidates the typed code, any new password the server sent and the
        // last code result, so the user has to request a code again before logging in.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s.length() == 0 || !phoneInput.hasFocus()) {
                    phoneDeleteButton.setVisibility(View.GONE);
                } else {
                    phoneDeleteButton.setVisibility(View.VISIBLE);
                }

                // Clearing the code box also fires its own watcher, which disables the login
                // button.
                verifyCodeInput.setText("");
                //清除验证码登录中保存的新密码
                newPassword = null;
            }

            // Phone login needs a fresh code result for the current number. attemptLogin checks
            // this before sending.
            @Override
            public void afterTextChanged(Editable editable) {
                //手机号变化后需要重新获取验证码
                verifyCodeResult = BooleanExtended.UNDEFINE;
            }
        });


        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                verifyDeleteButton.setVisibility(((hasFocus && (verifyCodeInput.length() != 0)) ? View.VISIBLE : View.GONE));
            }
        });

        verifyCodeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Watches the code box. Editing the code drops any new password tied to the old code, and
        // an empty box disables the login button.
        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s.length() == 0 || !verifyCodeInput.hasFocus()) {
                    verifyDeleteButton.setVisibility(View.GONE);
                } else {
                    verifyDeleteButton.setVisibility(View.VISIBLE);
                }
                //清除验证码登录中保存的新密码
                newPassword = null;
            }

            // Enables the login button only when a code has been typed, whichever form is visible.
            @Override
            public void afterTextChanged(Editable editable) {
                //验证码为空不能登录
                loginButton.setEnabled(!TextUtils.isEmpty(editable.toString()));
            }
        });

        // Called by the resizing layout, presumably when the keyboard appears or disappears. The
        // account delete button is kept visible only while the account box has text and the
        // password box does not have focus.
        resizeLayout.setCCResizeLayoutCallBack(new OnValueChangedListener() {
            @Override
            public void onValueChanged(boolean show, int h) {
                usernameDeleteButton.setVisibility(!passwordInput.hasFocus() && usernameInput.length() != 0 ? View.VISIBLE : View.GONE);
            }
        });

        // All of these clicks go to onClick in this class, which compares the view with each field
        // in turn.
        usernameDeleteButton.setOnClickListener(this);
        passwordDeleteButton.setOnClickListener(this);
        pullDownIcon.setOnClickListener(this);
        phoneDeleteButton.setOnClickListener(this);
        verifyDeleteButton.setOnClickListener(this);
        verifyCodeCounter.setOnClickListener(this);
        messageCheckingButton.setOnClickListener(this);
        hintTriangle.setOnClickListener(this);
        checkingHintButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        findPassButton.setOnClickListener(this);
        regButton.setOnClickListener(this);
        onlineServiceButton.setOnClickListener(this);
        configButton.setOnClickListener(this);
    }

    /**
     * Handles every click by comparing the view with each field. Whichever branch runs, the
     * SMS-login hint is hidden at the end.
     */
    @Override
    public void onClick(View view) {
        // 清空输入的用户名
        if (view == usernameDeleteButton) {
            // Clears the account box as well as the current history user, avatar and untouched
            // stored password.
            clearLoginInputs(true);
        } else if (view == passwordDeleteButton) {
            // 清空输入的密码
            passwordInput.setText("");
            passwordDeleteButton.setVisibility(View.GONE);
        } else if (view == phoneDeleteButton) {
            // 清除输入的手机号
            phoneInput.setText("");
            verifyCodeInput.setText("");
        } else if (view == verifyDeleteButton) {
            // 清除输入的验证码
            verifyCodeInput.setText("");
        } else if (view == pullDownIcon) {
            // 历史记录
            usernameDeleteButton.setVisibility(!passwordInput.hasFocus() && usernameInput.length() != 0 ? View.VISIBLE : View.GONE);
            // Hides the keyboards before the popup opens so they do not cover it.
            hideSoftInputs();

            if (historyAdapter == null) return;

            pullDownIcon.setImageResource(R.drawable.icon_up);
            // Reloads the stored accounts from disk each time, so accounts saved or deleted since
            // the screen was built are listed.
            historyAdapter.loadUsers(activity.getMainApp().getPathConfig());
            // The popup opens 200 ms later, after the keyboards have had time to close. A second
            // tap while it is showing does not open a second popup.
            activity.postDelayedOnView(new Runnable() {
                @Override
                public void run() {
                    if (userPopup != null && userPopup.isShowing()) return;
                    userPopup = UserPopupMenu.show(activity, accountsLayout, historyAdapter, new OnUserSelectedListener() {
                        @Override
                        public void onUserSelected(int position) {
                            // Choosing an account makes it the current history user and refills
                            // both boxes through loadHistory(true). The account watcher then
                            // matches the same user again.
                            HistoryLoginUser user = (HistoryLoginUser) historyAdapter.getItem(position);
                            if (user != null) {
                                app.setHistoryUserData(user);
                                loadHistory(true);
                                pullDownIcon.setImageResource(R.drawable.icon_down);
                            }
                        }
                    }, new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            pullDownIcon.setImageResource(R.drawable.icon_down);
                        }
                    });
                }
            }, 200L);
        } else if (view == findPassButton) {
            // Reports a usage count before opening the password-reset page in the in-app browser.
            // The register and support buttons below follow the same pattern.
            StatisticsHelper.reportCount(10255, 0);
            ActivitySwitcher.switchToWebBrowser(activity, ServerUrls.getResetPwdUrl(activity),
                    activity.getStringRes(R.string.yun_qiao_security_center), 7, true, false);
        } else if (view == regButton) {
            // 注册
            StatisticsHelper.reportCount(10254, 0);
            ActivitySwitcher.switchToWebBrowser(activity, ServerUrls.getRegisterUrl(activity),
                    activity.getStringRes(R.string.yun_qiao_inc_reg), 5, true, false);
        } else if (view == onlineServiceButton) {
            // 在线客服
            StatisticsHelper.reportCount(10253, 0);
            ActivitySwitcher.switchToWebBrowser(activity, "https://cs.vendor.example ",
                    activity.getStringRes(R.string.yun_qiao_consult_center), 13, true, false);
        } else if (view == configButton) {
            // CC配置页
            ActivitySwitcher.switchToConfigSetting(activity);
        } else if (view == verifyCodeCounter.getButton()) {
            // 获取验证码
            String phone = phoneInput.getText().toString();
            // Without a phone number, only a prompt is shown. The code-button time is still
            // recorded in either case.
            if (TextUtils.isEmpty(phone)) {
                activity.showMessage(activity.getStringRes(R.string.please_input_cellphone));
            } else {
                //开始获取验证码时清除缓存的新密码
                newPassword = null;
                // Sends the typed phone number in a code-23 request. The handler's case-23 branch
                // later accepts a code result only while the phone box still holds the same
                // number.
                LoginRequest loginRequest = LoginRequest.create(23);
                loginRequest.setPhone(phone);
                activity.addTask(loginRequest);
            }
            LoginTimePrefs.getInstance(app).setGetCodeBtnTime(System.currentTimeMillis());
        } else if (view == loginButton) {
            // 登录
            attemptLogin();
        } else if (view == messageCheckingButton) {
            hideSoftInputs();
            // Switches between the account form (0) and the phone form (1). Any other entrance
            // value becomes 1.
            entranceType = (entranceType == 1 ? 0 : 1);
            refreshEntranceView();
        }
        setCheckingHintVisible(false);
    }

    /**
     * 用户账号菜单项点击事件回调
     */
    @Override
    public void onMemberAction(final HistoryLoginUser historyUser) {
        AppLogger.logInfo("loginView", "UserPopupAdapter, onDeleteUserLoginHistory " + historyUser.getDigitId());
        // The popup is closed before the confirmation dialog, so a deletion is confirmed with the
        // list out of sight.
        if (userPopup != null) {
            userPopup.dismiss();
        }
        // The stored data is removed only if the delete button is pressed. Returning true from the
        // listener lets the dialog close.
        new CommonDialog.Builder(activity).setCancelType(2)
                .setTitle(String.format(activity.getStringRes(R.string.delete_or_not_someone_login_history_record), historyUser.getDigitId()))
                .setConfirmButtonResColor(R.string.delete, R.color.red, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog commonDialog) {
                        deleteLoginHistory(historyUser);
                        return true;
                    }
                })
                .setBottomTipRes(R.string.cancel)
                .show();
    }

    /**
     * Removes a stored account in steps: the form if it shows this user, the shared current-user
     * file if it points to this user, the adapter entry, the user's own directory entry and the
     * saved-history preference. If the shown user was deleted, the first remaining account is then
     * loaded into the form.
     */
    private void deleteLoginHistory(HistoryLoginUser historyUser) {
        StatisticsHelper.reportCount(10252, 0);
        String digitId = historyUser.getDigitId();
        String path = app.getPathConfig().getDirPath("MISC");
        // The shared current-user file and the in-memory current user are checked on their own,
        // because they can name different accounts.
        HistoryLoginUser loginUser = HistoryLoginUser.load(path);
        HistoryLoginUser tempUser = app.getHistoryUserData();
        AppLogger.logInfo("loginView", "LoginView,realDeleteUserLoginHistory, digitId: " + digitId + ", local file obj: "
                + (loginUser == null ? "null" : loginUser.getDigitId()) + "show obj: " + (tempUser == null ? "null" : tempUser.getDigitId()));
        boolean deleted = false;
        if (tempUser != null && tempUser.getDigitId().equals(digitId)) {
            // 如果删除和显示的是同一个用户，需要清除显示信息
            clearLoginInputs(true);
            deleted = true;
        }
        // The shared file is deleted only when it points to the account being deleted. Otherwise
        // it still names another account and is kept.
        if (loginUser != null && loginUser.getDigitId().equals(digitId)) {
            // 如果要删除的文件是本地文件指向的用户, 就删除这个文件
            FileManager.deleteFile(loginUser.getFullPath());
        }

        if (historyAdapter != null) {
            historyAdapter.removeUser(digitId);
        }
        // Deletes the entry named by the digit id inside the USER directory.
        path = app.getPathConfig().getDirPath("USER");
        FileManager.deleteFile(path + digitId);

        LoginHistoryPrefs.removeHistory(app, historyUser.getDigitId());

        // With no adapter the count is taken as 0, which hides the drop-down arrow.
        int count = ((historyAdapter != null) ? historyAdapter.getCount() : 0);
        if (count < 1) {
            pullDownIcon.setVisibility(View.GONE);
        } else if (deleted) {
            HistoryLoginUser newData = (HistoryLoginUser) historyAdapter.getItem(0);
            if (newData != null) {
                app.setHistoryUserData(newData);
                loadHistory(true);
            }
        }
    }

    /**
     * Any entrance value other than 0 shows the phone form, and the toggle button's text names the
     * form it will switch to. The login button is then re-checked against the visible form's
     * inputs.
     */
    private void refreshEntranceView() {
        if (entranceType == 0) {
            accountPwdLayout.setVisibility(View.VISIBLE);
            phoneVerifyLayout.setVisibility(View.GONE);
            messageCheckingButton.setText(activity.getStringRes(R.string.message_checking_login));
        } else {
            accountPwdLayout.setVisibility(View.GONE);
            phoneVerifyLayout.setVisibility(View.VISIBLE);
            messageCheckingButton.setText(activity.getStringRes(R.string.account_password_login));
        }
        updateLoginButtonState();
    }

    /**
     * Showing the hint also forces the account form by setting entranceType to 0, without
     * refreshing the layouts. Hiding it leaves entranceType alone.
     */
    private void setCheckingHintVisible(boolean visible) {
        if (visible) {
            entranceType = 0;
        }
        checkingHintLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes the keyboard for all four boxes, because any one of them may hold focus.
     */
    private void hideSoftInputs() {
        activity.closeSoftInput(usernameInput);
        activity.closeSoftInput(passwordInput);
        activity.closeSoftInput(phoneInput);
        activity.closeSoftInput(verifyCodeInput);
    }

    /**
     * 读取当前历史登录用户并更新视图
     *
     * @param loadPwdWithUser 是否把历史用户名填入用户名输入框
     */
    private HistoryLoginUser loadHistory(boolean loadPwdWithUser) {
        //如果设置中有保存的用户数据则读取里面的数据
        HistoryLoginUser historyData = app.getHistoryUserData();
        // Does nothing to the boxes when there is no current history user, apart from showing the
        // default avatar, and returns null in that case.
        AppLogger.logDebug("loginView", "initHistoryView, historyData= " + historyData + ", isSetText= " + loadPwdWithUser);
        if (historyData != null) {
            // Resets the first-edit and edited flags, so the masked password about to be shown
            // counts as untouched.
            firstPasswordInput = true;
            passwordEdited = false;
            // Passes the shown user and the path config to the adapter before the avatar and texts
            // are filled.
            historyAdapter.logoutUser(historyData, app.getPathConfig());
            historyData.loadHead(activity, headImage);
            String name = historyData.getDisplayName();
            String password = historyData.maskedPassword();
            boolean rememberPwd = historyData.isRememberPassword();
            // Remembered so that startLogin can find this user's stored file by digit id, even if
            // the account box shows a display name.
            historyDigitId = historyData.getDigitId();
            // 设置用户名显示到用户名输入框
            if (loadPwdWithUser) {
                // Writing the account box fires the account watcher, which finds the same user and
                // calls loadHistory(false). The false argument is what stops that from recursing.
                usernameInput.setText(name);
                //设置输入框光标为有内容的输入框的光标
                usernameInput.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so that it runs after setText has finished, leaving the cursor at
                        // the end of the text.
                        usernameInput.setSelection(usernameInput.getText().length());
                    }
                });
            }
            // 设置密码
            if (rememberPwd) {
                // Shows the masked password only. startLogin later spots this exact text and sends
                // the stored password in its place.
                passwordInput.setText(password);
                //设置输入框光标为有内容的输入框的光标
                passwordInput.post(new Runnable() {
                    @Override
                    public void run() {
                        passwordInput.setSelection(passwordInput.getText().length());
                    }
                });
            } else {
                // A stored user without a remembered password still gets an empty password box, so
                // the previous user's text is not left behind.
                passwordInput.setText("");
            }
        } else {
            headImage.setImageResource(R.drawable.ic_launcher);
        }
        return historyData;
    }

    /**
     * 清除当前历史用户及输入内容
     *
     * @param clearUserText 是否清空用户名输入框
     */
    private void clearLoginInputs(boolean clearUserText) {
        // Drops the current history user, so startLogin falls back to looking up the typed
        // account's file.
        app.setHistoryUserData((HistoryLoginUser) null);
        headImage.setImageResource(R.drawable.ic_launcher);
        if (clearUserText) {
            usernameInput.setText("");
        }
        // A password the user typed is kept. Only a stored, unedited one is cleared.
        if (!passwordEdited) {
            passwordInput.setText("");
        }
        historyDigitId = "";
    }

    /**
     * 处理强制更新对话框
     */
    public void hideUpdateDialog() {
        // Shows the forced-update dialog only when the dialog reports idle. The update handler's
        // download-start case calls this.
        if (updateDialog.isIdle()) {
            updateDialog.showForceUpdate();
        }
    }

    /**
     * 延迟弹出未展示的更新对话框
     */
    public void showUpdateDialog() {
        // Runs only when a pending dialog exists, which the failed-download branch sets up. It
        // resumes that dialog 200 ms later on the view.
        if (!updateDialog.isPending()) {
            return;
        }
        activity.postDelayedOnView(new Runnable() {
            @Override
            public void run() {
                updateDialog.resumePendingDialog();
            }
        }, 200L);
    }

    /**
     * @brief 点击登录按钮
     */
    private void attemptLogin() {

        // Until the service terms have been accepted once, login shows the agreement dialog first.
        // Accepting stores the flag and re-enters this method, which then goes past this check.
        if (!LoginTimePrefs.getInstance(app).isServiceTermShown()) {
            activity.showAgreementDialog(new CommonDialog.ButtonClickListener() {
                @Override
                public boolean onClick(CommonDialog commonDialog) {
                    LoginTimePrefs.getInstance(activity.getMainApp()).setServiceTermShown();
                    attemptLogin();
                    return true;
                }
            });
            return;
        }

        String username, pwd;
        int mode;
        // The phone form needs a code result for the current number. With a result, the account is
        // the phone number, the password is the code and the mode is 1.
        if (entranceType == 1) {
            if (verifyCodeResult == BooleanExtended.UNDEFINE) {
                activity.showMessageRes(R.string.first_get_verify_code_please);
                return;
            }
            // The verify type follows the last code result: TRUE gives 1, FALSE gives 4.
            verifyType = (verifyCodeResult == BooleanExtended.TRUE ? (byte) 1 : (byte) 4);
            //手机号登录: 账号为手机号, 密码为验证码
            username = phoneInput.getText().toString();
            pwd = verifyCodeInput.getText().toString();
            mode = 1;
        } else {
            // The account form always sends verify type 0 and mode 0.
            verifyType = 0;
            username = usernameInput.getText().toString();
            pwd = passwordInput.getText().toString();
            mode = 0;
        }
        // The press time is the end point of the login-duration figure that startLogin works out.
        LoginTimePrefs.getInstance(app).setPressLoginBtnTime(System.currentTimeMillis());
        // Mode 0 or 1 here. Mode 2 comes only from the type-2 entrance in onResumeView.
        checkPermissionsThenLogin(username, pwd, mode);
    }

    /**
     * Requests storage and phone-state permissions before every login attempt. Only when they are
     * granted does the login go on, and a denial just shows a toast.
     */
    private void checkPermissionsThenLogin(final String account, final String password, final int mode) {
        PermissionRequester.requestPermissions(activity, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE},
                new PermissionCallback() {
                    @Override
                    public void onGranted() { //没有被拒绝权限时
                        startLogin(account, password, mode);
                    }

                    @Override
                    public void onDenied() {
                        ToastHelper.showMessage(activity.getMainApp(), "onDenied");
                    }

                    @Override
                    public boolean onShowRationale(String[] permissions) {
                        ToastHelper.showMessage(activity.getMainApp(), "onNeverShow");
                        return false;
                    }
                }, "");
    }

    /**
     * Checks the inputs, chooses the password form, queues the login packet and records what is
     * needed to handle the reply. Mode 0 is the account form, 1 the phone form and 2 a
     * pre-supplied account from the entrance. An empty value in mode 2 also clears the entrance so
     * it is not retried.
     */
    private void startLogin(String account, String password, int mode) {

        //无账号不能登录
        if (TextUtils.isEmpty(account)) {
            // Mode 2 has no visible input to point at, so a general failure message is shown and
            // the entrance is dropped.
            if (mode == 2) {
                getBaseActivity().showMessage(activity.getStringRes(R.string.login_fail));
                AppLogger.logInfo("loginInfo", "LoginView, startLogin, 从web解析出来的手机号码为空, toast提示.");
                resetEntrance();
            } else {
                getBaseActivity().showMessage(activity.getStringRes(R.string.please_enter_account));
                AppLogger.logInfo("loginInfo", "LoginView, OnClickListener, 用户没有输入帐号就登录, toast提示.");
            }
            return;
        }
        //无密码不能登录
        if (TextUtils.isEmpty(password)) {
            if (mode == 2) {
                getBaseActivity().showMessage(activity.getStringRes(R.string.login_fail));
                AppLogger.logInfo("loginInfo", "LoginView, startLogin, 从web解析出来的密码为空, toast提示.");
                resetEntrance();
            } else if (mode == 1) {
                getBaseActivity().showMessage(activity.getStringRes(R.string.please_enter_sms_verify_code));
                AppLogger.logInfo("loginInfo", "LoginView, OnClickListener, no input verify code.");
            } else {
                getBaseActivity().showMessage(activity.getStringRes(R.string.please_enter_password));
                AppLogger.logInfo("loginInfo", "LoginView, OnClickListener, 用户没有输入密码就登录, toast提示.");
            }
            return;
        }
        // web 解析登录时显示账号和假密码
        if (mode == 2) {
            // For mode 2, the account box gets the real account and the password box gets
            // placeholder text, so the form reflects the login in progress.
            usernameInput.setText(account);
            passwordInput.setText(activity.getStringRes(R.string.fake_password));
        }

        // Sends a code-13 request with the in-recent-view flag set to true before the login itself
        // is queued.
        sendVerifyFlag(true);
        //隐藏键盘
        hideSoftInputs();
        //显示等待动画
        loadingDialog = new WaitDialog(activity);
        loadingDialog.show(activity.getStringRes(R.string.signing_on));
        AppLogger.logInfo("loginInfo", "LoginView, startLogin, 手动登录, 显示菊花.");
        // Marks the app as not initialized. onLoginSuccess and the already-logged-in branch open
        // the main screen only while this flag is still false.
        app.setInitialized(false);

        // Looks for the stored user file first under the shown history id and then under the typed
        // account. For example, a user that was selected from the list is found by its digit id
        // even if the account box shows a name.
        HistoryLoginUser historyData = HistoryLoginUser.load(app.getPathConfig().getDirPath("USER") + historyDigitId
                + File.separator + app.getPathConfig().getValue("U_MISC"));
        // Second lookup, by the typed account, used when the first returns null.
        if (historyData == null) {
            historyData = HistoryLoginUser.load(app.getPathConfig().getDirPath("USER") + account
                    + File.separator + app.getPathConfig().getValue("U_MISC"));
        }
        AppLogger.logInfo("loginInfo", "LoginView, startLogin, historyData= " + (historyData == null ? "null" : historyData.getDigitId()));

        //读取之前登录的ID
        String tag = activity.getMainApp().getUiManager().getTag();
        // Stays null unless stored history is used in an account-form login, so the packet's tag
        // is null for new accounts and for phone logins.
        String digitId = null;
        // Cleared whenever the user-info task is queued. The packet sends its inverse as the
        // auto-join flag.
        boolean isAutoLogin = true;

        // With no stored user, or in phone mode, everything held locally is dropped first. Only an
        // account-form password is hashed here: the SMS code is sent as typed, and a mode-2
        // password as supplied.
        if (historyData == null || mode == 1) {
            //没有历史数据或用手机号登录
            if (mode != 2 && mode != 1) {
                // 账号密码登录时密码先做 md5
                password = HashUtil.md5(password);
            }
            //先登出并清除用户数据
            activity.addTask(LoginRequest.create(8));
            // Clears all local user data after the logout task is queued, so the new login starts
            // clean.
            app.logoutAndClearAll();
        } else {
            String accountNew = historyData.getName();
            // Mode 2 leaves the digit id null even when history exists. In the account form it is
            // the stored user's id.
            digitId = (mode == 2 ? null : historyData.getDigitId());
            // The logout and local clear happen only when the tag held by the session state is not
            // this user's id. Logging in again as the same user keeps the local data.
            if (tag == null || !tag.equals(digitId)) {
                //TAG 与当前用户不一致时先登出旧账号
                activity.addTask(LoginRequest.create(8));
                app.logoutAndClearAll();
            }

            // Tagged with LoginActivity's class name, so replies built from it pass isForThisView.
            UserInfoMessage userInfo = UserInfoMessage.create();

            userInfo.setUserName(accountNew);
            userInfo.setDigitId(digitId);

            userInfo.setClassName(LoginActivity.class.getName());
            // Mode 2 queues the user info and keeps the supplied password. In the account form, an
            // untouched masked password is swapped for the stored password. Any other typed
            // password is hashed.
            if (mode == 2) {
                activity.addTask(userInfo);
                isAutoLogin = false;
            } else if (historyData.maskedPassword().equals(password)) {
                password = historyData.getPassword();
                activity.addTask(userInfo);
                isAutoLogin = false;
            } else {
                password = HashUtil.md5(password);
            }
        }
        // Works out the limit sent with the packet. The account form always gives 0. The phone
        // form gives 1, or 2 when the server supplied a new password, which then replaces the code
        // as the password.
        int limit = 0;
        if (!(entranceType == 1 && !TextUtils.isEmpty(newPassword))) {
            if (entranceType == 1) {
                limit = 1;
            }
        }
        // Example: phone login with the code typed and newPassword set by sub-command 24. The
        // password sent becomes that new password and limit becomes 2. Without it, the code is
        // sent and limit stays 1.
        password = (entranceType == 1 && !TextUtils.isEmpty(newPassword)) ? newPassword : password;
        limit = (entranceType == 1 && !TextUtils.isEmpty(newPassword) ? 2 : limit);
        // The login is sent as a GroupInfoPacket whose setters carry login fields. The trailing
        // comments note which login value each setter holds.
        GroupInfoPacket groupInfo = GroupInfoPacket.create();
        groupInfo.setAvatar(activity.getActivityName());
        groupInfo.setAnnouncement(account);       //digitId or Name
        groupInfo.setDescription(password);       //md5 password

        //填写图形验证码
        groupInfo.setJoinType(imageCodeState);                      // 0: 未知 ; 1: 图像返回
        // The image-code text and state are sent here and reset just after queuing, so a typed
        // image code is sent with one login only.
        groupInfo.setWelcome(imageCodeInput);                       // 图形验证码
        groupInfo.setStatus(verifyType);            //注册流程和登录流程区分
        // Null for new accounts, phone logins and mode 2, as worked out above.
        groupInfo.setTag(digitId);
        groupInfo.setAutoJoin(isAutoLogin);
        groupInfo.setRead(true);
        groupInfo.setLimit(limit);
        groupInfo.setLink(LoginTimePrefs.getInstance(app).getRootStatus());
        // Role 0 means the user edited the password box and 1 means they did not.
        groupInfo.setRole((byte) (passwordEdited ? 0 : 1));
        // Sends whether the activity is currently resumed.
        groupInfo.setEnabled43(activity.isActivityResumed());

        // Login duration in milliseconds. Phone mode measures from the code-button press, the
        // account form from the later of the two typing times, and mode 2 gives 0. Example:
        // account typed at 1000, password at 4000, login pressed at 6500 gives 2500.
        long loginSpendTime = 0L;
        if (mode == 1) {
            loginSpendTime = LoginTimePrefs.getInstance(app).getPressLoginBtnTime()
                    - LoginTimePrefs.getInstance(app).getGetCodeBtnTime();
        } else if (mode == 0) {
            loginSpendTime = LoginTimePrefs.getInstance(app).getPressLoginBtnTime()
                    - Math.max(LoginTimePrefs.getInstance(app).getInputAccountTime(),
                    LoginTimePrefs.getInstance(app).getInputPasswordTime());
        }
        // The timing preferences are cleared once read, so the next attempt does not reuse old
        // times.
        groupInfo.setCreateTime(loginSpendTime);
        //清理登录的时间历史
        LoginTimePrefs.getInstance(app).resetTimes();

        AppLogger.logFatal("debugTest", "LoginView,startLogin, " + verifyType);
        AppLogger.logInfo("loginInfo", "LoginView(startLogin) fg account and pass valid start login to BG,verifyType: " + verifyType);
        // Queued after the optional logout and user-info tasks above, in the same order they were
        // added.
        activity.addTask(groupInfo);

        // Arms the reply handlers. The success, failure and already-logged-in branches do nothing
        // until this is set.
        loginRequested = true;
        imageCodeInput = "";                                // 登录一次图片验证码就消失
        imageCodeState = 0;

        // Kept for saving into history on success, and for comparison with the code carried by
        // sub-command 24.
        pendingPassword = password;
        // A mode-2 login clears the entrance so a later resume does not send it again, and turns
        // off password-based history checks.
        if (mode == 2) {
            useHistoryPassword = false;
            resetEntrance();
        } else {
            useHistoryPassword = true;
        }
    }

    /**
     * Refreshes the avatar, shows any pending session notice, adjusts the keyboard type and then
     * acts on the entrance type.
     */
    @Override
    public void onResumeView() {
        super.onResumeView();
        // 显示历史用户头像
        HistoryLoginUser tempData = app.getHistoryUserData();
        // Loads the current history user's avatar, or shows the default when there is none.
        if (tempData != null) {
            tempData.loadHead(activity, headImage);
        } else {
            headImage.setImageResource(R.drawable.ic_launcher);
        }
        // A non-zero position together with a query text means a notice was stored by
        // handleLoginServerClose or elsewhere, and it is shown now.
        SessionState sessionState = activity.getMainApp().getUiManager();
        if (sessionState.getPosition() != 0 &&
                !("").equals(sessionState.getQuery())) {
            showCancelAuthorityDialog();
        }
        // Done on every resume, because the default input method may have changed while the screen
        // was away.
        checkInputMethod();
        AppLogger.logInfo("loginInfo", "LoginView, onShow, entranceType= " + entranceType);
        // Type 2 starts a login straight away with the supplied account and password in mode 2 and
        // verify type 0.
        if (entranceType == 2) {
            verifyType = 0;
            checkPermissionsThenLogin(entranceAccount, entrancePassword, entranceType);
        } else if (entranceType == 3) {
            // Type 3 only fills the form and shows the waiting dialog, as if a login were already
            // in progress. The supplied password becomes pendingPassword, and loginRequested lets
            // the coming reply be handled.
            entranceType = 0;
            refreshEntranceView();
            usernameInput.setText(entranceAccount);
            passwordInput.setText(activity.getStringRes(R.string.fake_password));
            pendingPassword = entrancePassword;
            loginRequested = true;
            // The dialog is created only if none exists yet. An existing one is reused.
            if (loadingDialog == null) {
                loadingDialog = new WaitDialog(activity);
            }
            loadingDialog.show(activity.getStringRes(R.string.signing_on));
        } else if (entranceType == 1) {
            // Type 1 opens the phone form. Type 4 was already turned into 0 when the hint was
            // shown in onCreateView.
            refreshEntranceView();
        }
    }

    /**
     * Stops the code-button countdown before the view is torn down.
     */
    @Override
    public void onDestroy() {
        if (verifyCodeCounter != null) {
            verifyCodeCounter.stopCountdown();
        }
        super.onDestroy();
    }

    /**
     * Sends a code-13 request with the given in-recent-view flag. startLogin always passes true.
     */
    private void sendVerifyFlag(boolean isAtFront) {
        LoginRequest loginRequest = LoginRequest.create(13);
        loginRequest.setInRecentView(isAtFront);
        activity.addTask(loginRequest);
    }

    /**
     * 显示取消授权、帐号异常等消息提示框
     */
    private void showCancelAuthorityDialog() {
        // Picks the dialog by the stored position. Type 3 has only an OK button. Types 2 and -8
        // have a single acknowledgement button. Any other type offers to open the security-center
        // page or cancel.
        SessionState sessionState = app.getUiManager();
        final int type = sessionState.getPosition();
        AppLogger.logFatal("debugTest", "LoginView,showCancelAuthorityLoginBox, " + type);

        // In every branch the stored query is cleared right after show(), so the same notice is
        // not shown again on the next resume.
        if (type == 3) {
            new CommonDialog.Builder(activity)
                    .setCancelType(0)
                    .setTitle(sessionState.getQuery())
                    .setConfirmButton(new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            return true;
                        }
                    })
                    .show();
            sessionState.clearQuery();
        } else if ((type == 2) || (type == -8)) {
            // Pressing the acknowledgement button also clears the query. This matters only if the
            // query was set again while the dialog was open.
            new CommonDialog.Builder(activity)
                    .setCancelType(0)
                    .setTitle(sessionState.getQuery())
                    .setCancelButtonRes(R.string.i_know, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog commonDialog) {
                            app.getUiManager().clearQuery();
                            return true;
                        }
                    })
                    .show();
            sessionState.clearQuery();
        } else {
            // Confirming opens the security-center page in the in-app browser. Cancelling just
            // clears the query.
            new CommonDialog.Builder(activity)
                    .setCancelType(0)
                    .setTitle(sessionState.getQuery())
                    .setConfirmButtonRes((type == 2) ? R.string.relogin : R.string.go_to_security_center, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog commonDialog) {
                            SessionState sessionState = app.getUiManager();
                            // Reads the position again when the button is pressed, so a value
                            // stored while the dialog was open decides between a new login and the
                            // web page.
                            if (sessionState.getPosition() == 2) {
                                attemptLogin();
                            } else {
                                String baseUrl;
                                // The base address depends on the out-test configuration flag, and
                                // the security-center path is taken from a string resource.
                                if (SelnoTecConfig.isOutTest()) {
                                    baseUrl = "http://203.0.113.10:8095/";
                                } else {
                                    baseUrl = "https://vendor.example/";
                                }
                                hideSoftInputs();
                                AppLogger.logInfo("loginView", "showCancelAuthorityLoginBox, url= " + baseUrl);
                                ActivitySwitcher.switchToWebBrowser(activity, baseUrl + activity.getStringRes(R.string.cc_security_center),
                                        "", 0, true, false);
                            }
                            // Clearing the query before returning true means the notice is not
                            // shown again on the next resume.
                            sessionState.clearQuery();
                            return true;
                        }
                    })
                    .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog commonDialog) {
                            app.getUiManager().clearQuery();
                            return true;
                        }
                    })
                    .show();
            sessionState.clearQuery();
        }
    }

    /**
     * Decides whether the login button is enabled from the visible form. The phone form needs only
     * a code. The account form needs both an account and a password.
     */
    private void updateLoginButtonState() {
        boolean enabled = false;
        // Only entranceType 1 counts as the phone form here, matching refreshEntranceView for the
        // values 0 and 1.
        if (entranceType == 1) {
            if (verifyCodeInput != null) {
                String verify = verifyCodeInput.getText().toString();
                enabled = !TextUtils.isEmpty(verify);
            }
        } else {
            // The null checks cover calls made before onCreateView has bound the boxes.
            if (usernameInput != null && passwordInput != null) {
                String username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();
                enabled = (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password));
            }
        }
        loginButton.setEnabled(enabled);
    }

    /**
     * 默认输入法不在白名单中时, 用户名输入框使用数字键盘
     */
    private void checkInputMethod() {
        // Logs every installed input method. Only the default one is checked against the list
        // below.
        List<InputMethodInfo> list = activity.getInputMethods();
        for (InputMethodInfo inputMethodInfo : list) {
            AppLogger.logInfo("loginView", "setInputMethodType, inputMethodName= "
                    + inputMethodInfo.loadLabel(activity.getPackageManager()));
        }
        String defaultInputMethodId = activity.getDefaultInputMethod();
        AppLogger.logInfo("loginView", "setInputMethodType, defaultInputMethodId= " + defaultInputMethodId);
        // With no default input method reported, the keyboard type is left unchanged.
        if (!TextUtils.isEmpty(defaultInputMethodId)) {
            // Matching is by substring, so any default input method id that contains one of these
            // entries keeps its normal keyboard. For example, an id containing
            // com.google.android.inputmethod. matches the second entry.
            String[] whiteList = {"com.android.inputmethod.", "com.google.android.inputmethod.", "com.samsung.inputmethod", "com.syntellia.fleksy.kb"};
            int i = 0;
            // i is left at the first matching index, or at whiteList.length when nothing matched,
            // and the check below uses that.
            for (; i < whiteList.length; i++) {
                if (defaultInputMethodId.contains(whiteList[i])) {
                    break;
                }
            }
            if (i < whiteList.length) {
                AppLogger.logInfo("loginView", "setInputMethodType, 白名单输入法对输入法类型不做处理.");
            } else if (usernameInput != null) {
                AppLogger.logInfo("loginView", "setInputMethodType, 弹出数字键盘.");
                // Input methods not on the list are given a numeric raw input type for the account
                // box.
                usernameInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                AppLogger.logInfo("loginView", "setInputMethodType, 用户名EditText为null, 不做处理.");
            }
        } else {
            AppLogger.logInfo("loginView", "setInputMethodType, 未获取到当前手机输入法或者当前手机未安装任何输入法, 不做处理.");
        }
    }

    /**
     * 显示图形验证码输入对话框
     */
    private void showImageCodeDialog(String hint) {
        // Opens the image-code dialog. The action button asks for a fresh image and keeps the
        // dialog open. Confirm needs a non-empty code and retries the login with it. Cancel resets
        // the state so the next login sends no image code.
        imageCodeDialog = new CommonDialog.Builder(activity)
                .setCancelType(1)
                .setTitleRes(R.string.need_enter_image_code)
                .setActionButton(hint, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog commonDialog) {
                        // The image data returned for this code-30 request is put into the dialog
                        // by the handler's case-30 branch.
                        LoginRequest loginRequest = LoginRequest.create(30);
                        activity.addTask(loginRequest);
                        // Returning false keeps the dialog open while the new image loads.
                        return false;
                    }
                })
                .setInputWatcher(R.string.enter_image_code, (TextWatcher) null)
                .setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        // An empty code shows an error inside the dialog and returns false, so the
                        // dialog stays open.
                        imageCodeInput = dialog.getInputText();
                        if (TextUtils.isEmpty(imageCodeInput)) {
                            dialog.setMessageRes(R.string.the_check_content_cannot_be_null);
                            return false;
                        }
                        dialog.setMessageText("");
                        // State 1 tells the next login packet that an image code is included.
                        // startLogin resets it to 0 after sending.
                        imageCodeState = 1;

                        final int mode;
                        final String account;
                        final String password;
                        // Reads the visible form again instead of reusing the last attempt's
                        // values, so edits made while the dialog was open are used.
                        if (entranceType == 1) {
                            account = phoneInput.getText().toString();
                            password = verifyCodeInput.getText().toString();
                            mode = 1;
                        } else {
                            account = usernameInput.getText().toString();
                            password = passwordInput.getText().toString();
                            mode = 0;
                        }
                        // Goes through the permission check again and logs in without the
                        // agreement step that attemptLogin has.
                        checkPermissionsThenLogin(account, password, mode);
                        return true;
                    }
                })
                .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog commonDialog) {
                        // Cancelling keeps whatever text was typed in imageCodeInput but sets the
                        // state back to 0.
                        imageCodeState = 0;
                        return true;
                    }
                })
                .show();
    }

    /**
     * @brief 处理登录返回值SUB_SERVER_CLOSE
     */
    private void handleLoginServerClose(LoginRequest loginRequest) {
        //返回类型非 0 时保存状态并显示提示框
        int type = loginRequest.getLoginReturnType();
        // A return type of 0 stores nothing. Any other value is stored with the failure reason as
        // the session position and query, and the dialog chosen by that type is shown.
        if (type != 0) {
            SessionState sessionState = app.getUiManager();
            // Stored before the dialog is shown, because showCancelAuthorityDialog reads the type
            // and message back from the session state.
            sessionState.setPosition(type);
            sessionState.setQuery(loginRequest.getLoginFailReason());
            AppLogger.logInfo("loginInfo", "LoginView, SimplePM.SUB_SERVER_CLOSE, registerBackGroundMsgHandlers, showCancelAuthorityLoginBox.");
            showCancelAuthorityDialog();
        }
    }

    /**
     * Replies with no class name are accepted, as are those tagged with LoginActivity. Replies
     * tagged for another screen are ignored.
     */
    private boolean isForThisView(LoginRequest loginRequest) {
        String className = loginRequest.getClassName();
        // Checks className for null first, so a null name counts as a match instead of being
        // compared.
        return (className == null || className.equals(LoginActivity.class.getName()));
    }

    // 登录成功
    private void onLoginSuccess(LoginRequest loginRequest) {
        // Reads the reply fields and the password box before checking loginRequested. The
        // reserved-9 flag overrides the jump flag, so no jump to the main screen happens even when
        // enableLoginJump is set.
        if (!isForThisView(loginRequest)) return;
        //读取登录请求的返回数据
        String pwd = passwordInput.getText().toString();
        String userName = loginRequest.getUserName();
        String digitId = loginRequest.getDigitId();
        String phoneNumber = loginRequest.getPhone();
        int recentLoginType = loginRequest.getLoginType();
        boolean bgLogin = loginRequest.isEnableLoginJump();
        if (loginRequest.isReserved9()) {
            bgLogin = false;
        }

        // Acts only on the first reply after a login request.
        if (!loginRequested) return;
        loginRequested = false;

        //判断是否需要保存历史登录信息
        boolean updateHistory = false;
        // With no current history user, the adapter's matching entry becomes current, which may be
        // null, and history is always updated.
        if (app.getHistoryUserData() == null) {
            HistoryLoginUser tempUser = historyAdapter.findUser(digitId);
            app.setHistoryUserData(tempUser);
            updateHistory = true;
        } else {
            HistoryLoginUser tempUser = app.getHistoryUserData();
            // With a current user and a digit id in the reply, history is updated when the id
            // differs. With the same id, it is updated in phone mode or when the box no longer
            // holds the mask, as long as useHistoryPassword is set. Example: same id, account
            // form, box still masked gives no update.
            if (!TextUtils.isEmpty(digitId)) {
                if (!digitId.equals(tempUser.getDigitId())) {
                    updateHistory = true;
                } else if (useHistoryPassword) {
                    if (entranceType == 1 || !pwd.equals(tempUser.maskedPassword())) {
                        updateHistory = true;
                    }
                }
            }
        }
        AppLogger.logInfo("loginInfo", "LoginView, SUB_NOTIFYLOGIN, isUpdate:" + updateHistory);

        if (updateHistory) {
            // Saves the reply's digit id with the password that was actually sent, and says
            // whether this was a phone login.
            activity.getMainApp().saveHistoryLoginUser(digitId, pendingPassword, true, (entranceType == 1));
            LoginHistoryPrefs.addHistory(app, digitId);
        }

        HistoryLoginUser historyLoginUser = app.getHistoryUserData();
        // Marks the current history user for a background login when the reply allows the jump.
        if (bgLogin) {
            historyLoginUser.setNeedBGLogin(true);
        }
        // The reply's name, phone and login type are copied only when the current history user has
        // the reply's digit id. An empty phone or a zero login type leaves the stored value
        // unchanged.
        if (!TextUtils.isEmpty(digitId) && digitId.equals(historyLoginUser.getDigitId())) {
            if (userName != null) {
                historyLoginUser.setName(userName);
            }
            if (!TextUtils.isEmpty(phoneNumber)) {
                historyLoginUser.setPhoneNum(phoneNumber);
            }
            if (recentLoginType != 0) {
                historyLoginUser.setRecentLoginUseType(recentLoginType);
            }
        }
        AppLogger.logInfo("loginInfo",
                "SimplePM.SUB_NOTIFYLOGIN, 保存历史数据 , username=" + userName + " digitID=" + digitId + " type=" + recentLoginType);
        // Creates the user data for the returned user id and digit id, saves the history user and
        // stores the digit id as the session tag. startLogin compares against that tag next time.
        app.createUserData(loginRequest.getUserId(), digitId);
        app.saveHistoryLoginUserData();
        app.getUiManager().setTag(historyLoginUser.getDigitId());

        // The per-user paths are set up only when the history user has a digit id.
        String uid = historyLoginUser.getDigitId();
        if (!TextUtils.isEmpty(uid)) {
            app.getPathConfig().initUserPath(uid);
        }

        //关闭等待动画
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        //后台初始化没有完成时进入主界面
        if (!app.isInitialized() && bgLogin) {
            // Moves on only while the app is still uninitialized and the jump was allowed.
            // Otherwise the screen stays here.
            navigateAfterLogin();
        }
    }

    /**
     * Opens the guide screen when the app's feature flag is on and the default main screen
     * otherwise. The login activity is then released when the screen switches away.
     */
    private void navigateAfterLogin() {
        if (app.isFeatureEnabled()) {
            ActivitySwitcher.switchToAdvertGuide(activity);
        } else {
            ActivitySwitcher.switchToMainDefault(activity);
        }
        activity.setReleaseOnSwitchOut(true);
    }

    /**
     * @param loginRequest 传递登录请求结果的消息
     * @return 是否已经处理好了登录相关的消息, 进入后续功能了
     */
    private boolean handleLoginResult(LoginRequest loginRequest) {
        // Returns true when a branch has fully handled the failure by showing a message, opening
        // another screen or stopping. Then onLoginFailed skips its password clearing.
        int type = loginRequest.getLoginReturnType();
        String failReason = loginRequest.getLoginFailReason();
        AppLogger.logInfo("loginTrace", "LoginView:checkLoginType:1208:returnType= " + type + ", str= " + failReason);
        // With the reserved-3 flag, type -23 only shows the reason, and type -22 opens the second
        // registration step in the browser using the reply's code and user name. Other types fall
        // through to the general handling.
        if (loginRequest.isReserved3()) {
            switch (type) {
                case -23:
                    activity.showMessage(failReason);
                    return true;
                case -22:
                    // The registration page address is built from the web base URL, the returned
                    // verify code and the user name.
                    String url = String.format(activity.getStringRes(R.string.register_second_step),
                            ServerUrls.getWebBaseUrl(), loginRequest.getVerifyCode(), loginRequest.getUserName());
                    ActivitySwitcher.switchToWebBrowser(activity, url, activity.getStringRes(R.string.yun_qiao_inc_reg),
                            5, true, false);
                    activity.onBackPressed();
                    return true;
                default:
                    break;
            }
        } else if (type == -24) {
            // Type -24 moves to the phone-verify login screen with the reply's phone number and
            // closes this one. With no number it only logs and stops.
            String phoneNum = loginRequest.getPhone();
            if (TextUtils.isEmpty(phoneNum)) {
                AppLogger.logError("loginTrace", "LoginView:notifyLoginFail:1232:phoneNum = null");
                return true;
            }

            ActivitySwitcher.switchToPhoneVerifyLogin(activity, phoneNum);
            activity.onBackPressed();
            activity.finish();
            return true;
        }

        // Every type except -12 clears the activity stack. Every type except -12 and -8 also shows
        // a non-empty failure reason here, and -8 shows its reason in a dialog instead.
        if (type != -12) {
            if (!TextUtils.isEmpty(failReason) && type != -8) {
                activity.showMessage(failReason);
            }
            activity.getMainApp().getActivityStackManager().clearStack();
        }
        // Type -8 stores the reply through handleLoginServerClose, which shows the notice dialog
        // when the return type is not zero.
        if (type == -8) {
            //处理特殊登录返回错误码
            handleLoginServerClose(loginRequest);
        }
        // Type -17 opens the set-password screen for the returned user name and code. The code box
        // is cleared first so it is not reused.
        if (type == -17) {
            String phoneNum = loginRequest.getUserName();
            String verifyCode = loginRequest.getVerifyCode();
            //设置密码
            if (!TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(phoneNum)) {
                verifyCodeInput.setText("");
                hideSoftInputs();
                ActivitySwitcher.switchToSettingPassword(activity, phoneNum, verifyCode);
                activity.onBackPressed();
            } else {
                AppLogger.logFatal("loginView", "LoginView, SUB_NOTIFYLOGIN_FAIL, setting password, is null: ");
            }
        }
        // Every path that reaches here returns false, so onLoginFailed may still clear the
        // password box.
        return false;
    }

    // 登录失败
    private void onLoginFailed(LoginRequest loginRequest) {
        // Ignores replies for other screens and replies that arrive with no pending request. The
        // waiting dialog is closed before the type is handled.
        if (!isForThisView(loginRequest)) return;
        if (!loginRequested) return;
        loginRequested = false;

        //关闭等待动画
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (handleLoginResult(loginRequest)) return;

        // After a mode-2 login, the placeholder password shown in the box is cleared when the
        // failure is not fully handled.
        if (!useHistoryPassword) {
            passwordInput.setText("");
        }
    }

    /**
     * Registers two handlers. Messages for handler 6 are rebuilt as LoginRequest and branched on
     * sub-command. Handler-17 messages drive the forced-update dialog.
     */
    @Override
    protected void registerCallbacks() {
        registerHandler(6, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                // The whole request is rebuilt from the message's data bundle before branching.
                LoginRequest loginRequest = LoginRequest.fromBundle(msg.getData());
                int cmd = loginRequest.getSubCMD();
                AppLogger.logInfo("loginTrace", "LoginView:onBackGroundMsg:1107:cmd=" + cmd + ",loginRequest=" + loginRequested);
                switch (cmd) {
                    // Success, already-logged-in and failure (cases 0, 1 and 2) are all gated by
                    // loginRequested, so only one of them acts per request.
                    case 0:
                        onLoginSuccess(loginRequest);
                        break;

                    case 1:
                        // Already logged in: the stored history user is read from disk if none is
                        // loaded, its user paths are set up, and the main screen opens while the
                        // app is uninitialized.
                        if (!loginRequested || !isForThisView(loginRequest)) break;
                        loginRequested = false;
                        AppLogger.logInfo("loginView", "SimplePM.SUB_ALREADYLOGIN");

                        HistoryLoginUser loginUser = app.getHistoryUserData();
                        if (loginUser == null) {
                            app.readHistoryLoginUserData();
                            loginUser = app.getHistoryUserData();
                        }

                        if (loginUser != null) {
                            String digitId = loginUser.getDigitId();
                            if (!TextUtils.isEmpty(digitId)) {
                                app.getPathConfig().initUserPath(digitId);
                            }
                        }
                        // Unlike the success case, the jump flag is not checked here.
                        if (!app.isInitialized()) {
                            AppLogger.logDebug("personalAccount", "LoginView(onBackGroundMsg): SimplePM.SUB_ALREADYLOGIN");
                            navigateAfterLogin();
                        }
                        break;

                    case 2:
                        // 登录验证失败
                        onLoginFailed(loginRequest);
                        break;

                    // Case 7 goes through handleLoginServerClose, which acts only on a non-zero
                    // return type.
                    case 7:
                        handleLoginServerClose(loginRequest);
                        break;

                    case 23:
                        // Accepted only while the phone form is active and the reply's phone
                        // equals the phone box. Otherwise the reply is dropped, because the user
                        // has changed mode or number.
                        if (entranceType != 1 || !isForThisView(loginRequest)) {
                            AppLogger.logFatal("loginView", "LoginView, SimplePM.SUB_GET_VERIFY_CODE, mode is change");
                            return;
                        }
                        String number = loginRequest.getPhone();
                        if (TextUtils.isEmpty(number) || !number.equals(phoneInput.getText().toString())) {
                            AppLogger.logFatal("loginView", "LoginView, SimplePM.SUB_GET_VERIFY_CODE, phoneNumber is change");
                            return;
                        }
                        // An empty JSON result is ignored, so the code result stays as it was.
                        String json = loginRequest.getVerifyCodeRequest();
                        if (TextUtils.isEmpty(json)) return;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // A missing result is read as -1 and handled as a failure.
                            int result = jsonObject.optInt("result", -1);
                            String toast;
                            int remindTime = 0;
                            // Results 0 and 4 both count as success, recorded as TRUE and FALSE,
                            // which attemptLogin turns into verify types 1 and 4. The countdown
                            // runs for the reply's remind_time, 0 if missing. Example: result 4
                            // with remind_time 60 gives FALSE and a 60 countdown.
                            if (result == 0 || result == 4) {
                                verifyCodeResult = (result == 0 ? BooleanExtended.TRUE : BooleanExtended.FALSE);
                                remindTime = jsonObject.optInt("remind_time", 0);
                                verifyCodeInput.requestFocus();
                                toast = jsonObject.optString("message", "");
                            } else {
                                // Any other result clears the code state and shows the reply's
                                // message, or a generic failure string when there is none. The
                                // countdown is still started with 0.
                                verifyCodeResult = BooleanExtended.UNDEFINE;
                                toast = jsonObject.optString("message", "");
                                if (TextUtils.isEmpty(toast)) {
                                    toast = activity.getStringRes(R.string.get_fail);
                                }
                            }
                            AppLogger.logVerbose("testMessageChecking, LoginView, _toast= " + toast + ", remindTime= " + remindTime);
                            if (verifyCodeCounter != null) {
                                verifyCodeCounter.startCountdown(remindTime);
                            }
                            activity.showMessage(toast);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    // Accepted only when the reply's code equals pendingPassword, which holds the
                    // typed code after a phone login. The new password then replaces it and is
                    // kept in newPassword for the next phone login.
                    case 24:
                        if (!isForThisView(loginRequest)) return;
                        String verifyCode = loginRequest.getVerifyCode();
                        String newPwd = loginRequest.getPassword();
                        AppLogger.logFatal("loginView", "LoginView, SUB_NOTIFY_NEW_PASSWORD");
                        //检查验证码登录缓存的验证码是否一致
                        if (!TextUtils.isEmpty(verifyCode) && verifyCode.equals(pendingPassword)) {
                            AppLogger.logFatal("loginView", "LoginView, SUB_NOTIFY_NEW_PASSWORD, set new pass");
                            pendingPassword = newPwd;
                            newPassword = pendingPassword;
                        }
                        break;

                    // Case 29 opens the image-code dialog, passing the reply's image-code text as
                    // the action button label.
                    case 29:
                        // 申请图像验证码
                        if (!isForThisView(loginRequest)) return;
                        showImageCodeDialog(loginRequest.getImageCode());
                        break;

                    case 30:
                        // 获取图形验证码的图片数据
                        if (!isForThisView(loginRequest)) return;
                        String imageJson = loginRequest.getImageCodeHttpResult();
                        if (!TextUtils.isEmpty(imageJson)) {
                            try {
                                JSONObject jsonObject = new JSONObject(imageJson);
                                // Only a result of 0 with a non-empty image_str updates the
                                // picture. Any other reply leaves the current image.
                                if (jsonObject.optInt("result") == 0) {
                                    String imageStr = jsonObject.optString("image_str", "");
                                    if (!TextUtils.isEmpty(imageStr)) {
                                        // Expects imageCodeDialog to have been set by
                                        // showImageCodeDialog, through an earlier case-29 reply.
                                        imageCodeDialog.setImageBase64(imageStr);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        });
        // 处理强制更新消息
        registerHandler(17, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                // Rebuilds the update message from the bundle. Case 5 starts the download, 8
                // updates progress, 6 installs the downloaded package and 7 handles a failed
                // download.
                FileUploadMessage ip = FileUploadMessage.fromBundle(msg.getData());
                int subCmd = ip.getSubCMD();
                switch (subCmd) {
                    // After a failed download, the dialog is left pending for showUpdateDialog
                    // when startCoService returns true. Otherwise the failure dialog is shown at
                    // once.
                    case 7:
                        AppLogger.logDebug("loginView", "UpdateFlagPM.SUB_FORCE_UPDATE_FAIL, 更新-强更失败");
                        //下载失败
                        updateDialog.dismissDownloadingDialog();
                        if (activity.startCoService()) {
                            updateDialog.setPending(true);
                        } else {
                            updateDialog.showUpdateFailedDialog();
                        }
                        break;

                    // Installs from the file path given in the message, once the downloading
                    // dialog is closed.
                    case 6:
                        AppLogger.logDebug("loginView", "UpdateFlagPM.SUB_FORCE_UPDATE_SUCCESS, 更新-强更成功");
                        updateDialog.dismissDownloadingDialog();
                        //下载完成
                        String filePath = ip.getFilePath();
                        FileUtils.installApk(activity, new File(filePath));
                        break;

                    // Progress values are passed to the dialog exactly as received.
                    case 8: {
                        // 下载进度
                        int progress = ip.getProgress();
                        updateDialog.updateDownloadProgress(progress);
                        break;
                    }

                    case 5:
                        //强制更新下载开始
                        activity.getMainApp().getStatusInfo().setState(5);
                        // The login waiting dialog is closed before the forced-update dialog is
                        // shown.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        hideUpdateDialog();
                        break;
                }
            }
        });
    }
}
