/*
 * Buffers incoming records in memory and flushes them to the database after a delay, then turns
 * stored per-user count and value events into JSON batch rows and later into encrypted upload
 * packages. addRecord queues entities and schedules one delayed handler message, whose callback
 * runs realSave inside a database transaction. packData reads each user's events in batches of up
 * to 2000, groups equal count events, splits the event JSON once it passes 1 MiB, and stores each
 * piece as a statistics row with a device-info head before deleting the source events.
 * getUploadData and packUploadingData then take stored rows one at a time and encrypt them for
 * sending, and deleteUploadData removes a row by id.
 */
package com.zallarix.statisticscollectorlib.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zallarix.statisticscollectorlib.model.BaseEntity;
import com.zallarix.statisticscollectorlib.model.CountEvent;
import com.zallarix.statisticscollectorlib.model.ImageEventRecord;
import com.zallarix.statisticscollectorlib.model.StatRecord;
import com.zallarix.statisticscollectorlib.model.UploadPackage;
import com.zallarix.statisticscollectorlib.model.UserEvent;
import com.zallarix.statisticscollectorlib.model.UserInfo;
import com.zallarix.statisticscollectorlib.db.DatabaseManager;
import com.zallarix.statisticscollectorlib.util.Base64Encoder;
import com.zallarix.statisticscollectorlib.util.CryptoUtil;
import com.zallarix.statisticscollectorlib.util.GzipUtil;
import com.zallarix.statisticscollectorlib.util.Logger2;
import com.zallarix.statisticscollectorlib.util.RsaUtil;
import com.zallarix.statisticscollectorlib.misc.ClientConfig;
import com.zallarix.statisticscollectorlib.misc.DeviceIdManager;
import com.zallarix.statisticscollectorlib.misc.DeviceInfoUtil;

