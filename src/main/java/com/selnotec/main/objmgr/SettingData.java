/*
 * Holds one account's message, media, security and verification settings in memory. load resets
 * everything to defaults and then copies each value from the CcSettingPrefs for the login, passing
 * the same defaults as fallbacks. save writes the fields back to the preferences of the login kept
 * by the last successful load. Callers change values through the public fields or the setters
 * between those two calls.
 */
package com.selnotec.main.objmgr;

import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.CcSettingPrefs;
import com.selnotec.main.misc.AppLogger;

public class SettingData{
	public boolean imageBackup = false;

	public boolean videoBackup = true;

	public boolean voiceFeedback = true;

	public boolean videoFeedback = true;

	public int recordMsgSetting = 0;

	public boolean earphoneMode = false;

	/**
	 * -1 means no font size has been chosen; load passes -1 as its fallback as well.
	 */
	public int fontSize = -1;

	/**
	 * Has no setter here; only load and reset change it.
	 */
	private boolean isBothOnline = true;

	public boolean displayMsgDetail = true;

	public boolean msgVibrate = true;

	public boolean msgVoice = true;

	public boolean rememberPsd = true;

	public boolean autoLogin = true;

	public boolean netdiskFileTransfer = true;

	/**
	 * Defaults to 1 in the field, in reset and as load's fallback.
	 */
	public int friendVerifyMode = 1;

	private boolean openSecurityFunction = false;

	private boolean openSecurityCode = false;

    /**
     * -1 is the unset value used by reset and load.
     */
    private int securityCodeDeadline = -1;

	/**
	 * Holds the security code text: load reads it with getSecurityCode and save writes it with
	 * setSecurityCode.
	 */
	private String remark = "";

	private boolean openFingerprintVerify = true;

	/** How long a self-destructing message stays (the server's sdmsg_period). */
	private int sdmsgPeriod = 0;

	private CoService coService;

	private String userMail = null;

	public SettingData(CoService co){
		this.coService = co;
	}

	/**
	 * Restores the same defaults as the field initializers and clears userMail.
	 */
	public void reset(){
		userMail = null;
		imageBackup = false;

		videoBackup = true;

		earphoneMode = false;

		voiceFeedback = true;

		videoFeedback = true;

		fontSize = -1;

		isBothOnline = true;

		displayMsgDetail = true;

		msgVibrate = true;

		msgVoice = true;

		rememberPsd = true;

		autoLogin = true;

		netdiskFileTransfer = true;

		friendVerifyMode = 1;

		recordMsgSetting = 0;

		openSecurityFunction = false;

		openSecurityCode = false;

        securityCodeDeadline = -1;

		remark = "";

		openFingerprintVerify = true;
	}

	public boolean load(String login){
		// reset runs first, so a login with no preferences returns false with every field at its
		// default and userMail null.
		reset();
		CcSettingPrefs settingPrefs = CcSettingPrefs.getInstance(coService, login, true);
		if (settingPrefs == null) {
			return false;
		}
		userMail = login;

		// rememberPsd and autoLogin are not read here, so after load they keep reset's value of
		// true until they are changed.
		this.imageBackup = settingPrefs.isImageBackup(false);
		this.videoBackup = settingPrefs.isVideoBackup(true);
		this.voiceFeedback = settingPrefs.isVoiceFeedback(true);
		this.videoFeedback = settingPrefs.isVideoFeedback(true);
		this.earphoneMode = settingPrefs.isEarphoneMode(false);
		this.fontSize = settingPrefs.getMsgFontSize(-1);
		this.isBothOnline = settingPrefs.isBothOnline(true);
		this.displayMsgDetail = settingPrefs.isDisplayMsgDetail(true);
		this.msgVibrate = settingPrefs.isMsgVibrate(true);
		this.msgVoice = settingPrefs.isMsgVoice(true);
		this.netdiskFileTransfer = settingPrefs.isNetdiskFileTransfer(true);
		this.friendVerifyMode = settingPrefs.getFriendVerifyMode(1);
		this.recordMsgSetting = settingPrefs.getRecordMsgSetting(0);
		this.openSecurityFunction = settingPrefs.isSecurityFunctionOpen(false);
		this.openSecurityCode = settingPrefs.isSecurityCodeOpen(false);
		this.securityCodeDeadline = settingPrefs.getSecurityDeadLine(-1);
		this.remark = settingPrefs.getSecurityCode("");
		this.openFingerprintVerify = settingPrefs.isSecurityFingerCode(true);

		// Logged only after every value has been read, so the line shows the loaded state.
		logState("read");
		return true;
	}

