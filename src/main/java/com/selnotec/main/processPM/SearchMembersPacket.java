/*
 * Wraps a Bundle as command 15 with a sub-command and carries search and friend-request data: a
 * search string, a hash key, member list entries, a question and answer, a friend id list and
 * failure details. sendMemberList is the one producer shown: it copies a FriendEntry list into
 * indexed member keys under sub-command 0 and sends the packet through the service. Receivers
 * rebuild the packet with fromBundle and read it through the getters. Indexed entries are keyed by
 * a prefix plus an index, and the counts in "m_member_num" and "fid_count" bound them.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.core.CoService;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.FriendEntry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchMembersPacket extends TypedProcessMessage {
	public void setFailPromptMessage(String msg)
	{
		m_bundle.putString("fail_prompt_message", msg);
	}
	
	public String getFailPromptMessage()
	{
		return m_bundle.getString("fail_prompt_message");
	}
	
	public static SearchMembersPacket createWithPrompt(int cmd, String promptText)
	{
		SearchMembersPacket ret = new SearchMembersPacket(15);
		ret.setSubCMD(cmd);
		// The prompt text is stored as the hash key, so the receiver gets it back from getHashKey.
		ret.setHashKey(promptText);
		return ret;
	}

    public static SearchMembersPacket createWithSubCmd(int cmd) {
        SearchMembersPacket ret = new SearchMembersPacket(15);
        ret.setSubCMD(cmd);
        return ret;
    }
	
	public static SearchMembersPacket fromBundle(Bundle b)
	{
		return new SearchMembersPacket(b);
	}

    public static void sendMemberList(CoService chatService, ArrayList<FriendEntry> memberList, byte searchType) {
        // Sub-command 0 marks the member-list packet built here.
        SearchMembersPacket memberListPacket = SearchMembersPacket.createWithSubCmd(0);
        int memberNum = memberList.size();
        // The count is written first; readers use getMemberNum as the bound for getMember and the
        // other indexed getters.
        memberListPacket.setMemberNum(memberNum);
        for (int j=0;j<memberNum;++j)
        {
            FriendEntry friendEntry = memberList.get(j);
            // Each member's key is the hash key built from its type and id, not the raw id.
            memberListPacket.setMember(j, ChatTarget.makeHashKey(friendEntry.getType(), friendEntry.getId()));
            memberListPacket.setMemberName(j, friendEntry.getName());

            memberListPacket.setMemberIdentity(j, friendEntry.getStatus());
            memberListPacket.setMemberVerify(j, friendEntry.getSortKey());
            // These two keys have no index, so each pass overwrites them and after the loop they
            // hold the last member's values; an empty list leaves them unset, reading false and 0.
            memberListPacket.setServiceAccount(friendEntry.isFriend());
            memberListPacket.setServiceAccountFlag(friendEntry.getLevel());
        }
        memberListPacket.setSearchType(searchType);

        // With an empty list, only the count of 0 and the search type are sent.
        chatService.sendPm(memberListPacket);
    }
	private SearchMembersPacket(int cmd) {
		super(cmd);
	}

	private SearchMembersPacket(Bundle b) {
		super(b);
	}
	public void setSearchString(String account) {

		m_bundle.putString("m_search_string", account);
	}

	public String getSearchString() {
		return m_bundle.getString("m_search_string");
	}
	public void setHashKey(String account) {
		// This is the same "m_hk" key that createWithPrompt fills with the prompt text, so a later
		// call replaces it.
		m_bundle.putString("m_hk", account);
	}
	public void setMemberUid(int index,int uid)
	{
		// Written under "m_uid" + index, separate from the "m_member" hash-key entries.
		m_bundle.putInt("m_uid"+index,uid);
	}

	public String getHashKey() {
		return m_bundle.getString("m_hk");
	}

    public void setName(String name) {
        m_bundle.putString("m_name", name);
    }

    public String getName() {
        return m_bundle.getString("m_name");
    }

    private void setMemberNum(int memberNum)
    {
        m_bundle.putInt("m_member_num",memberNum);
    }

    public int getMemberNum()
    {
        return m_bundle.getInt("m_member_num");
    }

    private void setMember(int index,String hashKey)
    {
        m_bundle.putString("m_member"+index, hashKey);
    }

    public void setSearchType(byte type)
    {
        m_bundle.putByte("searchType", type);
    }

    public byte getSearchType()
    {
        return m_bundle.getByte("searchType");
    }

	public String getMember(int index)
	{
		// Returns null for an index at or beyond the member count.
		return  m_bundle.getString("m_member"+index);
	}

    private void setMemberName(int index,String name)
    {
        m_bundle.putString("m_member_name"+index, name);
    }

    public String getMemberName(int index)
    {
        return  m_bundle.getString("m_member_name"+index);
    }

    private void setMemberIdentity(int index,int identity)
    {
        m_bundle.putInt("member_identity"+index, identity);
    }

    public int getMemberIdentity(int index)
    {
        return  m_bundle.getInt("member_identity"+index);
    }

    private void setMemberVerify(int index,int verify)
    {
        m_bundle.putInt("member_verify"+index, verify);
    }

    public int getMemberVerify(int index)
    {
        return  m_bundle.getInt("member_verify"+index);
    }

	public void setVmod(int vmod) {
		m_bundle.putInt("m_vmod", vmod);
	}

	public int getVmod() {
		return m_bundle.getInt("m_vmod");
	}


	public void setQuestion(String question) {
		m_bundle.putString("m_question", question);
	}


	public String getQuestion() {
		return m_bundle.getString("m_question");
	}


	public void setAnswer(String answer) {
		m_bundle.putString("m_answer", answer);
	}


	public String getAnswer() {
		return m_bundle.getString("m_answer");
	}


	public void setFriendResource(int friendResourse) {
		m_bundle.putInt("m_friendResourse",friendResourse);
		
	}


	public int getFriendResource() {
		return m_bundle.getInt("m_friendResourse",0);
	}


	public void setFriendResourceGroupName(String friendResourseGroupName) {
		m_bundle.putString("m_friendResourseGroupName",friendResourseGroupName);
	}

	public String getFriendResourceGroupName() {
		return m_bundle.getString("m_friendResourseGroupName");
	}
	public void setNeedCheckOut(boolean needCheckOut)
	{
		m_bundle.putBoolean("m_is_need_check_out", needCheckOut);
	}
	
	public boolean isNeedCheckOut()
	{
		return m_bundle.getBoolean("m_is_need_check_out");
	}
	
	public void setAddSpHashKey(String longPress)
	{
		m_bundle.putString("m_add_sp_hashkey", longPress);
	}
	
	public String getAddSpHashKey()
	{
		return m_bundle.getString("m_add_sp_hashkey");
	}
	
	public void setFidList(List<Integer> toFidList)
	{
		int listSize = 0;
		if (toFidList == null)
		{
			// A null list is treated as empty: the count is stored as 0 and no entries are
			// written.
			listSize = 0;
		}else{
			listSize = toFidList.size();
		}
		m_bundle.putInt("fid_count", listSize);
		if (listSize != 0)
		{
			// Elements must be non-null because each one is unboxed to int. For example, [4, 8]
			// stores fid_count 2, list_fid_0 = 4 and list_fid_1 = 8.
			for (int i=0;i<toFidList.size();++i)
			{
				m_bundle.putInt("list_fid_" + i, toFidList.get(i));
			}
		}
	}
	
	public void setChangeFriendStateCount (int count)
	{
		m_bundle.putInt("m_change_friend_state_count", count);
	}
	public List<Integer> getFidList()
	{
		// Always returns a new list, which is empty when fid_count is 0 or absent; the [4, 8]
		// written above reads back as [4, 8], and a missing index reads as 0.
		List<Integer> ret = new LinkedList<Integer>();
		int count = m_bundle.getInt("fid_count");
		for (int i=0;i<count;++i)
		{
			ret.add(m_bundle.getInt("list_fid_" + i));
		}
		return ret;
	}

    public void setFailCount(int failCount)  {
        m_bundle.putInt("fail_count", failCount);
    }

    public void setFailCode(int failCode)  {
        m_bundle.putInt("fail_code", failCode);
    }

    public int getFailCode()  {
        // Reads 0 when no failure code was set.
        return m_bundle.getInt("fail_code");
    }

    private void setServiceAccount(boolean flag)
    {
        m_bundle.putBoolean("service_account",flag);
    }

    public boolean isServiceAccount()
    {
        return m_bundle.getBoolean("service_account");
    }

    private void setServiceAccountFlag(int flag)
    {
        m_bundle.putInt("service_account_flag",flag);
    }

    public int getServiceAccountFlag()
    {
        return m_bundle.getInt("service_account_flag");
    }

    public void setServiceResult(byte result)
    {
        m_bundle.putByte("service_result", result);
    }

    public byte getServiceResult()
    {
        return m_bundle.getByte("service_result");
    }
}
