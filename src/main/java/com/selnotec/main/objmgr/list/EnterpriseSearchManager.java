/*
 * Holds enterprise search results keyed by enterprise id, in reply order, and updates them from
 * command 41 replies. Subcommand 0 replaces the whole list. Subcommand 1 with rank 0 sets an
 * entry's state to 1 and adds its id to the user view data, and subcommand 2 sets the state to 0
 * and removes the id. Each change that takes effect notifies listeners under "notify_conf_list".
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.other.SearchedEnterprise;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.viewData.UserViewData;

import java.util.List;

public class EnterpriseSearchManager extends ListenerHolder {

    /**
     * Insertion order follows the reply list, so getEnterprise indexes by position.
     */
    private HashList<Integer, SearchedEnterprise> enterprises = new HashList<>();

    public int getCount() {
        return enterprises.size();
    }

    public SearchedEnterprise getEnterprise(int index) {
        return enterprises.getAt(index);
    }

    public void registerHandler(final BaseActivity activity) {
        activity.registerHandler(41, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseProcess oim = EnterpriseProcess.fromBundle(msg.getData());
                UserViewData vd = activity.getMainApp().getUserViewData();
                switch (oim.getSubCMD()) {
                    case 0: {
                        // Cleared before the empty check, so an empty reply leaves no results and
                        // sends no notification.
                        enterprises.clear();
                        List<SearchedEnterprise> list = oim.getEnterprises();
                        AppLogger.logFatal("debugTest", "YGD SearchedEnterpriseListFG(onBackGroundMsg) : size=" + list.size());
                        if (!list.isEmpty()) {
                            for (SearchedEnterprise enterprise : list)
                                enterprises.putLast(enterprise.getEnterpriseId(), enterprise);
                            notifyDataChanged("notify_conf_list");
                        }
                        break;
                    }
                    case 1: {
                        // Only rank 0 is applied; the region field carries the enterprise id.
                        if (oim.getRank() == 0) {
                            // Ids not in the current results are ignored.
                            SearchedEnterprise o = enterprises.get(oim.getRegion());
                            if (o != null) {
                                o.setState(1);
                                vd.addSetting(oim.getRegion());
                                notifyDataChanged("notify_conf_list");
                            }
                        }
                        break;
                    }
                    case 2: {
                        SearchedEnterprise o = enterprises.get(oim.getRegion());
                        if (o != null) {
                            o.setState(0);
                            vd.removeSetting(oim.getRegion());
                            notifyDataChanged("notify_conf_list");
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void release() {
        super.release();
        // Release also drops the cached results.
        enterprises.clear();
    }
}