	public boolean save(){
		// Uses userMail, the login from the last successful load. A false result means no
		// preferences were found and nothing was written.
		CcSettingPrefs prefs = CcSettingPrefs.getInstance(coService, userMail, true);
		if (prefs == null) {
			return false;
		}

		prefs.setImageBackup(imageBackup);
		prefs.setVideoBackup(videoBackup);
		prefs.setVoiceFeedback(voiceFeedback);
		prefs.setVideoFeedback(videoFeedback);
		prefs.setEarphoneMode(earphoneMode);
		prefs.setMsgFontSize(fontSize);
		prefs.setBothOnline(isBothOnline);
		prefs.setDisplayMsgDetail(displayMsgDetail);
		prefs.setMsgVibrate(msgVibrate);
		prefs.setMsgVoice(msgVoice);
		prefs.setRememberPassword(rememberPsd);
		prefs.setAutoLogin(autoLogin);
		prefs.setNetdiskFileTransfer(netdiskFileTransfer);
		prefs.setFriendVerifyMode(friendVerifyMode);
		prefs.setRecordMsgSetting(recordMsgSetting);
		prefs.setSecurityFunctionOpen(openSecurityFunction);
		prefs.setSecurityCodeOpen(openSecurityCode);
		prefs.setSecurityDeadLine(securityCodeDeadline);
		prefs.setSecurityFingerCode(openFingerprintVerify);
		prefs.setSecurityCode(remark);

		logState("save");
		return true;
	}

	/**
	 * Logs one line with every setting except remark and sdmsgPeriod, tagged with the action name.
	 */
	private void logState(String action) {
		String info = "CCSettingData, "+action
				+", userMail=" + userMail
				+ ", imageBackUp=" + imageBackup
				+ ", videoBackUp=" + videoBackup
				+ ", voiceFeedback=" + voiceFeedback
				+ ", videoFeedback=" + videoFeedback
				+ ", earphoneMode=" + earphoneMode
				+ ", fontSize=" + fontSize
				+ ", isBothOnline=" + isBothOnline
				+ ", displayMsgDetail=" + displayMsgDetail
				+ ", msgVibrate=" + msgVibrate
				+ ", msgVoice=" + msgVoice
				+ ", rememberPsd=" + rememberPsd
				+ ", m_netdiskFiletTransfer=" + netdiskFileTransfer
				+ ", mFriendVerifyMode="+friendVerifyMode
				+ ", mIsOpenSecurityFunction="+openSecurityFunction
				+ ", mIsOpenSecurityCode="+openSecurityCode
				+ ", mSecurityCodeDeadline="+securityCodeDeadline
				+ ", mIsOpenFingerprintVerify="+openFingerprintVerify
				+ ", mRecordMsgSetting=" + recordMsgSetting
				+ ", autoLogin="+autoLogin;
		AppLogger.logInfo(info);
	}

	public void setImageBackup(boolean imageBackup) {
		this.imageBackup = imageBackup;
	}

	public void setVideoBackup(boolean videoBackup) {
		this.voiceFeedback = videoBackup;
	}

	public void setVoiceFeedback(boolean voiceFeedback) {
		this.videoFeedback = voiceFeedback;
	}

	public void setRecordMsgSetting(int recordMsgSetting) {
		this.recordMsgSetting = recordMsgSetting;
	}

	public void setEarphoneMode(boolean earphoneMode) {
		this.earphoneMode = earphoneMode;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}


	public void setDisplayMsgDetail(boolean displayMsgDetail) {
		this.displayMsgDetail = displayMsgDetail;
	}

	public void setMsgVibrate(boolean msgVibrate) {
		this.msgVibrate = msgVibrate;
	}


	public void setMsgVoice(boolean msgVoice) {
		this.msgVoice = msgVoice;
	}

	public void setOpenSecurityFunction(boolean openSecurityFunction) {
		this.openSecurityFunction = openSecurityFunction;
	}

	public void setOpenSecurityCode(boolean openSecurityCode) {
		this.openSecurityCode = openSecurityCode;
	}

	public void setOpenFingerprintVerify(boolean openFingerprintVerify) {
		this.openFingerprintVerify = openFingerprintVerify;
	}

	public void setFriendVerifyMode(int friendVerifyMode) {
		this.friendVerifyMode = friendVerifyMode;
	}

    public void setSecurityCodeDeadline(int local) {
        this.securityCodeDeadline = local;
    }

	public void setRemark(String remark){
		this.remark = remark;
	}

	/**
	 * sdmsgPeriod is kept only in memory; load, save and reset leave it alone.
	 */
	public void setSdmsgPeriod(int period) {
		this.sdmsgPeriod = period;
	}
}
