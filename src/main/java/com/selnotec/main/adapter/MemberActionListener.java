/*
 * A callback that receives the HistoryLoginUser an action was taken on.
 */
package com.selnotec.main.adapter;

import com.selnotec.main.objmgr.HistoryLoginUser;

public interface MemberActionListener
{
    void onMemberAction(HistoryLoginUser member);
}
