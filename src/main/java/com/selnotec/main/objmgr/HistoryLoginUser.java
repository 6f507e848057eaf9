/*
 * Holds what the login screen remembers about one account: its identifiers, hashed password, head
 * image and login flags. save writes these fields as strings and booleans into a history.bin
 * MapFile under a directory. The static load rebuilds an instance from that file and fills in
 * defaults for keys that are absent. saveToUserDir writes the same record into the user's own
 * directory and, when asked, into the MISC directory. getDisplayName, loadHead and maskedPassword
 * turn the stored fields into what the screen shows.
 */
package com.selnotec.main.objmgr;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.environment.CcSettingPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.misc.MapFile;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.imageEngine.ImageEngine;

import java.io.File;

public class HistoryLoginUser {

	private String name = "";

	private String password = "";

	private boolean dynaPass = false;

	private String headFile = "";

	private String defaultHead = "";

	private String fullPath = "";

	/**
	 * Length of the last plain password given. It only decides whether maskedPassword shows
	 * anything.
	 */
	private int passNum = 0;

	private boolean needBGLogin = true;

	private boolean needFGLogin = true;

	private String digitId = "";

	private String phoneNum = "";

	/**
	 * Which identifier the user last logged in with; getDisplayName uses it to choose what to
	 * show.
	 */
	private int recentLoginUseType = 0;

	private boolean rememberPassword = true;

	private String hashKey;

	private String headFileUrl;

	private boolean personalIndex = true;

	private boolean encrypted = false;

	public void setHeadFileUrl(String headFileUrl) {
		this.headFileUrl = headFileUrl;
	}

	public String getHashKey() {
		return hashKey;
	}

