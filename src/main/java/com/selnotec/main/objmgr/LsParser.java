package com.selnotec.main.objmgr;

import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.PrefsManager;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;

public class LsParser{

	public boolean enabled = false;

	public int status = 0;

	public int lastMsgId = Integer.MIN_VALUE;
	public String lastKeyName = null;

	public boolean parsing = false;
	public boolean locked = false;
	public String pendingKey = null;

	public String cacheKey1 = null;
	public String cacheKey2 = null;
	public String cacheKey3 = null;
	private int activeKeyIndex = -1;

	public int msgKey = -1;
	public String nameA = null;
	public String nameB = null;
	public String nameC = null;
	public int parseMode = 0;
	public String textKey = null;
	private String cachedText = null;
	public String tokenA = null;
	public String tokenB = null;
	public String tokenC = null;
	public String tokenD = null;
	public int maxLength = -1;
	public HashList<Integer, Integer> keyMap = new HashList<>();
	public int retryCount = -1;
	public String prefix = "";
	public int groupId = -1;
	public boolean isValid = false;
	public String sessionKey = null;
	public boolean debug = false;
	/** When another device last logged in through this phone's QR scan (server seconds). */
	public int pcLoginTime = 0;
	/** The user is a personal account (0), in an enterprise (1), or not yet known (-1). */
	public int personalFlag = -1;
	/** The user administers the enterprise (saved with the user's data). */
	public boolean adminFlag = false;
	/** The server said this is the account's first login (message 0x753). */
	public boolean firstLogin = false;
	/** The account's lock state from message 0x796 (0 locked). */
	public boolean accountLocked = false;
	/** One more download address for a forced update, tried after the update file's own (null: none given). */
	public String forceUpdateUrl = null;
	private String currentMsgKey = "";
	private boolean usingMsgKey = false;

	public void resetAll(){

		status = 0;

		lastMsgId = Integer.MIN_VALUE;
		lastKeyName = null;
		pendingKey = null;
		cacheKey1 = null;
		cacheKey2 = null;
		cacheKey3 = null;
		activeKeyIndex = -1;
		nameA = null;
		nameB = null;
		nameC = null;
		parseMode = 0;
		cachedText = null;
		tokenA = null;
		tokenB = null;
		tokenC = null;
		tokenD = null;
		maxLength = -1;
		keyMap.clear();
	}

	public void clearState() {
		resetAll();
		parsing = false;
		enabled = false;
		locked = false;
		resetKey();
	}

	public void resetKey() {
		msgKey = -1;
		currentMsgKey = "";
	}

	public void setMsgKeyIndex(int msgKey) {
		if (msgKey == this.msgKey) {
			return;
		}
		this.msgKey = msgKey;
		PrefsManager userInfoManager = CoService.getInstance().getUserInfoManager();
		currentMsgKey = userInfoManager.getUserDataPrefs().getMsgKey(this.msgKey);
		usingMsgKey = userInfoManager.getUserDataPrefs().isUsingMsgKey(this.msgKey);
	}

	public void setKeyText(int msgKey, String key) {
	    if (this.msgKey == msgKey) {
	        currentMsgKey = key;
        }
        PrefsManager userInfoManager = CoService.getInstance().getUserInfoManager();
        userInfoManager.getUserDataPrefs().setMsgKey(msgKey, key);
    }


	public String getCurrentMsgKey() {
		return currentMsgKey;
	}

	public boolean isUsingMsgKey() {
		return usingMsgKey;
	}

	public void setUsingMsgKey(boolean usingMsgKey) {
		this.usingMsgKey = usingMsgKey;
		AppLogger.logFatal("debugTest","LSParser,setUsingMsgKey, " + usingMsgKey);
		PrefsManager userInfoManager = CoService.getInstance().getUserInfoManager();
		userInfoManager.getUserDataPrefs().setUsingMsgKey(msgKey, usingMsgKey);
	}
}
