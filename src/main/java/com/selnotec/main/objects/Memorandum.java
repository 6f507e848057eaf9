/*
 * Holds one memo: its id, content and raw data, priority, reminder, times, sync and index state,
 * attached URLs, images, name-card uids and labels. Labels sit in a map keyed by label id, and the
 * local-label methods pick out the negative ids. Each call to setUrls reparses the URL string into
 * a key/value map. Fields are filled one by one or in bulk from a MemorandumPM row through
 * setDataWithoutContent. getContent and getPackDataStr return "" in place of null; the other
 * getters return fields as stored.
 */
package com.selnotec.main.objects;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.processPM.MemorandumPM;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 备忘录
 */

public class Memorandum {
	/**
	 * Sort, data-state and index-state codes are plain ints whose values overlap across groups; 3,
	 * for example, is SORT_PRIORITY_DOWN, STATE_OFFLINE_DELETE and DATA_LOCAL_DELETE at once.
	 */
	public static final int MEMORANDUM_DEFAULT_ID = -1;
	public static final int MEMORANDUM_DEFULT_LABEL_ID = -1;
	public static final int SORT_PRIORITY_UP = 0;
	public static final int SORT_PRIORITY_DOWN = 3;
	public static final int SORT_REMIND_TIME_UP = 2;
	public static final int SORT_REMIND_TIME_DOWN = 5;
	public static final int SORT_UPDATE_TIME_UP = 4;
	public static final int SORT_UPDATE_TIME_DOWN = 1;
	public static final int STATE_OFFLINE_DELETE = 3;
	public static final int DATA_ON_LINE = 0;
	public static final int DATA_LOCAL_NEW = 1;
	public static final int DATA_LOCAL_EDIT = 2;
	public static final int DATA_LOCAL_DELETE = 3;
	public static final int INDEX_ONLINE = 0;
	public static final int INDEX_EDIT_TOP_TIME = 1;
	public static final int INDEX_EDIT_OTHERS = 2;

	/**
	 * Priority scale from 0 to 5; PRIO_MID is the boundary used by getPriorityTypeForSelect.
	 */
	private static final int PRIO_UNDEFINED = 0;
	public static final int PRIO_LOWEST = 1;
	public static final int PRIO_LOWER = 2;
	private static final int PRIO_MID = 3;
	public static final int PRIO_HIGHER = 4;
	public static final int PRIO_HIGHEST = 5;

	private int mID = -1;
	private int mPriority = PRIO_UNDEFINED;
	private byte[] mData = null;
	private boolean mRemindMe = false;
	private int mRemindTime = 0;
	private boolean mIsPussCC = false;
	private String mSnapShots = null;
	private int mCreateTime = 0;
	private int mUpdateTime = 0;
	private String mUrls = null;
	private String mPackDataStr = null;
	/**
	 * A new memo starts as DATA_LOCAL_NEW with index state INDEX_ONLINE until a setter changes it.
	 */
	private int mDataState = DATA_LOCAL_NEW;
	private String mTitle = null;
	private int mToppingTime = 0;
	private int mImageCount = 0;
	private int mIndexState = INDEX_ONLINE;
	private String mContent = null;
	private int mPlatform = -1;
	private byte[] mSpans = null;
	private String mImageLocalPaths = null;
	private HashList<String, String> mUrlList = null;
	private ArrayList<String> mImageFnList = new ArrayList<String>();
	public static final String MEMO_URL_SPLIT = ";";

	private UniqueList<Integer> mNameCardUids = new UniqueList<Integer>();
	private HashList<Integer, LabelItem> mLabelList;

	private boolean mIsDataInit = false;

	/**
	 * Starts with an empty data array and empty URL and label maps, so on a fresh object those
	 * getters return empty values rather than null.
	 */
	public Memorandum(int id) {
		this.mID = id;
		mData = new byte[] {};
		mUrlList = new HashList<String, String>();
		mLabelList = new HashList<Integer, LabelItem>();
	}

	public void setMemoId(int id) {
		mID = id;
	}

	public int getMemoId() {
		return mID;
	}

	public String getContent() {
		return mContent == null ? "" : mContent;
	}

	public void setContent(String con) {
		mContent = con;
	}

	public String getPackDataStr() {
		return (mPackDataStr == null) ? "" : mPackDataStr;
	}

	public void setPackDataStr(String con) {
		mPackDataStr = con;
	}

	public byte[] getData() {
		return mData;
	}

	public void setData(byte[] con) {
		mData = con;
	}

	public String getUrls() {
		return mUrls;
	}