	public void setHashKey(String hashKey) {
		this.hashKey = hashKey;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setDigitId(String digitId) {
		this.digitId = digitId;
	}

	public String getDigitId() {
		return digitId;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPhoneNum() {
		return this.phoneNum;
	}

	/**
	 * Type 1 shows the name and type 3 the phone number. Any other type, or an empty value for the
	 * chosen field, falls back to digitId. Example: type 3 with phoneNum "" shows the digit id.
	 */
	public String getDisplayName() {
		String displayName = null;
		switch (recentLoginUseType) {
			case 1:
				displayName = name;
				break;
			case 3:
				displayName = phoneNum;
				break;
		}
		if (TextUtils.isEmpty(displayName)) {
			displayName = digitId;
		}
		return displayName;
	}

	public void setRecentLoginUseType(int recentLoginUseType) {
		this.recentLoginUseType = recentLoginUseType;
	}

	public int getRecentLoginUseType() {
		return recentLoginUseType;
	}

    public static String stripDollarPrefix(String str) {
        return str.startsWith("$") ? str.substring(1) : str;
    }

	public static String removeDollarPrefix(String str) {
		return str.startsWith("$") ? str.substring(1) : str;
	}

	/**
	 * passNum records the length before hashing. A non-empty password that isn't already encrypted
	 * is replaced by its MD5 hash, so getPassword then returns the hash. Example: "abc123" gives
	 * passNum 6 and a hashed string. A null or empty password is stored as given.
	 */
	public void setPassword(String password, boolean encrypted, boolean lock){
		if (password == null) {
			passNum = 0;
		} else {
			passNum = password.length();
		}
		if (!encrypted && !TextUtils.isEmpty(password)) {
			password = HashUtil.md5(password);
		}
		this.password = password;
		this.dynaPass = lock;
	}

	public boolean isDynaPass() {
		return dynaPass;
	}

	/**
	 * Also clears the encrypted flag that save writes out.
	 */
	public void clearPassword() {
		passNum = 0;
		password = "";
		encrypted = false;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Returns eight x characters whenever a password length is recorded, so the mask never shows
	 * the real length. With no password it returns an empty string.
	 */
	public String maskedPassword() {
		if (0 == passNum) {
			return "";
		}

		char[] chArr = new char[8];
		char ch = 'x';
		for (int i = 0; i < 8; ++i) {
			chArr[i] = ch;
		}

		return new String(chArr);
	}

	public void setDefaultHead(String fileName){
		this.defaultHead = fileName;
	}

	public void setHeadFile(String fileName){
		this.headFile = fileName;
	}

	public void loadHead(final BaseActivity activity, final ImageView imageView) {
		ImageEngine imageEngine = MainApp.getInstance().getImageEngine();
		// A head URL takes priority and is loaded through the image engine with a callback.
		// Without a URL, the default head icon is looked up at once. In both cases a null drawable
		// shows the launcher icon.
		if (!TextUtils.isEmpty(headFileUrl)) {
			imageEngine.loadHeadByUrl(activity, headFileUrl, new ImageEngine.ResultCallback<Drawable>() {
				@Override
				public void onResult(Drawable drawable) {
					if (drawable == null) {
						imageView.setImageResource(R.drawable.ic_launcher);
					} else {
						imageView.setImageDrawable(drawable);
					}
				}
			});
		} else {
			Drawable drawable = imageEngine.getIcon(defaultHead);
			if (drawable == null) {
				imageView.setImageResource(R.drawable.ic_launcher);
			} else {
				imageView.setImageDrawable(drawable);
			}
		}

	}

	public void setNeedBGLogin(boolean b){
		needBGLogin = b;
	}

	public boolean isNeedBGLogin() {
		return needBGLogin;
	}

	public boolean isNeedFGLogin() {
		return needFGLogin;
	}

	public String getFullPath(){
		return fullPath;
	}

	public boolean isRememberPassword() {
		return rememberPassword;
	}

	public boolean isPersonalIndex() {
		return personalIndex;
	}

	public void setPersonalIndex(boolean personalIndex) {
		this.personalIndex = personalIndex;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public boolean hasPassword() {
		return !TextUtils.isEmpty(password);
	}

	/**
	 * The file name is appended to path directly, so fullPath is a proper file path only when path
	 * ends with a separator. fullPath is updated before it is written into the file.
	 */
	public void save(String path){
		MapFile file = new MapFile(path, "history.bin");
		fullPath = path + "history.bin";
		file.putString("m_name", name);
		file.putString("m_pass", password);
		file.putString("m_passNum", String.valueOf(passNum));
		file.putBoolean("m_isDynaPass", dynaPass);
		file.putString("m_headFile", headFile);
		file.putString("m_defaultHead", defaultHead);
		file.putString("m_fullPathAndfileName", fullPath);
		file.putBoolean("m_needBGLogin", needBGLogin);
		file.putBoolean("m_needFGLogin", needFGLogin);
		file.putString("m_digitID", digitId);
		file.putString("m_phoneNum", phoneNum);
		file.putString("m_recentLoginUseType", String.valueOf(recentLoginUseType));
		file.putBoolean("m_isRememberPassword", rememberPassword);
		file.putString("m_hashKey", hashKey);
		file.putString("m_headFileUrl", headFileUrl);
		AppLogger.logDebug("personalAccount", "HistoryLoginUserData(save): " + digitId + " , "+personalIndex + " , "+encrypted);
		file.putBoolean("m_personalIndex", personalIndex);
		file.putBoolean("encryption", encrypted);
		file.save();
	}

	/**
	 * The user copy goes under the USER directory, then the digit id, then the U_MISC value from
	 * the file manager.
	 */
	public void saveToUserDir(FileManager fileManager, boolean bSaveHistoryToRootDir) {
		if (bSaveHistoryToRootDir) {
			save(fileManager.getDirPath("MISC"));
		}

		String historyPath = fileManager.getDirPath("USER");
		historyPath += digitId + File.separator
				+ fileManager.getValue("U_MISC")	;
		save(historyPath);
	}

	public static HistoryLoginUser load(String path){
		// Returns null when the file is missing or empty, or when MapFile reads no entries from
		// it.
		if( !FileManager.isFileNotEmpty(path + "history.bin") ){
			AppLogger.logDebug("read HistoryLoginUserData not exists. path: " + path
					+ "history.bin");
			return null;
		}

		HistoryLoginUser h = new HistoryLoginUser();
		MapFile file = new MapFile(path, "history.bin");

		if( file.isEmpty() ){
			AppLogger.logDebug("HistoryLoginUserData data error. path: "
					+ path + "history.bin");
			return null;
		}

		h.name = file.getString("m_name");
		h.password = file.getString("m_pass");
		h.passNum = Integer.valueOf( file.getString("m_passNum") );
		h.headFile = file.getString("m_headFile");
		h.defaultHead = file.getString("m_defaultHead");
		h.fullPath = file.getString("m_fullPathAndfileName");
		h.needBGLogin = Boolean.valueOf( file.getString("m_needBGLogin") );

		h.digitId = file.getString("m_digitID");
		// A record without a digit id gets an empty one and login type 1, so it is shown by name.
		// Otherwise the stored type is parsed.
		if (h.digitId == null) {
			h.digitId = "";
			h.recentLoginUseType = 1;
		} else {
			h.recentLoginUseType = Integer.valueOf(file.getString("m_recentLoginUseType"));
		}
		h.phoneNum = file.getString("m_phoneNum");
		if (TextUtils.isEmpty(h.phoneNum)) {
			h.phoneNum = "";
		}

		// Absent keys take defaults: needFGLogin copies needBGLogin, rememberPassword and
		// personalIndex become true, and encrypted becomes false.
		String oTemp = file.getString("m_needFGLogin");
		h.needFGLogin = (null == oTemp) ? h.needBGLogin : Boolean.valueOf(oTemp);

		oTemp = file.getString("m_isRememberPassword");
		h.rememberPassword = (null == oTemp) ? true : Boolean.valueOf(oTemp);

		h.dynaPass = Boolean.valueOf( file.getString("m_isDynaPass") );

		String temp = file.getString("m_personalIndex");
		String temp2 = file.getString("encryption");
		AppLogger.logDebug("personalAccount", "HistoryLoginUserData(read): " + h.digitId + " , "+ temp + " , "+ temp2);
		h.personalIndex = (null == temp) ? true : Boolean.valueOf(temp);
		h.encrypted = (null == temp2) ? false : Boolean.valueOf(temp2);

		h.hashKey = file.getString("m_hashKey");
		h.headFileUrl = file.getString("m_headFileUrl");

		return h;
	}

	/**
	 * Returns the account's auto-login setting, or true when no setting preferences exist for its
	 * digit id.
	 */
	public boolean checkSettingData(Context c) {
		CcSettingPrefs settingPrefs = CcSettingPrefs.getInstance(c, this.getDigitId(), false);
		boolean bAutoLogin = true;
		if (settingPrefs != null) {
			bAutoLogin = settingPrefs.isAutoLogin(true);
		}
		return bAutoLogin;
	}

	/**
	 * Both head names must match; StringUtils.equalsNullSafe decides how nulls compare.
	 */
	public boolean matchesHeadFiles(String defaultHead, String headFile) {
		if (!StringUtils.equalsNullSafe(this.defaultHead, defaultHead)) {
			return false;
		}
		if (!StringUtils.equalsNullSafe(this.headFile, headFile)) {
			return false;
		}
		return true;
	}

}
