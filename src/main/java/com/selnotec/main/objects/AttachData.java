/*
 * Describes one file attachment (ids, name, size, creation time and sender) and converts it to and
 * from a JSON object and to a colon-separated text form. The attachment id is fixed by the
 * constructor: setAttachData fills every other field from JSON but does not read an id, while
 * toAttachData writes it as affixId. File names are URL-encoded in both output forms and stored as
 * received on input.
 */
package com.selnotec.main.objects;

import com.selnotec.main.chatMsg.segment.WebFileParser;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachData implements Serializable{
	private int mAttachId = 0;
	private int mHDirId = 0;
	private String mFileId = null;
	private String mFileName = null;
	private int mFileSize = 0;
	private int mCreateTime = 0;
	private int mSendUid = 0;
	private String mSendDigitId = null;
	
	public AttachData(int id) {
		mAttachId = id;
	}
	
	public int getAttachId() {
		return mAttachId;
	}
	
	public int getHDirId() {
		return mHDirId;
	}

	public void setHDirId(int mHDirId) {
		this.mHDirId = mHDirId;
	}

	public int getSendUid() {
		return mSendUid;
	}

	public void setSendUid(int mSendUid) {
		this.mSendUid = mSendUid;
	}

	public String getSendDigitId() {
		return mSendDigitId;
	}

	public void setSendDigitId(String mSendDigitId) {
		this.mSendDigitId = mSendDigitId;
	}

	public String getFileId() {
		return mFileId;
	}
	
	public void setFileId(String id) {
		mFileId = id;
	}
	
	public String getFileName() {
		return mFileName;
	}

	/**
	 * Undoes one level of URL encoding; a name read through setAttachData from toAttachData output
	 * is still encoded, e.g. "a+b.txt" becomes "a b.txt" here.
	 */
	public String getDecodeFileName() {
		return URLDecoder.decode(mFileName);
	}
	
	public void setFileName(String name) {
		mFileName = name;
	}
	
	public int getFileSize() {
		return mFileSize;
	}
	
	public void setFileSize(int size) {
		mFileSize = size;
	}
	
	public int getCreateTime() {
		return mCreateTime;
	}
	
	public void setCreateTime(int time) {
		mCreateTime = time;
	}
	
	public boolean isImage() {
		return WebFileParser.iconType(mFileName) == 2;
	}
	
	/**
	 * mFileName must be non-null here, since URLEncoder.encode throws on null.
	 */
	public JSONObject toAttachData() {
		JSONObject json = new JSONObject();
		try {
			json.put("affixId", mAttachId);
			json.put("hDirId", mHDirId);
			json.put("fileId", mFileId);
			json.put("fileName", URLEncoder.encode(mFileName));
			json.put("fileSize", mFileSize);
			json.put("createTime", mCreateTime);
			json.put("sendId", mSendDigitId);
			json.put("sendUid", mSendUid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Writes seven fields in this order and leaves out sendUid; encoding the name keeps any colon
	 * in it from splitting a field. Example: id 5, dir 0, fileId "f1", name "a b.txt", size 10,
	 * time 100, sendId "d" give "5:0:f1:a+b.txt:10:100:d".
	 */
	public String toWebAttachData() {
		StringBuffer attachBuf = new StringBuffer();
		attachBuf.append(mAttachId).append(":")
				.append(mHDirId).append(":")
				.append(mFileId).append(":")
				.append(URLEncoder.encode(mFileName)).append(":")
				.append(mFileSize).append(":")
				.append(mCreateTime).append(":")
				.append(mSendDigitId);
		return attachBuf.toString();
	}
	
	/**
	 * A missing key becomes 0 for an int and "" for a string, so fields that started as null end
	 * up as empty strings.
	 */
	public void setAttachData(JSONObject data) {
		mHDirId = data.optInt("hDirId");
		mFileId = data.optString("fileId");
		mFileName = data.optString("fileName");
		mFileSize = data.optInt("fileSize");
		mCreateTime = data.optInt("createTime");
		mSendDigitId = data.optString("sendId");
		mSendUid = data.optInt("sendUid");
	}

	@Override
	public String toString() {
		return "AttachData{" +
				"mAttachId=" + mAttachId +
				", mHDirId=" + mHDirId +
				", mFileId='" + mFileId + '\'' +
				", mFileName='" + mFileName + '\'' +
				", mFileSize=" + mFileSize +
				", mCreateTime=" + mCreateTime +
				", mSendUid=" + mSendUid +
				", mSendDigitId='" + mSendDigitId + '\'' +
				'}';
	}
}
