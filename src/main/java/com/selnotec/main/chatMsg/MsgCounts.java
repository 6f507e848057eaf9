/*
 * Holds three independent counters for sent, failed and received messages, each starting at zero
 * and overwritten whole by its setter.
 */
package com.selnotec.main.chatMsg;

public class MsgCounts
{
	private int sent = 0;
	private int failed = 0;
	private int received = 0;
	
	public int getSent()
	{
		return sent;
	}
	
	public void setSent(int count)
	{
		sent = count;
	}
	
	public int getReceived()
	{
		return received;
	}
	
	public void setReceived(int count)
	{
		received = count;
	}
	
	public int getFailed()
	{
		return failed;
	}
	
	public void setFailed(int count)
	{
		failed = count;
	}
	
}
