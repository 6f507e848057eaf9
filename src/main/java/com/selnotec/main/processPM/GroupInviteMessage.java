/*
 * Holds a batch of group invitations in the inherited bundle. Per-invite fields are stored under a
 * key name with the invite index appended, while length, type, state and desc each hold one value
 * for the whole message. A sender sets the length and fills indices 0 to length-1, and a reader
 * uses getLength to bound the indices it reads. Instances come from createWithSubCmd, which uses
 * message id 54, or from fromBundle for a received bundle.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class GroupInviteMessage extends TypedProcessMessage
{
	//获取邀请描述信息
	public String getDesc()
	{
		return m_bundle.getString("desc");
	}
	
	//设置邀请描述信息
	public void setDesc(String desc)
	{
		m_bundle.putString("desc", desc);
	}

	//获取第index条邀请的时间信息
	public int getDate(int index)
	{
		// Index 3 reads the key "date3". An index that was never set returns 0.
		return m_bundle.getInt("date" + index);
	}

	//设置第index条邀请的时间信息
	public void setDate(int index, int date)
	{
		m_bundle.putInt("date" + index, date);
	}
	
	//获取host的昵称
	public String getHostNike(int index)
	{
		// Returns null for an index whose nickname was never set.
		return m_bundle.getString("host_nike" + index);
	}

	//设置host的昵称
	public void setHostNike(int index, String host)
	{
		m_bundle.putString("host_nike" + index, host);
	}
	
	//获取host的id
	public int getHostId(int index)
	{
		return m_bundle.getInt("host_id" + index);
	}

	//设置host的id
	public void setHostId(int index, int hostId)
	{
		m_bundle.putInt("host_id" + index, hostId);
	}
	
	//获取群名称
	public String getGroupName(int index)
	{
		return m_bundle.getString("group_name" + index);
	}

	//设置群名称
	public void setGroupName(int index, String groupName)
	{
		m_bundle.putString("group_name" + index, groupName);
	}

	//获取群id信息
	public int getGroupId(int index)
	{
		return m_bundle.getInt("group_id" + index);
	}

	//设置群id信息
	public void setGroupId(int index, int groupId)
	{
		m_bundle.putInt("group_id" + index, groupId);
	}
	
	//获取邀请人的昵称
	public String getInviteNike(int index)
	{
		return m_bundle.getString("invite_nike" + index);
	}

	//设置邀请人的昵称
	public void setInviteNike(int index, String nike)
	{
		m_bundle.putString("invite_nike" + index, nike);
	}
	
	//获取uid
	public int getUid(int index)
	{
		return m_bundle.getInt("uid" + index);
	}

	//设置uid
	public void setUid(int index, int uid)
	{
		m_bundle.putInt("uid" + index, uid);
	}
	
	//获取邀请状态
	public int getInviteState(int index)
	{
		return m_bundle.getInt("invite_state" + index);
	}

	//设置邀请状态
	public void setInviteState(int index, int state)
	{
		m_bundle.putInt("invite_state" + index, state);
	}
	
	//获取邀请的个数
	public int getLength()
	{
		// The count is stored apart from the indexed fields, so it must be set to match the number
		// of indices actually filled. It reads 0 if it was never set.
		return m_bundle.getInt("length");
	}

	//设置邀请的个数
	public void setLength(int length)
	{
		m_bundle.putInt("length", length);
	}
	
	//获取邀请信息id
	public int getMessageId(int index)
	{
		return m_bundle.getInt("message_id" + index);
	}

	//设置邀请信息id
	public void setMessageId(int index, int messageId)
	{
		m_bundle.putInt("message_id" + index, messageId);
	}
	
	//获取类型
	public int getType()
	{
		return m_bundle.getInt("type");
	}

	//设置类型
	public void setType(int type)
	{
		m_bundle.putInt("type", type);
	}
	
	//获取状态
	public int getState()
	{
		return m_bundle.getInt("state");
	}

	//设置状态
	public void setState(int state)
	{
		m_bundle.putInt("state", state);
	}
	
	private GroupInviteMessage(int pmID) {
		super(pmID);
	}

	private GroupInviteMessage(Bundle bundle) {
		super(bundle);
	}
	
	public static GroupInviteMessage fromBundle(Bundle bundle) {
		return new GroupInviteMessage(bundle);
	}

	public static GroupInviteMessage createWithSubCmd(int subCmd) {
		// Every instance made here carries message id 54 together with the given sub-command.
		GroupInviteMessage msg = new GroupInviteMessage(54);
		msg.setSubCMD(subCmd);
		return msg;
	}
}
