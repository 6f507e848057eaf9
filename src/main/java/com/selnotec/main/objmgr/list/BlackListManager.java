/*
 * Keeps the client's black list for display and sends changes to it. showBlackListConfirm asks the
 * user, then sendBlackListUpdate queues a group-setting command with sub-command 8.
 * registerHandlers listens for command 26, where sub-command 7 replaces the whole list and
 * sub-command 8 applies one add or remove, and for command 2, which fills in the details of
 * contacts already cached. memberMap caches one HeadViewData per key, and memberList holds the
 * current ordered list drawn from that cache, so details fetched earlier survive a list reload.
 * Each list change ends in notifyDataChanged with key "1/" and whether the list is non-empty.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;
import android.support.annotation.NonNull;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.GroupSettingProcess;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.Hashtable;

public class BlackListManager extends ListenerHolder {

    /**
     * Cache of every member view ever created, keyed by ChatTarget.makeHashKey(0, fid); unlike
     * memberList, it is not cleared when a full list arrives.
     */
    private Hashtable<String, HeadViewData> memberMap = new Hashtable<String, HeadViewData>();
    /**
     * The black list in server order. Its values are the same objects held in memberMap, so detail
     * updates made through the map show up here.
     */
    private HashList<String, HeadViewData> memberList = new HashList<String, HeadViewData>();

    public int getCount() {
        return memberList.size();
    }

    /**
     * Returns the cached view for fid, creating and caching one on first use, so repeated calls
     * with the same fid give the same object.
     */
    private HeadViewData getOrCreateMember(int fid) {
        String key = ChatTarget.makeHashKey(0, fid);
        HeadViewData data = memberMap.get(key);
        if (null == data) {
            data = new HeadViewData(key);
            memberMap.put(key, data);
        }
        return data;
    }

    public HeadViewData getMember(int position) {
        return memberList.getAt(position);
    }

    /**
     * Does nothing while the network is not ready; otherwise shows a dialog whose title names the
     * contact, with a hint only when blacklisting. The network is checked again on confirm because
     * it may drop while the dialog is open; the click handler returns true in both cases.
     */
    public static void showBlackListConfirm(final BaseActivity activity, final int fid, final String name, final boolean isBlack) {
        if (!activity.isNetworkReady()) {
            return;
        }
        String szTitle = String.format(activity.getStringRes(isBlack ? R.string.confirm_add_to_black_list : R.string.confirm_remove_from_black_list), name);
        String szHint = isBlack ? activity.getStringRes(R.string.confirm_add_to_black_list_hint) : "";

        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.
                setTitle(szTitle).
                setMessageText(szHint).
                setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        if (!activity.isNetworkReady()) {
                            return true;
                        }
                        sendBlackListUpdate(activity, fid, isBlack);
                        return true;
                    }
                }).
                setBottomTipRes(R.string.cancel).
                show();
    }

    /**
     * Uses the member's index as the fid and its label as the name shown in the dialog.
     */
    public static void setBlackListedFor(final BaseActivity activity, @NonNull final HeadViewData member, final boolean isBlack) {
        showBlackListConfirm(activity, member.getIndex(), member.getLabelValue(), isBlack);
    }

    /**
     * Only queues the request; the list changes when the reply arrives in the command-26 handler,
     * sub-command 8, which reads the same entry-0 fid and flag.
     */
    public static void sendBlackListUpdate(final BaseActivity activity, int fid, boolean isBlack) {
        GroupSettingProcess pm = GroupSettingProcess.ofSubCmd(8);
        pm.setFid(0, fid);
        pm.setFlagThirteen(0, isBlack);
        activity.addTask(pm);
    }

    public void registerHandlers(final BaseActivity activity) {

        activity.registerHandler(26, new CmdRouter.CmdListener() {
            @Override public void onMessage(Message msg) {
                // After release the list is null, so replies that arrive later are dropped.
                if (memberList == null) {
                    return;
                }
                int nCount;
                GroupSettingProcess pm = GroupSettingProcess.fromBundle(msg.getData());
                int subCMD = pm.getSubCMD();
                switch (subCMD) {
                    // whole black list returned
                    case 7:
                        // The list is rebuilt from scratch, but its members come from the cache,
                        // so labels already loaded are kept; e.g. a reply with three fids yields
                        // three entries and a non-empty flag of true.
                        memberList.clear();
                        nCount = pm.getCount();
                        for (int i = 0; i < nCount; i++) {
                            int fid = pm.getFid(i);
                            HeadViewData data = getOrCreateMember(fid);
                            memberList.putLast(data.getKey(), data);
                        }
                        notifyDataChanged("1/", nCount > 0);
                        break;

                    // result of adding or removing one contact
                    case 8:
                        int fid = pm.getFid(0);
                        int nResult = pm.getResult();
                        // Zero is treated as success; any other result only shows a failure
                        // message and leaves the list as it is.
                        if (0 == nResult) {
                            String szHash = ChatTarget.makeHashKey(0, fid);
                            boolean isBlack = pm.isFlagThirteen(0);
                            if (isBlack) {
                                // An add for a contact already listed, or a remove for one not
                                // listed, changes nothing, so the break skips the notification.
                                if (memberList.containsKey(szHash)) {
                                    break;
                                }
                                HeadViewData data = getOrCreateMember(fid);
                                memberList.putLast(szHash, data);
                            } else {
                                HeadViewData data = memberList.remove(szHash);
                                if (null == data) {
                                    break;
                                }
                            }
                            notifyDataChanged("1/", memberList.size() > 0);
                        } else {
                            activity.showMessageRes(R.string.fail_to_opt);
                        }
                        break;
                }
            }
        });

        activity.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                // Only contacts already in the cache are touched; hashes from other lists are
                // ignored.
                if (memberMap == null) {
                    return;
                }

                boolean bUpdated = false;
                ObjectInfoMessage pm = ObjectInfoMessage.fromBundle(msg.getData());
                int nCount = pm.getLevel();
                for (int i = 0; i < nCount; i++) {
                    String szHash = pm.getText(i);
                    HeadViewData data = memberMap.get(szHash);
                    if (data != null) {
                        int nItemWidth = pm.getItemWidth(i);
                        // Fields are copied only for these two widths, but any cache hit still
                        // marks the list updated and triggers a notification.
                        if (nItemWidth == 0 || nItemWidth == 99) {
                            data.setLabel(pm.getTitle(i));
                            data.setMemo(pm.getRemark(i));
                            data.setSubtitle(pm.getUrl(i));
                            data.setMemo(pm.getIconUrl(i));
                            data.setTitle(pm.getOwner(i));
                            data.setHeadUrl(pm.getNickname(i));
                            data.setSelected(true);
                        }
                        bUpdated = true;
                    }
                }
                if (bUpdated) {
                    notifyDataChanged("1/", memberList.size() > 0);
                }
            }
        });

    }

    @Override
    public void release() {
        super.release();
        // Nulling both collections makes the handlers above return early from then on.
        memberMap = null;
        memberList = null;
    }

}
