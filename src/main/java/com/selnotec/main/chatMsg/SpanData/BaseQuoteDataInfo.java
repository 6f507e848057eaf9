/*
 * Serializable holder for a quote's fingerprint, chat object name and quote index; the constructor
 * sets all three, and afterwards they are only read.
 */
package com.selnotec.main.chatMsg.SpanData;

import java.io.Serializable;

public class BaseQuoteDataInfo implements Serializable{
	private String mChatObjName;
	private String m_fingerprint;
	private int m_quoteIndex;
	
	/**
	 * 构造函数
	 */
	public BaseQuoteDataInfo(String fingerprint, String chatObjName, int quoteIndex){
		// The argument order is fingerprint, then chat object name, then index, which differs from
		// the field declaration order.
		m_fingerprint = fingerprint;
		mChatObjName = chatObjName;
		m_quoteIndex = quoteIndex;
	}
	
	public String getFingerprint() {
		return m_fingerprint;
	}
	
	public String getChatObjName() {
		return mChatObjName;
	}
	
	public int getQuoteIndex() {
		return m_quoteIndex;
	}
}
