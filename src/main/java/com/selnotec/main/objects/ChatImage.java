/*
 * Describes one image posted in a chat: its sender, its address and thumbnail address, when it was
 * sent and where it sits in the conversation. The constructor derives an index key from sequence,
 * picture position and uid, and derives the thumbnail URL from the full URL. Later setters change
 * these fields independently and recompute nothing. combine() turns the send time into a month
 * label, which is the same for every image sent in one month.
 */
package com.selnotec.main.objects;

import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.task.ThumbImageDownloadTask;

import java.io.Serializable;

public class ChatImage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mIndex;

	private String mName;

	private String mUrl;
	
	private String nail_url;

	private int mTime;

	private int mUid;

	private int mChatSeq;

	private int mPicIdx;
	
	private int header_id;

	private String header_name = "";

	/**
	 * Starts false and changes only through setCheck.
	 */
	private boolean check;

	public ChatImage(int uid, String name, String url, int time, int chatSeq, int picIdx) {
		// Example: chatSeq 12, picIdx 0 and uid 7 give the key "12_0_7".
		mIndex = String.valueOf(chatSeq) + "_" + String.valueOf(picIdx) + "_" + String.valueOf(uid);
		mUid = uid;
		mName = name;
		mUrl = url;
		mTime = time;
		mChatSeq = chatSeq;
		mPicIdx = picIdx;
		check = false;
		// Computed only here, so after setUrl, nail_url still points at the thumbnail of the
		// original URL.
		nail_url = ThumbImageDownloadTask.toThumbUrl(url);
	}

	public String getIndex() {
		return mIndex;
	}

	public void setIndex(String index) {
		mIndex = index;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public int getTime() {
		return mTime;
	}

	public void setTime(int time) {
		mTime = time;
	}

	public int getUid() {
		return mUid;
	}

	public void setUid(int uid) {
		mUid = uid;
	}

	public int getChatSeq() {
		return mChatSeq;
	}

	public void setChatSeq(int chatSeq) {
		mChatSeq = chatSeq;
	}

	public int getPicIdx() {
		return mPicIdx;
	}

	public void setPicIdx(int picIdx) {
		mPicIdx = picIdx;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getNailUrl() {
		return nail_url;
	}

	public void setNailUrl(String nail_url) {
		this.nail_url = nail_url;
	}

	public int getHeader_id() {
		return header_id;
	}

	public void setHeader_id(int header_id) {
		this.header_id = header_id;
	}

	public String getHeader_name() {
		return header_name;
	}

	public void setHeader_name(String header_name) {
		this.header_name = header_name;
	}
	
	/**
	 * toDateFields's month is zero-based, hence the +1 here and in getMonth. The current
	 * month yields "本月"; any other month yields "<year>年<month>月".
	 */
	private String combine(int year, int month){
		// Splits the current time into fields so they can be compared with the image's year and
		// one-based month.
		int yearMonth[] = TimeUtil.toDateFields(TimeUtil.getElapsedSeconds());
		if((yearMonth[0] == year) && (yearMonth[1]+1) == month){
			return "本月";
		}else{
			return year+"年"+month+"月";
		}
	}
	
	private int getYear(int time){return TimeUtil.toDateFields(time)[0];}
	/**
	 * Example: a time whose zero-based month field is 2 gives 3, so combine() yields the year
	 * followed by "年3月" unless that year and month are the current ones.
	 */
	private int getMonth(int time){return TimeUtil.toDateFields(time)[1]+1;}
	
	/**
	 * Every image whose mTime falls in the current year and month gets "本月"; the others get their
	 * own year-month label.
	 */
	public String combine(){
		return combine(getYear(mTime), getMonth(mTime));
	}


	@Override
	public String toString() {
		return "ChatImage{" +
				"header_id=" + header_id +
				", header_name='" + header_name + '\'' +
				", mUid=" + mUid +
				", mChatSeq=" + mChatSeq +
				", mPicIdx=" + mPicIdx +
				", mIndex='" + mIndex + '\'' +
				", mName='" + mName + '\'' +
				", mUrl='" + mUrl + '\'' +
				", nail_url='" + nail_url + '\'' +
				", time=" + mTime +
				", check=" + check +
				'}';
	}
}
