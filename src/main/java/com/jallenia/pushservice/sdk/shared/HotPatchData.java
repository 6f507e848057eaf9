/*
 * Holds settings for the hot patch feature and builds the OkHttp POST requests that ask the server
 * for patch information and report whether a patch was applied. Both requests post a form to the
 * same endpoint derived from the base URL, and the act field tells the server which operation is
 * meant. Each request also sends the device's brand, model, API level and build display string.
 */
package com.jallenia.pushservice.sdk.shared;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import okhttp3.FormBody;
import okhttp3.Request;

public class HotPatchData {
	/* 配置信息 文件名 */
	public static final String HOT_PATCH_CONFIG_FILENAME = "config.wx";

	/** 设置 补丁 业务 打开 */
	public static final boolean HOT_PATCH_ON = true;
	
	// 上报补丁信息 记录表
	public static final boolean HOT_PATCH_REPORT_FLAG = false;

	/** 补丁数据保存 目录 */
	public static final String HOT_PATCH_PATH = "wxcache";

	/** 补丁 文件 名 */
	public static final String HOT_PATCH_FILE_NAME = "hotPatch.file";

	/** 补丁 文件 解压 临时 目录名 */
	public static final String HOT_PATCH_UNZIP_TMP_DIR_PATH = "tmpUnZip";

	/* 补丁更新检测时间间隔，单位 秒 */
	public static final int HOT_PATCH_CHECK_TIME = 60 * 60;// 60*60 1 hours

	/* 重试 更新 检测时间间隔, 单位: 秒 */
	public static final int HOT_PATCH_RETRY_CHECK_TIME = 60 * 10;

	public static final int HOT_PATCH_CHECK_RETRY_TIMES = 3;

	/* 下载 补丁 重试次数 */
	public static final int HOT_PATCH_DOWNLOAD_RETRY_TIMES = 2;

	/** 测试服务器地址 */
	public static final String[] PLATFORM_TEST_URLS = new String[] {
			"http://203.0.113.10:8091"
	};

	/** 构造更新信息 Url */
	private static final String createQueryHotPatchInfoUrl(String baseUrl) {
		// baseUrl is joined as-is, so a trailing slash on it yields a double slash before api.
		return baseUrl + "/api/interface.html?equip=2";
	}
	private static String getDeviceID(Context context) {
		try {
			// Joins ANDROID_ID and Build.SERIAL with an underscore; any failure returns an empty
			// string.
			return Settings.Secure.getString(context.getContentResolver(),	Settings.Secure.ANDROID_ID) + "_" + android.os.Build.SERIAL;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	public static final Request getRequestForHotPatchInfo(String deviceId, String baseUrl, String packageName, String equipCode, int bugId, int code) {
		FormBody.Builder body = new FormBody.Builder();

		body.add("act", "androidupdateinfo");
		body.add("packagename", packageName);
		// bugId is sent under sourceappver, while code goes under appver.
		body.add("sourceappver", String.valueOf(bugId));
		body.add("appver", String.valueOf(code));
		body.add("company", android.os.Build.BRAND + "");//厂商名称
		body.add("device", android.os.Build.MODEL + "");//设备型号
		body.add("api", String.valueOf(Build.VERSION.SDK_INT));
		body.add("", android.os.Build.DISPLAY + "");
		// The string concatenation keeps the form value non-null, so a null deviceId is sent as
		// the text null.
		body.add("deviceId", deviceId + "");//唯一标示
		
		return new Request.Builder()
				.url(createQueryHotPatchInfoUrl(baseUrl))
				.post(body.build())//其实传递参数
				.build();
	}
	public static final Request getRequestForUpdateStatus(String deviceId, String baseUrl, String packageName, int bugId, int code, boolean successStatus) {
		FormBody.Builder body = new FormBody.Builder();

		body.add("act", "androidupdatestatus");
		body.add("packagename", packageName);
		body.add("appver", String.valueOf(code));
		body.add("deviceId", deviceId + "");//唯一标示
				
		// A successful update reports status 0 and a failed one reports 1.
		body.add("status", successStatus?"0":"1");

		body.add("company", android.os.Build.BRAND + "");//厂商名称
		body.add("device", android.os.Build.MODEL + "");//设备型号
		body.add("api", String.valueOf(Build.VERSION.SDK_INT));
		body.add("", android.os.Build.DISPLAY + "");
		
		return new Request.Builder()
				.url(createQueryHotPatchInfoUrl(baseUrl))
				.post(body.build())//其实传递参数
				.build();
	}
}
