/*
 * Caches attendance rules keyed by rule id and person header items keyed by string, and keeps both
 * current from replies handled in registerListeners. A rule reply either replaces the whole map or
 * merges into it, and a successful delete removes one rule. Contact-info replies refresh only
 * header items already created through onMemberDelete. Each change is announced with "1/".
 */
package com.selnotec.main.objmgr.attendance;

import android.os.Message;
import android.support.annotation.NonNull;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.attendance.AttendanceRuleData;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.HeadViewData;

public class RuleMgr extends ListenerHolder {

    /**
     * Rule id mapped to rule; a put with an existing id replaces that rule.
     */
    private HashList<Integer, AttendanceRuleData> ruleMap;

    /**
     * Header items by string key; only items created through onMemberDelete can be refreshed by
     * contact-info replies.
     */
    private HashList<String, HeadViewData> itemMap;

    public RuleMgr() {
        ruleMap = new HashList<>();

        itemMap = new HashList<>();
    }

    public int getRuleCount() {
        return ruleMap.size();
    }

    public AttendanceRuleData getRule(int id) {
        return ruleMap.getAt(id);
    }

    @NonNull
    public BaseViewData onMemberDelete(String titleForId) {
        if (!itemMap.containsKey(titleForId)) {
            HeadViewData item = new HeadViewData(titleForId);
            itemMap.putLast(titleForId, item);
        }
        return itemMap.get(titleForId);
    }

    //region 监听
    public void registerListeners(BaseActivity activity) {
        // 考勤规则列表
        activity.registerHandler(44, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                AttendancePM response = AttendancePM.fromBundle(msg.getData());
                switch (response.getSubCMD()) {

                    // 删除考勤规则
                    case 18:
                        // A non-zero result is logged and the handler returns without touching the
                        // map or sending a notice.
                        int result = response.getCmd20();
                        if (result != 0) {
                            AppLogger.logError("attendance~", "AttendanceRuleFG, SUB_DELETE_ATTENDANCE_RULE, result = " + result);
                            return;
                        }

                        int ruleId = response.getCmd42();
                        AppLogger.logFatal("debugTest", "AttendanceRuleFG(onBackGroundMsg) : ruleId=" + ruleId);
                        ruleMap.remove(ruleId);
                        notifyDataChanged("1/");
                        break;

                    // 获取考勤规则
                    case 19:
                        // With flag61 set the map is emptied first, so the reply replaces every
                        // rule; without it the rows are merged and rules absent from the reply
                        // remain.
                        if (response.getFlag61()) {
                            ruleMap.clear();
                        }
                        int size = response.getCmd43();
                        for (int i = 0; i < size; i++) {
                            AttendanceRuleData rule = response.getIndexedRuleData(i);
                            ruleMap.put(rule.getRuleId(), rule);
                        }
                        notifyDataChanged("1/");
                        break;
                }

            }
        });

        // 好友信息更新
        activity.registerHandler(2, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage response = ObjectInfoMessage.fromBundle(msg.getData());
                int subCMD = response.getSubCMD();
                if (subCMD != 3)
                    return;

                int size = response.getLevel();
                boolean needUpdate = false;
                for (int i = 0; i < size; i++) {
                    String order = response.getText(i);
                    // Matched items are also marked selected each time they are refreshed.
                    if (itemMap.containsKey(order)) {
                        HeadViewData contact = itemMap.get(order);
                        contact.setLabel(response.getTitle(i));
                        contact.setSubtitle(response.getUrl(i));
                        contact.setTitle(response.getImageUrl(i));
                        contact.setMemo(response.getIconUrl(i));
                        contact.setSelected(true);
                        needUpdate = true;
                    }
                }

                if (size > 0 && needUpdate) {
                    notifyDataChanged("1/");
                }
            }
        });
    }
    //endregion
}
