/*
 * Runs two freeze checks for a member row, using state inherited from ItemRow; each returns true
 * when the action should stop, and shows a message in the cases it handles itself.
 */
package com.selnotec.main.viewData;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

/**
 * 成员冻结状态的本地判断
 */
public class MemberFreezeViewData extends ItemRow {
    public MemberFreezeViewData(int id) {
        super(id);
    }

    /**
     * 企业是否已经被冻结
     */
   public boolean checkEnterpriseFreeze(BaseActivity activity) {
       // A block reported by the main app for getDepth() returns true without showing a message
       // here; otherwise status 1 shows the frozen-enterprise message.
       if (activity.getMainApp().isEnterpriseBlocked(getDepth()) ) {
           return true;
       }

       if (getStatus() == 1) { // 该企业已被冻结
           activity.showMessageRes(R.string.fail_this_enterprise_is_freeze);
           return true;
       }
       return false;
   }

    /**
     * 组是否已经被冻结
     */
    public boolean checkGroupFreeze(BaseActivity activity) {
        if (isEnabled() && !isSelectableType()) { // 该群已被冻结
            activity.showMessageRes(R.string.nornorgroup_is_freezed_not_send_msg);
            return true;
        }
        return false;
    }
}
