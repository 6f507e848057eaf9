/*
 * Holds a message's data in an Android Bundle. Subclasses either build the message with a command
 * code stored under "m_cmd" or wrap an existing Bundle, then read and write typed values by key.
 * The constants list the command codes: 50000 upward for activity and app control, and small
 * numbers for feature commands. A static table, built on first use, maps codes to readable names,
 * which getCMDString returns.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import java.util.Hashtable;

public abstract class ProcessPMBase {

	// 结构：<int, String>
	// <命令码, 命令的字符串表示>
	private static Hashtable<Integer, String> m_pmTable;

	/**
	 * Offsetting by 50000 keeps PM_TEST through PM_CLOSE_APP (50000 to 50004) clear of the feature
	 * codes, which run from 0 to 62.
	 */
	private final static int PM_DEFAULT_BASE = 50000;
	private final static int PM_DEF_BASE = 0;

	// 合法的命令
	public final static int PM_TEST = (PM_DEFAULT_BASE + 0);
	public final static int PM_BIND_ACTIVITY = (PM_DEFAULT_BASE + 1);
	private final static int PM_NET_DOWN = (PM_DEFAULT_BASE + 2);
	final static int PM_CLOSE_ACTIVITY = (PM_DEFAULT_BASE + 3);
	public final static int PM_CLOSE_APP = (PM_DEFAULT_BASE + 4);

	// 注册登录相关
	final static int PM_LOGIN = 0; // 点击登录按钮。用户动作
	final static int PM_REC = 1;
	public final static int PM_OBJECT_DATA = 2;
	final static int PM_FRIEND_SP = 3;
	final static int PM_COGROUP_SP = 4;
	public final static int PM_INIT_LOCAL_DATA = 5; // 初始化本地数据(nid, 显示受信群id, 登录标志

	public final static int PM_SIMPLE = 6; // 前台端->后台端。去xx的。或给xx发送一个状态（cmd15）
	public final static int PM_CHAT_MSG = 7; // （后台端）- >前端，群聊信息），
	public final static int PM_MY_INFOMATION = 8; // 前台端-》后台端，显示自己的详细信息。
	public final static int PM_SEARCH = 9; // 前台端-》后台端，搜索（cmd15 搜索类型， indexedValue5搜索内容）
	private final static int PM_UPLOAD_FILE = 10; // 前台端-》后台端，上传文件
	final static int PM_COGROUP_INFO = 11;// 后台端-去景，显示受信群详细信息
	public final static int PM_DISGROUP = 13; // 解散群
	public final static int PM_ADD_FRIEND = 15; // 添加好友
	public final static int PM_STATE = 12;// 状态（解散群成功， 退出群成功， 我加入的群有修改
	public final static int PM_RTV = 14;// 从token验证返回的结果
	final static int PM_REMIND = 16; // 校验更新
	public final static int PM_UPDATE_FLAG = 17; //改变最新标识
	final static int PM_MSG_SETTING = 18; // 群消息设置
	public final static int PM_WEB_URL = 19;     // 打开网页
	public final static int PM_LOGIN_SETTING = 20;  // 登录成功
	static final int PM_WEB_FILE = 21; // 提交表单
	static final int PM_MEMORANDUM = 22; // 后台端-》前台端，Memorandum feedback	（cmd15-提醒事件状态, indexedValue5-事件objectId）
	/**
	 * The "/" separator used to join an index and a field key into one composite key.
	 */
	static final String PM_SPLIT = "/";
	final static int PM_NOR_GROUP = 23;
	private final static int PM_REGISTER_INC = 24; // 登录后，手机登录
	final static int PM_CC_SETTING = 25;  //功能设置 cc设置
	final static int PM_FRIEND = 26;
	private final static int PM_VOIP = 27;
	final static int PM_TEST_SETTING = 28;
	final static int PM_SIGN = 29; // 手机登录
	final static int PM_LOGIN_INFO = 30;
	final static int PM_STAFF = 31;
	final static int PM_WEBAPP = 32;// 前台端-》后台端，webapp 信息
	final static int PM_PROPAGANDA_BOX = 33;// 后台端-》前台端，webapp 信息
	final static int PM_WORK_TASK = 34;	// 后台端-去景，webapp工作任务 信息
	final static int PM_OFFICE_ASSISTANT = 35; // 后台端-去景，office assistant
	final static int PM_APP_GUIDE_INFO = 36; //后台端-景，软件帮助信息
	final static int PM_WEB_ATTACH = 37;  //从浏览器过来的附件操作
	private final static int PM_STATISTICS = 38;	//通联统计开关处理
	final static int PM_NETDISKFILE = 39;  //提交网盘的文件信息(后台处理)
	final static int PM_ABNORMAL_REPORT = 40;	//进入异常汇报
	final static int PM_ENTERPRISE = 41;	//执法仪设置
	public final static int PM_RTV_TIME = 42;// 从token验证返回的结果
	private final static int PM_HUMAN_ENTERPRISE_INFO = 43;	//执法仪detail设置
	final static int PM_ATTENDANCE = 44; //打卡相关操作
	final static int PM_SHORT_VIDEO = 45;	//短视频
	public final static int PM_QR_CODE = 46;		//扫码数据
	final static int PM_CRM_DATA = 47;		//CRM命令
	final static int PM_FILE_ONLINE = 50;	//在线编辑组件数据
	final static int PM_ANNOUNCEMENT = 48;	//通知公告
	final static int PM_EMOTICON = 49;		// 收藏表情功能
	final static int PM_ADD_FRIEND_SWITCH = 51;		// 添加好友功能权限设置
	final static int PM_SECURITY_GRADLE = 52;	// 密信使用gps设置
	final static int PM_ROAM_MESSAGE_PASSWORD = 53;	//漫游信息数据库密码
	static final int PM_INVITE_IN_GROUP = 54;	//群成员邀请加入密信功能
	static final int PM_CLOSE_FRIEND = 55;	//近期联系人功能
	static final int PM_MONITOR_GROUP = 56;	//监控群
	static final int PM_MSG_CONFIRM = 57;	//消息确认
	static final int PM_SPECIAL_ACCOUNT  = 58;	//特殊事件
	public static final int PM_VOICE_TO_TEXT = 59;	//添加语音转文字功能

	public static final int PM_GET_DANGEROUS = 60;	//获取险情数据
	public static final int PM_VOICE_TO_TEXT_NEW = 61;	//添加语音转文字功能


	public static final int PM_GET_CLOSE_DANGEROUS = 62;	//获取险情数据

	/**
	 * Every accessor reads and writes this Bundle. It is non-null after the int constructor; after
	 * the Bundle constructor it is whatever was passed in.
	 */
	Bundle m_bundle = null;

	// 给子类用的
	ProcessPMBase(int cmd) {
		// The command is stored inside the Bundle rather than in a field, so it travels with the
		// Bundle and getCMD still works on a message rebuilt from it.
		m_bundle = new Bundle();
		// 本类成员：命令.
		m_bundle.putInt("m_cmd", cmd);
	}

	// 给子类用的
	ProcessPMBase(Bundle bundle) {
		// Adopts the caller's Bundle without copying, so later writes through this message are
		// visible to anyone else holding that Bundle.
		m_bundle = bundle;
	}

	// 初始命令表
	private static void initCMDString() {
		// Each put replaces any entry with the same code. Codes not listed, such as
		// PM_LOGIN_SETTING (20), PM_FRIEND (26) or PM_SHORT_VIDEO (45), fall back to the
		// unregistered text in getCMDString.
		m_pmTable = new Hashtable<Integer, String>();
		m_pmTable.put(new Integer(PM_TEST), "PM_TEST");
		m_pmTable.put(new Integer(PM_BIND_ACTIVITY), "PM_BIND_ACTIVITY");
		m_pmTable.put(new Integer(PM_NET_DOWN), "PM_NET_DOWN"); // 网络断开
		m_pmTable.put(new Integer(PM_CLOSE_ACTIVITY), "PM_CLOSE_ACTIVITY");
		m_pmTable.put(new Integer(PM_CLOSE_APP), "PM_CLOSE_APP");
		// Registered names do not always match constant names: PM_LOGIN shows as PM_LOGIN_PRESS,
		// PM_COGROUP_SP as PM_GROUP_SP and PM_TEST_SETTING as TEST_SETTING.
		m_pmTable.put(new Integer(PM_LOGIN), "PM_LOGIN_PRESS");
		m_pmTable.put(new Integer(PM_REC), "PM_REC");
		m_pmTable.put(new Integer(PM_OBJECT_DATA), "PM_OBJECT_DATA");
		m_pmTable.put(new Integer(PM_FRIEND_SP), "PM_FRIEND_SP");
		m_pmTable.put(new Integer(PM_COGROUP_SP), "PM_GROUP_SP");
		m_pmTable.put(new Integer(PM_INIT_LOCAL_DATA), "PM_INIT_LOCAL_DATA");
		m_pmTable.put(new Integer(PM_SIMPLE), "PM_SIMPLE");
		m_pmTable.put(new Integer(PM_CHAT_MSG), "PM_CHAT_MSG");
		m_pmTable.put(new Integer(PM_MY_INFOMATION), "PM_MY_INFOMATION");
		m_pmTable.put(new Integer(PM_SEARCH), "PM_SEARCH");
		m_pmTable.put(new Integer(PM_UPLOAD_FILE), "PM_UPLOAD_FILE");
		m_pmTable.put(new Integer(PM_COGROUP_INFO), "PM_COGROUP_INFO");
		m_pmTable.put(new Integer(PM_DISGROUP), "PM_DISGROUP");
		m_pmTable.put(new Integer(PM_ADD_FRIEND), "PM_ADD_FRIEND");
		m_pmTable.put(new Integer(PM_STATE), "PM_STATE");
		m_pmTable.put(new Integer(PM_RTV), "PM_RTV");
		m_pmTable.put(new Integer(PM_REMIND), "PM_REMIND");
		m_pmTable.put(new Integer(PM_UPDATE_FLAG), "PM_UPDATE_FLAG");
		m_pmTable.put(new Integer(PM_MSG_SETTING), "PM_MSG_SETTING");
		m_pmTable.put(new Integer(PM_NOR_GROUP), "PM_NOR_GROUP");
		m_pmTable.put(new Integer(PM_WEB_URL), "PM_WEB_URL");
		m_pmTable.put(new Integer(PM_WEB_FILE), "PM_WEB_FILE");
		m_pmTable.put(new Integer(PM_MEMORANDUM), "PM_MEMORANDUM");
		m_pmTable.put(new Integer(PM_REGISTER_INC), "PM_REGISTER_INC");
		m_pmTable.put(new Integer(PM_CC_SETTING), "PM_CC_SETTING");
		m_pmTable.put(new Integer(PM_VOIP), "PM_VOIP");
		m_pmTable.put(new Integer(PM_TEST_SETTING), "TEST_SETTING");
		m_pmTable.put(new Integer(PM_SIGN), "PM_SIGN");
		m_pmTable.put(new Integer(PM_LOGIN_INFO), "PM_LOGIN_INFO");
		m_pmTable.put(new Integer(PM_STAFF), "PM_STAFF");
		m_pmTable.put(new Integer(PM_WEBAPP), "PM_WEBAPP");
		m_pmTable.put(new Integer(PM_PROPAGANDA_BOX), "PM_PROPAGANDA_BOX");
		m_pmTable.put(new Integer(PM_WORK_TASK), "PM_WORK_TASK");
		m_pmTable.put(new Integer(PM_OFFICE_ASSISTANT), "PM_OFFICE_ASSISTANT");
		m_pmTable.put(new Integer(PM_APP_GUIDE_INFO), "PM_APP_GUIDE_INFO");
		m_pmTable.put(new Integer(PM_WEB_ATTACH), "PM_WEB_ATTACH");
		m_pmTable.put(new Integer(PM_STATISTICS), "PM_STATISTICS");
		m_pmTable.put(new Integer(PM_ENTERPRISE), "PM_ENTERPRISE");
		m_pmTable.put(new Integer(PM_HUMAN_ENTERPRISE_INFO),
				"PM_HUMAN_ENTERPRISE_INFO");
		m_pmTable.put(new Integer(PM_ATTENDANCE),
				"PM_ATTENDANCE");


	}

	// 获取这类命令的字符串
	// 命令表未初始化时先初始化
	public static String getCMDString(int cmd) {
		// The table is built on the first call and reused by every later call.
		if (m_pmTable == null) {
			initCMDString();
		}
		String sCmd = m_pmTable.get(new Integer(cmd));
		// An unknown code yields the fallback text with the number in it; for example, cmd 45
		// gives "命令 45 未注册字符串". This method therefore never returns null.
		if (sCmd == null) {
			sCmd = "命令 " + cmd + " 未注册字符串";
		}
		return sCmd;
	}

	// 返回命令码
	public int getCMD() {
		// Returns 0 when "m_cmd" is missing. That is also PM_LOGIN's code, so a wrapped Bundle
		// that carries no command reads as PM_LOGIN.
		return m_bundle.getInt("m_cmd");
	}

	// 获取bundle
	public Bundle getBundle() {
		// This is the live Bundle, not a copy, so changes to it change the message.
		return m_bundle;
	}

	/**
	 * The generic accessors work by raw key and bypass any typed setters a subclass defines, so
	 * the keys passed here must match the ones the subclass uses.
	 */
	public void putInt(String key, int value) {
		m_bundle.putInt(key, value);
	}

	public int getInt(String key) {
		return m_bundle.getInt(key);
	}

	/**
	 * The variants that take a default return it when the key is missing, instead of 0, null or
	 * false.
	 */
	public int getInt(String key, int defaultValue) {
		return m_bundle.getInt(key, defaultValue);
	}

	public void putString(String key, String value) {
		m_bundle.putString(key, value);
	}

	public String getString(String key) {
		return m_bundle.getString(key);
	}

	public String getString(String key, String defaultValue) {
		return m_bundle.getString(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		m_bundle.putBoolean(key, value);
	}

	public boolean getBoolean(String key) {
		return m_bundle.getBoolean(key);
	}

	public boolean getBooelan(String key, boolean defaultValue) {
		return m_bundle.getBoolean(key, defaultValue);
	}

	public void putIntArray(String key, int[] value) {
		m_bundle.putIntArray(key, value);
	}

	/**
	 * The array getters return null for a key that was never written.
	 */
	public int[] getIntArray(String key) {
		return m_bundle.getIntArray(key);
	}

	public void putCharArray(String key, char[] value) {
		m_bundle.putCharArray(key, value);
	}

	public char[] getCharArray(String key) {
		return m_bundle.getCharArray(key);
	}

	public void putStringArray(String key, String[] value) {
		m_bundle.putStringArray(key, value);
	}

	public String[] getStringArray(String key) {
		return m_bundle.getStringArray(key);
	}

	public void putBooleanArray(String key, boolean[] value) {
		m_bundle.putBooleanArray(key, value);
	}

	public boolean[] getBooleanArray(String key) {
		return m_bundle.getBooleanArray(key);
	}
}
