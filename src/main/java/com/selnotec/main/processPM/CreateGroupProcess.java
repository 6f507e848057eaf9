/*
 * Wraps a Bundle-backed process message of type 13 for creating and filling discussion groups.
 * Static factories stamp the type and a sub-command, and typed setters and getters store each
 * value under a fixed string key. Two send helpers read group or contact data from the running
 * CoService, fill a message and hand it to sendPm. Indexed members are kept as separate keys with
 * the index appended, so a reader takes getMemberNum first and then calls getMemberName for 0 up
 * to that count minus one.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.core.CoService;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.DiscussionGroup;

public class CreateGroupProcess extends TypedProcessMessage
{
    /**
     * Builds a type-13 message with the given sub-command and hash key; ofSubCmd below does the
     * same without the key, so getHashKey on its result returns "".
     */
    public static CreateGroupProcess ofSubCmdWithHashKey(int subCmd, String hashkey)
    {
        CreateGroupProcess msg = new CreateGroupProcess(13);
        msg.setSubCMD(subCmd);
        msg.setHashKey(hashkey);
        return msg;
    }

    public static CreateGroupProcess ofSubCmd(int subCmd)
    {
        CreateGroupProcess msg = new CreateGroupProcess(13);
        msg.setSubCMD(subCmd);
        return msg;
    }

    /**
     * Rebuilds a message around a received bundle without checking any keys, so each getter falls
     * back to its default when its key is absent.
     */
    public static CreateGroupProcess fromBundle(Bundle bundle)
    {
        return new CreateGroupProcess(bundle);
    }

    /**
     * Sub-command 8: the limit flag is stored under the result key and read back with isResult,
     * and the hash key is stored under the fail-reason key and read back with getFailReason.
     */
    public static CreateGroupProcess ofCreateDisGroupLimit(boolean hasLimitToCreateDisGroup,String singleHashKey)
    {
        CreateGroupProcess msg = ofSubCmd(8);
        msg.setResult(hasLimitToCreateDisGroup);
        msg.setFailReason(singleHashKey);
        return msg;
    }

    /**
     * Sub-command 0: element 1 of the parsed hash key is the id looked up in the object manager.
     * When no entry exists nothing is sent; otherwise the message carries the hash key and that
     * entry's name.
     */
    public static void sendAddMember(CoService coService,String hashKey)
    {
        int pid = ChatTarget.parseHashKey(hashKey)[1];
        if(coService.getObjectManager().containsFriendSp(pid))
        {
            CreateGroupProcess msg = ofSubCmdWithHashKey(0, hashKey);
            msg.setName(coService.getObjectManager().getFriendSp(pid).getName());
            coService.sendPm(msg);
        }
    }

    /**
     * Sub-command 1: nothing is sent unless the object manager holds the id from the hash key.
     * Otherwise each member i gets a hash key under m_member plus i; for example, three members
     * give m_member0 to m_member2 with memberNum 3.
     */
    public static void sendGroupMembers(CoService coService,String hashKey)
    {
        int gid = ChatTarget.parseHashKey(hashKey)[1];
        if(coService.getObjectManager().containsFriendSp(gid))
        {
            DiscussionGroup disGroup = coService.getObjectManager().getFriendSp(gid);
            CreateGroupProcess msg = ofSubCmdWithHashKey(1, hashKey);
            int pid;
            msg.setMemberNum(disGroup.getMemberCount());
            for(int i = 0; i < disGroup.getMemberCount(); ++ i)
            {
                pid = disGroup.getMember(i);
                // The own user gets target type 99, everyone else 0
                msg.setMemberName(i, ChatTarget.makeHashKey(pid == coService.getSessionState().msgKey ? 99 :
                        0, pid));
            }
            coService.sendPm(msg);
        }
    }
    
    private CreateGroupProcess(int pmType)
    {
        super(pmType);
    }
    
    private CreateGroupProcess(Bundle bundle)
    {
        super(bundle);
    }
    
    public void setHashKey(String hashkey)
    {
        m_bundle.putString("m_hk", hashkey);
    }
    
    /**
     * Returns "" rather than null when no hash key was put.
     */
    public String getHashKey()
    {
        return m_bundle.getString("m_hk", "");
    }
    
    public void setName(String name)
    {
        m_bundle.putString("m_name", name);
    }
    
    public String getName()
    {
        return m_bundle.getString("m_name");
    }
    
    public void setMemberNum(int size)
    {
        m_bundle.putInt("m_member_num", size);
    }
    
    public int getMemberNum()
    {
        return m_bundle.getInt("m_member_num");
    }
    
    /**
     * Member names use the m_member prefix and uids use m_memberUID, and an int index can never
     * contain letters, so the two key families never meet.
     */
    public void setMemberName(int index, String name)
    {
        m_bundle.putString("m_member" + index, name);
    }
    
    public String getMemberName(int index)
    {
        return m_bundle.getString("m_member" + index);
    }
    
    public void setMemberUid(int index, int uid)
    {
        m_bundle.putInt("m_memberUID" + index, uid);
    }
    
    public int getMemberUid(int index)
    {
        return m_bundle.getInt("m_memberUID" + index);
    }
    
    public void setSingleHashKey(String singleHashKey)
    {
        m_bundle.putString("m_singlehashkey", singleHashKey);
    }
    
    public String getSingleHashKey()
    {
        return m_bundle.getString("m_singlehashkey");
    }
    
    public void setLimitToCreateDisGroup(boolean hasLimitToCreateDisGroup)
    {
        m_bundle.putBoolean("m_hasLimitToCreateDisGroup", hasLimitToCreateDisGroup);
    }
    
    public boolean isLimitToCreateDisGroup()
    {
        return m_bundle.getBoolean("m_hasLimitToCreateDisGroup");
    }

    public String getFailReason()
    {
        return m_bundle.getString("fail_reason");
    }

    private void setFailReason(String failReason)
    {
        m_bundle.putString("fail_reason", failReason);
    }

    public void setResult(boolean result)
    {
        m_bundle.putBoolean("result",result);
    }

    /**
     * Defaults to true when no result was put, so only an explicit false reads as failure.
     */
    public boolean isResult()
    {
        return m_bundle.getBoolean("result", true);
    }

    public void setTaskId(int taskId)
    {
        m_bundle.putInt("task_id", taskId);
    }

    public int getTaskId()
    {
        return m_bundle.getInt("task_id", 0);
    }

    public void setAppId(int appId)
    {
        m_bundle.putInt("app_id", appId);
    }

    public int getAppId()
    {
        return m_bundle.getInt("app_id");
    }

    public void setErrorDesc(String errorDesc)
    {
        m_bundle.putString("error_desc", errorDesc);
    }

    public String getErrorDesc()
    {
        // Returns "" rather than null when no description was put.
        return m_bundle.getString("error_desc", "");
    }
}
