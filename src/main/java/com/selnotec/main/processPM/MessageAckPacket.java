/*
 * Wraps a Bundle as command 57 with a caller-chosen sub-command and holds acknowledgement data as
 * parallel indexed entries. Each index has a send id, a sent flag, a chat sequence, a hash key, a
 * list of unconfirmed ids and a confirmed uid and time pair. A confirmed count and a fingerprint
 * sit outside the indices. Entries sharing an index describe one message, and getters return 0,
 * false or null where nothing was written.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import java.util.ArrayList;

public class MessageAckPacket extends TypedProcessMessage {

	public static MessageAckPacket create(int cmd) {
		MessageAckPacket ret = new MessageAckPacket(57);
		ret.setSubCMD(cmd);
		return ret;
	}
	public static MessageAckPacket fromBundle(Bundle b) {
		return new MessageAckPacket(b);
	}
	private MessageAckPacket(int cmd) {
		super(cmd);
	}

	/**
	 * Private, so a received Bundle is wrapped only through fromBundle.
	 */
	private MessageAckPacket(Bundle b) {
		super(b);
	}

	public void setSendId(int index,int sendid) {
		m_bundle.putInt("send_id"+index,sendid);
	}

	public int getSendId(int index) {
		 return m_bundle.getInt("send_id"+index);
	}

	public void setSent(int index,boolean send) {
		m_bundle.putBoolean("is_send"+index,send);
	}

	public boolean isSent(int index)
	{
		return m_bundle.getBoolean("is_send"+index);
	}

	public void setChatSeq(int index,int chatSeq)
	{
		m_bundle.putInt("chatSeq"+index,chatSeq);

	}
	
	public int getChatSeq(int index)
	{
		return m_bundle.getInt("chatSeq"+index);

	}

	public void setHashKeyAt(int index,String hk) 
	{	
		m_bundle.putString("hash_key"+index, hk);
	}

	public String getHashKeyAt(int index)
	{
		return m_bundle.getString("hash_key"+index);
	}

	public void setUnconfirmedIds(int index,ArrayList<Integer> ids) 
	{
		m_bundle.putIntegerArrayList("unconfirmed_ids" + index, ids);
	}

	public ArrayList<Integer> getUnconfirmedIds(int index) 
	{
		// Returns null, not an empty list, for an index that was never set.
		return m_bundle.getIntegerArrayList("unconfirmed_ids"+index);
	}
	
	public void setConfirmed(int index,int uid,int confirmedTime)
	{	
		// The uid and the time are always written together under the same index, so they stay
		// paired.
		m_bundle.putInt("confirmed_uid"+index,uid);
		m_bundle.putInt("confirmed_time"+index,confirmedTime);
	}

	public int getConfirmedUid(int index) 
	{
		return m_bundle.getInt("confirmed_uid"+index);
	}

	public int getConfirmedTime(int index)
	{
		return m_bundle.getInt("confirmed_time"+index);
	}

	public void setConfirmedNum(int num) 
	{
		// Nothing here ties this count to the confirmed entries written, so it must be set to
		// match them.
		m_bundle.putInt("confirmed_num",num);
	}

	public int getConfirmedNum()
	{
		return m_bundle.getInt("confirmed_num");
	}

	public void setFingerPrint(String fingerPrint) {

		m_bundle.putString("fingerPrint",fingerPrint);
	}

	public String getFingerPrint() {

		return m_bundle.getString("fingerPrint");
	}




	
}