import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
	/**
	 * Delay between the first queued record and the flush; addRecord multiplies it by 1000 to get
	 * the handler delay in milliseconds.
	 */
	private long cacheTimeSeconds = 30;
	/**
	 * Written into every upload package by packUploadingData; setUploadUserId also uses it to
	 * decide which stored users are kept.
	 */
	private String uploadUserId = null;// 统计在哪个用户下
	/**
	 * Stays -1 until setAppId is called; packDeviceInfo reads it at pack time, so rows packed
	 * earlier keep the old value.
	 */
	private int appId = -1;
	private String version = null;
	private int platformId = -1;
	private String deviceId = null;
	private String source = null;
	private int sdkVersion = -1;
	private String deviceModel = null;
	private String manufacturer = null;
	private String osVersion = null;
	private boolean isDebug = false;
	private String ratio = null;
	private DatabaseManager database = null;
	/**
	 * Created without an explicit Looper, so it binds to the looper of the thread that constructs
	 * this object; message what 0 is the only one used and means "flush pending records".
	 */
	private Handler handler = null;
	/**
	 * Records not yet written; realSave removes only those whose save() returned true.
	 */
	private ArrayList<BaseEntity> pendingRecords = null;

	public DataManager(Context context, DatabaseManager database, ClientConfig config) {
		this.database = database;
		pendingRecords = new ArrayList<>();
		// Any message triggers realSave; returning true marks the message as handled.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				realSave();
				return true;
			}
		});

		// Device fields are read once here, so a later change of version, channel or resolution is
		// not seen by this instance.
		initDeviceInfo(context, config);
	}

	public void setIsDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	private void initDeviceInfo(Context context, ClientConfig config) {
		this.version = DeviceInfoUtil.getVersionName(context);
		platformId = 2;
		deviceId = DeviceIdManager.getDeviceId(context, config);
		source = DeviceInfoUtil.getChannelName(context);
		sdkVersion = Build.VERSION.SDK_INT;
		deviceModel = android.os.Build.MODEL;
		manufacturer = android.os.Build.MANUFACTURER;
		osVersion = Build.VERSION.RELEASE;
		ratio = DeviceInfoUtil.getScreenResolution(context);
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public String getVersion() {
		return version;
	}

	public int getAppId() {
		return appId;
	}

	/**
	 * Records wait in memory for cacheTimeSeconds before being written; the default of 30
	 * gives a 30000 ms delay.
	 */
	public void addRecord(BaseEntity record) {
		pendingRecords.add(record);

		// Only one flush is scheduled at a time, so records added while message 0 is pending ride
		// on the earlier timer; the flush comes cacheTimeSeconds after the first record of a
		// burst, not the last.
		if (handler.hasMessages(0)) {
			return;
		}

		handler.sendEmptyMessageDelayed(0, cacheTimeSeconds * 1000);
	}

	/**
	 * Records whose save() returns false stay in the list, but they are only retried when a later
	 * addRecord schedules another flush.
	 */
	public void realSave() {
		Iterator<BaseEntity> iter = pendingRecords.iterator();

		// The iterator is used so saved entries can be dropped while walking the list without a
		// ConcurrentModificationException.
		database.beginTransaction(true);

		while (iter.hasNext()) {
			BaseEntity record = iter.next();
			if (record.save()) {
				iter.remove();
			}
		}
		
		Logger2.debug("DataMgr realSave over" );

		database.endTransaction();
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setCacheTime(long interval) {
		cacheTimeSeconds = interval;
	}

	/**
	 * Every stored user other than the new id and "default_userId" is deleted when it has no count
	 * or value events left to pack.
	 */
	public void setUploadUserId(String userId) {
		uploadUserId = userId;

		ArrayList<UserInfo> userList = database.getUserInfoDb().queryAll();
		for (UserInfo userInfo : userList) {
			String storedUserId = userInfo.getUserId();
			Logger2.debug("DataMgr setUploadUserId userId1: " + storedUserId);
			if (storedUserId.equals(uploadUserId) || storedUserId.equals("default_userId")) // 当前userId不删除
				continue;

			// A limit of 1 is enough here because only whether any event remains matters.
			ArrayList<CountEvent> countEvents = database.getCountEventDb().queryRecentByUser(storedUserId, 1);
			ArrayList<UserEvent> valueEvents = database.getValueEventDb().queryRecentByUser(storedUserId, 1);
			Logger2.debug("DataMgr setUploadUserId userId2: " + storedUserId);
			if (countEvents.isEmpty() && valueEvents.isEmpty()){
				Logger2.debug("DataMgr setUploadUserId userId3: " + storedUserId);
				database.getUserInfoDb().deleteByUserId(storedUserId);
			}
		}
	}

	/**
	 * Returns at most one stored row, so each upload call handles a single row.
	 */
	public ArrayList<StatRecord> getUploadData() {
		return database.getStatisticsDb().queryRecent(1);
	}

	/**
	 * The row JSON goes under "data" with the token and upload user id; that object is gzipped and
	 * AES-encrypted with a fresh random key, and the key is RSA-encrypted and Base64-encoded under
	 * "key". Returns null if key generation or the RSA/Base64 step fails. On a JSONException the
	 * row is deleted and the UploadPackage created below is returned with no id or content set.
	 */
	public UploadPackage packUploadingData(StatRecord statRecord, String token, RSAPublicKey rsaPublicKey) {
		long id = statRecord.getId();
		String content = statRecord.getContent();

		UploadPackage uploadPackage = new UploadPackage();

		JSONObject data;
		try {
			data = new JSONObject(content);
			JSONObject encryptBody = new JSONObject();
			JSONObject uploadPkg = new JSONObject();
			uploadPkg.put("token", token);
			uploadPkg.put("uploadUserId", uploadUserId);
			uploadPkg.put("data", data);
			String aesKey = CryptoUtil.generateRandomKey();

			if (null == aesKey) {
				Logger2.error("DataMgr packUploadingData generateAesKey error");

				return null;
			}

			byte[] encrypted = null;
			String base64Encrypted = null;
			try {
				encrypted = RsaUtil.encrypt(rsaPublicKey, aesKey.getBytes("UTF-8"));
				base64Encrypted = Base64Encoder.encode(encrypted);
			} catch (Exception e) {
				Logger2.error("DataMgr packUploadingData Base64Encoder error");
				return null;
			}

			String compressUploadPkg = uploadPkg.toString();
			// The first 16 characters of the key double as the IV, so the generated key string
			// must be at least 16 characters long.
			String aesEncrypted = CryptoUtil.aesEncrypt(
					aesKey, aesKey.substring(0, 16),
					GzipUtil.gzipCompress(compressUploadPkg));
			encryptBody.put("key", base64Encrypted);
			encryptBody.put("content", aesEncrypted);

			String encrypt = encryptBody.toString();

			uploadPackage = new UploadPackage();
			uploadPackage.setId(id);
			uploadPackage.setContent(encrypt);
		} catch (JSONException e) {
			database.getStatisticsDb().deleteById(id); // 数据格式问题导致异常，删除该条StatRecord
			e.printStackTrace();
		}

		return uploadPackage;
	}

	public String packImageData() { // 获取图片统计数据，一次上传所有数据
		// Each record's toString() becomes the quoted "body" of an entry with empty headers; e.g.
		// two records A and B give [{"headers":{},"body":"A"},{"headers":{},"body":"B"}]. An empty
		// list leaves the loop unrun and returns "", not "[]".
		StringBuilder sb = new StringBuilder();
		ArrayList<ImageEventRecord> imageList = database.getImageStatDataDb().queryAll();

		if (imageList == null) {
			Logger2.debug("DataMgr packImageData imageStatisticData = null: ");
			return "";
		}
		Logger2.debug("DataMgr packImageData imageStatisticData size =" + imageList.size());
		for (int i = 0; i < imageList.size(); i++) {
			if (i == 0) {
				sb.append("[");
			}

			ImageEventRecord entity = imageList.get(i);
			String imageJson = entity.toString();

			if (i == imageList.size() - 1) {
				sb.append("{\"headers\":{},\"body\":\"");
				sb.append(imageJson);
				sb.append("\"}");
				sb.append("]");
			} else {
				sb.append("{\"headers\":{},\"body\":\"");
				sb.append(imageJson);
				sb.append("\"}");
				sb.append(",");
			}
		}

		return sb.toString();
	}

	/**
	 * Removes all stored image records, the same set packImageData reads.
	 */
	public void clearImageData() {
		database.getImageStatDataDb().deleteAll();
	}

	/**
	 * Returns 0 only when the user query returns null; otherwise it walks every user and returns
	 * 1, whether or not any rows were stored.
	 */
	public int packData() {
		ArrayList<JSONObject> myEventArr = null;
		ArrayList<String> resultArr = new ArrayList<>();
		ArrayList<UserInfo> userArr = database.getUserInfoDb().queryAll();
		if (userArr == null)
			return 0;

		int userSize = userArr.size();
		for (int i = 0; i < userSize; i++) {
			UserInfo userInfoObj = userArr.get(i);
			String userId = userInfoObj.getUserId();

			// Each pass takes up to 2000 count and 2000 value events, stores their rows, then
			// deletes those events so the next pass reads the next batch; the loop ends when both
			// queries come back empty or storing fails.
			while (true) {
				// 每次获取固定数量，分批上传
				ArrayList<CountEvent> countEventArr = database.getCountEventDb().queryRecentByUser(userId, 2000);
				ArrayList<UserEvent> valueEventArr = database.getValueEventDb().queryRecentByUser(userId, 2000);
				if (countEventArr.isEmpty() && valueEventArr.isEmpty()) {
					break;
				}

				// Times are captured before sorting because the later deletion is keyed on these
				// values, not on list positions.
				ArrayList<Long> countEventTimes = null;
				ArrayList<ArrayList<CountEvent>> multiEventArr = null;
				if (!countEventArr.isEmpty()) {
					countEventTimes = new ArrayList<>();
					for (CountEvent userCountObj : countEventArr) {
						countEventTimes.add(userCountObj.getTime());
					}

					// Grouping below only compares neighbours, so it relies on the sort placing
					// equal events next to each other; e.g. sorted events A, A, B give groups [A,
					// A] and [B].
					sortEvents(countEventArr); // 排序

					// 相同事件归为一组
					multiEventArr = new ArrayList<>();
					ArrayList<CountEvent> singleEventArr = new ArrayList<>();

					// countEventArr is non-empty here, so index 0 exists; singleEventArr always
					// refers to the last group in multiEventArr.
					singleEventArr.add(countEventArr.get(0));
					multiEventArr.add(singleEventArr);
					int countSize = countEventArr.size();
					for (int j = 1; j < countSize; j++) {
						CountEvent countEvent1 = countEventArr.get(j - 1);
						CountEvent countEvent2 = countEventArr.get(j);
						if (countEvent2.equals(countEvent1)) {
							singleEventArr.add(countEvent2);
						} else {
							singleEventArr = new ArrayList<>();
							singleEventArr.add(countEvent2);
							multiEventArr.add(singleEventArr);
						}
					}
				}

				ArrayList<Long> valueEventStartTimes = null;
				if (valueEventArr != null && !valueEventArr.isEmpty()) {
					valueEventStartTimes = new ArrayList<>();
					for (UserEvent userValueObj : valueEventArr) {
						valueEventStartTimes.add(userValueObj.getStartTime());
					}
				}

				// The head is built once per batch and shared by every row of that batch.
				JSONObject deviceInfoObj = packDeviceInfo();
				// Returns several event objects when the batch passes the size limit; each becomes
				// its own row with the same user fields and head.
				myEventArr = packEventData(multiEventArr, valueEventArr);
				for (JSONObject myEventObj : myEventArr) {
					// 用户/性质/事件信息
					JSONObject userObj = new JSONObject();
					try {
						userObj.put("userId", userInfoObj.getUserId());
						userObj.put("userType", userInfoObj.getUserType());
						userObj.put("age", userInfoObj.getAge());
						userObj.put("sex", userInfoObj.getGender());
						userObj.put("regTime", userInfoObj.getRegTime());

						String userInfoObjProperty = userInfoObj.getProperty();
						// A malformed user property string is logged and left out, and the user
						// object is still stored.
						if (!TextUtils.isEmpty(userInfoObjProperty)) {
							try {
								JSONObject property = new JSONObject(userInfoObjProperty);
								userObj.put("property", property);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						userObj.put("myEvents", myEventObj);
						Logger2.debug("DataMgr packData myEvents len : " + myEventObj.toString().length());
						JSONArray bodyObj = new JSONArray();
						bodyObj.put(userObj);

						// Each stored row has the shape {"head": device info, "body": [user object
						// with "myEvents"]}.
						JSONObject wrapperObjs = new JSONObject();
						wrapperObjs.put("head", deviceInfoObj);
						wrapperObjs.put("body", bodyObj);

						String str = wrapperObjs.toString();
						resultArr.add(str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Rows are inserted before the source events are deleted. If the insert fails, the
				// events stay in place and the same batch is read again on a later call.
				try {
					database.beginTransaction(true);
					int totleLen = 0;
					for (String str : resultArr) {
						Logger2.error("DataMgr packData length: " + str.getBytes().length);
						// The byte count uses the platform default charset and is only logged.
						totleLen += str.getBytes().length;
						database.getStatisticsDb().insertContent(str);
					}
					Logger2.error("DataMgr packData totle length: " + totleLen);
					database.endTransaction();
					// Cleared after each batch so the next pass of the loop does not insert the
					// same rows again.
					resultArr.clear();
				} catch (Exception e) {
					Logger2.error("DataMgr packData StatisticsDB replace error");
					database.endTransaction();
					resultArr.clear();
					// Leaves only this user's loop, with its events undeleted; the remaining users
					// are still packed.
					break;
				}

				// 已打包的事件从数据库中删除
				database.beginTransaction(true);
				// Count events are removed by the times captured before sorting, value events by
				// their start times.
				if (countEventTimes != null) {
					for (long time : countEventTimes) {
						database.getCountEventDb().deleteByTime(time);
					}
				}

				if (valueEventStartTimes != null) {
					for (long startTime : valueEventStartTimes) {
						database.getValueEventDb().deleteByStartTime(startTime);
					}
				}
				database.endTransaction();
			}
		}

		return 1;
	}

	private JSONObject packDeviceInfo() { // 设备信息
		// Produces {"appId","version","platformId","deviceId","source","deviceInfo":{sdk,
		// deviceVersion, manufacturer, os, isDebug, ratio}}, with appId and isDebug as set at call
		// time.
		JSONObject deviceInfo = new JSONObject();
		JSONObject deviceInfoObj = new JSONObject();
		try {
			deviceInfo.put("sdk", sdkVersion);
			deviceInfo.put("deviceVersion", deviceModel);
			deviceInfo.put("manufacturer", manufacturer);
			deviceInfo.put("os", osVersion);
			deviceInfo.put("isDebug", isDebug);
			deviceInfo.put("ratio", ratio);

			deviceInfoObj.put("appId", appId);
			deviceInfoObj.put("version", version);
			deviceInfoObj.put("platformId", platformId);
			deviceInfoObj.put("deviceId", deviceId);
			deviceInfoObj.put("source", source);
			deviceInfoObj.put("deviceInfo", deviceInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return deviceInfoObj;
	}

	/**
	 * Each count group becomes one entry built from its first event, with "count" as the group
	 * size and "time" listing every event's time. After each append the serialized arrays are
	 * checked, and past the limit the current object is closed and fresh arrays started, so the
	 * entry that crossed the limit stays in the closed object. A final object with whatever
	 * remains, possibly two empty arrays, is always added.
	 */
	private ArrayList<JSONObject> packEventData(ArrayList<ArrayList<CountEvent>> countEventArr, ArrayList<UserEvent> valueEventArr) {
		ArrayList<JSONObject> myEventArr = new ArrayList<>();
		JSONObject myEventObj = new JSONObject();

		try {
			JSONArray countEventsObj = new JSONArray();
			JSONArray valueEventsObj = new JSONArray();

			if (countEventArr != null) {
				int countSize = countEventArr.size();
				for (int i = 0; i < countSize; i++) {
					ArrayList<CountEvent> singleEventArr = countEventArr.get(i);
					CountEvent countFirstEvent = singleEventArr.get(0);

					JSONObject countEventObj = new JSONObject();
					countEventObj.put("eventId", countFirstEvent.getEventId());
					countEventObj.put("entranceId", countFirstEvent.getEntranceId());
					countEventObj.put("net", countFirstEvent.getNet());
					countEventObj.put("count", singleEventArr.size());

					JSONArray countTimeArr = new JSONArray();
					for (CountEvent countEvent : singleEventArr) {
						countTimeArr.put(countEvent.getTime());
					}
					countEventObj.put("time", countTimeArr);

					String eventProperty = countFirstEvent.getProperty();
					if (!TextUtils.isEmpty(eventProperty)) {
						try {
							JSONObject property = new JSONObject(eventProperty);
							countEventObj.put("property", property);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					countEventsObj.put(countEventObj);

					if (isOverLimit(countEventsObj, valueEventsObj)){
						myEventObj.put("countEvent", countEventsObj);
						myEventObj.put("valueEvent", valueEventsObj);
						myEventArr.add(myEventObj);
						Logger2.debug("DataMgr packEventData new countEventArr");

						myEventObj = new JSONObject();
						countEventsObj = new JSONArray();
						valueEventsObj = new JSONArray();
					}
				}
			}

			if (valueEventArr != null) {
				int valueSize = valueEventArr.size();
				for (int i = 0; i < valueSize; i++) {
					UserEvent valueEvent = valueEventArr.get(i);
					JSONObject valueEventObj = new JSONObject();
					valueEventObj.put("eventId", valueEvent.getEventId());
					valueEventObj.put("entranceId", valueEvent.getEntranceId());
					valueEventObj.put("net", valueEvent.getNet());

					JSONArray valueTimeArr = new JSONArray();
					valueTimeArr.put(valueEvent.getStartTime());
					// An end time of 0 is left out, so "time" has one element, e.g. [100] rather
					// than [100, 0].
					if (valueEvent.getEndTime() != 0) {
						valueTimeArr.put(valueEvent.getEndTime());
					}
					valueEventObj.put("time", valueTimeArr);

					// A value of 0 and a status of -1 are treated as absent and omitted from the
					// entry.
					if (valueEvent.getValue() != 0) {
						valueEventObj.put("value", valueEvent.getValue());
					}

					if (valueEvent.getStatus() != -1) {
						valueEventObj.put("status", valueEvent.getStatus());
					}

					String valueProperty = valueEvent.getProperty();
					if (!TextUtils.isEmpty(valueProperty)) {
						try {
							JSONObject property = new JSONObject(valueProperty);
							valueEventObj.put("property", property);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					valueEventsObj.put(valueEventObj);

					if (isOverLimit(countEventsObj, valueEventsObj)){
						myEventObj.put("countEvent", countEventsObj);
						myEventObj.put("valueEvent", valueEventsObj);
						myEventArr.add(myEventObj);
						Logger2.debug("DataMgr packEventData new valueEventArr");

						myEventObj = new JSONObject();
						countEventsObj = new JSONArray();
						valueEventsObj = new JSONArray();
					}
				}
			}

			// Replaced so the final object holds only the arrays left after the last split.
			myEventObj = new JSONObject();
			myEventObj.put("countEvent", countEventsObj);
			myEventObj.put("valueEvent", valueEventsObj);
			myEventArr.add(myEventObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return myEventArr;
	}

	public void deleteUploadData(long id) {
		database.getStatisticsDb().deleteById(id);
	}

	/**
	 * Sorts in place by event id, then entrance id, then net, then property string.
	 */
	private void sortEvents(ArrayList<CountEvent> userCountArr) {
		Collections.sort(userCountArr, new Comparator() {
			@Override
			public int compare(Object object1, Object object2) {
				CountEvent userCount1 = (CountEvent) object1;
				CountEvent userCount2 = (CountEvent) object2;

				return compareEvents(userCount1, userCount2);
			}

			public int compareEvents(CountEvent userCount1, CountEvent userCount2) {
				int result = userCount1.getEventId() - userCount2.getEventId();
				if (result == 0) {
					result = userCount1.getEntranceId() - userCount2.getEntranceId();
					if (result == 0) {
						result = userCount1.getNet() - userCount2.getNet();
						if (result == 0) {
							result = userCount1.getProperty().compareTo(userCount2.getProperty());
						}
					}
				}

				return result;
			}
		});
	}

	/**
	 * 1048576 bytes is 1 MiB; both arrays are serialized again on every call, so each check costs
	 * more as the batch grows.
	 */
	private boolean isOverLimit(JSONArray countEventsObj, JSONArray valueEventsObj) {
		int length = countEventsObj.toString().getBytes().length + valueEventsObj.toString().getBytes().length;
		Logger2.debug("DataMgr isOverLimit length : " + length);

		return (length > 1048576);
	}

	/**
	 * Removing message 0 drops any scheduled flush, so records still pending are discarded rather
	 * than saved; afterwards addRecord and the database methods hit null fields.
	 */
	public void release() {
		if (pendingRecords != null) {
			pendingRecords.clear();
		}

		if (handler != null) {
			handler.removeMessages(0);
		}

		pendingRecords = null;
		handler = null;
		database = null;
	}
}
