/*
 * Carries login-related data between processes as a typed message whose fields sit in the
 * inherited m_bundle under named keys such as "username" and under short keys "1/" to "10/".
 * create passes the fixed base value 6 to the constructor and sets the sub-command. createToast,
 * createWithPcOnline and createPlain build on it for sub-commands 18, 34 and 35, while fromBundle
 * wraps a received bundle for reading. Most fields are plain put and get pairs, but several
 * getters supply their own defaults, which decide what a reader sees for a key never written.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;
import android.support.annotation.StringRes;

import com.selnotec.main.core.CoService;
import com.selnotec.main.exceptiondata.BaseExceptionData;

public class LoginRequest extends TypedProcessMessage
{
	public static LoginRequest create(int subCMD)
	{
		// 6 goes to the base constructor and the argument is then stored as the sub-command.
		final LoginRequest loginRequest = new LoginRequest(6);
        loginRequest.setSubCMD(subCMD);

		return loginRequest;
	}
	public void setProhibitUse(int prohibitUse){
		m_bundle.putInt("prohibition_use",prohibitUse);
	}
	public int getProhibitUse(){
		// Reads 0 when "prohibition_use" was never written.
		return m_bundle.getInt("prohibition_use");
	}
    public static LoginRequest fromBundle(Bundle bundle)
    {
        // Wraps a received bundle, so every getter below reads the sender's values under the same
        // keys.
        return new LoginRequest(bundle);
    }

	public static LoginRequest createToast(@StringRes int resId) {
		LoginRequest request = create(18);
		// The resource is resolved through CoService.getInstance() when the request is built, so
		// the message carries the text rather than the resource id.
		request.setToastContent(CoService.getInstance().getString(resId));
		return request;
	}

	public static LoginRequest createWithPcOnline(boolean isPcOnline) {
		LoginRequest request = create(34);
		// setPcOnline is private, so this sub-command 34 factory is the only way to set
		// "is_pc_online", and isPcOnline reads false when it is absent.
		request.setPcOnline(isPcOnline);
		return request;
	}

	public static LoginRequest createPlain() {
		// Sub-command 35 with no fields set, so every getter returns its default.
		return create(35);
	}

	private LoginRequest(int subCMD)
    {
        super(subCMD);
    }

    private LoginRequest(Bundle bundle)
    {
        super(bundle);
    }

    // hash key
    public void setHashKey(String hashKey)
    {
        m_bundle.putString("hashkey", hashKey);
    }

    public String getHashKey()
    {
        return m_bundle.getString("hashkey");
    }

    // front
    public void setFront(Boolean isFront)
    {
        // The Boolean is unboxed for putBoolean, so passing null throws a NullPointerException.
        m_bundle.putBoolean("isfront", isFront);
    }

    public Boolean getFront()
    {
        // Boxes the primitive from getBoolean, so this never returns null and gives false when the
        // key is absent.
        return m_bundle.getBoolean("isfront");
    }

    // class name
    public void setClassName(String className)
    {
        m_bundle.putString("classname", className);
    }

    public String getClassName()
    {
        return m_bundle.getString("classname");
    }

    // password
    public void setPassword(String password)
    {
        m_bundle.putString("password", password);
    }

    public String getPassword()
    {
        return m_bundle.getString("password");
    }

    // user name
    public void setUserName(String userName)
    {
        m_bundle.putString("username", userName);
    }

    public String getUserName()
    {
        return m_bundle.getString("username");
    }

    // digit id
    public void setDigitId(String digitId)
    {
        m_bundle.putString("digitid", digitId);
    }

    public String getDigitId()
    {
        return m_bundle.getString("digitid");
    }

    // phone
    public void setPhone(String phone)
    {
        m_bundle.putString("phone", phone);
    }

    public String getPhone()
    {
        return m_bundle.getString("phone");
    }

    // login type
    public void setLoginType(int loginType)
    {
        m_bundle.putInt("logintype", loginType);
    }

    public int getLoginType()
    {
        // The explicit default 0 is the same value getInt gives an absent key.
        return m_bundle.getInt("logintype", 0);
    }

    // is in recent view
	public void setInRecentView(boolean flag)
	{
		m_bundle.putBoolean("inRecentView", flag);
	}

	public boolean isInRecentView()
	{
		return m_bundle.getBoolean("inRecentView");
	}

	public void setToastContent(String content) {
		m_bundle.putString("toast_content",content);
	}

	public String getToastContent() {
		return m_bundle.getString("toast_content");
	}

	public void setEnableLoginJump(boolean flag) {
		m_bundle.putBoolean("enable_login_jump",flag);
	}

	public boolean isEnableLoginJump() {
		// Defaults to true when unset, unlike the other boolean getters here, so it reads true
		// unless false was written.
		return m_bundle.getBoolean("enable_login_jump",true);
	}

	public void setLoginFailReason(String reason) {
		m_bundle.putString("login_fail_reason",reason);
	}

	public String getLoginFailReason() {
		// Returns an empty string instead of null when the key is absent or null was stored, so
		// callers can use the result without a null check.
		return m_bundle.getString("login_fail_reason","");
	}

	public void setLoginReturnType(int type) {
		m_bundle.putInt("login_return_type",type);
	}

	public int getLoginReturnType() {
		return m_bundle.getInt("login_return_type");
	}

	public void setCrashType(int type) {
		m_bundle.putInt("crashType",type);
	}

	public int getCrashType() {
		// Reads 0 when no crash type was written.
		return m_bundle.getInt("crashType",0);
	}

	public void setVerifyCodeRequest(String request) {
		m_bundle.putString("get_verify_code_str",request);
	}

	public String getVerifyCodeRequest() {
		return m_bundle.getString("get_verify_code_str");
	}

	public void setVerifyCode(String code) {
		m_bundle.putString("verify_code",code);
	}

	public String getVerifyCode() {
		return m_bundle.getString("verify_code");
	}

	public void setPasswordResult(int result) {
		m_bundle.putInt("set_password_result",result);
	}

	public int getPasswordResult() {
		// Defaults to -1, so a reader can tell an unset result from a stored 0.
		return m_bundle.getInt("set_password_result",-1);
	}

	public void setPsdResult(String status) {
		m_bundle.putString("set_psd_result",status);
	}

	public String getPsdResult() {
		return m_bundle.getString("set_psd_result");
	}

	public void setDialogType(int type) {
		m_bundle.putInt("show_dialog_type",type);
	}

	public int getDialogType() {
		return m_bundle.getInt("show_dialog_type");
	}

	public void setImageCode(String code) {
		m_bundle.putString("image_code",code);
	}

	public String getImageCode() {
		return m_bundle.getString("image_code");
	}

	public void setImageCodeHttpResult(String result) {
		m_bundle.putString("image_code_http_result",result);
	}

	public String getImageCodeHttpResult() {
		return m_bundle.getString("image_code_http_result");
	}

	/**
	 * 是否是个人账号登录
	 */
	public void setPersonalAccount(boolean b) {
		m_bundle.putBoolean("personal_account", b);
	}

	public boolean isPersonalAccount() {
		// Reads false when the key was never written.
		return m_bundle.getBoolean("personal_account", false);
	}

	//预留字段：2/
    public void setReserved2(boolean b) {
        m_bundle.putBoolean("2/",b);
    }
	//商户密码登录的账号  区别于访客
	public void setCommercialVisitor(boolean b) {
		m_bundle.putBoolean("commercial_visitor", b);
	}

	public boolean isCommercialVisitor() {
		return m_bundle.getBoolean("commercial_visitor", false);
	}

	public void setExceptionData(BaseExceptionData exceptionData) {
		// Stored as a Serializable, and getExceptionData casts back. A bundle from fromBundle
		// holding some other Serializable under this key would throw ClassCastException, and an
		// absent key returns null.
		m_bundle.putSerializable("exception_data", exceptionData);
	}

	public BaseExceptionData getExceptionData() {
		return (BaseExceptionData) m_bundle.getSerializable("exception_data");
	}

	private void setPcOnline(boolean isPcOnline) {
		m_bundle.putBoolean("is_pc_online", isPcOnline);
	}

	public boolean isPcOnline() {
		return m_bundle.getBoolean("is_pc_online", false);
	}

	//预留字段：1/
	public void setReserved1(boolean b) {
		// The short keys hold mixed types: "7/" an int, "6/" and "8/" strings, the rest booleans.
		// Each must be read with its matching getter, or Bundle returns the default.
		m_bundle.putBoolean("1/",b);
	}
	public boolean isReserved1() {
		return m_bundle.getBoolean("1/", false);
	}

	//预留字段：3/
	public void setReserved3(boolean b) {
		m_bundle.putBoolean("3/",b);
	}
	public boolean isReserved3() {
		return m_bundle.getBoolean("3/", false);
	}

    //预留字段：4/
    public void setReserved4(boolean b) {
        m_bundle.putBoolean("4/", b);
    }
    public boolean isReserved4() {
        return m_bundle.getBoolean("4/", false);
    }
	//预留字段：5/
	public void setReserved5(boolean b) {
		m_bundle.putBoolean("5/", b);
	}
	public boolean isReserved5() {
		// getBoolean without a default still yields false for an absent key, the same as the
		// getters above that pass false.
		return m_bundle.getBoolean("5/");
	}

	/** Message 37: an enterprise forbids third-party encryption (the pay service's company settings). */
	public void setThirdEncryptProhibit(boolean b) {
		m_bundle.putBoolean("thirdencryptprohibit", b);
	}

	//预留字段：10/
	public void setReserved10(boolean b) {
		m_bundle.putBoolean("10/", b);
	}
	public boolean isReserved10() {
		return m_bundle.getBoolean("10/");
	}

	//预留字段：7/
	public void setReserved7(int code) {
		m_bundle.putInt("7/", code);
	}
	public int getReserved7() {
		// Reads 0 when "7/" was never written.
		return m_bundle.getInt("7/");
	}

	//预留字段：6/
	public void setReserved6(String actionId) {
		m_bundle.putString("6/",actionId);
	}
	public String getReserved6() {
		return m_bundle.getString("6/");
	}

    //预留字段：8/
    public void setReserved8(String extra) {
        m_bundle.putString("8/", extra);
    }
    public String getReserved8() {
        return m_bundle.getString("8/");
    }

	//预留字段：9/
	public void setReserved9(boolean loginSuccess) {
		m_bundle.putBoolean("9/", loginSuccess);
	}

	public boolean isReserved9() {
		return m_bundle.getBoolean("9/");
	}

	// A user's online status (sub command 40) and whether the user applied (46)
	public void setOnline(boolean online) {
		m_bundle.putBoolean("online", online);
	}

	public boolean isOnline() {
		// Reads false when "online" was never written.
		return m_bundle.getBoolean("online");
	}

	public void setUserId(int uid) {
		m_bundle.putInt("uid", uid);
	}

	public int getUserId() {
		// Reads 0 when "uid" was never set.
		return m_bundle.getInt("uid");
	}

	public void setStatusText(String text) {
		m_bundle.putString("statustext", text);
	}

	public String getStatusText() {
		return m_bundle.getString("statustext");
	}

	public void setHasApplied(boolean applied) {
		m_bundle.putBoolean("applied", applied);
	}

	public boolean hasApplied() {
		// Reads false when "applied" was never written.
		return m_bundle.getBoolean("applied");
	}
}