	/**
	 * Keeps the raw string and rebuilds getUrlHashList from it; null or empty input leaves the map
	 * cleared.
	 */
	public void setUrls(String con) {
		mUrls = con;
		setUrlHashList(mUrls);
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public int getToppingTime() {
		return mToppingTime;
	}

	public void setToppingTime(int toppingTime) {
		this.mToppingTime = toppingTime;
	}

	public HashList<Integer, LabelItem> getLabelList() {
		return mLabelList;
	}

	/**
	 * Joins label names with a full-width comma, e.g. "工作，家庭", whereas getLabelIdListStr joins ids
	 * with an ASCII comma.
	 */
	public String getLabelListStr() {
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < mLabelList.size(); i++) {
			if (0 != i) {
				sBuilder.append("，");
			}
			LabelItem labelItem = mLabelList.getAt(i);
			
			sBuilder.append(labelItem.getLabelName());
		}
		return sBuilder.toString();
	}

	public void clearLabelList() {
		mLabelList.clear();
	}

	public String getLabelIdListStr() {
		StringBuilder sBuilder = new StringBuilder();
		List<Integer> keys=mLabelList.keys();
		for (int i = 0; i < keys.size(); i++) {
			if (0 != i) {
				sBuilder.append(",");
			}
			sBuilder.append(keys.get(i));
		}
		return sBuilder.toString();
	}

	/**
	 * Collects the negative label ids, the same test that isContainLocalLabel applies.
	 */
	@NonNull
	public List<Integer> getLocalLabelIdList() {
		List<Integer> localMemoIdList = new LinkedList<Integer>();
		for (Integer labelId : mLabelList.keys()) {
			if (labelId < 0) {
				localMemoIdList.add(labelId);
			}
		}
		return localMemoIdList;
	}

	/**
	 * 是否包含本地标签
     */
	public boolean isContainLocalLabel() {
		for (Integer labelId : mLabelList.keys()) {
			if (labelId < 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 所含标签是否更改过
	 * @param labelIdList 原标签列表
     */
	public boolean isLabelChanged(@NonNull List<Integer> labelIdList) {
		// retainAll removes from the caller's list every id that is not a current key, so the
		// argument is changed. Example: with equal sizes, old [1,2] and current keys [1,3], 2 is
		// removed, retainAll returns true and so does this method.
		return mLabelList.size() != labelIdList.size() || labelIdList.retainAll(mLabelList.keys());
	}

	public LabelItem removeLabel(int mOldLabelid) {
		return mLabelList.remove(Integer.valueOf(mOldLabelid));
	}

	public boolean isContainLabel(int labelId) {
		return mLabelList.containsKey(Integer.valueOf(labelId));
	}

	/**
	 * A label whose name is null or empty is not added and nothing is reported; labelName itself
	 * must be non-null.
	 */
	public void addLabel(int labelId, LabelItem labelName) {
		if(TextUtils.isEmpty(labelName.getLabelName())){
			return ;
		}
		mLabelList.putLast(Integer.valueOf(labelId), labelName);
	}

	public int getPrio() {
		return mPriority;
	}

	public void setPrio(int pri) {
		mPriority = pri;
	}

	public int getRemindTime() {
		return mRemindTime;
	}

	public void setRemindTime(int time) {
		mRemindTime = time;
	}

	public boolean isPushCC() {
		return mIsPussCC;
	}

	public void setIsPushCC(boolean isCC) {
		mIsPussCC = isCC;
	}

	public void setRemindMe(boolean remindMe) {
		mRemindMe = remindMe;
	}

	public boolean isRemindMe() {
		return mRemindMe;
	}

	public void setSnapShots(String s) {
		mSnapShots = s;
	}

	public String getSnapShots() {
		return mSnapShots;
	}

	public void setCreateTime(int time) {
		mCreateTime = time;
	}

	public int getCreateTime() {
		return mCreateTime;
	}

	public void setPlatform(int platform) {
		this.mPlatform = platform;
	}

	public int getPlatform() {
		return mPlatform;
	}

	public void setUpdateTime(int time) {
		mUpdateTime = time;
	}

	public int getUpdateTime() {
		return mUpdateTime;
	}

	public int getDataState() {
		return mDataState;
	}

	public void setDataState(int dataState) {
		this.mDataState = dataState;
	}

	/**
	 * Stores a copy of the array, while getSpans returns the stored array itself.
	 */
	public void setSpans(byte[] data) {
		if (data == null) {
			mSpans = null;
		} else {
			mSpans = data.clone();
		}
	} 

	public int getImageCount() {
		return mImageCount;
	}

	public void setImageCount(int imageCount) {
		this.mImageCount = imageCount;
	}

	public byte[] getSpans() {
		return this.mSpans;
	}

	// 按 "key,value;key,value" 格式解析
	private void setUrlHashList(String urls) {
		mUrlList.clear();
		String[] urlLines;
		if (TextUtils.isEmpty(urls)) {
			return;
		}
		urlLines = urls.split(MEMO_URL_SPLIT);
		for (String urlItem : urlLines) {
			// Only items that split into exactly two parts are kept; "a,b;c;d,e,f" yields just
			// a→b.
			String[] urlElement = urlItem.split(",");
			if (urlElement.length != 2) {
				continue;
			}
			String key = urlElement[0];
			String value = urlElement[1];
			mUrlList.putLast(key, value);
		}

	}

	public HashList<String, String> getUrlHashList() {
		return mUrlList;
	}

	public void setImageLocalPath(String localPaths) {
		mImageLocalPaths = localPaths;
	}

	public String getImageLocalPaths() {
		return mImageLocalPaths;
	}

	public boolean isContainsLocalImage() {
		return !TextUtils.isEmpty(mImageLocalPaths);
	}

	public boolean isEditIndex() {
		return mIndexState != INDEX_ONLINE;
	}

	public void setIndexState(int indexState) {
		this.mIndexState = indexState;
	}

	public int getIndexState() {
		return mIndexState;
	}

	/**
	 * Returns true at the first id found among the label keys; an empty argument gives false.
	 */
	public boolean isContainLabel(List<Integer> labelList){
		for (Integer labelId : labelList) {
			if(mLabelList.containsKey(labelId))
				return true;
		}
		return false;
	}

	public boolean isContainLabel(UniqueList<Integer> labelIds) {
		for (int i = 0; i < labelIds.size(); i++) {
			if (mLabelList.containsKey(labelIds.get(i)))
				return true;
		}
		return false;
	}

	/**
	 * Case-insensitive substring match on label names; key must be non-null. Example: "wo" matches
	 * a label named "Work".
	 */
	public boolean isContainLabel(String key) {
		key = key.toLowerCase();
		for (int i = 0; i < mLabelList.size(); i++) {
			if (mLabelList.getAt(i).getLabelName().toLowerCase().contains(key))
				return true;
		}
		return false;
	}

	/**
	 * Copies the elements into the existing list, so later changes to the argument do not show
	 * here; a null argument throws.
	 */
	public void setImageFnList(ArrayList<String> imgFnList) {
		mImageFnList.clear();
		mImageFnList.addAll(imgFnList);

	}

	public ArrayList<String> getImageFnList() {
		return mImageFnList;
	}

	/**
	 * Stores the given list itself; later changes to it by the caller show through
	 * getNameCardUids.
	 */
	public void setNameCardUids(UniqueList<Integer> nameCardUids) {
		mNameCardUids = nameCardUids;
	}

	public UniqueList<Integer> getNameCardUids() {
		return mNameCardUids;
	}

	/**
	 * Copies one row of pm at pos; despite the name it does set mContent from getContents, and it
	 * leaves labels, URLs, title, topping time, spans and index state unchanged.
	 */
	public void setDataWithoutContent(int pos, MemorandumPM pm) {

		mID = pm.getMemoID(pos);
		mSnapShots = pm.getSnapShots(pos);
		mContent = pm.getContents(pos);
		mPriority = pm.getPrio(pos);
		mRemindTime = pm.getRemindTime(pos);
		mRemindMe = pm.getRemindMe(pos);
		mIsPussCC = pm.getPushCC(pos);
		mCreateTime = pm.getCreateTime(pos);
		mUpdateTime = pm.getUpdateTime(pos);
		mDataState = pm.getDataState(pos);
		mImageCount = pm.getImageCount(pos);
	}

	/**
	 * Priorities below PRIO_MID, including undefined 0, map to 2, PRIO_MID maps to 1 and higher
	 * ones to 0; e.g. PRIO_LOWER 2 gives 2 and PRIO_HIGHER 4 gives 0.
	 */
	public int getPriorityTypeForSelect() {
		int type = 0;
		if (mPriority < PRIO_MID) {
			type = 2;
		} else if (mPriority == PRIO_MID) {
			type = 1;
		}
		return type;
	}

	public boolean getIsDataInit() {
		return mIsDataInit;
	}

	public void setIsDataInit(boolean isDataInit) {
		this.mIsDataInit = isDataInit;
	}

	@Override
	public String toString() {
		return "{" + mID + " " + mDataState + "}";
	}

}
